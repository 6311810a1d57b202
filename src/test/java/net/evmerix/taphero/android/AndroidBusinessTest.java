package net.evmerix.taphero.android;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import net.evmerix.platform.ApplicationComponents;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.window.UIWindowIAP;

/**
 * Job 23: Google Play billing (AndroidBusiness) through the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBusinessTest {
	@After
	public void ClearIapWindow() {
		UIInstances.IAPWindow = null;
	}

	static boolean PricesToRefresh(UIWindowIAP window) throws Exception {
		Field field = UIWindowIAP.class.getDeclaredField("_shouldUpdate");
		field.setAccessible(true);
		return field.getBoolean(window);
	}

	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void SetupQueryThenAPurchaseThatEndsUnpaid() throws Exception {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		AndroidBusiness business = (AndroidBusiness) ApplicationComponents.ApplicationBusiness;
		UIWindowIAP window = mock(UIWindowIAP.class);
		UIInstances.IAPWindow = window;

		// Not ready: a purchase request launches nothing.
		business.RequestCatalog("gems_small");
		assertNull(shadowOf(launcher).getNextStartedActivityForResult());

		business.SetupBilling(new String[] {"gems_small", "gems_big"});
		assertTrue(business.IsWorking());
		assertFalse(business.IsReady());
		Idle();
		// Setup, then the inventory query: nothing owned, and the IAP window is told prices came.
		assertTrue(business.IsReady());
		assertFalse(business.IsWorking());
		assertFalse(business.RecentlyWorking());
		assertTrue(PricesToRefresh(window));

		business.RequestCatalog("gems_big");
		ShadowActivity.IntentForResult purchase = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AndroidBusiness.RC_REQUEST, purchase.requestCode);
		assertEquals("gems_big", purchase.intent.getStringExtra("sku"));
		assertTrue(business.IsWorking());
		assertTrue(business.RecentlyWorking());

		// The store screen comes back; nothing was paid, so nothing is verified or consumed.
		shadowOf(launcher).receiveResult(purchase.intent, Activity.RESULT_OK, null);
		Idle();
		assertFalse(business.IsWorking());
		assertTrue(business.RecentlyWorking());
		assertTrue(business.IsReady());
	}

	@Test
	public void DisposedBillingLeavesActivityResultsToTheLauncher() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		AndroidBusiness business = (AndroidBusiness) ApplicationComponents.ApplicationBusiness;
		business.SetupBilling(new String[] {"gems_small"});
		Idle();

		business.RequestCatalog("gems_small");
		ShadowActivity.IntentForResult purchase = shadowOf(launcher).getNextStartedActivityForResult();
		ApplicationComponents.Dispose();
		assertFalse(business.OnActivityResult(purchase.requestCode, Activity.RESULT_OK, null));
	}
}
