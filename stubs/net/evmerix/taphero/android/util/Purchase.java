// Stand-in for the in-app billing helper's purchase record (Purchase of Google's billing sample
// code). The stand-in store never completes a payment, so it never makes one.
package net.evmerix.taphero.android.util;

public class Purchase {
	private final String sku;
	private final String signature;

	public Purchase(String sku, String signature) {
		this.sku = sku;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getSignature() {
		return signature;
	}

	public String toString() {
		return "Purchase: " + sku;
	}
}
