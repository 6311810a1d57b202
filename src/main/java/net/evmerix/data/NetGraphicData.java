/*
 * Plain record of public fields for one network graphic, including its image URL, sprite data JSON
 * and an error code.
 */
package net.evmerix.data;

public class NetGraphicData 
{
	public String graphicId;
	public String imgUrl;
	public String spriteDataJson;
	public String title;
	public String description;
	public int type;
	public int errorCode;
}
