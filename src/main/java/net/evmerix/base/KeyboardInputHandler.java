/*
 * Forwards keyboard and scroll input. Typed characters, Backspace and Enter go to the name-change
 * window, scrolling sets the pinch speed, and Escape or Back triggers the game's back action.
 */
package net.evmerix.base;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;

import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;
import net.evmerix.ui.window.UIWindowChangeName;

public class KeyboardInputHandler extends InputAdapter
{
	public boolean keyTyped(char character)
	{
		// On iOS, Backspace arrives as a typed '\b', so it is routed to DoBackspace instead of
		// being typed.
		if (ApplicationComponents.Platform == Platforms.iOS
				&&
				character == '\b'

				)
		{
			UIWindowChangeName.DoBackspace();
		}
		else
		{
			UIWindowChangeName.CharacterTyped(character);
		}

		// Returning false leaves the event unconsumed.
		return false;
	}
	public boolean scrolled(float amountX, float amountY) {

		GameGestureHandler.PinchSpeed = amountY * 2;

		return super.scrolled(amountX, amountY);
	}
	public boolean keyDown(int keycode)
	{
		if (keycode == Keys.BACKSPACE
				)
		{
			UIWindowChangeName.DoBackspace();
		}
		if (keycode == Keys.ENTER
				)
		{
			UIWindowChangeName.EnterPressed();
		}
		else if (keycode == Keys.ESCAPE
				|| keycode == Keys.BACK )
		{
			GameManager.BackButtonPressed();
		}

		return super.keyDown(keycode);
	}
}
