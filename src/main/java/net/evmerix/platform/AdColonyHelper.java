/*
 * Declares the AdColony video ad operations: readiness checks and display for a given, opening or
 * reoccurring zone, plus lifecycle forwarding.
 */
package net.evmerix.platform;

public interface AdColonyHelper {
    boolean AdZoneIsReady(String zoneId);

    boolean AdZoneIsReady();

    void ShowAdZone(String zoneId);

    boolean ReoccuringAdZoneIsReady();

    void ShowReoccuringAdZone();

    void ShowOpeningAdZone();

    boolean OpeningAdZoneIsReady();

    void ShowAdZone();

    void OnResume();

    void OnPause();
}
