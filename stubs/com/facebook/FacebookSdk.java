// Stand-in for the Facebook SDK entry (com.facebook.FacebookSdk), which can't be had here.
// Initialising keeps the application context; events go to the device log, not to a server.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		Log.i("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
	}
}
