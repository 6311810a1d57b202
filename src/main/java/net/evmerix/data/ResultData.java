/*
 * Holds a single result string; the empty constructor leaves it null.
 */
package net.evmerix.data;

public class ResultData {
	public String result;

	public ResultData() {
		
	}
}
