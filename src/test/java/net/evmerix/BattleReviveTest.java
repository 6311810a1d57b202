package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;
import static net.evmerix.BattleTest.*;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.battle.BattleMap;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowRevive;
import net.evmerix.ui.window.UIWindowTextbox;

/**
 * Defeat and the revive window: the revive item, else 10 gems (spendHard), else the store.
 */
public class BattleReviveTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	/**
	 * Taps the revive window's revive button, once any tutorial text is tapped away and neither
	 * service has a request out (a press is dropped then).
	 */
	static void TapRevive()
	{
		UIWindowRevive revive = Window(UIWindowRevive.class);
		assertNotNull(revive);
		// A tutorial text that waits for a tap holds every button until it is tapped away.
		for (int i = 0; i < 20 && UIWindowTextbox.WaitingForTap(); i++)
		{
			Tap(512, 600);
			Sleep(300);
		}
		WaitFor("the services", 10, () -> !UserInventoryService.IsBusy() && !UserEconomyService.IsBusy());
		TapButton(revive, "_exitButton");
	}

	static int Health()
	{
		return OnGame(() -> GameManager.GetHero().GetStats().GetCurrentHealth());
	}

	@Test
	public void DefeatOffersReviveWithTheItemThenForTenGemsThenTheStore()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		CallServer("gainCurrency", "{\"soft\":0,\"hard\":10,\"xp\":0}");
		OnGame(() -> { UserEconomyService.GetEconomy(); UserInventoryService.GainItem(4, 1); return null; });
		WaitFor("the gems and the revive item", 10, () -> LocalData.GetHard() == 10 && UserInventoryService.GetItemAmount(4) == 1);
		EnterMap("gm-zone-01.zmap");
		WalkIntoHostile(3, 13);

		// With the revive item: it is used, on the server too, and the battle goes on.
		LoseTheBattle();
		assertEquals(0, Health());
		TapRevive();
		assertEquals(25, Health());
		WaitFor("the revive window to close", 10, () -> Window(UIWindowRevive.class) == null);
		assertEquals(0, UserInventoryService.GetItemAmount(4));
		WaitFor("the item used on the server", 10, () -> !CallServer("getUserInventory", "{}").replace(":success:", ";").contains(";4:"));
		assertTrue(GameManager.GetCurrentGameMap() instanceof BattleMap);
		assertEquals(10, LocalData.GetHard());

		// Without it: 10 gems, spent on the server through spendHard.
		LoseTheBattle();
		TapRevive();
		assertEquals(25, Health());
		WaitFor("the gems spent on the server", 10, () -> CallServer("getCurrency", "{}").matches(".*balance:\\d+,0,.*"));
		WaitFor("the balance", 10, () -> LocalData.GetHard() == 0);
		WaitFor("the revive window to close", 10, () -> Window(UIWindowRevive.class) == null);

		// Short of gems: the store opens (the first press may only fetch its data) and the hero stays down.
		LoseTheBattle();
		for (int i = 0; i < 5 && !UIWindowIAP.IsEnabled(); i++)
		{
			TapRevive();
			Sleep(500);
		}
		assertTrue(UIWindowIAP.IsEnabled());
		assertEquals(0, Health());
	}

	/**
	 * Gems won but not yet committed pay the revive locally, once; when they cover only part,
	 * spendHard takes the rest and they are not committed later on top.
	 */
	@Test
	public void ReviveWithUncommittedGemsCostsTenOnce()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		OnGame(() -> { LocalData.RewardHard(10); return null; });
		Fall();
		TapRevive();
		assertEquals(25, Health());
		assertEquals(0, LocalData.GetHard());

		CallServer("gainCurrency", "{\"soft\":0,\"hard\":5,\"xp\":0}");
		OnGame(() -> { UserEconomyService.GetEconomy(); return null; });
		WaitFor("the balance", 10, () -> LocalData.GetHard() == 5);
		OnGame(() -> { LocalData.RewardHard(5); return null; });
		WaitFor("the revive window to close", 10, () -> Window(UIWindowRevive.class) == null);
		Fall();
		TapRevive();
		assertEquals(25, Health());
		WaitFor("the gems spent on the server", 10, () -> CallServer("getCurrency", "{}").contains("balance:0,0,"));
		OnGame(() -> { UserEconomyService.CommitEconomy(); return null; });
		WaitFor("the commit", 10, () -> !UserEconomyService.IsBusy());
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,0,"));
		assertEquals(0, LocalData.GetHard());
	}

	/** The hero falls outside a battle: the revive window as the battle shows it. */
	static void Fall()
	{
		OnGame(() -> {
			GameManager.GetHero().Damage(GameManager.GetHero().GetStats().GetCurrentHealth());
			UserInterface.QueueItem(new UIWindowRevive());
			return null;
		});
		Sleep(1000);
	}
}
