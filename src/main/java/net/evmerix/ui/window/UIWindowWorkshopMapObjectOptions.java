/*
 * Shows a small 150×150 popup with no frame at the given position, with a rotate button for a map
 * object. A stash button at x 240 is added only when the type is nonzero and no server response is
 * pending.
 */
package net.evmerix.ui.window;

import net.evmerix.isomapobject.MapObject;
import net.evmerix.ui.button.UIButtonRotateWorkshopMapObject;
import net.evmerix.ui.button.UIButtonStashWorkshopMapObject;

public class UIWindowWorkshopMapObjectOptions extends UIWindow
{
	public UIWindowWorkshopMapObjectOptions(MapObject mapObject, boolean waitingForServerResponse, int type, int x, int y)
	{
		super(x,y,150,150);
		UIButtonRotateWorkshopMapObject openButton = new UIButtonRotateWorkshopMapObject(mapObject,0,0);
		AddElement(openButton);
		if (type != 0 && !waitingForServerResponse)
		{
			UIButtonStashWorkshopMapObject stashButton = new UIButtonStashWorkshopMapObject(mapObject,240,0);
			AddElement(stashButton);
		}
		SetRenderWindow(false);
		_interpolationSpeed = 30.0f;
	}
}
