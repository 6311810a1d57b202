/*
 * Opens the game's Facebook page through the libGDX network module.
 */
package net.evmerix.links;

import com.badlogic.gdx.Gdx;

public class Facebook
{
	public static void OpenFacebookPage()
	{
		Gdx.net.openURI("http://www.facebook.com/samplegamepage");
	}
}
