/*
 * Starts the Android game. It reports an ad conversion, initializes the Facebook SDK and fills
 * ApplicationComponents with the Android implementations. It then starts the libGDX application
 * with CoreLauncher and keeps the screen on. Resume and pause report app activation to Facebook
 * app events, and activity results go to the billing object first.
 */
package net.evmerix.taphero.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import net.evmerix.base.CoreLauncher;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;

public class AndroidLauncher extends AndroidApplication {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Campaign Conversion
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", "1.00", false);
        FacebookSdk.sdkInitialize(getApplicationContext());

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;

        // These are assigned before initialize so the services are in place when the game starts.
        // AndroidBusiness and the popup helper take this activity for purchase flows and dialogs.
        ApplicationComponents.Platform = Platforms.Android;
        ApplicationComponents.AdColony= new AndroidAdColonyHelper(this);
        ApplicationComponents.AppPresageHelper = new AndroidPresageHelper();
        ApplicationComponents.ApplicationGooglePlayHelper = new AndroidGooglePlayHelper();
        ApplicationComponents.ApplicationModulePlayer = new AndroidModulePlayer(this);
        ApplicationComponents.ApplicationBusiness = new AndroidBusiness(this);
        ApplicationComponents.ApplicationLogger = new AndroidLogger();
        ApplicationComponents.NativePopupHelper = new AndroidPopupHelper(this);

        initialize(new CoreLauncher(), config);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The cast needs ApplicationBusiness to be the AndroidBusiness set in onCreate. Only
        // results that the billing helper does not handle reach the default handler.
        if (!((AndroidBusiness)ApplicationComponents.ApplicationBusiness).OnActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
