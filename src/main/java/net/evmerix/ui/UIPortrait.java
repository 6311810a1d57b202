/*
 * Draws a character portrait from two stacked sprites, a body and a head, picked by a frame key
 * from DataFactory.Portraits. SetPortrait loads both sprites, places them against the left or
 * right screen edge using the inset given to the constructor, and shows them. A missing key hides
 * both sprites instead.
 */
package net.evmerix.ui;

import net.evmerix.base.GameSprite;
import net.evmerix.base.ParentGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.PortraitData;
import net.evmerix.data.SpriteData;

public class UIPortrait extends ParentGameSprite {
	private int _x, _y;
	
	private GameSprite _portraitBottom;
	private GameSprite _portraitTop;
	
	public UIPortrait(int x, int y) {
		_x = x;
		_y = y;
		
		_portraitBottom = new GameSprite("cappibody.png");
		_portraitTop = new GameSprite("cappiheads.png");
		
		AddElement(_portraitBottom);
		AddElement(_portraitTop);
	}
	
	public void SetPortrait(int frame) {
		if(DataFactory.Portraits.containsKey(frame)) {
			PortraitData portraitData = DataFactory.Portraits.get(frame);
			_portraitTop.Populate(portraitData.headSprite);
			_portraitBottom.Populate(portraitData.bodySprite);
			
			int x = portraitData.bodyOffsetX;
			int y;
		
			SpriteData bodySprite = DataFactory.GetSprite(portraitData.bodySprite);
			SpriteData headSprite = DataFactory.GetSprite(portraitData.headSprite);
			
			// Example: screen height 480, body height 200 and _y 10 give y = 270.
			y = Resources.UiScreenSize.Y - bodySprite.height - _y;
			
			// Case-insensitive, so "Right" also matches. On the right, width is the larger of the
			// head's extent and the body width: with screen width 800, _x 20 and width 150, x =
			// 630. On the left, x = bodyOffsetX - _x, shifted right by a negative head offset so
			// the head is not placed left of that point. For example, 30, 10 and -8 give x = 28
			// and the head at 20.
			if(portraitData.offset.toLowerCase().equals("right")) {
				int width = Math.max(headSprite.width + portraitData.headOffsetX, bodySprite.width);
				x = Resources.UiScreenSize.X - _x - width;
			}
			else {
				x -= _x;
				if(portraitData.headOffsetX < 0) {
					x += Math.abs(portraitData.headOffsetX);
				}
			}
			
			_portraitBottom.SetRenderPosition(x, y);
			_portraitTop.SetRenderPosition(x + portraitData.headOffsetX, y + portraitData.headOffsetY);
			
			// Alpha is restored because HidePortrait sets it to zero.
			_portraitTop.SetAlpha(1f);
			_portraitBottom.SetAlpha(1f);
			
			// The head shows one fixed frame, not a cycling animation.
			_portraitTop.SetAnimation(new int[] {portraitData.headFrame});
			_portraitTop.Animate();
			
			_portraitTop.SetFlipHorizontal(portraitData.mirrored);
			_portraitBottom.SetFlipHorizontal(portraitData.mirrored);
		}
		else {
			HidePortrait();
		}
	}

	@Override
	public void Render() {
		RenderSprites();
	}

	public void HidePortrait() {
		_portraitTop.SetAlpha(0f);
		_portraitBottom.SetAlpha(0f);
	}

}
