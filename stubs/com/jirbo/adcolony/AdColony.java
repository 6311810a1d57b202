// Stand-in for the AdColony ad SDK (com.jirbo.adcolony.AdColony), which can't be had here.
// Holds what the game configures and whether it is paused; no ad service is reached.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
	static final String TAG = "AdColony";
	static Activity activity;
	static String appId;
	static String[] zones = new String[0];
	static boolean paused;

	public static void configure(Activity activity, String options, String appId, String... zoneIds) {
		AdColony.activity = activity;
		AdColony.appId = appId;
		zones = zoneIds.clone();
		paused = false;
		Log.i(TAG, "configure " + appId + " (" + options + ") zones " + Arrays.toString(zoneIds));
	}

	public static void pause() {
		paused = true;
		Log.i(TAG, "pause");
	}

	public static void resume(Activity activity) {
		AdColony.activity = activity;
		paused = false;
		Log.i(TAG, "resume");
	}
}
