/*
 * Holds one monster's identity fields and reads its stats, sounds and types lazily from addJson
 * through the BaseData getters. ParseMonsterData fills the shared MonsterStatsDictionary from a
 * server reply, keyed by monsterId. Lookups go through that map by id or by sprite. The
 * scaled-stat methods multiply the base stats by static scale factors that PopulateStatScales may
 * replace for all monsters at once.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Iterator;

public class MonsterStatsData extends BaseData
{
	/**
	 * Type codes returned by GetType; NORMAL_TYPE is used when the entry has no "type" value.
	 */
	public static final String WATER_TYPE = "d";
	public static final String NORMAL_TYPE = "a";
	public static final String SLASH_TYPE = "b";
	public static final String SMASH_TYPE = "c";
	private static final String STRENGTH = "str";
	private static final String HEALTH = "hp";
	private static final String DEFENSE = "def";
	private static final String DEFENSE_SOUND = "defenseSound";
	private static final String DEATH_SOUND = "deathSound";
	private static final String ATTACK_SOUND = "attackSound";
	
	/**
	 * Static and shared by every monster; these defaults apply until PopulateStatScales runs. The
	 * float literals widen to doubles, so .55f is about 0.5500000119.
	 */
	private static double STRENGTH_SCALE = .55f;
	private static double DEFENSE_SCALE = 1.25;
	private static double HEALTH_SCALE = 1.4f;
	
	public String monsterId;
	public String sprite;
	public String name;
	public String description;
	public String attackSound;
	public String deathSound;
	public String defenseSound;
	
	public static HashMap<String, MonsterStatsData> MonsterStatsDictionary;
	public static boolean Populated = false;
	
	static
	{
		MonsterStatsDictionary = new HashMap<String, MonsterStatsData>();
	}
	
	/**
	 * Overwrites the three scales from the settings object: health from n1, strength from n2,
	 * defense from n3.
	 */
	public static void PopulateStatScales(SettingsData setting)
	{
		HEALTH_SCALE = setting.n1;
		STRENGTH_SCALE = setting.n2;
		DEFENSE_SCALE = setting.n3;
	}
	
	/**
	 * Never drops below the base strength: with strength 4 and scale 0.55, level 3 gives
	 * ceil(6.6)=7, while level 1 gives ceil(2.2)=3 and is raised to 4.
	 */
	public int GetScaledStrength(int level)
	{
		return (int)Math.max(GetStrength(), Math.ceil(GetStrength() * level * STRENGTH_SCALE));
	}
	
	public int GetScaledDefense(int level)
	{
		// No floor here: defense 2 at level 3 with scale 1.25 gives ceil(7.5)=8, and level 0 gives
		// 0.
		return (int)Math.ceil(GetDefense() * level * DEFENSE_SCALE);
	}
	
	/**
	 * Health 10 at level 1 with the default 1.4f scale computes about 13.9999998, which ceil
	 * rounds to 14.
	 */
	public int GetScaledHealth(int level)
	{
		return (int)Math.ceil(GetHealth() * level * HEALTH_SCALE);
	}
	
	/**
	 * The base stats default to 1 when the key is absent, so the scaled values stay positive for
	 * levels of 1 or more.
	 */
	public int GetStrength()
	{
		Integer value = GetAdditionalIntValue(STRENGTH);
		return value != null ? value : 1;
	}
	
	public String GetAttackSound()
	{
		String attackSound = GetAdditionalStringValue(ATTACK_SOUND);
		return attackSound != null ? attackSound : "";
	}
	
	public String GetDefenseSound()
	{
		String defenseSound = GetAdditionalStringValue(DEFENSE_SOUND);
		return defenseSound != null ? defenseSound : "";
	}
	
	public String GetDeathSound()
	{
		String deathSound = GetAdditionalStringValue(DEATH_SOUND);
		return deathSound != null ? deathSound : "";
	}
	
	public int GetDefense()
	{
		Integer value = GetAdditionalIntValue(DEFENSE);
		return value != null ? value : 1;
	}
	
	public int GetHealth()
	{
		Integer value = GetAdditionalIntValue(HEALTH);
		return value != null ? value : 1;
	}
	
	public String GetType()
	{
		String type = NORMAL_TYPE;
		String parsedType = GetAdditionalStringValue("type");
		if (parsedType != null)
			type = parsedType;
		return type;
	}
	
	/**
	 * Defaults to an empty string when there is no "special" value.
	 */
	public String GetSpecialType()
	{
		String specialType = "";
		String parsedType = GetAdditionalStringValue("special");
		if (parsedType != null)
			specialType = parsedType;
		return specialType;
	}
	
	public static boolean HasMonsterId(String key)
	{
		if (MonsterStatsDictionary.containsKey(key))
			return true;
		else
			return false;
	}
	
	public static MonsterStatsData GetMonsterStatsData(String key)
	{
		if (HasMonsterId(key))
			return MonsterStatsDictionary.get(key);
		else
			return null;
	}
	
	/**
	 * The success prefix is stripped before the reply is parsed; parsing happens inside the
	 * anonymous loader's constructor.
	 */
	public static void ParseMonsterData(String jsonStringResult)
	{
		new JsonDataLoader(jsonStringResult, "getMonsterData:success:")
		{
			@Override
			protected void HasResultArray()
			{
				// Clearing happens only after an array is found, so a malformed reply keeps the
				// previous monsters.
				MonsterStatsDictionary.clear();
			}
			
			@Override
			protected void FinishedParsingArray()
			{
				MonsterStatsData.Populated = true;
			}
			
			@Override
			protected void ParseEntry(JsonValue entryValue) 
			{
				MonsterStatsData monsterData = new MonsterStatsData();
				// getString throws when a key is missing, so every entry must carry monsterId,
				// sprite, name, description and addJson.
				monsterData.monsterId = entryValue.getString("monsterId");
				monsterData.sprite = entryValue.getString("sprite");
				monsterData.name = entryValue.getString("name");
				monsterData.description = entryValue.getString("description");
							
				monsterData.addJson = entryValue.getString("addJson");
				
				// A repeated monsterId overwrites the earlier entry.
				MonsterStatsDictionary.put(monsterData.monsterId, monsterData);
			}
		};
	}

	/**
	 * Linear scan; if several monsters share a sprite, the one returned depends on HashMap
	 * iteration order.
	 */
	public static MonsterStatsData GetMonsterStatsWithSprite(String sprite)
	{
		  Iterator<MonsterStatsData> iterator = MonsterStatsDictionary.values().iterator();
		  while (iterator.hasNext())
		  {
			  MonsterStatsData data = iterator.next();
			  if (data.sprite != null && data.sprite.equals(sprite))
				  return data;
		  }
		  
		  return null;
	}
}
