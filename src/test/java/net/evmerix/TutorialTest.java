package net.evmerix;

import static net.evmerix.FirstRunTest.ForgetLastUser;
import static net.evmerix.FirstRunTest.TapTextUntil;
import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Tutorial;
import net.evmerix.battle.BattleMap;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.TutorialMap;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.world.WorldMap;

/**
 * Job 3: the tutorial map (tutorial.zmap) from a returning user that has finished the intro, and
 * the routing of returning users. Walking is the path a tap on the tile starts (FindPath).
 */
public class TutorialTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	static void WalkTo(int x, int y)
	{
		OnGame(() -> { AdventureMap.GetPlayer().FindPath(x, y); return null; });
	}

	@Test
	public void TutorialRunsFromHealthBarThroughBattleAndPappyToTheWorldMap()
	{
		ForgetLastUser();
		StartAsUserWith("intro-fq");
		assertTrue(GameManager.GetCurrentGameMap() instanceof TutorialMap);
		// The health-bar dialogue: the hero starts at half health, and hpbar is kept.
		assertFalse(UIWindowTextbox.Finished());
		assertEquals(GameManager.GetHero().GetStats().GetMaximumhealth() / 2, GameManager.GetHero().GetStats().GetCurrentHealth());
		assertTrue(LocalData.ProgressIds.contains("hpbar", false));
		TapTextUntil("the tutorial dialogue to end", UIWindowTextbox::Finished);
		assertEquals("BattleTutorial", Tutorial.GetCurrentEventName());

		// The map's enemy stands on the path at 7,4.
		WalkTo(7, 4);
		WaitFor("the battle", 20, () -> GameManager.GetCurrentGameMap() instanceof BattleMap);
		WaitFor("the battle tutorial", 10, () -> Tutorial.GetCurrentEventName().equals("BattleItemTutorial"));
		// Tap the enemy until it drops the tutorial item, then look for the item, nearest places
		// to where it usually lands first, until the battle is over.
		Array<int[]> spots = new Array<>();
		for (int x = 300; x <= 900; x += 40) for (int y = 200; y <= 600; y += 40) spots.add(new int[]{x, y});
		spots.sort((a, b) -> Integer.compare(Math.abs(a[0] - 620) + Math.abs(a[1] - 397), Math.abs(b[0] - 620) + Math.abs(b[1] - 397)));
		long end = System.currentTimeMillis() + 60000;
		int spot = 0;
		while (GameManager.GetCurrentGameMap() instanceof BattleMap)
		{
			assertTrue("the battle did not end", System.currentTimeMillis() < end);
			if (!Tutorial.GetCurrentEventName().equals("BattleEnd")) Tap(625, 330);
			else if (UserInventoryService.GetItemAmount(Tutorial.TUTORIAL_ITEM_ID) == 0)
			{
				// The item can be taken once it has been falling for half a second.
				if (spot == 0) Frames(40);
				int[] p = spots.get(spot++ % spots.size);
				Tap(p[0], p[1]);
			}
			else Frames(10);
		}
		// Won (a lost battle would start the map again): the chain moved on past BattleFinished.
		assertTrue(GameManager.GetCurrentGameMap() instanceof TutorialMap);
		assertEquals("Workshop", Tutorial.GetCurrentEventName());
		WaitFor("the tutorial item on the server", 10, () -> CallServer("getUserInventory", "{}").contains(Tutorial.TUTORIAL_ITEM_ID + ":1"));
		TapTextUntil("the victory dialogue to end", UIWindowTextbox::Finished);

		// Pappy (pappy-tutorial, at 12,4) talks as soon as the player comes near, then submits pap-intro.
		WalkTo(11, 4);
		WaitFor("Pappy to talk", 20, () -> !UIWindowTextbox.Finished());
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
		ForgetLastUser();
		StartAsUserWith("intro-fq", "pap-intro");
		assertTrue(GameManager.GetCurrentGameMap() instanceof WorldMap);
	}
}
