/*
 * Drives a draggable recipe button inside the crafter window. Populate binds a recipe and a
 * workshop item and shows the reward item's icon. A touch enlarges the button and opens a reagents
 * popup, and holding makes both follow the finger. On release the button shrinks back and closes
 * the popup. If it was dropped over the queue, the queue has room and the parent window is ready,
 * crafting starts; otherwise the crafter closes and the missing requirements pop up. The caller
 * must keep SetHoveringOnQueue current during the drag.
 */
package net.evmerix.ui.button;

import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.RecipeData;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.parse.UserCraftingService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowCompleteOrder;
import net.evmerix.ui.window.UIWindowCrafter;
import net.evmerix.ui.window.UIWindowReagentsPopup;

public class UIButtonCraftItem extends UIButton
{
	private ItemData _item;
	/**
	 * Result of the last qualifying drop, exposed through ReagentCheckPassed; it is only written
	 * inside OnRelease.
	 */
	private boolean _hasReagents;
	private RecipeData _recipe;
	private boolean _hoveringOnQueue;
	private UIWindowCrafter _parent;
	private UserWorkshopItemData _userWorkshopItemData;
	/**
	 * Non-null exactly while the popup is open and the button is enlarged; Touched and OnRelease
	 * both key off it.
	 */
	private UIWindowReagentsPopup _reagentPopup;
	private UITutorialHandSprite _uiTutorialHandSprite;
	
	public UIButtonCraftItem(UIWindowCrafter parent, int x, int y)
	{
		_parent = parent;

		SetCurrentPosition(x, y);
		SetTargetPosition(x, y);

		Populate("itemmaster.png");
		
		// The hand hint exists only until workshop tutorial part 2 is complete; OnRelease removes
		// it on the first successful tutorial drop.
		if (!Tutorial.WorkshopTutorialPart2Complete())
		{
			_uiTutorialHandSprite = new UITutorialHandSprite(-60, -60);
			AddElement(_uiTutorialHandSprite);
		}
	}

	// Recipe data is needed to know the crafted item and display it
	public void Populate(RecipeData recipe, UserWorkshopItemData userWorkshopItemData)
	{
		_recipe = recipe;
		_userWorkshopItemData = userWorkshopItemData;
		
		// A missing recipe or an unknown reward id leaves _item and the displayed frame unchanged
		// from before, which may mean _item stays null.
		if (_recipe != null && ItemLibrary.Items.containsKey(_recipe.itemReward))
		{
			_item = ItemLibrary.Items.get(_recipe.itemReward);
			SetAnimation(new int[]{_item.iconId});
		}
	}

	public ItemData GetItem()
	{
		return _item;
	}

	@Override
	protected void Touched()
	{
		// The null-popup guard stops repeated touches from stacking popups or growing the button
		// past 1.5 times its size.
		if (_recipe != null && _reagentPopup == null)
		{
			UIWindowCrafter.ReorderSprite(this);
			
			// Makes the button grow temporarily
			SetDisplayRectangleSize((int) (_displayRectangle.width * 1.5f), (int) (_displayRectangle.height * 1.5f));

			// Show the reagents popup
			_reagentPopup = new UIWindowReagentsPopup(_recipe);
			UserInterface.QueueItem(_reagentPopup);
			Resources.PlaySound("craftingtoggle01.snd");
			
			if (!Tutorial.WorkshopTutorialPart2Complete())
			{
				UIWindowCrafter.ShowQueueBoxHand();
			}
		}
	}

	@Override
	public void HoldingUpdate()
	{
		if (_reagentPopup != null)
		{
			_reagentPopup.FollowTouch();
		}
		
		// Set on every holding update; Render and OnRelease read it, and OnRelease clears it.
		_held = true;
	}

	private boolean IsRoomInQueue()
	{
		int queuedCount = 0;
		
		// Counts running timers whose id contains both "receipt_" and this workshop item's
		// objectId as substrings. Example: queueSize 3 with two such timers still ticking gives 2
		// < 3, so there is room. Requires Populate to have supplied non-null workshop data.
		for (TimeMechanic tm : TimeMechanic.GetTimeMechanics().values())
		{
			if (tm.GetId().contains("receipt_") && 
					tm.GetId().contains(_userWorkshopItemData.objectId) &&
					tm.GetSecondsLeft() > 0)
			{
				queuedCount++;
			}
		}
		
		return queuedCount < _userWorkshopItemData.queueSize;
	}
	
	public boolean ReagentCheckPassed()
	{
		return _hasReagents;
	}

	@Override
	public void OnRelease()
	{
		if (_reagentPopup != null)
		{
			// Reverses the 1.5x growth from Touched, for example 100 to 150 and back to 100.
			SetDisplayRectangleSize((int) (_displayRectangle.width / 1.5f), (int) (_displayRectangle.height / 1.5f));
			_reagentPopup.Close();
			_reagentPopup = null;
		}

		// A plain tap never sets _held, so it can only show and close the popup and never crafts.
		// The room check runs before the parent readiness check.
		if (_held && _hoveringOnQueue && IsRoomInQueue() && _parent.IsReady())
		{
			if (!Tutorial.WorkshopTutorialPart2Complete())
			{
				if (_uiTutorialHandSprite != null)
				{
					RemoveElement(_uiTutorialHandSprite);
					_uiTutorialHandSprite = null;
				}
				
				// The tutorial path skips the inventory check and local spending, and always
				// reports reagents as passed.
				UserCraftingService.TutorialCraft(_recipe.recipeId, _userWorkshopItemData.objectId);
				_hasReagents = true;
			}
			else
			{
				// Items are deducted locally before the craft request goes out.
				if (UserInventoryService.HasItems(_recipe))
				{
					// Spend the items locally
					UserInventoryService.SpendItemsLocally(_recipe);
					
					// Spend the recipe on this crafting stuff
					UserCraftingService.Craft(_recipe.recipeId, _userWorkshopItemData.objectId);
					_hasReagents = true;
				}
				else
				{
					// Without the reagents, the crafter window closes first and the requirements
					// popup for this recipe and workshop item opens in its place.
					_hasReagents = false;
					UIWindowCrafter.CloseCrafterWindow();
					
					// Pop up the reagents
					UIWindowCompleteOrder.PopupRequirement(_recipe, _userWorkshopItemData.objectId);
				}
			}
			
			// The sound plays only on a qualifying drop, not on every release.
			Resources.PlaySound("craftingtoggle01.snd");
		}
		
		// Hiding the hand
		UIWindowCrafter.HideHand();
		
		// Return to normal
		_held = false;
	}

	@Override
	public void Render()
	{
		if (_held)
		{
			Point touch = Resources.GetUiTouchPoint();

			// Draws centred on the touch, shifted 20 left and 40 up. Example: a 100x100 button
			// with the touch at (300,400) is drawn at (230,310).
			Render((int) (touch.X - _displayRectangle.width / 2f) - 20, (int) (touch.Y - _displayRectangle.height / 2f) - 40);
		}
		else
		{
			super.Render();
		}
	}

	public void SetHoveringOnQueue(boolean isHoveringOnQueue)
	{
		// The only writer of the hover flag; OnRelease reads it.
		_hoveringOnQueue = isHoveringOnQueue;
	}
}
