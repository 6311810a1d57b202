/*
 * Describes one catalogue workshop item with its costs, build time and sprite data. The level
 * getters read the first and second level locks and return 0 when those are absent.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

public class WorkshopItemData {
	public String objectId;
	public String createdAt, updatedAt, title, description, spriteName;
	public int buildSeconds, size, frame, craftQueueIcon, hardCost, softCost, startQueueSize, type;
	public Array<Integer> offset, levelLocks;
	
	public int GetMinimumLevel()
	{
		if (levelLocks == null || levelLocks.size == 0) { return 0; }
		else { return levelLocks.first(); }
	}
	
	public int GetSecondLevel()
	{
		if (levelLocks == null || levelLocks.size <2) { return 0; }
		else { return levelLocks.get(1); }
	}
}
