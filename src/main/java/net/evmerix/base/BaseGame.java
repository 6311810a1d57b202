package net.evmerix.base;

/**
 * One screen-sized stage of the program that CoreLauncher drives every frame: GameLauncher first,
 * then GameManager.
 */
public abstract class BaseGame
{
	public void Render() { }

	public void Update() { }

	public void OnPause() { }

	public void OnResume() { }
}
