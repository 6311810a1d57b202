/*
 * Anchors the inventory toggle button in a borderless window, along with a rotating starburst and
 * a hand sprite that act as use-item tutorial hints. The constructor registers the instance in
 * UIInstances.InventoryButtonWindow. Every public static method works only through that
 * registration and does nothing while it is null. The static methods move the window between an
 * off-screen spot, the workshop spot and the battle spots, switch _enabled, and show or hide the
 * hints. UpdateInventoryCountText then adjusts visibility from the total item count.
 */
package net.evmerix.ui.window;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.button.UIButtonInventoryToggle;

public class UIWindowAnchorInventoryButton extends UIWindow
{
	private UITutorialHandSprite _tutorialHandSprite;
	private InterpolatingGameSprite _starburst;
	public UIWindowAnchorInventoryButton() 
	{
		// Y is one pixel past the screen height, so the window starts off-screen, and it is also
		// disabled at the end of the constructor.
		super(0,Resources.UiScreenSize.Y + 1,144,144);
		UIInstances.InventoryButtonWindow = this;
		this.SetRenderWindow(false);
		_tutorialHandSprite = new UITutorialHandSprite(80,-80);
		_tutorialHandSprite.SetFlipHorizontal(true);
		_tutorialHandSprite.SetAlpha(0f);
		// The starburst rotates itself on every Update before the base update runs; its alpha
		// starts at 0, so it only shows once ShowTutorialElements raises it.
		_starburst = new InterpolatingGameSprite("starburst.png",-48,-48){
			public void Update()
			{
				this.Rotate();
				super.Update();
			}
		};
		_starburst.SetAlpha(0f);
		_starburst.MakeRotational();
		_starburst.SetRotationSpeed(48f);
		this.AddElement(_starburst);
		
		UIButtonInventoryToggle inventoryButton = new UIButtonInventoryToggle(0,0);
		this.AddElement(inventoryButton);
		this.AddElement(_tutorialHandSprite);
		
		_enabled = false;
	}
	
	/**
	 * Hints appear only while the use-item tutorial is unfinished, so calling this after
	 * completion changes nothing.
	 */
	private void ShowTutorialElements()
	{
		if(!Tutorial.UseItemTutorialComplete())
		{
			_starburst.SetAlpha(0.8f);
			_tutorialHandSprite.SetAlpha(1f);
		}
	}
	
	private void HideTutorialElements()
	{
		_starburst.SetAlpha(0f);
		_tutorialHandSprite.SetAlpha(0f);
	}

	public static void SetBattlePosition()
	{
		if(UIInstances.InventoryButtonWindow != null)
		{
			UIInstances.InventoryButtonWindow.MoveToBattlePosition();
		}
	}
	
	public static void MakeAvailableInBattle()
	{
		if(UIInstances.InventoryButtonWindow != null)
		{
			UIInstances.InventoryButtonWindow.MakeBattleAvailable();
		}
	}
	
	public static void MakeDisabledInBattle()
	{
		if(UIInstances.InventoryButtonWindow != null)
		{
			UIInstances.InventoryButtonWindow.MakeBattleHidden();
		}
	}
	
	public static void SetWorkshopPosition()
	{
		if(UIInstances.InventoryButtonWindow != null)
		{
			UIInstances.InventoryButtonWindow.SetPosition(160,Resources.UiScreenSize.Y - 130);
		}
	}
	
	/**
	 * Uses SetPosition rather than SetTargetPosition, placing the window at the same below-screen
	 * spot that MakeBattleHidden targets; on a 1280-wide screen that is X 1140.
	 */
	private void MoveToBattlePosition()
	{
		_enabled = false;
		HideTutorialElements();
		SetPosition(Resources.UiScreenSize.X - 140,Resources.UiScreenSize.Y + 1);
	}
	
	private void MakeBattleAvailable()
	{
		_enabled = true;
		HideTutorialElements();
		SetTargetPosition(Resources.UiScreenSize.X - 140,Resources.UiScreenSize.Y - 130);
	}
	
	private void MakeBattleHidden()
	{
		_enabled = false;
		HideTutorialElements();
		SetTargetPosition(Resources.UiScreenSize.X - 140,Resources.UiScreenSize.Y + 1);
	}
	
	/**
	 * Sums every quantity in the inventory map, for example {2, 0, 3} gives 5. With a total of 0,
	 * the whole toggle is hidden while the tutorial is unfinished, and the hints are hidden either
	 * way. With items present, hints are hidden only once the tutorial is complete; otherwise they
	 * stay as ShowTutorialElements left them.
	 */
	private void UpdateInventoryCountText() 
	{
		int count = 0;
		for(int items : UserInventoryService.Inventory.values())
		{
			count += items;
		}
		if(count == 0)
		{
			if(!Tutorial.UseItemTutorialComplete())
			{
				UIWindowAnchorInventoryButton.HideInventoryToggle();
			}
			HideTutorialElements();
		}
		else
		{
			if(Tutorial.UseItemTutorialComplete())
			{
				HideTutorialElements();
			}
		}
	}
	
	public static void HideInventoryToggle()
	{
		if(UIInstances.InventoryButtonWindow != null)
		{
			UIInstances.InventoryButtonWindow._enabled = false;
			UIInstances.InventoryButtonWindow.SetPosition(0, Resources.UiScreenSize.Y + 1);
			UIInstances.InventoryButtonWindow.HideTutorialElements();
		}
	}
	
	/**
	 * ShowTutorialElements runs before UpdateInventoryCountText, so the count check can undo it:
	 * with an empty inventory and an unfinished tutorial, this call ends with the toggle hidden
	 * off-screen again.
	 */
	public static void ShowInventoryToggle()
	{
		if(UIInstances.InventoryButtonWindow != null)
		{
			UIInstances.InventoryButtonWindow._enabled = true;
			UIInstances.InventoryButtonWindow.SetPosition(0, Resources.UiScreenSize.Y - 120);
			UIInstances.InventoryButtonWindow.ShowTutorialElements();
			UIInstances.InventoryButtonWindow.UpdateInventoryCountText();
		}
	}
	
	public static void UpdateInventoryButton()
	{
		if(UIInstances.InventoryButtonWindow != null)
		{
			UIInstances.InventoryButtonWindow.UpdateInventoryCountText();
		}
	}
}
