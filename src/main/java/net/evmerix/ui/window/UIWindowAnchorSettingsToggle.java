/*
 * Keeps the settings button and, 132 pixels below it, a fame button that opens the achievements
 * window, both in a borderless top-left window. The constructor registers the instance in
 * UIInstances.SettingsButtonWindow, and the static methods act through it, doing nothing when it
 * is null. Render draws the contents only while _enabled is set.
 */
package net.evmerix.ui.window;

import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonSettings;

public class UIWindowAnchorSettingsToggle extends UIWindow 
{
	private UIButton _achievementButton;
	public UIWindowAnchorSettingsToggle() 
	{
		super(0,0,128,128);
		UIInstances.SettingsButtonWindow = this;
		this.SetRenderWindow(false);
		UIButtonSettings settingsToggle = new UIButtonSettings(0,0);
		this.AddElement(settingsToggle);
		// The fame label starts empty and shows LocalData.Fame only after Refresh is called
		// through UpdateFame. Each press queues a new achievements window.
		_achievementButton = new UIButton(0,132)
		{
			protected UIText _text;
			protected void SetupButton()
			{
				Populate("fameicons.png");
				this.SetAnimation(new int[]{2});
				this.SetDisplayRectangleSize(128,128);
				// Both the current and base sizes are forced to 128 to match the display rectangle
				// set just above.
				_size.X = _baseSize.X = 128;
				_size.Y = _baseSize.Y = 128;
				_text = new UIText("");
				AddElement(_text);
			}
			public void Refresh()
			{
				_text.SetText("" + LocalData.Fame);
				_text.CenterOn(64, 64);
			}
			protected void Pressed()
			{
				UserInterface.QueueItem(new UIWindowAchievements());
			}
		};
		this.AddElement(_achievementButton);
	}
	public void Render()
	{
		if(_enabled)
		{
			super.Render();
		}
	}
	public static void LowerSettingsToggle()
	{
		if(UIInstances.SettingsButtonWindow != null)
		{
			// Moves the target down 90 pixels; RaiseSettingsToggle restores Y 0.
			UIInstances.SettingsButtonWindow.SetTargetPosition(0,90);
		}
	}
	public static void RaiseSettingsToggle()
	{
		if(UIInstances.SettingsButtonWindow != null)
		{
			UIInstances.SettingsButtonWindow.SetTargetPosition(0,0);
		}
	}
	public static void HideSettingsToggle()
	{
		if(UIInstances.SettingsButtonWindow != null)
		{
			// Only clears _enabled, which Render checks; the position is left unchanged.
			UIInstances.SettingsButtonWindow._enabled = false;
		}
	}
	public static void ShowSettingsToggle()
	{
		if(UIInstances.SettingsButtonWindow != null)
		{
			UIInstances.SettingsButtonWindow._enabled = true;
		}
	}
	public static void UpdateFame()
	{
		if(UIInstances.SettingsButtonWindow != null)
		{
			UIInstances.SettingsButtonWindow._achievementButton.Refresh();
		}
	}
}
