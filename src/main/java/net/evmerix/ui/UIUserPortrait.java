/*
 * Builds a layered character portrait from five viewport-clipped sprites (hat, body, head, face,
 * hair) and an item frame, all children of this sprite. The constructor creates the layers with
 * default images at offsets around a fixed anchor point. SetOutfit swaps each layer's sprite data
 * by label. Render recomputes a 220 by 200 viewport at the portrait's current screen position
 * every frame, then draws the children.
 */
package net.evmerix.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.ParentGameSprite;
import net.evmerix.base.RenderViewGameSprite;
import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;

public class UIUserPortrait extends ParentGameSprite {

    
    private int _portraitX;
    private int _portraitY;
    
    private RenderViewGameSprite _hatSprite;
    private RenderViewGameSprite _bodySprite;
    private RenderViewGameSprite _headSprite;
    private RenderViewGameSprite _faceSprite;
    private RenderViewGameSprite _hairSprite;

    private InterpolatingGameSprite _itemFrameSprite;

    
    private int _portraitWidth;
    private int _portraitHeight;

    private int _startX;
    private int _startY;


    public UIUserPortrait(int x, int y){
        SetPosition(x, y);
        SetToUIBatch();

        // Anchor for every layer's offset. For example, the hat sits at (50 - 62, 70 - 110) =
        // (-12, -40) and the face at (55, 98).
        _startX = 50;
        _startY = 70;

        _hatSprite = new RenderViewGameSprite("testhat.png", _startX - 62, _startY - 110);
        _bodySprite = new RenderViewGameSprite("malecycle.png", _startX - 55, _startY + 60);
        _headSprite = new RenderViewGameSprite("malehead.png", _startX + 0, _startY + 0);
        _faceSprite = new RenderViewGameSprite("maleface.png", _startX + 5, _startY + 28);
        _hairSprite = new RenderViewGameSprite("malehair.png", _startX - 60, _startY - 108);

        _bodySprite.SetUseViewedDisplay(true);
        _faceSprite.SetUseViewedDisplay(true);
        _hatSprite.SetUseViewedDisplay(true);
        _hairSprite.SetUseViewedDisplay(true);
        _headSprite.SetUseViewedDisplay(true);

        // The item frame is an InterpolatingGameSprite and never gets a viewport in Render, so it
        // is not clipped to the portrait area like the five layers are.
        _itemFrameSprite = new InterpolatingGameSprite("itemframe.png", 35, 48);
        AddElement(_itemFrameSprite);
        AddElement(_bodySprite);
        AddElement(_headSprite);
        AddElement(_faceSprite);
        AddElement(_hairSprite);
        AddElement(_hatSprite);

        // Viewport size handed to every layer in Render. The clipped area therefore stays 220 by
        // 200 wherever the portrait moves.
        _portraitWidth = 220;
        _portraitHeight = 200;
    }

    public void SetOutfit(Array<String> outfit){
        SpriteData body = DataFactory.GetSprite("malecycle.png");
        SpriteData head = DataFactory.GetSprite("malehead.png");
        SpriteData face = DataFactory.GetSprite("maleface.png");
        // Body, head and face fall back to the default male images, but hair and hat start as
        // null. An outfit with no hair or hat item therefore populates those layers with null.
        SpriteData hair = null;
        SpriteData hat = null;

        // Get all sprites pair them off by label.
        for (String item : outfit) {
            // Items whose lookup returns null, or whose label is none of the five known ones, are
            // skipped. When two items share a label, the later one in the outfit wins.
            SpriteData current = DataFactory.GetSprite(item);
            if (current != null) {
                if (current.label.equals("body")) {
                    body = current;
                } else if (current.label.equals("hair")) {
                    hair = current;
                } else if (current.label.equals("head")) {
                    head = current;
                } else if (current.label.equals("hat")) {
                    hat = current;
                } else if (current.label.equals("face")) {
                    face = current;
                }
            }
        }
        _hatSprite.Populate(hat);
        _bodySprite.Populate(body);
        _headSprite.Populate(head);
        _faceSprite.Populate(face);
        _hairSprite.Populate(hair);

        _bodySprite.SetUseViewedDisplay(true);
        _faceSprite.SetUseViewedDisplay(true);
        _hatSprite.SetUseViewedDisplay(true);
        _hairSprite.SetUseViewedDisplay(true);
        _headSprite.SetUseViewedDisplay(true);
    }

    @Override
    public void Render() {
        // Floors the window position plus placement offset to whole pixels; for example, 10.7 + 3
        // gives 13. Doing this every frame keeps the viewports following the portrait as it moves.
        _portraitX = MathUtils.floor(_displayRectangle.x + _placementOffset.X);
        _portraitY = MathUtils.floor(_displayRectangle.y + _placementOffset.Y);
        _bodySprite.SetViewPort(_portraitX, _portraitY, _portraitWidth, _portraitHeight);
        _faceSprite.SetViewPort(_portraitX, _portraitY, _portraitWidth, _portraitHeight);
        _hairSprite.SetViewPort(_portraitX, _portraitY, _portraitWidth, _portraitHeight);
        _hatSprite.SetViewPort(_portraitX, _portraitY, _portraitWidth, _portraitHeight);
        _headSprite.SetViewPort(_portraitX, _portraitY, _portraitWidth, _portraitHeight);
        RenderSprites();
    }
    /**
     * Copies the array into a libGDX Array in the same order and delegates, so duplicate labels
     * resolve the same way as in the Array overload.
     */
    public void SetOutfit(String[] outfit) {
        Array<String> of = new Array<String>();
        of.addAll(outfit);
        SetOutfit(of);
    }
}
