package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.AchievementData;
import net.evmerix.data.AchievementProgress;
import net.evmerix.data.IapData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.RemoteUserData;
import net.evmerix.data.SalesData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.WorkshopMap;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.isomapobject.ObstacleMapObject;
import net.evmerix.isomapobject.WorkshopMapObject;
import net.evmerix.parse.Parse;
import net.evmerix.parse.SalesService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonCompleteOrder;
import net.evmerix.ui.button.UIButtonHome;
import net.evmerix.ui.window.UIWindow;
import net.evmerix.ui.window.UIWindowChangeName;
import net.evmerix.ui.window.UIWindowCompleteOrder;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowSellItem;
import net.evmerix.ui.window.UIWindowUserShop;
import net.evmerix.ui.window.UIWindowUserShopBrowser;

/**
 * The player shop at the workshop computer, between two players on one server.
 */
public class PlayerShopTest
{
	static final String[] PAST_TUTORIALS = {"intro-fq", "pap-intro", "wm-tut", "ws1-tut", "ws2-tut", "db1-tut"};

	@Before
	public void Start() throws Exception
	{
		FreshProcess();
	}

	/**
	 * What a new process would start with: the tests run every game in one JVM, and these statics
	 * outlive a game.
	 */
	static void FreshProcess() throws Exception
	{
		// The server address is read once, when the network classes load.
		ServerUrl();
		// Nothing to reset before the first game of this JVM (the game's classes need libGDX loaded).
		if (Gdx.app == null) return;
		// The login comes from gd.db alone (a game started as a new user has none).
		LocalData.SetSessionId("");
		LocalData.SetUserName("");
		LocalData.SetPassword("");
		LocalData.SetDisplayName("");
		LocalData.UserNameSet = false;
		SetStatic(UserInventoryService.class, "_inventoryReceived", false);
		UIInstances.Reset();
		SetStatic(SalesService.class, "_nextAdRefreshTime", 0L);
		// A request the last game left in flight would keep it busy.
		Parse.SalesServiceInstance = new SalesService();
		SalesData.MySales.clear();
		SalesData.MySalesPopulated = false;
		RemoteUserData.UserAds.clear();
		RemoteUserData.Bookmarks.clear();
		IapData.Populated = false;
		AchievementData.Populated = false;
		AchievementProgress.Populated = false;
	}

	@After
	public void Stop() throws Exception
	{
		StopGame();
	}

	/**
	 * Starts as a new user past the tutorials, given what the server calls give it (function, body
	 * pairs), named when name is not null, and returns when loading is done.
	 */
	static void StartAsNewPlayer(String name, String... calls)
	{
		try { FreshProcess(); } catch (Exception e) { throw new RuntimeException(e); }
		StartGame(true);
		WaitFor("login", 30, () -> Parse.ReceivedUserInfo);
		for (String id : PAST_TUTORIALS) CallServer("submitProgressId", "{\"id\":\"" + id + "\"}");
		for (int i = 0; i < calls.length; i += 2) CallServer(calls[i], calls[i + 1]);
		if (name != null) CallServer("updateUserName", "{\"name\":\"" + name + "\"}");
		OnGame(() -> { if (name != null) { LocalData.SetDisplayName(name); LocalData.UserNameSet = true; } LocalData.Save(); return null; });
		StopGame();
		try { FreshProcess(); } catch (Exception e) { throw new RuntimeException(e); }
		StartGame(false);
		WaitFor("loading", 60, () -> Parse.ReceivedUserInfo && !UIWindowLoading.IsEnabled());
	}

