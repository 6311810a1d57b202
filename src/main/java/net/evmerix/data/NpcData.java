/*
 * Builds NpcData in two ways. The JsonValue constructor reads a bundled entry key by key. The
 * server path sets addJson and commandJson and then calls ParseJson, which derives most fields
 * through the BaseData getters and builds npcCommands from commandJson. Both paths store results
 * in the shared Npcs map, and GetNpcsForMap filters that map by map name.
 */
package net.evmerix.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

import net.evmerix.base.Logger;
import net.evmerix.base.Resources;
import net.evmerix.parse.Parse;

/**
 * NPC definitions keyed by label in Npcs. They are filled from the bundled json/npc.json or
 * from a server result.
 */
public class NpcData extends BaseData 
{
	/**
	 * ParseLocalNpcJsonData replaces this map outright, while ParseNpcDataJson only adds or
	 * overwrites entries.
	 */
	public static HashMap<String, NpcData> Npcs;

	public String key;
	public String label;
	public String sprite;
	public String map;
	/** [x, y] **/
	public int[] coordinate;
	public String requirementDialogue;
	/**
	 * Stays -1 unless the entry supplies a portrait.
	 */
	public int requirementPortrait = -1;
	public int softReward;
	public int level;
	public boolean forceInteract;
	public Array<int[]> itemRequirements;
	public int generatorRequirement;
	public int maximumGeneratorRequirement;
	public int xpReward;
	public String requireId;
	public boolean mirrored;
	public int[] defaultAnimation;
	/**
	 * Default kept for bundled entries that omit touchDistance.
	 */
	public float touchDistance = 2.01f;
	public float animationSpeed;
	public boolean obstruct = true;
	public int softRequirement;
	public Array<int[]> itemRewards;
	public int hardReward;
	/**
	 * Raw JSON text that ParseCommandsJson turns into npcCommands.
	 */
	public String commandJson;
	/**
	 * Created at declaration so both parsing paths can add to it without a null check.
	 */
	public Array<NpcCommand> npcCommands = new Array<NpcCommand>();
	
	static
	{
		Npcs = new HashMap<String, NpcData>();
	}
	
	public NpcData()
	{
	
	}
	
	/**
	 * Every key is optional; an absent key keeps the field's declared default, such as obstruct
	 * true or requirementPortrait -1.
	 */
	public NpcData(JsonValue jsonEntry)
	{
		this();
		if (jsonEntry.has("label"))
		{
			this.label = jsonEntry.getString("label");
		}

		if (jsonEntry.has("sprite"))
		{
			this.sprite = jsonEntry.getString("sprite");
		}
		
		if (jsonEntry.has("map"))
		{
			this.map = jsonEntry.getString("map");
		}
		
		if (jsonEntry.has("level"))
		{
			this.level = jsonEntry.getInt("level");
		}
		
		if (jsonEntry.has("forceInteract"))
		{
			this.forceInteract = jsonEntry.getBoolean("forceInteract");
		}
		
		if (jsonEntry.has("requirementDialogue"))
		{
			this.requirementDialogue = jsonEntry.getString("requirementDialogue");
		}
		
		if (jsonEntry.has("softReward"))
		{
			this.softReward = jsonEntry.getInt("softReward");
		}
		
		if (jsonEntry.has("generatorRequirement"))
		{
			this.generatorRequirement = jsonEntry.getInt("generatorRequirement");
		}
		
		if (jsonEntry.has("maximumGeneratorRequirement"))
		{
			this.maximumGeneratorRequirement = jsonEntry.getInt("maximumGeneratorRequirement");
		}
		
		if (jsonEntry.has("xpReward"))
		{
			this.xpReward = jsonEntry.getInt("xpReward");
		}
		
		if (jsonEntry.has("touchDistance"))
		{
			this.touchDistance = jsonEntry.getFloat("touchDistance");
		}
		
		if (jsonEntry.has("mirrored"))
		{
			this.mirrored = jsonEntry.getBoolean("mirrored");
		}
		
		if (jsonEntry.has("animationSpeed"))
		{
			this.animationSpeed = jsonEntry.getFloat("animationSpeed");
		}
		
		// Unlike defaultAnimation, coordinate is converted without an array check.
		if (jsonEntry.has("coordinate"))
		{
			this.coordinate = jsonEntry.get("coordinate").asIntArray();
		}
		
		if (jsonEntry.has("defaultAnimation"))
		{
			if (jsonEntry.get("defaultAnimation").isArray())
				this.defaultAnimation = jsonEntry.get("defaultAnimation").asIntArray();
		}
		
		if (jsonEntry.has("requireId"))
		{
			this.requireId = jsonEntry.getString("requireId");
		}
		
		if (jsonEntry.has("requirementPortrait"))
		{
			this.requirementPortrait = jsonEntry.getInt("requirementPortrait");
		}
		
		if (jsonEntry.has("obstruct"))
		{
			this.obstruct = jsonEntry.getBoolean("obstruct");
		}
		
		// Always non-null after this constructor, even when the entry has no requirements.
		itemRequirements = new Array<int[]>();
		if (jsonEntry.has("itemRequirements") && jsonEntry.get("itemRequirements").isArray())
		{
			new JsonDataLoader(jsonEntry.get("itemRequirements"))
			{
				@Override
				protected void ParseEntry(JsonValue jsonEntry)
				{
					// Only the first two numbers of each pair are kept, and shorter entries are
					// skipped: [[5,2,9],[7]] yields just {5,2}.
					if (jsonEntry.isArray() && jsonEntry.size > 1)
					{
						int[] req = {jsonEntry.getInt(0), jsonEntry.getInt(1)};
						itemRequirements.add(req);
					}
				}
			};
		}
		
		if (jsonEntry.has("commands") && jsonEntry.get("commands").isArray())
		{
			this.npcCommands.clear();
			new JsonDataLoader(jsonEntry.get("commands"))
			{
				@Override
				protected void ParseEntry(JsonValue jsonEntry)
				{
					// npcCommands resolves to the enclosing NpcData's field, because the anonymous
					// loader declares none; this inner jsonEntry is the command element, not the
					// outer entry.
					npcCommands.add(new NpcCommand(jsonEntry));
				}
			};
		}
		
		Logger.Log(this.label);
		VerifyCommands(npcCommands);
	}
	
