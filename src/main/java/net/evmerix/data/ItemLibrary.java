/*
 * Keeps the item catalog in a static map keyed by itemId, rebuilt by ParseItems from a JSON result
 * whose results array Json fills. Queries filter that map by player level, by TimeMechanic
 * collectability and by the in-chest flag. GetRandomRewardForLevel also adds the picked item to
 * the inventory. Items stays empty until ParseItems succeeds, so every query before then returns
 * an empty list or null.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.util.Comparator;
import java.util.HashMap;

import net.evmerix.base.Experience;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Resources;
import net.evmerix.parse.NetworkManager;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.time.TimeMechanic;

public class ItemLibrary {

	/**
	 * Filled only by Json during ParseItems; the parsed instance is discarded afterwards.
	 */
	public Array<ItemData> results;

	public static HashMap<Integer, ItemData> Items = new HashMap<Integer, ItemData>();	
	
	
	public static ItemData GetCurrentlyEquippedItem(){
		// Returns null when the equipped id is not in the library, which covers the default fist's
		// -1.
		return Items.containsKey(LocalData.GetCurrentlyEquippedItemId()) ? Items.get(LocalData.GetCurrentlyEquippedItemId()) : null;
	}
	
	public static Array<ItemData> GetAvailableItemList(){
		int playerCurrentLevel = Experience.GetCurrentLevel();
		Array<ItemData> availableItems = new Array<ItemData>();
		for (ItemData item : Items.values()){
			if (TimeMechanic.CanCollectItem(item.itemId) &&
					item.level <= playerCurrentLevel){
				availableItems.add(item);
			}
		}
		return availableItems;
	}
	
	/**
	 * Caps by both levels; for example, player level 5 with level 3 yields collectable items up to
	 * level 3.
	 */
	public static Array<ItemData> GetAvailableItemList(int level){
		int playerCurrentLevel = Experience.GetCurrentLevel();
		Array<ItemData> availableItems = new Array<ItemData>();
		for (ItemData item : Items.values()){
			if (TimeMechanic.CanCollectItem(item.itemId) &&
					item.level <= playerCurrentLevel &&
					item.level <= level){
				availableItems.add(item);
			}
		}
		return availableItems;
	}
	
	/**
	 * Ignores player level and collectability, filtering on item level alone.
	 */
	public static Array<ItemData> GetItemDataUpToLevel(int level){
		Array<ItemData> items = new Array<ItemData>();
		for (ItemData item : Items.values()){
			if (item.level <= level)
				items.add(item);
		}
		return items;
	}
	
	public static ItemData GetRandomRewardForLevel(int chestLevel){
		// Levels below 1 are raised to 1, so level-1 items remain eligible.
		chestLevel = Math.max(1, chestLevel);
		int playerCurrentLevel = Experience.GetCurrentLevel();
		Array<ItemData> availableItems = new Array<ItemData>();
		for (ItemData item : Items.values()){
			if (TimeMechanic.CanCollectItem(item.itemId) &&
					item.level <= chestLevel &&
					item.level <= playerCurrentLevel &&
					item.inChest){
				availableItems.add(item);
			}
		}
		
		// Sorts highest level first, so the random pick below favours the strongest eligible
		// items.
		if (availableItems.size > 1){
			availableItems.sort(SortByLevel);
		}

		ItemData data;
		if (availableItems.size > 0){
			// Chooses uniformly among the first ten after sorting; 25 candidates give an index
			// 0–9, while 4 candidates give 0–3.
			final int selectedIndex = Resources.Random.nextInt(Math.min(availableItems.size, 10));
			data = availableItems.get(selectedIndex);
			Logger.Log("selected item: " + data.title + ", " + data.level);
			//assume the player is gonna get it.
			UserInventoryService.GainItem(data.itemId, 1);
		} else{
			Logger.Log("no items available!");
			data = null;
		}
		return data;
	}

	/**
	 * Parses the item results JSON and rebuilds the item library.
	 */
	public static void ParseItems(String resultJson){
		
		Json json = new Json();
		ItemLibrary resultData = json.fromJson(ItemLibrary.class, resultJson);

		// When parsing yields null, the existing catalog is left untouched.
		if (resultData != null){
			Items.clear();
			for (ItemData dat : resultData.results) {
				// A repeated itemId replaces the earlier entry.
				Items.put(dat.itemId, dat);
				dat.ParseAdditionalValues();
			}
			
			// Notified only after the map is fully rebuilt and every item's extra values are
			// parsed.
			NetworkManager.ItemLibraryReceived();

		}
	}
	
	protected static final Comparator<ItemData> SortByLevel = new Comparator<ItemData>() {
	    @Override
	    public int compare(ItemData s1, ItemData s2) {
	        // s2 minus s1 orders higher levels first; levels 2 and 5 give 3, placing 5 before 2.
	        return s2.level - s1.level;
	    }
	};
}
