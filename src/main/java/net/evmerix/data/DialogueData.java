/*
 * Dialogue entry filled by Json; DataFactory keys generator entries by count and pulls out the one
 * flagged first.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

public class DialogueData {

	public boolean first;
	public int count;
	public Array<Integer> portraits;
	public Array<String> text;
}
