/*
 * Home button that switches to the workshop with a sound once workshop items have been received;
 * before that, a press only requests them again.
 */
package net.evmerix.ui.button;

import net.evmerix.base.GameManager;
import net.evmerix.base.Resources;
import net.evmerix.parse.UserWorkshopService;

public class UIButtonHome extends UIButton
{
	public UIButtonHome(int x, int y)
	{
		super(x, y);
		Populate("homebutton.png");
	}

	@Override
	protected void Pressed()
	{
		if (UserWorkshopService.ReceivedUserWorkshopItems())
		{
			// Send the user home
			GameManager.SwitchToWorkshop();

			Resources.PlaySound("mapreturn01.snd");
		}
		else
		{
			// Try sending another request
			UserWorkshopService.GetUserWorkshopItems();
		}
	}
}
