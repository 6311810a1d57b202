// Writes the game's maps, android/assets/map/<name>.zmap, through the same calls the desktop map
// editor saves with (LocalData.SaveMap): libGDX Json.toJson of a data.IsoMapData, then
// DataHandler.SaveZippedBaseFileAtPath. Run it from the repository root against the compiled game
// as a single-file source program:
//   java -cp ~/.m2/repository/com/badlogicgames/gdx/gdx/1.12.1/gdx-1.12.1.jar:target/classes tools/MakeMaps.java
// Tile ids: 0 empty (not walkable), 1-63 groundtiles.png frame id-1, 64+ groundtiles2.png frame
// id-64. layerData holds one list per height layer, index y*width+x.

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.lang.reflect.Proxy;

import net.evmerix.data.DataHandler;
import net.evmerix.data.IsoMapData;
import net.evmerix.data.MapObjectData;

public class MakeMaps {

	static final String MAP_DIR = "android/assets/map/";
	static final int SAND = 1, GRASS = 2, PATH = 3, FLOOR = 8, STONE = 64, RAISED = 65;

	public static void main(String[] args) {
		// DataHandler asks Gdx.files whether local storage exists before writing; nothing else of
		// libGDX's file layer is used here.
		Gdx.files = (Files)Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
				(proxy, method, methodArgs) -> method.getName().equals("isLocalStorageAvailable") ? Boolean.TRUE : null);

