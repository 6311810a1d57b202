package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

/**
 * Holds one tutorial step: text lines, event names and cappiPortraits integers.
 */
public class TutorialData {

	public Array<String> text;
	public String nextEvent;
	public String eventName;
	public String gameEvent;
	public Array<Integer> cappiPortraits;
}
