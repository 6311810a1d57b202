// Stand-in for the in-app billing helper (IabHelper of Google's billing sample code, which the
// project does not hold) and the store behind it. It answers unpaid: setup succeeds when the
// public key is valid base64, an inventory query finds nothing owned and lists each product it is
// asked about at the catalogue's own price (IapData's), and a
// purchase flow ends in failure with no Purchase. Replies arrive later on the main thread, as the
// store's would; a purchase flow ends when its activity result comes back.
package net.evmerix.taphero.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Base64;
import java.util.List;

import net.evmerix.data.IapData;

public class IabHelper {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ERROR = 6;
	static final int RESULT_NOT_OWNED = 8;
	static final String ACTION_PURCHASE = "net.evmerix.taphero.android.util.PURCHASE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final String publicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug;
	private String tag = "IabHelper";
	private boolean setupDone;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debug = enable;
		this.tag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				IabResult result;
				try {
					Base64.getDecoder().decode(publicKey);
					setupDone = true;
					result = new IabResult(RESULT_OK, "Setup successful.");
				} catch (IllegalArgumentException e) {
					result = new IabResult(RESULT_ERROR, "Public key is not base64: " + e.getMessage());
				}
				log("setup: " + result);
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				if (!setupDone) {
					listener.onQueryInventoryFinished(new IabResult(RESULT_ERROR, "Billing is not set up"), null);
					return;
				}
				Inventory inventory = new Inventory();
				for (IapData iapData : IapData.IapDataLibrary)
					if (querySkuDetails && moreSkus.contains(iapData.productId))
						inventory.addSkuDetails(iapData.productId, new SkuDetails(iapData.realPrice));
				log("inventory of " + context.getPackageName() + " for " + moreSkus + ": nothing owned");
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (!setupDone || purchaseListener != null) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, setupDone ? "Another purchase is in progress" : "Billing is not set up"), null);
			return;
		}
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		log("purchase flow for " + sku + ", request " + requestCode);
		try {
			activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
		} catch (ActivityNotFoundException e) {
			handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				// Nothing is ever paid in the stand-in store, so nothing can be consumed.
				listener.onConsumeFinished(purchase, new IabResult(RESULT_NOT_OWNED, "Item not owned: " + purchase.getSku()));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		// The stand-in store takes no payment: the flow ends unpaid whatever the store screen said.
		IabResult result = resultCode == Activity.RESULT_CANCELED
				? new IabResult(RESULT_USER_CANCELED, "Purchase canceled")
				: new IabResult(RESULT_ERROR, "No payment taken: the store is a stand-in");
		log("purchase: " + result);
		listener.onIabPurchaseFinished(result, null);
		return true;
	}

	public void dispose() {
		setupDone = false;
		purchaseListener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private void log(String message) {
		if (debug)
			Log.d(tag, message);
	}
}
