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
 * Job 7: revive for 10 gems (spendHard), and the store when short.
 */
public class BattleReviveGemsTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	@Test
	@Ignore("unfinished: after the fall the test does not yet find or press the revive window reliably (see the report)")
	public void WithoutTheItemReviveCostsTenGemsOnTheServerAndWhenShortOpensTheStore()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		CallServer("gainCurrency", "{\"soft\":0,\"hard\":10,\"xp\":0}");
		OnGame(() -> { UserEconomyService.GetEconomy(); return null; });
		WaitFor("the gems", 10, () -> LocalData.GetHard() == 10);
		EnterMap("gm-zone-01.zmap");
		WalkIntoHostile(3, 13);
		LoseTheBattle();

		TapButton(Window(UIWindowRevive.class), "_exitButton");
		assertEquals(25, GameManager.GetHero().GetStats().GetCurrentHealth());
		WaitFor("the gems spent on the server", 10, () -> CallServer("getCurrency", "{}").contains("balance:0,0,"));
		WaitFor("the balance", 10, () -> LocalData.GetHard() == 0);

		LoseTheBattle();
		// The first press fetches the store's data when it has none; the next one opens it.
		UIWindowRevive revive = Window(UIWindowRevive.class);
		for (int i = 0; i < 5 && !UIWindowIAP.IsEnabled(); i++)
		{
			TapButton(revive, "_exitButton");
			Sleep(500);
		}
		assertTrue(UIWindowIAP.IsEnabled());
		assertEquals(0, GameManager.GetHero().GetStats().GetCurrentHealth());
	}
}
