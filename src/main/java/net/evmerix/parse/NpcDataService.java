package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;
import net.evmerix.data.NpcData;

/**
 * Fetches the server's NPC data, which merges over json/npc.json, and turns in quests.
 */
public class NpcDataService extends BaseService
{
	private static NpcDataService _instance = new NpcDataService();
	private static NpcDataService _questInstance = new NpcDataService();
	private static long _nextTryTime;

	/**
	 * Polled until Parse.NpcDataReceived; tries are at least 2500 ms apart.
	 */
	public static void GetNpcData()
	{
		if (!_instance._busy && TimeUtils.millis() > _nextTryTime)
		{
			_nextTryTime = TimeUtils.millis() + 2500;
			_instance.MakeHttpPostRequest(Parse.Server + "functions/getNpcData", "{}");
		}
	}

	/**
	 * Hands the quest's items ({item id, amount} each) to the server, which pays the quest's
	 * reward; the caller has already spent them locally.
	 */
	public static void QuestTurnIn(Array<int[]> itemRequirements)
	{
		String items = "";
		for (int[] requirement : itemRequirements)
		{
			items += (items.length() > 0 ? "," : "") + "[" + requirement[0] + "," + requirement[1] + "]";
		}
		_questInstance.MakeHttpPostRequest(Parse.Server + "functions/questTurnIn", "{\"items\":[" + items + "]}");
	}

	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		String result = httpResponse.getResultAsString();
		if (httpResponse.getStatus().getStatusCode() == 200 && result.contains("getNpcData:success:"))
		{
			NpcData.ParseNpcDataJson(result);
		}
		else if (httpResponse.getStatus().getStatusCode() == 200 && result.contains("questTurnIn:success:"))
		{
			// The reward is the server's to pay; the new balance comes with the next economy reply.
			// Uncommitted gains go first, so the balance shown keeps them (a plain re-read would
			// show the server's balance without them until the next commit).
			UserEconomyService.CommitEconomy();
			UserEconomyService.GetEconomy();
		}
		else
		{
			Logger.Log("npc data response: " + result);
		}
	}
}
