/*
 * Keeps a shared registry of named cooldown timers keyed by string id, with item timers stored
 * under "item_" followed by the item id. Each timer holds a cooldown length in seconds and a
 * reward time. Reset moves the reward time to now plus the cooldown, CanCollect reports whether
 * that time has passed, and GetSecondsLeft counts down to it. Timers come from the Add overloads,
 * from item data through PopulateItemTimeMechanics, or from saved date strings through LoadDate,
 * and Clear empties the registry. The registry is one static HashMap that every caller reads and
 * changes directly.
 */
package net.evmerix.time;

import com.badlogic.gdx.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.evmerix.base.Logger;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;

public class TimeMechanic {
	/**
	 * One timer per id; putting an existing id replaces its entry.
	 */
	private static HashMap<String, TimeMechanic> _timeMechanics = new HashMap<String, TimeMechanic>();
	
    private String _receiptObjectId;
    private String _id;
    private int _seconds;
    private Date _rewardTime;
    
	public static HashMap<String, TimeMechanic> GetTimeMechanics() { return _timeMechanics; }
    public static TimeMechanic Add(String id, int timeInSeconds) { return Add(id, timeInSeconds, false); }
    /**
     * An existing timer is kept, so its reward time survives, and its cooldown is replaced only
     * when overrideLoaded is true. A new timer's reward time is its creation instant, so it can be
     * collected as soon as the clock moves past that instant.
     */
    public static TimeMechanic Add(String id, int timeInSeconds, boolean overrideLoaded) {
    	TimeMechanic tm =  null;
        if( _timeMechanics.containsKey(id) ) {
            Logger.Log("update time mechanic : " + id + " " + timeInSeconds);
        	tm = _timeMechanics.get(id);
            if(overrideLoaded)
                tm._seconds = timeInSeconds;
            _timeMechanics.put(id, tm);
        }
        else {
            tm = new TimeMechanic(id, timeInSeconds);
            Logger.Log("add time mechanic : " + id + " " + timeInSeconds);
            _timeMechanics.put(id, tm);
        }
        return tm;
    }
    public static void Reset(String id) {
        if( _timeMechanics.containsKey(id) ) {
            _timeMechanics.get(id).Reset();
        }
    }

    /**
     * Item ids map to keys such as 7 to "item_7"; an id that was never registered is ignored.
     */
    public static void ResetItem(int id) {
        if (_timeMechanics.containsKey("item_" + id)) {
            _timeMechanics.get("item_" + id).Reset();
        }
    }
    public static void Add(String id, Date rewardTime, int totalSeconds) {
        Add(id, rewardTime, totalSeconds, true);
    }
    /**
     * With an existing id and inherit true, the passed rewardTime is dropped and the stored one is
     * kept. In every case a new TimeMechanic replaces the entry with totalSeconds as its cooldown,
     * so a receipt object id set on the previous instance is not carried over.
     */
    public static void Add(String id, Date rewardTime, int totalSeconds, boolean inherit) 
    {
        if( _timeMechanics.containsKey(id) ) 
        {
        	if(inherit) {
        		rewardTime = _timeMechanics.get(id).GetRewardTime();
	            Logger.Log("update time mechanic : " + id + " " + rewardTime + " inherited ");
        	}
        }
        else 
            Logger.Log("add time mechanic : " + id + " " + rewardTime);
        
        _timeMechanics.put(id, new TimeMechanic(id, rewardTime, totalSeconds));
    }
    
    /**
     * Needs ItemLibrary.Items to be loaded first. Items that are already registered keep their
     * reward time but take their cooldown from the item data, because overrideLoaded is true.
     */
    public static void PopulateItemTimeMechanics() {
    	for( ItemData itemData : ItemLibrary.Items.values() ) {
    		Add(itemData);
    	}
    }
    
    public static void Add(ItemData itemData) {
    	String itemId = "item_" + itemData.itemId;
    	Add(itemId, itemData.seconds, true);
    }
    
	public static void LoadDate(String label, String dateTime, int seconds) { LoadDate(label, dateTime, seconds, false); }
	/**
	 * The string is parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone. overrideTime is
	 * passed as inherit, so true keeps an existing reward time instead of the parsed one. On a
	 * parse failure the stack trace is printed and no timer is added.
	 */
	public static void LoadDate(String label, String dateTime, int seconds, boolean overrideTime) {
    	try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Add(label, fmt.parse(dateTime), seconds, overrideTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
	}
	/**
	 * Returns null for an unknown id.
	 */
	public static TimeMechanic Get(String id) {
	     return _timeMechanics.containsKey(id) ? _timeMechanics.get(id) : null;
	 }


	/**
	 * False for items that were never registered.
	 */
	public static boolean CanCollectItem(int id) {
	    return _timeMechanics.containsKey("item_" + id) && _timeMechanics.get("item_" + id).CanCollect();
	}


    public TimeMechanic(String id, int timeInSeconds)
    {
    	_id = id;
        _seconds = timeInSeconds;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        _rewardTime = calendar.getTime();

    }
    public TimeMechanic(String id, Date rewardTime, int seconds)
    {
    	_id = id;
        _rewardTime = rewardTime;
        _seconds = seconds;
    }
    /**
     * _seconds stays 0 here, so a later Reset puts the reward time only one second ahead.
     */
    public TimeMechanic(String id, Date rewardTime)
    {
    	_id = id;
        _rewardTime = rewardTime;
    }
	public String GetReceiptObjectId() { return _receiptObjectId; }

	public void SetReceiptObjectId(String receiptId) { _receiptObjectId = receiptId; }

	/**
	 * Example: with _seconds 60 at 12:00:00 the reward time becomes 12:01:01. CanCollect needs the
	 * clock to be strictly after that time.
	 */
	public void Reset()
    {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, _seconds + 1);
        _rewardTime = calendar.getTime();
    }

    public static void Clear() {
        _timeMechanics.clear();
    }

    public int TotalGetSeconds() {
        return _seconds;
    }

    public boolean CanCollect()
    {
       	Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Date curDate = calendar.getTime();

        return curDate.after(_rewardTime);
    }
    /**
     * Uses libGDX wall-clock millis and integer division, which truncates: 2500 ms left gives 2.
     * Reward times in the past give 0.
     */
    public int GetSecondsLeft() {
        return (int)Math.max(0, (_rewardTime.getTime()-TimeUtils.millis())/1000);
    }

    /**
     * Changes only what the next Reset uses; the current reward time is left as it is.
     */
    public void SetCooldown(int seconds) {
        _seconds = seconds;
    }

    public Date GetRewardTime() {
        return _rewardTime;
    }

    public String GetId() {
        return _id;
    }

    /**
     * Looks up by id, so it removes whatever timer is registered under tm's id, even if that is a
     * different instance.
     */
    public static void Remove(TimeMechanic tm) {
        if(_timeMechanics.containsKey(tm.GetId())) {
            _timeMechanics.remove(tm.GetId());
        }
    }
}
