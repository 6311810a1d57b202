/*
 * Plain record of public fields for one placed map object: its position, sprite or particle,
 * animation, target and offsets; it has no behavior.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

public class MapObjectData 
{
	public int x,y;
	public int type;
	public String spriteName;
	public String particleName;
	public Array<Integer> animation;
	public int direction;
	public float animationSpeed;
	public String targetName;
	public int targetX;
	public int targetY;
	public int addOffsetX;
	public int addOffsetY;
	public boolean mirrored;
	public String netId;
}
