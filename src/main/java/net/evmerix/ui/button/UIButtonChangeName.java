/*
 * Opens the change-name window when released over itself, then runs the base release handling.
 */
package net.evmerix.ui.button;

import net.evmerix.ui.window.UIWindowChangeName;

public class UIButtonChangeName extends UIButton {

	public UIButtonChangeName(int x, int y) {
		super(x, y);
		Populate("buttonname.png");
	}

	@Override
	public void OnRelease() {
		if (IsUserTouching()){
			UIWindowChangeName.ShowChangeNameWindow();
		}
		super.OnRelease();
	}

	
}
