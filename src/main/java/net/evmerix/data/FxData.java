/*
 * Effect settings filled by Json from fx.json and stored in DataFactory.Fx under name.
 */
package net.evmerix.data;

public class FxData {
	
	public String name;
	public String sprite;
	public int growspeed;
	public int movementx;
	public int movementy;
	public float secondsalive;
	public float movementspeed;
	public boolean fliphorizontal;

}
