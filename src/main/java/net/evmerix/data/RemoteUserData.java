/*
 * Models another player's ad and profile data. The static ParseUserAdQuery rebuilds the shared
 * UserAds list from a server reply, while the instance methods fill one user's workshop items and
 * sales from further replies and set the populated flags that record this. Bookmarked users sit in
 * a static map keyed by owner id, written to and read from a zipped local file as a
 * {"results":[...]} document so the same loader reads it back.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

import net.evmerix.base.Logger;
import net.evmerix.parse.NetworkManager;
import net.evmerix.parse.Parse;

public class RemoteUserData {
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
	public String displayName;
	public boolean populatedInfo;
	
	public Array<String> workshopProgress;

	public static Array<RemoteUserData> UserAds = new Array<RemoteUserData>();
	
	/**
	 * Entries lacking a field keep the defaults: 0 for itemId and lvl, null for outfit, name and
	 * owner data.
	 */
	public static void ParseUserAdQuery(String resultString) {
		new JsonDataLoader(resultString, "getLatestAds:success:") {
			protected void ParseEntry(JsonValue entryValue) {
				RemoteUserData userAd = new RemoteUserData();
				if(entryValue.has("itemId")) userAd.itemId = entryValue.getInt("itemId");
				if(entryValue.has("lvl")) userAd.lvl = entryValue.getInt("lvl");
				if(entryValue.has("outfit") && entryValue.get("outfit").isArray())
					userAd.outfit = entryValue.get("outfit").asStringArray();
				// A JSON null name is skipped, leaving name null rather than calling getString on
				// it.
				if(entryValue.has("name") && !entryValue.get("name").isNull()) userAd.name = entryValue.getString("name");
				if(entryValue.has("owner"))
				{
					JsonValue owner = entryValue.get("owner");
					if(owner.has("objectId"))
						userAd.ownerId = owner.getString("objectId");
			        // Rebuilds the owner object as a flat JSON string in which every value becomes
			        // a quoted string: an owner with fields a:"x" and b:"y" gives
			        // {"a":"x","b":"y"}. It is built even when objectId is absent.
			        userAd.ownerPointerJson = "{";
			        int i =0;
			        for ( JsonValue entry = owner.child; entry != null; entry = entry.next ){
			        	// Commas go only between pairs, so one field gives no comma and an owner
			        	// with no fields gives "{}".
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
				// The flag is set only once the whole array is parsed, and NetworkManager is told
				// right after.
				populatedWorkshop = true;
				NetworkManager.FriendlyUserWorkshopParsed();
			}
			protected void ParseEntry(JsonValue entryValue) {
				UserWorkshopItemData userWorkshopItem = new UserWorkshopItemData();
				userWorkshopItem.objectId = entryValue.getString("objectId");
				userWorkshopItem.workshopItemId = entryValue.getString("workshopItemId");
				// Each entry must carry a location array, since get returns null when the key is
				// absent.
				userWorkshopItem.location = entryValue.get("location").asIntArray();
				userWorkshopItem.foreign = true;
				UserWorkshopItems.add(userWorkshopItem);
				Logger.Log("parsed workshop item from friend: " + userWorkshopItem.objectId);
			}
		};
	}

	public void ParseUserSales(String resultString, String successMessage) {
		// Set before parsing starts, so it reads true even when the reply holds no results.
		populatedSales = true;
		new JsonDataLoader(resultString, successMessage) {
			protected void HasResultArray() {
				sales.clear();
			}
			protected void ParseEntry(JsonValue entryValue) {
				SalesData item = new SalesData(entryValue);
				sales.add(item);
			}
			protected void FinishedParsingArray() {
			}
		};	
	}
	private static final String BOOKMARKS_FILE_NAME = "bookmarks.udb";
	public static HashMap<String,RemoteUserData>Bookmarks = new HashMap<String,RemoteUserData>(); 

	public static void SaveBookmarks() {
		Json json = new Json();
		// Wrapping entries under "results" gives the shape that LoadBookmarks hands to its loader.
		String output = "{\"results\":[";
		boolean first = true;
		
		for(RemoteUserData userad : Bookmarks.values())
		{
			// The first flag puts commas only between entries; an empty map writes {"results":[]}.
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
					RemoteUserData ad = json.fromJson(RemoteUserData.class, entry.toString());
					// Keyed by ownerId, so a later entry with the same owner replaces an earlier
					// one.
					Bookmarks.put(ad.ownerId, ad);
				}
			};
		}		
		// Logs even when the file was empty or absent, in which case Bookmarks is left unchanged.
		Logger.Log("loaded bookmarks: " +loadedData);
	}
	public static Array<RemoteUserData> GetBookmarks() {
		Array<RemoteUserData> bookmarks = new Array<RemoteUserData>();
		// Copies the values into a new array on each call; their order follows HashMap iteration,
		// which is unspecified.
		for(RemoteUserData userdata : Bookmarks.values())
		{
			bookmarks.add(userdata);
		}
		return bookmarks;
	}
}
