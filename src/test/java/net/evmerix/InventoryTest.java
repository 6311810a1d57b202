/*
 * Plays the bag flow end to end for a returning user. The hero is brought down to 5 health and the
 * bag is opened from the inventory toggle. The tutorial food item then heals and is used up both
 * locally and on the server, and item 1 is equipped. Each check reads either the game's state on
 * its own thread through OnGame or the server's reply through CallServer.
 */
package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;
import static net.evmerix.BattleTest.*;
import static net.evmerix.BattleItemsTest.*;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Tutorial;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.button.UIButtonInventoryToggle;
import net.evmerix.ui.button.UIButtonItem;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowInventorySelect;

/**
 * The bag button opens UIWindowInventorySelect: food heals (the tutorial item submits
 * invTut1), a weapon is equipped.
 */
public class InventoryTest
{
	@After
	public void Stop()
	{
		StopGame();
		// LocalData is static and outlives the stopped game, so without this the progress ids of
		// this test would reach the next test's game.
		LocalData.ProgressIds.clear();
	}

	static UIWindowInventorySelect OpenBag()
	{
		TapAwayText();
		TapSprite(ButtonOf(OpenWindow(UIWindowAnchorInventoryButton.class), UIButtonInventoryToggle.class, -1));
		WaitFor("the bag", 5, () -> OpenWindow(UIWindowInventorySelect.class) != null);
		Sleep(800);
		return OpenWindow(UIWindowInventorySelect.class);
	}

	@Test
	public void TheBagHealsWithTheTutorialItemAndEquipsAWeapon()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		Give(String.valueOf(Tutorial.TUTORIAL_ITEM_ID), "1", "1", "1");
		EnterMap("gm-zone-01.zmap");
		Sleep(1000);
		// Leaves the hero at exactly 5 health, whatever the starting maximum, so the heal has a
		// known result.
		OnGame(() -> { GameManager.GetHero().Damage(GameManager.GetHero().GetStats().GetCurrentHealth() - 5); return null; });

		// The tutorial item (food, value 20): the heal button uses it and submits invTut1.
		UIWindowInventorySelect bag = OpenBag();
		TapSprite(ButtonOf(bag, UIButtonItem.class, Tutorial.TUTORIAL_ITEM_ID));
		TapSprite(Field(bag, "_healButton"));
		// The 5 left after the damage plus the food's value of 20 gives 25.
		assertEquals(25, (int)OnGame(() -> GameManager.GetHero().GetStats().GetCurrentHealth()));
		assertEquals(0, UserInventoryService.GetItemAmount(Tutorial.TUTORIAL_ITEM_ID));
		WaitFor("the bag to close", 5, () -> OpenWindow(UIWindowInventorySelect.class) == null);
		WaitFor("invTut1 on the server", 10, () -> CallServer("getMyUserInfo", "{}").contains("invTut1"));
		assertFalse(CallServer("getUserInventory", "{}").replace(":success:", ";").contains(";" + Tutorial.TUTORIAL_ITEM_ID + ":"));

		// The sword: the equip button makes it the hero's weapon.
		bag = OpenBag();
		// Item 1 is the sword; the checks below expect that id both saved in LocalData and on the
		// hero's weapon.
		TapSprite(ButtonOf(bag, UIButtonItem.class, 1));
		TapSprite(Field(bag, "_equipButton"));
		assertEquals(1, LocalData.GetCurrentlyEquippedItemId());
		assertEquals(1, (int)OnGame(() -> GameManager.GetHero().GetWeapon().itemId));
		WaitFor("the bag to close", 5, () -> OpenWindow(UIWindowInventorySelect.class) == null);
	}
}
