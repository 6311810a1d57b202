/*
 * Declares a single query for whether the device has a network connection.
 */
package net.evmerix.platform;

public interface ConnectivityChecker {
    boolean IsNetworkConnected();
}