	/**
	 * commandJson goes through the string constructor, so it must be an object whose "result" or
	 * "results" holds the command array, or a string containing it; a bare array adds no commands.
	 */
	private void ParseCommandsJson()
	{
		npcCommands.clear();
		if (commandJson != null && commandJson.length() > 0)
		{
			new JsonDataLoader(commandJson)
			{
				@Override
				protected void ParseEntry(JsonValue entryValue)
				{
					if (entryValue != null)
						npcCommands.add(new NpcCommand(entryValue));
				}
			};
		}
		
		Logger.Log(NpcData.this.label);
		VerifyCommands(npcCommands);
	}
	
	private static void VerifyCommands(Array<NpcCommand> commands)
	{
	}
	
	/**
	 * Matches case-insensitively and requires a non-null command. playsound, say, submitid and
	 * startbattle without a stringValue log an error and exit the app, and unknown commands pass
	 * without output.
	 */
	private static void VerifyCommand(NpcCommand commandData)
	{
		String _currentCommand = commandData.command.toLowerCase();
		
		if (_currentCommand.equals("disableplayer"))
			Logger.Log("Verified command: disableplayer");
		else if (_currentCommand.equals("enableplayer"))
			Logger.Log("Verified command: enableplayer");
		else if (_currentCommand.equals("focusonme"))
			Logger.Log("Verified command: focusonme");
		else if (_currentCommand.equals("jump"))
			Logger.Log("Verified command: jump");
		else if (_currentCommand.equals("walk"))
		{

		}
		else if (_currentCommand.equals("face"))
			Logger.Log("Verified command: face");
		else if (_currentCommand.equals("playsound"))
		{
			if (commandData.stringValue != null)
				Logger.Log("Verified command: playsound");
			else
			{
				Logger.Log("ERROR! playsound npc command missing string value!");
				Gdx.app.exit();
			}
		}
		else if (_currentCommand.equals("say"))
		{

			if (commandData.stringValue != null)
				Logger.Log("Verified command: say");
			else
			{
				Logger.Log("ERROR! say npc command missing string value!");
				Gdx.app.exit();
			}
		}
		else if (_currentCommand.equals("showquest"))
			Logger.Log("Verified command: showquest");
		else if (_currentCommand.equals("submitid"))
		{
			if (commandData.stringValue != null)
				Logger.Log("Verified command: submitId");
			else
			{
				Logger.Log("ERROR! submitId npc command missing string value!");
				Gdx.app.exit();
			}
		}
		else if (_currentCommand.equals("wait"))
			Logger.Log("Verified command: wait");
		else if (_currentCommand.equals("setanim"))
		{

		}
		else if (_currentCommand.equals("showtutorial"))
		{

		}
		else if (_currentCommand.equals("startbattle"))
		{
			if (commandData.stringValue != null)
				Logger.Log("Verified command: startbattle");
			else
			{
				Logger.Log("ERROR! startbattle npc command missing string value!");
				Gdx.app.exit();
			}
		}
	}
	
