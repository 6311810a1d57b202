/*
 * Lists other users' shop adverts as a horizontally scrolling row, 400 units apart, below a small
 * upper panel that holds three mode buttons. The constructor asks SalesService for adverts at the
 * player's level and stores itself in the static _instance. SalesPopulated and the browse and
 * friends buttons only set _shouldUpdate. The next Update then calls SetupButtons, which rebuilds
 * the background, the mode buttons and the advert row for the current _mode. Browse mode reads
 * RemoteUserData.UserAds, friend mode reads the bookmarks, and the sell button opens the player's
 * own shop window.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.Experience;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.RemoteUserData;
import net.evmerix.parse.SalesService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonUserAd;

public class UIWindowUserShopBrowser extends UIWindowScrollable
{
	private UIWindow _window;
	private UIWindow _upperWindow;
	private UIText _titleText;
	private Array<RemoteUserData> _adList;
	private static UIWindowUserShopBrowser _instance;
	private boolean _shouldUpdate;
	private UIButton _sellItemsButton;
	private UIButton _browseButton;
	private UIButton _friendsButton;
	/**
	 * Either BROWSE_MODE or FRIEND_MODE; set by the mode buttons and read by SetupItems on the
	 * next rebuild.
	 */
	private int _mode;
	
	private static final int BROWSE_MODE = 0;
	private static final int FRIEND_MODE = 1;
	
	public UIWindowUserShopBrowser()
	{
		super(0, 0, Resources.UiScreenSize.X, 380);
		_instance = this;
		// Requests adverts for the player's current level; the row is built from
		// RemoteUserData.UserAds whenever SetupButtons next runs in browse mode.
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
		// Starts fully transparent with its target set to its own current position, so the window
		// fades in where it stands instead of moving in.
		_color.a = 0.0f;
		_isAppearing = true;
		SetTargetPosition(_position.X, _position.Y);
	}

	protected void SetupBackground()
	{
		int backSpriteTop = Resources.UiScreenSize.Y - _height;
		_window = new UIWindow(-200, backSpriteTop, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y);
		_window.Populate(UIWindow.COMPUTER_SKIN);
		_window.SetToUIBatch();
		
		// A centred panel 536 wide: its left edge is half the screen width minus 268.
		_upperWindow = new UIWindow((Resources.UiScreenSize.X / 2) - 268, 25, 536, 150);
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
		_buttons.clear();
		_sprites.clear();

		SetupBackground();
		SetupItems();

		// Mode buttons start 210 left of centre and sit 145 apart; on a 1280-wide UI they land at
		// 430, 575 and 720, inside the upper panel's span from 372 to 908.
		int topWindowLeft = (Resources.UiScreenSize.X / 2) - 234 + 24;
		
		_friendsButton = new UIButton(topWindowLeft + 145, 62)
		{
			@Override
			protected void SetupButton()
			{
				Populate("shopbuttons.png");
				SetAnimation(new int[] {2});
			}

			@Override
			protected void Pressed()
			{
				// Only flags the change; the row of bookmarked users is built in the next Update.
				_shouldUpdate = true;
				_mode = FRIEND_MODE;
			}
		};
		
		_sellItemsButton = new UIButton(topWindowLeft + 290, 62)
		{
			private UITutorialHandSprite _uiTutorialHandSprite;

			@Override
			protected void SetupButton()
			{
				Populate("shopbuttons.png");
				SetAnimation(new int[] {0});
				// The pointing hand appears only while the first databox tutorial part is
				// unfinished and there are low-level items to sell.
				if (!Tutorial.DataboxPart1Complete() && UserInventoryService.HasLowLevelItemsToSell())
					AddTutorialHand();
			}
			
			public void AddTutorialHand()
			{
				Tutorial.ShowDataboxText2();
				_uiTutorialHandSprite = new UITutorialHandSprite(-70, -60);
				AddElement(_uiTutorialHandSprite);
			}

			@Override
			protected void Pressed()
			{
				// Opens the player's own shop; the tutorial hand is removed on the first press,
				// and the null check keeps later presses from removing it again.
				UserInterface.QueueItem(new UIWindowUserShop());
				if (_uiTutorialHandSprite != null)
				{
					RemoveElement(_uiTutorialHandSprite);
					_uiTutorialHandSprite = null;
				}
			}
		};
		
		_browseButton = new UIButton(topWindowLeft, 62)
		{
			@Override
			protected void SetupButton()
			{
				Populate("shopbuttons.png");
				SetAnimation(new int[] {1});
			}

			@Override
			protected void Pressed()
			{
				_shouldUpdate = true;
				_mode = BROWSE_MODE;
			}
		};
		
		AddElement(_friendsButton);
		AddElement(_browseButton);
		AddElement(_sellItemsButton);

		// An invisible button under the advert row; the outer button covers twice the screen size
		// and is set to close this window.
		_paddingButton = new UIButton(0, Resources.UiScreenSize.Y - (_height + 35), _width, _height);
		_outerButton = new UIButton(-Resources.UiScreenSize.X / 2, -Resources.UiScreenSize.Y / 2, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);

		_paddingButton.SetAlpha(0);
		_outerButton.SetAlpha(0);
		_outerButton.SetParent(this);
		_outerButton.SetCloseParentWindow(true);

		AddElement(_paddingButton);
		AddElement(_outerButton);
	}
	
	/**
	 * Protected factory for each advert button, so a subclass can supply its own button type.
	 */
	protected UIButtonUserAd CreateItemButton(RemoteUserData userAdData)
	{
		UIButtonUserAd itemButton = new UIButtonUserAd(userAdData);
		return itemButton;
	}

	private void SetupItems()
	{
		_scrollButtons.clear();
		int x = 124;
		
		// Both defined modes pass this test; any other _mode value leaves the row empty, with a
		// width of -224.
		if (_mode == BROWSE_MODE || _mode == FRIEND_MODE)
		{
			_adList = (_mode == BROWSE_MODE) ? RemoteUserData.UserAds : RemoteUserData.GetBookmarks();
			int y = Resources.UiScreenSize.Y - 355;
			for (int index = 0; index < _adList.size; index++)
			{
				RemoteUserData userAdData = _adList.get(index);
				UIButtonUserAd itemButton = CreateItemButton(userAdData);
				itemButton.SetPosition(x, y);
				AddElement(itemButton);
				_scrollButtons.add(itemButton);
				x += 400;
			}
		}
		
		// With three adverts x ends at 124 + 3 * 400 = 1324, giving a scroll width of -1424.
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
		// The rebuild comes first, so the scroll offsets below apply to the new buttons.
		if (_shouldUpdate)
		{
			_shouldUpdate = false;
			SetupButtons();
		}
		
		for (UIButton button : _scrollButtons)
		{
			button.SetOffset(_scrollX, 0);
		}
		
		super.Update();
	}

	@Override
	public void Render()
	{
		// The upper panel and its mode buttons are drawn before the main skin, and the advert row
		// is drawn last.
		RenderBackdrop();
		_titleText.Render();
		_upperWindow.Render();
		_friendsButton.Render();
		_browseButton.Render();
		_sellItemsButton.Render();
		_window.Render();
		
		for (UIButton button : _scrollButtons)
		{
			button.SetOffset(_scrollX, 0);
			button.Render();
		}
	}
	
	/**
	 * Ignored when no browser window has been built; otherwise the next Update rebuilds from the
	 * current advert lists.
	 */
	public static void SalesPopulated()
	{
		if (_instance != null)
		{
			_instance._shouldUpdate = true;
		}
	}
}
