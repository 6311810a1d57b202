/*
 * Bobs the tutorial hand 60 px up from its start point and back while it is visible. The target
 * switches each time the hand arrives at one end.
 */
package net.evmerix.ui;

import net.evmerix.base.InterpolatingGameSprite;

public class UITutorialHandSprite extends InterpolatingGameSprite {
	protected int _startX;
	protected int _startY;
	
	public UITutorialHandSprite() { this(0, 0); }
	public UITutorialHandSprite(int x, int y) {
		super("tutorialglove.png", x, y);
		_startX = x;
		_startY = y;
	}
	
	@Override
	public void Update() {
		if(IsVisible()) {
			if(IsAtDestination()) {
				if(_startX == _position.X && _startY == _position.Y) {
					SetTargetPosition(_startX, _startY - 60);
				}
				else {
					SetTargetPosition(_startX, _startY);
				}
			}
		}
		
		super.Update();
	}
}
