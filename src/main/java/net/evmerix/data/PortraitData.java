/*
 * Plain record for composing a portrait from a body sprite and a head sprite with their offsets,
 * mirroring and head frame.
 */
package net.evmerix.data;

public class PortraitData 
{
	public String bodySprite;
	public int bodyOffsetX;
	public int bodyOffsetY;
	public String headSprite;
	public int headOffsetX;
	public int headOffsetY;
	public int portraitId;
	public boolean mirrored;
	public String offset;
	public int headFrame;
}
