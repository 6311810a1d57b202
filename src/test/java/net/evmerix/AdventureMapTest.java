package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.Experience;
import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.PathNode;
import net.evmerix.isomap.PathNodeFinder;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.window.UIWindowExitMap;
import net.evmerix.ui.window.UIWindowGeneratorInteract;
import net.evmerix.ui.window.UIWindowOpenContainer;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.world.WorldMap;
import net.evmerix.world.WorldNode;

/**
 * The adventure map gm-zone-01 (tools/MakeMaps.java): walking, coins, a chest, a generator,
 * the map link to gm-zone-02 and the exit back to the world map.
 */
public class AdventureMapTest
{
	@After
	public void Stop() { StopGame(); }

	/** A user past the tutorials, on gm-zone-01 as entered from its world map node. */
	static void EnterZone01(String... extraProgressIds)
	{
		String[] ids = new String[2 + extraProgressIds.length + 1];
		ids[0] = "intro-fq"; ids[1] = "pap-intro"; ids[2] = "wm-tut";
		System.arraycopy(extraProgressIds, 0, ids, 3, extraProgressIds.length);
		StartAsUserWith(ids);
		WaitFor("the world map nodes", 30, () -> OnGame(() -> GameManager.GetCurrentGameMap() instanceof WorldMap && WorldMap.GetTownNode() != null));
		WorldNode node = Node("gm-zone-01.zmap");
		OnGame(() -> { WorldMap.EnterNode(node); return null; });
		WaitFor("gm-zone-01", 30, () -> GameManager.GetCurrentGameMap() instanceof AdventureMap
				&& AdventureMap.GetCurrentMapName().equals("gm-zone-01.zmap") && AdventureMap.GetPlayer() != null);
		WaitFor("the map loaded", 10, () -> !(Boolean)OnGame(() -> Field(Field(GameManager.class, "_instance"), "_loading")));
		SkipDialogue();
	}

	static WorldNode Node(String mapName)
	{
		return OnGame(() -> {
			Array<WorldNode> nodes = Field(Field(WorldMap.class, "_instance"), "_worldNodes");
			for (int i = 0; i < nodes.size; i++) if (nodes.get(i).GetMapFileName().equals(mapName)) return nodes.get(i);
			return null;
		});
	}

	static void SkipDialogue()
	{
		for (int i = 0; i < 20 && !OnGame(() -> UIWindowTextbox.Finished()); i++) { Tap(500, 650); Frames(10); }
	}

	/** Walks the player as a tap on that tile does, and waits until it stands there. */
	static void WalkTo(int x, int y)
	{
		OnGame(() -> { AdventureMap.GetPlayer().FindPath(x, y); return null; });
		WaitFor("the player at " + x + "," + y, 20, () -> OnGame(() -> {
			Point p = AdventureMap.GetPlayer() == null ? new Point() : AdventureMap.GetPlayer().GetGamePosition();
			return p.X == x && p.Y == y && AdventureMap.GetPlayer().GetCurrentPath().size == 0;
		}));
	}

	static int ServerBalance(int index)
	{
		String reply = CallServer("getCurrency", "{}");
		return Integer.parseInt(reply.replaceAll(".*balance:([-0-9,]*).*", "$1").split(",")[index]);
	}

	@Test
	public void WalkingPicksUpCoinsCommittedToTheServer()
	{
		EnterZone01();
		int soft = OnGame(() -> LocalData.GetSoft());
		WalkTo(6, 1);
		// Three coins lie on the path at 4..6,1: +1 soft each, shown at once and committed later.
		assertEquals(soft + 3, (int)OnGame(() -> LocalData.GetSoft()));
		OnGame(() -> { UserEconomyService.CommitEconomy(); return null; });
		WaitFor("the commit", 10, () -> ServerBalance(0) == LocalData.GetSoft());
		assertTrue(LocalData.GetSoft() >= 3);
	}

	@Test
	public void ChestGivesItsPrizeThroughGainItem()
	{
		EnterZone01();
		WalkTo(6, 3);
		WaitFor("the open button", 5, () -> OpenWindow(UIWindowOpenContainer.class) != null);
		Frames(30);
		PressButton(OpenWindow(UIWindowOpenContainer.class), 0);
		WaitFor("the prize", 10, () -> !CallServer("getUserInventory", "{}").endsWith("success:\"}"));
		String[] prize = CallServer("getUserInventory", "{}").replaceAll(".*success:([0-9:]*).*", "$1").split(":");
		assertEquals("1", prize[1]);
		// The reply is applied on the game thread, after the server has it.
		WaitFor("the prize in the bag", 5, () -> UserInventoryService.GetItemAmount(Integer.parseInt(prize[0])) == 1);
	}

