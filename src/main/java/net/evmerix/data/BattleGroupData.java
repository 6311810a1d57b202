/*
 * Stores battle spawn groups by group id, loaded from a server result. It also maps a monster
 * sprite name to a group whose "enemy" field names a monster using that sprite. When no stored
 * group matches, GenerateBattleGroupFromSprite can build a one-off group in the same addJson form.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

/**
 * Spawn group in battle.
 */
public class BattleGroupData extends BaseData
{
	public String groupId;

	
	private static HashMap<String, BattleGroupData> BattleGroupDictionary = new HashMap<String, BattleGroupData>();
	public static boolean Populated;
	
	public static boolean HasBattleGroupId(String battleGroupId)
	{
		return BattleGroupDictionary.containsKey(battleGroupId);
	}
	
	public static BattleGroupData GetBattleGroupData(String battleGroupId)
	{
		return HasBattleGroupId(battleGroupId) ? BattleGroupDictionary.get(battleGroupId) : null;
	}
	
	public static void ParseBattleGroupData(String result)
	{
		new JsonDataLoader(result, "getBattleGroupData:success:")
		{
			@Override
			protected void HasResultArray()
			{
				// Cleared only when a result array arrives; Populated is then set after all
				// entries are parsed.
				BattleGroupDictionary.clear();
			}
			
			@Override
			protected void FinishedParsingArray()
			{
				Populated = true;
			}

			@Override
			protected void ParseEntry(JsonValue entryValue)
			{
				BattleGroupData newBattleGroupData = new BattleGroupData();
				newBattleGroupData.groupId = entryValue.getString("groupId");
				newBattleGroupData.addJson = entryValue.getString("addJson");
				// A repeated groupId overwrites the earlier entry.
				BattleGroupDictionary.put(newBattleGroupData.groupId, newBattleGroupData);
			}
		};
	}
	
	public static BattleGroupData FindBattleGroupWithSprite(String monsterSpriteName)
	{
		BattleGroupData groupWithMonster = null;
		// HashMap iteration order is unspecified, so with several matching groups any one of them
		// may be returned; null means none matched.
		for (BattleGroupData group : BattleGroupDictionary.values())
		{
			String enemyMonsterId = group.GetAdditionalStringValue("enemy");
			if (MonsterStatsData.HasMonsterId(enemyMonsterId) && monsterSpriteName.equals(MonsterStatsData.GetMonsterStatsData(enemyMonsterId).sprite))
			{
				groupWithMonster = group;
				return groupWithMonster;
			}
		}
		return groupWithMonster;
	}
	
	public static BattleGroupData GenerateBattleGroupFromSprite(String monsterSpriteName)
	{
		MonsterStatsData monsterData = MonsterStatsData.GetMonsterStatsWithSprite(monsterSpriteName);
		BattleGroupData newGroup = null;
		if (monsterData != null)
		{
			newGroup = new BattleGroupData();
			newGroup.groupId = "generatedGroup";
			// Monster id m01 yields {"enemy":"m01"}, which GetAdditionalStringValue("enemy") reads
			// back; the group is not added to the dictionary.
			newGroup.addJson = "{\"enemy\":\"" + monsterData.monsterId + "\"}";
		}
		return newGroup;
	}
}
