// Stand-in for the Presage ad SDK (io.presage.Presage), which can't be had here.
// There is no ad service, so every request for an ad ends in onAdNotFound().
package io.presage;

import android.util.Log;

import io.presage.utils.IADHandler;

public class Presage {
	private static Presage instance;

	public static synchronized Presage getInstance() {
		if (instance == null)
			instance = new Presage();
		return instance;
	}

	public void adToServe(String type, IADHandler handler) {
		Log.i("Presage", "adToServe " + type + ": no ad found");
		handler.onAdNotFound();
	}
}
