package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;


import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.data.UserWorkshopLibrary;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.MapObjectSize;
import net.evmerix.isomap.WorkshopMap;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.isomapobject.ObstacleMapObject;
import net.evmerix.isomapobject.WorkshopMapObject;
import net.evmerix.base.Point;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.parse.UserWorkshopService;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButtonRotateWorkshopMapObject;
import net.evmerix.ui.button.UIButtonStashWorkshopMapObject;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.ui.window.UIWindowWorkshopItems;

/**
 * The player's own workshop (WorkshopMap on workshop1-1.zmap).
 */
public class WorkshopTest
{
	/** Catalogue cards are 400 px apart from x=124, at y=413 (UIWindowWorkshopItems.SetupItems). */
	static final int CARD_Y = 560;

	@After
	public void Stop()
	{
		StopGame();
	}

	/**
	 * The last game's login stays in LocalData within one test run, and a new user is only made
	 * without one: the next test starts as a user no test had before.
	 */
	/** A returning user past the world-map tutorial, with this much gold and gems on the server. */
	static void StartWith(int soft, int hard, String... progressIds)
	{
		String[] ids = new String[progressIds.length + 2];
		ids[0] = "intro-fq";
		ids[1] = "pap-intro";
		System.arraycopy(progressIds, 0, ids, 2, progressIds.length);
		StartAsUserWith(ids);
		if (soft + hard > 0) CallServer("gainCurrency", "{\"soft\":" + soft + ",\"hard\":" + hard + ",\"xp\":0}");
		Refresh();
		WaitFor("the economy", 10, () -> Refresh() && LocalData.GetSoft() == soft && LocalData.GetHard() == hard);
	}

	/** Asks again for the economy and inventory the test gave on the server (a busy service drops the ask). */
	static boolean Refresh()
	{
		OnGame(() -> { UserEconomyService.GetEconomy(); UserInventoryService.GetInventory(); return null; });
		Sleep(200);
		return true;
	}

	/** Goes home as the game does and waits until the workshop stands, its dialogue tapped away. */
	static void EnterWorkshop()
	{
		OnGame(() -> { UserWorkshopService.GetUserWorkshopItems(); return null; });
		WaitFor("the user's workshop", 10, UserWorkshopService::ReceivedUserWorkshopItems);
		OnGame(() -> { GameManager.SwitchToWorkshop(); return null; });
		WaitFor("the workshop", 20, () -> OnGame(() -> GameManager.GetCurrentGameMap() instanceof WorkshopMap
				&& ((WorkshopMap)GameManager.GetCurrentGameMap()).ServicesAreReady() && IsometricMap.GetMapObjectOnNode(6, 1) != null));
		SkipDialogue();
	}

	static void SkipDialogue()
	{
		Frames(30);
		for (int i = 0; i < 20 && !UIWindowTextbox.Finished(); i++)
		{
			Tap(500, 650);
			Frames(10);
		}
	}

	static MapObject At(int x, int y)
	{
		return OnGame(() -> IsometricMap.GetMapObjectOnNode(x, y));
	}

	/** Calls a map object's own (protected) touch or drag handler, as its input code does. */
	static void Invoke(Object target, String method, Object... args)
	{
		OnGame(() -> Call(target, method, args));
		Frames(5);
	}

	/** Touches the obstacle, then the removal window's confirm button. */
	static void ClearObstacle(int x, int y)
	{
		SkipDialogue();
		WaitFor("the user service", 10, () -> !UserInfoService.IsBusy());
		Invoke(At(x, y), "QuickTouched");
		Frames(30);
		Tap(512, 553);
	}

	static void OpenCatalogue(int tab)
	{
		OnGame(() -> { UserInterface.QueueItem(new UIWindowWorkshopItems()); return null; });
		Frames(20);
		// Tabs: items, furniture, doodads at 302, 447, 592 (y 62).
		Tap(302 + 145 * tab + 60, 100);
		Frames(20);
	}

	/** Taps a catalogue card; the preview it places is confirmed; returns the preview. */
	static WorkshopMapObject BuyCard(int card, MapObjectSize size)
	{
		Point spot = OnGame(() -> IsometricMap.GetOpenSpot(size));
		Tap(124 + 400 * card + 160, CARD_Y);
		Frames(10);
		MapObject preview = At(spot.X, spot.Y);
		assertTrue("a preview is placed at the first open spot", preview instanceof WorkshopMapObject);
		// Dragged to a tile the player never walks to in these tests, then confirmed.
		OnGame(() -> { preview.SetOnLocation(2, 7); preview.ConfirmPressed(); return null; });
		return (WorkshopMapObject)preview;
	}

	static String Workshop() { return CallServer("getWorkshop", "{}"); }

	@Test
	public void EnteringHealsThenThePotIsBoughtPlacedAndTheBillPaid()
	{
		StartWith(60, 0);
		OnGame(() -> { GameManager.GetHero().GetStats().SetHalfHealth(); return null; });
		EnterWorkshop();
		assertEquals(GameManager.GetHero().GetStats().GetMaximumhealth(), GameManager.GetHero().GetStats().GetCurrentHealth());
		// The new user's workshop holds only the computer at 6,1 and the map's obstacles.
		assertTrue(Workshop().contains("\\\"workshopItemId\\\":\\\"swlcnWy5cB\\\",\\\"location\\\":[6,1,0]"));
		assertTrue(At(3, 2) instanceof ObstacleMapObject);

		OpenCatalogue(0);
		WorkshopMapObject pot = BuyCard(1, MapObjectSize.Single);
		WaitFor("the pot bought", 10, () -> UserWorkshopLibrary.GetAmountOwned("wsPotionPt") == 1 && !pot.IsWaiting());
		assertTrue(Workshop().contains("wsPotionPt"));
		// Bought and shown where it was dragged to.
		assertTrue(Workshop().contains("\\\"workshopItemId\\\":\\\"wsPotionPt\\\",\\\"location\\\":[2,7,0]"));
		assertSame(pot, At(2, 7));
		// The tutorial's first part is done with the pot.
		assertTrue(CallServer("getMyUserInfo", "{}").contains("ws1-tut"));

		// The bill at 3,2 is paid with the settings' 50 gold.
		ClearObstacle(3, 2);
		WaitFor("the bill paid", 10, () -> CallServer("getMyUserInfo", "{}").contains("bills.png3,2"));
		assertEquals(10, LocalData.GetSoft());
		assertTrue(CallServer("getCurrency", "{}").contains("balance:10,0,"));
	}

