/*
 * Checks when the message of the day window appears: each test starts a user with chosen progress
 * ids, then looks for a UIWindowMotd among the open and queued windows. The id that was read is
 * kept in gd.db as "motd=<id>;". Restart clears every in-memory copy, so only that saved entry
 * decides what the next start shows.
 */
package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.evmerix.base.LocalData;
import net.evmerix.parse.MotdService;
import net.evmerix.parse.Parse;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindow;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowMotd;

/**
 * The message of the day (getMotd -> UIWindowMotd) once per new id after the second
 * workshop tutorial, and not again once read (gd.db motd=).
 */
public class MotdTest
{
	// The message window's Yes button.
	static final int MOTD_CLOSE_X = 512, MOTD_CLOSE_Y = 555;

	@Before
	public void Forget()
	{
		// Parse reads the server setting once, so that comes first.
		ServerUrl();
		// A fresh service, so the id, title and Read flag left by an earlier test in this JVM are
		// not taken for this one's.
		Parse.MotdService = new MotdService();
	}

	@After
	public void Stop()
	{
		StopGame();
	}

	@SuppressWarnings("unchecked")
	static boolean MotdShowing()
	{
		// Both lists are searched, so a window still queued counts as showing, whereas OpenWindow
		// sees only the open ones.
		return OnGame(() ->
		{
			Array<UIWindow> windows = new Array<>();
			for (String name : new String[] { "_windows", "_queuedItems" })
			{
				Field field = UserInterface.class.getDeclaredField(name);
				field.setAccessible(true);
				windows.addAll((Array<UIWindow>)field.get(UserInterface.Instance));
			}
			for (UIWindow window : windows) if (window instanceof UIWindowMotd) return true;
			return false;
		});
	}

	/** Restarts as a new process would: nothing of the last message in memory but the save. */
	static void Restart()
	{
		StopGame();
		Parse.MotdService = new MotdService();
		LocalData.LoadedMotdId = null;
		StartGame(false);
		WaitFor("the message of the day", 60, () -> Parse.MotdService.MotdId != null);
		WaitFor("loading", 60, () -> OnGame(() -> !UIWindowLoading.IsEnabled()));
		Frames(30);
	}

	@Test
	public void ShownOnceAfterTheWorkshopTutorialAndNotAgainOnceRead() throws Exception
	{
		StartAsUserWith("intro-fq", "pap-intro", "ws1-tut", "ws2-tut");
		WaitFor("the message window", 30, MotdTest::MotdShowing);
		assertEquals("motd-001", Parse.MotdService.MotdId);
		assertEquals("Welcome!", Parse.MotdService.MotdTitle);
		OptionsTest.TapThroughDialogue();
		// Pressing Yes is what marks the message as read, as the next assert checks.
		Tap(MOTD_CLOSE_X, MOTD_CLOSE_Y);
		assertTrue(Parse.MotdService.Read);
		WaitFor("the message window to close", 5, () -> !MotdShowing());

		OnGame(() -> { LocalData.Save(); return null; });
		String saved = new String(Files.readAllBytes(new File("gd.db").toPath()));
		assertTrue(saved, saved.contains("motd=motd-001;"));
		Restart();
		assertEquals("motd-001", LocalData.LoadedMotdId);
		assertFalse(MotdShowing());
	}

	@Test
	public void ANewIdIsShownEvenWhenAnOlderOneWasRead() throws Exception
	{
		StartAsUserWith("intro-fq", "pap-intro", "ws1-tut", "ws2-tut");
		OnGame(() -> { LocalData.Save(); return null; });
		String saved = new String(Files.readAllBytes(new File("gd.db").toPath()));
		// Rewrites whatever id was saved to motd-000, an id other than the server's motd-001. If
		// the save held no motd entry, nothing changes and the id check below fails.
		Files.write(new File("gd.db").toPath(), saved.replaceAll("motd=[^;]*;", "motd=motd-000;").getBytes());
		Restart();
		assertEquals("motd-000", LocalData.LoadedMotdId);
		assertTrue(MotdShowing());
	}

	@Test
	public void NotShownBeforeTheWorkshopTutorial()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		WaitFor("the message of the day", 30, () -> Parse.MotdService.MotdId != null);
		WaitFor("loading", 60, () -> OnGame(() -> !UIWindowLoading.IsEnabled()));
		Frames(30);
		// With only the intro progress ids, the message id arrives from the server, yet no window
		// is shown.
		assertFalse(MotdShowing());
	}
}
