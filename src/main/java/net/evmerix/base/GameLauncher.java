/*
 * Shows a one-line loading message while the intro sound plays (unless the sfxmute preference in
 * "cfg" is set) and resources initialize, then calls CoreLauncher.StartGame from Update once 100
 * ms have passed.
 */
package net.evmerix.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

public class GameLauncher extends BaseGame
{
    private long _startTime;

	public GameLauncher()
	{
        if (!Gdx.app.getPreferences("cfg").getBoolean("sfxmute"))
        {
            Resources.LoadAndPlayIntroSound();
        }

        Resources.Initialize();

        // Taken after Resources.Initialize returns, so the delay counts from the end of setup.
        _startTime = TimeUtils.millis() + 100;
	}

	@Override
	public void Render()
	{
        Resources.ClearScreen();

        //draw limited text
        Resources.Batch.begin();
        Resources.RenderText(Resources.Batch, Resources.Font, "BEAST BOUND is now LOADING...", 10, 10);
        Resources.Batch.end();
	}

	@Override
	public void Update()
	{
        if (TimeUtils.millis() > _startTime) {
            CoreLauncher.StartGame();
        }
	}
}
