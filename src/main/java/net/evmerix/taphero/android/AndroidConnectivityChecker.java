package net.evmerix.taphero.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.evmerix.platform.ConnectivityChecker;

/**
 * Checks whether or not the Android device is online
 */
public class AndroidConnectivityChecker implements ConnectivityChecker{
    Context _context;
    
    public AndroidConnectivityChecker(Context context){
        _context = context;
    }
    
    /**
     * @return true if there is an active network
     */
    @Override
    public boolean IsNetworkConnected() {
        // The service is looked up on every call, so the answer reflects the current network
        // state.
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
      
        // Only checks that a network exists, not that a server is reachable through it.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
         // There are no active networks.
         return false;

        }else
         return true;
   }
}
