// Stand-in for AdColony's video ad (com.jirbo.adcolony.AdColonyVideoAd). There is no ad service
// here, so no zone ever has a fetched ad: isReady() is false and show() shows nothing.
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyVideoAd {
	private final String zone;

	public AdColonyVideoAd(String zone) {
		this.zone = zone;
	}

	public boolean isReady() {
		// An ad is ready only once fetched for a configured zone; no ad service, no fetch.
		return false;
	}

	public void show() {
		if (!isReady()) {
			Log.i(AdColony.TAG, "show " + zone + ": no ad ready");
			return;
		}
	}
}
