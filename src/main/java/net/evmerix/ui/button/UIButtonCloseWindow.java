/*
 * Closes its parent window with a sound on a completed press.
 */
package net.evmerix.ui.button;

public class UIButtonCloseWindow extends UIButton {

	public UIButtonCloseWindow(int x, int y) {
		super(x, y);
		_closeParentWindow = true;
		SetCloseWindowSound(true);
		Populate("close.png");
	}

}
