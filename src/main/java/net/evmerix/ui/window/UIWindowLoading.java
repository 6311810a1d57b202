/*
 * Shows a full-screen splash with a progress bar while a map switch waits for its data, and
 * decides when that switch may finish. The constructor registers the instance in
 * UIInstances.LoadingWindow. Every static method reaches the window through that reference and
 * skips its window work when it is null. ShowLoadingScreen enables it and starts the cooldown.
 * UpdateLoaderBar, called repeatedly, averages five readiness values into the bar and pauses on a
 * bad server status until UnpauseLoadingCheck. Once everything has been ready long enough, it
 * calls FinishSwitchTo on the current map. The readiness values, pause flag and cooldown are
 * static, so every call shares them.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameMap;
import net.evmerix.base.GameSprite;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;
import net.evmerix.parse.InventoryService;
import net.evmerix.parse.ServerStatusService;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.button.UIButton;

public class UIWindowLoading extends UIWindow {

	/**
	 * Set when a server-status alert is shown; while true, UpdateLoaderBar changes nothing and
	 * keeps returning the last _loading value.
	 */
	private static boolean _checkingIsPaused;
	private static float _economyReadyPercent;
	private static float _gameMapServicesReady;
	private static float _internetConnectionAvailable;
	private static float _inventoryServicePercent;
	private static boolean _loading;
	/**
	 * Starts at _minimumLoadingSeconds and falls only on calls where the average is complete;
	 * loading ends once it drops below minus that value, so roughly twice _minimumLoadingSeconds
	 * of full readiness is needed.
	 */
	private static float _loadingCooldown;
	private static final float _minimumLoadingSeconds = 0.5f;
	private static float _texturePercent;
	private static float _totalPercent;
	
	private static int		_loadingBarWidth = 400;
	private static int		_loadingBarHeight = 80;
	
	private GameSprite _splash; 
	private UIButton _paddingButton;
	
	private GameSprite _loadingBarBackground;
	private GameSprite _loadingBar;
	private GameSprite _titleSprite;
	
	public UIWindowLoading()
	{
		super(0,0,0,0);
		
		SpriteData splashData = DataFactory.Sprites.get("splash.png");
		
		// Centers the splash horizontally; a splash wider than the screen gets a negative X and is
		// cropped evenly on both sides.
		int splashStartX = (Resources.UiScreenSize.X / 2) - (splashData.width / 2);
		int splashStartY = 0;
		
		//Splash taller than the screen: shift it up a little
		if(splashData.height > Resources.UiScreenSize.Y)
		{
			int diff = splashData.height - Resources.UiScreenSize.Y;
			// Moves it up by a quarter of the overflow, e.g. an 800-high splash on a 640-high
			// screen gives diff 160 and Y -40, so 40 pixels are cut at the top and 120 at the
			// bottom.
			splashStartY -= (diff / 4);
		}
		
		// The static methods reach the window only through this reference, and a later
		// construction replaces it.
		UIInstances.LoadingWindow = this;
		
		SetRenderWindow(false);
		
		_splash = new GameSprite(splashData);
		_splash.SetRenderPosition(splashStartX, splashStartY);
		// Starts transparent; Update calls Show on each enabled frame, and MakeSplashVisible sets
		// full alpha directly.
		_splash.SetAlpha(0.0f);
		_splash.SetFadeSpeed(6);
		
		_paddingButton = new UIButton(0,0,Resources.UiScreenSize.X,Resources.UiScreenSize.Y);
		_paddingButton.SetAlpha(0.0f);
		
		int width = _loadingBarWidth;
		int height = _loadingBarHeight;
		int loadingBarY = 100;
		
		//Background of the loading bar itself
		_loadingBarBackground = new GameSprite("victorywindow.png",(Resources.UiScreenSize.X / 2) - (width / 2), Resources.UiScreenSize.Y - loadingBarY - (height / 2));
		_loadingBarBackground.SetDisplayRectangleSize(width, height);
		_loadingBarBackground.SetFrameRect(32,32,1,1);
		_loadingBarBackground.SetColor(new Color(Color.NAVY));
		_loadingBarBackground.SetAlpha(0.65f);
		
		// The fill sits 5 pixels inside the background on each side and is 10 smaller in both
		// sizes, so its full width is 390; SetPercent only changes that width.
		_loadingBar = new GameSprite("victorywindow.png",5 + (Resources.UiScreenSize.X / 2) - (width / 2),(5 + Resources.UiScreenSize.Y - loadingBarY) - (height / 2));
		_loadingBar.SetFrameRect(33,34,1,1);
		_loadingBar.SetDisplayRectangleSize(width - 10, height - 10);
		
		_titleSprite = new GameSprite("title.png", splashStartX + 284,15);
		
		AddElement(_splash);
		AddElement(_loadingBarBackground);
		AddElement(_loadingBar);
		AddElement(_paddingButton);
		AddElement(_titleSprite);
		
		// These fields are static, so a new instance resets state left by any earlier one.
		_loading = false;
		_checkingIsPaused = false;
		_inventoryServicePercent = 0.0f;
		_texturePercent = 0.0f;
		_economyReadyPercent = 0.0f;
		_gameMapServicesReady = 0.0f;
		_internetConnectionAvailable = 0.0f;
		_totalPercent = 0.0f;
	}
	
	public void Update()
	{
		if(_enabled)
		{
			_splash.Show();
			super.Update();
		}
	}
	
	public void SetPercent(float percent)
	{
		// Scales the 390-pixel inner width, e.g. 0.5 gives 195; no clamping is done here.
		int width = (int) ((_loadingBarWidth - 10) * percent);
		_loadingBar.SetDisplayRectangleSize(width, _loadingBarHeight - 10);
	}
	
	public static void SetLoadingBarPercent(float percent)
	{
		if(UIInstances.LoadingWindow != null)
			UIInstances.LoadingWindow.SetPercent(percent);
	}
	
	public static boolean IsEnabled()
	{
		return UIInstances.LoadingWindow != null ? UIInstances.LoadingWindow._enabled : false;
	}
	
	public void Render()
	{
		if(_enabled)
		{
			super.Render();
		}
	}

	public static void ShowLoadingScreen() {
		_loading = true;
		_loadingCooldown = _minimumLoadingSeconds;
		
		// Asks for the server status again only when it was not recently ready, so repeated shows
		// can reuse the last result.
		if(!ServerStatusService.ServerRecentlyReady())
		{
			ServerStatusService.GetServerStatus();
		}
		
		if(UIInstances.LoadingWindow != null)
		{
			// Resets splash and bar only when the window was hidden, so calling this while it is
			// already showing keeps the current progress.
			if(!UIInstances.LoadingWindow._enabled)
			{
				UIInstances.LoadingWindow._splash.SetAlpha(0.0f);
				UIInstances.LoadingWindow.SetPercent(0.0f);
			}
			
			UIInstances.LoadingWindow._enabled = true;
		}
	}
	
	public static void MakeSplashVisible()
	{
		if(UIInstances.LoadingWindow != null)
			UIInstances.LoadingWindow._splash.SetAlpha(1.0f);
	}
	
	public static void HideLoadingScreen() {
		if(UIInstances.LoadingWindow != null) UIInstances.LoadingWindow._enabled = false;
	}
	
	public static boolean UpdateLoaderBar() {
		if(!_checkingIsPaused)
		{
			GameMap currentGameMap = GameManager.GetCurrentGameMap();
			// Each service part counts as 0 or 1; the texture part is taken as Resources returns
			// it.
			_inventoryServicePercent = UserInventoryService.UserInventoryReceived() && InventoryService.ItemsReceived() ? 1 : 0;
			_texturePercent = Resources.GetLoadingTexturePercent();
			_economyReadyPercent = !UserEconomyService.IsBusy() && UserEconomyService.HasReceivedUserEconomy() ? 1 : 0;
			_gameMapServicesReady = currentGameMap.ServicesAreReady() ? 1 : 0;
			
			// While a status request is in flight, the connection part keeps its previous value.
			if(!ServerStatusService.IsBusy())
			{
				if(ServerStatusService.SERVER_STATUS == 1)
				{
					//Nothing wrong, and online.
					_internetConnectionAvailable = 1;
				}
				else
				{
					//Server not online or status error
					_internetConnectionAvailable = 0;
										
					// Status -2, -1 and -3 each show an alert and pause checking until
					// UnpauseLoadingCheck; any other non-1 status only zeroes the connection part,
					// and checking continues.
					if(ServerStatusService.SERVER_STATUS == -2)
					{
						//Display outdated version message
						ApplicationComponents.NativePopupHelper.ShowAlertBox("invalid_version", "Version Error", "Your version of Beast Bound is outdated. Please download from the appropriate vendor.", "Bummeroo!");
						_checkingIsPaused = true;	//Stop checking 
					}
					else if(ServerStatusService.SERVER_STATUS == -1)
					{
						//Display maintenance message
						ApplicationComponents.NativePopupHelper.ShowAlertBox("maintenance", "Server Maintenance", "Sorry! Beast Bound is currently in maintenance. Please try again later.", "Try again");
						_checkingIsPaused = true;
					}					
					else if(ServerStatusService.SERVER_STATUS == -3)
					{
						//Display connection error 
						ApplicationComponents.NativePopupHelper.ShowAlertBox("connection", "Connection Error", "We encountered a connection error. Please verify you have an internet connection and try again.", "Try again");
						_checkingIsPaused = true;
					}
				}
			}
			
			// Equal-weight average of the five parts, e.g. textures 0.5, connection and economy
			// ready, inventory and map not: (0.5+1+1+0+0)/5 = 0.5.
			_totalPercent = (
					_texturePercent + 
					_internetConnectionAvailable +
					_economyReadyPercent + 
					_inventoryServicePercent +
					_gameMapServicesReady
				) / 5.0f;
		
			SetLoadingBarPercent(_totalPercent);
			
			if(_totalPercent >= 1.0f)
			{
				// The cooldown is not restored if the total later drops below 1. At 0.25 seconds
				// per call starting from 0.5, the values 0.25, 0, -0.25 and -0.5 keep loading, and
				// the fifth call reaches -0.75, ending loading after 1.25 seconds.
				_loadingCooldown -= GameManager.GetDeltaTime();
				_loading = _loadingCooldown >= -_minimumLoadingSeconds;
				
				if(!_loading)
				{
					currentGameMap.FinishSwitchTo();
					
					// When the map says not to hide it, the screen stays enabled after the switch
					// finishes.
					if(currentGameMap.HideLoadingScreenOnFinish())
					{
						HideLoadingScreen();
						UIWindowTransition.HideFade();
					}
				}
			}
		}
		// True from ShowLoadingScreen until the cooldown runs out; returned unchanged while
		// checking is paused.
		return _loading;
	}
	
	public static void UnpauseLoadingCheck()
	{
		_checkingIsPaused = false;
	}
}
