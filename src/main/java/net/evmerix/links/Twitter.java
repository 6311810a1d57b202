package net.evmerix.links;

import com.badlogic.gdx.Gdx;

/**
 * Controls links to the twitter page.
 */
public class Twitter
{
	/**
	 * Opens the game's Twitter page.
	 */
	public static void OpenTwitterPage()
	{
		// The platform's default handler, usually a browser, opens the page.
		Gdx.net.openURI("http://twitter.com/SampleGamePage");
	}
}