		Save(Tutorial());
		Save(BattleMap01());
		Save(Workshop());
		Save(Zone01());
		Save(Zone02());
		Save(Town2());
	}

	static void Save(IsoMapData map) {
		Json json = new Json();
		if (!DataHandler.SaveZippedBaseFileAtPath(MAP_DIR + map.fileName, json.toJson(map)))
			throw new RuntimeException("could not write " + MAP_DIR + map.fileName);
		System.out.println("wrote " + MAP_DIR + map.fileName);
	}

	static IsoMapData NewMap(String fileName, int width, int length, int height, float r, float g, float b) {
		IsoMapData map = new IsoMapData();
		map.fileName = fileName;
		map.width = width;
		map.length = length;
		map.height = height;
		map.battleMapFileName = "battlemap01.zmap";
		map.bgColor = new Color(r, g, b, 1f);
		for (int h = 0; h < height; h++) {
			Array<Integer> layer = new Array<Integer>();
			for (int i = 0; i < width * length; i++)
				layer.add(0);
			map.layerData.add(layer);
		}
		return map;
	}

	static void Fill(IsoMapData map, int layer, int x0, int y0, int x1, int y1, int tile) {
		for (int y = y0; y <= y1; y++)
			for (int x = x0; x <= x1; x++)
				map.layerData.get(layer).set(y * map.width + x, tile);
	}

	static MapObjectData Obj(int x, int y, String spriteName, int... frames) {
		MapObjectData o = new MapObjectData();
		o.x = x;
		o.y = y;
		o.spriteName = spriteName;
		o.animation = new Array<Integer>();
		for (int f : frames)
			o.animation.add(f);
		o.animationSpeed = 1f;
		return o;
	}

	static void Spawn(IsoMapData map, int x, int y, int direction) {
		map.defaultSpawnPoint = Obj(x, y, null, 0);
		map.defaultSpawnPoint.direction = direction;
	}

	/** netId names the battle group the enemy starts. */
	static void Enemy(IsoMapData map, int x, int y, String spriteName, String battleGroupId) {
		MapObjectData o = Obj(x, y, spriteName, 0, 1);
		o.netId = battleGroupId;
		map.enemyData.add(o);
	}

	/** netId names the NpcData label (json/npc.json or the server's getNpcData). */
	static void Npc(IsoMapData map, int x, int y, String spriteName, String label) {
		MapObjectData o = Obj(x, y, spriteName, 0, 1);
		o.animationSpeed = 2f;
		o.netId = label;
		map.npcData.add(o);
	}

	/** type 0 switches on contact, 1 shows an Enter button, 2 the exit menu; "world" is the world map. */
	static void Link(IsoMapData map, int x, int y, String targetName, int targetX, int targetY, int direction, int type) {
		MapObjectData o = Obj(x, y, "malecycle.png", 0);
		o.targetName = targetName;
		o.targetX = targetX;
		o.targetY = targetY;
		o.direction = direction;
		o.type = type;
		map.mapLinkData.add(o);
	}

	static void Exit(IsoMapData map, int x, int y) {
		Link(map, x, y, "world", 0, 0, 0, 2);
	}

	static void Coin(IsoMapData map, int x, int y) { map.coinData.add(Obj(x, y, "coin01.png", 0, 1)); }

	/** Frame f is the closed chest, f + 1 the opened one. */
	static void Chest(IsoMapData map, int x, int y, int frame, boolean mirrored) {
		MapObjectData o = Obj(x, y, "chests.png", frame);
		o.mirrored = mirrored;
		map.chestData.add(o);
	}

	static void Generator(IsoMapData map, int x, int y) { map.generatorData.add(Obj(x, y, "magicdrill.png", 0, 1)); }

	static void Hazard(IsoMapData map, int x, int y) { map.hazardData.add(Obj(x, y, "hazardfirejets.png", 0)); }

	static void Obstruction(IsoMapData map, int x, int y) { map.obstructionData.add(Obj(x, y, "rockset.png", 0)); }

	static void Rock(IsoMapData map, int x, int y, int frame) { map.doodadData.add(Obj(x, y, "rockset.png", frame)); }

	/**
	 * A beach cut in two by a one-tile path. The battle-tutorial enemy stands on the path, so the
	 * player meets it before reaching Pappy (npc.json "pappy-tutorial" at 12,4).
	 */
	static IsoMapData Tutorial() {
		IsoMapData map = NewMap("tutorial.zmap", 14, 8, 1, 0.26f, 0.96f, 0.85f);
		Fill(map, 0, 0, 0, 5, 7, SAND);
		Fill(map, 0, 1, 1, 3, 2, GRASS);
		Fill(map, 0, 6, 4, 8, 4, PATH);
		Fill(map, 0, 9, 1, 13, 7, SAND);
		Fill(map, 0, 11, 5, 13, 7, GRASS);
		Spawn(map, 2, 4, 0);
		Enemy(map, 7, 4, "monster01.png", "1");
		Rock(map, 4, 1, 0);
		Rock(map, 10, 6, 1);
		return map;
	}

	/** Battles place the player at 10,15 and up to three enemies at 8..12,12 (they step to y 13). */
	static IsoMapData BattleMap01() {
		IsoMapData map = NewMap("battlemap01.zmap", 20, 20, 1, 0.2f, 0.45f, 0.25f);
		Fill(map, 0, 0, 0, 19, 19, GRASS);
		Fill(map, 0, 7, 11, 13, 16, PATH);
		Rock(map, 4, 9, 0);
		Rock(map, 15, 8, 1);
		Rock(map, 6, 17, 0);
		return map;
	}

	/**
	 * The workshop room. WorkshopMap puts the player at 11,13, a visitor at 13,13 and Cappi at 1,5,
	 * so the room is 14x14. Its doodads become the removable obstacles (bill, rubble, tools, pizza).
	 */
	static IsoMapData Workshop() {
		IsoMapData map = NewMap("workshop1-1.zmap", 14, 14, 1, 0.15f, 0.1f, 0.1f);
		Fill(map, 0, 0, 0, 13, 13, FLOOR);
		map.doodadData.add(Obj(3, 2, "bills.png", 0));
		map.doodadData.add(Obj(6, 8, "rubble.png", 0));
		map.doodadData.add(Obj(9, 3, "marttools.png", 0));
		map.doodadData.add(Obj(3, 10, "pizza.png", 0));
		return map;
	}

	static IsoMapData Zone01() {
		IsoMapData map = NewMap("gm-zone-01.zmap", 16, 16, 1, 0.26f, 0.96f, 0.85f);
		Fill(map, 0, 0, 0, 15, 15, GRASS);
		Fill(map, 0, 0, 1, 7, 1, PATH);
		Fill(map, 0, 7, 1, 7, 8, PATH);
		Fill(map, 0, 7, 8, 15, 8, PATH);
		// a pond nobody walks through
		Fill(map, 0, 9, 12, 11, 14, 0);
		Spawn(map, 2, 1, 0);
		Exit(map, 0, 1);
		Link(map, 15, 8, "gm-zone-02.zmap", 1, 6, 0, 0);
		Coin(map, 4, 1);
		Coin(map, 5, 1);
		Coin(map, 6, 1);
		Coin(map, 3, 6);
		Coin(map, 8, 12);
		Coin(map, 13, 3);
		Chest(map, 6, 4, 0, false);
		Generator(map, 12, 5);
		Hazard(map, 8, 6);
		Rock(map, 10, 10, 0);
		Obstruction(map, 10, 11);
		Enemy(map, 7, 11, "monster01.png", "1");
		Enemy(map, 13, 10, "monster02.png", "2");
		Enemy(map, 3, 13, "monster03.png", "3");
		return map;
	}

	/** Two height layers: a raised block on layer 1 over an empty ground patch. */
	static IsoMapData Zone02() {
		IsoMapData map = NewMap("gm-zone-02.zmap", 16, 12, 2, 0.55f, 0.5f, 0.4f);
		Fill(map, 0, 0, 0, 15, 11, STONE);
		Fill(map, 0, 0, 6, 15, 6, SAND);
		Fill(map, 0, 6, 2, 7, 3, 0);
		Fill(map, 1, 6, 2, 7, 3, RAISED);
		Spawn(map, 2, 6, 0);
		Link(map, 0, 6, "gm-zone-01.zmap", 14, 8, 3, 0);
		Exit(map, 8, 11);
		Coin(map, 3, 2);
		Coin(map, 4, 2);
		Coin(map, 10, 9);
		Coin(map, 13, 2);
		Chest(map, 12, 10, 2, true);
		Generator(map, 13, 5);
		Hazard(map, 9, 6);
		Hazard(map, 9, 7);
		Rock(map, 5, 10, 1);
		Obstruction(map, 5, 9);
		Enemy(map, 6, 8, "monster02.png", "2");
		Enemy(map, 11, 4, "monster03.png", "3");
		Enemy(map, 14, 9, "monster01.png", "1");
		return map;
	}

	/** The mayor is placed by the map (npcData, netId = label); the other town NPCs come from npc.json. */
	static IsoMapData Town2() {
		IsoMapData map = NewMap("town2.zmap", 12, 12, 1, 0.26f, 0.96f, 0.85f);
		Fill(map, 0, 0, 0, 11, 11, GRASS);
		Fill(map, 0, 0, 6, 11, 6, PATH);
		Fill(map, 0, 4, 2, 8, 9, PATH);
		Spawn(map, 2, 6, 0);
		Exit(map, 0, 6);
		Npc(map, 6, 3, "npcpappy.png", "town-mayor");
		Rock(map, 10, 1, 0);
		Rock(map, 1, 10, 1);
		return map;
	}
}
