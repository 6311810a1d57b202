/*
 * Calls server cloud functions for achievement definitions, per-user progress, progress updates
 * and claims, all through one shared instance that the static block stores in Parse. Each request
 * goes through BaseService, which holds _busy true until a callback arrives. IsBusy also honours a
 * one-second cooldown that is set only by the two fetch calls. UpdateAchievementService, called
 * repeatedly, fetches definitions first and progress only once definitions are populated.
 * ResponseComplete routes each 200 response by a "name:success:" marker in its body to the
 * matching parser, and only logs other statuses.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.data.AchievementData;
import net.evmerix.data.AchievementProgress;
import net.evmerix.data.JsonDataLoader;
import net.evmerix.ui.window.UIWindowAchievements;
import net.evmerix.ui.window.UIWindowCurrency;

public class AchievementService extends BaseService
{
	//Cat ids
	public static final int MONSTER = 0;
	/**
	 * Category ids, sent as "cat" by UpdateProgress.
	 */
	public static final int LEVEL = 2;
	public static final int TREASURE = 3;
	public static final int GOLD = 4;
	public static final int ITEMQUEST = 5;
	
	/**
	 * Milliseconds after a fetch during which IsBusy stays true.
	 */
	private static final long COOLDOWN = 1000;
	/**
	 * Absolute time in ms until which IsBusy reports busy; it starts at 0, so the first call is
	 * not held back.
	 */
	private static long _cooldown;

	/**
	 * Runs on class load, so the shared instance exists before any static method below reaches it.
	 */
	static
	{
			Parse.AchievementServiceInstance = new AchievementService();
	}
	
	/**
	 * Updates the achievement service.
	 */
	public static void UpdateAchievementService()
	{
		// Sends at most one request per call, and progress only after AchievementData is
		// populated.
		if(!AchievementService.IsBusy())
		{
			if(!AchievementData.Populated)
			{
				AchievementService.GetAchievements();
			}
			else if(!AchievementProgress.Populated)
			{
				AchievementService.GetAchievementProgress();
			}
		}
	}
	
	/**
	 * Whether the achievement service is busy or not.
	 *
	 * @return true, if the achievement service is busy
	 */
	public static boolean IsBusy()
	{
		// Example: GetAchievements at 5000 ms sets _cooldown to 6000, so this stays true until
		// 6000 ms even if the response came back earlier.
		return Parse.AchievementServiceInstance._busy || TimeUtils.millis() < _cooldown;
	}
	
	public static void GetAchievements()
	{
		// Checks busy again so direct callers cannot overlap requests; does nothing once
		// definitions are populated.
		if(!IsBusy() && !AchievementData.Populated)
		{
			Parse.AchievementServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getAchievements", "{}");
			_cooldown = TimeUtils.millis() + COOLDOWN;
		}
	}

	/**
	 * Update achievement progress.
	 *
	 * @param cat the achievement category
	 * @param amount the amount
	 */
	public static void UpdateProgress(int cat, int amount)
	{
		// Sends the flag "t" as false.
		UpdateProgress(cat, amount, false);
	}
	
	/**
	 * Run the function to update achievement progress asynchronously.
	 *
	 * @param cat the achievement category
	 * @param amount the amount
	 * @param set the set
	 */
	public static void UpdateProgress(int cat, int amount, boolean set)
	{
		// Nothing is sent while busy, so this update is not queued for later.
		if(!IsBusy())
		{
			// Example: cat 3, amount 10, set true gives {"cat":3,"amount":10,"t":true}.
			String content = "{\"cat\":" + cat + ",\"amount\":" + amount + ",\"t\":" + set + "}";
			Parse.AchievementServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/updateAchievementProgress", content);
		}
	}
	
	public static void GetAchievementProgress()
	{
		// Without a logged-in user nothing is sent, and UpdateAchievementService tries again on a
		// later call.
		if(!IsBusy() && UserLoginService.IsLoggedIn())
		{
			Parse.AchievementServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getAchievementProgress", "{}");
			_cooldown = TimeUtils.millis()  + COOLDOWN;
		}
	}

	/**
	 * Claim achievement.
	 *
	 * @param objectId the object id
	 */
	public static void ClaimAchievement(String objectId)
	{
		if(!IsBusy())
		{
			// Builds {"achievementId":"<objectId>"} with the id placed verbatim, so it must be
			// plain JSON-string text.
			String content = "{\"achievementId\":\"" + objectId +  "\"}";
			Parse.AchievementServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/claimAchievement", content);
		}
	}
	
	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		int statusCode = httpResponse.getStatus().getStatusCode();
		
		// Read once; each branch below looks for its marker anywhere in this text.
		String response = httpResponse.getResultAsString();
		if(statusCode == 200)
		{
			if(response.contains("getAchievements:success:"))
			{
				AchievementData.ParseEntries(response);
				// New definitions also refresh the achievements window.
				UIWindowAchievements.Populate();
			}
			else if(response.contains("getAchievementProgress:success:"))
			{
				AchievementProgress.ParseAchievementProgress(response);
			}
			else if(response.contains("updateAchievementProgress:success:"))
			{
				AchievementProgress.ParseAchievementProgressUpdated(response);
			}
			else if(response.contains("claimAchievement:success:"))
			{
				ParseClaimAchievement(response);
			}
			else
			{
				Logger.Log("ach response: " + response);
			}
		}
		else
		{
			// By now BaseService has cleared _busy, so later calls can send again.
			Logger.Log("unhandled status : " + response);
		}
	}

	private void ParseClaimAchievement(String response)
	{
		// Strips the marker so the rest parses as JSON holding a "result" field.
		JsonValue resultValue = JsonDataLoader.GetJsonValueFromString(response.replace("claimAchievement:success:", ""));
		if(resultValue != null)
		{
			if (resultValue.has("result"))
			{
				//result is formatted like this: hard,fame
				String result = resultValue.getString("result");
				// Example: "120,45" gives hard 120 and fame 45.
				String[] resultSplit = result.split(",");
				// Currencies change only when both parts are numeric; otherwise just the raw
				// result is logged.
				if (resultSplit.length > 1 && LocalData.IsNumeric(resultSplit[0]) && LocalData.IsNumeric(resultSplit[1]))
				{
					int hard = Integer.parseInt(resultSplit[0]);
					int fame = Integer.parseInt(resultSplit[1]);

					//set local hard and fame to the values returned by the server
					LocalData.SetHard(hard);
					UIWindowCurrency.UpdateCurrencies();
					LocalData.Fame = fame;
					NetworkManager.FameUpdated();
					Logger.Log("parsed fame and hard : " + hard + " " + fame);
				}

				Logger.Log("claim achieve result " + result);
			}
		}
	}


}
