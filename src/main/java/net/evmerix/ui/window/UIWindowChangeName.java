/*
 * Collects a display name in a modal window that opens the on-screen keyboard.
 * ShowChangeNameWindow creates the single instance kept in UIInstances.ChangeNameWindow, or brings
 * an existing one to the top. The static CharacterTyped, DoBackspace and EnterPressed route
 * keyboard input into that instance. The name starts as the stored display name or a random pick
 * from _names, and the random button can replace it. Close succeeds only for names of two or more
 * characters; it then saves a changed name locally and through UserInfoService, and can queue the
 * user shop browser.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.Gdx;

import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;

public class UIWindowChangeName extends UIWindow 
{
	/**
	 * Static so the super call in the constructor can use it before instance fields exist.
	 */
	private static Point _size = new Point(402, 134);
	/**
	 * Centers the window horizontally at a quarter of the screen height; on a 1280x720 screen that
	 * gives (439, 180).
	 */
	private static Point _windowPosition = new Point((Resources.UiScreenSize.X/2)-(_size.X/2), Math.max(0, (Resources.UiScreenSize.Y/4)));
	private static final String[] _names = { "Addison", "Adrian", "Aeron", "Ainslie", "Alexis", "Angel", "Aran", "Ariel", "Artemis", "Asher", "Ashley", "Asia", "Ashton", "Aubrey", "August", "Autumn", "Avery", "Bailey", "Beverly", "Blair", "Blue", "Brody", "Brogan", "Brook", "Cadence", "Cameron", "Carey", "Casey", "Cassidy", "Chance", "Chase", "Cherokee", "Cheyenne", "Cody", "Courtney", "Dakota", "Dale", "Dana", "Dara", "Darby", "Darcy", "Darnell", "Devon", "Dominique", "Izzy", "Isaac", "Eden", "Elliot", "Emerson", "Emery", "Ennis", "Evelyn", "Gale", "Grey", "Hadley", "Harley", "Harlow", "Harper", "Haven", "Hayden", "Hollis", "Hunter", "India", "Indiana", "Indigo", "Jace", "Jackson", "Jaden", "Jamie", "Jayden", "Jocelyn", "Jordan", "Joyce", "Justice", "Kai", "Keelan", "Kelsey", "Kendall", "Kennedy", "Kim", "Lake", "Layton", "Lee", "Lindsay", "Logan", "London", "Loren", "Mac", "Madison", "Misha", "Montana", "Morgan", "Murphy", "Nevada", "Ocean", "Paige", "Paisley", "Paris", "Parker", "Peyton", "Phoenix", "Piper", "Quinn", "Rain", "Raven", "Reagan", "Rey", "Riley", "Ripley", "Robin", "Rohan", "Rowan", "Ryan", "Sage", "Scout", "September", "Sevan", "Shannon", "Shelby", "Sheridan", "Shiloh", "Shirley", "Sidney", "Silver", "Sky", "Skyler", "Sloane", "Sparrow", "Spirit", "Stacey", "Storm", "Sunny", "Taylor", "Trinidad", "Willow", "Zara" };
	private UIButton _paddingButton = new UIButton(0,0,_size.X,_size.Y);
	/**
	 * Offset by minus the window position, so this invisible button spans the whole screen from
	 * its top-left corner.
	 */
	private UIButton _outerButton = new UIButton(-_windowPosition.X,-_windowPosition.Y,Resources.UiScreenSize.X,Resources.UiScreenSize.Y);
	private String _nameString;
	private UIText _nameText;
	private UIButton _confirmButton;
	private UIText _titleText;
	private UIButton _generateNameButton;
	private boolean _openUserShopWindow;
	
	public UIWindowChangeName()
	{
		super(_windowPosition.X,_windowPosition.Y,_size.X,_size.Y);
		_paddingButton.SetAlpha(0f);
		_outerButton.SetAlpha(0f);
		_outerButton.SetParent(this);
		_removeAfterFade = true;
		// An empty stored name is replaced by a random entry; nextInt(length) always yields a
		// valid index.
		_nameString = LocalData.GetDisplayName().length() > 0 ? LocalData.GetDisplayName() : _names[Resources.Random.nextInt(_names.length)];
		_nameText = new UIText(_nameString);
		_nameText.CenterOn(_size.X/2, _size.Y/2);
		_confirmButton = new UIButton(_size.X-100, _size.Y-100);
		_confirmButton.Populate("yesno.png");
		_confirmButton.SetAnimation(new int[]{1});
		_confirmButton.SetParent(this);
		_confirmButton.SetCloseParentWindow(true);
		_titleText = new UIText("What is your name?");
		_titleText.CenterOn(_size.X/2,36);
		_generateNameButton = new UIButton(0,_size.Y/2)
		{
			protected void SetupButton()
			{
				this.Populate("random.png");
			}
			protected void Pressed()
			{
				SetNameText(_names[Resources.Random.nextInt(_names.length)]);
			}
		};
		this.AddElement(_titleText);
		this.AddElement(_nameText);
		this.AddElement(_confirmButton);
		this.AddElement(_generateNameButton);
		this.AddElement(_paddingButton);
		this.AddElement(_outerButton);
		Gdx.input.setOnscreenKeyboardVisible(true);
		// Overrides the centering done just above, because SetNameText recenters the text at a
		// different offset.
		SetNameText(_nameString);
	}
	private void SetNameText(String name)
	{
		_nameString = name;
		_nameText.SetText(_nameString);
		// With the 402x134 size, the text centers on (185, 99).
		_nameText.CenterOn((_size.X/2)-16, (_size.Y/2)+32);
	}
	private void Finished()
	{
		if(!LocalData.GetDisplayName().equals(_nameString))
		{
			LocalData.SetDisplayName(_nameString);
			UserInfoService.UpdateUserName(_nameString);
		}
	}
	/**
	 * Names shorter than two characters leave the window open. Clearing the registration makes
	 * later static calls do nothing and lets ShowChangeNameWindow build a fresh window.
	 */
	public void Close()
	{
		if(_nameString.length() > 1)
		{
			super.Close();
			UIInstances.ChangeNameWindow = null;
			Gdx.input.setOnscreenKeyboardVisible(false);
			Finished();
			Resources.PlaySound("uiin.snd");
			if(_openUserShopWindow)
			{
				UserInterface.QueueItem(new UIWindowUserShopBrowser());
			}
		}
	}
	public static void SetOpenUserShopWindow()
	{
		if(UIInstances.ChangeNameWindow != null)
		{
			// Has an effect only while a window is open; with none open, the shop browser is never
			// queued.
			UIInstances.ChangeNameWindow._openUserShopWindow = true;
		}
	}
	public static void ShowChangeNameWindow()
	{
		if(UIInstances.ChangeNameWindow == null)
		{
			UIInstances.ChangeNameWindow = new UIWindowChangeName();
			UserInterface.QueueItem(UIInstances.ChangeNameWindow);
		}
		else
		{
			UserInterface.Instance.PutOnTop(UIInstances.ChangeNameWindow);
		}
		// Marked as set whenever the window is shown, whether or not a name is later confirmed.
		LocalData.UserNameSet = true;
	}
	public static void CharacterTyped(char character)
	{
		// Character.getNumericValue returns -1 or -2 for characters with no numeric value, so only
		// letters and digits get through, and spaces and punctuation are dropped.
		if(UIInstances.ChangeNameWindow != null && Character.getNumericValue(character) >= 0)
		{
			// Appends only below 13 characters, so names top out at 13; for example, "Addison" can
			// take six more.
			if(UIInstances.ChangeNameWindow._nameString.length() < 13)
			{
				UIInstances.ChangeNameWindow._nameString = UIInstances.ChangeNameWindow._nameString + character;
				UIInstances.ChangeNameWindow.SetNameText(UIInstances.ChangeNameWindow._nameString);
			}
		}
	}
	private void Backspace()
	{
		// An empty name is left as it is, so repeated backspaces cannot fail.
		if(_nameString.length() > 0)
		{
			_nameString = _nameString.substring(0, _nameString.length()-1);
			SetNameText(_nameString);
		}
	}
	public static void DoBackspace()
	{
		if(UIInstances.ChangeNameWindow != null)
		{
			UIInstances.ChangeNameWindow.Backspace();
		}
	}
	public static void EnterPressed()
	{
		if(UIInstances.ChangeNameWindow != null)
		{
			UIInstances.ChangeNameWindow.Close();
		}
	}
}
