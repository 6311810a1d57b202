/*
 * Golden-skinned 536-by-536 centered popup for an NPC quest. It shows the NPC's requirement
 * portrait and dialogue, each required item with the player's current and required amounts, and
 * the coins and XP those items add up to. It also has a complete-quest button and a
 * screen-covering button that closes it.
 */
package net.evmerix.ui.window;

import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.NpcData;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIPortrait;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonCompleteQuest;

public class UIWindowQuestRequirementPopup extends UIWindow {
	private static final int XP_BASE_VALUE = 14;
	private static int _width = 536;
	private static int _height = 536;
	
	private UIPortrait _portrait;
	private NpcData _npcData;
	
	public UIWindowQuestRequirementPopup(NpcData npcQuestData)
	{
		super((Resources.UiScreenSize.X / 2) - _width / 2, (Resources.UiScreenSize.Y / 2) - _height / 2, _width, _height);
		
		Populate(GOLDEN_SKIN);
		
		_npcData = npcQuestData;
		
		SetupSprites();
		
		AddCloseButton();
		
		UIButtonCompleteQuest completeQuestButton = new UIButtonCompleteQuest(_npcData, _width - 220, _height - 120);
		AddElement(completeQuestButton);
		
		UIButton outerbutton = new UIButton(-_position.X,-_position.Y,Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);
		outerbutton.SetCloseParentWindow(true);
		AddElement(outerbutton);
		
		StartAppearing();
	}

	private void SetupSprites()
	{
		// The Y value equals the window's own top offset on screen.
		_portrait = new UIPortrait(450, (Resources.UiScreenSize.Y / 2) - (_height / 2));
		
		AddElement(_portrait);
		
		// With null NpcData, only the empty portrait, the close button and the complete button
		// appear.
		if(_npcData != null)
		{
			_portrait.SetPortrait(_npcData.requirementPortrait);
			UIText requirementText = new UIText(UIText.GetWrappedText(_npcData.requirementDialogue,16));
			requirementText.CenterOn(_width / 2, 80);
			AddElement(requirementText);
			
			int index = 0;

			int xp = 0;
			int gold = 0;
			
			for(int[] itemRequirement : _npcData.itemRequirements)
			{
				// Entries need an id and an amount; nulls, short entries and unknown ids are
				// skipped without using a grid slot.
				if(itemRequirement != null && itemRequirement.length > 1)
				{				
					int itemId = itemRequirement[0];
					
					if(ItemLibrary.Items.containsKey(itemId))
					{
						int x = ((index % 2) * 190) + 64;
						// Two columns 190 apart and two rows 70 apart, e.g. index 3 gives
						// (254,200), and index 4 maps back to (64,130).
						int y = ((index/2) % 2) * 70 + 130;
						int requiredAmount = itemRequirement[1];
						ItemData item = ItemLibrary.Items.get(itemId);
						int currentInventoryAmount = UserInventoryService.GetItemAmount(itemId);
						
						UIText text = new UIText("" + currentInventoryAmount + " / " + requiredAmount, x + 110, y + 45);
						
						InterpolatingGameSprite sprite = new InterpolatingGameSprite("itemmaster.png");
						
						
						// For example, 3 of a level-2 item give 3*14*2 = 84 XP, and with softprice
						// 10 they give 30 coins.
						xp += (requiredAmount * XP_BASE_VALUE * item.level);
						gold += (item.softprice * requiredAmount);
						
	
						sprite.MakeRotational();
						// Drawn at half scale, with current and target position equal so it does
						// not move.
						sprite.SetRotationalScale(0.5f,0.5f);
						sprite.SetCurrentPosition(x, y);
						sprite.SetTargetPosition(x,y);
						sprite.SetAnimation(new int[]{item.iconId});
						
						
						AddElement(sprite);		
						AddElement(text);
						
						index++;
					}
				}
			}
			
			// The reward row sits near the bottom: coins at x 60 and the XP icon at x 190.
			UIText rewardText = new UIText("You'll get: ", 50, _height - 220);
			UIText coinText = new UIText("" + gold, 110, _height - 155);
			GameSprite coinSprite = new GameSprite("coinsmall01.png", 60, _height - 160);
			
			UIText xpText = new UIText("" + xp, 258, _height - 155);
			GameSprite xpIcon = new GameSprite("xp_icon.png", 190, _height - 168);
			
			AddElement(xpText);
			AddElement(xpIcon);
			AddElement(coinSprite);
			AddElement(coinText);
			AddElement(rewardText);
		}
	}
}
