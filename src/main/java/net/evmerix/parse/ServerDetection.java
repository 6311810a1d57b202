package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;

/**
 * Pings a server to see if the network is reachable
 */
public class ServerDetection extends BaseService {

    private static long _connectionConfirmedTime;
    private static long _noConnectionFoundTime;
    private static long _tryAgainTime;
    private static boolean _waitingForResult;

    public static boolean WaitingForResult() {
        return _waitingForResult;
    }

    /**
     * @return true unless the most recent check failed; also true if no check has finished yet
     */
    public static boolean InternetConnectionDetected() {
        boolean connected = false;
        // Each callback sets one timestamp and zeroes the other, so after any result only one is
        // nonzero. If both are zero, no check has finished yet.
        if (_connectionConfirmedTime == 0) {
            if (_noConnectionFoundTime <= 0) {
                connected = true;
            }
        } else if (_noConnectionFoundTime == 0 && _connectionConfirmedTime > 0) {
            connected = true;
        }
        return connected;
    }
    
    private static boolean IsBusy() {
        // Creates the shared detector on first use, so CheckServer can call MakeHttpGetRequest on
        // it right after this check.
        if (Parse.ServerDetector == null) {
            Parse.ServerDetector = new ServerDetection();
        }
        return Parse.ServerDetector._busy;
    }

    /**
     * Starts a server check unless one is already in progress or the check is on cool down.
     */
    public static void CheckServer() {
        // The 3-second cooldown starts when the request is sent, not when it finishes, so a failed
        // check cannot be retried sooner. For example, a request sent at 10000 ms blocks further
        // checks until after 13000 ms.
        if (!IsBusy() && _tryAgainTime < TimeUtils.millis()) {
            _waitingForResult = true;
            _tryAgainTime = TimeUtils.millis() + 3000;//checking at most every 3 seconds
            Parse.ServerDetector.MakeHttpGetRequest(Parse.ServerRoot());
            Logger.Log("making check server request");
        }
    }

    public static boolean OnCooldown() {
        return TimeUtils.millis() < _tryAgainTime;
    }

    /**
     * Overrides base function to flip whether or not internet has been detected
     */
    @Override
    public void ResponseComplete(Net.HttpResponse httpResponse) {
        _waitingForResult = false;
        Logger.Log("internet connection detected! " + httpResponse.getResultAsString());
        // Zeroing the failure time makes InternetConnectionDetected report this success.
        _noConnectionFoundTime = 0;
        _connectionConfirmedTime = TimeUtils.millis();
    }

    /**
     * flips shared variable to false for no connection detected
     * @param message error
     */
    @Override
    public void ResponseFailed(String message) {
        _waitingForResult = false;
        Logger.Log("internet connection failed: " + message);
        _noConnectionFoundTime = TimeUtils.millis();
        // Zeroing the success time makes InternetConnectionDetected report this failure.
        _connectionConfirmedTime = 0;
        // Base handling runs only after the shared state reflects the failure.
        super.ResponseFailed(message);
    }
}
