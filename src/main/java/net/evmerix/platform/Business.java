/*
 * Declares in-app purchase operations: billing setup, purchase launch, readiness and busy state, a
 * verification callback, restore and disposal.
 */
package net.evmerix.platform;

public interface Business {
    void Dispose();

    void RequestCatalog(String productId);

    boolean IsReady();

    boolean IsWorking();

    boolean RecentlyWorking();

    void SetupBilling(String[] iapCatalogIds);

    void CheckRestoreTransactions();

    void IapVerified(String productId);

    void RestorePurchases();
}
