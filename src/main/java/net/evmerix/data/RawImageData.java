/*
 * Plain record carrying raw image bytes with their names, identifiers, type and a needs-saving
 * flag.
 */
package net.evmerix.data;

public class RawImageData
{
	public byte[] byteData;
	public String name;
	public String spriteName;
	public String netGraphicId;
	public String spriteDataJson;
	public int assignedId;
	public int gfxType;
	public boolean needsSaved;
}
