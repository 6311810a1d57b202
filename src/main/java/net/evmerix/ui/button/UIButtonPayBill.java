/*
 * A button that keeps a workshop item record and uses the access button artwork; both the
 * constructor and the press handler check whether that record's workshop item id is "_billPay".
 */
package net.evmerix.ui.button;

import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.isomapobject.MapObject;

public class UIButtonPayBill extends UIButton {

    private UserWorkshopItemData _itemData;

    public UIButtonPayBill(int x, int y, UserWorkshopItemData itemData, MapObject obstacleMapObject) {
        super(x, y);
        _itemData = itemData;
        Populate("accessbutton.png");
        if (itemData.workshopItemId.equals("_billPay")) {

        }
    }

    @Override
    protected void Pressed() {
        if (_itemData.workshopItemId.equals("_billPay")) {

        }
    }
}
