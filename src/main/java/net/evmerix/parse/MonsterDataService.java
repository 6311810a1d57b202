package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;
import net.evmerix.data.BattleGroupData;
import net.evmerix.data.MonsterStatsData;

/**
 * Fetches the monsters and the battle groups. Both are polled until they arrive; one request is in
 * flight at a time, and tries are at least 2500 ms apart.
 */
public class MonsterDataService extends BaseService
{
	private static MonsterDataService _instance = new MonsterDataService();
	private static long _nextTryTime;

	public static void GetMonsterData()
	{
		Request("functions/getMonsterData");
	}

	public static void GetBattleGroups()
	{
		Request("functions/getBattleGroupData");
	}

	private static void Request(String function)
	{
		if (!_instance._busy && TimeUtils.millis() > _nextTryTime)
		{
			_nextTryTime = TimeUtils.millis() + 2500;
			_instance.MakeHttpPostRequest(Parse.Server + function, "{}");
		}
	}

	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		String result = httpResponse.getResultAsString();
		if (httpResponse.getStatus().getStatusCode() == 200)
		{
			if (result.contains("getMonsterData:success:"))
				MonsterStatsData.ParseMonsterData(result);
			else if (result.contains("getBattleGroupData:success:"))
				BattleGroupData.ParseBattleGroupData(result);
		}
		else
		{
			Logger.Log("monster data response: " + result);
		}
		_nextTryTime = 0;
	}
}
