/*
 * Checks that losing a battle while the user holds only the intro-fq progress id sends the hero
 * back to the tutorial map rather than offering a revive. A staged battle is started from the
 * tutorial map. BattleTest.LoseTheBattle then drives the hero down, and it stops waiting as soon
 * as either a revive window opens or the tutorial map is current.
 */
package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;
import static net.evmerix.BattleTest.*;

import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;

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
 * Defeat before pap-intro goes back to the tutorial map.
 */
public class BattleTutorialDefeatTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	@Test
	public void DefeatBeforePapIntroGoesBackToTheTutorialMapWithHalfHealth()
	{
		StartAsUserWith("intro-fq");
		WaitFor("the tutorial map", 30, () -> GameManager.GetCurrentGameMap() instanceof TutorialMap);
		// Starts the staged battle in code on the game thread, so no adventure map is entered
		// first.
		OnGame(() -> { AdventureMap.InitiateStagedBattle(1, "1"); return null; });
		WaitFor("the battle", 10, () -> GameManager.GetCurrentGameMap() instanceof BattleMap);
		LoseTheBattle();
		// Waiting for loading to end lets the map switch finish before the health below is read.
		WaitFor("the tutorial map", 30, () -> GameManager.GetCurrentGameMap() instanceof TutorialMap && !UIWindowLoading.IsEnabled());
		assertNull(Window(UIWindowRevive.class));
		assertEquals(12, GameManager.GetHero().GetStats().GetCurrentHealth());
	}
}
