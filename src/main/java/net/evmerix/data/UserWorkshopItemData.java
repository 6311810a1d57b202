/*
 * Represents one workshop item the user owns: its map placement as x, y and rotation, a list of
 * queued timestamps, and a lazily cached link to the matching catalogue entry. An item counts as
 * placed only when location holds non-negative x and y. ParseQueue rebuilds queuedTimes from a
 * JSON array of objects that carry an iso string.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.JsonValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserWorkshopItemData {
	public String objectId, workshopItemId;
	public ArrayList<Date> queuedTimes;
	public int queueSize;
	public int[] location;
	public boolean foreign;
	
	private WorkshopItemData _workshopItem;
	
	public boolean Placed()
	{
		return location != null && location.length > 1 && location[0]>=0 && location[1]>=0;
	}
	
	public void ParseQueue(JsonValue queuedTimesArray)
	{
		queuedTimes = new ArrayList<Date>();
		
		if (queuedTimesArray.isArray())
		{
			if (queuedTimesArray.size > 0)
			{
				for (int i=0; i< queuedTimesArray.size; i++)
				{
					JsonValue child = queuedTimesArray.get(i);
					if (child.has("iso"))
					{
						JsonValue iso = child.get("iso");
						String ds = iso.asString();
						// Stripping the trailing Z lets the zone-less pattern match. The time is
						// then read in the default time zone, and strings that fail to parse are
						// skipped.
						ds = ds.replace("Z", "");
						
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						Date d = null;
						
						try {
							d = df.parse(ds);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						if (d != null)
						{
							queuedTimes.add(d);
						}
					}
				}
			}
		}
	}
	
	public WorkshopItemData GetWorkshopItem()
	{
		if (_workshopItem == null)
		{
			for (WorkshopItemData wk : WorkshopItemLibrary.WorkshopItems)
			{
				if (wk.objectId.equals(workshopItemId)) { _workshopItem = wk; break; }
			}		
		}
		
		return _workshopItem;
	}
	
	public void SetLocation(int newX, int newY, int rotation)
	{
		if (location == null)
		{
			location = new int[3];
		}
		else if (location.length < 3)
		{
			location = new int[3];
		}
		
		location[0] = newX;
		location[1] = newY;
		location[2] = rotation;
	}
	
	public int GetItemRotation()
	{
		return location.length > 2 ? location[2] : 0;
	}
}
