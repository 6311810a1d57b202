/*
 * Shows a horizontally scrolling store overlay with gem, costume and bundle tabs. The static entry
 * points create it only when IapData is populated and UIInstances.IAPWindow is empty. A tab press
 * filters IapData.IapDataLibrary by type, platform and sale state, and SetupSales rebuilds the
 * product buttons from the result. Presses go through PressedIap to MakeIap, which either spends
 * `hard` on a bundle or uses ApplicationBusiness billing, holding one purchase until billing is
 * ready. External callbacks only set flags that the next Update consumes. Remove clears the
 * registered instance and unloads the "iapmenu" resources.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Comparator;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.LocalGraphicStorage;
import net.evmerix.base.Resources;
import net.evmerix.data.IapData;
import net.evmerix.parse.IapService;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonIAP;

public class UIWindowIAP extends UIWindowScrollable
{
	private UIButton _gemTab;
	private UIButton _bundlesTab;
	private UIButton _costumeTab;
	private UIButton _frontTab;
	private UIButton _costumeButton;

	/**
	 * Render draws these tabs, then the bars, then _frontTab, so the chosen tab appears in front.
	 */
	private Array<UIButton> _backTabs;
	private Array<UIButtonIAP> _productButtons;

	private boolean _scrolling;
	/**
	 * Total drag distance while a product or the padding is held, reset to 0 when nothing is held.
	 * PressedIap refuses a purchase at 100 or more, so a swipe does not buy.
	 */
	private int _changeX;

	private GameSprite _barSprite1;
	private GameSprite _barSprite2;

	private UIText _text;

	/**
	 * Set from static callbacks and consumed in Update, so price and reward changes apply on the
	 * next frame.
	 */
	private boolean _shouldUpdate;
	private boolean _shouldRefresh;

	/**
	 * One purchase waiting for billing setup; a later one replaces it.
	 */
	private IapData _queuedIapData;

	/**
	 * Sorts by ascending `hard`: comparing 100 with 500 gives -400, so the 100 item comes first.
	 */
	private static Comparator<IapData> _iapGemValueSorter = new Comparator<IapData>()
	{
		@Override
		public int compare(IapData s1, IapData s2) {return s1.hard - s2.hard;}
	};

	/**
	 * Millisecond time before which PressedIap ignores presses.
	 */
	private double _iapCooldownTime;

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	public void AddElement(final GameSprite gameSprite)
	{
		// Adds only to _sprites, checked by identity, so SetupSales can remove and re-add the
		// padding and outer buttons without duplicates.
		if(gameSprite != null && !_sprites.contains(gameSprite, true))
		{
			_sprites.add(gameSprite);
			gameSprite.SetToUIBatch();
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	public UIWindowIAP()
	{
		// Full UI width and 340 high, with the window frame itself not drawn.
		super(0, 0, Resources.UiScreenSize.X, 340);
		UIInstances.IAPWindow = this;

		_scrollVertical = false;
		_scrollHorizontal = true;

		SetRenderWindow(false);

		Resources.PlaySound("uimisc01.snd");
		_scrollHorizontal = true;

		_productButtons = new Array<UIButtonIAP>();

		ApplicationComponents.ApplicationBusiness.CheckRestoreTransactions();

	}

	// -------------------------------------------------------------------------------------------------------------------
	public static boolean ShowIAPMenu()
	{
		// Without IapData, this requests the data and returns false, so the caller must try again
		// later. It returns true only when it queues a new window.
		if (IapData.Populated)
		{
			if (!ApplicationComponents.ApplicationBusiness.IsReady())
			{
				ApplicationComponents.ApplicationBusiness.SetupBilling(IapData.GetProductIds());
			}

			if (UIInstances.IAPWindow == null)
			{
				UIWindowIAP iapMenu = new UIWindowIAP();
				// The gem tab is filled before queueing, so the window first appears with gem
				// products.
				iapMenu.GemTabPressed();
				UserInterface.QueueItem(iapMenu);

				return true;
			}
		}
		else { IapService.GetIapData(true); }
		return false;
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static boolean ShowCostumeMenu()
	{
		// Unlike ShowIAPMenu, this neither starts billing nor requests missing data.
		if (IapData.Populated)
		{
			if (UIInstances.IAPWindow == null)
			{
				UIWindowIAP iapMenu = new UIWindowIAP();
				iapMenu.CostumeTabPressed();
				UserInterface.QueueItem(iapMenu);

				return true;
			}
		}

		return false;
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static void RealPricesJustPopulated()
	{
		if (UIInstances.IAPWindow != null) { UIInstances.IAPWindow._shouldUpdate = true; }
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void SetupSales(Array<IapData> iapDataLibrary)
	{
		int i = 0;
		int spacing = 360;
		// Button i sits at x = i * 360 + 20, with y 275 for even i and 260 for odd i, giving a
		// staggered row.
		int topY = 275;

		if (_productButtons == null) { _productButtons = new Array<UIButtonIAP>(); }
		else
		{
			// Old buttons are removed before the new set is built, so changing tabs replaces the
			// list.
			for (UIButton productButton : _productButtons)
			{
				RemoveElement(productButton);
			}
			_productButtons.clear();
		}
 		
		for (final IapData iapData : iapDataLibrary)
		{
			UIButtonIAP productButton = new UIButtonIAP(iapData,i * spacing + 20, topY - i % 2 * 15, i)
			{

				@Override
				protected void Pressed()
				{
					// Only a button marked available starts a purchase, but the base press
					// handling runs either way.
					if (_available)
					{
						PressedIap(_iapData);
					}

					super.Pressed();
				}


				@Override
				protected void Touched()
				{
					TouchedIap(_iapData);
					super.Touched();
				}
			};

			_productButtons.add(productButton);
			AddElement(productButton);

			i++;
		}

		// Negative scroll limit: four products give -(3 * 360 + 100) = -1180. Starting _scrollX at
		// the screen width places the row off to the right, and ScrollingUpdate pulls it back
		// while _scrollX is above 0.
		_virtualWidth = -((iapDataLibrary.size - 1) * spacing + 100);
		_scrollX = Resources.UiScreenSize.X;
		Update();

		// Removed and re-added so these two buttons end up after the products in _sprites.
		RemoveElement(_paddingButton);
		RemoveElement(_outerButton);

		AddElement(_paddingButton);
		AddElement(_outerButton);
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void PressedIap(IapData iapData)
	{
		// A press buys only after less than 100 pixels of drag, and at most once per 250 ms.
		if (Math.abs(_changeX) < 100 && TimeUtils.millis() > _iapCooldownTime)
		{
			MakeIap(iapData);
			_iapCooldownTime = TimeUtils.millis() + 250;
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void MakeIap(IapData iapData)
	{
		// Bundles (type 2) are paid from LocalData's `hard` balance. When the balance is too
		// small, the window switches to the gem tab instead.
		if (iapData.type == 2)
		{
			if (iapData.hard <= LocalData.GetHard())
			{
				IapService.PurchaseBundle(iapData.objectId);
			}
			else
			{
				GemTabPressed();
			}
		}
		else if (!ApplicationComponents.ApplicationBusiness.IsReady())
		{
			ApplicationComponents.ApplicationBusiness.SetupBilling(IapData.GetProductIds());
			_queuedIapData = iapData;
		}
		else if (iapData.priceFoundOnStore)
		{
			// Store purchases are requested only for products whose price was found on the store.
			ApplicationComponents.ApplicationBusiness.RequestCatalog(iapData.productId);
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void TouchedIap(IapData iapData)
	{
	}

	// -------------------------------------------------------------------------------------------------------------------
	protected void SetupBackground()
	{
		// Close only starts the fade, and this flag lets the window be removed once the fade ends.
		_removeAfterFade = true;

		_barSprite1 = new GameSprite("iapbar.png", 0, 150);
		// A second copy of the bar at x 1136 continues the first to the right.
		_barSprite2 = new GameSprite("iapbar.png", 1136, 150);

		int tabY = 82;

		_gemTab = new UIButton(0, tabY)
		{
			@Override
			protected void SetupButton()
			{
				Populate("iaptab.png");
			}

			@Override
			protected void Pressed()
			{
				GemTabPressed();
				Resources.PlaySound("uimisc01.snd");
			}
		};

		_bundlesTab = new UIButton(400, tabY)
		{
			@Override
			protected void SetupButton()
			{
				Populate("iaptab.png");
				SetAnimation(new int[]{1});
			}

			@Override
			protected void Pressed()
			{
				BundleTabPressed();
				Resources.PlaySound("uimisc01.snd");
			}
		};

		_costumeTab = new UIButton(200, tabY)
		{
			@Override
			protected void SetupButton()
			{
				Populate("iaptab.png");
				SetAnimation(new int[]{2});
			}

			@Override
			protected void Pressed()
			{
				CostumeTabPressed();
				Resources.PlaySound("uimisc01.snd");
			}
		};

		_costumeButton = new UIButton(Resources.UiScreenSize.X - 400, 40)
		{
			@Override
			protected void SetupButton()
			{
				Populate("accessbutton.png");

				UIText text = new UIText("Wardrobe");
				text.CenterOn(90, 55);

				AddElement(text);
			}


			@Override
			protected void Pressed()
			{
				UserInterface.QueueItem(new UIWindowCustomizeCharacter());
			}
		};



		// The restore-purchases hint is shown only on iOS.
		if (ApplicationComponents.Platform.equals(Platforms.iOS))
		{
			_text = new UIText("To restore purchases, use the options menu.", 16, Resources.UiScreenSize.Y - 40);
			AddElement(_text);
		}

		AddElement(_costumeButton);
		AddElement(_gemTab);
		AddElement(_bundlesTab);
		AddElement(_barSprite1);
		AddElement(_barSprite2);
		AddElement(_costumeTab);

		// Holds costume and bundles until the first ReorderTabs rebuilds it from the chosen tab.
		_backTabs = new Array<UIButton>();
		_backTabs.add(_costumeTab);
		_backTabs.add(_bundlesTab);

		AddBackdrop();

		StartAppearing();
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void ReorderTabs(UIButton topTab)
	{
		_frontTab = topTab;
		_backTabs.clear();

		Array<UIButton> tabs = new Array<UIButton>();
		tabs.add(_gemTab);
		tabs.add(_costumeTab);
		tabs.add(_bundlesTab);

		for (UIButton tab : tabs)
		{
			// Keeps the other two tabs in gem, costume, bundles order.
			if(!tab.equals(_frontTab))
			{
				_backTabs.add(tab);
			}
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	public void GemTabPressed()
	{
		// Pressing the tab that is already in front does nothing.
		if (_frontTab != _gemTab)
		{
			ReorderTabs(_gemTab);

			Array<IapData> iapLibrary = new Array<IapData>();

			boolean hasPrice;

			IapData adBlocker = null;

			for (IapData iapData : IapData.IapDataLibrary)
			{
				hasPrice = false;

				if (iapData.realPrice != null && iapData.realPrice.length() > 0) { hasPrice = true; }

				// A product is skipped unless it matches this platform, is for sale and has a
				// non-empty real price.
				if (iapData.platform != ApplicationComponents.GetPlatformId() || !iapData.forSale || !hasPrice ) { continue; }

				// Gem packs are type 0 with a positive `hard`. A type 3 item is kept aside and put
				// first after sorting, and the last one found wins.
				if (iapData.type == 0 && iapData.hard > 0)
				{
					iapLibrary.add(iapData);
				}
				else if (iapData.type == 3)
				{
					adBlocker = iapData;
				}
			}

			iapLibrary.sort(_iapGemValueSorter);

			if (adBlocker != null) { iapLibrary.insert(0, adBlocker); }

			SetupSales(iapLibrary);
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void CostumeTabPressed()
	{
		if (_frontTab != _costumeTab)
		{
			ReorderTabs(_costumeTab);

			Array<IapData> iapLibrary = new Array<IapData>();

			boolean hasPrice;

			for (IapData iapData : IapData.IapDataLibrary)
			{
				hasPrice = false;

				if (iapData.realPrice != null && iapData.realPrice.length() > 0) { hasPrice = true; }

				// Costumes are type 1 and need a rewards list as well as a real price.
				if (iapData.type == 1 && iapData.forSale &&
					iapData.platform == ApplicationComponents.GetPlatformId() &&
					iapData.rewards != null && hasPrice)
				{
					boolean haveAllSprites = true;

					for (String rewardString : iapData.rewards)
					{
						if (!LocalGraphicStorage.HasNetGraphicId(rewardString))
						{
							haveAllSprites = false;
							break;
						}
					}

					iapLibrary.add(iapData);
				}
			}

			SetupSales(iapLibrary);
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void BundleTabPressed()
	{
		if (_frontTab != _bundlesTab)
		{
			ReorderTabs(_bundlesTab);

			Array<IapData> iapLibrary = new Array<IapData>();

			for (IapData iapData : IapData.IapDataLibrary)
			{
				// Bundles need no real price, since they are paid in `hard`.
				if (iapData.type == 2 && iapData.forSale &&
					iapData.platform == ApplicationComponents.GetPlatformId())
				{
					iapLibrary.add(iapData);
				}
			}

			SetupSales(iapLibrary);
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	protected void SetupButtons()
	{
		_buttons.clear();
		_sprites.clear();

		SetupBackground();

		// The invisible padding button spans the window, centred vertically. The outer button
		// covers twice the screen from half a screen up-left, so a press outside closes the
		// window.
		_paddingButton = new UIButton(0, Resources.UiScreenSize.Y / 2 - _height / 2, _width, _height);

		_outerButton = new UIButton(-Resources.UiScreenSize.X / 2, -Resources.UiScreenSize.Y / 2, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);

		_paddingButton.SetAlpha(0);
		_outerButton.SetAlpha(0);

		_outerButton.SetParent(this);
		_outerButton.SetCloseParentWindow(true);

		AddElement(_paddingButton);
		AddElement(_outerButton);
	}


	// -------------------------------------------------------------------------------------------------------------------
	@Override
	public void Close()
	{
		// Only starts the fade; cleanup happens in Remove.
		StartFading();
	}

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	public void Remove()
	{
		super.Remove();

		Resources.UnloadKey("iapmenu");
		UIInstances.IAPWindow = null;
	}

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	public void Update()
	{
		// Retries a queued purchase once new store prices arrive.
		if (_shouldUpdate)
		{
			if (_queuedIapData != null)
			{
				MakeIap(_queuedIapData);
				_queuedIapData = null;
			}
		}

		if (_shouldRefresh)
		{
			_shouldRefresh = false;
			RewardsVerified();
		}

		// Each button follows _scrollX every frame, and prices refresh only on the frame the flag
		// is set.
		for (UIButtonIAP button : _productButtons)
		{
			if (_shouldUpdate) { button.RefreshPrice(); }

			button.SetOffset(_scrollX, 0);
			button.Update();
		}

		// Cleared after the loop, so every button refreshed its price.
		_shouldUpdate = false;

		super.Update();
	}

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	public void Render()
	{
		RenderBackdrop();

		for (GameSprite sprite : _backTabs) { sprite.Render(); }

		_barSprite1.Render();
		_barSprite2.Render();

		_frontTab.Render();

		for (GameSprite sprite : _productButtons)
		{
			sprite.Render();
		}

		_costumeButton.Render();

		if (_text != null) { _text.Render(); }
	}

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	protected void ScrollingUpdate()
	{
		// Dragging counts only while the padding or a product button is held, using the frame's
		// horizontal pointer delta.
		_scrolling = false;

		if (!_paddingButton.IsHeld())
		{
			for (UIButtonIAP b : _productButtons)
			{
				if (b.IsHeld())
				{
					_xSpeed = _scrollHorizontal ? Gdx.input.getDeltaX() : 0;
					_scrolling = true;
					break;
				}
			}
		}
		else
		{
			_xSpeed = _scrollHorizontal ? Gdx.input.getDeltaX() : 0;
			_scrolling = true;
		}

		if (_scrolling) { _changeX += Math.abs(_xSpeed); }
		else { _changeX = 0; }

		_scrollX += _xSpeed;

		if(_xSpeed != 0) { ScrolledHorizontally(); }

		// Speed left over from a drag shrinks by 1 per frame toward 0.
		if (_xSpeed > 0)
		{
			_xSpeed--;
		}
		else if (_xSpeed < 0)
		{
			_xSpeed++;
		}

		// Edge spring: with _scrollX 40 and a frame time of 0.016, dt is 0.128 and _xSpeed becomes
		// -(int)5.12 = -5, replacing the decayed speed.
		float
				dt = GameManager.GetDeltaTime() * 8.0f;

		if (_scrollX > 0)
		{
			_xSpeed = -(int)((_scrollX + 0) * dt);
		}
		else if (_scrollX < _virtualWidth + (_slotSize.X * _columns))
		{
			// Past the far edge, the same spring pulls the row back toward _virtualWidth plus the
			// visible slot width.
			_xSpeed = -(int)((_scrollX - (_virtualWidth + (_slotSize.X * _columns))) * dt);
		}
	}


	// -------------------------------------------------------------------------------------------------------------------
	public static boolean IsEnabled()
	{
		return UIInstances.IAPWindow != null;
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static void BackButtonPressed()
	{
		if (UIInstances.IAPWindow != null) { UIInstances.IAPWindow.Close(); }
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static void IapRewardVerified()
	{
		// The refresh happens in the next Update, which calls Refresh on every product button.
		if (UIInstances.IAPWindow != null) { UIInstances.IAPWindow._shouldRefresh = true; }
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void RewardsVerified()
	{
		for (UIButtonIAP button : _productButtons) { button.Refresh(); }
	}
}
