/*
 * Shows a borderless 150x150 popup at the given spot, with the confirm button for mapObject at its
 * left and a yes/no-skinned deny button 160 pixels to the right that calls mapObject.DenyPressed.
 */
package net.evmerix.ui.window;

import net.evmerix.isomapobject.MapObject;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonConfirmMapObject;

public class UIWindowConfirmMapObject extends UIWindow
{
	private UIButton _denyButton;
	public UIWindowConfirmMapObject(final MapObject mapObject, int x, int y) 
	{
		super(x,y,150,150);
		UIButtonConfirmMapObject openButton = new UIButtonConfirmMapObject(mapObject, 0, 0);
		this.AddElement(openButton);
		// mapObject is final so this anonymous button can capture it.
		_denyButton = new UIButton("yesno.png",160,0)
		{
			protected void Pressed()
			{
				mapObject.DenyPressed();
			}
		};
		this.AddElement(_denyButton);
		this.SetRenderWindow(false);
		_interpolationSpeed = 30.0f;
	}
}
