/*
 * Button labelled "Enter" that enters its world node on release. While the world map tutorial is
 * incomplete it shows a hand hint, and the first entry submits tutorial progress and refreshes the
 * map nodes.
 */
package net.evmerix.ui.button;

import net.evmerix.base.Tutorial;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.world.WorldMap;
import net.evmerix.world.WorldNode;

public class UIButtonEnterNode extends UIButton
{
	private UIText _buttonText;
	private WorldNode _parentObject;
	private UITutorialHandSprite _tutorialHandSprite;

	public UIButtonEnterNode(WorldNode node, int x, int y)
	{
		super(x, y);

		Populate("accessbutton.png");

		_parentObject = node;

		_buttonText = new UIText("Enter");
		_buttonText.SetToTitleFont();
		_buttonText.CenterOn(88, 60);
		AddElement(_buttonText);
		
		if (!Tutorial.WorldMapTutorialComplete())
		{
			_tutorialHandSprite = new UITutorialHandSprite(-60, -80);
			AddElement(_tutorialHandSprite);
		}
	}

	@Override
	public void Render()
	{
		super.Render();
		// Child elements such as the label and hand are drawn after the button itself.
		RenderSprites();
	}

	@Override
	public void OnRelease()
	{
		// Entry is skipped while UserEconomyService reports busy, when the touch has left the
		// button, or when no node is attached.
		if (IsUserTouching() && !UserEconomyService.IsBusy() && _parentObject != null)
		{
			_parentObject.EnterNode();
			
			if (!Tutorial.WorldMapTutorialComplete())
			{
				UserInfoService.SubmitUserProgressId(Tutorial.WORLD_MAP_TUTORIAL_KEY);
				WorldMap.MapNodesReceived(); 
			}
		}
		
		super.OnRelease();
	}
}
