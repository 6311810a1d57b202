/*
 * Bottom-right anchor holding the home button, drawn without a frame and hidden until shown.
 * ShowHomeButton enables it only when the tutorial allows the workshop, and the static calls reach
 * the instance registered in UIInstances.
 */
package net.evmerix.ui.window;

import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.button.UIButtonHome;

public class UIWindowAnchorHomeButton extends UIWindow {
	
	public UIWindowAnchorHomeButton() {
		super(Resources.UiScreenSize.X - 128, Resources.UiScreenSize.Y - 128, 144, 144);
		UIInstances.HomeButtonWindow = this;
		this.SetRenderWindow(false);
		UIButtonHome homeButton = new UIButtonHome(0,0);
		AddElement(homeButton);
		
		_enabled = false;
	}
	
	@Override
	public void Render() {
		if (this._enabled) {
			super.Render();
		}
	}
	
	public static void HideHomeButton() {
		if (UIInstances.HomeButtonWindow != null) {
			UIInstances.HomeButtonWindow._enabled = false;
		}
	}
	
	public static void ShowHomeButton() {
		if (UIInstances.HomeButtonWindow != null && Tutorial.CanShowWorkshop()) {
			UIInstances.HomeButtonWindow._enabled = true;
		}
	}
}
