package net.evmerix;

import static net.evmerix.FirstRunTest.TapTextUntil;
import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Tutorial;
import net.evmerix.battle.BattleMap;
import net.evmerix.isomap.TutorialMap;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.world.WorldMap;

/**
 * The tutorial map (tutorial.zmap) from a returning user that has finished the intro, and
 * the routing of returning users.
 */
public class TutorialTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	/** Taps toward the tile, as often as the walk needs while the tile comes into view. */
	static void WalkUntil(int x, int y, String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			TapToward(x, y);
			Frames(60);
		}
	}

	@Test
	public void TutorialRunsFromHealthBarThroughBattleAndPappyToTheWorldMap()
	{
		StartAsUserWith("intro-fq");
		assertTrue(GameManager.GetCurrentGameMap() instanceof TutorialMap);
		// The health-bar dialogue: the hero starts at half health, and hpbar is kept.
		assertFalse(UIWindowTextbox.Finished());
		assertEquals(GameManager.GetHero().GetStats().GetMaximumhealth() / 2, GameManager.GetHero().GetStats().GetCurrentHealth());
		assertTrue(LocalData.ProgressIds.contains("hpbar", false));
		TapTextUntil("the tutorial dialogue to end", UIWindowTextbox::Finished);
		assertEquals("BattleTutorial", Tutorial.GetCurrentEventName());

		// The map's enemy stands on the path at 7,4.
		WalkUntil(7, 4, "the battle", () -> GameManager.GetCurrentGameMap() instanceof BattleMap);
		WaitFor("the battle tutorial", 10, () -> Tutorial.GetCurrentEventName().equals("BattleItemTutorial"));
		// Tap the enemy until it drops the tutorial item, then the item, until the battle is over.
		long end = System.currentTimeMillis() + 60000;
		while (GameManager.GetCurrentGameMap() instanceof BattleMap)
		{
			assertTrue("the battle did not end", System.currentTimeMillis() < end);
			Array<GameSprite> enemies = OnGame(() -> new Array<GameSprite>(GameHarness.<Array<GameSprite>>Field(BattleMap.Instance, "_battleEntities")));
			Array<GameSprite> items = OnGame(() -> new Array<GameSprite>(GameHarness.<Array<GameSprite>>Field(BattleMap.Instance, "_battleItems")));
			int[] p = null;
			if (items.size > 0)
			{
				// It can be taken once it has been falling for half a second; taken, it leaves the list.
				Frames(40);
				p = ScreenPointOf(items.first());
			}
			else if (enemies.size > 0) p = ScreenPointOf(enemies.first());
			if (p != null) Tap(p[0], p[1]);
			else Frames(10);
		}
		// Won (a lost battle would start the map again): the chain moved on past BattleFinished.
		assertTrue(GameManager.GetCurrentGameMap() instanceof TutorialMap);
		assertEquals("Workshop", Tutorial.GetCurrentEventName());
		WaitFor("the tutorial item on the server", 10, () -> CallServer("getUserInventory", "{}").contains(Tutorial.TUTORIAL_ITEM_ID + ":1"));
		TapTextUntil("the victory dialogue to end", UIWindowTextbox::Finished);

		// Pappy (pappy-tutorial, at 12,4) talks as soon as the player comes near, then submits pap-intro.
		WalkUntil(11, 4, "Pappy to talk", () -> !UIWindowTextbox.Finished());
		TapTextUntil("pap-intro", () -> Tutorial.UseWorldMapButtonTutorialComplete());
		WaitFor("pap-intro on the server", 10, () -> CallServer("getMyUserInfo", "{}").contains("pap-intro"));
		TapTextUntil("the dialogue to end", UIWindowTextbox::Finished);

		// The map button, then YES on the exit window.
		Frames(30);
		Tap(927, 695);
		Frames(30);
		Tap(598, 410);
		WaitFor("the world map", 20, () -> GameManager.GetCurrentGameMap() instanceof WorldMap);
	}

	@Test
	public void ReturningUserWithPapIntroStartsOnTheWorldMap()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		assertTrue(GameManager.GetCurrentGameMap() instanceof WorldMap);
	}
}
