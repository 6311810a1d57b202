/*
 * Keeps the static list of achievement definitions loaded from a server result and decides which
 * ones become claimable. AchievementProgress feeds category progress into CheckProgress, which
 * adds each reached, uncompleted id to ReadyToClaim once. GetProgress and RefreshProgress copy the
 * claimed and claimable flags from the per-category progress. MakeClaimed writes the claim back
 * into that progress's completed list.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

import net.evmerix.ui.window.UIWindowAchievementPopup;

public class AchievementData
{
	public static Array<AchievementData> Achievements = new Array<AchievementData>();
	public static Array<String> ReadyToClaim = new Array<String>();
	public String objectId;
	public String title;
	public String description;
	public int cat;
	public int control;
	public int fame;
	public int hard;
	public String gcid;
	public String gpid;
	
	public boolean claimable;
	public boolean claimed;
	
	public static boolean Populated;
	
	public AchievementData(JsonValue jsonEntry)
	{
		Populate(jsonEntry);
	}
	
	public void Populate(JsonValue jsonEntry)
	{
		if (jsonEntry.has("objectId")) { objectId = jsonEntry.getString("objectId");}
		if (jsonEntry.has("title")) { title = jsonEntry.getString("title");}
		if (jsonEntry.has("description")) { description = jsonEntry.getString("description");}
		if (jsonEntry.has("cat")) { cat = jsonEntry.getInt("cat");}
		if (jsonEntry.has("control")) { control = jsonEntry.getInt("control");}
		if (jsonEntry.has("fame")) { fame = jsonEntry.getInt("fame");}
		if (jsonEntry.has("hard")) { hard = jsonEntry.getInt("hard");}
		if (jsonEntry.has("gcid")){ gcid = jsonEntry.getString("gcid");}
		if (jsonEntry.has("gpid")){ gpid = jsonEntry.getString("gpid");}
	}
	
	public static void ParseEntries(String result)
	{
		new JsonDataLoader(result, "getAchievements:success:")
		{
			@Override
			protected void HasResultArray()
			{
				// Clears the old list only when a result array is present, so a reload replaces
				// the list rather than appending to it.
				Achievements.clear();
			}

			@Override
			protected void ParseEntry(JsonValue jsonEntry)
			{
				Achievements.add(new AchievementData(jsonEntry));
			}
		};
		// Set right after the loader is built, whether or not any entry was added.
		Populated = true;
	}

	public static final Comparator<AchievementData> SortAchievementsByControl = new Comparator<AchievementData>()
	{
		@Override
		public int compare(AchievementData s1, AchievementData s2)
		{
			// Sorts ascending by control threshold, for example 5 before 10.
			return s1.control - s2.control;
		}
	};

	/**
	 * Marks every newly reached achievement in the progress category as ready to claim,
	 * optionally queueing a popup for each.
	 */
	public static void CheckProgress(AchievementProgress updatedProgress, boolean showPopup)
	{
		for (AchievementData achievementData : Achievements)
		{
			if (updatedProgress.category == achievementData.cat) 
			{
				// Example: control 10 and progress 12 qualify unless the id is already completed
				// or queued; the ReadyToClaim check keeps repeated updates from queuing the same
				// popup twice.
				if (!updatedProgress.completed.contains(achievementData.objectId, false) && 
						updatedProgress.progress >= achievementData.control && 
						!ReadyToClaim.contains(achievementData.objectId, false))
				{
					ReadyToClaim.add(achievementData.objectId);
					if (showPopup)
					{
						UIWindowAchievementPopup.QueueAchievement(achievementData);
					}
				}
			}
		}
	}
	
	public AchievementProgress GetProgress()
	{
		// Unknown categories get a new entry with progress 0 and no completed ids, so an
		// achievement with control 3 reads as unclaimed and not claimable.
		AchievementProgress progress = AchievementProgress.GetProgress(cat);
		if (progress != null)
		{
			claimed = progress.completed.contains(objectId, false);
			claimable = !claimed && progress.progress >= control;
		}
		return progress;
	}
	
	public static void RefreshProgress()
	{
		for (AchievementData achievementData : Achievements)
		{
			achievementData.GetProgress();
		}
	}
	
	public void MakeClaimed()
	{
		claimed = true;
		claimable = false;
		AchievementProgress progress = AchievementProgress.GetProgress(cat);
		// Guarded so that a second claim doesn't add a duplicate id.
		if (progress != null && !progress.completed.contains(objectId, false))
		{
			progress.completed.add(objectId);
		}
	}
}
