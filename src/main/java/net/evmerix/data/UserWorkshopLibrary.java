/*
 * Keeps the user's workshop items in one static array and answers count and lookup queries over it
 * by catalogue id. The stored queries treat an item as stored when it is not placed.
 * ParseUserWorkshopData refills the array from a server result through JsonDataLoader callbacks,
 * then notifies NetworkManager.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.Experience;
import net.evmerix.parse.NetworkManager;

public class UserWorkshopLibrary {	
	public static Array<UserWorkshopItemData> UserWorkshopItems = new Array<UserWorkshopItemData>();
	
	public static int GetAmountOwned(String workshopItemId)
	{
		int amount = 0;
		
		for (UserWorkshopItemData dat : UserWorkshopItems) { if (dat.workshopItemId.equals(workshopItemId)) { amount++; } }
		
		return amount;
	}
	
	public static int GetStoredAmount(String workshopItemId)
	{
		int amount = 0;
		
		for (UserWorkshopItemData dat : UserWorkshopItems) { if (dat.workshopItemId.equals(workshopItemId) && !dat.Placed()) { amount++; } }
		
		return amount;
	}
	
	public static UserWorkshopItemData GetStoredWorkshopItem(String workshopItemId)
	{
		for (UserWorkshopItemData dat : UserWorkshopItems) { if (dat.workshopItemId.equals(workshopItemId) && !dat.Placed()) { return dat; } }
		
		return null;
	}
		
	public static void ParseUserWorkshopData(String resultJson)
	{
		new JsonDataLoader(resultJson, "getWorkshop:success:")
		{
			@Override protected void HasResultArray()
			{
				// Clearing once a result array is present replaces the previous list rather than
				// appending to it.
				UserWorkshopItems.clear();
			}
			
			@Override protected void FinishedParsingArray()
			{
				NetworkManager.UserWorkshopItemsReceived();	
			}
			
			@Override protected void ParseEntry(JsonValue entryValue)
			{
				UserWorkshopItemData userWorkshopItem = new UserWorkshopItemData();
				userWorkshopItem.objectId = entryValue.getString("objectId");					
				userWorkshopItem.workshopItemId = entryValue.getString("workshopItemId");

				// location is read without a presence check, so each entry needs it.
				userWorkshopItem.location = entryValue.get("location").asIntArray();
				
				if (entryValue.has("queuedTimes"))
				{
					if (!entryValue.get("queuedTimes").isNull()) { userWorkshopItem.ParseQueue(entryValue.get("queuedTimes")); }
				}
				
				if (entryValue.has("queueSize")) { if (!entryValue.get("queueSize").isNull()) { userWorkshopItem.queueSize = entryValue.getInt("queueSize"); } }
				UserWorkshopItems.add(userWorkshopItem);
			}
		};
	}
	
	/**
	 * Returns the first type-0 item, in catalogue order, whose first level lock is at or below the
	 * current level and of which the user owns none. Items with no level locks are skipped. Null
	 * means no item qualifies.
	 */
	public static WorkshopItemData GetNextAvailableWorkshopItem()
	{
		for (WorkshopItemData itemData : WorkshopItemLibrary.WorkshopItems)
		{
			if (itemData.type == 0 && itemData.levelLocks != null && itemData.levelLocks.size > 0 && itemData.levelLocks.get(0) <= Experience.GetCurrentLevel())
			{
				if (GetAmountOwned(itemData.objectId) == 0) { return itemData; }
			}
		}
		
		return null;
	}
}
