package net.evmerix.taphero.desktop;

import com.badlogic.gdx.Gdx;

import javax.swing.JOptionPane;

import net.evmerix.base.GameManager;
import net.evmerix.platform.NativePopup;

/**
 * Shows the native alert as a Swing dialog. The dialog runs on its own thread, so the game keeps
 * drawing; its button is reported back on the game thread.
 */
public class DesktopPopupHelper implements NativePopup
{
	@Override
	public void ShowAlertBox(final String messageKey, final String alertBoxTitle, final String alertBoxMessage, final String alertBoxButtonText)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JOptionPane.showOptionDialog(null, alertBoxMessage, alertBoxTitle, JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, new Object[]{alertBoxButtonText}, alertBoxButtonText);
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run() { GameManager.NativeAlertClicked(messageKey, 0); }
				});
			}
		}).start();
	}
}
