/*
 * Plain record of public fields describing one map node, together with the identifier and
 * timestamps of its server object; it has no behavior of its own.
 */
package net.evmerix.data;

import java.util.ArrayList;

public class MapNodeData 
{
	public String mapName;
	public String title;
	public String description;
	public int iconId;
	public int minimumLevel;
	public int numGens;
	public String song;
	public ArrayList<Integer> position;
	public int genReq;
	public float difficulty;
	
	// Server Object
	public String objectId;
	public String createdAt;
	public String updatedAt;
}
