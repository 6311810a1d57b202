/*
 * Drives the running game through GameHarness to check the world map. It checks that the server's
 * nodes match the user's progress ids, that the helper window's first Go button switches to the
 * pump map, and that a ghost met on coming back through a map link talks first and only then asks
 * the ad helper for a recurring interstitial. Game state lives in statics across tests, so Stop
 * clears the injected ad helper and stops the game after each test.
 */
package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomapobject.AdGhostMapObject;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.PresageHelper;
import net.evmerix.ui.window.UIWindowHelper;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.world.WorldMap;
import net.evmerix.world.WorldNode;

/**
 * The world map's nodes from the server, the helper's Go buttons, and the ghost
 * that leads to the interstitial.
 */
public class WorldMapTest
{
	@After
	public void Stop()
	{
		// The ghost test puts its own counting PresageHelper here; clearing it keeps that helper
		// from leaking into later tests.
		ApplicationComponents.AppPresageHelper = null;
		StopGame();
	}

	/**
	 * Reads, via reflection on WorldMap's static _instance, the map file name of each node in its
	 * private _worldNodes list. It runs on the game thread and returns the names in list order.
	 */
	static Array<String> NodeMaps()
	{
		return OnGame(() -> {
			Array<String> maps = new Array<String>();
			Array<WorldNode> nodes = Field(Field(WorldMap.class, "_instance"), "_worldNodes");
			for (int i = 0; i < nodes.size; i++) maps.add(nodes.get(i).GetMapFileName());
			return maps;
		});
	}

	@Test
	public void NodesComeFromTheServerByLevelAndTheNodeEntersItsMap()
	{
		StartAsUserWith("intro-fq", "pap-intro", "wm-tut");
		// A current WorldMap with a town node is taken as the sign that the server's nodes have
		// arrived; reading the node list before that could miss them.
		WaitFor("the server's nodes", 30, () -> OnGame(() -> GameManager.GetCurrentGameMap() instanceof WorldMap && WorldMap.GetTownNode() != null));
		Array<String> maps = NodeMaps();
		// Danger Zone needs level 2 or one generator; the three others are open at level 1.
		assertTrue(maps.toString(), maps.contains("workshop-gen", false) && maps.contains("gm-zone-01.zmap", false) && maps.contains("town2.zmap", false));
		assertFalse(maps.contains("gm-zone-02.zmap", false));
		WorldNode node = AdventureMapTest.Node("town2.zmap");
		// The node is entered on the game thread; the wait then polls until the current map is an
		// AdventureMap named town2.zmap.
		OnGame(() -> { node.EnterNode(); return null; });
		WaitFor("town2", 30, () -> GameManager.GetCurrentGameMap() instanceof AdventureMap && AdventureMap.GetCurrentMapName().equals("town2.zmap"));
	}

	@Test
	public void HelperGoButtonTakesThePlayerToThePumpMap()
	{
		StartAsUserWith("intro-fq", "pap-intro", "wm-tut", "ws1-tut", "ws2-tut");
		WaitFor("the server's nodes", 30, () -> OnGame(() -> GameManager.GetCurrentGameMap() instanceof WorldMap && WorldMap.GetTownNode() != null));
		OnGame(() -> { UIWindowHelper.ShowHelperWindow(); return null; });
		WaitFor("the helper", 5, () -> OpenWindow(UIWindowHelper.class) != null);
		// The Go button pressed below belongs to this first objective, so this also checks which
		// map the button should lead to.
		assertEquals("Destroy pump at Green Field.", UIWindowHelper.GetLastViewedObjectives().get(0));
		// The first button is the first objective's Go.
		PressButton(OpenWindow(UIWindowHelper.class), 0);
		WaitFor("gm-zone-01", 30, () -> GameManager.GetCurrentGameMap() instanceof AdventureMap && AdventureMap.GetCurrentMapName().equals("gm-zone-01.zmap"));
	}

	@Test
	public void GhostAfterAMapSwitchTalksThenAsksForTheInterstitial()
	{
		// A one-element array lets the anonymous helper count from inside; only the
		// recurring-ad-with-backup call counts, and the other two ad calls do nothing.
		final int[] interstitials = {0};
		ApplicationComponents.AppPresageHelper = new PresageHelper()
		{
			@Override public void TryServeAd() { }
			@Override public void TryServeOpeningAdWithBackup() { }
			@Override public void TryServeReoccuringAdWithBackup() { interstitials[0]++; }
		};
		AdventureMapTest.EnterZone01();
		AdventureMapTest.WalkTo(7, 8);
		// Pathing from 7,8 to 15,8 crosses into gm-zone-02; the wait ends when the player stands
		// at x 1 there.
		OnGame(() -> { AdventureMap.GetPlayer().FindPath(15, 8); return null; });
		WaitFor("gm-zone-02", 20, () -> OnGame(() -> AdventureMap.GetCurrentMapName().equals("gm-zone-02.zmap")
				&& AdventureMap.GetPlayer() != null && AdventureMap.GetPlayer().GetGamePosition().X == 1));
		Frames(30);
		AdventureMapTest.SkipDialogue();
		// The first map switch and its dialogue have not yet set FirstGhost.
		assertFalse(LocalData.FirstGhost);
		// The link at 0,6 leads back facing direction 3: the ghost appears one tile behind.
		OnGame(() -> { AdventureMap.GetPlayer().FindPath(0, 6); return null; });
		WaitFor("the ghost's first line", 20, () -> OnGame(() -> AdventureMap.GetCurrentMapName().equals("gm-zone-01.zmap")
				&& !UIWindowTextbox.Finished()));
		// Scans AdventureMap's private _mapObjects list for a ghost object, using reflection on
		// the game thread.
		assertTrue(OnGame(() -> {
			Array<MapObject> objects = Field(Field(AdventureMap.class, "_instance"), "_mapObjects");
			for (int i = 0; i < objects.size; i++) if (objects.get(i) instanceof AdGhostMapObject) return true;
			return false;
		}));
		assertTrue(LocalData.FirstGhost);
		// While the ghost is still talking, no interstitial has been asked for; the request only
		// comes once its dialogue is skipped.
		assertEquals(0, interstitials[0]);
		AdventureMapTest.SkipDialogue();
		WaitFor("the interstitial", 10, () -> interstitials[0] == 1);
	}
}