	/** Goes home and returns the shop computer once the workshop is built. */
	static WorkshopMapObject GoHomeToTheComputer()
	{
		OnGame(() -> { GameManager.SwitchToWorkshop(); return null; });
		WorkshopMapObject[] computer = new WorkshopMapObject[1];
		WaitFor("the shop computer", 30, () -> OnGame(() -> {
			if (!(GameManager.GetCurrentGameMap() instanceof WorkshopMap) || !GameManager.GetCurrentGameMap().ServicesAreReady()) return false;
			for (MapObject m : GameHarness.<Array<MapObject>>Field(GameManager.GetCurrentGameMap(), "_mapObjects"))
				if (m instanceof WorkshopMapObject && (Boolean)Call(m, "IsComputer")) computer[0] = (WorkshopMapObject)m;
			return computer[0] != null;
		}));
		return computer[0];
	}

	@SuppressWarnings("unchecked")
	static <T extends UIWindow> T WaitForWindow(Class<T> type)
	{
		Object[] found = new Object[1];
		WaitFor(type.getSimpleName(), 20, () -> OnGame(() -> {
			for (UIWindow w : GameHarness.<Array<UIWindow>>Field(UserInterface.Instance, "_windows")) if (type.isInstance(w)) found[0] = w;
			return found[0] != null;
		}));
		return (T)found[0];
	}

	static boolean IsOpen(Class<? extends UIWindow> type)
	{
		return OnGame(() -> {
			for (UIWindow w : GameHarness.<Array<UIWindow>>Field(UserInterface.Instance, "_windows")) if (type.isInstance(w)) return true;
			return false;
		});
	}

	/** Presses a button as a tap on it would (touched and released where the finger is). */
	static void Press(Object button)
	{
		OnGame(() -> {
			Point touch = Resources.GetUiTouchPoint();
			Point at = Field(button, "_touchPosition");
			at.X = touch.X;
			at.Y = touch.Y;
			return Call(button, "Pressed");
		});
		Frames(2);
	}

	/** Taps the middle of a button (for those that act on release under the finger). */
	static void TapOn(UIButton button)
	{
		int[] at = OnGame(() -> {
			Point offset = Field(button, "_placementOffset");
			Rectangle r = button.GetDisplayRectangle();
			return new int[] {(int)(r.x + offset.X + r.width / 2), (int)(r.y + offset.Y + r.height / 2)};
		});
		Tap(at[0], at[1]);
	}

	static <T> T ButtonOf(UIWindow window, Class<T> type)
	{
		return OnGame(() -> {
			for (UIButton b : GameHarness.<Array<UIButton>>Field(window, "_buttons")) if (type.isInstance(b)) return type.cast(b);
			return null;
		});
	}

