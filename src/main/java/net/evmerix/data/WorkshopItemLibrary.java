/*
 * Holds the static workshop item catalogue that other classes scan.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

public class WorkshopItemLibrary {
	public Array<WorkshopItemData> results;
	public static Array<WorkshopItemData> WorkshopItems = new Array<WorkshopItemData>();
}
