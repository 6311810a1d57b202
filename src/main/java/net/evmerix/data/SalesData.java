/*
 * Describes one item sale, built from a JSON entry. The static MySales list holds the player's own
 * sales: ParseSalePosted adds a newly posted sale and marks it local, and ParseClaimedSale removes
 * a claimed one after updating soft currency. Both strip their reply prefix, parse the JSON and
 * then notify the UI or NetworkManager.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Resources;
import net.evmerix.parse.NetworkManager;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowUserShop;

public class SalesData {
	public int softPrice;
	public boolean forSale;
	public String objectId;
	public String ownerId;
	public String displayName;
	public int amount;
	public int itemId;
	public Array<String> outfit;
	public boolean busy;
	public boolean local;
	public static Array<SalesData> MySales = new Array<SalesData>();

	public boolean claimInQueue;

	public static boolean MySalesPopulated = false;
	
	public SalesData(JsonValue entryValue) {
		
		if(entryValue.has("itemId")) itemId = entryValue.getInt("itemId");
		if(entryValue.has("softPrice")) softPrice = entryValue.getInt("softPrice");
		if(entryValue.has("forSale")) forSale = entryValue.getBoolean("forSale");
		if(entryValue.has("amount")) amount = entryValue.getInt("amount");
		if(entryValue.has("objectId")) objectId = entryValue.getString("objectId");
		if(entryValue.has("displayName")) displayName = entryValue.getString("displayName");
		// When a sale carries an outfit and the local outfit is still empty, the local default
		// outfit is set up as well.
		if(entryValue.has("outfit")) {
			outfit = new Array<String>(entryValue.get("outfit").asStringArray());
			if(LocalData.Outfit.size == 0) LocalData.SetDefaultOutfit();
		}
		
	}

	public SalesData() {
		
	}

	/**
	 * ownerId changes only when given an object that has objectId; anything else leaves it as it
	 * was.
	 */
	public void ParseOwner(JsonValue ownerObject) {
		if(ownerObject.isObject() && ownerObject.has("objectId"))
		{
			ownerId = ownerObject.getString("objectId");
		}		
	}
	public static void ParseClaimedSale(String resultString) {
		String s = resultString.replace("claimSale:success:", "");
		JsonReader jreader = Resources.GetJsonReader();
		JsonValue resultEntry = jreader.parse(s);
		if(resultEntry == null || !resultEntry.has("result")) return;
		String res = resultEntry.getString("result");
		if(res == null) return;
		// The result is read as "soft,objectId": "120,abc" sets soft currency to 120 and removes
		// sale abc, while a result with no comma changes nothing.
		String[] split = res.split(",");
		if(split.length > 1)
		{
			// A non-numeric first part skips the currency update, but the sale is still removed
			// and reported.
			if(LocalData.IsNumeric(split[0]))
			{
				LocalData.SetSoft(Integer.parseInt(split[0]));
				UIWindowCurrency.UpdateCurrencies();
			}
			String objectId = split[1];
			for(SalesData saleData : MySales)
			{
				if(saleData.objectId.equals(objectId))
				{
					MySales.removeValue(saleData, true);
					// Stops right after removal so the loop does not carry on over the changed
					// array.
					break;
				}
			}
			NetworkManager.SaleClaimed(objectId);
		}
	}

	public static void ParseSalePosted(String resultString) {
		String s = resultString.replace("postItemSale:success:", "");
		Logger.Log("object json: " + s);
		JsonReader jreader = Resources.GetJsonReader();
		JsonValue resultEntry = jreader.parse(s);
		if(resultEntry != null && resultEntry.has("result")) {
			String rss = resultEntry.getString("result");
			Logger.Log("from result: " + rss);
			// The result field holds a JSON string of its own, so it is parsed a second time.
			JsonValue entry = jreader.parse(rss);
			if(entry != null) {
				SalesData s1 =new SalesData(entry);
				s1.local = true;
				MySales.add(s1);
				Logger.Log("parsed new item sale: " + s1.itemId);
			}
		}
		// Called whether or not a sale was added, so the shop window is refreshed either way.
		UIWindowUserShop.SalesPopulated();
	}

}