	@Test
	public void SellerPostsASaleABuyerBrowsesVisitsAndBuysItAndTheSellerClaimsTheCoins() throws Exception
	{
		// The seller sells 2 apples (soft price 4); pressing up the price stops at the top the window allows, 2 * 4 * 2.
		StartAsNewPlayer("Alice", "gainItem", "{\"itemId\":3,\"amount\":8}");
		WorkshopMapObject computer = GoHomeToTheComputer();
		OnGame(() -> Call(computer, "QuickTouched"));
		UIWindowUserShopBrowser browser = WaitForWindow(UIWindowUserShopBrowser.class);
		Press(Field(browser, "_sellItemsButton"));
		UIWindowUserShop shop = WaitForWindow(UIWindowUserShop.class);
		Press(OnGame(() -> GameHarness.<Array<?>>Field(shop, "_itemButtons").get(0)));
		UIWindowSellItem sell = WaitForWindow(UIWindowSellItem.class);
		OnGame(() -> { sell.ItemPressed(ItemLibrary.Items.get(3)); return null; });
		Press(Field(sell, "_amountPlusButton"));
		for (int i = 0; i < 30; i++) OnGame(() -> Call(Field(sell, "_pricePlusButton"), "Pressed"));
		Press(Field(sell, "_sellButton"));
		WaitFor("the sale", 20, () -> OnGame(() -> SalesData.MySales.size == 1));
		String mySales = CallServer("getMySales", "{}");
		assertTrue(mySales, mySales.contains("\\\"amount\\\":2,\\\"softPrice\\\":16,\\\"forSale\\\":true"));
		assertTrue(CallServer("getUserInventory", "{}").contains("3:6"));
		int sellerSoft = LocalData.GetSoft();
		File sellerSave = File.createTempFile("seller", ".db");
		sellerSave.deleteOnExit();
		Files.copy(new File("gd.db").toPath(), sellerSave.toPath(), StandardCopyOption.REPLACE_EXISTING);
		StopGame();

		// The buyer has no name yet: the computer asks for one, then browses the seller's ad.
		StartAsNewPlayer(null, "gainCurrency", "{\"soft\":10,\"hard\":5,\"xp\":0}");
		WorkshopMapObject buyersComputer = GoHomeToTheComputer();
		OnGame(() -> Call(buyersComputer, "QuickTouched"));
		WaitForWindow(UIWindowChangeName.class);
		assertFalse(IsOpen(UIWindowUserShopBrowser.class));
		OnGame(() -> { UIWindowChangeName.EnterPressed(); return null; });
		UIWindowUserShopBrowser buyerBrowser = WaitForWindow(UIWindowUserShopBrowser.class);
		WaitFor("the seller's ad", 20, () -> OnGame(() -> GameHarness.<Array<?>>Field(buyerBrowser, "_scrollButtons").size == 1));
		RemoteUserData ad = RemoteUserData.UserAds.get(0);
		assertEquals("Alice", ad.name);
		assertEquals(3, ad.itemId);

		// Visiting the seller's workshop opens their sales; 10 gold is short of 16, so the order window offers the rest for a gem.
		Press(OnGame(() -> GameHarness.<Array<UIButton>>Field(buyerBrowser, "_scrollButtons").get(0)));
		UIWindowUserShop theirShop = WaitForWindow(UIWindowUserShop.class);
		assertTrue(OnGame(() -> GameManager.GetCurrentGameMap() instanceof WorkshopMap && ad.populatedInfo && ad.populatedWorkshop));
		UIButton sale = OnGame(() -> GameHarness.<Array<UIButton>>Field(theirShop, "_itemButtons").get(0));
		Press(sale);
		UIWindowCompleteOrder order = WaitForWindow(UIWindowCompleteOrder.class);
		TapOn(ButtonOf(order, UIButtonCompleteOrder.class));
		WaitFor("the exchange", 20, () -> LocalData.GetSoft() == 16);
		Press(sale);
		WaitFor("the purchase", 20, () -> CallServer("getUserInventory", "{}").contains("3:2"));
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,4,"));
		WaitFor("the local purchase", 20, () -> LocalData.GetSoft() == 0);

		// Friend keeps the seller in bookmarks.udb; Home goes back to the buyer's own workshop.
		Press(Field(UIInstances.FriendButtonWindow, "_friendButton"));
		assertTrue(RemoteUserData.Bookmarks.containsKey(ad.ownerId));
		Press(ButtonOf(UIInstances.HomeButtonWindow, UIButtonHome.class));
		WaitFor("home", 20, () -> OnGame(() -> GameManager.GetCurrentGameMap() instanceof WorkshopMap && !(Boolean)Field(GameManager.GetCurrentGameMap(), "_localShop") == false));
		OnGame(() -> { LocalData.Save(); RemoteUserData.Bookmarks.clear(); RemoteUserData.LoadBookmarks(); return null; });
		assertEquals("Alice", RemoteUserData.Bookmarks.get(ad.ownerId).name);
		// Visited again from the ad, whose data is all here now: the seller's unpaid bill stands at 3,2.
		OnGame(() -> { GameManager.QueueWorkshopVisit(ad); return null; });
		WaitFor("the seller's workshop again", 20, () -> OnGame(() -> GameManager.GetCurrentGameMap() instanceof WorkshopMap && !(Boolean)Field(GameManager.GetCurrentGameMap(), "_localShop")));
		assertTrue(OnGame(() -> IsometricMap.GetMapObjectOnNode(3, 2)) instanceof ObstacleMapObject);
		StopGame();

		// Back as the seller: the sold sale waits at the computer and a tap claims its coins.
		Files.copy(sellerSave.toPath(), new File("gd.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
		FreshProcess();
		StartGame(false);
		WaitFor("loading", 60, () -> Parse.ReceivedUserInfo && !UIWindowLoading.IsEnabled());
		WaitFor("the sold sale", 20, () -> SalesData.MySalesPopulated && SalesData.MySales.size == 1 && !SalesData.MySales.get(0).forSale);
		assertEquals(sellerSoft, LocalData.GetSoft());
		WorkshopMapObject sellersComputer = GoHomeToTheComputer();
		OnGame(() -> Call(sellersComputer, "QuickTouched"));
		Press(Field(WaitForWindow(UIWindowUserShopBrowser.class), "_sellItemsButton"));
		UIWindowUserShop myShop = WaitForWindow(UIWindowUserShop.class);
		Press(OnGame(() -> GameHarness.<Array<UIButton>>Field(myShop, "_itemButtons").get(1)));
		WaitFor("the claim", 20, () -> LocalData.GetSoft() == sellerSoft + 16);
		assertEquals(0, SalesData.MySales.size);
		assertTrue(CallServer("getCurrency", "{}").contains("balance:" + (sellerSoft + 16) + ","));
		assertEquals("[]\"}", CallServer("getMySales", "{}").replaceAll(".*success:", ""));
	}

	@Test
	public void ASaleOutOfBoundsIsRefusedAndKeepsTheItems()
	{
		StartGame(true);
		WaitFor("login", 30, () -> Parse.ReceivedUserInfo);
		CallServer("gainItem", "{\"itemId\":3,\"amount\":12}");
		// Apple: soft price 4, so 3 apples sell for 1 to 24.
		assertTrue(CallServer("postItemSale", "{\"itemId\":\"3\",\"amount\":3,\"salePrice\":25}").contains("failure"));
		assertTrue(CallServer("postItemSale", "{\"itemId\":\"3\",\"amount\":3,\"salePrice\":0}").contains("failure"));
		assertTrue(CallServer("postItemSale", "{\"itemId\":\"3\",\"amount\":11,\"salePrice\":10}").contains("failure"));
		assertTrue(CallServer("postItemSale", "{\"itemId\":\"3\",\"amount\":0,\"salePrice\":1}").contains("failure"));
		String inv = CallServer("getUserInventory", "{}");
		assertTrue(inv + " " + CallServer("getMySales", "{}"), inv.contains("3:12"));
		assertTrue(CallServer("postItemSale", "{\"itemId\":\"3\",\"amount\":3,\"salePrice\":24}").contains("postItemSale:success:"));
		assertTrue(CallServer("getUserInventory", "{}").contains("3:9"));
	}

	@Test
	public void AnUnsoldSaleCannotBeClaimedNorItsOwnerBuyIt()
	{
		StartGame(true);
		WaitFor("login", 30, () -> Parse.ReceivedUserInfo);
		CallServer("gainItem", "{\"itemId\":3,\"amount\":2}");
		CallServer("gainCurrency", "{\"soft\":50,\"hard\":0,\"xp\":0}");
		String posted = CallServer("postItemSale", "{\"itemId\":\"3\",\"amount\":2,\"salePrice\":10}");
		String saleId = posted.replaceAll(".*objectId\\\\\":\\\\\"([^\\\\]*)\\\\\".*", "$1");
		assertTrue(CallServer("claimSale", "{\"objectId\":\"" + saleId + "\"}").contains("failure"));
		assertTrue(CallServer("buyItemSale", "{\"itemSaleId\":\"" + saleId + "\",\"userName\":\"me\",\"outfit\":[]}").contains("failure"));
		assertTrue(CallServer("getCurrency", "{}").contains("balance:50,"));
	}
}
