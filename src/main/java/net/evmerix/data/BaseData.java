/*
 * Base for data records whose extra fields live in the addJson text. Each getter parses that text
 * on first use, caches the result and reads one named field through JsonDataLoader. addJson must
 * be set before the first getter call, since once parsing yields a value, later changes to addJson
 * are not read.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

public class BaseData
{
	public String addJson;
	
	private JsonValue _addJsonValue;
	
	private void SetupAddJsonValue()
	{
		if (_addJsonValue == null)
		{
			_addJsonValue = JsonDataLoader.GetJsonValueFromString(addJson);
		}
	}
	
	public int[] GetIntArray(String fieldName)
	{
		SetupAddJsonValue();
		return JsonDataLoader.GetJsonIntArrayProperty(_addJsonValue, fieldName);
	}
	
	public String GetAdditionalStringValue(String fieldName)
	{
		SetupAddJsonValue();
		return JsonDataLoader.GetJsonStringProperty(_addJsonValue, fieldName);
	}
	
	public Array<int[]> GetAdditionalArrayOfIntArraysValue(String fieldName)
	{
		SetupAddJsonValue();
		return JsonDataLoader.GetArrayOfIntArrays(_addJsonValue, fieldName);
	}
	
	public int GetAdditionalIntValue(String fieldName)
	{
		SetupAddJsonValue();
		Integer val = JsonDataLoader.GetJsonIntProperty(_addJsonValue, fieldName);
		// A missing int field reads as 0, which can't be told apart from a stored 0.
		return val != null ? val : 0;
	}
	
	public Boolean GetAdditionalBooleanValue(String fieldName)
	{
		SetupAddJsonValue();
		return JsonDataLoader.GetJsonBooleanProperty(_addJsonValue, fieldName);
	}
	
	public float GetAdditionalFloatValue(String fieldName)
	{
		SetupAddJsonValue();
		Float val = JsonDataLoader.GetJsonFloatProperty(_addJsonValue, fieldName);
		return val != null ? val : 0;
	}
}
