/*
 * Holds the platform services as static fields that a launcher fills in at startup, and routes ad
 * and lifecycle calls to them. Each helper method checks its field for null first, so a platform
 * that leaves a service unset skips the call. Interstitials prefer the Presage helper and fall
 * back to AdColony. The backup methods go straight to AdColony, so a Presage miss can hand over
 * without going back into Presage.
 */
package net.evmerix.platform;

public class ApplicationComponents {
    public static Business ApplicationBusiness;
    public static NativePopup NativePopupHelper;
    public static ModulePlayer ApplicationModulePlayer;
    public static GooglePlayHelper ApplicationGooglePlayHelper;
    public static GameCenterHelper GameCenter;
    public static Logger ApplicationLogger;
    public static Platforms Platform;
    public static AdColonyHelper AdColony;
    public static PresageHelper AppPresageHelper;

    public static int GetPlatformId() {
        return GetPlatformId(Platform);
    }

    /**
     * Maps iOS to 0, Android to 1 and Desktop to 2. A null platform makes the switch throw
     * NullPointerException, so Platform must be set before the no-argument overload is called.
     */
    public static int GetPlatformId(Platforms platform) {
        switch (platform) {
            case iOS:
                return 0;
            case Android:
                return 1;
            case Desktop:
                return 2;
            default:
                return -1;
        }
    }

    public static void Dispose() {
        if (ApplicationBusiness != null) {
            ApplicationBusiness.Dispose();
        }
    }

    public static void OnResume() {
        if (AdColony != null) {
            AdColony.OnResume();
        }
    }

    public static void OnPause() {
        if (AdColony != null) {
            AdColony.OnPause();
        }
    }

    public static void ShowReoccurringInterstitial() {
        if (AppPresageHelper != null) {
            AppPresageHelper.TryServeReoccuringAdWithBackup();
        } else if (AdColony != null) {
            AdColony.ShowReoccuringAdZone();
        }
    }

    public static void ShowBackupReoccurringInterstitial() {
        if (AdColony != null) {
            AdColony.ShowReoccuringAdZone();
        }
    }

    /**
     * Without AdColony, Desktop reports ready so the caller can proceed, and other platforms
     * report not ready. Platform must be non-null on this path.
     */
    public static boolean ReoccurringInterstitialIsReady() {
        if (AdColony != null) {
            return AdColony.ReoccuringAdZoneIsReady();
        } else {
            return Platform.equals(Platforms.Desktop);
        }
    }

    public static void ShowAppOpeningInterstitial() {
        if (AppPresageHelper != null) {
            AppPresageHelper.TryServeOpeningAdWithBackup();
        } else if (AdColony != null) {
            AdColony.ShowOpeningAdZone();
        }
    }

    public static void ShowBackupOpeningInterstitial() {
        if (AdColony != null) {
            AdColony.ShowOpeningAdZone();
        }
    }

    public static boolean AppOpeningInterstitialIsReady() {
        if (AdColony != null) {
            return AdColony.OpeningAdZoneIsReady();
        } else {
            return false;
        }
    }
}
