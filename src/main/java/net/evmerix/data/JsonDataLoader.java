/*
 * Parses JSON arrays, usually taken from a server reply wrapped in a "result" or "results" key,
 * and hands each array element to overridable hooks. Callers subclass it anonymously, override
 * ParseEntry and optionally HasResultArray and FinishedParsingArray, and construct it with a
 * string or a JsonValue. The constructor does all the parsing immediately. The static getters read
 * one typed property and fall back to a default when it is missing or has the wrong type.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.Resources;

public class JsonDataLoader 
{
	/**
	 * Envelope keys tried by ParseJsonResultGroup: "result" wins when present, otherwise "results"
	 * is looked up.
	 */
	private static final String RESULT = "result";
	private static final String RESULTS = "results";
	
	/**
	 * Called once per array element with a detached copy of that element; the default does
	 * nothing.
	 */
	protected void ParseEntry(JsonValue entryValue)
	{
		
	}
	
	/**
	 * Called once before the first entry, and only when an array was actually found, so overrides
	 * can reset their state here without losing it on a failed reply.
	 */
	protected void HasResultArray()
	{
		
	}
	
	/**
	 * Called after the last entry, only on the same successful path as HasResultArray.
	 */
	protected void FinishedParsingArray()
	{
		
	}
	
	/**
	 * Null or empty input is not parsed; a new string-typed JsonValue is returned instead.
	 */
	public static JsonValue GetJsonValueFromString(String json)
	{
		if (json != null && json.length() > 0)
		{
			JsonReader jreader =  Resources.GetJsonReader();
			return jreader.parse(json);
		}
		else
			return new JsonValue("");
	}
	
	/**
	 * Returns null unless the key exists and holds a string; the int and float getters below apply
	 * the same rule with a number check.
	 */
	public static String GetJsonStringProperty(JsonValue jsonValue, String key)
	{
		if (jsonValue != null && jsonValue.has(key) && jsonValue.get(key).isString())
		{
			return jsonValue.getString(key);
		}
		else
			return null;
	}
	
	public static Integer GetJsonIntProperty(JsonValue jsonValue, String key)
	{
		if (jsonValue != null && jsonValue.has(key) && jsonValue.get(key).isNumber())
		{
			return jsonValue.getInt(key);
		}
		else
			return null;
	}
	
	public static Float GetJsonFloatProperty(JsonValue jsonValue, String key)
	{
		if (jsonValue != null && jsonValue.has(key) && jsonValue.get(key).isNumber())
		{
			return jsonValue.getFloat(key);
		}
		else
			return null;
	}
	
	/**
	 * Unlike the other scalar getters, a missing or non-boolean value yields false rather than
	 * null.
	 */
	public static Boolean GetJsonBooleanProperty(JsonValue jsonValue, String key)
	{
		if (jsonValue != null && jsonValue.has(key) && jsonValue.get(key).isBoolean())
		{
			return jsonValue.getBoolean(key);
		}
		else
			return false;
	}

	/**
	 * A missing or non-array value yields an empty array, so callers can iterate without a null
	 * check.
	 */
	public static int[] GetJsonIntArrayProperty(JsonValue jsonValue, String key)
	{
		if (jsonValue != null && jsonValue.has(key) && jsonValue.get(key).isArray())
		{
			return jsonValue.get(key).asIntArray();
		}
		else
			return new int[0];
	}

	/**
	 * Keeps only elements that are themselves arrays, for example [[1,2],3,[4]] gives {1,2} and
	 * {4}; the result is empty, never null, when the key is absent.
	 */
	public static Array<int[]> GetArrayOfIntArrays(JsonValue jsonValue, String key)
	{
		final Array<int[]> array = new Array<int[]>();
		
		if (jsonValue != null && jsonValue.has(key) && jsonValue.get(key).isArray())
		{
			ParseJsonValueArray(jsonValue.get(key), new JsonDataLoader()
			{
				@Override
				protected void ParseEntry(JsonValue entryValue) 
				{
					if (entryValue != null && entryValue.isArray())
					{
						int[] intArr = entryValue.asIntArray();
						if (intArr != null)
							array.add(entryValue.asIntArray());
					}
				}
			});
		}
		
		return array;
	}
	
	public JsonDataLoader()
	{
		
	}
	
	/**
	 * Parsing runs inside this constructor, so overridden hooks execute before any subclass
	 * constructor body or field initializer.
	 */
	public JsonDataLoader(String json, String successMessage)
	{
		ParseJsonResultGroup(json, successMessage, this);
	}
	
	public JsonDataLoader(String json)
	{
		ParseJsonResultGroup(json, "", this);
	}
	
	public JsonDataLoader(JsonValue jsonValue)
	{
		ParseJsonValueArray(jsonValue, this);
	}
	
	/**
	 * Strips every occurrence of the success prefix, parses the rest, then accepts the envelope
	 * value either as a real array or as a string holding array JSON. Any other value type leaves
	 * arrayValue null, and then no hook is called.
	 */
	private static void ParseJsonResultGroup(String jsonStringResult, String successMessage, final JsonDataLoader jsonLoader)
	{
		String cleaned = jsonStringResult.replace(successMessage, "");
		JsonReader jreader = Resources.GetJsonReader();
		JsonValue jsonValue = jreader.parse(cleaned);
		
		if (jsonValue != null)
		{
			String resultKey;
			if (jsonValue.has(RESULT))
			{
				resultKey = RESULT;
			}
			else
			{
				resultKey = RESULTS;
			}
			
			if (jsonValue.has(resultKey))
			{
				JsonValue arrayValue = null;
				if (jsonValue.get(resultKey).isArray())
				{
					// json array
					arrayValue = jsonValue.get(resultKey);
				}
				else if (jsonValue.get(resultKey).isString())
				{
					// string representation of json array
					arrayValue = jreader.parse(jsonValue.getString(resultKey));
				}
				
				ParseJsonValueArray(arrayValue, jsonLoader);
			}
		}
	}
	
	private static void ParseJsonValueArray(JsonValue jsonArrayValue, JsonDataLoader jsonLoader)
	{
		if (jsonArrayValue != null && jsonArrayValue.isArray())
		{	
			jsonLoader.HasResultArray();
			JsonReader jreader =  Resources.GetJsonReader();
			// go through each json entry
			for(JsonValue entry = jsonArrayValue.child; entry != null; entry = entry.next)
			{
				// Serializing and re-parsing gives ParseEntry a standalone value that is not
				// linked to its siblings in the array.
				JsonValue entryValue = jreader.parse(entry.toString());
				jsonLoader.ParseEntry(entryValue);
			}
			jsonLoader.FinishedParsingArray();
		}
	}
}
