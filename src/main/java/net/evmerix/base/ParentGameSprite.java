/*
 * A sprite that owns a list of child GameSprites, offsets them by its own position plus placement
 * offset, and drives their update, fade and render. Update refreshes the children before the
 * parent's own update, and once fading starts every child is faded on each later update.
 */
package net.evmerix.base;

import com.badlogic.gdx.utils.Array;

public class ParentGameSprite extends RenderViewGameSprite
{
	protected boolean _isFading;
	protected Array<GameSprite> _sprites = new Array<>();
	
	public ParentGameSprite()
	{
		super();
	}
	
	public ParentGameSprite(String className)
	{
		super(className);
	}
	
	public void StartFading()
	{
		_isFading = true;
	}
	
	/**
	 * Ignores null and children already present by identity; the child is offset and updated
	 * before joining so it starts at the parent's position, then moved to the UI batch.
	 */
	public void AddElement(GameSprite gameSprite)
	{
		if (gameSprite != null && _sprites.contains(gameSprite, true) == false)
		{
			gameSprite.SetOffset(_position.X + _placementOffset.X, _position.Y + _placementOffset.Y);
			gameSprite.Update();
			_sprites.add(gameSprite);
			gameSprite.SetToUIBatch();
		}
	}
	
	public void RemoveElement(GameSprite sprite)
	{
		if (_sprites.contains(sprite, true) == true)
		{
			_sprites.removeValue(sprite, true);
		}
	}
	
	@Override
	public void Update()
	{
		UpdateWindowSprites();
		super.Update();
	}
	
	protected void RenderSprites()
	{
		for (GameSprite sprite : _sprites)
		{
			sprite.SetOffset(_position.X + _placementOffset.X, _position.Y + _placementOffset.Y);
			sprite.Render();
		}
	}
	
	/**
	 * The offset is negated and the parent's position ignored, so children shift opposite to
	 * offSet.
	 */
	protected void RenderSprites(Point offSet)
	{
		for (GameSprite sprite : _sprites)
		{
			sprite.SetOffset(-offSet.X, -offSet.Y);
			sprite.Render();
		}
	}
	
	@Override
	public void Fade()
	{
		super.Fade();
		_isFading = true;
	}
	
	public void UpdateWindowSprites()
	{
		for (GameSprite sprite : _sprites)
		{
			// _isFading is not cleared here, so each update after fading starts calls Fade on
			// every child.
			if (_isFading)
			{
				sprite.Fade();
			}
			
			sprite.Update();
		}
	}
	
	public void Close()
	{
		
	}
	
}
