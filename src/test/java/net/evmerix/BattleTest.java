package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;


import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.battle.BattleDroppedItem;
import net.evmerix.battle.BattleEntity;
import net.evmerix.battle.BattleMap;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomapobject.CoinMapObject;
import net.evmerix.isomap.TutorialMap;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowRevive;
import net.evmerix.ui.window.UIWindowLoading;

/**
 * Battles, started by walking into a hostile on an adventure map.
 */
public class BattleTest
{
	@After
	public void Stop()
	{
		StopGame();
		// The next game in this JVM would keep these progress ids.
		LocalData.ProgressIds.clear();
	}

	/** Enters an adventure map as the world map's ENTER does. */
	static void EnterMap(String fileName)
	{
		OnGame(() -> {
			GameManager.MakeAdventureMap();
			CoinMapObject.ClearCoinIds();
			IsometricMap.LoadMap(fileName);
			AdventureMap.PlayerEnterMap();
			AdventureMap.SetLevel(1);
			GameManager.SwitchToIsometricMap();
			return null;
		});
		WaitFor("the adventure map", 30, () -> GameManager.GetCurrentGameMap() instanceof AdventureMap && !UIWindowLoading.IsEnabled());
	}

	/** Walks toward the hostile on tile (x, y) until the battle starts. */
	static void WalkIntoHostile(int x, int y)
	{
		for (int i = 0; i < 20 && !(GameManager.GetCurrentGameMap() instanceof BattleMap); i++)
		{
			TapToward(x, y);
			Sleep(1200);
		}
		WaitFor("the battle", 10, () -> GameManager.GetCurrentGameMap() instanceof BattleMap);
	}

	static Array<BattleEntity> Enemies()
	{
		return OnGame(() -> new Array<BattleEntity>(GameHarness.<Array<BattleEntity>>Field(BattleMap.Instance, "_battleEntities")));
	}

	/** Taps the enemies on the hero's turns until the battle is over. */
	static void FightUntilOver()
	{
		long end = System.currentTimeMillis() + 60000;
		while (!OnGame(() -> (Boolean)Field(BattleMap.Instance, "_battleOver")))
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("the battle did not end");
			boolean heroTurn = OnGame(() -> (Boolean)Field(BattleMap.Instance, "_playerTurn") && GameManager.GetHero().CanAttack());
			Array<BattleEntity> enemies = Enemies();
			if (heroTurn && enemies.size > 0 && enemies.first().IsAlive())
			{
				int[] p = ScreenPointOf(enemies.first());
				if (p != null) Tap(p[0], p[1]);
			}
			else if (enemies.size == 0) PickUpItems();
			else Sleep(100);
		}
	}

	static Array<BattleDroppedItem> DroppedItems()
	{
		return OnGame(() -> new Array<BattleDroppedItem>(GameHarness.<Array<BattleDroppedItem>>Field(BattleMap.Instance, "_battleItems")));
	}

	/** The ids of the items picked up in battle. */
	static final Array<Integer> PickedUp = new Array<>();

	/** Taps the items the enemies dropped once they can be picked up. */
	static void PickUpItems()
	{
		Sleep(600);
		for (BattleDroppedItem item : DroppedItems())
		{
			PickedUp.add(Field(item, "_itemId"));
			int[] p = ScreenPointOf(item);
			if (p != null) Tap(p[0], p[1]);
		}
	}

	@Test
	public void WalkingIntoAHostileStartsABattleWonForGoldGemsAndXpOnTheServer()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		PickedUp.clear();
		OnGame(() -> { Resources.Random.setSeed(7); return null; });
		EnterMap("gm-zone-01.zmap");
		boolean gemsDue = OnGame(() -> TimeMechanic.Get("endbattle").CanCollect());
		WalkIntoHostile(7, 11);
		assertEquals(1, Enemies().size);

		FightUntilOver();
		WaitFor("the way back to the map", 30, () -> GameManager.GetCurrentGameMap() instanceof AdventureMap);
		int soft = LocalData.GetSoft(), hard = LocalData.GetHard(), xp = LocalData.GetXP();
		// 4 for the kill and 5..24 from the victory window; gems only when the timer allowed.
		assertTrue("soft " + soft, soft >= 9 && soft <= 28);
		assertEquals(gemsDue, hard > 0);
		// level 1, one kill: 1*2 + 1*1*2
		assertEquals(4, xp);
		assertFalse(OnGame(() -> TimeMechanic.Get("endbattle").CanCollect()));
		// Gains are committed on the next map switch (or every 30 s).
		OnGame(() -> { GameManager.SwitchToWorldMap(); return null; });
		WaitFor("the commit", 10, () -> CallServer("getCurrency", "{}").contains("balance:" + soft + "," + hard + "," + xp));
		// Dropped items picked up went to the server through gainItem.
		String inventory = CallServer("getUserInventory", "{}");
		for (int id : PickedUp) assertTrue(inventory, inventory.contains(id + ":1"));
	}

	/** The open window of this type, or null. */
	static <T> T Window(Class<T> type)
	{
		return OnGame(() -> {
			for (Object w : GameHarness.<Array<Object>>Field(UserInterface.Instance, "_windows")) if (type.isInstance(w)) return type.cast(w);
			return null;
		});
	}

	/** Taps a button of a window, found by its field name there. */
	static void TapButton(Object window, String field)
	{
		int[] p = ScreenPointOf(OnGame(() -> GameHarness.<GameSprite>Field(window, field)));
		Tap(p[0], p[1]);
	}

	/** Leaves the hero 1 health, strikes on its turns and lets the enemies hit it until it falls. */
	static void LoseTheBattle()
	{
		OnGame(() -> { GameManager.GetHero().Damage(GameManager.GetHero().GetStats().GetCurrentHealth() - 1); return null; });
		long end = System.currentTimeMillis() + 30000;
		while (Window(UIWindowRevive.class) == null && !(GameManager.GetCurrentGameMap() instanceof TutorialMap))
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("the hero did not fall");
			// Not once the hero has fallen: the revive window would take the tap.
			boolean heroTurn = OnGame(() -> (Boolean)Field(BattleMap.Instance, "_playerTurn") && GameManager.GetHero().CanAttack()
					&& GameManager.GetHero().GetStats().GetCurrentHealth() > 0);
			Array<BattleEntity> enemies = Enemies();
			int[] p = heroTurn && enemies.size > 0 ? ScreenPointOf(enemies.peek()) : null;
			if (p != null) Tap(p[0], p[1]);
			else Sleep(100);
		}
		// the window's fade-in
		Sleep(1000);
	}

}
