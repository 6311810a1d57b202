/*
 * A speed-up button for one workshop order that costs the premium currency amount given through
 * SetPrice. It is inert while disabled: update, render and release handling are all skipped. A
 * completed purchase spends currency locally, refreshes the currency display and asks the crafting
 * service to shift receipts for the order's object id. Too little currency opens the purchase menu
 * instead.
 */
package net.evmerix.ui.button;

import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.parse.UserCraftingService;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowIAP;

public class UIButtonSpeedUpOrder extends UIButton {

    private UserWorkshopItemData _userWorkshopItemData;

    private int _price;

    public UIButtonSpeedUpOrder(int x, int y, UserWorkshopItemData userWorkshopItemData) {
        _userWorkshopItemData = userWorkshopItemData;
        SetCurrentPosition(x, y);
        SetTargetPosition(x, y);
        Populate("speedup.png");
    }

    public void SetPrice(int price) {
        _price = price;
    }

    @Override
    public void Update() {
        if (_enabled)
            super.Update();
    }

    @Override
    public void OnRelease() {
        if (_enabled) {
            if (IsUserTouching() && _held) {
                if (!UserCraftingService.IsBusy()) {
                    // The price is 0 until SetPrice is called, and at 0 this check always passes.
                    if (LocalData.GetHard() >= _price) {
                        LocalData.SpendHard(_price);
                        UIWindowCurrency.UpdateCurrencies();
                        UserCraftingService.ShiftReceipts(_userWorkshopItemData.objectId);
                        Resources.PlaySound("purchase01.snd");
                        Resources.PlaySound("premium01.snd");
                    } else {
                        UIWindowIAP.ShowIAPMenu();
                    }
                }
            }
            super.OnRelease();
        }
    }

    @Override
    public void Render() {
        if (_enabled)
            super.Render();
    }
}
