// Stand-in for Presage's ad callback interface (io.presage.utils.IADHandler).
package io.presage.utils;

public interface IADHandler {
	void onAdNotFound();

	void onAdFound();

	void onAdClosed();
}
