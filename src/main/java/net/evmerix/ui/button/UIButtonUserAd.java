/*
 * A shop card for another user: it shows the user's portrait and outfit, their featured item's
 * frame from the item sheet and a title built from their name. A press that is not a horizontal
 * scroll drag loads that user's workshop items if they are not yet populated. It then calls
 * IsometricMap.IgnoreUnload, queues a visit to that workshop and closes the parent window.
 */
package net.evmerix.ui.button;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.Resources;
import net.evmerix.data.RemoteUserData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.parse.UserWorkshopService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UIUserPortrait;

public class UIButtonUserAd extends UIButton {

    protected UIButton _useButton;
    protected int _scrollingPressSensitivity = 20;
    protected boolean _scrolling;
    protected RemoteUserData _userAdData;
    protected UIText _priceText;
    protected UIText _titleText;

    private GameSprite _itemSprite;
    private boolean _locked;
    private UIUserPortrait _userSprite;

    public UIButtonUserAd(RemoteUserData userAdData) {
        Populate("iapcard.png");
        _userSprite = new UIUserPortrait(65, -100);
        _scrolling = true;
        _userAdData = userAdData;
        _itemSprite = new GameSprite("itemmaster.png", 100, 150);
        _titleText = new UIText(userAdData.name + "'s shop");
        _titleText.CenterOn((int) (_displayRectangle.width / 2.0f), 150);
        _userSprite.SetOutfit(userAdData.outfit);
        _itemSprite.SetAnimation(new int[]{userAdData.itemId});
        AddElement(_titleText);
        AddElement(_userSprite);
        AddElement(_itemSprite);
    }

    @Override
    public void Render() {
        // The grayscale shader is set only around this card's own render and restored afterwards,
        // so other UI elements draw normally.
        if (_locked)
            Resources.SetUiShaderGrayscale();
        super.Render();
        if (_locked)
            Resources.SetUiShaderDefault();
    }

    protected boolean PressIsValid() {
        // Same scroll tolerance rule as the item tiles: a drag of 20 or more along X since the
        // touch began cancels the press.
        return !_scrolling || (Math.abs(Resources.GetUiTouchPoint().X - _touchPosition.X) < _scrollingPressSensitivity);
    }

    @Override
    protected void Pressed() {
        if (_parentWindow != null && _userAdData != null && PressIsValid()) {
            if (!_userAdData.populatedWorkshop) {
                UserWorkshopService.GetFriendWorkshopItems(_userAdData);
            }
            IsometricMap.IgnoreUnload();
            GameManager.QueueWorkshopVisit(_userAdData);
            _parentWindow.Close();
        }
    }
}
