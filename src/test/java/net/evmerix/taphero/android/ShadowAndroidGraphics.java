package net.evmerix.taphero.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL: AndroidGraphics' ES 2.0 check is native code outside the sandbox. This
 * shadow answers it (robolectric.properties names it and instruments libGDX's Android backend),
 * so AndroidApplication.initialize runs through onCreate.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
