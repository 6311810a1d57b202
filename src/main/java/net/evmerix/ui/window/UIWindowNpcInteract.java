/*
 * Frameless 150-by-150 window holding one NPC interaction button at its origin, moving at
 * interpolation speed 30; SwitchToEnterButton re-skins that button with the enter image.
 */
package net.evmerix.ui.window;

import net.evmerix.isomapobject.MapObject;
import net.evmerix.ui.button.UIButtonInteractNpc;

public class UIWindowNpcInteract extends UIWindow {
	UIButtonInteractNpc _button;
	
	public UIWindowNpcInteract(MapObject mapObject, int x, int y) {
		super(x,y,150,150);
		
		_button = new UIButtonInteractNpc(mapObject, 0, 0);
				
		AddElement(_button);
		
		SetRenderWindow(false);
		
		_interpolationSpeed = 30;
	}
	
	public void SwitchToEnterButton()
	{
		_button.Populate("enterbutton.png");
	}
}
