package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;
import static net.evmerix.BattleTest.*;
import static net.evmerix.BattleItemsTest.*;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.ui.window.UIWindowLevelUp;
import net.evmerix.ui.window.UIWindowXpBar;

/**
 * XP passing the level shows UIWindowLevelUp with the unlocks, commits the economy and
 * sets the "level" achievement; (LevelCurveTest: the curve).
 */
public class LevelUpTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	@Test
	public void XpPastTheLevelShowsTheLevelUpWindowCommitsAndSetsTheAchievement()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		// Level 2 takes 55 XP (settings xp: 7.8 * 2^2.8, + 1).
		CallServer("gainCurrency", "{\"soft\":0,\"hard\":0,\"xp\":52}");
		OnGame(() -> { UserEconomyService.GetEconomy(); return null; });
		WaitFor("the xp", 10, () -> LocalData.GetXP() == 52);
		OnGame(() -> { UIWindowXpBar.LoadXp(52); LocalData.EarnXp(2); return null; });
		Sleep(1500);
		assertFalse(UIWindowLevelUp.IsActive());

		// A victory's XP, as UIWindowVictory gives it.
		OnGame(() -> { LocalData.EarnXp(4); return null; });
		// Active once queued; open from the next update.
		WaitFor("the level-up window", 20, () -> UIWindowLevelUp.IsActive() && OpenWindow(UIWindowLevelUp.class) != null);
		UIWindowLevelUp window = OpenWindow(UIWindowLevelUp.class);
		// The level-2 unlock: the Beast Fang (item 13, by its icon frame).
		String shown = OnGame(() -> {
			StringBuilder s = new StringBuilder();
			for (GameSprite g : GameHarness.<com.badlogic.gdx.utils.Array<GameSprite>>Field(window, "_sprites"))
				if (g.GetSpriteData() != null) s.append(g.GetSpriteData().sprite).append('/').append(g.GetAnimationFrame()).append(' ');
			return s.toString();
		});
		int fangIcon = OnGame(() -> net.evmerix.data.ItemLibrary.Items.get(13).iconId);
		assertTrue(shown, shown.contains("itemmaster.png/" + fangIcon + " "));
		// The hero levels up: 2 * 5 + 20 health, full.
		assertEquals(30, (int)OnGame(() -> GameManager.GetHero().GetStats().GetCurrentHealth()));
		WaitFor("the economy committed", 10, () -> CallServer("getCurrency", "{}").contains(",58"));

		Sleep(800);
		TapAwayText();
		TapSprite(Field(window, "_cancelButton"));
		WaitFor("the window to close", 5, () -> !UIWindowLevelUp.IsActive());
		WaitFor("the level achievement", 10, () -> CallServer("getAchievementProgress", "{}").replace("\\", "").contains("\"category\":2,\"progress\":2,"));
	}
}