	@Test
	public void TooLittleGoldExchangesGemsThenThePlantIsMovedRotatedAndStashed()
	{
		StartWith(5, 3);
		EnterWorkshop();
		OpenCatalogue(1);
		// The plant costs 20: 15 short asks for 1 gem.
		Tap(124 + 160, CARD_Y);
		Frames(20);
		Tap(512, 500);
		WaitFor("the exchange", 10, () -> LocalData.GetSoft() == 20 && LocalData.GetHard() == 2);
		assertTrue(CallServer("getCurrency", "{}").contains("balance:20,2,"));

		OpenCatalogue(1);
		WorkshopMapObject plant = BuyCard(0, MapObjectSize.Single);
		WaitFor("the plant bought", 10, () -> UserWorkshopLibrary.GetAmountOwned("wsPlant001") == 1 && !plant.IsWaiting());
		assertEquals(0, LocalData.GetSoft());
		String id = plant.GetObjectId();

		// Picked up and dropped two tiles on: moved.
		Invoke(plant, "StartedDragging");
		Point from = OnGame(() -> new Point(plant.GetGamePosition().X, plant.GetGamePosition().Y));
		int toX = from.X > 2 ? from.X - 2 : from.X + 2;
		OnGame(() -> { plant.SetOnLocation(toX, from.Y); return null; });
		Invoke(plant, "Deselected", false);
		WaitFor("the move", 10, () -> Workshop().contains(id + "\\\",\\\"workshopItemId\\\":\\\"wsPlant001\\\",\\\"location\\\":[" + toX + "," + from.Y + ",0]"));

		// Picked up, turned with the options window's button and put down in place: rotated.
		Invoke(plant, "StartedDragging");
		OnGame(() -> { new UIButtonRotateWorkshopMapObject(plant, 0, 0).Pressed(); return null; });
		Invoke(plant, "Deselected", false);
		WaitFor("the rotation", 10, () -> Workshop().contains("\\\"location\\\":[" + toX + "," + from.Y + ",1]"));

		// Picked up and stashed: off the map, and the catalogue offers it as stored.
		Invoke(plant, "StartedDragging");
		OnGame(() -> { new UIButtonStashWorkshopMapObject(plant, 240, 0).Pressed(); return null; });
		WaitFor("the stash", 10, () -> Workshop().contains("\\\"location\\\":[-5,-5,1]"));
		assertEquals(1, UserWorkshopLibrary.GetStoredAmount("wsPlant001"));
	}

	@Test
	public void RubbleTakesItsItemAndPizzaTakesGemsWhenTheItemIsMissing()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		CallServer("gainItem", "{\"itemId\":9,\"amount\":1}");
		CallServer("gainCurrency", "{\"soft\":0,\"hard\":5,\"xp\":0}");
		WaitFor("gems and the item", 10, () -> Refresh() && LocalData.GetHard() == 5 && UserInventoryService.GetItemAmount(9) == 1);
		EnterWorkshop();

		ClearObstacle(6, 8);
		WaitFor("the rubble cleared", 10, () -> CallServer("getMyUserInfo", "{}").contains("rubble.png6,8"));
		assertTrue(CallServer("getUserInventory", "{}").endsWith("success:\"}"));

		// Pizza wants item 12 (softprice 12): ceil(120 / 100) = 2 gems without it.
		ClearObstacle(3, 10);
		WaitFor("the pizza cleared", 10, () -> CallServer("getMyUserInfo", "{}").contains("pizza.png3,10"));
		assertEquals(3, LocalData.GetHard());
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,3,"));
		// Cleared obstacles stay away in the next visit.
		EnterWorkshop();
		assertFalse(At(3, 10) instanceof ObstacleMapObject);
	}

	@Test
	public void LevelLockedForgeCannotBeBoughtAndTheSecondPotWaitsForLevel3()
	{
		StartWith(500, 0);
		EnterWorkshop();
		OpenCatalogue(0);
		WorkshopMapObject pot = BuyCard(1, MapObjectSize.Single);
		WaitFor("the pot bought", 10, () -> UserWorkshopLibrary.GetAmountOwned("wsPotionPt") == 1 && !pot.IsWaiting());

		// Level 1: the forge (level 2) and the second pot (level 3) are locked; taps place nothing.
		OpenCatalogue(0);
		Point spot = OnGame(() -> IsometricMap.GetOpenSpot(MapObjectSize.Single));
		Tap(124 + 160, CARD_Y + 0);
		Tap(124 + 400 + 160, CARD_Y);
		Tap(124 + 800 + 160, CARD_Y);
		Frames(10);
		assertNull(At(spot.X, spot.Y));
		assertEquals(500, LocalData.GetSoft());
		// The server refuses the forge too.
		assertTrue(CallServer("buyWorkshopItem", "{\"objectId\":\"wsForge001\",\"x\":2,\"y\":2,\"r\":0}").contains("locked until level 2"));
	}
}
