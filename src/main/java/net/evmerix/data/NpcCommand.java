/*
 * Reads one scripted NPC command from a JSON object; each field is set only when its key is
 * present, and missing keys leave null, 0 or false.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.JsonValue;

public class NpcCommand 
{
	public String command;
	public float numValue;
	public String stringValue;
	public boolean expires;
	
	public NpcCommand(JsonValue entryValue)
	{
		if (entryValue.has("command") && entryValue.get("command").isString())
		{
			this.command = entryValue.getString("command");
		}
		
		if (entryValue.has("numval") && entryValue.get("numval").isNumber())
		{
			this.numValue = entryValue.getFloat("numval");
		}
		
		// Unlike the other keys, stringval is read without a type check.
		if (entryValue.has("stringval"))
		{
			this.stringValue = entryValue.getString("stringval");
		}
		
		if (entryValue.has("expires") && entryValue.get("expires").isBoolean())
		{
			this.expires = entryValue.getBoolean("expires");
		}
	}
}
