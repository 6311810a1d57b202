/*
 * Implements the AdColony operations on Android by configuring the SDK once with two zone ids.
 * After that, every readiness check or show call creates a fresh video ad object for its zone. The
 * activity passed to the constructor is kept so the SDK can be resumed with it.
 */
package net.evmerix.taphero.android;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;

import net.evmerix.platform.AdColonyHelper;

public class AndroidAdColonyHelper implements AdColonyHelper {
    /**
     * Both zone constants hold the same string, so opening and reoccurring calls reach one zone.
     */
    private static final String AD_ZONE_OPENING="YOUR_ADCOLONY_ZONE_ID";
    private static final String AD_REOCCURRING_ZONE="YOUR_ADCOLONY_ZONE_ID";
    private Activity _app;

    public AndroidAdColonyHelper(Activity app){
        _app = app;

        AdColony.configure(
                _app,
                "version:1.1,store:google",
                "YOUR_ADCOLONY_APP_ID",
                AD_ZONE_OPENING,
                AD_REOCCURRING_ZONE);
    }

    @Override
    public boolean AdZoneIsReady(String zoneId) {
        // A new ad object is made for each call, and isReady reports whether the SDK has a video
        // loaded for that zone.
        AdColonyVideoAd ad = new AdColonyVideoAd(zoneId);
        return ad.isReady();
    }

    @Override
    public boolean AdZoneIsReady() {
        return AdZoneIsReady(AD_REOCCURRING_ZONE);
    }

    @Override
    public void ShowAdZone(String zoneId) {
        AdColonyVideoAd ad = new AdColonyVideoAd(zoneId);
        ad.show();
    }

    @Override
    public boolean ReoccuringAdZoneIsReady() {
        return AdZoneIsReady(AD_REOCCURRING_ZONE);
    }

    @Override
    public void ShowReoccuringAdZone() {
        ShowAdZone(AD_REOCCURRING_ZONE);
    }

    @Override
    public void ShowOpeningAdZone() {
        ShowAdZone(AD_ZONE_OPENING);
    }

    @Override
    public boolean OpeningAdZoneIsReady() {
        return AdZoneIsReady(AD_ZONE_OPENING);
    }

    @Override
    public void ShowAdZone() {
        AdColonyVideoAd ad = new AdColonyVideoAd(AD_ZONE_OPENING);
        ad.show();
    }

    @Override
    public void OnPause() {
        AdColony.pause();
    }

    @Override
    public void OnResume() {
        // Resume needs the activity, which is why the constructor stores it.
        AdColony.resume(_app);
    }
}
