/*
 * A player map object whose drawing is handed to a layered CustomCharacterSprite built from the
 * saved outfit. Walking state, facing and battle idle calls are forwarded to that sprite, Update
 * places it at the display rectangle computed by the base class, and Render draws only it. Making
 * it customizable also makes it touchable, and a quick touch queues the character customization
 * window.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.CustomCharacterSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.data.DataFactory;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowCustomizeCharacter;

public class CustomPlayerMapObject extends MovingMapObject 
{
	protected boolean _customizable;
	protected CustomCharacterSprite _customSprite = new CustomCharacterSprite();
	
	public CustomPlayerMapObject() 
	{
		super(DataFactory.GetSprite("malecycle.png"));
		_customSprite.SetOutfit(LocalData.Outfit);
	}
	
	public void SetCustomizable(boolean customizable)
	{
		_customizable = customizable;
		_touchable = customizable;
	}
	
	@Override
	protected void QuickTouched() 
	{
		UserInterface.QueueItem(new UIWindowCustomizeCharacter());
	}
	
	@Override
	public void RefreshImageReference() 
	{
		// The base sprite and the layered outfit sprite hold separate image references, so both
		// are refreshed.
		super.RefreshImageReference();
		_customSprite.RefreshImageReference();
	}

	@Override
	public void Update(Point camera) 
	{
		// super.Update runs first so that _displayRectangle holds this frame's position before it
		// is handed to the outfit sprite.
		super.Update(camera);
		_customSprite.SetRenderPosition(_displayRectangle.x, _displayRectangle.y);
		_customSprite.Update();
	}
	
	@Override
	protected void StartWalking()
	{
		_customSprite.SetWalking(true);
	}
	
	@Override
	protected void StopWalking()
	{
		_customSprite.SetWalking(false);
	}
	
	@Override
	protected void FaceUpLeft()
	{
		_customSprite.FaceUpLeft();
	}
	
	@Override
	protected void FaceDownLeft()
	{
		_customSprite.FaceDownLeft();
	}
	
	@Override
	public void FaceUpRight()
	{
		_customSprite.FaceUpRight();
	}
	
	public void SetToBattleIdle(int type)
	{
		_customSprite.SetToBattleIdle(type);
	}
	
	@Override
	protected void FaceDownRight() 
	{
		_customSprite.FaceDownRight();
	}
	
	@Override
	public void Render() 
	{
		_customSprite.Render();
	}
	
	public void SetOutfit(Array<String> items)
	{
		_customSprite.SetOutfit(items);
	}
	
	public void SetOutfit(String[] items)
	{
		_customSprite.SetOutfit(items);
	}
}
