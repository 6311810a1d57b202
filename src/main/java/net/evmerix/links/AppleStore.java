/*
 * Opens the store page URI through the libGDX network module.
 */
package net.evmerix.links;

import com.badlogic.gdx.Gdx;

public class AppleStore
{
	public static void OpenAppleStore()
	{
		Gdx.net.openURI("iOS Store link");
	}
}
