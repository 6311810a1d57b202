/*
 * A static map obstacle that occupies a path tile. Its owner can remove it through a window when
 * it belongs to a local shop and its sprite name marks it as removable. RefreshState(true) hides
 * it, frees its tile and refreshes the player's path.
 */
package net.evmerix.isomapobject;

import net.evmerix.data.MapObjectData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.PathNodeFinder;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowRemoveObstacle;

public class ObstacleMapObject extends MapObject {

	private boolean _removable;
	private MapObjectData _mapObjectData;
	private boolean _local;

	public ObstacleMapObject(MapObjectData mapObjectData, boolean localShop) {
		super(mapObjectData.spriteName);
		
		// The non-short-circuit | evaluates every check, and any match makes the obstacle
		// removable: "rubble_02" qualifies.
		_removable = mapObjectData.spriteName.contains("bill") | mapObjectData.spriteName.contains("mart") | mapObjectData.spriteName.contains("rubble") | mapObjectData.spriteName.contains("pizza");
		_mapObjectData = mapObjectData;
		_local = localShop;
		
		Populate(mapObjectData);
		if (_spriteData != null) {
			SetAdditionalOffset(_spriteData.mapOffset.get(0).intValue(), _spriteData.mapOffset.get(1).intValue());
		}
		
		_touchable = true;
	}
	
	public static String GetObstacleId(MapObjectData mapObjectData) {
		// A sprite "rock" at x 4 and y 7 gives "rock4,7".
		return mapObjectData.spriteName + mapObjectData.x + "," + mapObjectData.y;
	}
	
	@Override
	public void StartFading() {
		_currentlySelectedMapObject = null;
		super.StartFading();
	}
	
	@Override
	public void RefreshState(boolean remove) {
		if (remove) {
			SetAlpha(0);
			PathNodeFinder.SetNodeOccupied(_mapObjectData.x, _mapObjectData.y, false);
			IsometricMap.RefreshPlayerPath();
		}
		
	}
	
	@Override
	protected void QuickTouched() {
	    // Opens the removal window only in a local shop, while the user info service is idle and
	    // the obstacle is removable.
	    if (_local && !UserInfoService.IsBusy() && _removable) {
	    	UserInterface.QueueItem(new UIWindowRemoveObstacle(this, _mapObjectData));
	    }
	}
}
