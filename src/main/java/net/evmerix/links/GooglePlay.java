/*
 * Opens the Google Play page URI through the libGDX network module.
 */
package net.evmerix.links;

import com.badlogic.gdx.Gdx;

public class GooglePlay
{
	public static void OpenGooglePlay()
	{
		Gdx.net.openURI("google play URL");
	}
}
