package net.evmerix.data;

/**
 * Field holder for one objective. Nothing here keeps mapNode and map in step.
 */
public class ObjectiveData 
{
	public int type;
	public MapNodeData mapNode;
	public String description;
	
	/** Name of map user should go to**/
	public String map;
}
