package net.evmerix;

import static net.evmerix.GameHarness.*;
import static net.evmerix.WorkshopTest.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.LocalData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.isomapobject.WorkshopMapObject;
import net.evmerix.parse.UserCraftingService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.parse.UserWorkshopService;

/**
 * Crafting at a station (UIWindowCrafter), the receipts kept in server time.
 */
public class CraftingTest
{
	/** The crafter of a two-slot station: first recipe, first queue slot, speed-up, add-a-slot. */
	static final int RECIPE_X = 304, RECIPE_Y = 248, QUEUE_X = 357, QUEUE_Y = 570, SPEED_X = 200, SPEED_Y = 560, PLUS_X = 657, PLUS_Y = 560;

	@After
	public void Stop()
	{
		StopGame();
	}

	/** A pot bought at 2,7 before going home; returns its map object. */
	static WorkshopMapObject PotAtHome(int hard, String... progressIds)
	{
		StartWith(0, hard, progressIds);
		CallServer("buyWorkshopItem", "{\"objectId\":\"wsPotionPt\",\"x\":2,\"y\":7,\"r\":0}");
		EnterWorkshop();
		WaitFor("the pot", 10, () -> At(2, 7) instanceof WorkshopMapObject);
		SkipDialogue();
		return (WorkshopMapObject)At(2, 7);
	}

	static String Receipts() { return CallServer("getReceipts", "{}"); }

	@Test
	public void TutorialCraftIsSpedUpClaimedAndTheQueueGrows()
	{
		WorkshopMapObject pot = PotAtHome(10, "ws1-tut");
		Invoke(pot, "QuickTouched");
		Frames(30);
		Drag(RECIPE_X, RECIPE_Y, QUEUE_X, QUEUE_Y);
		WaitFor("the tutorial craft", 10, () -> Receipts().contains("\\\"itemReward\\\":11"));
		WaitFor("ws2-tut", 10, () -> CallServer("getMyUserInfo", "{}").contains("ws2-tut"));
		SkipDialogue();

		// Speed up: one gem for the minute left, and the potion is due now.
		Invoke(pot, "QuickTouched");
		Frames(30);
		Tap(SPEED_X, SPEED_Y);
		WaitFor("the speed-up", 10, () -> CallServer("getCurrency", "{}").contains("balance:0,9,"));
		Frames(30);

		// Touching the station claims what is done: the potion and 5 xp.
		int xp = LocalData.GetXP();
		Invoke(pot, "QuickTouched");
		WaitFor("the claim", 10, () -> UserInventoryService.GetItemAmount(11) == 1);
		assertTrue(CallServer("getUserInventory", "{}").contains("11:1"));
		assertTrue(Receipts().contains("[]"));
		assertEquals(xp + WorkshopMapObject.CRAFT_XP_EARN, LocalData.GetXP());

		// A third slot for queueSize * 2 = 4 gems.
		Invoke(pot, "QuickTouched");
		Frames(30);
		Tap(PLUS_X, PLUS_Y);
		WaitFor("the new slot", 10, () -> Workshop().contains("\\\"workshopItemId\\\":\\\"wsPotionPt\\\",\\\"location\\\":[2,7,0],\\\"queueSize\\\":3"));
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,5,"));

		// A refused claim (nothing is due) does not hold up the order queued behind it.
		OnGame(() -> { UserCraftingService.MakeClaimRequest("none"); UserCraftingService.CraftWithGems(2, pot.GetObjectId()); return null; });
		WaitFor("the order after a refused claim", 10, () -> Receipts().contains("\\\"itemReward\\\":31"));
	}

	@Test
	public void ShortReagentsAreBoughtWithGemsOrdersQueueUpAndNothingIsClaimedEarly()
	{
		WorkshopMapObject pot = PotAtHome(10, "ws1-tut", "ws2-tut");
		Invoke(pot, "QuickTouched");
		Frames(30);
		// Recipe 1 wants 2 of item 7 and 1 of item 5: none held, so 3 gems.
		Drag(RECIPE_X, RECIPE_Y, QUEUE_X, QUEUE_Y);
		Frames(30);
		Tap(512, 500);
		WaitFor("the craft with gems", 10, () -> Receipts().contains("\\\"itemReward\\\":11"));
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,7,"));
		assertEquals(7, LocalData.GetHard());

		// The next order starts when the first is done: 30 s after its 60 s.
		String second = CallServer("craftWithGemMs", "{\"recipeId\":2,\"userWorkshopItemId\":\"" + pot.GetObjectId() + "\"}");
		long first = Long.parseLong(Receipts().replaceAll(".*?collectionTime\\\\\":(\\d+).*", "$1"));
		assertEquals(first + 30000, Long.parseLong(second.split("=")[1]));
		// Both slots are taken.
		assertTrue(CallServer("craftWithGemMs", "{\"recipeId\":2,\"userWorkshopItemId\":\"" + pot.GetObjectId() + "\"}").contains("the queue is full"));

		// Not due: the server refuses the claim, and touching the station opens the crafter instead.
		String receiptId = Receipts().replaceAll(".*?objectId\\\\\":\\\\\"(\\w+).*", "$1");
		assertTrue(CallServer("claimReceipt", "{\"receiptObjectId\":\"" + receiptId + "\"}").contains("no such receipt id"));
		Invoke(pot, "QuickTouched");
		Frames(10);
		assertEquals(0, UserInventoryService.GetItemAmount(11));
		assertEquals(2, Receipts().split("objectId").length - 1);
	}
}
