/*
 * Runs the crafting window for one workshop. It lays out a grid of queue slots sized from the
 * workshop's queue size, a paid button for one more slot, a speed-up button priced from the
 * soonest waiting receipt, and a panel of recipe buttons that can be dragged onto the grid. The
 * constructor stores the instance in UIInstances.ItemCraftingWindow, so the static hooks can reach
 * it. Setup rebuilds everything and must run SetupQueueBoxes before Populate and AddItemUI,
 * because those read slot positions from _itemQueue and use _skipButton. Update applies the
 * deferred reorder and rebuild flags set by the hooks, then refreshes the speed-up price and the
 * drag-to-queue preview each frame.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.evmerix.base.Experience;
import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.DataFactory;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.ReceiptData;
import net.evmerix.data.RecipeData;
import net.evmerix.data.RecipeLibrary;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.isomapobject.WorkshopMapObject;
import net.evmerix.parse.UserCraftingService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITextTime;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.button.UIButtonCraftItem;
import net.evmerix.ui.button.UIButtonSpeedUpOrder;
import net.evmerix.ui.button.UIButtonUpgradeWorkshopItemQueue;

public class UIWindowCrafter extends UIWindow 
{
	/**
	 * Minimum width of the recipe panel; wider panels are used when the recipe columns need more
	 * room.
	 */
	private static int _windowWidth1 = 400;
	
	private WorkshopMapObject _parent;
	private UserWorkshopItemData _itemData;
	
	/**
	 * Receipts for this workshop object, split by Populate into _waitingReceipts (time left) and
	 * _claimableReceipts (time up).
	 */
	private Array<ReceiptData> _receipts;
	private Array<ReceiptData> _waitingReceipts;
	private Array<ReceiptData> _claimableReceipts;
	
	private UIButtonSpeedUpOrder _skipButton;
	private UITextTime _timeText;
	private UIText _skipText;
	
	/**
	 * One background sprite per queue slot; their positions are where queued item icons are drawn.
	 */
	private Array<InterpolatingGameSprite> _itemQueue;
	/**
	 * Icons currently shown in the slots. A drag preview added by AddTemporaryItem is always the
	 * last entry, which RemoveTemporaryItem relies on.
	 */
	private Array<InterpolatingGameSprite> _queuedItems;
	
	/**
	 * Invisible sprite (alpha 0) over the slot grid, used only as the hit area for dropping a
	 * recipe in UpdateCraftButtons.
	 */
	private GameSprite _queueBox;
	private int _queueBoxStartX;
	private int _queueBoxStartY;
	
	private Array<UIButtonCraftItem> _craftingItems;
	/**
	 * Craft button whose drag currently owns the preview icon; at most one at a time, so a second
	 * held button adds no second preview.
	 */
	private UIButtonCraftItem _hoveredItem;
	
	/**
	 * Set by CraftServiceCompleted or when a waiting receipt runs out; Update clears it and calls
	 * Setup once at the start of the next frame.
	 */
	private boolean _shouldUpdate;
	/**
	 * Only one pending sprite is kept, so a later ReorderSprite call before Update replaces an
	 * earlier one.
	 */
	private GameSprite _spriteToReorder;

	private UITutorialHandSprite _uiTutorialHandSprite;
	
	private static Comparator<ReceiptData> SortTimeMechanics = new Comparator<ReceiptData>()
	{
		@Override
        public int compare(ReceiptData left, ReceiptData right) 
		{	
            // Orders by time left, ascending, so index 0 of a sorted list is the receipt that
            // finishes soonest.
            return (int)(left.GetMillisecondsLeft() - right.GetMillisecondsLeft());
        }
	};

	public UIWindowCrafter(UserWorkshopItemData itemData, WorkshopMapObject parent) 
	{
		super(0, 0, 0, 400);
		
		_parent = parent;
		_itemData = itemData;
		// Static helpers reach the window through this field; a newly built window replaces the
		// one stored before it.
		UIInstances.ItemCraftingWindow = this;

		// Created once here rather than in Setup, because Populate clears and refills the same
		// lists on every rebuild.
		_waitingReceipts = new Array<ReceiptData>();
		_claimableReceipts = new Array<ReceiptData>();	
		
		Setup();
		
		AddBackdrop();
		
		StartAppearing();
	}
	
	private void Setup()
	{
		// Both the buttons and the sprites are cleared, so a rebuild starts from an empty window
		// and re-adds every element.
		ClearButtons();
		_sprites.clear();
		
		_craftingItems = new Array<UIButtonCraftItem>();
		_hoveredItem = null;
		
		_itemQueue = new Array<InterpolatingGameSprite>();
		_queuedItems = new Array<InterpolatingGameSprite>();

		SetupQueueBoxes();
		
		Populate();
		
		AddItemUI();
		
		SetAlpha(0.5f);
		
		// AddQueuedItem may have made a new countdown already; it is taken out and put back only
		// when at least one icon is queued, so a countdown left over from before the rebuild is
		// not shown on an empty queue.
		if(_timeText != null)
		{
			RemoveElement(_timeText);
			if(_queuedItems.size > 0)
			{
				AddElement(_timeText);	
			}
		}
	}
	
	/**
	 * Tutorial hook; does nothing when no crafting window exists.
	 */
	public static void ShowQueueBoxHand()
	{
		if(UIInstances.ItemCraftingWindow != null)
		{
			UIInstances.ItemCraftingWindow.AddQueueBoxTutorialHand();	
		}
	}
	
	public static void HideHand()
	{
		if(UIInstances.ItemCraftingWindow != null)
		{
			UIInstances.ItemCraftingWindow.RemoveTutorialHand();	
		}
	}
	
	private void SetupQueueBoxes()
	{
		_queueBox = new GameSprite();
		
		// With a queue size of zero, no slots, skip button or buy button are made, and _queueBox
		// keeps its default size.
		if(_itemData.queueSize > 0)
		{
			int boxSize = 130;
			if(_itemData.queueSize < 3)
			{
				// Queues of one or two slots get slightly larger boxes.
				boxSize = 140;
			}
			int spacing = 10;
			int totalSize = boxSize + spacing;
			
			// Worked example with a screen width of 1280 and 5 slots: the step is 140, so the
			// maximum is 1280/140 - 1 = 8; the loop stops at i = 3 because 5/3 is at most 2,
			// giving 2 rows, and startX = 640 - 210 = 430.
			int maxBoxesPerRow = Math.max(1, (int)(Resources.UiScreenSize.X / totalSize) - 1);
			int boxesPerRow = maxBoxesPerRow;
			// Picks the narrowest row, from three boxes up, that keeps the grid to two rows. If
			// none fits, or the maximum is 3 or less, the maximum is used.
			for(int i = 3; i < maxBoxesPerRow; i++)
			{
				if((float)_itemData.queueSize / i <= 2)
				{
					boxesPerRow = i;
					break;
				}
			}
			int totalRows = (int)Math.ceil((float)_itemData.queueSize / boxesPerRow);

			_queueBoxStartX = Resources.UiScreenSize.X / 2;
			_queueBoxStartX -= (int)((boxesPerRow * totalSize) * .5);
			// The grid is centred vertically on three quarters of the screen height.
			_queueBoxStartY = Resources.UiScreenSize.Y / 2 + (Resources.UiScreenSize.Y / 4);
			_queueBoxStartY -= totalSize * totalRows / 2; 
			
			_itemQueue.clear();
			_queuedItems.clear();
			for(int i = 0; i < _itemData.queueSize; i++)
			{
				// Slots fill row by row: with 3 per row, slot 4 lands in column 1 of row 1.
				int xPos = _queueBoxStartX + (i % boxesPerRow) * totalSize;
				int yPos = _queueBoxStartY + (int)((float)i / boxesPerRow) * totalSize;
				
				InterpolatingGameSprite queueBox = new InterpolatingGameSprite(DataFactory.Sprites.get("craftqueues.png"));
				queueBox.SetDisplayRectangleSize(boxSize, boxSize);
				queueBox.SetCurrentPosition(xPos, yPos);
				queueBox.SetTargetPosition(xPos, yPos);
				queueBox.SetAlpha(.8f);
				queueBox.SetAnimation(_itemData.GetWorkshopItem().craftQueueIcon);
				AddElement(queueBox);
				_itemQueue.add(queueBox);
				
            }
			
			// Buy slot
			if(_itemData.queueSize < 10)
			{
				int buttonSpacing = 20;
            	int btnSize = boxSize - buttonSpacing;
            	// The buy button sits one cell right of the last slot, on that slot's row; with 5
            	// slots and 3 per row, that is column 2 of row 1.
            	int btnX = _queueBoxStartX + ((_itemData.queueSize - 1) % boxesPerRow) * totalSize + totalSize;
            	int btnY = _queueBoxStartY + ((int)((float)(_itemData.queueSize - 1) / boxesPerRow) * totalSize);
            	
            	UIButtonUpgradeWorkshopItemQueue queueUpgradeBtn = new UIButtonUpgradeWorkshopItemQueue(btnX + 10, btnY, btnSize, _itemData);
            	
            	int priceX = 32;
            	int priceY = 4;
            	
            	InterpolatingGameSprite priceWindow = new InterpolatingGameSprite(DataFactory.Sprites.get("pricewindow.png"), btnX + priceX, btnY + btnSize - priceY);
            	AddElement(priceWindow);
            	
            	AddElement(queueUpgradeBtn);
            	
            	int priceTextX = btnX + btnSize / 2;
            	int priceTextY = 6;
            	// The shown cost is twice the current queue size, e.g. 10 for 5 slots.
            	UIText costText = new UIText("" + (_itemData.queueSize * 2), priceTextX, btnY + btnSize - priceTextY);
            	AddElement(costText);
            	
            	int premiumGemX = 52;
            	int premiumGemY = 10;
            	InterpolatingGameSprite premiumGem = new InterpolatingGameSprite(DataFactory.Sprites.get("premiumsmall.png"), priceTextX - premiumGemX, btnY + btnSize - premiumGemY);
            	AddElement(premiumGem);
			}
			
			_queueBox.SetRenderPosition(_queueBoxStartX, _queueBoxStartY);
			_queueBox.SetDisplayRectangleSize(boxSize * boxesPerRow, boxSize * totalRows);
			_queueBox.SetAlpha(0);
			AddElement(_queueBox);
			
			// The skip button and its price text sit one cell left of the first slot.
			_skipButton = new UIButtonSpeedUpOrder(_queueBoxStartX + 10 - totalSize, _queueBoxStartY, _itemData);
			_skipText = new UIText("", _queueBoxStartX + 44 - totalSize, _queueBoxStartY + 76);
			AddElement(_skipButton);
			AddElement(_skipText);
		}
	}
	
	private void AddQueueBoxTutorialHand()
	{
		// Any earlier hand is removed first, so at most one tutorial hand is on screen.
		RemoveTutorialHand();
		
		_uiTutorialHandSprite = new UITutorialHandSprite(_queueBoxStartX - 60, _queueBoxStartY - 60);
		AddElement(_uiTutorialHandSprite);
	}
	
	private void AddSpeedUpHand()
	{
		RemoveTutorialHand();
		
		_uiTutorialHandSprite = new UITutorialHandSprite(_queueBoxStartX - 180, _queueBoxStartY - 60);
		AddElement(_uiTutorialHandSprite);
	}
	
	private void RemoveTutorialHand()
	{
		if(_uiTutorialHandSprite != null)
		{
			// The field is left set after removal, so a later call removes the same sprite again.
			RemoveElement(_uiTutorialHandSprite);
		}
	}
	
	/**
	 * Only raises a flag; the rebuild itself happens in Update, and a disabled window ignores the
	 * call.
	 */
	public static void CraftServiceCompleted()
	{
		if(UIInstances.ItemCraftingWindow != null)
		{
			if(UIInstances.ItemCraftingWindow._enabled)
			{
				UIInstances.ItemCraftingWindow._shouldUpdate = true;
			}
		}
	}
	
	public static void CloseCrafterWindow()
	{
		if(UIInstances.ItemCraftingWindow != null)
		{
			if(UIInstances.ItemCraftingWindow._enabled)
			{
				UIInstances.ItemCraftingWindow.Close();	
			}
		}
	}
	
	/**
	 * Sprites that are not already in this window are ignored; the move to the top happens in
	 * Update.
	 */
	public static void ReorderSprite(GameSprite sprite)
	{
		if(UIInstances.ItemCraftingWindow != null)
		{
			if(UIInstances.ItemCraftingWindow._sprites.contains(sprite, true))
			{
				UIInstances.ItemCraftingWindow._spriteToReorder = sprite;
			}
		}
	}
	
	private void Populate()
	{
		_waitingReceipts.clear();
		_claimableReceipts.clear();
		
		_receipts = ReceiptData.GetReceipts(_itemData.objectId);
		for(ReceiptData receipt : _receipts)
		{
			// Receipts at zero or below count as claimable and get no icon in a slot.
			if(receipt.GetMillisecondsLeft() <= 0)
			{
				_claimableReceipts.add(receipt);
			}
			else
			{
				_waitingReceipts.add(receipt);
			}
		}
		if(_waitingReceipts.size > 1)
		{
			_waitingReceipts.sort(SortTimeMechanics);
		}
		
		for(ReceiptData receipt : _waitingReceipts)
		{
			// Each waiting receipt takes the slot matching its rank by time left, and only the
			// soonest one gets a countdown. indexOf compares by identity.
			AddQueuedItem(receipt, _waitingReceipts.indexOf(receipt, true) == 0, _waitingReceipts.indexOf(receipt, true));
		}
		
		_skipButton.SetEnabled(_waitingReceipts.size <= 0 ? false : true);
		if(_waitingReceipts.size > 0)
		{
			ReceiptData soonestMechanic = _waitingReceipts.get(0);
			// The price is whole minutes rounded up: 90,000 ms gives 1.5, so the price is 2.
			int price = (int)Math.ceil(soonestMechanic.GetMillisecondsLeft() / 60000.0);
			_skipText.SetText("" + price);
			_skipButton.SetPrice(price);
			AddElement(_skipButton);	
			
			// The first time a waiting order appears before part 2 of the workshop tutorial is
			// complete, this shows the speed-up hand, reports progress and marks the first craft
			// done.
			if(!Tutorial.WorkshopTutorialPart2Complete())
			{
				AddSpeedUpHand();	
				UserInfoService.SubmitUserProgressId("ws2-tut");
				Tutorial.FirstCraftComplete();
			}
		}
		else
		{
			_skipText.SetText("");
			_skipButton.SetPrice(0);
			RemoveElement(_skipButton);
		}
	}
	
	private void AddItemUI()
	{
		// Default placement, used when there is no queue grid to place the panel above.
		int startX = (Resources.UiScreenSize.X / 2) - (Resources.UiScreenSize.X / 4);
		int startY = 60;
		int h = 300;
		// Lists only recipes whose reward item is known, already unlocked at the current level,
		// and made by this workshop. They fill two rows, in as many columns as they need.
		Array<RecipeData> recipes = new Array<RecipeData>();
		for(RecipeData recipe : RecipeLibrary.Recipes)
		{
			if(ItemLibrary.Items.containsKey(recipe.itemReward) && ItemLibrary.Items.get(recipe.itemReward).level <= Experience.GetCurrentLevel()
					&& recipe.workshopObjectId.equals(_itemData.workshopItemId))
			{
				recipes.add(recipe);
			}
		}
		// At least two columns, and enough to keep the recipes to two rows: 7 recipes give 4
		// columns and a width of max(400, 20 + 560) = 580.
		int columns = Math.max(2, (recipes.size + 1) / 2);
		int w = Math.max(_windowWidth1, 20 + columns * 140);
		
		if(_itemData.queueSize > 0)
		{
			int boxSize = 130;
			if(_itemData.queueSize < 3)
			{
				boxSize = 140;
			}
			
			// Repeats the grid sizing from SetupQueueBoxes but steps by boxSize rather than box
			// plus spacing, so the panel is placed above a slightly narrower grid estimate.
			int maxBoxesPerRow = Math.max(1, (int)(Resources.UiScreenSize.X / boxSize) - 1);
			int boxesPerRow = maxBoxesPerRow;
			for(int i = 3; i < maxBoxesPerRow; i++)
			{
				if((float)_itemData.queueSize / i <= 2)
				{
					boxesPerRow = i;
					break;
				}
			}
			int totalRows = (int)Math.ceil((float)_itemData.queueSize / boxesPerRow);
			
			int queueBoxStartX = Resources.UiScreenSize.X / 2;
			queueBoxStartX -= (int)((boxesPerRow * boxSize) * .5);
			int queueBoxStartY = Resources.UiScreenSize.Y / 2 + (Resources.UiScreenSize.Y / 4);
			queueBoxStartY -= boxSize * totalRows / 2; 
			
			startX = queueBoxStartX - 50;
			// The panel ends where the estimated grid begins, but its top never goes above 70.
			startY = Math.max(queueBoxStartY - h, 70);
		}
		
		UIWindow recipeWindow = new UIWindow(startX, startY, w, h);
		
		int workshopItemCraftIcon = _itemData.GetWorkshopItem().craftQueueIcon;
		
		// The panel skin follows the workshop's craft queue icon index; indexes other than 0, 1
		// and 2 fall back to the text box skin.
		if(workshopItemCraftIcon == 0)
		{
			recipeWindow.Populate(ALCHEMY_SKIN);
		}
		else if(workshopItemCraftIcon == 1)
		{
			recipeWindow.Populate(FORGE_SKIN);
		}
		else if(workshopItemCraftIcon == 2)
		{
			recipeWindow.Populate(ANVIL_SKIN);
		}
		else
		{
			recipeWindow.Populate(TEXTBOX_SKIN);	
		}
		
		AddElement(recipeWindow);
		
		int recipeTitleTextX = startX;
		// The workshop title is drawn 50 px above the panel.
		int recipeLodToNextTextY = startY - 50;
		UIText recipeTitleText = new UIText(_itemData.GetWorkshopItem().title, recipeTitleTextX, recipeLodToNextTextY);
		recipeTitleText.SetToTitleFont();
		AddElement(recipeTitleText);
		
    	int itemCount = 0;
        for(RecipeData recipe : recipes)
        {
        	int paddingH = 20;
        	int paddingV = 10;
        	
        	int w2 = 120;
        	int h2 = 120;
        	// Items fill the columns row by row. Each cell step is 140 px (120 plus 20 padding)
        	// both across and down.
        	int xPos = startX + paddingH + (itemCount % columns) * (w2 + paddingH);
        	int yPos = startY + paddingV + (itemCount / columns) * (h2 + paddingH);
        	
        	UIButtonCraftItem recipeButton = new UIButtonCraftItem(this, xPos, yPos);
        	recipeButton.Populate(recipe, _itemData);
        	_craftingItems.add(recipeButton);
        	AddElement(recipeButton);
        	itemCount++;
        }
	}
	
	public void AddQueuedItem(TimeMechanic timeMechanic, boolean withTime, int slotIndex)
	{
		// Expired mechanics add nothing. The id is split on underscores and its third part, if
		// numeric, is used as the item key: "a_b_12" looks up item 12.
		if(timeMechanic.GetSecondsLeft() > 0)
		{
			String[] split = (timeMechanic.GetId().split("_"));
			if(split.length > 2)
			{
				String recipeIdString = split[2];
				if(LocalData.IsNumeric(recipeIdString) == true)
				{
					int recipeId = Integer.parseInt(recipeIdString);
					
					if(ItemLibrary.Items.containsKey(recipeId))
					{
	        			ItemData itemData = ItemLibrary.Items.get(recipeId);
	        			// slotIndex must be below the number of slots, or the libGDX Array.get
	        			// call throws.
	        			Point p = _itemQueue.get(slotIndex).GetPosition();
	        			
	        			InterpolatingGameSprite itemIcon = new InterpolatingGameSprite(DataFactory.Sprites.get("itemmaster.png"));
	        			itemIcon.SetCurrentPosition(p.X, p.Y);
	        			itemIcon.SetTargetPosition(p.X, p.Y);
	        			itemIcon.SetRenderPosition();
	        			itemIcon.SetAnimation(itemData.iconId);
	        			AddElement(itemIcon);
	        			
	        			if(withTime)
	        			{
	        				if(_timeText != null)
	        					RemoveElement(_timeText);
	        				if(timeMechanic.GetSecondsLeft() > 0)
	        				{
	        					// This overload places the countdown 110 px below the slot's top;
	        					// the receipt overload uses 140.
	        					_timeText = new UITextTime(timeMechanic, p.X + 10, p.Y + 110);
	        					AddElement(_timeText);	
	        				}
	        			}
	        			_queuedItems.add(itemIcon);
					}
				}
			}
		}
	}
	
	/**
	 * Same icon placement as the TimeMechanic overload, but the item comes straight from the
	 * receipt's reward, and the countdown is replaced without a second time check.
	 */
	public void AddQueuedItem(ReceiptData receipt, boolean withTime, int slotIndex)
	{
		if(receipt.GetMillisecondsLeft() > 0)
		{
			if(ItemLibrary.Items.containsKey(receipt.itemReward))
			{
    			ItemData itemData = ItemLibrary.Items.get(receipt.itemReward);
    			Point p = _itemQueue.get(slotIndex).GetPosition();
    			
    			InterpolatingGameSprite itemIcon = new InterpolatingGameSprite("itemmaster.png");
    			itemIcon.SetCurrentPosition(p.X, p.Y);
    			itemIcon.SetTargetPosition(p.X, p.Y);
    			itemIcon.SetRenderPosition();
    			itemIcon.SetAnimation(itemData.iconId);
    			AddElement(itemIcon);
    			
    			if(withTime)
    			{
    				if(_timeText != null)
    					RemoveElement(_timeText);
    				
    				_timeText = new UITextTime(receipt, p.X + 10, p.Y + 140);
					AddElement(_timeText);					}
    			_queuedItems.add(itemIcon);
			}
		}
	}
	public void AddTemporaryItem(int recipeId)
	{
		if(ItemLibrary.Items.containsKey(recipeId))
		{
			// The preview goes into the first slot after the waiting receipts; callers must make
			// sure that slot exists.
			int slotIndex = _waitingReceipts.size; 
			ItemData itemData = ItemLibrary.Items.get(recipeId);
			Point p = _itemQueue.get(slotIndex).GetPosition();

			InterpolatingGameSprite itemIcon = new InterpolatingGameSprite(DataFactory.Sprites.get("itemmaster.png"));
			itemIcon.SetCurrentPosition(p.X, p.Y);
			itemIcon.SetTargetPosition(p.X, p.Y);
			itemIcon.SetRenderPosition();
			itemIcon.SetAnimation(itemData.iconId);
			itemIcon.Update();
			AddElement(itemIcon);
			// The lower alpha marks the icon as a preview rather than a real order.
			itemIcon.SetAlpha(.8f);
			
			_queuedItems.add(itemIcon);
		}
	}
	
	public void RemoveTemporaryItem()
	{
		if(_queuedItems.size > 0)
		{
			// Assumes the preview was the last icon added.
			InterpolatingGameSprite temporaryItemIcon = _queuedItems.get(_queuedItems.size - 1);
			RemoveElement(temporaryItemIcon);
			_queuedItems.removeValue(temporaryItemIcon, true);
		}	
	}
	
	public boolean IsEnabled()
	{
		return _enabled;
	}
	
	@Override
	public void Update()
	{
		// Removing and re-adding the sprite moves it to the end of the element list.
		if(_spriteToReorder != null)
		{
			RemoveElement(_spriteToReorder);
			AddElement(_spriteToReorder);
			_spriteToReorder = null;
		}
		
		if(_shouldUpdate)
		{
			_shouldUpdate = false;
			// The rebuild runs before super.Update, so this frame already works with the new
			// elements.
			Setup();
		}
		
		super.Update();
		
		UpdateTimeMechanics();
		UpdateCraftButtons();
	}
	
	public boolean IsReady()
	{
		// Claimable receipts do not take up a slot; only waiting ones count against the queue
		// size.
		return _parent.IsWaiting() == false && _waitingReceipts.size < _itemData.queueSize;
	}
	
	private void UpdateCraftButtons()
	{
		boolean _isHoveringQueueBox = _queueBox.IsUserTouching();
		
		for(UIButtonCraftItem craftItem : _craftingItems)
		{
			// Drag handling: while a held button is over the grid, a preview is added if a slot is
			// free. On release over the grid, the preview stays only if the reagent check passed,
			// until the next rebuild. Dragging away removes it.
			craftItem.SetHoveringOnQueue(craftItem.IsHeld() && _isHoveringQueueBox);
			if(_isHoveringQueueBox)
			{
				if(craftItem.IsHeld())
				{
					if(_hoveredItem == null && _itemData.queueSize > _queuedItems.size)
					{
						_hoveredItem = craftItem;
						AddTemporaryItem(craftItem.GetItem().itemId);
					}
				}
				else
				{
					if(_hoveredItem == craftItem)
					{
						_hoveredItem = null;
						if(craftItem.ReagentCheckPassed() == false)
						{
							RemoveTemporaryItem();
						}
					}
				}
			}
			else
			{
				if(_hoveredItem == craftItem)
				{
					_hoveredItem = null;
					RemoveTemporaryItem();
				}
			}
		}
		
		// If any receipts have finished, update
		for(ReceiptData receipt : _waitingReceipts)
		{
			// A receipt that has just expired triggers a rebuild, so it moves to the claimable
			// list and its slot is freed.
			if(receipt.GetMillisecondsLeft() <= 0)
			{
				_shouldUpdate = true;
				break;
			}
		}
	}
	
	private void UpdateTimeMechanics()
	{
		if(_waitingReceipts.size > 0)
		{
			// The skip button is hidden while the crafting service is busy, or when the only order
			// has less than 4 seconds left.
			if(UserCraftingService.IsBusy() || (_waitingReceipts.size == 1 && _waitingReceipts.get(0).GetMillisecondsLeft() < 4000))
			{
				_skipText.SetText("");
				_skipButton.SetPrice(0);
				_skipButton.SetEnabled(false);
				RemoveElement(_skipButton);
			}
			else
			{
				_skipButton.SetEnabled(true);
				ReceiptData soonestMechanic = _waitingReceipts.get(0);
				int price = (int)Math.ceil(soonestMechanic.GetMillisecondsLeft() / 60000.0);
				// If the soonest order runs out before the rebuild, the price rounds to 0 and the
				// text is blanked.
				_skipText.SetText(price == 0 ? "" : "" + price);
				_skipButton.SetPrice(price);
				AddElement(_skipButton);
			}
		}
	}
}
