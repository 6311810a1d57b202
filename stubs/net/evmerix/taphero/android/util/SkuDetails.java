// Stand-in for the in-app billing helper's product details (SkuDetails of Google's billing sample
// code): a product's price as the stand-in store lists it.
package net.evmerix.taphero.android.util;

public class SkuDetails {
	private final String price;

	public SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
