/*
 * Shows a modal "You Died!" window centred on screen, offering a revive button and a workshop
 * button that each get this window as their parent. The window is removed once its fade finishes.
 */
package net.evmerix.ui.window;

import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonRevive;
import net.evmerix.ui.button.UIButtonWorkshop;

public class UIWindowRevive extends UIWindow
{
	/**
	 * The width is 603 and the height 402, and the static position centres the window on the UI
	 * screen.
	 */
	private static Point _size = new Point(1206 / 2, 400 + 2);
	private static Point _windowPosition = new Point	(Resources.UiScreenSize.X/2 - _size.X/2, Resources.UiScreenSize.Y/2 - _size.Y/2);
	
	private UIText _titleText, _description;
	private UIButton _paddingButton, _outerButton;
	private UIButton _exitButton;
	private UIButton _workshopButton;
	
	public UIWindowRevive()
	{
		super(_windowPosition.X, _windowPosition.Y, _size.X, _size.Y);
		_titleText = new UIText("You Died!");
		_titleText.SetToTitleFont();
		_titleText.CenterOn(_size.X / 2, 80);
		_description = new UIText("What now?");
		_description.CenterOn(_size.X/2, 130);
		_removeAfterFade = true;
		
		_paddingButton = new UIButton(0, 0, _size.X, _size.Y);
		// Offset by the window position, so this invisible button covers exactly the screen.
		// Unlike the outer buttons in the other windows, it is not set to close the window.
		_outerButton = new UIButton(-_windowPosition.X,-_windowPosition.Y,Resources.UiScreenSize.X,Resources.UiScreenSize.Y);
		_paddingButton.SetAlpha(0f);
		_outerButton.SetAlpha(0f);
		_exitButton = new UIButtonRevive(330, 170);
		_exitButton.SetParent(this);
		_workshopButton = new UIButtonWorkshop(35, 155);
		_workshopButton.SetParent(this);

		AddElement(_titleText);
		AddElement(_description);
		AddElement(_exitButton);
		AddElement(_workshopButton);
		AddElement(_paddingButton);
		AddElement(_outerButton);
	}
	
	@Override
	public void Close()
	{
		super.Close();
	}
	

}
