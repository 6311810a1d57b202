/*
 * A revive button that fully heals the hero, paid either with one owned revive item or with
 * premium currency. The constructor picks the item and fixes the price once: free if the user owns
 * the item, otherwise 10, shown beside a gem icon. On release over the button, Heal checks the
 * hero and the inventory and economy services, spends locally and informs the service. HealUser
 * then restores health, refreshes the health bar and closes the parent window.
 */
package net.evmerix.ui.button;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.battle.Hero;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowTransition;

public class UIButtonRevive extends UIButton {

    private int _itemId;
    private int _price;

    public UIButtonRevive(int x, int y) {
        super(x, y);

        ItemData reviveItem = null;

        // The first library item with function id 11 in iteration order becomes the revive item;
        // if no item has it, id 11 itself is used.
        for (ItemData itemData : ItemLibrary.Items.values()) {
            if (itemData.functionId == 11) {
                reviveItem = itemData;
                break;
            }
        }

        _itemId = 11;

        if (reviveItem != null) {
            _itemId = reviveItem.itemId;
        }

        _price = 0;

        Populate("buttonrevive.png");

        if (UserInventoryService.GetItemAmount(_itemId) <= 0) {
            _price = 10;

            GameSprite gemSprite = new GameSprite("premiumsmall.png");
            gemSprite.SetRenderPosition(150, 135);
            UIText priceText = new UIText("" + _price, 200, 134);

            AddElement(gemSprite);
            AddElement(priceText);
        }
    }

    @Override
    public void OnRelease() {
        if (IsUserTouching()) {
            Heal();
        }

        super.OnRelease();
    }

    private void HealUser() {
        UIWindowTransition.Unpause();
        UIWindowTransition.GoBlack();

        GameManager.GetHero().GetStats().RestoreHealth(GameManager.GetHero().GetStats().GetMaximumhealth());
        UIWindowHealthbar.UpdateHealthAmount(GameManager.GetHero().GetStats().GetCurrentHealth(), GameManager.GetHero().GetStats().GetMaximumhealth());
        Resources.PlaySound("bubble01.snd");
        _parentWindow.Close();
    }

    private void Heal() {
        Hero hero = GameManager.GetHero();
        if (hero == null) {
            return;
        }

        if (UserInventoryService.IsBusy() || UserEconomyService.IsBusy()) {
            return;
        }

        // A button built as free does nothing here once the item count has since dropped to zero,
        // because neither branch matches.
        if (_price == 0 && UserInventoryService.GetItemAmount(_itemId) > 0) {
            UserInventoryService.SpendItemsLocally(_itemId, 1);
            UserInventoryService.UseItem(_itemId, 1);
            HealUser();
        } else if (_price > 0) {
            // Currency is deducted locally and the display refreshed before the economy service
            // call, so the shown balance changes at once.
            if (LocalData.GetHard() >= _price) {
                LocalData.SpendHard(_price);
                UIWindowCurrency.UpdateCurrencies();
                UserEconomyService.SpendHard(_price);
                HealUser();
            } else {
                UIWindowIAP.ShowIAPMenu();
            }
        }
    }
}
