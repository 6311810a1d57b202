// Stand-in for Facebook's app event logger (com.facebook.appevents.AppEventsLogger).
// Activation and deactivation are written to the device log instead of being sent.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	static final String TAG = "AppEventsLogger";
	private static String activeAppId;

	public static synchronized void activateApp(Context context, String applicationId) {
		activeAppId = applicationId;
		Log.i(TAG, "activateApp " + applicationId + " " + context.getPackageName());
	}

	public static synchronized void deactivateApp(Context context) {
		Log.i(TAG, "deactivateApp " + activeAppId + " " + context.getPackageName());
		activeAppId = null;
	}
}
