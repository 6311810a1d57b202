/*
 * An item picker limited to weapons. The list holds each owned weapon that ItemLibrary knows,
 * sorted by level, with the default item first. Pressing a weapon hands it to
 * UIWindowUtilityBelt.TrySwapWeapon. Closing also asks the utility belt to close its swap menu.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.LocalData;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.parse.UserInventoryService;

public class UIWindowSwapWeapon extends UIWindowItemSelect {

	public UIWindowSwapWeapon() {
		super();
	}
	
	@Override
	public void ItemPressed(ItemData itemData) {
		// Entries whose functionId is not in WEAPON_IDS are ignored.
		if (ItemData.WEAPON_IDS.contains(itemData.functionId, false)) {
			UIWindowUtilityBelt.TrySwapWeapon(itemData);
		}
	}
	
	@Override
	protected void SetDefaultText() {
		// The text starts on the equipped item, or on the default item if its id is not in
		// ItemLibrary.
		int itemId = LocalData.GetCurrentlyEquippedItemId();
		if (ItemLibrary.Items.containsKey(itemId)) {
			UpdateText(ItemLibrary.Items.get(itemId));
		} else {
			UpdateText(ItemData.GetDefaultItem());
		}
	}
	
	@Override
	protected Array<ItemData> GetListOfOwnedItems() {
		Array<ItemData> itemList = new Array<ItemData>();
		for(int itemId : UserInventoryService.Inventory.keySet()) {
			if (UserInventoryService.Inventory.get(itemId) > 0) {
				if (ItemLibrary.Items.containsKey(itemId)) {
					ItemData itemData = ItemLibrary.Items.get(itemId);
					if (ItemData.WEAPON_IDS.contains(itemData.functionId, false)) {
						if (itemData != null) {
							if (itemData != null) {
								itemList.add(itemData);
							}
						}
					}
				}
			}
		}
		if (itemList.size > 1) {
			itemList.sort(_itemLevelSorter);
		}
		// The default item is inserted after sorting, so it always stays at index 0.
		itemList.insert(0, ItemData.GetDefaultItem());
		
		return itemList;
	}	
	
	@Override
	public void Close() {
		super.Close();
		UIWindowUtilityBelt.TryCloseSwapMenu();
	}
}
