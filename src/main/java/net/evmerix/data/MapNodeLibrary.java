/*
 * Holds a node array per instance and one shared static Nodes array.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

public class MapNodeLibrary 
{
	public Array<MapNodeData> results;
	
	public static Array<MapNodeData> Nodes;
	
	static
	{
		Nodes = new Array<MapNodeData>();
	}
}
