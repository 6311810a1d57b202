/*
 * Describes one isometric map: its width, length and height, source file names, default spawn
 * point, one list of placed objects per category and the tile layers. Every list starts empty
 * rather than null, so a map with nothing in a category still iterates cleanly. bgColor starts as
 * a copy of black, so changing one map's color leaves the shared Color.BLACK constant untouched.
 */
package net.evmerix.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class IsoMapData {
	
	public int width;
	public int length;
	public int height;
	public String fileName;
	public String battleMapFileName;
	public MapObjectData defaultSpawnPoint;
	
	public Array<MapObjectData> enemyData = new Array<MapObjectData>();
	public Array<MapObjectData> npcData = new Array<MapObjectData>();
	public Array<MapObjectData> generatorData = new Array<MapObjectData>();
	public Array<MapObjectData> hazardData = new Array<MapObjectData>();
	public Array<MapObjectData> doodadData = new Array<MapObjectData>();
	public Array<MapObjectData> particleData = new Array<MapObjectData>();
	public Array<MapObjectData> mapLinkData = new Array<MapObjectData>();
	public Array<MapObjectData> chestData = new Array<MapObjectData>();
	public Array<MapObjectData> coinData = new Array<MapObjectData>();
	public Array<MapObjectData> obstructionData = new Array<MapObjectData>();
	public Array<MapObjectData> auxDoodadData = new Array<MapObjectData>();
	
	/**
	 * Outer array holds one inner array of Integer values per entry.
	 */
	public Array<Array<Integer>> layerData = new Array<Array<Integer>>();
	
	/**
	 * Background color of this map.
	 */
	public Color bgColor = new Color(Color.BLACK);
}
