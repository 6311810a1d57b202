/*
 * Holds a label and four numeric settings on top of BaseData.
 */
package net.evmerix.data;

public class SettingsData extends BaseData {
	public String label;
	public double n1,n2,n3,n4;
}
