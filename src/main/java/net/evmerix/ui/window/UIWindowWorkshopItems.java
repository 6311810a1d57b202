/*
 * Shows a bottom panel that scrolls sideways through workshop items, with three tabs for item
 * types 0, 1 and 2. A tab press sets the static _mode and flags _shouldUpdate, and the next Update
 * rebuilds every button and sprite through SetupButtons, which also rebuilds the background and
 * item list. The static _instance lets EconomyUpdated mark the open window so its item buttons
 * refresh on the next Update; Close clears it and starts the fade. Because _mode is static, the
 * last chosen tab carries over to new windows.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.evmerix.base.Experience;
import net.evmerix.base.GameSprite;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.WorkshopItemData;
import net.evmerix.data.WorkshopItemLibrary;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonWorkshopItem;

public class UIWindowWorkshopItems extends UIWindowScrollable
{
	/**
	 * Orders items by ascending minimum level, so lower-level items come first.
	 */
	protected static Comparator<WorkshopItemData> _workshopItemLevelSorter = new Comparator<WorkshopItemData>()
	{
		public int compare(WorkshopItemData first, WorkshopItemData second)
		{
			return first.GetMinimumLevel() - second.GetMinimumLevel();
		}
	};
	
	protected GameSprite _backSprite;
	protected UIText _titleText;
	protected UIWindow _upperWindow;
	protected Array<UIButtonWorkshopItem> _itemButtons;
	protected Array<WorkshopItemData> _itemList;
	protected UIButton _workshopItemsButton;
	protected UIButton _furnitureButton;
	protected UIButton _doodadsButton;
	protected boolean _shouldUpdate;
	
	private boolean _refreshButtons;
	
	private static UIWindowWorkshopItems _instance;
	
	private static final int WORKSHOP_ITEM_MODE = 0;
	private static final int FURNITURE_MODE = 1;
	private static final int DOODAD_MODE = 2;
	
	private static int _mode;
	
	public UIWindowWorkshopItems()
	{
		super(0,0, Resources.UiScreenSize.X, 380);
		_instance = this;
		_scrollVertical = false;
		_scrollHorizontal = true;
		SetRenderWindow(false);
		
		Resources.PlaySound("uimisc01.snd");
	}
	protected void SetupBackground()
	{					
		// Anchors the panel to the screen bottom: its top is the screen height minus the 380-pixel
		// height.
		int backSpriteTop = Resources.UiScreenSize.Y - _height;
		
		_backSprite = new GameSprite("bagback.png");
		_backSprite.SetFrameRect(0, 0, 39, 380);
		// Widening by 200 and shifting left by 100 makes the back sprite overhang both screen
		// edges.
		_backSprite.SetDisplayRectangleSize(_width+200, _height);
		_backSprite.SetRenderPosition(-100, backSpriteTop);

		_titleText = new UIText("");
		_titleText.SetToExtraFont();
		_removeAfterFade = true;
		
		_upperWindow = new UIWindow(Resources.UiScreenSize.X/2 - 268, 25, 536,150);
		_upperWindow.Populate(UIWindow.CRAFT_SKIN);
		_upperWindow.SetToUIBatch();
		AddElement(_upperWindow);
		
		AddElement(_backSprite);
		AddElement(_titleText);
		AddBackdrop();
		StartAppearing();
	}
	protected void StartAppearing()
	{
		_color.a = 0;
		_isAppearing = true;
	}
	@Override
	protected void SetupButtons()
	{
		// Clearing first keeps a tab-triggered rebuild from stacking duplicate elements.
		_buttons.clear();
		_sprites.clear();
		
		SetupBackground();
		SetupItems();
		
		int topWindowLeft = Resources.UiScreenSize.X/2 - 234 + 24;
		
		// The three tabs share one sheet, each showing its own frame, and sit 145 pixels apart.
		_workshopItemsButton = new UIButton(topWindowLeft, 62)
		{
			protected void SetupButton()
			{
				Populate("craftbuttons.png");
				SetAnimation(new int[] {0});
			}
			protected void Pressed()
			{
				_mode = WORKSHOP_ITEM_MODE;
				_shouldUpdate = true;
			}
		};
		
		_furnitureButton = new UIButton(topWindowLeft+145, 62)
		{
			protected void SetupButton()
			{
				Populate("craftbuttons.png");
				SetAnimation(new int[] {1});
			}
			protected void Pressed()
			{
				_mode = FURNITURE_MODE;
				_shouldUpdate = true;
			}
		};

		_doodadsButton = new UIButton(topWindowLeft+290, 62)
		{
			protected void SetupButton()
			{
				Populate("craftbuttons.png");
				SetAnimation(new int[] {2});
			}
			protected void Pressed()
			{
				_mode = DOODAD_MODE;
				_shouldUpdate = true;
			}
		};
		
		AddElement(_workshopItemsButton);
		AddElement(_furnitureButton);
		AddElement(_doodadsButton);
		
		_paddingButton = new UIButton(0, Resources.UiScreenSize.Y-(_height+35), _width, _height);
		
		// Twice the screen size and offset by half, this invisible button covers the whole screen
		// and is set to close this window when pressed.
		_outerButton = new UIButton(-Resources.UiScreenSize.X/2, -Resources.UiScreenSize.Y/2, 
				Resources.UiScreenSize.X *2, Resources.UiScreenSize.Y *2);
		
		_paddingButton.SetAlpha(0);
		_outerButton.SetAlpha(0);
		_outerButton.SetParent(this);
		_outerButton.SetCloseParentWindow(true);
		
		AddElement(_paddingButton);
		AddElement(_outerButton);
	}
	/**
	 * Subclasses can override this to supply a different button for each item.
	 */
	protected UIButtonWorkshopItem CreateItemButton(WorkshopItemData itemData)
	{
		UIButtonWorkshopItem itemButton = new UIButtonWorkshopItem(itemData);
		return itemButton;
	}
	private void SetupItems()
	{
		// Each rebuild returns the scroll to the start.
		_scrollX = 0;
		_scrollButtons.clear();
		_itemList = GetListOfItems();
		int x = 124;
		_itemButtons = new Array<UIButtonWorkshopItem>();
		int y = Resources.UiScreenSize.Y-355;
		WorkshopItemData itemData;
		UIButtonWorkshopItem itemButton;
		for (int index = 0; index < _itemList.size; ++index)
		{
			itemData = _itemList.get(index);
			// Type 0 items are listed regardless of level, while furniture and doodads appear only
			// once the player's current level reaches their minimum.
			if (_mode == WORKSHOP_ITEM_MODE && itemData.type == 0)
			{
				itemButton = CreateItemButton(itemData);
				itemButton.SetPosition(x, y);
				AddElement(itemButton);
				_itemButtons.add(itemButton);
				_scrollButtons.add(itemButton);
				x+=400;
			}
			else if ((_mode == FURNITURE_MODE && itemData.type == 1) || 
					 (_mode == DOODAD_MODE && itemData.type == 2))
			{
				if (itemData.GetMinimumLevel() <= Experience.GetCurrentLevel())
				{
					itemButton = CreateItemButton(itemData);
					itemButton.SetPosition(x, y);
					AddElement(itemButton);
					_itemButtons.add(itemButton);
					_scrollButtons.add(itemButton);
					x+=400;
				}
			}
		}
		// Buttons start at 124 and step 400; three shown items leave x at 1324, so _virtualWidth
		// becomes -1424.
		_virtualWidth = -(x + 100);
	}
	public void Close()
	{
		StartFading();
		_instance = null;
	}
	public void Update()
	{
		if (_shouldUpdate)
		{
			_shouldUpdate = false;
			SetupButtons();
		}
		for (UIButton button : _scrollButtons)
		{
			// _refreshButtons is applied to every scroll button and then cleared, so each
			// EconomyUpdated call triggers one refresh.
			if (_refreshButtons)
			{
				button.Refresh();
			}
			button.SetOffset(_scrollX, 0);
		}
		_refreshButtons = false;
		super.Update();
	}
	protected Array<WorkshopItemData> GetListOfItems()
	{
		Array<WorkshopItemData> itemList = new Array<WorkshopItemData>();
		itemList.addAll(WorkshopItemLibrary.WorkshopItems);
		itemList.sort(_workshopItemLevelSorter);
		return itemList;
	}
	public void Render()
	{
		// The draw order here sets the layering, and the padding and outer buttons are never
		// drawn.
		RenderBackdrop();
		_upperWindow.Render();
		_backSprite.Render();
		_titleText.Render();
		_workshopItemsButton.Render();
		_furnitureButton.Render();
		_doodadsButton.Render();
		for (UIButton button : _scrollButtons)
		{
			button.SetOffset(_scrollX, 0);
			button.Render();
		}
	}
	public void ItemPressed(ItemData itemData)
	{
		
	}	
	public static void EconomyUpdated()
	{
		if (null != _instance)
		{
			_instance._refreshButtons = true;
		}
	}
}
