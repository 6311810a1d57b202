// Stand-in for the in-app billing helper's inventory (Inventory of Google's billing sample code).
// What the stand-in store owns and prices: a query lists the catalogue's prices, and nothing is
// ever paid, so getPurchase answers null.
package net.evmerix.taphero.android.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addSkuDetails(String sku, SkuDetails details) {
		skuDetails.put(sku, details);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
