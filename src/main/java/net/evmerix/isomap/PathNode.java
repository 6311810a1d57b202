/*
 * A map tile for the pathfinder, carrying walkability, occupancy, cost and a parent link.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.math.Vector3;

import net.evmerix.base.Point;

public class PathNode extends Point {
	public boolean Walkable;
	public boolean Occupied;
	public boolean ForceGreen;
	public Vector3 Vector;
	public int Cost;
	public PathNode Parent;
}
