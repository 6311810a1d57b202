package net.evmerix.taphero.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import net.evmerix.base.CoreLauncher;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;

/**
 * Desktop entry point. Run it with android/assets as the working directory, where the game's files
 * and the map editor's saves (../android/assets/map/) are found.
 */
public class DesktopLauncher
{
	public static void main(String[] arg)
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("TapHero");
		config.setWindowedMode(1024, 768);

		// Assigned before the application starts, so the components are set by the time
		// CoreLauncher starts.
		ApplicationComponents.Platform = Platforms.Desktop;
		ApplicationComponents.ApplicationBusiness = new DesktopBusiness();
		ApplicationComponents.NativePopupHelper = new DesktopPopupHelper();

		new Lwjgl3Application(new CoreLauncher(), config);
	}
}
