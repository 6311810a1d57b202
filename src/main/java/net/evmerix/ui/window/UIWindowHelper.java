/*
 * Shows a centred panel listing the player's current objectives, built from tutorial progress, the
 * current map and world and workshop state. GetObjectives refills a shared static list, and
 * AddObjectiveElements draws one row per entry: an icon chosen by type, wrapped text and, for some
 * types, a Go button that travels through EnterNode and then closes the panel. The constructor
 * must rebuild the rows before StartAppearing. The static _instance lets CloseHelperWindow reach
 * the open panel, and _lastViewedObjectives keeps the descriptions from the last layout.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ObjectiveData;
import net.evmerix.data.UserWorkshopLibrary;
import net.evmerix.data.WorkshopItemData;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.WorkshopMap;
import net.evmerix.isomapobject.CoinMapObject;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserWorkshopService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.world.WorldMap;
import net.evmerix.world.WorldNode;

public class UIWindowHelper extends UIWindow
{
	/**
	 * Set in the constructor and cleared in Close, so CloseHelperWindow only acts while a panel is
	 * open.
	 */
	private static UIWindowHelper _instance;


	/**
	 * Window size; the constructor centres the window by taking half of each away from the middle
	 * of the UI screen.
	 */
	private static int _w = 737;
	private static int _h = 536;

	/**
	 * One array shared by every caller of GetObjectives: each call clears and refills it and
	 * returns this same object, so a held reference changes on the next call.
	 */
	private static Array<ObjectiveData> _objectives = new Array<ObjectiveData>();
	/**
	 * Rebuilt on each AddObjectiveElements, in row order, and readable through
	 * GetLastViewedObjectives.
	 */
	private static Array<String> _lastViewedObjectives = new Array<String>();

	// generator counts at which a "Visit Town" objective becomes available
	private static Array<Integer> _townNotifications = new Array<Integer>();

	private UIButton _outerButton;
	private UIButton _paddingButton;

	static
	{
		// Drone-count thresholds in ascending order. GetObjectives takes the first one that has
		// been reached but is still above LocalData.TownNotification; for 11 drones and
		// TownNotification 6, the values 0 and 6 fail and 10 matches.
		_townNotifications.addAll(0,6,10,14,18,21,28);
	}

	// -------------------------------------------------------------------------------------------------------------------
	public UIWindowHelper()
	{
		super(Resources.UiScreenSize.X / 2 - _w / 2, Resources.UiScreenSize.Y / 2 - _h / 2, _w, _h);

		_instance = this;

		RefreshObjectives();

		StartAppearing();
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void RefreshObjectives()
	{
		// Cleared first so a rebuild does not stack new rows on the old ones.
		_sprites.clear();
		_buttons.clear();

		GetObjectives();

		AddObjectiveElements();
		// Added after the rows, so the invisible padding and outer buttons come after them in the
		// element lists.
		AddDefaultButtons();
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static Array<String> GetLastViewedObjectives()
	{
		return _lastViewedObjectives;
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void AddObjectiveElements()
	{
		_lastViewedObjectives.clear();

		// Row i puts its text at y = i * 150 + 50, so the third row (i = 2) sits at 350.
		int rowSpacing = 150;

		for (int i = 0; i < _objectives.size; i++)
		{
			final ObjectiveData objective = _objectives.get(i);

			UIText text = new UIText(UIText.GetWrappedText(objective.description,16), 135, i * rowSpacing + 50);

			_lastViewedObjectives.add(objective.description);


			// Kept in a local because inside the anonymous button `this` means the button, not the
			// panel.
			final UIWindowHelper helper = this;

			UIButton goButton = new UIButton("accessbutton.png", 525, i * rowSpacing + 44)
			{
				private ObjectiveData _objectiveData;


				@Override
				protected void SetupButton()
				{
					_objectiveData = objective;

					UIText enterText = new UIText("Go", 48, 12);
					enterText.SetToTitleFont();
					AddElement(enterText);
				}


				@Override
				protected void Pressed()
				{
					// Travels first and closes the panel second, so the move happens while the
					// panel still exists.
					EnterNode(_objectiveData);
					helper.Close();
					Resources.PlaySound("mapswitch01.snd");
				}
			};

			AddElement(text);

			// The Go button is only for types 1, 2 and 4 that have a map. GetObjectives leaves map
			// null when the player is already at the target, which hides the button. Type 3 never
			// gets one.
			if (objective.map != null && (objective.type == 1 || objective.type == 2 || objective.type == 4) ) { AddElement(goButton); }

			if (objective.type == 1)
			{
				GameSprite iconSprite = new GameSprite("magicdrill.png", 15, i * rowSpacing + 25);
				iconSprite.SetDisplayRectangleSize(64,128);

				// The wider pump icon pushes this row's text from the default x of 135 to 95.
				text.SetPosition(95, i * rowSpacing + 50);

				AddElement(iconSprite);
			}
			else if (objective.type == 2)
			{
				GameSprite iconSprite = new GameSprite("craftbutton.png", 5, i * rowSpacing + 25);
				AddElement(iconSprite);
			}
			else if (objective.type == 3)
			{
				GameSprite iconSprite = new GameSprite("npcpappy.png", 5, i * rowSpacing + 25);
				iconSprite.SetDisplayRectangleSize(89,142);
				AddElement(iconSprite);
			}
			else if (objective.type == 4)
			{
				GameSprite iconSprite = new GameSprite("mapiconscropped.png", 5, i * rowSpacing + 15);
				iconSprite.SetAnimation(new int[] {14});
				iconSprite.SetDisplayRectangleSize(118,112);
				AddElement(iconSprite);
			}
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void EnterNode(ObjectiveData objective)
	{
		// Following any objective counts as finishing the world map tutorial if it is still open.
		// Its progress id is submitted and MapNodesReceived is called.
		if (!Tutorial.WorldMapTutorialComplete())
		{
			UserInfoService.SubmitUserProgressId(Tutorial.WORLD_MAP_TUTORIAL_KEY);
			WorldMap.MapNodesReceived();
		}

		// The map must be non-null here, which the Go button's condition ensures. Any map other
		// than "workshop" also needs a mapNode, or nothing happens.
		if (objective.map.equals("workshop") ){ GameManager.SwitchToWorkshop(); }
		else if (objective.mapNode != null)
		{
			// The adventure map is created, coin ids cleared and the node name set before LoadMap.
			// If loading fails, the loading screen and fade are hidden instead of switching maps.
			GameManager.MakeAdventureMap();
			CoinMapObject.ClearCoinIds();
			AdventureMap.SetMapNodeName(objective.mapNode.objectId);

			if (IsometricMap.LoadMap(objective.mapNode.mapName))
			{
				AdventureMap.PlayerEnterMap();
				IsometricMap.SetTitle(objective.mapNode.title);
				AdventureMap.SetLevel(objective.mapNode.minimumLevel);
				GameManager.SwitchToIsometricMap();
				UIWindowAnchorFriendButton.HideFriendButton();
				UIWindowAnchorHomeButton.HideHomeButton();
				UIWindowAnchorCraftButton.HideCraftingToggle();
				IsometricMap.SetInstanceSong(objective.mapNode.song);
			}
			else { UIWindowLoading.HideLoadingScreen(); UIWindowTransition.HideFade(); }
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	private void AddDefaultButtons()
	{
		// Both buttons are invisible. The padding button covers the panel, and the outer button
		// spans twice the screen from one screen up-left, so a press outside the panel closes it
		// with a sound.
		_paddingButton = new UIButton(0, 0, _w, _h);

		_outerButton = new UIButton(-Resources.UiScreenSize.X, -Resources.UiScreenSize.Y, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);

		_paddingButton.SetAlpha(0);
		_outerButton.SetAlpha(0);

		_outerButton.SetParent(this);
		_outerButton.SetCloseParentWindow(true);
		_outerButton.SetCloseWindowSound(true);

		AddCloseButton();
		AddElement(_paddingButton);
		AddElement(_outerButton);
		AddBackdrop();
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static Array<ObjectiveData> GetObjectives()
	{
		// Objectives are added in this order: pump, then a tutorial step, then an item to craft,
		// then a town visit.
		_objectives.clear();

		if (Tutorial.WorkshopTutorialPart2Complete())
		{
			WorldNode node = WorldMap.GetWorldNodeWithAvailableGenerators();

			if (node != null)
			{
				ObjectiveData objective = new ObjectiveData();
				objective.description = "Destroy pump at " + node.GetTitle() + ".";
				objective.type = 1;

				// The map is left null, which hides Go, when the player is already on an adventure
				// map whose title matches the node.
				if (!(GameManager.GetCurrentGameMap() instanceof AdventureMap) ||
					!IsometricMap.GetTitle().equals(node.GetTitle()))
				{
					objective.map = node.GetMapFileName();
				}

				objective.mapNode = node.GetMapNodeData();

				_objectives.add(objective);
			}
		}


		// Each else-if is reached only when the earlier tutorial steps are done, so at most one
		// tutorial objective is added.
		if (!Tutorial.UseWorldMapButtonTutorialComplete())
		{
			ObjectiveData objective = new ObjectiveData();
			objective.description = "Find Pappy.";
			objective.type = 3;
			_objectives.add(objective);
		}
		else if (!Tutorial.WorldMapTutorialComplete())
		{
			if (GameManager.GetCurrentGameMap() instanceof WorldMap )
			{
				ObjectiveData objective = new ObjectiveData();
				objective.map = "workshop";
				objective.description = "Enter the workshop.";
				objective.type = 2;
				_objectives.add(objective);
			}
			else
			{
				ObjectiveData objective = new ObjectiveData();
				objective.description = "Use the world map button.";
				objective.type = 3;
				_objectives.add(objective);
			}
		}
		else if (!Tutorial.WorkshopTutorialPart1Complete())
		{
			// While the player is already in the workshop, this step adds no objective.
			if (!(GameManager.GetCurrentGameMap() instanceof WorkshopMap))
			{
				ObjectiveData objective = new ObjectiveData();
				objective.description = "Visit the workshop.";
				objective.map = "workshop";
				objective.type = 2;
				_objectives.add(objective);
			}
		}
		else if (!Tutorial.WorkshopTutorialPart1Complete() &&
					Tutorial.UseWorldMapButtonTutorialComplete())
		{
		}


		if (Tutorial.WorkshopTutorialPart2Complete())
		{
			WorkshopItemData workshopItemData = UserWorkshopLibrary.GetNextAvailableWorkshopItem();

			// The craft objective waits until the user's workshop items have arrived from the
			// service.
			if (workshopItemData != null && UserWorkshopService.ReceivedUserWorkshopItems())
			{
				ObjectiveData objective = new ObjectiveData();
				objective.description = "Craft " + workshopItemData.title;
				objective.type = 2;

				if (!(GameManager.GetCurrentGameMap() instanceof WorkshopMap)) { objective.map = "workshop"; }
				_objectives.add(objective);
			}

			WorldNode townNode = WorldMap.GetTownNode();

			if (townNode != null)
			{
				int droneCount = LocalData.GeneratorIds.size;

				for (int townNotification : _townNotifications)
				{
					// The break limits the list to one town objective, even if several thresholds
					// are met.
					if (droneCount >= townNotification && LocalData.TownNotification < townNotification)
					{
						ObjectiveData objective = new ObjectiveData();
						objective.description = "Visit Town";
						objective.type = 4;
						objective.map = "town2.zmap";
						objective.mapNode = townNode.GetMapNodeData();

						_objectives.add(objective);

						break;
					}
				}
			}
		}

		return _objectives;
	}

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	public void Close()
	{
		// Cleared before the base close, so later CloseHelperWindow calls do nothing.
		_instance = null;

		super.Close();
	}

	// -------------------------------------------------------------------------------------------------------------------
	@Override
	public void OnPause()
	{
		Close();
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static void CloseHelperWindow()
	{
		if (_instance != null) {_instance.Close();}
	}

	// -------------------------------------------------------------------------------------------------------------------
	public static void ShowHelperWindow()
	{
		// Each call queues a new panel, whose constructor replaces _instance.
		UserInterface.QueueItem(new UIWindowHelper());
		Resources.PlaySound("uimisc01.snd");
	}

}
