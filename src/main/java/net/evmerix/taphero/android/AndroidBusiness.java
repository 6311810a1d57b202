/*
 * Runs Google Play in-app billing for consumable products through an IabHelper. The constructor
 * builds the helper and three listeners. SetupBilling starts the helper once and, on success,
 * queries inventory for the given ids. The inventory listener publishes prices, verifies and
 * consumes any owned purchases, and then marks the query done. After that IsReady is true, and
 * RequestCatalog can launch a purchase; its result arrives through OnActivityResult and is handled
 * by the purchase listener and then the consume listener. _working and _workingTime are shared by
 * these callbacks and report busy state to the game.
 */
package net.evmerix.taphero.android;

import android.content.Intent;
import android.util.Log;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.Arrays;

import net.evmerix.base.Logger;
import net.evmerix.data.IapData;
import net.evmerix.parse.NetworkManager;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.platform.Business;
import net.evmerix.taphero.android.util.IabHelper;
import net.evmerix.taphero.android.util.IabResult;
import net.evmerix.taphero.android.util.Inventory;
import net.evmerix.taphero.android.util.Purchase;
import net.evmerix.taphero.android.util.SkuDetails;

public class AndroidBusiness implements Business {
    private AndroidLauncher _launcher;

    // The helper object
    private IabHelper _iabHelper;
    /**
     * Product ids from the latest SetupBilling call. The inventory listener iterates them, so they
     * must be set before a query finishes.
     */
    private String[] _productIds;
    /**
     * Millisecond time of the last purchase launch, purchase result or successful consume.
     * RecentlyWorking compares the current time against it.
     */
    private long _workingTime;
    /**
     * True while a setup, inventory query or purchase flow is in flight; the matching listener
     * clears it.
     */
    private boolean _working;
    /**
     * The three setup stages are started, setup succeeded and inventory queried. IsReady needs all
     * three, and Setup resets all three.
     */
    private boolean _started;
    private boolean _finishedSetup;
    private boolean _queriedInventory;

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener;
    // Callback for when an inventory query is finished
    private IabHelper.QueryInventoryFinishedListener _getInventoryListener;
    // Callback for when a purchase is consumed
    private IabHelper.OnConsumeFinishedListener _finishConsumingListener;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // SLIGHTLY OBFUSCATE OUR KEY
    private static String _k1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwu/heTCaOSMnzWplcCtUGtBeMq";
    private static String _k2 = "2+7hKgXGGtBytJbrBp4ZlWAUZyKem5LyqdyweO7b3W3Ggn7pYmGyQf7+ztm4n4kXICrg8/";
    private static String _k3 = "A2dTj9lHDHVnh4kPkcPREG+kF7w5cD9NUFEVCsoFxYCQlG2BRP0tU1LLHup/zNvDfYUkDbz";
    private static String _k4 = "iOTh+fG+hSaQLWW6SVPyw+AlwiYJDVff5wE5aS5Dn1aj585YM+62Nm4GugGcVFIDts34SA3k";
    private static String _k5 = "CbO0eotw0yZQw7JA9hKUAvtqykr/PAz9bRc73Dw/NUsAQGJVbsKGTv3yglZ127BjkwG";
    private static String _k6 = "X6PUyVrqY1AtiHT86oDFWUXlV/I2Uvz+X7wwIDAQAB";

    /**
     * Joins the six parts in order into the Base64 public key that the helper uses to verify
     * purchase signatures. Changing the order or any part changes the key.
     */
    private static String GetBase64EncodedPublicKey() {
        return _k1+_k2+_k3+_k4+_k5+_k6;
    }

    public AndroidBusiness(AndroidLauncher androidLauncher){
        _launcher = androidLauncher;
        Setup();
    }

    /**
     * Also runs again when an inventory query fails. Disposing the old helper and clearing the
     * stage flags lets the next SetupBilling call start setup from the beginning on the new
     * helper.
     */
    private void Setup() {
        if(_iabHelper!=null)
            _iabHelper.dispose();

        _started = false;
        _finishedSetup = false;
        _queriedInventory = false;

        // Create the helper, passing it our context and the public key to verify signatures with
        _iabHelper = new IabHelper(_launcher, GetBase64EncodedPublicKey());
        // enable debug logging (for a production application, you should set this to false).
        _iabHelper.enableDebugLogging(true, "isogame");

        //Query inventory listener
        SetupQueryInventoryListener();

        // Callback for when a purchase is finished
        SetupPurchaseListener();

        // Callback for when a purchase is consumed
        SetupConsumingListener();
    }

    /**
     * Nulling the helper is how the listeners detect disposal and return early.
     */
    public void Dispose(){
        if (_iabHelper != null) {
            _iabHelper.dispose();
            _iabHelper = null;
        }
    }