	@Test
	public void GeneratorSubmitsItsIdAndShowsItsDialogue()
	{
		EnterZone01();
		WalkTo(12, 4);
		WaitFor("the generator button", 5, () -> OpenWindow(UIWindowGeneratorInteract.class) != null);
		Frames(30);
		PressButton(OpenWindow(UIWindowGeneratorInteract.class), 0);
		WaitFor("the generator id", 10, () -> CallServer("getMyUserInfo", "{}").contains("gm-zone-01.zmap-12-5"));
		assertTrue(LocalData.GeneratorIds.contains("gm-zone-01.zmap-12-5", false));
		// generatordialogue.json's line for the first generator.
		assertFalse(OnGame(() -> UIWindowTextbox.Finished()));
	}

	@Test
	public void MapLinkLeadsToZone02AndTheExitBackToTheWorldMap()
	{
		EnterZone01();
		WalkTo(7, 8);
		OnGame(() -> { AdventureMap.GetPlayer().FindPath(15, 8); return null; });
		WaitFor("gm-zone-02", 20, () -> OnGame(() -> AdventureMap.GetCurrentMapName().equals("gm-zone-02.zmap")
				&& AdventureMap.GetPlayer() != null && AdventureMap.GetPlayer().GetGamePosition().X == 1));
		Frames(30);
		SkipDialogue();
		// gm-zone-02 has its exit (type 2) at 8,11; from 8,10 the last step lands on it.
		WalkTo(8, 10);
		OnGame(() -> { AdventureMap.GetPlayer().FindPath(8, 11); return null; });
		WaitFor("the exit menu", 10, () -> OpenWindow(UIWindowExitMap.class) != null);
		Frames(60);
		// Its confirm button acts on release over it: tapped where the window shows it.
		UIWindowExitMap exit = OpenWindow(UIWindowExitMap.class);
		Point at = OnGame(() -> { Point p = Field(exit, "_position"); return new Point(p.X, p.Y); });
		com.badlogic.gdx.math.Rectangle button = OnGame(() -> ((net.evmerix.ui.button.UIButton)Field(exit, "_exitButton")).GetDisplayRectangle());
		Tap(at.X + 340 + (int)button.width / 2, at.Y + 180 + (int)button.height / 2);
		WaitFor("the world map", 10, () -> GameManager.GetCurrentGameMap() instanceof WorldMap);
	}

	// The rules these rest on.

	@Test
	public void PathFinderGoesAroundOccupiedTilesAndGivesNoPathToAnEnclosedOne()
	{
		EnterZone01();
		OnGame(() -> {
			// The generator at 12,5 is occupied: the way along row 5 steps around it, so it is
			// longer than the 4 steps straight through.
			PathNodeFinder.FindPath(10, 5, 40);
			Array<PathNode> path = PathNodeFinder.GetBestPath(14, 5);
			assertEquals(6, path.size);
			for (PathNode n : path) assertFalse(n.X == 12 && n.Y == 5);
			// The pond (9..11,12..14) has no tiles: its middle can't be reached.
			PathNodeFinder.FindPath(2, 1, 40);
			assertEquals(0, PathNodeFinder.GetBestPath(10, 13).size);
			// The range counts the start: range 3 reaches two steps, not three.
			PathNodeFinder.FindPath(0, 1, 3);
			assertEquals(2, PathNodeFinder.GetBestPath(2, 1).size);
			assertEquals(0, PathNodeFinder.GetBestPath(3, 1).size);
			return null;
		});
	}

	@Test
	public void ChestPrizeIsAnItemOfTheChestAndPlayerLevelThatChestsHold()
	{
		EnterZone01();
		OnGame(() -> {
			// Each prize starts its item's timer, so ten draws take ten of the twelve level 1 items.
			for (int i = 0; i < 10; i++)
			{
				ItemData prize = ItemLibrary.GetRandomRewardForLevel(5);
				assertTrue(prize.inChest);
				// Beast Fang (level 2) is above a level 1 player, Phoenix Feather is never in chests.
				assertTrue(prize.level <= Experience.GetCurrentLevel());
			}
			return null;
		});
	}
}
