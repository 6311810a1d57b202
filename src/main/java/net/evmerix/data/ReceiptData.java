/*
 * Keeps a static cache of timed receipts, filled either wholesale from a server reply through
 * ParseReceiptData or one at a time through AddReceipt, and read per workshop item with
 * GetReceipts. ShiftReceipts moves matching receipts' collection times earlier,
 * GetMillisecondsLeft reports the remaining wait against TimeService, and RemoveReceipt drops a
 * receipt by identity. All static methods share the one _receipts array.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.Logger;
import net.evmerix.base.Resources;
import net.evmerix.parse.TimeService;

public class ReceiptData {
	public String objectId;
	public String userWorkshopItemId;
	public int itemReward;
	public long collectionMs;
	public int amount;

	
	/**
	 * Shared by every static method; GetReceipts returns the same receipt objects held here, so a
	 * change made through either is seen by both.
	 */
	static private Array<ReceiptData> _receipts = new Array<ReceiptData>();
	
	public static void ShiftReceipts(String receiptIdsArrayJson, long msShaved) {
		Logger.Log("shaving: " + msShaved);
		JsonReader jreader = Resources.GetJsonReader();
		JsonValue jsonValue = jreader.parse(receiptIdsArrayJson);
		// Input that is not a JSON array, for example a single object, is ignored and nothing
		// changes.
		if(jsonValue == null || !jsonValue.isArray()) return;
		for (JsonValue entry = jsonValue.child; entry != null; entry = entry.next)
		{
			JsonValue jsonObject = jreader.parse(entry.toString());
			// Only the first receipt whose objectId matches is shifted, because of the break; ids
			// with no match are skipped.
			for(ReceiptData dat : _receipts)
			{
				if(dat.objectId.toString().equals(jsonObject.toString()))
				{
					// Subtracting brings collection forward: a time of 10000 with 2500 shaved
					// becomes 7500.
					dat.collectionMs -= msShaved;
					Logger.Log("new collection time: " + dat.collectionMs);
					Logger.Log("time until collection: " + (TimeService.CurrentTime() - dat.collectionMs));
					break;
				}
			}
		}

	}
	
	public static void AddReceipt(String objectId, int itemId, String collectionMs, String userWorkshopItemId) {
		ReceiptData newReceipt = new ReceiptData();
		// Long.parseLong throws NumberFormatException when collectionMs is not a whole number,
		// before anything is added; amount is left at 0.
		newReceipt.collectionMs = Long.parseLong(collectionMs);
		newReceipt.itemReward = itemId;
		newReceipt.objectId = objectId;
		newReceipt.userWorkshopItemId = userWorkshopItemId;
		_receipts.add(newReceipt);
	}
	public double GetMillisecondsLeft() {
		// Clamped so finished receipts report 0: collection at 10000 and now at 7500 gives 2500,
		// while now at 12000 gives 0.
		return Math.max(0, collectionMs - TimeService.CurrentTime());
	}
	public static void ParseReceiptData(String jsonStringResult) {
		Logger.Log("parsing receipts");
		new JsonDataLoader(jsonStringResult, "getReceipts:success:") {
			@Override
			protected void HasResultArray() {
				// Clearing here makes a fresh result array replace the cached receipts instead of
				// adding to them.
				_receipts.clear();
			}
			protected void ParseEntry(JsonValue entryValue) {
				ReceiptData receiptData = new ReceiptData();
				receiptData.itemReward = entryValue.getInt("itemReward");
				receiptData.collectionMs = entryValue.getLong("collectionTime");
				receiptData.objectId = entryValue.getString("objectId");
				receiptData.amount = entryValue.getInt("amount");
				receiptData.userWorkshopItemId = entryValue.getString("userWorkshopItemId");
				Logger.Log("Totes got receipt.");
				_receipts.add(receiptData);
			}
		};
	}

	public static Array<ReceiptData> GetReceipts(String userWorkshopItemId) {
		Array<ReceiptData> receipts = new Array<ReceiptData>();
		for(ReceiptData receipt : _receipts)
		{
			// Each cached receipt needs a non-null userWorkshopItemId, since equals is called on
			// it.
			if(receipt.userWorkshopItemId.equals(userWorkshopItemId))
			{
				receipts.add(receipt);
			}
		}
		return receipts;
	}

	public static void RemoveReceipt(ReceiptData receipt) {
		// The true flag matches by reference, so an equal-looking copy is not removed.
		if(_receipts.contains(receipt, true))
		{
			_receipts.removeValue(receipt, true);
		}
		
	}
}
