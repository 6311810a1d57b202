/*
 * Declares a single debug logging call, implemented separately for each platform.
 */
package net.evmerix.platform;

public interface Logger {
    void Debug(String message);
}
