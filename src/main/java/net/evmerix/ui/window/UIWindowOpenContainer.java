/*
 * Frameless 150-by-150 window at a given position whose only element is a button that opens the
 * given container, moving at interpolation speed 30.
 */
package net.evmerix.ui.window;

import net.evmerix.isomapobject.ItemContainerMapObject;
import net.evmerix.ui.button.UIButtonOpenMapContainer;

public class UIWindowOpenContainer extends UIWindow {
	public UIWindowOpenContainer(ItemContainerMapObject parentObject, int x, int y) {
		super(x,y,150,150);
		
		UIButtonOpenMapContainer _button = new UIButtonOpenMapContainer(parentObject, 0, 0);		
		
		AddElement(_button);
		
		SetRenderWindow(false);
		
		_interpolationSpeed = 30;
	}
}
