/*
 * Exit button using frame 1 of the yes/no sheet; released while touched, it plays a sound and
 * starts the exit-game window's exiting sequence.
 */
package net.evmerix.ui.button;

import net.evmerix.base.Resources;
import net.evmerix.ui.window.UIWindowExitGame;

public class UIButtonExitGame extends UIButton
{
	/**
	 * Creates the button that exits the game.
	 * @param x
	 * @param y
	 */
	public UIButtonExitGame(int x, int y)
	{
		super(x, y);
		
		Populate("yesno.png");
		SetAnimation(new int[]{1}); 
		SetCloseWindowSound(true);
	}

	@Override
	public void Render()
	{
		super.Render();
		RenderSprites();
	}

	@Override
	public void OnRelease()
	{
		if (IsUserTouching())
		{
			Resources.PlaySound("uiin.snd");
			UIWindowExitGame.StartExiting();
		}
		
		super.OnRelease();
	}
}
