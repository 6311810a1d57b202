/*
 * Inventory version of the item-select strip. It adds equip and heal buttons beside the scrolling
 * item row and reorders the owned items into potions, food, weapons and everything else. Whichever
 * item is touched or pressed becomes the target of both buttons. The constructor publishes the
 * window through UIInstances.InventorySelectWindow and Close clears that slot, which is how the
 * static TryCloseInventory reaches an open window.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.button.UIButtonUseItem;

public class UIWindowInventorySelect extends UIWindowItemSelect {
    private static final int _bufferZone = 250;
    private UIButtonUseItem _equipButton;
    private UIButtonUseItem _healButton;

    public UIWindowInventorySelect() {
        UIInstances.InventorySelectWindow = this;
    }

    @Override
    public void Close() {
        UIInstances.InventorySelectWindow = null;
        super.Close();
    }

    @Override
    protected void SetupButtons() {

        // Both buttons are placed relative to the screen centre: with a 1280-wide UI the equip
        // button sits at x 244 and the heal button at 640 + 250 = 890. They start disabled and
        // only get an item through SetButtons.
        _equipButton = new UIButtonUseItem(Resources.UiScreenSize.X / 2 - 396, 180) {
            @Override
            protected void SetupButton () {
                // inherited flag on UIButtonUseItem, not the outer field
                _equipButton = true;
                super.SetupButton();
            }
        };
        _equipButton.Populate("bagequip.png");
        _equipButton.SetEnabled(false);
        AddElement(_equipButton);

        _healButton = new UIButtonUseItem(Resources.UiScreenSize.X / 2 + _bufferZone, 180) {
            @Override
            protected void SetupButton () {
                // inherited flag on UIButtonUseItem, not the outer field
                _healButton = true;
                super.SetupButton();
            }
        };
        _healButton.Populate("bagheal.png");
        _healButton.SetEnabled(false);
        AddElement(_healButton);

        // Called last, so the base background, item buttons and invisible touch buttons are added
        // after the two action buttons.
        super.SetupButtons();
    }

    @Override
    protected Array<ItemData> GetListOfOwnedItems() {
        Array<ItemData> itemList = super.GetListOfOwnedItems();

        Array<ItemData> potions = new Array<ItemData>();
        Array<ItemData> food = new Array<ItemData>();
        Array<ItemData> weapons = new Array<ItemData>();
        Array<ItemData> misc = new Array<ItemData>();

        // Items are sorted by level, highest first, before grouping; each group keeps that order
        // because items are appended in sequence.
        if (itemList.size > 1) {
            itemList.sort(_itemLevelSorter);
        }

        for (ItemData itemDat : itemList) {
            // Food is checked first, so an item that reports both food and potion goes to the food
            // group.
            if (itemDat.IsFood()) {
                food.add(itemDat);
            } else if (itemDat.IsPotion()) {
                potions.add(itemDat);
            } else if (itemDat.IsWeapon()) {
                weapons.add(itemDat);
            } else {
                misc.add(itemDat);
            }
        }

        // The list from the base class is reused: it is cleared and refilled in the order potions,
        // food, weapons, misc.
        itemList.clear();
        itemList.addAll(potions);
        itemList.addAll(food);
        itemList.addAll(weapons);
        itemList.addAll(misc);

        return itemList;
    }

    @Override
    public void Render() {
        // Replaces the base Render so the two action buttons are drawn between the background and
        // the item row.
        RenderBackground();
        _equipButton.Render();
        _healButton.Render();
        RenderScrollButtons();
    }

    @Override
    public void ItemPressed(ItemData itemData) {
        SetButtons(itemData);
        super.ItemPressed(itemData);
    }

    private void SetButtons(ItemData itemData) {
        _healButton.SetItemData(itemData);
        _equipButton.SetItemData(itemData);

        // For the tutorial item, while its tutorial is not complete, the heal button's
        // ShowRightHand cue is shown.
        if (itemData.itemId == Tutorial.TUTORIAL_ITEM_ID && !Tutorial.UseItemTutorialComplete()) {
            _healButton.ShowRightHand();
        }
    }

    @Override
    public void ItemTouched(ItemData itemData) {
        SetButtons(itemData);
        super.ItemTouched(itemData);
    }

    public static void TryCloseInventory() {
        // Does nothing when no inventory window is registered.
        if (UIInstances.InventorySelectWindow != null) {
            UIInstances.InventorySelectWindow.Close();
        }
    }
}
