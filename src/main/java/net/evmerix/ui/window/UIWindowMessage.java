/*
 * Centered 469-by-469 dialog with a title, a message and a close button; a transparent button over
 * the whole screen closes it when tapped outside.
 */
package net.evmerix.ui.window;

import net.evmerix.base.Resources;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;

public class UIWindowMessage extends UIWindow{
	
	private static int _w = 469;
	private static int _h = 469;
	/**
	 * Computed once when the class loads, so the screen size must already be set by then.
	 */
	private static int _x = Resources.UiScreenSize.X / 2 - _w / 2;
	private static int _y = Resources.UiScreenSize.Y / 2 - _h / 2;
	private UIButton _paddingButton;
	private UIButton _outerButton;
	
	public UIWindowMessage(String title, String message) {
		this(title, message, true);
	}
	
	public UIWindowMessage(String title, String message, boolean wrapText) {
		super(_x, _y, _w, _h);
		
		Populate(UIWindow.COMPUTER_SKIN);
		
		UIText titleText = new UIText(title, 48, 60);
		titleText.SetToExtraFont();
		
		UIText messageText = new UIText("", 48, 116);
		messageText.SetToExtraFont();
		// Wraps through UIText.GetWrappedText with 18 unless the three-argument constructor asked
		// for raw text.
		messageText.SetText(wrapText ? UIText.GetWrappedText(message, 18) : message);
		
		UIButton closeButton = new UIButton("yesno.png");
		closeButton.SetAnimation(new int[] {1});
		closeButton.CenterOn(_w / 2, _h - 64);
		closeButton.SetCloseParentWindow(true);
		
		AddElement(titleText);
		AddElement(messageText);
		AddElement(closeButton);
		
		_paddingButton = new UIButton(0,0,_w,_h);
		// Offset by minus the window position so that, in window coordinates, it covers exactly
		// the screen; its close acts on this window.
		_outerButton = new UIButton(-_x,-_y,Resources.UiScreenSize.X, Resources.UiScreenSize.Y);
				
		_paddingButton.SetAlpha(0.0f);
		_outerButton.SetAlpha(0.0f);
		_outerButton.SetParent(this);
		_outerButton.SetCloseParentWindow(true);
				
		AddElement(_paddingButton);
		AddElement(_outerButton);
	}
	
	public void Close()
	{
		Resources.PlaySound("uiout.snd");
		super.Close();
	}
}
