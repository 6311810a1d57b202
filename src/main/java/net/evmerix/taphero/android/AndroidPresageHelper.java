/*
 * Requests interstitials from the Presage singleton and logs each callback. The two backup
 * variants differ only in their not-found handler, which asks ApplicationComponents to show the
 * matching AdColony zone. That backup path goes straight to AdColony, so a Presage miss never
 * starts another Presage request.
 */
package net.evmerix.taphero.android;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import net.evmerix.base.Logger;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.PresageHelper;

public class AndroidPresageHelper implements PresageHelper {
    @Override
    public void TryServeAd() {
        // A plain request with no fallback; a miss is only logged.
        Presage.getInstance().adToServe("interstitial", new IADHandler() {
            @Override
            public void onAdNotFound() {
                Logger.Log("PRESAGE ad not found");
            }

            @Override
            public void onAdFound() {
                Logger.Log("PRESAGE ad found");
            }

            @Override
            public void onAdClosed() {
                Logger.Log("PRESAGE ad not found");
            }
        });
    }

    @Override
    public void TryServeOpeningAdWithBackup() {
        Presage.getInstance().adToServe("interstitial", new IADHandler() {
            @Override
            public void onAdNotFound() {
                // Example: ShowAppOpeningInterstitial calls into this method. With no Presage ad,
                // this shows the AdColony opening zone if AdColony is set, and otherwise nothing.
                ApplicationComponents.ShowBackupOpeningInterstitial();
                Logger.Log("PRESAGE ad not found, requesting backup interstitial");
            }

            @Override
            public void onAdFound() {
                Logger.Log("PRESAGE ad found");
            }

            @Override
            public void onAdClosed() {
                Logger.Log("PRESAGE ad not found");
            }
        });
    }

    @Override
    public void TryServeReoccuringAdWithBackup() {
        Presage.getInstance().adToServe("interstitial", new IADHandler() {
            @Override
            public void onAdNotFound() {
                // The same fallback for the reoccurring zone, reached from
                // ShowReoccurringInterstitial.
                ApplicationComponents.ShowBackupReoccurringInterstitial();
                Logger.Log("PRESAGE ad not found, requesting backup interstitial");
            }

            @Override
            public void onAdFound() {
                Logger.Log("PRESAGE ad found");
            }

            @Override
            public void onAdClosed() {
                Logger.Log("PRESAGE ad not found");
            }
        });
    }
}
