/*
 * An item tile for item selection windows that shows the item's icon frame from the item sprite
 * sheet. Touches and presses go to the parent window only when it is a UIWindowItemSelect. A press
 * is dropped if the finger moved too far sideways, so scrolling the list does not pick an item.
 */
package net.evmerix.ui.button;

import net.evmerix.base.GameSprite;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.window.UIWindowItemSelect;

public class UIButtonItem extends UIButton {

    protected UIButton _useButton;
    protected int _scrollingPressSensitivity = 20;
    protected boolean _scrolling;
    protected ItemData _itemData;
    protected UIText _amountText;
    private UITutorialHandSprite _tutorialHandSprite;

    public UIButtonItem(int icon) {
        Populate("itemmaster.png");
        SetAnimation(new int[]{icon});
    }

    public UIButtonItem() {
        this(0);
    }

    public UIButtonItem(ItemData itemData) {
        this(itemData.iconId);

        _scrolling = true;

        _itemData = itemData;
        _amountText = new UIText("", 100, 90);
        AddElement(_amountText);

        // The pointing hand appears only on the tutorial item and only while the use-item tutorial
        // is unfinished.
        if (itemData.itemId == Tutorial.TUTORIAL_ITEM_ID) {
            if (!Tutorial.UseItemTutorialComplete()) {
                _tutorialHandSprite = new UITutorialHandSprite(80, -80);
                _tutorialHandSprite.SetFlipHorizontal(true);
                AddElement(_tutorialHandSprite);
            }
        }
    }

    public void AddEquippedIcon() {
        AddElement(new GameSprite("equipbadge.png", 0, 0));
    }

    /**
     * Only buttons built from item data have an amount label, so call this only on those; an
     * amount of zero or less leaves the label unchanged.
     */
    public void SetItemAmount(int amount) {
        if (amount > 0)
            _amountText.SetText("x" + amount);
    }

    protected boolean PressIsValid() {
        // With scrolling on, a touch that began at X 300 and is now at X 315 passes (15 < 20),
        // while X 325 fails.
        return !_scrolling || (Math.abs(Resources.GetUiTouchPoint().X - _touchPosition.X) < _scrollingPressSensitivity);
    }

    @Override
    protected void Touched() {
        if (_parentWindow != null && _itemData != null) {
            if (_parentWindow instanceof UIWindowItemSelect) {
                ((UIWindowItemSelect) _parentWindow).ItemTouched(_itemData);
            }
        }
    }

    @Override
    protected void Pressed() {
        if (_parentWindow != null && _itemData != null && PressIsValid()) {
            if (_parentWindow instanceof UIWindowItemSelect) {
                ((UIWindowItemSelect) _parentWindow).ItemPressed(_itemData);
            }
        }
    }

    public ItemData GetItemData() {
        return _itemData;
    }
}
