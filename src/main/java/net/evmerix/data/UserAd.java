/*
 * Models a player ad: ParseUserAdQuery rebuilds the static UserAds list from a latest-ads reply,
 * while instance methods load that player's workshop items and sales and set the populated flags.
 * Bookmarked ads live in a static map keyed by owner id and round-trip through a zipped bookmarks
 * file wrapped as {"results":[...]}. Its parsing and bookmark code match RemoteUserData, which
 * adds displayName, populatedInfo and workshopProgress.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

import net.evmerix.base.Logger;
import net.evmerix.parse.NetworkManager;
import net.evmerix.parse.Parse;

public class UserAd {
	public String[] outfit;
	public int itemId;
	public int lvl;
	public String ownerId;
	public Array<UserWorkshopItemData> UserWorkshopItems = new Array<UserWorkshopItemData>();
	public String ownerPointerJson;
	public String name;
	public boolean populatedWorkshop;
	public String workshopWebResult;
	public boolean populatedSales;
	public Array<SalesData> sales = new Array<SalesData>();

	public static Array<UserAd> UserAds = new Array<UserAd>();
	
	public static void ParseUserAdQuery(String resultString) {
		new JsonDataLoader(resultString, "getLatestAds:success:") {
			protected void ParseEntry(JsonValue entryValue) {
				UserAd userAd = new UserAd();
				// Missing keys leave the defaults: 0 for itemId and lvl, null for outfit and name.
				if(entryValue.has("itemId")) userAd.itemId = entryValue.getInt("itemId");
				if(entryValue.has("lvl")) userAd.lvl = entryValue.getInt("lvl");
				if(entryValue.has("outfit") && entryValue.get("outfit").isArray())
					userAd.outfit = entryValue.get("outfit").asStringArray();
				// A JSON null name is skipped rather than read with getString.
				if(entryValue.has("name") && !entryValue.get("name").isNull()) userAd.name = entryValue.getString("name");
				if(entryValue.has("owner"))
				{
					JsonValue owner = entryValue.get("owner");
					if(owner.has("objectId"))
						userAd.ownerId = owner.getString("objectId");
			        // Every owner field is copied as a quoted string pair: fields a:"x" and b:"y"
			        // give {"a":"x","b":"y"}, and an owner without objectId still gets this
			        // string.
			        userAd.ownerPointerJson = "{";
			        int i =0;
			        for ( JsonValue entry = owner.child; entry != null; entry = entry.next ){
			        	// The counter puts commas only between pairs, so an owner with no fields
			        	// yields "{}".
			        	if(i > 0) userAd.ownerPointerJson+=",";
			            userAd.ownerPointerJson+="\""+Parse.EscapeJson(entry.name)+"\":\""+Parse.EscapeJson(entry.asString())+"\"";
			            i++;
			        }
			        userAd.ownerPointerJson+="}";
				}
				UserAds.add(userAd);
			}
			
			protected void HasResultArray() {
				UserAds.clear();
			}
			protected void FinishedParsingArray() {
				NetworkManager.FinishedParsingNewAds();
			}
		};
	}

	public void ParseUserWorkshopData(String resultJson) {
		new JsonDataLoader(resultJson, "getFriendWorkshop:success:") {
			protected void HasResultArray() {
				UserWorkshopItems.clear();
			}
			protected void FinishedParsingArray() {
				// Set only after the whole array is parsed, just before NetworkManager is
				// notified.
				populatedWorkshop = true;
				NetworkManager.FriendlyUserWorkshopParsed();
			}
			protected void ParseEntry(JsonValue entryValue) {
				UserWorkshopItemData userWorkshopItem = new UserWorkshopItemData();
				userWorkshopItem.objectId = entryValue.getString("objectId");
				userWorkshopItem.workshopItemId = entryValue.getString("workshopItemId");
				// Each entry needs a location array, because get returns null when the key is
				// absent.
				userWorkshopItem.location = entryValue.get("location").asIntArray();
				userWorkshopItem.foreign = true;
				UserWorkshopItems.add(userWorkshopItem);
				Logger.Log("parsed workshop item from friend: " + userWorkshopItem.objectId);
			}
		};
	}

	public void ParseUserSales(String resultString, String successMessage) {
		// Marked true before parsing, so it is true even when the reply carries no sales.
		populatedSales = true;
		new JsonDataLoader(resultString, successMessage) {
			protected void HasResultArray() {
				sales.clear();
			}
			protected void ParseEntry(JsonValue entryValue) {
				SalesData item = new SalesData(entryValue);
				sales.add(item);
			}
			protected void FinishedParsingArray() {}
		};	
	}
	private static final String BOOKMARKS_FILE_NAME = "bookmarks.udb";
	public static HashMap<String,UserAd>Bookmarks = new HashMap<String,UserAd>(); 

	public static void SaveBookmarks() {
		Json json = new Json();
		// The "results" wrapper lets LoadBookmarks read the file with the same loader it uses for
		// server replies.
		String output = "{\"results\":[";
		boolean first = true;
		
		for(UserAd userad : Bookmarks.values())
		{
			// Commas go only between entries; with no bookmarks the output is {"results":[]}.
			if(!first) output += ",";
			else first = false;
			output += json.toJson(userad);
		}
		output += "]}";
		DataHandler.SaveZippedBaseFile(BOOKMARKS_FILE_NAME, output, true);
	}
	public static void LoadBookmarks() {
		String loadedData = DataHandler.LoadZippedBaseFile(BOOKMARKS_FILE_NAME, true);
		if(loadedData != null && loadedData.length() > 0) {
		Json json = new Json();
			new JsonDataLoader(loadedData) {
				protected void HasResultArray() {
					Bookmarks.clear();
				}
				protected void ParseEntry(JsonValue entry) {
					UserAd ad = json.fromJson(UserAd.class, entry.toString());
					// A later entry with the same ownerId overwrites the earlier one.
					Bookmarks.put(ad.ownerId, ad);
				}
			};
		}		
		// Logged even when nothing was loaded, in which case Bookmarks stays as it was.
		Logger.Log("loaded bookmarks: " +loadedData);
	}
	public static Array<UserAd> GetBookmarks() {
		Array<UserAd> bookmarks = new Array<UserAd>();
		// Returns a fresh array each call, in the unspecified order of HashMap iteration.
		for(UserAd userdata : Bookmarks.values())
		{
			bookmarks.add(userdata);
		}
		return bookmarks;
	}
}
