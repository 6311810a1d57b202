/*
 * Drives a running game through GameHarness to check achievements end to end: the list behind the
 * Fame button and a claim from it, progress that completes an achievement, and the server's own
 * claim rules. Each test starts from FreshProcess and stops the game afterwards. Game state is
 * read and actions are taken on the game thread through OnGame, while CallServer checks what the
 * server itself holds.
 */
package net.evmerix;

import static net.evmerix.GameHarness.*;
import static net.evmerix.PlayerShopTest.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.LocalData;
import net.evmerix.data.AchievementData;
import net.evmerix.data.AchievementProgress;
import net.evmerix.parse.AchievementService;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonFame;
import net.evmerix.ui.window.UIWindowAchievementPopup;
import net.evmerix.ui.window.UIWindowAchievements;

/**
 * Achievements from the Fame button, their progress and their claims.
 */
public class AchievementsTest
{
	@Before
	public void Start() throws Exception
	{
		FreshProcess();
	}

	@After
	public void Stop() throws Exception
	{
		StopGame();
	}

	static void WaitForAchievements()
	{
		// Both the definitions and the player's progress must be in, with no achievement request
		// in flight, before a test presses buttons or sends progress.
		WaitFor("achievements", 30, () -> AchievementData.Populated && AchievementProgress.Populated && !AchievementService.IsBusy());
	}

	@Test
	public void TheFameButtonListsTheAchievementsAndAClaimPaysGemsAndFame() throws Exception
	{
		// 500 gold earned completes "Money Bags" (10 fame, 3 gems).
		StartAsNewPlayer("Ann", "gainCurrency", "{\"soft\":500,\"hard\":0,\"xp\":0}");
		WaitForAchievements();
		// The achievement button is a private field of the settings button window, read by its
		// name.
		Press(OnGame(() -> Field(UIInstances.SettingsButtonWindow, "_achievementButton")));
		UIWindowAchievements list = WaitForWindow(UIWindowAchievements.class);
		// The list is searched on the game thread for the Fame button of achGold500; found stays
		// null if none matches.
		UIButtonFame moneyBags = OnGame(() -> {
			UIButtonFame found = null;
			for (UIButton b : GameHarness.<Array<UIButton>>Field(list, "_scrollButtons"))
				if (b instanceof UIButtonFame && GameHarness.<AchievementData>Field(b, "_achievementData").objectId.equals("achGold500")) found = (UIButtonFame)b;
			return found;
		});
		// One per category, the first unclaimed of each (the 50 kills wait behind the 10).
		assertEquals(5, (int)OnGame(() -> GameHarness.<Array<?>>Field(list, "_scrollButtons").size));
		// The starting gold has already made the button claimable before it is pressed.
		assertTrue(OnGame(() -> Field(moneyBags, "_claimable")));
		Press(moneyBags);
		WaitFor("the claim", 20, () -> LocalData.Fame == 10 && LocalData.GetHard() == 3);
		// The server's balance holds the claim as well, not only the local copy.
		assertTrue(CallServer("getCurrency", "{}").contains("balance:500,3,0,10"));
		// Once claimed, the same button is no longer claimable.
		assertFalse(OnGame(() -> Field(moneyBags, "_claimable")));
	}

	@Test
	public void ProgressThatReachesAnAchievementShowsThePopupAndMakesItClaimable()
	{
		StartAsNewPlayer("Ann");
		WaitForAchievements();
		// Each beast defeated in battle adds one kill (BattleEntity); ten complete "Beast Basher".
		for (int i = 0; i < 10; i++)
		{
			// Waiting for an idle service before and after each update sends the ten updates one
			// at a time.
			WaitFor("the service", 20, () -> !AchievementService.IsBusy());
			OnGame(() -> { AchievementService.UpdateProgress(AchievementService.MONSTER, 1); return null; });
			WaitFor("the update", 20, () -> !AchievementService.IsBusy());
		}
		UIWindowAchievementPopup popup = WaitForWindow(UIWindowAchievementPopup.class);
		assertNotNull(popup);
		// The tenth kill lists achKills10 as ready to claim, and the server accepts its claim.
		assertTrue(AchievementData.ReadyToClaim.contains("achKills10", false));
		assertEquals(10, AchievementProgress.GetProgress(AchievementService.MONSTER).progress);
		assertTrue(CallServer("claimAchievement", "{\"achievementId\":\"achKills10\"}").contains("claimAchievement:success:2,5"));
	}

	@Test
	public void AnAchievementIsClaimedOnlyOnceAndOnlyWhenReached()
	{
		StartGame(true);
		WaitFor("login", 30, () -> net.evmerix.parse.Parse.ReceivedUserInfo);
		// Before any quest is turned in, achQuests1 can't be claimed.
		assertTrue(CallServer("claimAchievement", "{\"achievementId\":\"achQuests1\"}").contains("failure"));
		// A quest turn-in counts towards the quest achievements.
		CallServer("gainItem", "{\"itemId\":3,\"amount\":1}");
		assertTrue(CallServer("questTurnIn", "{\"items\":[[3,1]]}").contains("questTurnIn:success:"));
		assertTrue(CallServer("claimAchievement", "{\"achievementId\":\"achQuests1\"}").contains("claimAchievement:success:2,5"));
		// A second claim of the same achievement fails.
		assertTrue(CallServer("claimAchievement", "{\"achievementId\":\"achQuests1\"}").contains("failure"));
		assertTrue(CallServer("getCurrency", "{}").contains(",2,"));
	}
}
