/*
 * Anchor window with one bookmark toggle for the remote user whose data was last passed to
 * SetUserData. The button's Refresh and Pressed share that static user data. They show a green
 * plus for an owner not yet bookmarked and a red minus for a bookmarked one, and toggle the entry
 * in RemoteUserData.Bookmarks keyed by owner id.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;

import net.evmerix.base.Resources;
import net.evmerix.data.RemoteUserData;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;

public class UIWindowAnchorFriendButton extends UIWindow {
	
	private static RemoteUserData _userAdData;
	private UIButton _friendButton;
	
	public UIWindowAnchorFriendButton() {
		super(0, Resources.UiScreenSize.Y - 130, 128, 128);
		UIInstances.FriendButtonWindow = this;
		this.SetRenderWindow(false);
		
		_friendButton = new UIButton(0,0) {
			
			private UIText _text;
			
			@Override
			protected void SetupButton() {
				this.Populate("shopbuttons.png");
				this.SetAnimation(new int [] {2});
				_text = new UIText("+", 90, 10);
				_text.SetToTitleFont();
				_text.SetColor(new Color(Color.GREEN));
				this.AddElement(_text);
			}

			@Override
			public void Refresh() {
				// With no user data set, the label keeps its last text.
				if (_userAdData != null) {
					if (RemoteUserData.Bookmarks.containsKey(_userAdData.ownerId)) {
						_text.SetText("-");
						_text.SetColor(new Color(Color.RED));
					}
					else {
						_text.SetText("+");
						_text.SetColor(new Color(Color.GREEN));
					}
				}
			}

			@Override
			protected void Pressed() {
				// Pressing toggles the bookmark and updates the label; the sound plays even when
				// no user data is set.
				if (_userAdData != null) {
					if (RemoteUserData.Bookmarks.containsKey(_userAdData.ownerId)) {
						RemoteUserData.Bookmarks.remove(_userAdData.ownerId);
					}
					else {
						RemoteUserData.Bookmarks.put(_userAdData.ownerId, _userAdData);
					}
					this.Refresh();
				}
				Resources.PlaySound("craftselect01.snd");
			}
		};
		
		this.AddElement(_friendButton);
		
		// Starts hidden; ShowFriendButton turns on rendering and touch handling.
		_enabled = false;
	}
	
	@Override
	public void Render() {
		if (this._enabled) {
			super.Render();
		}
	}
	
	/**
	 * Refreshes the label at once if the window exists; otherwise only the static data changes.
	 */
	public static void SetUserData(RemoteUserData data) {
		_userAdData = data;
		if (UIInstances.FriendButtonWindow != null) {
			UIInstances.FriendButtonWindow._friendButton.Refresh();
		}
	}
	
	public static void HideFriendButton() {
		if (UIInstances.FriendButtonWindow != null) {
			UIInstances.FriendButtonWindow._enabled = false;
		}
	}
	
	public static void ShowFriendButton() {
		if (UIInstances.FriendButtonWindow != null) {
			UIInstances.FriendButtonWindow._enabled = true;
		}
	}
}
