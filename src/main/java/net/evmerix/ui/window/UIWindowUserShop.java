/*
 * Shows a horizontally scrolling row of sale buttons, 400 units apart, either for the player's own
 * sales with a leading create-sale button or for another user's sales. The constructor records
 * which shop it shows, stores itself in the static _instance and then builds everything through
 * SetupButtons, which rebuilds the background, the item row and two invisible hit buttons. The
 * static SalesPopulated and SaleClaimed only set a flag or queue an id. Update acts on them later:
 * it first drops claimed items and moves the rest into the gaps, then rebuilds if the sales were
 * repopulated.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.Resources;
import net.evmerix.data.RemoteUserData;
import net.evmerix.data.SalesData;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonUserItemSale;

public class UIWindowUserShop extends UIWindowScrollable
{
	private UIWindow _window;
	private UIText _titleText;
	private Array<UIButtonUserItemSale> _itemButtons;
	private static UIWindowUserShop _instance;
	private boolean _shouldUpdate;
	/**
	 * True for the player's own shop; SetupItems then reads SalesData.MySales and puts a button
	 * built with null data in front.
	 */
	private boolean _local;
	/**
	 * Ids queued by SaleClaimed and used up on the next Update, so buttons are removed during the
	 * window's own update pass rather than inside the static call.
	 */
	private Array<String> _objectsToRemove;
	private RemoteUserData _userAdData;

	public UIWindowUserShop(RemoteUserData userAdData)
	{
		super(0, 0, Resources.UiScreenSize.X, 380);
		_itemButtons = new Array<UIButtonUserItemSale>();
		_userAdData = userAdData;
		_objectsToRemove = new Array<String>();
		
		// The most recently built shop window is the one the static notifications reach.
		_instance = this;
		
		_scrollVertical = false;
		_scrollHorizontal = true;

		SetRenderWindow(false);
		Resources.PlaySound("uimisc01.snd");
		// Must come after the fields above, because SetupItems reads _userAdData and _local.
		SetupButtons();
	}
	
	/**
	 * Opens the player's own shop; _userAdData stays null and _local selects SalesData.MySales.
	 */
	public UIWindowUserShop()
	{
		super(0, 0, Resources.UiScreenSize.X, 380);
		_local = true;
		_itemButtons = new Array<UIButtonUserItemSale>();
		_objectsToRemove = new Array<String>();
		
		_instance = this;
		
		_scrollVertical = false;
		_scrollHorizontal = true;

		SetRenderWindow(false);
		Resources.PlaySound("uimisc01.snd");
		SetupButtons();
	}

	protected void SetupBackground()
	{
		int backSpriteTop = Resources.UiScreenSize.Y - (_height + 100);
		_window = new UIWindow(-200, backSpriteTop, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y);
		_window.Populate(UIWindow.COMPUTER_SKIN);
		_window.SetToUIBatch();

		_titleText = new UIText("");
		_titleText.SetToExtraFont();
		_removeAfterFade = true;

		AddElement(_window);
		AddElement(_titleText);
		AddBackdrop();
		StartAppearing();
	}

	@Override
	protected void SetupButtons()
	{
		// Clearing first lets a rebuild triggered by SalesPopulated replace every element instead
		// of stacking a second copy.
		_buttons.clear();
		_sprites.clear();

		SetupBackground();
		SetupItems();

		_paddingButton = new UIButton(0, Resources.UiScreenSize.Y - (_height + 120), _width, _height);
		// Spans from minus half the screen to one and a half screens on both axes and is set to
		// close its parent, which is this window.
		_outerButton = new UIButton(-Resources.UiScreenSize.X / 2, -Resources.UiScreenSize.Y / 2, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);

		_paddingButton.SetAlpha(0);
		_outerButton.SetAlpha(0);
		_outerButton.SetParent(this);
		_outerButton.SetCloseParentWindow(true);

		AddElement(_paddingButton);
		AddElement(_outerButton);
	}

	private void SetupItems()
	{
		// With no remote data and not local, no buttons are made and _virtualWidth keeps its
		// previous value.
		if (_userAdData != null || _local)
		{
			Array<SalesData> sales;
			if (_local)
				sales = SalesData.MySales;
			else
				sales = _userAdData.sales;
			
			int x = 124;
			_itemButtons = new Array<UIButtonUserItemSale>();
			int y = Resources.UiScreenSize.Y - 355;
			_scrollButtons.clear();
			
			if (_local)
			{
				// A null SalesData gives the slot for creating a new sale; it takes the first
				// 400-unit step.
				UIButtonUserItemSale createSaleButton = new UIButtonUserItemSale(null);
				createSaleButton.SetPosition(x, y);
				AddElement(createSaleButton);
				_itemButtons.add(createSaleButton);
				_scrollButtons.add(createSaleButton);
				
				x += 400;
			}
			
			for (SalesData s : sales)
			{
				UIButtonUserItemSale itemButton = new UIButtonUserItemSale(s);
				itemButton.SetPosition(x, y);
				AddElement(itemButton);
				_itemButtons.add(itemButton);
				_scrollButtons.add(itemButton);
				x += 400;
			}
			
			// Negative width covering the last slot plus a 100 margin; a local shop with two sales
			// ends with x = 124 + 3 * 400 = 1324, giving -1424.
			_virtualWidth = -(x + 100);
		}
	}

	@Override
	public void Close()
	{
		StartFading();
	}

	@Override
	public void Update()
	{
		if (_objectsToRemove.size > 0)
		{
			// Each queued id is compared by equals with every button's object id; each match is
			// removed from the item list, the scroll list and the element list.
			for (String objectId : _objectsToRemove)
			{
				for (UIButtonUserItemSale button : _itemButtons)
				{
					if (button.GetObjectId().equals(objectId))
					{
						_itemButtons.removeValue(button, true);
						_scrollButtons.removeValue(button, true);
						RemoveElement(button);
					}
				}
			}
			
			int x = 124;
			int y = Resources.UiScreenSize.Y - 355;
			// Three remaining buttons give -(124 + 3 * 400 + 100) = -1424.
			_virtualWidth = -((_itemButtons.size * 400) + 124 + 100);
			
			// The remaining buttons get new targets from the left edge in list order, so they
			// glide into the gaps instead of jumping.
			for (UIButtonUserItemSale button : _itemButtons)
			{
				button.SetTargetPosition(x, y);
				x += 400;
			}
			
			_objectsToRemove.clear();
		}
		
		// Runs after the removals, so a rebuild in the same frame starts again from the sales
		// data.
		if (_shouldUpdate)
		{
			_shouldUpdate = false;
			SetupButtons();
		}
		
		// Offsets follow the current scroll position before the base update runs.
		for (UIButton button : _scrollButtons)
		{
			button.SetOffset(_scrollX, 0);
		}
		
		super.Update();
	}

	@Override
	public void Render()
	{
		RenderBackdrop();
		_titleText.Render();
		_window.Render();
		
		// The offset is applied again here before drawing, and the buttons are drawn after the
		// window skin.
		for (UIButton button : _scrollButtons)
		{
			button.SetOffset(_scrollX, 0);
			button.Render();
		}
	}
	
	public static void SalesPopulated()
	{
		if (_instance != null)
		{
			_instance._shouldUpdate = true;
		}
	}
	
	/**
	 * Only queues the id; nothing changes until the next Update, and the call is ignored when no
	 * shop window has been built.
	 */
	public static void SaleClaimed(String objectId)
	{
		if (_instance != null)
		{
			_instance._objectsToRemove.add(objectId);
		}
	}
}
