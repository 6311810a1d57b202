/*
 * Tracks achievement progress per category in a static map, filled from server results and from
 * local updates. Each path updates or creates the category's entry and then calls
 * AchievementData.CheckProgress, so newly reached achievements are queued for claiming. Server
 * loads show no popups and finish with a full flag refresh, while single updates and local changes
 * show popups.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

import net.evmerix.base.Logger;

public class AchievementProgress
{
	public String objectId;

	public int category;
	public int serverProgress;
	public int progress;
	public Array<String> completed;
	
	public static boolean Populated;
	
	public static HashMap<Integer, AchievementProgress> Progress = new HashMap<Integer, AchievementProgress>();
	
	public AchievementProgress()
	{
		completed = new Array<String>();
	}
	
	public AchievementProgress(int cat, int prog, Array<String> achieves)
	{
		category = cat;
		progress = prog;
		completed = achieves;
	}
	
	public static AchievementProgress GetProgress(int cat)
	{
		// Lazily creates a zero-progress entry, so callers always get an entry and later updates
		// change that same object.
		if (!Progress.containsKey(cat))
		{
			AchievementProgress ach = new AchievementProgress();
			ach.category = cat;
			Progress.put(cat, ach);
		}
		return Progress.get(cat);
	}
	
	public static void ParseAchievementProgressValue(JsonValue achievementProgress)
	{
		ParseAchievementProgressValue(achievementProgress, true);
	}
	
	public static void ParseAchievementProgressValue(JsonValue achievementProgress, boolean showNotification)
	{
		// Entries missing any of the three keys are skipped without changing the map.
		if (achievementProgress.has("category") && achievementProgress.has("completed") && achievementProgress.has("progress"))
		{
			final int prog = achievementProgress.getInt("progress");
			final int cat = achievementProgress.getInt("category");
			final Array<String> achieves = new Array<String>();
			JsonValue arrayValue = achievementProgress.get("completed");
			// Non-string entries in the completed array are dropped.
			new JsonDataLoader(arrayValue)
			{
				@Override
				protected void ParseEntry(JsonValue entry)
				{
					if (entry.isString())
					{
						achieves.add(entry.asString());
					}
				}
			};
			AchievementProgress progress;
			if (!Progress.containsKey(cat))
			{
				progress = new AchievementProgress(cat, prog, achieves);
				Progress.put(cat, progress);
			}
			else
			{
				progress = Progress.get(cat);
				progress.progress = prog;
				// The completed list is replaced, not merged, so the server result is taken as the
				// full set of claimed ids.
				progress.completed = achieves;
			}
			AchievementData.CheckProgress(progress, showNotification);
			Logger.Log("progress parsed: " + progress.category + " : " + progress.progress);
		}
	}
	
	public static void ParseAchievementProgressUpdated(String resultString)
	{
		String jsonEntries = "updateAchievementProgress:success:";
		// Strips the prefix; the "result" field is itself JSON text, so it is parsed a second
		// time.
		String possibleJson = resultString.replace(jsonEntries, "");
		JsonValue resultValue = JsonDataLoader.GetJsonValueFromString(possibleJson);
		if (resultValue != null && resultValue.has("result"))
		{
			JsonValue achievementProgress = JsonDataLoader.GetJsonValueFromString(resultValue.getString("result"));
			ParseAchievementProgressValue(achievementProgress);
		}
	}
	
	public static void ParseAchievementProgress(String result)
	{
		// Set before parsing starts, unlike AchievementData, which sets its flag afterwards.
		Populated = true;
		new JsonDataLoader(result, "getAchievementProgress:success:")
		{
			@Override
			protected void ParseEntry(JsonValue entry)
			{
				ParseAchievementProgressValue(entry, false);
			}
			
			@Override
			protected void FinishedParsingArray()
			{
				AchievementData.RefreshProgress();
			};
		};
	}
	
	/**
	 * Locally updates the achievement progress
	 */
	public static void UpdateAchievementProgress(int category, int progress)
	{
		AchievementProgress progressItem;
		// Local updates keep the existing completed list; a new category starts with none.
		if (!Progress.containsKey(category))
		{
			progressItem = new AchievementProgress(category, progress, new Array<String>());
			Progress.put(category, progressItem);
		}
		else
		{
			progressItem = Progress.get(category);
			progressItem.progress = progress;
		}
		AchievementData.CheckProgress(progressItem, true);
		
		Logger.Log("progress parsed: " + progressItem.category + " : " + progressItem.progress);
	}
}
