/*
 * Describes a sprite sheet and its animation frame lists. Populate reads a JSON string and sets
 * each field to a default when its key is absent, using ParseIntegerArray to turn frame lists into
 * Integer arrays. GetLabel and GetMapOffset fill in missing values on first read so callers can
 * use them without null checks.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.Resources;

public class SpriteData {

	public String filtertype;
	public boolean filter;
	public String sprite;
	public String key;
	public int rows;
	public int framecap;
	public String ownId;
	public int width;
	public int height;
	public String label;
	public String GetLabel() 
	{
		// Stores "" on the first call, so label is no longer null afterwards and later calls
		// return that same string.
		if(label == null) return label = "";
		return label;
	}
	public int framesperrow;
	public int icon;
	public float animspeed;	
	public Array<Integer> idleframes;
	public Array<Integer> attackframes;
	public Array<Integer> damageframes;
	public Array<Integer> phase1idle;
	public Array<Integer> phase1damage;
	public Array<Integer> phase2idle;
	public Array<Integer> phase2damage;
	public Array<Integer> mapOffset;
	public SpriteData() {
		// Only this constructor sets filter to true; the JSON constructor leaves it false, since
		// Populate never reads it.
		filter = true;
		filtertype = "";
	}

	public SpriteData(String json) {
		Populate(json);
	}

	public void Populate(String json) {
		JsonReader jreader = Resources.GetJsonReader();
		JsonValue jsonValue = jreader.parse(json);
		// Unparseable or empty input returns early and leaves every field untouched.
		if(jsonValue == null) return;
		sprite = jsonValue.has("sprite") ? jsonValue.getString("sprite"):"";
		key = jsonValue.has("key") ? jsonValue.getString("key"):"";
		label = jsonValue.has("label") ? jsonValue.getString("label"):"";
		width = jsonValue.has("width") ? jsonValue.getInt("width"):0;
		height = jsonValue.has("height") ? jsonValue.getInt("height"):0;
		// Counts default to 1 and sizes to 0, so a sheet with no layout keys is treated as one row
		// of one frame.
		framesperrow = jsonValue.has("framesperrow") ? jsonValue.getInt("framesperrow"):1;
		animspeed = jsonValue.has("animspeed") ? jsonValue.getFloat("animspeed"):1;
		idleframes = jsonValue.has("idleframes") ? ParseIntegerArray(jsonValue.get("idleframes")):new Array<Integer>();
		attackframes = jsonValue.has("attackframes") ? ParseIntegerArray(jsonValue.get("attackframes")):new Array<Integer>();
		damageframes = jsonValue.has("damageframes") ? ParseIntegerArray(jsonValue.get("damageframes")):new Array<Integer>();
		phase1idle = jsonValue.has("phase1idle") ? ParseIntegerArray(jsonValue.get("phase1idle")):new Array<Integer>();
		phase1damage = jsonValue.has("phase1damage") ? ParseIntegerArray(jsonValue.get("phase1damage")):new Array<Integer>();
		phase2idle = jsonValue.has("phase2idle") ? ParseIntegerArray(jsonValue.get("phase2idle")):new Array<Integer>();
		phase2damage = jsonValue.has("phase2damage") ? ParseIntegerArray(jsonValue.get("phase2damage")):new Array<Integer>();
		mapOffset =	jsonValue.has("mapOffset") ? ParseIntegerArray(jsonValue.get("mapOffset")):new Array<Integer>();
		rows = jsonValue.has("rows") ? jsonValue.getInt("rows"):1;
		framecap = jsonValue.has("framecap") ? jsonValue.getInt("framecap"):0;
		icon = jsonValue.has("icon") ? jsonValue.getInt("icon"):0;
		filtertype = jsonValue.has("filtertype") ? jsonValue.getString("filtertype"):"";
		// ownId is set only when it is a string; otherwise it keeps its earlier value.
		if(jsonValue.has("ownId") && jsonValue.get("ownId").isString())
		ownId = jsonValue.getString("ownId");
	}

	public static Array<Integer> ParseIntegerArray(JsonValue jsonValue)
	{
		int[] intarrval = jsonValue.asIntArray();
		Array<Integer> intArray = new Array<Integer>();
		// A null result from asIntArray gives an empty array instead of failing.
		if(intarrval!= null)
		{
			for (int i = 0; i < intarrval.length; i++)
				intArray.add(intarrval[i]);
		}
		return intArray;
	}
	public Array<Integer> GetMapOffset()
	{
		if(mapOffset == null) {
			mapOffset = new Array<Integer>();
			mapOffset.add(0);
			mapOffset.add(0);
		}
		// Pads to at least two entries without trimming: [5] becomes [5,0], a null field becomes
		// [0,0], and [1,2,3] is kept as is.
		for(int i = mapOffset.size;i<2;i++)	mapOffset.add(0);
		return mapOffset;
	}

	
}
