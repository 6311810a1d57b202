/*
 * A map enemy that reports the player's touch to the map and builds a key, per map and position,
 * for its timed enemy state.
 */
package net.evmerix.isomap;

import net.evmerix.base.Point;
import net.evmerix.data.SpriteData;

public class HostileMapObject extends MapObject
{
	private String _mapName;
	
	public static final int ENEMY_TIMER = 60*5;
	public static final int ENEMY_TIMER_LEVEL_MULTIPLIER = 20;
	
	public HostileMapObject(SpriteData spriteData)
	{
		this(spriteData, 1);
	}
	
	public HostileMapObject(SpriteData spriteData, int mapLevel)
	{
		this(spriteData, "default", mapLevel);
	}
	
	public HostileMapObject(SpriteData spriteData, String mapName, int mapLevel)
	{
		super(spriteData);
		_mapName = mapName;
		_level = mapLevel;
		// Every hostile gets the net id group1, whichever constructor is used.
		_netId = "group1";
	}
	
	@Override
	public void UpdateInteraction(final MapObject player) 
	{
		if (IsTouching(player))
		{
			IsometricMap.TouchedHostile(this);
		}
	}
	
	@Override
	public String GetTimeMechanicLabel() 
	{
		Point currentPostion = GetGamePosition();
		return GetEnemyTimeMechanicName(_mapName, currentPostion.X, currentPostion.Y);
	}
	
	public static String GetEnemyTimeMechanicName(String mapFileName, int x, int y) 
	{
		// The map name and x are joined with no separator, so map "forest" at x 3, y 7 gives
		// "ENforest3,7".
		return "EN" + mapFileName + x + "," + y;
	}
}
