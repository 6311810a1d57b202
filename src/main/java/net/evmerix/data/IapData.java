/*
 * Holds the in-app purchase catalog parsed from a JSON result into a static list, then serves
 * product ids for the current platform and fills in store prices. ParseIapData passes the text to
 * JsonDataLoader with hooks that clear the list, add one entry per parsed element and set
 * Populated when done. GetProductIds and PopulatePriceString then read and update those same
 * entries.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.Logger;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;

public class IapData{

	public static Array<IapData> IapDataLibrary = new Array<IapData>();
	public static boolean Populated;
	
	public String objectId;
	public String productId;
	public String title;
	public String description;
	public int soft;
	public int hard;
	public int type;
	public int iconId;
	public boolean forSale;
	public int platform;
	public String[] rewards;
	public String realPrice;
	public boolean priceFoundOnStore;
	
	/**
	 * Every entry with a matching productId is updated, not just the first; an unknown productId
	 * changes nothing.
	 */
	public static void PopulatePriceString(String productId, String priceString){
		for (IapData iapData : IapDataLibrary){
			if (iapData.productId.equals(productId)){
				iapData.realPrice = priceString;
				iapData.priceFoundOnStore = true;
			}
		}
	}
	
	public static String[] GetProductIds(){
		
		Array<String> productIds = new Array<String>();
		
		for (IapData iapData : IapDataLibrary){
			// An id is returned only for the running platform, when for sale and when longer than
			// one character, so empty or single-character ids are left out.
			if (iapData.platform == ApplicationComponents.GetPlatformId() &&
					iapData.forSale &&
					iapData.productId.length() > 1){
				productIds.add(iapData.productId);
				
				// Reached only on desktop, where entries get a placeholder price string instead of
				// a store price.
				if (iapData.platform == ApplicationComponents.GetPlatformId(Platforms.Desktop)){
					iapData.realPrice = "$X.XX";
				}
			}
		}
		
		return productIds.toArray(String.class);
	}
	
	public static void ParseIapData(String jsonStringResult){
		new JsonDataLoader(jsonStringResult, "getIapData:success:") {
			
			@Override
			protected void HasResultArray() {
				IapDataLibrary.clear();
			}
			
			@Override
			protected void FinishedParsingArray() {
				Populated = true;
			}
			
			@Override
			protected void ParseEntry(JsonValue entryValue) {
				IapData iapData = new IapData();
				iapData.objectId = entryValue.getString("objectId");
				iapData.productId = entryValue.getString("productId");
				iapData.title = entryValue.getString("title");
				iapData.description = entryValue.getString("description");
				iapData.soft = entryValue.getInt("soft");
				iapData.hard = entryValue.getInt("hard");
				iapData.type = entryValue.getInt("type");
				iapData.iconId = entryValue.getInt("iconId");
				iapData.forSale = entryValue.getBoolean("forSale");
				iapData.platform = entryValue.getInt("platform");
				iapData.rewards = entryValue.get("rewards").asStringArray();
				// The default price stands until PopulatePriceString supplies the store price, and
				// priceFoundOnStore stays false until then.
				iapData.realPrice = entryValue.getString("defaultPrice");
				
				IapDataLibrary.add(iapData);
				Logger.Log("got iap data: " + iapData.objectId);
			}
		};
	}
}
