/*
 * Shows one rotate button for the given map object, at the window's origin, with the window frame
 * hidden.
 */
package net.evmerix.ui.window;

import net.evmerix.isomapobject.MapObject;
import net.evmerix.ui.button.UIButtonRotateWorkshopMapObject;

public class UIWindowRotateMapObject extends UIWindow
{
	public UIWindowRotateMapObject(MapObject mapObject, int x, int y)
	{
		super(x, y, 150, 150);
		
		UIButtonRotateWorkshopMapObject openButton = new UIButtonRotateWorkshopMapObject(mapObject, 0, 0);
		
		AddElement(openButton);
		
		SetRenderWindow(false);
		
		// Set here, after the base constructor, so this value replaces whatever speed the base
		// constructor left.
		_interpolationSpeed = 30.0f;
	}
}
