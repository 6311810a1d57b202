/*
 * Gender picker showing a male and a female character preview, with a button for each. Pressing
 * either button closes the window, replaces LocalData.Outfit with that gender's four sprite sheets
 * and sends the outfit to UserInfoService. The static _instance is set while the window is open,
 * so IsActive reports whether a choice is still pending.
 */
package net.evmerix.ui.window;

import net.evmerix.base.CustomCharacterSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.button.UIButton;

public class UIWindowSelectGender extends UIWindow
{
	private static UIWindowSelectGender _instance;
	/**
	 * The window is centred horizontally, and its top edge sits at the vertical centre of the UI
	 * screen.
	 */
	private static int _w = 469, _h = 201, _x = Resources.UiScreenSize.X / 2 - _w/2,_y =
			Resources.UiScreenSize.Y / 2;
	private static final String[] _maleOutfit = new String[]{"malecycle.png",
			"malehead.png","maleface.png","malehair.png"};
	private static final String[] _femaleOutfit = new String[]{"femalecycle.png",
			"femalehead.png","femalefaces.png","femalehair.png"};
	private CustomCharacterSprite _maleSprite;
	private CustomCharacterSprite _femaleSprite;
	private UIButton _maleButton;
	private UIButton _femaleButton;
	public static boolean IsActive()
	{
		return _instance != null;
	}
	
	public UIWindowSelectGender()
	{
		super(_x, _y, _w, _h);
		_instance = this;
		_maleSprite = new CustomCharacterSprite();
		_maleSprite.SetOutfit(new String[]{"malecycle.png", "malehead.png", "maleface.png", "malehair.png"});
		_maleSprite.SetRenderPosition(_x+10, _y+20);
		
		_femaleSprite = new CustomCharacterSprite();
		_femaleSprite.SetOutfit(new String[]{"femalecycle.png", "femalehead.png", "femalefaces.png", "femalehair.png"});
		_femaleSprite.SetRenderPosition(_x+200, _y+20);
		SetRenderWindow(false);
		_maleButton = new UIButton()
		{
			@Override
			protected void SetupButton()
			{
				Populate("genderbutton.png");
				CenterOn(140, 100);
				
			}
			
			@Override
			protected void Pressed()
			{
				SelectMale();
				// Clearing the outfit first means it holds exactly the four entries of the chosen
				// set.
				LocalData.Outfit.clear();
				LocalData.Outfit.addAll(_maleOutfit);
				UserInfoService.UpdateOutfit(LocalData.Outfit);
				Resources.PlaySound("uiin.snd");
			}
		};
		_femaleButton = new UIButton()
		{
			@Override
			protected void SetupButton()
			{
				Populate("genderbutton.png");
				CenterOn(330, 100);
				// Frame 1 of the shared button sheet sets the female button apart from the male
				// one.
				SetAnimation(new int[]{1});
				
			}
			
			@Override
			protected void Pressed()
			{
				SelectFemale();
				LocalData.Outfit.clear();
				LocalData.Outfit.addAll(_femaleOutfit);
				UserInfoService.UpdateOutfit(LocalData.Outfit);
				Resources.PlaySound("uiin.snd");
			}
		};
		AddElement(_maleButton);
		AddElement(_femaleButton);
		AddElement(_maleSprite);
		AddElement(_femaleSprite);
	}
	
	private void SelectFemale()
	{
		// _instance is cleared before Close, so IsActive returns false as soon as a choice is
		// made.
		_instance = null;
		Close();
	}
	
	private void SelectMale()
	{
		_instance = null;
		Close();
	}
}
