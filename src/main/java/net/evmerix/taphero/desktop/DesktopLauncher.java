package net.evmerix.taphero.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import javax.swing.JOptionPane;

import net.evmerix.base.CoreLauncher;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;

/**
 * Desktop entry point. Run it with android/assets as the working directory, where the game's files
 * and the map editor's saves (map/) are found.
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

		new Lwjgl3Application(new CoreLauncher(), config)
		{
			// LWJGL3's input cancels every text prompt; this one asks with a Swing dialog on its own
			// thread, as DesktopPopupHelper does, and answers on the game thread.
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window)
			{
				return new DefaultLwjgl3Input(window)
				{
					@Override
					public void getTextInput(final TextInputListener listener, final String title, final String text, final String hint, OnscreenKeyboardType type)
					{
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								final Object answer = JOptionPane.showInputDialog(null, hint, title, JOptionPane.QUESTION_MESSAGE, null, null, text);
								Gdx.app.postRunnable(new Runnable()
								{
									@Override
									public void run()
									{
										if (answer == null) listener.canceled();
										else listener.input(answer.toString());
									}
								});
							}
						}).start();
					}
				};
			}
		};
	}
}
