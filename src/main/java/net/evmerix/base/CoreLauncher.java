package net.evmerix.base;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import net.evmerix.platform.ApplicationComponents;

/**
 * The libGDX application shared by every platform launcher. It starts with the GameLauncher, which
 * shows the loading text, and swaps in the GameManager once StartGame is called.
 */
public class CoreLauncher implements ApplicationListener
{
	private static BaseGame _game;

	@Override
	public void create()
	{
		// The Back key reaches KeyboardInputHandler instead of closing the activity.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		_game = new GameLauncher();
	}

	public static void StartGame()
	{
		_game = new GameManager();
	}

	@Override
	public void render()
	{
		// StartGame may swap the game during Update; the new game is then rendered at once.
		_game.Update();
		_game.Render();
	}

	@Override
	public void resize(int width, int height) { }

	@Override
	public void pause()
	{
		_game.OnPause();
		ApplicationComponents.OnPause();
	}

	@Override
	public void resume()
	{
		_game.OnResume();
		ApplicationComponents.OnResume();
	}

	@Override
	public void dispose()
	{
		ApplicationComponents.Dispose();
		Resources.Dispose();
	}
}
