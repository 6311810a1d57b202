/*
 * Labelled "Complete" button that, when pressed, checks the inventory against the NPC's item
 * requirements. If every requirement is met, it closes the window, reports the turn-in and deducts
 * the items locally; otherwise it does nothing.
 */
package net.evmerix.ui.button;

import net.evmerix.base.Resources;
import net.evmerix.data.NpcData;
import net.evmerix.parse.NpcDataService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.window.UIWindowCurrency;

public class UIButtonCompleteQuest extends UIButton {

	private NpcData _npcData;
	private UIText _buttonText;

	public UIButtonCompleteQuest(NpcData npcData, int x, int y) {
		super(x, y);
		_npcData = npcData;

		Populate("accessbutton.png");
		_buttonText = new UIText("Complete");
		_buttonText.CenterOn(90, 55);
		AddElement(_buttonText);
	}

	@Override
	public void Pressed() {
		boolean requirementMet = true;
		// Each entry pairs an item identifier with a required amount. For example, {7, 3} needs at
		// least 3 of item 7; the first shortfall stops the check.
		for (int[] requirements : _npcData.itemRequirements) {
			if (UserInventoryService.GetItemAmount(requirements[0]) < requirements[1]) {
				requirementMet = false;
				break;
			}
		}

		if (requirementMet) {
			UIWindowCurrency.UpdateCurrencies();
			_parentWindow.Close();
			NpcDataService.QuestTurnIn(_npcData.itemRequirements);
			UserInventoryService.SpendItemsLocally(_npcData.itemRequirements);
			Resources.PlaySound("purchase01.snd");
			Resources.PlaySound("drumding01.snd");
		}

	}

}
