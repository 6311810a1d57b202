/*
 * Base window for a horizontally scrolling strip of owned items. SetupButtons builds the
 * background panel, one button per item and two invisible touch buttons, and touching an item
 * shows its title and description above the row. GetListOfOwnedItems and CreateItemButton are the
 * hooks subclasses override to filter, reorder or wrap items, and ItemPressed is an empty hook.
 * The window is the full screen width and 380 high, and Close starts a fade instead of removing it
 * at once.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonItem;

public class UIWindowItemSelect extends UIWindowScrollable {
    /**
     * Both comparators sort in descending order by subtracting the first value from the second:
     * levels 3 and 7 give 7 - 3 = 4, which puts the level 7 item first.
     */
    protected static Comparator<ItemData> _itemLevelSorter = new Comparator<ItemData>() {
        public int compare(ItemData s1, ItemData s2) {
            return s2.level - s1.level;
        }
    };

    protected static Comparator<ItemData> _itemFunctionSorter = new Comparator<ItemData>() {
        public int compare(ItemData s1, ItemData s2) {
            return s2.functionId - s1.functionId;
        }
    };

    protected UIText _titleText;
    protected UIText _descriptionText;
    protected GameSprite _bagBar;
    protected GameSprite _backSprite;
    protected Array<ItemData> _itemList;

    public UIWindowItemSelect() {
        super(0, 0, Resources.UiScreenSize.X, 380);
        _scrollVertical = false;
        _scrollHorizontal = true;
        SetRenderWindow(false);
        Resources.PlaySound("uimisc01.snd");
    }

    protected void SetupBackground () {
        // Top of the panel when it is centred vertically: half the screen height minus half of
        // 380, that is minus 190.
        int backSpriteTop = (Resources.UiScreenSize.Y / 2) - _height / 2;
        _backSprite = new GameSprite("bagback.png");
        _backSprite.SetFrameRect(0, 0, 39, 380);
        // The 39 by 380 frame is stretched to the window width plus 200 and drawn from x -100, so
        // it overhangs each side by 100.
        _backSprite.SetDisplayRectangleSize(_width + 200, _height);
        _backSprite.SetRenderPosition(-100, backSpriteTop);

        _bagBar = new GameSprite("bagbar.png");
        // The bag bar is centred with an offset of 225 and sits 50 above the panel top.
        _bagBar.SetRenderPosition((Resources.UiScreenSize.X / 2) - 225, backSpriteTop - 50);

        _titleText = new UIText("");
        _titleText.SetToExtraFont();

        _descriptionText = new UIText("");

        _removeAfterFade = true;

        AddElement(_backSprite);
        AddElement(_bagBar);
        AddElement(_titleText);
        AddElement(_descriptionText);
        AddBackdrop();
        StartAppearing();
    }

    public void UpdateText (ItemData item) {
        _titleText.SetText(item.title);
        _descriptionText.SetText(UIText.GetWrappedText(item.description, 24));

        int descHeight = _descriptionText.GetHeight();
        // The title is centred on the panel top. The description's centre moves down by its own
        // height plus 100, so a 60-high description is centred 160 below the panel top.
        _titleText.CenterOn(Resources.UiScreenSize.X / 2, (Resources.UiScreenSize.Y / 2) - (_height / 2));
        _descriptionText.CenterOn(Resources.UiScreenSize.X / 2
                , (descHeight + 100) + (Resources.UiScreenSize.Y / 2) - (_height / 2));
    }

    protected void SetupButtons () {
        SetupBackground();
        SetupItems();
        // The invisible padding button covers the panel minus its bottom 50. The outer one starts
        // at minus half the screen and is twice the screen size, so it covers the whole screen
        // with a margin, and it closes this window when pressed.
        _paddingButton = new UIButton(0, (Resources.UiScreenSize.Y / 2) - (_height / 2), _width, _height - 50);
        _outerButton = new UIButton(-(Resources.UiScreenSize.X / 2), -(Resources.UiScreenSize.Y / 2),
                Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);

        _paddingButton.SetAlpha(0.f);
        _outerButton.SetAlpha(0.f);

        _outerButton.SetParent(this);
        _outerButton.SetCloseParentWindow(true);

        AddElement(_paddingButton);
        AddElement(_outerButton);
    }

    protected UIButtonItem CreateItemButton(ItemData itemData) {
        // Adding the button to _scrollButtons is what lets Update and RenderScrollButtons shift it
        // by the scroll position and draw it.
        UIButtonItem itemButton = new UIButtonItem(itemData);
        _scrollButtons.add(itemButton);
        return itemButton;
    }

    protected void SetupItems() {
        // Cleared first so a rebuild does not keep buttons from an earlier setup.
        _scrollButtons.clear();
        _itemList = GetListOfOwnedItems();

        final int spacing = 200;
        int currentlyEquipped = LocalData.GetCurrentlyEquippedItemId();
        int index = 0;
        // Row y: with the 380-high panel centred, this is half the screen height plus 30.
        int y = (Resources.UiScreenSize.Y / 2) + (_height / 2) - 160;

        UIButtonItem itemButton;
        for (; index < _itemList.size; ++index) {
            ItemData itemData = _itemList.get(index);
            itemButton = CreateItemButton(itemData);
            itemButton.SetItemAmount(UserInventoryService.GetItemAmount(itemData.itemId));

            // Only the button whose item id matches the equipped id gets the equipped icon.
            if (currentlyEquipped == itemData.itemId) {
                itemButton.AddEquippedIcon();
            }

            // Buttons are spaced 200 apart from x 0, by list index.
            itemButton.SetPosition(index * spacing, y);
            AddElement(itemButton);
        }

        // The scroll extent is stored as a negative value: 5 items give -(5 * 200 + 100) = -1100.
        _virtualWidth = -((_itemList.size * spacing) + 100);
        SetDefaultText();
    }

    protected void SetDefaultText() {
        // A null or empty list leaves both texts empty.
        if (_itemList != null && _itemList.size > 0) {
            UpdateText(_itemList.get(0));
        }
    }

    public void Close() {
        StartFading();
    }

    public void Update() {
        // Offsets are applied before the base update, so the scroll buttons use the current
        // _scrollX.
        for (UIButton button : _scrollButtons) {
            button.SetOffset(_scrollX, 0);
        }

        super.Update();
    }

    protected Array<ItemData> GetListOfOwnedItems() {
        Array<ItemData> itemList = new Array<ItemData>();
        // Keeps only ids with a positive count that the item library also contains; the order
        // follows the inventory key set's iteration.
        for (int itemId : UserInventoryService.Inventory.keySet()) {
            if (UserInventoryService.Inventory.get(itemId) > 0 && ItemLibrary.Items.containsKey(itemId)) {
                ItemData itemData = ItemLibrary.Items.get(itemId);
                itemList.add(itemData);
            }
        }

        return itemList;
    }

    public void Render() {
        RenderBackground();
        RenderScrollButtons();
    }

    protected void RenderScrollButtons() {
        for (UIButton button : _scrollButtons) {
            button.SetOffset(_scrollX, 0);
            button.Render();
        }
    }

    protected void RenderBackground() {
        RenderBackdrop();
        _backSprite.Render();
        _bagBar.Render();

        _titleText.Render();
        _descriptionText.Render();
    }

    public void ItemPressed (ItemData itemData) {

    }

    public void ItemTouched (ItemData itemData) {
        UpdateText(itemData);
    }
}
