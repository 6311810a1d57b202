/*
 * Shows a centred popup for a world-map node with its title, a difficulty bar when the difficulty
 * is above zero, and either a locked folder button or an enter button. The node is open when its
 * generator requirement is zero or less, or when LocalData holds at least that many generator ids;
 * pressing the locked folder checks again and may switch to the open state. The open state adds a
 * small folder icon that shows whether all of the node's generators were destroyed. Close notifies
 * the node before the base close.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.math.MathUtils;

import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.world.WorldMap;
import net.evmerix.world.WorldNode;

public class UIWindowWorldNodePopup extends UIWindow
{
	private static Point _size = new Point (469,268);
	
	private GameSprite _windowSprite;

	private WorldNode _parentNode;
	private UIText _titleText;
	
	private GameSprite _barFillBackSprite;
	private GameSprite _barFillFrontSprite;
	
	private UIButton _barFillFrame;
	
	private int _fillBarWidth;
	private int _fillBarHeight;
	
	private UIButton _bigFolderButton;
	private UIButton _enterButton;
	
	private UIButton _smallFolderShadowIcon;
	private UIButton _smallFolderIcon;
	
	public UIWindowWorldNodePopup(WorldNode parentObject)
	{
		// Centres the 469×268 window on the UI screen.
		super(Resources.UiScreenSize.X/2-_size.X/2, Resources.UiScreenSize.Y/2 - _size.Y/2, _size.X, _size.Y);
		int enterButtonY = 240;
		SetRenderWindow(false);
		_windowSprite = new GameSprite("leveltitleplate.png");
		_windowSprite.CenterOn(234, 125);
		
		_parentNode = parentObject;
		_titleText = new UIText();
		_titleText.SetToTitleFont();
		
		_interpolationSpeed = 30;
		
		SetInfo(parentObject.GetTitle());
		
		int barFrameX = 50;
		int barFrameY = 80;
		
		_barFillBackSprite = new GameSprite("leveldifficultybar.png",130,97);
		_barFillFrontSprite = new GameSprite("leveldifficultyfill.png",130,97);
		_barFillFrame = new UIButton("leveldifficultyframe.png",barFrameX, barFrameY)
		{
			protected void SetupButton()
			{
				_shrinkOnTouch = false;
			}
			protected void Pressed()
			{
				UserInterface.QueueItem(new UIWindowMessage("Difficulty", "This bar represents the level difficulty."));
			}
		};
		
		// The full fill size is read here, before SetProgressBar crops the fill sprite.
		_fillBarWidth = _barFillFrontSprite.GetWidth();
		_fillBarHeight = _barFillFrontSprite.GetHeight();
		
		_bigFolderButton = new UIButton(("levelbigfolder.png"))
		{
			protected void SetupButton()
			{
				// The folder label shows the node's generator requirement count.
				UIText folderRequirementCount = new UIText(""+parentObject.GetNodeGeneratorRequirement());
				folderRequirementCount.CenterOn(145, 110);
				AddElement(folderRequirementCount);
			}
			protected void Pressed()
			{
				FolderPressed();
			}
		};
		_bigFolderButton.CenterOn(234, 260);
			
		_enterButton = new UIButton(("levelenter.png"))
		{
			protected void SetupButton()
			{
				UIText enterText = new UIText("ENTER");
				enterText.SetToTitleFont();
				enterText.CenterOn(112, 75);
				AddElement(enterText);
			}
			protected void Pressed()
			{
				// Presses are ignored while the economy service is busy; an unfinished world-map
				// tutorial is marked as progressed on entry.
				if (!UserEconomyService.IsBusy() && null != _parentNode)
				{
					_parentNode.EnterNode();
					if (!Tutorial.WorldMapTutorialComplete())
					{
						UserInfoService.SubmitUserProgressId(Tutorial.WORLD_MAP_TUTORIAL_KEY);
						WorldMap.MapNodesReceived();
					}
				}
			}
		};
		
		_smallFolderShadowIcon = new UIButton(("levelfoldericon.png"),16,190)
		{
			protected void SetupButton()
			{
				_shrinkOnTouch = false;
			}
			protected void Pressed()
			{
				UserInterface.QueueItem(new UIWindowMessage("Secret Folders", "There are still    generators in this level for you to destroy and collect Secret Folders from!"));
			}
		};
		
		_smallFolderIcon = new UIButton(("levelbigfolder.png"),16,190)
		{
			protected void SetupButton()
			{
				_shrinkOnTouch = false;
			}
			protected void Pressed()
			{
				UserInterface.QueueItem(new UIWindowMessage("Secret Folders", "You've destroyed all of the generators and picked up all of the Secret Folders here!"));
			}
		};
		
		_smallFolderIcon.SetDisplayRectangleSize(95, 80);
		
		AddElement(_windowSprite);
		AddElement(_titleText);
		// Without a difficulty bar, the enter button moves up from 240 to 165.
		if (_parentNode.GetDifficulty() > 0)
		{
			AddElement(_barFillBackSprite);
			AddElement(_barFillFrontSprite);
			AddElement(_barFillFrame);
			_enterButton.CenterOn(_size.X/2, enterButtonY);
		}
		else
		{
			_enterButton.CenterOn(_size.X/2, 165);
		}
		
		int requirement = _parentNode.GetNodeGeneratorRequirement();
		// Example: a requirement of 3 with 2 generator ids gives the locked state, while a
		// requirement of 0 is always open.
		if (requirement <= 0 || LocalData.GeneratorIds.size >= requirement)
		{
			SetOpenState();
		}
		else
		{
			SetLockedState();
		}
			
		// The fill is sized even when the bar was not added.
		SetProgressBar(parentObject.GetDifficulty());		
		StartAppearing();
	}
	private void SetProgressBar(float percentage)
	{
		// The percentage is a 0–1 fraction: a 200-pixel bar at 0.35 gives floor(70) = 70. The
		// frame and display share that width, so the fill is cropped, not squashed.
		int width = MathUtils.floor(_fillBarWidth * percentage);
		_barFillFrontSprite.SetFrameRect(0, 0, width, _fillBarHeight);
		_barFillFrontSprite.SetDisplayRectangleSize(width, _fillBarHeight);
	}
	private void FolderPressed()
	{
		int requirement = _parentNode.GetNodeGeneratorRequirement();
		// This skips the requirement <= 0 test, but the locked state that shows the folder only
		// arises when the requirement is positive.
		if (LocalData.GeneratorIds.size >= requirement)
		{
			SetOpenState();
		}
		else
		{
			UserInterface.QueueItem(new UIWindowMessage("Secret Folders", "You need more Secret Folders to access this area. Destroy more generators to collect secret folders!"));
		}
	}
	private void SetLockedState()
	{
		// Removing before adding lets the two states replace each other without duplicate
		// elements.
		RemoveElement(_smallFolderShadowIcon);
		RemoveElement(_enterButton);
		RemoveElement(_smallFolderIcon);
		AddElement(_bigFolderButton);
	}
	private void SetOpenState()
	{
		RemoveElement(_bigFolderButton);
		AddElement(_enterButton);
		int totalNumberGenerators = _parentNode.GetNumberOfGenerators();
		// Nodes without generators get no small folder icon.
		if (totalNumberGenerators > 0)
		{
			int generatorsDestroyed = LocalData.GetAmountOfGeneratorsDestroyedAtNode(_parentNode.GetMapFileName());
			if (generatorsDestroyed >= totalNumberGenerators)
			{
				AddElement(_smallFolderIcon);
			}
			else
			{
				AddElement(_smallFolderShadowIcon);
			}
		}
	}
	public void Close()
	{
		_parentNode.WindowClosed();
		super.Close();
	}
	private void SetInfo(String title)
	{
		// "workshop" in any letter case displays as "Workshop"; other titles are shown unchanged.
		String displayTitle = title.toLowerCase().equals("workshop") ? "Workshop" : title;
		_titleText.SetText(displayTitle);
		_titleText.CenterOn(_size.X / 2, 50);
	}
}
