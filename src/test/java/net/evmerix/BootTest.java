/*
 * Boots the game headless for two cases. In the first, a new user signs up, reaches the first-run
 * intro, and on a second start logs in with its saved token. In the second, maintenance holds
 * loading until its alert's button retries. WaitForIntro is the shared finish line: loading is
 * off, the boot loading shell is current and the intro textbox has not finished. The @After hook
 * clears maintenance before stopping, so the flag cannot carry into the next test.
 */
package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameMapBootLoadingShell;
import net.evmerix.base.LocalData;
import net.evmerix.parse.Parse;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowTextbox;

/**
 * Start and boot loading, against the server stand-in.
 */
public class BootTest
{
	@After
	public void Stop()
	{
		Server.SetMaintenance(false);
		StopGame();
	}

	static void WaitForIntro()
	{
		WaitFor("the first-run intro", 60, () -> !UIWindowLoading.IsEnabled()
				&& GameManager.GetCurrentGameMap() instanceof GameMapBootLoadingShell && !UIWindowTextbox.Finished());
	}

	@Test
	public void NewUserSignsUpAndReachesTheIntroThenLogsInWithItsToken()
	{
		StartGame(true);
		WaitForIntro();
		assertTrue(GameManager.GetCurrentGameMap().SwitchComplete());
		String token = LocalData.GetSessionId();
		String user = LocalData.GetUserName();
		assertTrue(token.length() > 1);
		// A new user starts with nothing: the economy and the inventory replies are in LocalData.
		assertEquals(0, LocalData.GetSoft());
		assertEquals(0, LocalData.GetHard());
		assertTrue(UserInventoryService.Inventory.isEmpty());

		// Saving before the stop is what lets the second start find the same user name and session
		// token.
		OnGame(() -> { LocalData.Save(); return null; });
		StopGame();
		StartGame(false);
		WaitFor("login", 30, () -> Parse.LoggedIn);
		assertEquals(user, LocalData.GetUserName());
		assertEquals(token, LocalData.GetSessionId());
		WaitForIntro();
	}

	@Test
	public void MaintenanceShowsTheAlertAndItsButtonRetries()
	{
		ServerUrl();
		Server.SetMaintenance(true);
		StartGame(true);
		WaitFor("the maintenance alert", 30, () -> Alerts.contains("maintenance", false));
		assertTrue(UIWindowLoading.IsEnabled());

		Server.SetMaintenance(false);
		// Answers the maintenance alert as its button would, after maintenance is off, so the
		// retry succeeds.
		OnGame(() -> { GameManager.NativeAlertClicked("maintenance", 0); return null; });
		WaitForIntro();
	}
}
