/*
 * Drives the Back key (Escape) through three cases: closing windows one at a time, then opening
 * and dismissing the exit window, and finally doing nothing while maintenance holds the loading
 * screen. Taps and key presses go through GameHarness, and window state is read on the game thread
 * with OnGame. The first test follows the exit through the application's shutdown. It reads the
 * saved gd.db, empties LocalData's credentials and starts again, so the login that follows can
 * only come from that file.
 */
package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.parse.Parse;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.window.UIWindowAchievements;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowOptions;
import net.evmerix.world.WorldMap;

/**
 * The Back key (Escape on the desktop) closes the open window in UserInterface's order;
 * with none open it asks to exit, and the exit saves gd.db, which the next start restores.
 */
public class ExitTest
{
	/**
	 * Screen points of the world map's options and achievements buttons and of the exit window's
	 * Yes button.
	 */
	static final int OPTIONS_X = 47, OPTIONS_Y = 47, FAME_X = 64, FAME_Y = 196;
	static final int EXIT_YES_X = 599, EXIT_YES_Y = 411;

	@After
	public void Stop()
	{
		Server.SetMaintenance(false);
		StopGame();
	}

	static boolean ExitWindowOpen() { return OnGame(() -> UIInstances.ExitGameWindow != null); }

	/**
	 * Reads HeadlessApplication's private running flag by reflection; it turns false once the
	 * application has shut down.
	 */
	static boolean Running(HeadlessApplication app) throws ReflectiveOperationException
	{
		Field running = HeadlessApplication.class.getDeclaredField("running");
		running.setAccessible(true);
		return running.getBoolean(app);
	}

	@Test
	public void BackClosesOptionsThenExitSavesAndTheNextStartRestores() throws Exception
	{
		OptionsTest.StartOnWorldMap();
		String user = LocalData.GetUserName(), token = LocalData.GetSessionId();
		Tap(OPTIONS_X, OPTIONS_Y);
		assertTrue(OnGame(UIWindowOptions::IsEnabled));
		Key(Keys.ESCAPE);
		assertFalse(OnGame(UIWindowOptions::IsEnabled));
		assertFalse(ExitWindowOpen());

		Key(Keys.ESCAPE);
		assertTrue(ExitWindowOpen());
		Frames(30);
		// Holds the current App in a local, so the polling lambda keeps checking the application
		// that is exiting.
		HeadlessApplication app = App;
		Tap(EXIT_YES_X, EXIT_YES_Y);
		WaitFor("the game to exit", 10, () -> { try { return !Running(app); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); } });
		// The save is checked for the entries u=<user>; and t=<token>; in gd.db in the working
		// directory.
		String saved = new String(Files.readAllBytes(new File("gd.db").toPath()));
		assertTrue(saved, saved.contains("u=" + user + ";") && saved.contains("t=" + token + ";"));

		// A new process knows nothing but the save.
		StopGame();
		// Emptying these fields means the name and token asserted after login must have been
		// restored from gd.db.
		LocalData.SetUserName("");
		LocalData.SetPassword("");
		LocalData.SetSessionId("");
		StartGame(false);
		WaitFor("login", 30, () -> Parse.LoggedIn);
		assertEquals(user, LocalData.GetUserName());
		assertEquals(token, LocalData.GetSessionId());
		WaitFor("the world map", 60, () -> OnGame(() -> !UIWindowLoading.IsEnabled() && GameManager.GetCurrentGameMap() instanceof WorldMap));
	}

	@Test
	public void BackClosesOptionsBeforeAchievementsAndOpensTheExitMenuLast()
	{
		OptionsTest.StartOnWorldMap();
		Tap(FAME_X, FAME_Y);
		assertTrue(OnGame(UIWindowAchievements::IsEnabled));
		// Both open at once: a tap outside the achievements would close them, so options open
		// from the code.
		OnGame(() -> { UIWindowOptions.ToggleOptions(); return null; });
		assertTrue(OnGame(UIWindowOptions::IsEnabled));

		Key(Keys.ESCAPE);
		assertFalse(OnGame(UIWindowOptions::IsEnabled));
		assertTrue(OnGame(UIWindowAchievements::IsEnabled));
		Key(Keys.ESCAPE);
		assertFalse(OnGame(UIWindowAchievements::IsEnabled));
		assertFalse(ExitWindowOpen());
		Key(Keys.ESCAPE);
		assertTrue(ExitWindowOpen());
		// Back again answers No.
		Key(Keys.ESCAPE);
		assertFalse(ExitWindowOpen());
	}

	@Test
	public void BackDoesNothingWhileLoading()
	{
		ServerUrl();
		// Maintenance holds the loading screen.
		Server.SetMaintenance(true);
		StartGame(true);
		WaitFor("the maintenance alert", 30, () -> Alerts.contains("maintenance", false));
		// With the loading window up, Escape must neither close it nor open the exit window; two
		// frames let the key be handled.
		Key(Keys.ESCAPE);
		Frames(2);
		assertTrue(OnGame(UIWindowLoading::IsEnabled));
		assertFalse(ExitWindowOpen());
	}
}
