/*
 * Builds a horizontally scrolling panel of user ad buttons that shows either the latest ads or the
 * bookmarks. The constructor asks SalesService for the latest ads at the current level. The mode
 * buttons and the static SalesPopulated only raise _shouldUpdate. The next Update then rebuilds
 * every element through SetupButtons. Render draws the header, the back panel and then each ad
 * button, shifted by _scrollX.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.Experience;
import net.evmerix.base.Resources;
import net.evmerix.data.UserAd;
import net.evmerix.parse.SalesService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonUserAd;

public class UIWindowUserShopAds extends UIWindowScrollable
{
	/**
	 * Holds the most recently built window so the static SalesPopulated can reach it.
	 */
	private static UIWindowUserShopAds _instance;
	
	private static final int BROWSE_MODE = 0;
	private static final int FRIEND_MODE = 1;
	
	private UIText _titleText;
	private UIWindow _upperWindow;
	private UIWindow _window;
	
	private Array<UserAd> _adList;
	
	private int _mode;
	
	private UIButton _browseButton;
	private UIButton _friendsButton;
	private UIButton _sellItemsButton;
	
	/**
	 * Dirty flag that defers the rebuild to the next Update call instead of rebuilding inside a
	 * press or a callback.
	 */
	private boolean _shouldUpdate;

	public UIWindowUserShopAds()
	{
		super(0, 0, Resources.UiScreenSize.X, 380);
		
		// Update the services.
		_instance = this;
		SalesService.GetLatestAds(Experience.GetCurrentLevel());
		
		_scrollVertical = false;
		_scrollHorizontal = true;
		
		SetRenderWindow(false);
		Resources.PlaySound("uimisc01.snd");
		
		_mode = BROWSE_MODE;
	}
	
	@Override
	protected void StartAppearing()
	{
		_color.a = 0.0f;
		_isAppearing = true;
		SetTargetPosition(_position.X, _position.Y);
	}
	
	protected void SetupBackground()
	{
		// Places the back panel's top _height pixels above the screen bottom; with _height 380 and
		// a screen height of 720, that is 340.
		int backSpriteTop = Resources.UiScreenSize.Y - _height;
		// Starts 200 to the left and is twice the screen width, so it runs past the left edge, and
		// past the right edge on any screen wider than 200.
		_window = new UIWindow(-200, backSpriteTop, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y);
		_window.Populate(UIWindow.COMPUTER_SKIN);
		_window.SetToUIBatch();
		
		_upperWindow = new UIWindow(Resources.UiScreenSize.X / 2 - 268, 25, 536, 150);
		_upperWindow.Populate(UIWindow.COMPUTER_SKIN);
		_upperWindow.SetToUIBatch();
		
		_titleText = new UIText("");
		_titleText.SetToExtraFont();
		
		_removeAfterFade = true;
		
		AddElement(_upperWindow);
		AddElement(_window);
		AddElement(_titleText);
		AddBackdrop();
		StartAppearing();
	}
	
	@Override
	protected void SetupButtons()
	{
		// Clearing first stops repeated rebuilds from stacking duplicate elements, since this
		// method runs again on every flagged update.
		_buttons.clear();
		_sprites.clear();
		
		SetupBackground();
		SetupItems();
		
		// Equals half the screen width minus 210; on a 1024-wide screen the three buttons land at
		// x 302, 447 and 592.
		int topWindowLeft = (Resources.UiScreenSize.X / 2 - 234) + 24;
		
		_friendsButton = new UIButton(topWindowLeft + 25 + 120, 62)
		{
			@Override
			protected void SetupButton() 
			{
				Populate("shopbuttons.png");
				SetAnimation(new int[]{2});
			}
			
			@Override
			protected void Pressed() 
			{
				_shouldUpdate = true;
				_mode = FRIEND_MODE;
			}
		};
		
		_sellItemsButton = new UIButton(topWindowLeft + 25 + 120 + 25 + 120, 62)
		{
			@Override
			protected void SetupButton() 
			{
				Populate("shopbuttons.png");
				SetAnimation(new int[]{0});
			}
			
			@Override
			protected void Pressed() 
			{
				UserInterface.QueueItem(new UIWindowUserShop());
			}
		};
		
		_browseButton = new UIButton(topWindowLeft, 62)
		{
			@Override
			protected void SetupButton() 
			{
				Populate("shopbuttons.png");
				SetAnimation(new int[]{1});
			}
			
			@Override
			protected void Pressed() 
			{
				_shouldUpdate = true;
				_mode  = BROWSE_MODE;
			}
		};
		
		AddElement(_friendsButton);
		AddElement(_browseButton);
		AddElement(_sellItemsButton);
		
		_paddingButton = new UIButton(0, (Resources.UiScreenSize.Y - (_height + 35)), _width, _height);
		// Invisible button larger than the screen, from a quarter past each edge, whose parent is
		// this window and which is set to close it.
		_outerButton = new UIButton(-Resources.UiScreenSize.X / 2, -Resources.UiScreenSize.Y / 2, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);
		
		_paddingButton.SetAlpha(0.0f);
		_outerButton.SetAlpha(0.0f);
		_outerButton.SetParent(this);
		_outerButton.SetCloseParentWindow(true);
		
		AddElement(_paddingButton);
		AddElement(_outerButton);
	}
	
	protected UIButtonUserAd CreateItemButton(UserAd userAdData)
	{
		UIButtonUserAd itemButton = new UIButtonUserAd(userAdData);
		return itemButton;
	}
	
	/** Runs through the served up items for sale and adds them to the window. */
	private void SetupItems()
	{
		_scrollButtons.clear();
		
		// Ads sit 400 apart from 124; three ads leave x at 1324.
		int x = 100 + 24;
		
		if(_mode == BROWSE_MODE || _mode == FRIEND_MODE)
		{
			// FRIEND_MODE lists the bookmarks rather than the served ads.
			_adList = (_mode == BROWSE_MODE) ? UserAd.UserAds : UserAd.GetBookmarks();
			
			int y = Resources.UiScreenSize.Y - 355;
			
			for(int index = 0; index < _adList.size; index++)
			{
				UserAd userAdData = _adList.get(index);
				
				UIButtonUserAd itemButton = CreateItemButton(userAdData);
				itemButton.SetPosition(x, y);
				
				AddElement(itemButton);
				_scrollButtons.add(itemButton);
				
				x += 400;
			}
		}
		
		// Stored as a negative extent; three ads give -1424, and no ads give -224.
		_virtualWidth = -(x + 100);
	}
	
	@Override
	public void Close()
	{
		StartFading();
	}
	
	@Override
	public void Update()
	{
		if(_shouldUpdate)
		{
			_shouldUpdate = false;
			SetupButtons();
		}
		
		for(UIButton button : _scrollButtons)
		{
			// Offsets are applied here and again in Render, so both input handling and drawing use
			// the current scroll.
			button.SetOffset(_scrollX, 0);
		}
		
		super.Update();
	}
	
	@Override
	public void Render() 
	{
		RenderBackdrop();
		
		_titleText.Render();
		_upperWindow.Render();
		_friendsButton.Render();
		_browseButton.Render();
		_sellItemsButton.Render();

		_window.Render();
		
		for(UIButton button : _scrollButtons)
		{
			button.SetOffset(_scrollX, 0);
			button.Render();
		}
	}
	
	/**
	 * Only raises the flag on the live instance; the rebuild waits for that window's next Update.
	 */
	public static void SalesPopulated()
	{
		if(_instance != null)
		{
			_instance._shouldUpdate = true;
		}
	}
}
