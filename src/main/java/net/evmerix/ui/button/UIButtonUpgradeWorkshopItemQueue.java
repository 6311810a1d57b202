/*
 * A square plus button that buys one more queue slot for a workshop item with premium currency. On
 * a completed release it sends the upgrade to the workshop service, spends locally and refreshes
 * the currency display. It then raises the local queue size, reports to the network manager and
 * disables itself, which also stops it rendering.
 */
package net.evmerix.ui.button;

import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.parse.NetworkManager;
import net.evmerix.parse.UserWorkshopService;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowIAP;

public class UIButtonUpgradeWorkshopItemQueue extends UIButton {

    private UserWorkshopItemData _userWorkshopItemData;

    public UIButtonUpgradeWorkshopItemQueue(int x, int y, int size, UserWorkshopItemData userWorkshopItemData) {
        _userWorkshopItemData = userWorkshopItemData;
        SetCurrentPosition(x, y);
        SetTargetPosition(x, y);
        Populate("plusbutton.png");
        _baseSize.X = size;
        _baseSize.Y = size;
        SetDisplayRectangleSize(size, size);
    }

    @Override
    public void OnRelease() {
        if (IsUserTouching() && _held) {
            // Cost is twice the current queue size: size 3 costs 6, and after the upgrade size 4
            // costs 8. Affordability is checked before the busy check, so an affordable press
            // while the service is busy is silently ignored.
            if (LocalData.GetHard() >= _userWorkshopItemData.queueSize * 2) {
                if (!UserWorkshopService.IsBusy()) {
                    UserWorkshopService.UpgradeUserWorkshopItem(_userWorkshopItemData.objectId);
                    LocalData.SpendHard(_userWorkshopItemData.queueSize * 2);
                    UIWindowCurrency.UpdateCurrencies();
                    _userWorkshopItemData.queueSize++;
                    NetworkManager.CraftServiceCompleted();
                    _enabled = false;
                    Resources.PlaySound("purchase01.snd");
                }
            } else {
                UIWindowIAP.ShowIAPMenu();
            }
        }

        super.OnRelease();
    }

    @Override
    public void Render() {
        if (_enabled)
            super.Render();
    }
}
