package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;
import static net.evmerix.BattleTest.*;

import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Ignore;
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
 * Job 7: defeat and the revive window, with the revive item.
 */
public class BattleReviveTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	@Test
	@Ignore("unfinished: after the fall the test does not yet find or press the revive window reliably (see the report)")
	public void DefeatOffersTheReviveWindowWhoseButtonUsesTheReviveItem()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		EnterMap("gm-zone-01.zmap");
		OnGame(() -> { UserInventoryService.GainItem(4, 1); return null; });
		WaitFor("the revive item", 10, () -> CallServer("getUserInventory", "{}").contains("4:1"));
		WalkIntoHostile(3, 13);
		LoseTheBattle();
		UIWindowRevive revive = Window(UIWindowRevive.class);
		assertNotNull(revive);
		assertEquals(0, GameManager.GetHero().GetStats().GetCurrentHealth());

		TapButton(revive, "_exitButton");
		assertEquals(25, GameManager.GetHero().GetStats().GetCurrentHealth());
		WaitFor("the revive window to close", 10, () -> Window(UIWindowRevive.class) == null);
		assertEquals(0, UserInventoryService.GetItemAmount(4));
		WaitFor("the item used on the server", 10, () -> CallServer("getUserInventory", "{}").contains("4:0")
				|| !CallServer("getUserInventory", "{}").contains("4:"));
		// the battle goes on
		assertTrue(GameManager.GetCurrentGameMap() instanceof BattleMap);
	}
}
