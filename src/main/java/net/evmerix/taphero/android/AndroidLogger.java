/*
 * Writes debug messages to the Android log at warning level under the isogame tag.
 */
package net.evmerix.taphero.android;

import android.util.Log;

import net.evmerix.platform.Logger;

public class AndroidLogger implements Logger {
    @Override
    public void Debug(String message) {
        Log.w("isogame", message);
    }
}
