/*
 * Places a touchable obstacle on the map for a workshop item, using a bills sprite for the
 * "_billPay" item and rubble otherwise. A quick touch on a bill item the user owns queues a
 * confirmation window that receives the item data and this object.
 */
package net.evmerix.isomap;

import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowRemoveObstacle;

public class ObstacleMapObject extends MapObject{

	public static int BILL_PRICE = 1000;
	
	private UserWorkshopItemData _itemData;

	public ObstacleMapObject(UserWorkshopItemData itemData){
		super(GetObstacleSprite(itemData.workshopItemId));		
		// Looked up again because the first two mapOffset entries give the extra placement offset.
		SpriteData sprite = GetObstacleSprite(itemData.workshopItemId);
		SetAdditionalOffset(sprite.mapOffset.get(0).intValue(), sprite.mapOffset.get(1).intValue());
		_itemData = itemData;
		_touchable = true;
	}
	
	private static SpriteData GetObstacleSprite(String workshopItemId){
		if(workshopItemId.equals("_billPay")){
			return DataFactory.GetSprite("bills.png");
		}
		return DataFactory.GetSprite("rubble.png");	
	}

	@Override
	public void StartFading(){
		// Drops the shared selection before fading so the fading object is not left selected.
		_currentlySelectedMapObject = null;
		super.StartFading();
	}
	
	@Override
	protected void QuickTouched() {
		// Foreign items and rubble ignore quick touches.
		if(_itemData.workshopItemId.equals("_billPay") && !_itemData.foreign)
			UserInterface.QueueItem(new UIWindowRemoveObstacle(_itemData, "Bill Pay", "Pay these bills?", this));
	}
}
