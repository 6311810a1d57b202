/*
 * Draws the player character through a layered CustomCharacterSprite instead of the base sprite.
 * The MovingMapObject base drives movement and calls the walking and facing hooks, which are
 * forwarded to the custom sprite. Update copies the display position across after the base update,
 * and Render draws only the custom sprite. When customization is on, a quick touch queues the
 * character customization window.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.CustomCharacterSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.data.DataFactory;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowCustomizeCharacter;

public class CustomPlayerMapObject extends MovingMapObject {

	protected boolean _customizable;
	protected CustomCharacterSprite _customSprite = new CustomCharacterSprite();
	
	public CustomPlayerMapObject() {
		super(DataFactory.GetSprite("malecycle.png"));
		// The outfit comes from saved local data when the object is built; SetOutfit can replace
		// it later.
		_customSprite.SetOutfit(LocalData.Outfit);
	}
	
	public void SetCustomizable(boolean customizable) {
		_customizable = customizable;
		// The touch flag is tied to the same value, so enabling customization also makes the
		// object touchable.
		_touchable = customizable;
	}
	
	public void SetEmotionSurprise() {
		_customSprite.SetEmotionSurprise();
	}
	
	public void SetEmotionHappy() {
		_customSprite.SetEmotionHappy();
	}
	
	public void SetEmotionMad() {
		_customSprite.SetEmotionMad();
	}
	
	@Override
	protected void QuickTouched() {
		UserInterface.QueueItem(new UIWindowCustomizeCharacter());
	}
	
	@Override
	public void RefreshImageReference() {
		super.RefreshImageReference();
		_customSprite.RefreshImageReference();
	}
	
	@Override
	public void Update(Point camera) {
		// The base update runs first so the display rectangle is current before it is copied to
		// the custom sprite.
		super.Update(camera);
		_customSprite.SetRenderPosition(_displayRectangle.x, _displayRectangle.y);
		_customSprite.Update();
	}

	@Override
	protected void StartWalking() {
		_customSprite.SetWalking(true);
	}

	@Override
	protected void StopWalking() {
		_customSprite.SetWalking(false);
	}
	
	@Override
	protected void FaceUpLeft() {
		_customSprite.FaceUpLeft();
	}
	
	@Override
	protected void FaceDownLeft() {
		_customSprite.FaceDownLeft();
	}

	@Override
	public void FaceUpRight() {
		_customSprite.FaceUpRight();
	}

	@Override
	protected void FaceDownRight() {
		_customSprite.FaceDownRight();
	}
	
	@Override
	public void Render() {
		// Replaces the base rendering entirely; only the layered custom sprite is drawn.
		_customSprite.Render();
	}
	
	public void SetOutfit(Array<String> outfit) {
		_customSprite.SetOutfit(outfit);
	}
	
	public void SetOutfit(String[] outfit) {
		_customSprite.SetOutfit(outfit);
	}

	/**
	 * The battle idle type is passed through unchanged to the custom sprite.
	 */
	public void SetToBattleIdle(int type) {
		_customSprite.SetToBattleIdle(type);
	}
	
}
