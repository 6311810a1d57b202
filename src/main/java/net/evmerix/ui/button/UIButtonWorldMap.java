package net.evmerix.ui.button;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameMap;
import net.evmerix.base.Resources;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.WorkshopMap;
import net.evmerix.ui.window.UIWindowCrafter;
import net.evmerix.ui.window.UIWindowExitMap;

//Button that leaves the current map: returns from the workshop to the world map, otherwise shows the exit menu
public class UIButtonWorldMap extends UIButton{

	public UIButtonWorldMap(int x, int y) {
		super(x, y);
		Populate("map.png");
	}

	protected void Pressed() {

		// Ignored while the map is busy, but super.Pressed always runs.
		if(!IsometricMap.IsBusy()) {
			GameMap currentGameMap = GameManager.GetCurrentGameMap();

			if(currentGameMap != null && currentGameMap instanceof IsometricMap) {
				IsometricMap isoMap = (IsometricMap)currentGameMap;

				// Only the workshop goes straight back to the world map. Other maps, and maps that
				// are not isometric, show the exit menu.
				if(isoMap instanceof WorkshopMap) { //The player is leaving the workshop - go back to the world map
					//Close the crafter window if it is open
					UIWindowCrafter.CloseCrafterWindow();

					isoMap.StartSwitchToWorldMap();
					Resources.PlaySound("mapreturn01.snd");
				} else {
					UIWindowExitMap.ShowExitMenu();
				}

			} else {
				UIWindowExitMap.ShowExitMenu();
			}
		}

		super.Pressed();
	}

}
