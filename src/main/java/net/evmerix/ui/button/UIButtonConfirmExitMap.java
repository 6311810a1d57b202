/*
 * Confirm button, shown as frame 1 of the yes/no image, that leaves the current map for the world
 * map on a release over itself. It then plays a sound and closes, and its parent window closes as
 * well.
 */
package net.evmerix.ui.button;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameMap;
import net.evmerix.base.Resources;
import net.evmerix.isomap.IsometricMap;

public class UIButtonConfirmExitMap extends UIButton {

	public UIButtonConfirmExitMap(int x, int y) {
		super(x, y);
		Populate("yesno.png");
		SetAnimation(new int[]{1});
		SetCloseWindowSound(true);
		_closeParentWindow = true;
	}

	@Override
	public void OnRelease() {
		if (IsUserTouching()) {
			GameMap currentGameMap = GameManager.GetCurrentGameMap();
			if (currentGameMap != null) {
				// An exact class comparison, so only a plain IsometricMap uses its own transition;
				// subclasses take the direct GameManager switch.
				if (currentGameMap.getClass().equals(IsometricMap.class)) {
					((IsometricMap) currentGameMap).StartSwitchToWorldMap();
				} else {
					GameManager.SwitchToWorldMap();
				}
			} else {
				GameManager.SwitchToWorldMap();
			}
			Resources.PlaySound("mapreturn01.snd");
			Close();
		}
		super.OnRelease();
	}
}
