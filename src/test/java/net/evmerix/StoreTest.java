/*
 * Drives the store window, opened from the currency window, against a game server: its tabs, a
 * bundle bought with gems, a real-money product that pays nothing, and a bundle refused for want
 * of gems. Each test resets the process-wide statics with PlayerShopTest's FreshProcess, starts a
 * named player with a set gem balance, opens the store and finds its product buttons by
 * reflection. Titles and Product both read the buttons through Products on the game thread.
 * Results are checked both in LocalData and on the server.
 */
package net.evmerix;

import static net.evmerix.GameHarness.*;
import static net.evmerix.PlayerShopTest.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.LocalData;
import net.evmerix.data.IapData;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButtonIAP;
import net.evmerix.ui.window.UIWindow;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowWaiting;

/**
 * The store (UIWindowIAP) from the currency window, against the billing stand-in.
 */
public class StoreTest
{
	@Before
	public void Start() throws Exception
	{
		FreshProcess();
	}

	@After
	public void Stop() throws Exception
	{
		StopGame();
	}

	/** Opens the store from the currency window and returns it. */
	static UIWindowIAP OpenStore()
	{
		// Press moves the button's touch position to the current UI touch point before calling
		// Pressed, so it acts as a tap would.
		Press(OnGame(() -> Field(UIInstances.CurrencyWindow, "_iapMenuButton")));
		WaitFor("the store", 20, () -> UIInstances.IAPWindow != null);
		return UIInstances.IAPWindow;
	}

	static Array<String> Titles(UIWindowIAP store)
	{
		return OnGame(() -> {
			Array<String> titles = new Array<String>();
			// Only the current tab's buttons are in the list, so the titles change with the tab
			// pressed.
			for (UIButtonIAP b : StoreTest.<Array<UIButtonIAP>>Products(store)) titles.add(GameHarness.<IapData>Field(b, "_iapData").title);
			return titles;
		});
	}

	static <T> T Products(UIWindowIAP store) throws Exception
	{
		return Field(store, "_productButtons");
	}

	static UIButtonIAP Product(UIWindowIAP store, String title)
	{
		return OnGame(() -> {
			for (UIButtonIAP b : StoreTest.<Array<UIButtonIAP>>Products(store))
				if (GameHarness.<IapData>Field(b, "_iapData").title.equals(title)) return b;
			// Null when no button on the current tab has that title.
			return null;
		});
	}

	@Test
	public void TheCurrencyWindowOpensTheStoreTabsAndABundleIsBoughtWithGems() throws Exception
	{
		StartAsNewPlayer("Sam", "gainCurrency", "{\"soft\":0,\"hard\":20,\"xp\":0}");
		UIWindowIAP store = OpenStore();
		assertTrue(IapData.Populated);
		// Sort makes the check independent of the store's order.
		assertEquals(new Array<String>(new String[] {"Pouch of Gems", "Chest of Gems", "No Ghosts"}).toString(), Sort(Titles(store)));
		OnGame(() -> Call(store, "CostumeTabPressed"));
		assertEquals("[Hat Pack]", Titles(store).toString());
		OnGame(() -> Call(store, "BundleTabPressed"));
		assertEquals("[Adventurer Bundle]", Titles(store).toString());

		// The bundle costs 5 gems and gives one each of items 1, 2 and 11; the waiting window shows meanwhile.
		UIButtonIAP bundle = Product(store, "Adventurer Bundle");
		// Pressing and scanning the queue happen in one game-thread call, so no frame runs between
		// them.
		boolean waiting = OnGame(() -> {
			Call(bundle, "Pressed");
			for (UIWindow w : GameHarness.<Array<UIWindow>>Field(UserInterface.Instance, "_queuedItems")) if (w instanceof UIWindowWaiting) return true;
			return false;
		});
		assertTrue(waiting);
		// 20 gems less the bundle's 5 leaves 15.
		WaitFor("the bundle", 20, () -> LocalData.GetHard() == 15);
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,15,"));
		// The server lists the inventory as itemId:amount pairs joined by semicolons.
		assertTrue(CallServer("getUserInventory", "{}").contains("success:1:1;2:1;11:1"));
	}

	@Test
	public void ARealMoneyItemReachesTheBillingStandInAndStaysUnpaid() throws Exception
	{
		StartAsNewPlayer("Sam", "gainCurrency", "{\"soft\":0,\"hard\":3,\"xp\":0}");
		UIWindowIAP store = OpenStore();
		assertFalse(ApplicationComponents.ApplicationBusiness.RecentlyWorking());
		Press(Product(store, "Pouch of Gems"));
		// The press reached the platform's billing component and left it busy.
		assertTrue(ApplicationComponents.ApplicationBusiness.RecentlyWorking());
		Frames(30);
		// Thirty frames later no gems have been credited.
		assertEquals(3, LocalData.GetHard());
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,3,"));
		// Nor can a receipt be passed off to the server: the purchase check stays in force.
		assertTrue(CallServer("verifyIap", "{\"productId\":\"gems10\",\"data\":\"x\",\"platform\":\"google\"}").contains("failure"));
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,3,"));
	}

	@Test
	public void ABundleShortOfGemsIsNotBoughtAndTheGemsTabShows() throws Exception
	{
		StartAsNewPlayer("Sam", "gainCurrency", "{\"soft\":0,\"hard\":4,\"xp\":0}");
		UIWindowIAP store = OpenStore();
		OnGame(() -> Call(store, "BundleTabPressed"));
		// 4 gems is one short of 5, so the press shows the gems tab instead of buying.
		Press(Product(store, "Adventurer Bundle"));
		assertTrue(Titles(store).contains("Pouch of Gems", false));
		Frames(30);
		assertEquals(4, LocalData.GetHard());
		assertTrue(CallServer("getCurrency", "{}").contains("balance:0,4,"));
		// Nothing follows success:, so no item was granted.
		assertTrue(CallServer("getUserInventory", "{}").endsWith("success:\"}"));
	}

	static String Sort(Array<String> a)
	{
		a.sort();
		Array<String> expected = new Array<String>(new String[] {"Pouch of Gems", "Chest of Gems", "No Ghosts"});
		expected.sort();
		// If a holds the three titles in any order, sorting both makes them equal and the expected
		// list returns in its written order. Any other contents return a as sorted, so the
		// assertion fails and shows them.
		return a.equals(expected) ? new Array<String>(new String[] {"Pouch of Gems", "Chest of Gems", "No Ghosts"}).toString() : a.toString();
	}
}
