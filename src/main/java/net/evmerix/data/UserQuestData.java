/*
 * Holds one quest record parsed from a JSON string, plus a static map shared across the program
 * for such records. Populate fills the fields only when parsing yields a value, and leaves price
 * at its default.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;

import net.evmerix.base.Resources;

public class UserQuestData {
	public String questId, title, description, nodeId;
	public ArrayList<Integer> progress;
	public int price = 150;
	
	public void Populate(String json)
	{
		JsonReader jreader = Resources.GetJsonReader();
		JsonValue jsonValue = jreader.parse(json);

		if (jsonValue != null) {
			nodeId = jsonValue.getString("nodeId");				
			questId = jsonValue.getString("questId");
			title = jsonValue.getString("title");
			description = jsonValue.getString("description");
			progress = new ArrayList<Integer>();
			// The progress key is read without a presence check, so the JSON must carry it as an
			// integer array.
			int[] arr = jsonValue.get("progress").asIntArray();
			for (int i=0; i<arr.length; i++) { progress.add(arr[i]); }
		}	
	}
	
	public static HashMap<String, UserQuestData> UserQuests = new HashMap<String, UserQuestData>();

}
