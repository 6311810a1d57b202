/*
 * Button that, when released while still touched, queues a new workshop items window before
 * running the base release handling.
 */
package net.evmerix.ui.button;

import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowWorkshopItems;

public class UIButtonCraftingToggle extends UIButton
{
	public UIButtonCraftingToggle(int x, int y)
	{
		super(x, y);
		Populate("craftbutton.png");
	}

	@Override
	public void OnRelease()
	{
		if (IsUserTouching())
		{
			// Pop up the window
			UserInterface.QueueItem(new UIWindowWorkshopItems());
		}

		super.OnRelease();
	}
}
