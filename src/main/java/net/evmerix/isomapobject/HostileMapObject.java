/*
 * Defines an enemy that, on touching the player, reports itself to IsometricMap. A customizable
 * player is also turned to face it and shown surprised. Constructors chain down to the full one,
 * using map "default" and level 1 when these are omitted. The time mechanic label identifies the
 * enemy by map name and current position.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.math.MathUtils;

import net.evmerix.base.Point;
import net.evmerix.data.SpriteData;
import net.evmerix.isomap.IsometricMap;

public class HostileMapObject extends MapObject {
	
	public static final int ENEMY_TIMER = 300;
	public static final int ENEMY_TIMER_LEVEL_MULTIPLIER = 20;
	
	private String _mapName;
	
	public HostileMapObject(SpriteData spriteData) {
		this(spriteData, 1);
	}
	
	public HostileMapObject(SpriteData spriteData, int mapLevel) {
		this(spriteData, "default", mapLevel);
	}
	
	public HostileMapObject(SpriteData spriteData, String mapName, int mapLevel) {
		super(spriteData);
		_mapName = mapName;
		_level = mapLevel;
		// Every hostile object receives the same network id.
		_netId = "group1";
	}
	
	@Override
	public void UpdateInteraction(MapObject player) {
		if (IsTouching(player)) {
			IsometricMap.TouchedHostile(this);
			// Players that are not CustomPlayerMapObject only trigger the hostile report.
			if (player instanceof CustomPlayerMapObject) {
				CustomPlayerMapObject playerObject = (CustomPlayerMapObject) player;
				playerObject.FaceCoordinate(MathUtils.floor(_gamePosition.x), MathUtils.floor(_gamePosition.y));
				playerObject.SetEmotionSurprise();
			}
		}
	}
	
	@Override
	public String GetTimeMechanicLabel() {
		Point currentPostion = GetGamePosition();
		return GetEnemyTimeMechanicName(_mapName, currentPostion.X, currentPostion.Y);
	}
	
	public static String GetEnemyTimeMechanicName(String mapFileName, int x, int y) {
		// For example, map "forest" at 3,4 gives "ENforest3,4", with no separator between the name
		// and x.
		return "EN" + mapFileName + (x + "," + y);
	}
	
}
