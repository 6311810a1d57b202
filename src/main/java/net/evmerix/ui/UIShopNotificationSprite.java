/*
 * Bobs the shop notification sprite 20 px up and back while it is visible. Each time it reaches
 * one end, the target switches to the other end. The sprite starts from the fixed point 150, -115.
 */
package net.evmerix.ui;

import net.evmerix.base.InterpolatingGameSprite;

public class UIShopNotificationSprite extends InterpolatingGameSprite {
	protected final static int _startX = 150;
	protected final static int _startY = -115;
	
	public UIShopNotificationSprite() {
		super("shopnotify.png", _startX, _startY);
		SetAnimation(new int[] { 0, 1 });
		SetAnimationSpeed(2.5f);
		SetInterpolationSpeed(.5f);
	}
	
	@Override
	public void Update() {
		if(IsVisible()) {
			if(IsAtDestination()) {
				if(_startX == _position.X && _startY == _position.Y) {
					SetTargetPosition(_startX, _startY - 20);
				}
				else {
					SetTargetPosition(_startX, _startY);
				}
			}
		}
		
		super.Update();
	}
}
