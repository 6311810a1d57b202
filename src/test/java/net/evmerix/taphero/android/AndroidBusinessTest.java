package net.evmerix.taphero.android;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import net.evmerix.GameHarness;
import net.evmerix.base.LocalData;
import net.evmerix.data.IapData;
import net.evmerix.parse.IapService;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.window.UIWindowIAP;

/**
 * Google Play billing (AndroidBusiness) through the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBusinessTest {
	@After
	public void ClearIapWindow() {
		UIInstances.IAPWindow = null;
	}

	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void AStoreProductFromTheCatalogueOpensThePurchaseFlowWhichEndsUnpaid() throws Exception {
		GameHarness.ServerUrl();
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		AndroidBusiness business = (AndroidBusiness) ApplicationComponents.ApplicationBusiness;
		UIWindowIAP window = mock(UIWindowIAP.class);
		UIInstances.IAPWindow = window;

		// The catalogue comes from the server stand-in, as the store asks for it.
		IapService.GetIapData();
		GameHarness.WaitFor("the catalogue", 20, () -> IapData.Populated);
		IapData gems = null;
		for (IapData iapData : IapData.IapDataLibrary)
			if (iapData.productId.equals("gems.small")) gems = iapData;
		int hard = LocalData.GetHard();

		// The store window's press: billing isn't ready, so it is set up and the purchase queued.
		GameHarness.Call(window, "PressedIap", gems);
		assertNull(shadowOf(launcher).getNextStartedActivityForResult());
		assertTrue(business.IsWorking());
		Idle();
		// Setup, then the inventory query: nothing owned, the catalogue's price listed, and the
		// window is told prices came; its next Update makes the queued purchase.
		assertTrue(business.IsReady());
		assertFalse(business.IsWorking());
		assertTrue(gems.priceFoundOnStore);
		assertEquals("$0.99", gems.realPrice);
		assertTrue(GameHarness.<Boolean>Field(window, "_shouldUpdate"));
		GameHarness.Call(window, "MakeIap", GameHarness.<IapData>Field(window, "_queuedIapData"));

		ShadowActivity.IntentForResult purchase = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AndroidBusiness.RC_REQUEST, purchase.requestCode);
		assertEquals("gems.small", purchase.intent.getStringExtra("sku"));
		assertTrue(business.IsWorking());
		assertTrue(business.RecentlyWorking());

		// The store screen comes back; nothing was paid, so nothing is verified or granted.
		shadowOf(launcher).receiveResult(purchase.intent, Activity.RESULT_OK, null);
		Idle();
		assertFalse(business.IsWorking());
		assertTrue(business.RecentlyWorking());
		assertTrue(AndroidLauncherTest.Logged("isogame", "Error purchasing"));
		assertEquals(hard, LocalData.GetHard());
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