    private void SetupQueryInventoryListener(){
        _getInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                // Cleared before the early returns, so a disposed or failed query does not leave
                // IsWorking true.
                _working = false;
                Log.w("isogame", "Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (_iabHelper == null) return;
                // Is it a failure?
                if (result.isFailure()) {
                    // Rebuilds the helper and resets the stages, so the next SetupBilling call
                    // repeats both the setup and the query.
                    Setup();
                    Log.w("isogame", "Failed to query inventory: " + result);
                    return;
                }

                Log.w("isogame", "Query inventory was successful.");

                // For each product, the price is stored when details exist, and any owned purchase
                // is verified and then consumed so it is credited and can be bought again.
                // Example: with ids a and b, details for both and only a owned, there are two
                // price updates and one consume.
                for (String id: _productIds) {
                    SkuDetails skuDetails = inventory.getSkuDetails(id);
                    if(skuDetails!=null){
                        String goldprice = inventory.getSkuDetails(id).getPrice();
                        IapData.PopulatePriceString(id,goldprice);
                    }

                    Purchase itemPurchase = inventory.getPurchase(id);

                    // ensure all consumable items are immediately consumed
                    if (itemPurchase != null) {
                        UserEconomyService.VerifyIap(itemPurchase.getSku(), itemPurchase.getSignature());
                        _iabHelper.consumeAsync(itemPurchase, _finishConsumingListener);
                    }
                }
                // Called after the loop even when no product had details.
                NetworkManager.RealPricesReceived();

                Log.d("isogame", "Initial inventory query finished; enabling main UI.");
                // Set last, so IsReady turns true only after prices and pending purchases have
                // been handled.
                _queriedInventory = true;
            }
        };
    }

    private void SetupPurchaseListener(){
        _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // Stamped before the checks, so RecentlyWorking is true for two seconds after any
                // purchase result, whether it failed or not.
                _workingTime = TimeUtils.millis();
                _working = false;
                Log.w("isogame", "Purchase finished: " + result + ", purchase: " + purchase);

                // if we were disposed of in the meantime, quit.
                if (_iabHelper == null) return;

                // A failure is only logged: nothing is retried and nothing is consumed.
                if (result.isFailure()) {
                    Log.w("isogame", "Error purchasing: " + result);
                    return;
                }
                else {

                    Log.d("isogame", "Purchase successful.");

                    // The sku and signature go to the economy service, and then the purchase is
                    // consumed so it can be bought again.
                    UserEconomyService.VerifyIap(purchase.getSku(), purchase.getSignature());
                    _iabHelper.consumeAsync(purchase, _finishConsumingListener);
                }
            }
        };
    }

    private void SetupConsumingListener(){
        _finishConsumingListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                // Only a successful consume stamps the time; a failed one changes neither field.
                if (result.isSuccess()) {
                    _working=false;
                    _workingTime= TimeUtils.millis();
                    Logger.Log("IAP Complete! Consumed! "+purchase.getSku());

                }
            }
        };

    }

    @Override
    public void RequestCatalog(String productId) {
        // launch the purchase UI flow.
        // We will be notified of completion via _purchaseFinishedListener
        if(IsReady()){
            _iabHelper.launchPurchaseFlow(_launcher,
                    productId, RC_REQUEST,
                    _purchaseFinishedListener);
            _working=true;
            _workingTime= TimeUtils.millis();
        }


    }

    @Override
    public void SetupBilling(String[] iapCatalogIds) {
        // The ids are replaced on every call, even while setup is running.
        _productIds=iapCatalogIds;

        Log.w("isogame", "starting IAP");

        // The first call starts setup. If setup fails, _started stays true and _finishedSetup
        // stays false, so later calls take neither branch. Otherwise, when setup is done, no query
        // has finished and nothing is in flight, the query is repeated.
        if(!_started){
            _working=true;
            _started = true;

            _iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    _working=false;
                    Log.w("isogame", "Setup finished: " + result.getResponse());
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.w("isogame", "Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (_iabHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    _working=true;
                    // _working was set to true just above and stays true until the inventory
                    // listener runs.
                    _finishedSetup=true;
                    Log.w("isogame", "Setup successful. Querying inventory.");
                    // Uses the ids captured from this call rather than _productIds. The true flag
                    // also fetches SKU details, which supply the prices.
                    _iabHelper.queryInventoryAsync(true,Arrays.asList(iapCatalogIds), _getInventoryListener);
                }
            });
        }
        else if(_finishedSetup && !_queriedInventory && !_working){
            //finished previous setting
            //need to requery
            _iabHelper.queryInventoryAsync(true,Arrays.asList(iapCatalogIds), _getInventoryListener);
        }


    }

    @Override
    public boolean IsReady() {
        return _started && _finishedSetup && _queriedInventory;
    }

    /**
     * Returns true when the helper handled the result as its purchase response, which tells the
     * launcher to skip default handling. Returns false once the helper has been disposed.
     */
    public boolean OnActivityResult(int requestCode, int resultCode, Intent intent){
        if( _iabHelper != null)
            return _iabHelper.handleActivityResult(requestCode, resultCode, intent);
        else
            return false;
    }

    @Override
    public void IapVerified(String productId) {
        Logger.Log("IAP Verified: "+productId);
    }

    @Override
    public boolean IsWorking() {
        return _working;
    }

    @Override
    public void CheckRestoreTransactions() {

    }

    @Override
    public boolean RecentlyWorking() {
        // True within two seconds of the stamp. Example: with a stamp of 10,000 ms and the time
        // now 11,500, 12,000 >= 11,500 gives true; at 12,001 it gives false. With no stamp yet the
        // value is 0, so the result is false.
        return (_workingTime+2000) >= TimeUtils.millis();
    }

    @Override
    public void RestorePurchases() {

    }


}
