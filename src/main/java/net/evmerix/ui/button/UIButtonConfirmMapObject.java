/*
 * Confirm button that forwards a press to its map object. While the first workshop tutorial part
 * is unfinished, it also shows a horizontally flipped tutorial hand above it.
 */
package net.evmerix.ui.button;

import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.ui.UITutorialHandSprite;

public class UIButtonConfirmMapObject extends UIButton {
	private MapObject _parentObject;
	private UITutorialHandSprite _tutorialHandSprite;

	public UIButtonConfirmMapObject(MapObject mapObject, int x, int y) {
		super(x, y);

		Populate("yesno.png");
		SetAnimation(new int[]{1});
		_parentObject = mapObject;
		
		// Checked once at construction, so a button built before the tutorial part finishes keeps
		// showing the hand.
		if (!Tutorial.WorkshopTutorialPart1Complete()){
			_tutorialHandSprite = new UITutorialHandSprite(60, -80);
			_tutorialHandSprite.SetFlipHorizontal(true);
			AddElement(_tutorialHandSprite);
		}

	}

	@Override
	public void Pressed() {
		if (_parentObject != null) {
			Resources.PlaySound("zipbox01.snd");
			_parentObject.ConfirmPressed();
		}
		super.Pressed();
	}
}
