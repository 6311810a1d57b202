/*
 * Declares Presage interstitial requests, either plain or with a fallback for opening and
 * reoccurring ads.
 */
package net.evmerix.platform;

public interface PresageHelper {
    void TryServeAd();

    void TryServeOpeningAdWithBackup();

    void TryServeReoccuringAdWithBackup();
}
