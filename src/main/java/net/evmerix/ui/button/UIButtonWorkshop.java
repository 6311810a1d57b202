/*
 * Button that, on release while still touched, unpauses the transition, fades to black, shows the
 * loading screen and switches the game to the workshop.
 */
package net.evmerix.ui.button;

import net.evmerix.base.GameManager;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowTransition;

public class UIButtonWorkshop extends UIButton {

	public UIButtonWorkshop(int x, int y) {
		super(x, y);
		Populate("buttonreturnhome.png");
		_closeParentWindow = true;
	}
	
    public void OnRelease() {
    	// The switch runs only if the touch is still on the button at release; the base release
    	// handling runs either way.
    	if(IsUserTouching()) {
			UIWindowTransition.Unpause();
			UIWindowTransition.GoBlack();
			UIWindowLoading.ShowLoadingScreen();
			GameManager.SwitchToWorkshop();
    	}
    	super.OnRelease();
    }
	
	
}
