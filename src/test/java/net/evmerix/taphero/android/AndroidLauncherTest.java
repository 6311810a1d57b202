/*
 * Starts AndroidLauncher under Robolectric and checks what onCreate sets up. This includes the
 * platform and helper types in ApplicationComponents, the Parse server root, libGDX's listener and
 * keep-screen-on flag, and the SDK calls found in the device log. A second test checks that
 * activity results reach billing before libGDX's listeners. Logged is shared with the other
 * Android tests as the way to find a log line.
 */
package net.evmerix.taphero.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidEventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import net.evmerix.base.CoreLauncher;
import net.evmerix.parse.Parse;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;

/**
 * The Android start, with Robolectric as the host.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	/**
	 * Returns true at the first line under the tag whose message starts with start, and false for
	 * a tag with no lines. A prefix match lets checks ignore trailing parts such as the package
	 * name.
	 */
	static boolean Logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.startsWith(start))
				return true;
		return false;
	}

	@Test
	public void OnCreateRegistersThePlatformAndHandsACoreLauncherToLibGdx() {
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		AndroidLauncher launcher = controller.get();

		assertEquals(Platforms.Android, ApplicationComponents.Platform);
		// Android's platform id is 1.
		assertEquals(1, ApplicationComponents.GetPlatformId());
		assertTrue(ApplicationComponents.AdColony instanceof AndroidAdColonyHelper);
		assertTrue(ApplicationComponents.ApplicationGooglePlayHelper instanceof AndroidGooglePlayHelper);
		assertTrue(ApplicationComponents.ApplicationModulePlayer instanceof AndroidModulePlayer);
		assertTrue(ApplicationComponents.ApplicationBusiness instanceof AndroidBusiness);
		assertTrue(ApplicationComponents.ApplicationLogger instanceof AndroidLogger);
		assertTrue(ApplicationComponents.NativePopupHelper instanceof AndroidPopupHelper);

		// No parse.server on a device: requests are built on the REST root.
		assertEquals("https://api.parse.com/1/", Parse.Server);
		assertTrue(launcher.getApplicationListener() instanceof CoreLauncher);
		assertSame(launcher, Gdx.app);
		// A nonzero masked bit means the window keeps the screen on.
		assertNotEquals(0, launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The conversion report, the analytics start and AdColony's setup reach their stand-ins.
		assertTrue(Logged("AdWordsConversion", "conversion YOUR_ADWORDS_CONVERSION_ID/YOUR_ADWORDS_CONVERSION_LABEL"));
		assertTrue(Logged("FacebookSdk", "sdkInitialize"));
		assertTrue(Logged("AdColony", "configure YOUR_ADCOLONY_APP_ID"));
		assertTrue(Logged("AppEventsLogger", "activateApp YOUR_FACEBOOK_APP_ID"));
		// Deactivation is logged only on pause, with the app id that was activated.
		assertFalse(Logged("AppEventsLogger", "deactivateApp"));

		controller.pause();
		assertTrue(Logged("AppEventsLogger", "deactivateApp YOUR_FACEBOOK_APP_ID"));
	}

	@Test
	public void ActivityResultsGoToBillingFirst() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		AndroidBusiness business = (AndroidBusiness) ApplicationComponents.ApplicationBusiness;
		// Records the request codes that reach libGDX's event listeners.
		final List<Integer> passedOn = new ArrayList<Integer>();
		launcher.addAndroidEventListener(new AndroidEventListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				passedOn.add(requestCode);
			}
		});
		business.SetupBilling(new String[] {"gems_small"});
		// Idling lets billing setup finish before the catalogue request; RequestCatalog then
		// starts the purchase activity with RC_REQUEST.
		shadowOf(Looper.getMainLooper()).idle();
		business.RequestCatalog("gems_small");
		ShadowActivity.IntentForResult purchase = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AndroidBusiness.RC_REQUEST, purchase.requestCode);
		Intent pick = new Intent(Intent.ACTION_PICK);
		// Request code 7 differs from billing's RC_REQUEST, so this result must go past billing to
		// the listeners.
		launcher.startActivityForResult(pick, 7);

		// Another activity's result passes on to libGDX's listeners; the purchase flow's result
		// stays with billing, which ends the flow.
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals(List.of(7), passedOn);
		assertTrue(business.IsWorking());
		shadowOf(launcher).receiveResult(purchase.intent, Activity.RESULT_OK, null);
		// The purchase result is handled by billing alone, so the list keeps only 7 and billing
		// stops working.
		assertEquals(List.of(7), passedOn);
		assertFalse(business.IsWorking());
	}
}