	/**
	 * Expects addJson and commandJson to be set first. Commands are rebuilt before the scalar
	 * fields are read.
	 */
	public void ParseJson()
	{
		this.ParseCommandsJson();
		this.level = GetAdditionalIntValue("level");
		this.requirementDialogue = GetAdditionalStringValue("requirementDialogue");
		this.requirementPortrait = GetAdditionalIntValue("requirementPortrait");
		this.softReward = GetAdditionalIntValue("softReward");
		this.hardReward = GetAdditionalIntValue("hardReward");
		this.xpReward = GetAdditionalIntValue("xpReward");
		this.softRequirement = GetAdditionalIntValue("softRequirement");
		this.forceInteract =  this.GetAdditionalBooleanValue("forceInteract");
		this.itemRewards = GetAdditionalArrayOfIntArraysValue("itemRewards");
		this.itemRequirements = GetAdditionalArrayOfIntArraysValue("itemRequirements");
		this.requireId = GetAdditionalStringValue("requireId");
		this.obstruct =  this.GetAdditionalBooleanValue("obstruct");
		this.defaultAnimation = GetIntArray("defaultAnimation");
		this.mirrored = GetAdditionalBooleanValue("mirrored");
		this.animationSpeed = this.GetAdditionalFloatValue("animationSpeed");
	}
	
	/**
	 * Order follows HashMap iteration, so the result order is not defined; a null map never
	 * matches.
	 */
	public static Array<NpcData> GetNpcsForMap(String mapName)
	{
		Array<NpcData> npcs = new Array<NpcData>();
		
		for (NpcData npc : Npcs.values())
		{
			if (npc.map != null && npc.map.equals(mapName))
			{
				npcs.add(npc);
			}
		}
		
		return npcs;
	}

	public static void ParseLocalNpcJsonData()
	{
		Npcs = new HashMap<String, NpcData>();
		
		// Gdx.files.internal reads the bundled asset. Without a "data" array the fresh map stays
		// empty.
		JsonValue jsonValue = Resources.GetJsonReader().parse(Gdx.files.internal("json/npc.json"));
		
		if (jsonValue.has("data"))
		{
			JsonValue data = jsonValue.get("data");
			if (data.isArray())
			{
				new JsonDataLoader(data)
				{
					@Override
					protected void ParseEntry(JsonValue entry)
					{
						NpcData npc = new NpcData(entry);
						// Entries without a non-empty label are dropped, and a repeated label
						// overwrites the earlier one.
						if (npc.label != null && npc.label.length() > 0)
							Npcs.put(npc.label, npc);
					}
				};
			}
		}
	}
	
	/**
	 * Does not clear Npcs, so server entries merge with existing ones and overwrite by label.
	 */
	public static void ParseNpcDataJson(String resultJson)
	{
		new JsonDataLoader(resultJson, "getNpcData:success:")
		{
			@Override
			protected void HasResultArray()
			{
				
				// Set as soon as an array is found, before any entry is parsed and even if the
				// array is empty.
				Parse.NpcDataReceived = true;
			}
			
			@Override
			protected void ParseEntry(JsonValue entryValue) 
			{
				NpcData npcData = new NpcData();
				// getString throws on a missing key, so addJson, commandJson and label are
				// mandatory in server entries, while sprite, map and coordinate are guarded.
				npcData.addJson = entryValue.getString("addJson");
				npcData.commandJson = entryValue.getString("commandJson");
				npcData.label = entryValue.getString("label");
				if (entryValue.has("sprite"))
					npcData.sprite = entryValue.getString("sprite");
				if(entryValue.has("map"))
					npcData.map = entryValue.getString("map");
				if (entryValue.has("coordinate") && entryValue.get("coordinate") != null)
					npcData.coordinate = entryValue.get("coordinate").asIntArray();
				// Must run after addJson and commandJson are assigned above, since it reads both.
				npcData.ParseJson();
				
				Npcs.put(npcData.label, npcData);
			}
		};
	}
}
