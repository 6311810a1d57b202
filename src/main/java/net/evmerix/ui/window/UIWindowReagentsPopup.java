/*
 * Builds a crafting popup for one recipe: the reward item's name and how many the player already
 * owns, the craft time, and a grid of required items with have/need counts colored green or red.
 * The constructor skins the window and then runs SetupSprites once. FollowTouch can be called
 * afterwards to move the popup beside the current UI touch point while keeping it on screen.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.RecipeData;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITextTime;

public class UIWindowReagentsPopup extends UIWindow
{
	/**
	 * The height works out to 402, and both sizes feed the layout in SetupSprites and the
	 * screen-edge checks in FollowTouch.
	 */
	private static int _width = 550, _height = 528-126;
	private RecipeData _recipe;
	private Array<InterpolatingGameSprite> _iconSprites;
	
	public UIWindowReagentsPopup(RecipeData recipe)
	{
		super(50, 50, _width, _height);
		_recipe = recipe;
		_iconSprites = new Array<InterpolatingGameSprite>();
		Populate(CRAFT_SKIN);
		SetupSprites();

	}
	private void SetupSprites()
	{
		int yOffset = 80, xOffset = 15;
		if (ItemLibrary.Items.containsKey(_recipe.itemReward))
		{
			int inOwned = 420;
			ItemData item = ItemLibrary.Items.get(_recipe.itemReward);
			
			UIText title = new UIText(item.title, 25, 5);
			title.SetToTitleFont();
			
			AddElement(title);
			int amountInInventory = UserInventoryService.GetItemAmount(_recipe.itemReward);
			InterpolatingGameSprite spr = new InterpolatingGameSprite("bag.png", inOwned, yOffset-15);
			spr.SetDisplayRectangleSize(72,60);
			UIText text = new UIText(""+amountInInventory, 465-30, 150-25);
			AddElement(spr);
			AddElement(text);
		}
		UIText time = new UIText(UITextTime.SecondsToTimeString(_recipe.seconds), _width- 150, _height-70);
		AddElement(time);
		_iconSprites.clear();
		int index = 0;
		// Each requirement is read as {itemId, count}. Null or short entries and ids missing from
		// ItemLibrary are skipped without advancing index, so the icons that are shown pack
		// without gaps.
		for (int[] reqs : _recipe.requirement)
		{
			if (reqs != null && reqs.length > 1)
			{
				int id = reqs[0];
				
				if (ItemLibrary.Items.containsKey(id))
				{
					// Slots fill column by column: index 0 goes to (15,80), 1 to (15,208), 2 to
					// (205,80) and 3 to (205,208), while index 4 wraps back onto slot 0's
					// position.
					int x = (index/2)%2;
					x = x * 190 + xOffset;
					int y = index%2;
					y = y * 128 + yOffset;
					int count = reqs[1];
					ItemData item = ItemLibrary.Items.get(id);
					int inInventory = UserInventoryService.GetItemAmount(id);
					// until the workshop tutorial is done, every requirement shows as met
					if (!Tutorial.WorkshopTutorialPart2Complete())
					{
						inInventory = count;
					}
					UIText text = new UIText(""+inInventory+"/"+count, x+100+15, y-20+100);
					if (inInventory >= count)
					{
						text.SetColor(new Color(Color.GREEN));
					}
					else
					{
						text.SetColor(new Color(Color.RED));
					}
					
					InterpolatingGameSprite spr = new InterpolatingGameSprite("itemmaster.png");
					spr.SetCurrentPosition(x, y);
					spr.SetTargetPosition(x, y);
					spr.SetAnimation(new int[]{item.iconId});
					AddElement(spr);
					AddElement(text);
					index++;
				}
			}
		}
	}
	
	public void FollowTouch()
	{
		Point touch = Resources.GetUiTouchPoint();
		int xOffest = 100;
		int xPosition = touch.X + xOffest;
		// Prefers placing the window 100 px right of the touch. On a 1280-wide UI a touch at x=300
		// gives 400, while a touch at x=900 does not fit (900+550+100=1550) and flips left to
		// 900-550-100=250.
		if (touch.X +_width + xOffest<= Resources.UiScreenSize.X)
		{
			xPosition = touch.X + xOffest;
		}
		else if (touch.X -_width-xOffest>= 0 && touch.X > _width+xOffest)
		{

			xPosition = touch.X - _width-xOffest;
		}
		// Aligns the window to end at the touch height, clamped to the range 0 to
		// UiScreenSize.Y-_height.
		int yPosition = Math.min(Math.max(0, touch.Y-_height), Resources.UiScreenSize.Y-_height);
		SetCurrentPosition(xPosition, yPosition);
		SetTargetPosition(xPosition, yPosition);
		
	}

}
