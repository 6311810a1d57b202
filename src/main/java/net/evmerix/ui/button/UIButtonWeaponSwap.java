package net.evmerix.ui.button;

import net.evmerix.ui.window.UIWindowUtilityBelt;

//Invisible button that opens the utility belt swap menu
public class UIButtonWeaponSwap extends UIButton{
	
	public UIButtonWeaponSwap() {
		super(10,-50,200,200);
		// Alpha 0 hides the button while it still receives touches.
		_color.a = 0;
	}
	
	public void OnRelease() {
		// The menu opens only if the finger is still on the button when released.
		if(IsUserTouching()) {
			//Try to open the utility belt
			UIWindowUtilityBelt.TryOpenSwapMenu();
		}
		super.OnRelease();
	}
}
