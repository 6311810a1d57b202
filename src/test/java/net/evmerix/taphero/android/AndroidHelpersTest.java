/*
 * Builds a fresh AndroidLauncher under Robolectric before each test and checks the platform
 * helpers it registers in ApplicationComponents. The tests cover a native alert posted from
 * another thread, AdColony and Presage calls seen through their log lines, the connectivity
 * checker and the logger. Log checks go through AndroidLauncherTest.Logged.
 */
package net.evmerix.taphero.android;

import static net.evmerix.taphero.android.AndroidLauncherTest.Logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import net.evmerix.platform.ApplicationComponents;

/**
 * The Android platform helpers as the launcher registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidHelpersTest {
	AndroidLauncher _launcher;

	@Before
	public void Start() {
		// setup() takes the activity through create, start and resume, so every helper is
		// registered before the test body runs.
		_launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
	}

	/**
	 * Runs the tasks queued on the main looper; work posted to the UI thread happens only here.
	 */
	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void AlertFromTheGameThreadShowsOnTheUiThreadAndItsButtonReachesTheGame() throws Exception {
		// The alert is raised from a thread that is not the UI thread, and joined so the request
		// is surely queued before the checks.
		Thread game = new Thread(() -> ApplicationComponents.NativePopupHelper.ShowAlertBox("invalid_version", "Version Error", "Outdated.", "Bummeroo!"));
		game.start();
		game.join();
		// Nothing is shown yet because the dialog is still waiting on the main looper; only Idle
		// shows it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Version Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Outdated.", shadowOf(dialog).getMessage().toString());
		assertEquals("Bummeroo!", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

		// GameManager.NativeAlertClicked("invalid_version") closes the app.
		assertFalse(_launcher.isFinishing());
		// The click's handling is posted too, so the launcher is seen finishing only after the
		// next Idle.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Idle();
		assertTrue(_launcher.isFinishing());
	}

	@Test
	public void AdColonyHasNoAdReadyAndFollowsTheAppsPauses() {
		// AdColonyVideoAd.isReady always answers false, so neither interstitial is ever ready.
		assertFalse(ApplicationComponents.ReoccurringInterstitialIsReady());
		assertFalse(ApplicationComponents.AppOpeningInterstitialIsReady());

		ApplicationComponents.OnPause();
		assertTrue(Logged("AdColony", "pause"));
		ApplicationComponents.OnResume();
		assertTrue(Logged("AdColony", "resume"));
	}

	@Test
	public void ThePresageHelperFindsNoAdAndFallsBackToAdColony() {
		assertTrue(ApplicationComponents.AppPresageHelper instanceof AndroidPresageHelper);
		ApplicationComponents.AppPresageHelper.TryServeAd();
		assertTrue(Logged("Presage", "adToServe"));
		assertFalse(Logged("AdColony", "show"));

		// With no ad ready, show only logs, ending with the zone and "no ad ready".
		ApplicationComponents.ShowReoccurringInterstitial();
		assertTrue(Logged("AdColony", "show YOUR_ADCOLONY_ZONE_ID: no ad ready"));
		ApplicationComponents.ShowAppOpeningInterstitial();
		// Each of the two interstitial calls logs one show line, and TryServeAd logged none, so
		// the count is two.
		assertEquals(2, ShadowLog.getLogsForTag("AdColony").stream().filter(l -> l.msg.startsWith("show")).count());
		assertEquals(3, ShadowLog.getLogsForTag("Presage").size());
	}

	@Test
	public void ConnectivityFollowsTheActiveNetwork() {
		AndroidConnectivityChecker checker = new AndroidConnectivityChecker(_launcher);
		assertTrue(checker.IsNetworkConnected());
		ConnectivityManager manager = (ConnectivityManager) _launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the checker reports no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(checker.IsNetworkConnected());
	}

	@Test
	public void LoggerWritesWarningsUnderTheGamesTag() {
		// Debug messages go out at WARN level under the isogame tag.
		ApplicationComponents.ApplicationLogger.Debug("hello");
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("isogame").get(0);
		assertEquals(Log.WARN, item.type);
		assertEquals("hello", item.msg);
	}
}
