/*
 * Settings window kept as a single instance in UIInstances.OptionsWindow. ToggleOptions builds and
 * queues it on first use, and afterwards flips it on or off and puts it on top. Close clears the
 * reference, so the next toggle builds a fresh window. It holds music and sound toggles stored in
 * LocalData, a name button and social link buttons. It adds a GameCenter login button when
 * GameCenter exists and a restore-purchases button on iOS, plus a screen-covering button that
 * closes it when tapped outside.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;

import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.links.Facebook;
import net.evmerix.links.Twitter;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonChangeName;

public class UIWindowOptions extends UIWindow{

	private static Point _size = new Point(603, 469);
	/**
	 * Centers a 603-by-469 window; computed once at class load from the screen size.
	 */
	private static Point _windowPosition = new Point((Resources.UiScreenSize.X / 2) - _size.X / 2, (Resources.UiScreenSize.Y / 2) - _size.Y / 2);
	private UIText _titleText = new UIText("Settings");
	private UIButton _paddingButton;
	private UIButton _outerButton;
	private UIButtonChangeName _nameButton;
	private UIButton _gameCenterButton;
	private UIButton _musicButton;
	private UIButton _soundButton;
	private UIButton _facebookButton;
	private UIButton _twitterButton;
	private UIButton _restorePurchasesButton;
	
	public UIWindowOptions() {
		super(_windowPosition.X, _windowPosition.Y, _size.X, _size.Y);
		
		_titleText.SetToTitleFont();
		_titleText.CenterOn(_size.X / 2, 24);
		
		_removeAfterFade = false;
		
		_paddingButton = new UIButton(0,0,_size.X,_size.Y);
		// Starts one screen width and height up and left of the window and spans two screens, so
		// it covers the whole screen for any window position inside it.
		_outerButton = new UIButton(-Resources.UiScreenSize.X,-Resources.UiScreenSize.Y,Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);
				
		_paddingButton.SetAlpha(0.0f);
		_outerButton.SetAlpha(0.0f);
		_outerButton.SetParent(this);
		_outerButton.SetCloseParentWindow(true);
		_outerButton.SetCloseWindowSound(true);
		
		AddCloseButton();
		
		// Layout: music at (100,50), sound at (300,50), name at (65,200), Facebook at (295,200),
		// Twitter at (415,200).
		int startX = 100;
		int rowTwoStartX = 65;
		int startY = 50;
		
		_nameButton = new UIButtonChangeName(rowTwoStartX, 200);			
		
		if(ApplicationComponents.GameCenter != null)
		{
			// Placed 136 pixels above the bottom edge, at y 333.
			_gameCenterButton = new UIButton(36, (_size.Y - 136), 400, 100)
			{
				protected void SetupButton()
				{
					GameSprite bgSprite = new GameSprite("gamecenterlogo.png",90,5);
					bgSprite.SetDisplayRectangleSize(400, 90);
					bgSprite.SetFrameRect(15, 15, 15, 15);
					bgSprite.SetColor(new Color(0,0,0,0.5f));
					UIText text = new UIText(UIText.GetWrappedText("Save your game with GameCenter!", 16), 110, 16);
					AddElement(bgSprite);
					AddElement(new GameSprite("gamecenterlogo.png"));
					AddElement(text);
				}
				
				protected void Pressed()
				{
					// Checks GameCenter again at press time and asks to log in only when not
					// already logged in.
					if(ApplicationComponents.GameCenter != null && !ApplicationComponents.GameCenter.IsLoggedIn())
					{
						ApplicationComponents.GameCenter.LoginGameCenter();
					}
				}
			};
			
			AddElement(_gameCenterButton);
		}
		
		_musicButton = new UIButton(startX, startY)
		{
			// Frame 0 means on and frame 2 off, and frame 1 shows while touched; the toggle sound
			// also plays here, including from SetupButton when the window is built.
			private void SetStateFrame()
			{
				if(LocalData.GetMusicOn())
				{
					SetAnimation(new int[] {0});
				}
				else
				{
					SetAnimation(new int[] {2});
				}
				
				Resources.PlaySound("craftingtoggle01.snd");
			}
			
			protected void SetupButton()
			{
				Populate("music.png");
				SetStateFrame();
			}
			
			protected void Pressed()
			{
				LocalData.ToggleMusic();
				SetStateFrame();
			}
			
			protected void Touched()
			{
				SetAnimation(new int[] {1});
			}
		};
		
		_soundButton = new UIButton(300, startY)
		{
			private void SetStateFrame()
			{
				if(LocalData.GetSoundOn())
				{
					SetAnimation(new int[] {0});
				}
				else
				{
					SetAnimation(new int[] {2});
				}
			}
			
			protected void SetupButton()
			{
				Populate("sfx.png");
				SetStateFrame();
			}
			
			protected void Pressed()
			{
				// Sets the frame inline and plays the sound after it, so unlike the music button
				// its setup is silent.
				LocalData.ToggleSound();
				
				if(LocalData.GetSoundOn())
				{
					SetAnimation(new int[] {0});
				}
				else
				{
					SetAnimation(new int[] {2});
				}
				
				Resources.PlaySound("craftingtoggle01.snd");
			}
			
			protected void Touched()
			{
				SetAnimation(new int[] {1});
			}
		};
		
		_facebookButton = new UIButton(295, 200)
		{
			protected void SetupButton()
			{
				Populate("buttonsocialmedia.png");
				// Both social buttons share one sheet: frame 1 for the Facebook button and frame 0
				// for the Twitter one.
				SetAnimation(new int[] {1});
			}
				
			protected void Pressed()
			{
				Facebook.OpenFacebookPage();
				Resources.PlaySound("craftingtoggle01.snd");
			}
		};
		
		_twitterButton = new UIButton(415, 200)
		{
			protected void SetupButton()
			{
				Populate("buttonsocialmedia.png");
				SetAnimation(new int[] {0});
			}
				
			protected void Pressed()
			{
				Twitter.OpenTwitterPage();
				Resources.PlaySound("craftingtoggle01.snd");
			}
		};
		
		// The restore button is created only on iOS, so _restorePurchasesButton stays null on
		// other platforms.
		if(ApplicationComponents.Platform.equals(Platforms.iOS))
		{
			_restorePurchasesButton = new UIButton(207, 350)
			{
				protected void SetupButton()
				{
					this.Populate("accessbutton.png");
					
					UIText text = new UIText("Restore\nPurchases");
					text.CenterOn(90,65);
					AddElement(text);
				}
				
				protected void Pressed()
				{
					ApplicationComponents.ApplicationBusiness.RestorePurchases();
				}
			};
			
			AddElement(_restorePurchasesButton);
		}

		AddElement(_titleText);
		AddElement(_musicButton);
		AddElement(_soundButton);
		AddElement(_facebookButton);
		AddElement(_twitterButton);
		AddElement(_nameButton);
		AddElement(_paddingButton);
		AddElement(_outerButton);
		
		UIInstances.OptionsWindow = this;
		
		AddBackdrop();
	}
	
	public void Close()
	{
		// Clears the shared reference after closing so that ToggleOptions and IsEnabled see no
		// window.
		super.Close();
		UIInstances.OptionsWindow = null;
	}

	public static void DisableOptions(boolean closeSound)
	{
		if(UIInstances.OptionsWindow != null)
		{
			// Close already nulls the reference, so the next ToggleOptions creates a new window.
			UIInstances.OptionsWindow.Close();
			if(closeSound)
				Resources.PlaySound("uiout.snd");
		}
	}
	
	public static void ToggleOptions() {
		if(UIInstances.OptionsWindow == null)
		{
			UIInstances.OptionsWindow = new UIWindowOptions();
			UserInterface.QueueItem(UIInstances.OptionsWindow);
		}
		else
		{
			// An existing window is toggled; the sound, position reset and StartAppearing below
			// run whether it turns on or off.
			UIInstances.OptionsWindow._enabled = !UIInstances.OptionsWindow._enabled;
			UserInterface.Instance.PutOnTop(UIInstances.OptionsWindow);
		}
		Resources.PlaySound("uiin.snd");
				
		UIInstances.OptionsWindow.SetCurrentPosition(_windowPosition.X, _windowPosition.Y);
		UIInstances.OptionsWindow.StartAppearing();
	}
	
	public static boolean IsEnabled()
	{
		// False when no window exists.
		return UIInstances.OptionsWindow == null ? false : UIInstances.OptionsWindow._enabled;
	}
}
