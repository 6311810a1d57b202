/*
 * An action button in an item window that either uses a healing item or equips a weapon, depending
 * on which mode flag is set. SetItemData fills in the item and, per mode, enables the button and
 * writes a coloured preview value: the health restored, or the weapon value change against the
 * equipped weapon. A press spends one item and heals, or swaps weapons, then closes the parent
 * window. Each enable also queues a short scale pulse.
 */
package net.evmerix.ui.button;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowUtilityBelt;

public class UIButtonUseItem extends UIButton {

    protected boolean _healButton;
    protected boolean _equipButton;

    private ItemData _itemData;
    private UIText _valueText;
    private UITutorialHandSprite _tutorialHandSprite;

    public UIButtonUseItem(int x, int y) {
        super(x, y);
        MakeRotational();
    }

    /**
     * Any earlier hand is removed first, so repeated calls leave a single hand on the button.
     */
    public void ShowRightHand() {
        if (_tutorialHandSprite != null)
            RemoveElement(_tutorialHandSprite);
        _tutorialHandSprite = new UITutorialHandSprite(-100, -50);
        AddElement(_tutorialHandSprite);
    }

    @Override
    protected void SetupButton() {
        _valueText = new UIText("", 110, 90);
        _valueText.SetToTitleFont();
        AddElement(_valueText);

        // The heal preview sits slightly further left than the equip preview.
        if (_healButton) {
            _valueText.SetPosition(100, 90);
        }

    }

    public void SetItemData(ItemData itemData) {
        _itemData = itemData;

        if (_equipButton) {
            SetupEquipButton();
        }

        if (_healButton) {
            SetupHealButton();
        }
    }

    private void SetupHealButton() {
        if (_itemData.RestoresHealth()) {
            SetEnabled(true);
            _valueText.SetColor(new Color(Color.GREEN));
            int amountHealed = 0;
            // Function 9 heals the item's own value, 10 heals half the hero's maximum rounded
            // down, and 11 heals the full maximum; with a maximum of 75, function 10 shows +37.
            if (_itemData.functionId == 9) {
                amountHealed = _itemData.value;
            } else if (_itemData.functionId == 10) {
                amountHealed = MathUtils.floor(GameManager.GetHero().GetStats().GetMaximumhealth() * 0.5f);
            } else if (_itemData.functionId == 11) {
                amountHealed = MathUtils.floor(GameManager.GetHero().GetStats().GetMaximumhealth());
            }
            _valueText.SetText("+" + amountHealed);
        } else {
            SetEnabled(false);
            _valueText.SetText("");
        }
    }

    private void SetupEquipButton() {
        if (_itemData.IsWeapon()) {
            if (_itemData.IsCurrentlyEquipped()) {
                SetEnabled(false);
                _valueText.SetText("");
            } else {
                ItemData currentlyEquippedItem = ItemLibrary.GetCurrentlyEquippedItem();

                int wepDiff;

                if (currentlyEquippedItem != null) {
                    // Example: a new weapon of value 12 against an equipped value of 15 gives -3,
                    // shown red; with nothing equipped, the full value counts as gain.
                    wepDiff = _itemData.value - currentlyEquippedItem.value;
                } else {
                    wepDiff = 0 + _itemData.value;
                }

                if (wepDiff == 0) {
                    _valueText.SetColor(new Color(Color.WHITE));
                    _valueText.SetText("+" + wepDiff);
                } else if (wepDiff > 0) {
                    _valueText.SetColor(new Color(Color.GREEN));
                    _valueText.SetText("+" + wepDiff);
                } else {
                    _valueText.SetColor(new Color(Color.RED));
                    // Negative numbers already carry their minus sign, so no prefix is added.
                    _valueText.SetText("" + wepDiff);
                }

                SetEnabled(true);
            }
        } else {
            SetEnabled(false);
            _valueText.SetText("");
        }
    }

    @Override
    public void SetEnabled(boolean value) {
        // Frame 0 of the button animation is the enabled look and frame 1 the disabled look.
        SetAnimation(new int[]{value ? 0 : 1});
        super.SetEnabled(value);

        if (_enabled) {
            // The pulse to 1.25 and back to 1 is only queued when no scale step is pending, so
            // repeated enabling does not stack pulses.
            if (_rotationalScaleToQueue.size == 0) {
                QueueRotationalScale(1.25f);
                QueueRotationalScale(1f);
            }
        }
    }

    @Override
    public void Update() {
        // Queued scale steps are advanced on each update before the base update.
        AnimateRotationalScaleQueue();
        super.Update();
    }

    @Override
    protected void Pressed() {
        if (_itemData != null) {
            // Nothing happens while the inventory service is busy or the user has none of the
            // item; the base press handling still runs.
            if (!UserInventoryService.IsBusy()) {
                if (UserInventoryService.GetItemAmount(_itemData.itemId) > 0) {
                    if (_itemData.functionId == 9) {
                        // Using the tutorial item with function 9 before the use-item tutorial is
                        // complete also submits that tutorial's progress id.
                        if (_itemData.itemId == Tutorial.TUTORIAL_ITEM_ID) {
                            if (!Tutorial.UseItemTutorialComplete()) {
                                UserInfoService.SubmitUserProgressId(Tutorial.USE_ITEM_TUTORIAL_ID);
                            }
                        }
                        GameManager.GetHero().GetStats().RestoreHealth(_itemData.value);
                        UIWindowHealthbar.UpdateHealthAmount(GameManager.GetHero().GetStats());
                        Resources.PlaySound("bubble01.snd");
                        // The count is lowered locally before the service call, the same order
                        // used in the other healing branches.
                        UserInventoryService.SpendItemsLocally(_itemData.itemId, 1);
                        UserInventoryService.UseItem(_itemData.itemId, 1);
                        _parentWindow.Close();
                    } else if (_itemData.functionId == 10) {
                        GameManager.GetHero().GetStats().RestoreHealth(GameManager.GetHero().GetStats().GetMaximumhealth() / 2);
                        UIWindowHealthbar.UpdateHealthAmount(GameManager.GetHero().GetStats());
                        Resources.PlaySound("bubble01.snd");
                        UserInventoryService.SpendItemsLocally(_itemData.itemId, 1);
                        UserInventoryService.UseItem(_itemData.itemId, 1);
                        _parentWindow.Close();
                    } else if (_itemData.functionId == 11) {
                        GameManager.GetHero().GetStats().HealFull();
                        UIWindowHealthbar.UpdateHealthAmount(GameManager.GetHero().GetStats());
                        Resources.PlaySound("bubble01.snd");
                        UserInventoryService.SpendItemsLocally(_itemData.itemId, 1);
                        UserInventoryService.UseItem(_itemData.itemId, 1);
                        _parentWindow.Close();
                    } else if (UserInventoryService.Inventory.get(_itemData.itemId) > 0) {
                        if (ItemLibrary.Items.containsKey(_itemData.itemId)) {
                            ItemData itemData = ItemLibrary.Items.get(_itemData.itemId);
                            if (ItemData.WEAPON_IDS.contains(itemData.functionId, false)){
                                UIWindowUtilityBelt.TrySwapWeapon(itemData);
                                _parentWindow.Close();
                            }
                        }
                    }
                }
            }
        }

        super.Pressed();
    }
}
