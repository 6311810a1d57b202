/*
 * A sprite that can clip its drawing to a rectangular viewport, trimming both the screen rectangle
 * and the matching texture region so only the part inside is drawn, and recording what fraction
 * stays visible. With viewed display off, Render defers to the parent class. SetViewPort stores
 * the edges; Render calls CorrectRectangle for each on-screen draw, which fills the corrected
 * rectangles and percentages that IsInViewport reads, so IsInViewport reflects the most recent
 * render.
 */
package net.evmerix.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;

public class RenderViewGameSprite extends InterpolatingGameSprite
{
	protected float _horizontalPercentInView;
	protected float _percentInView;
	protected boolean _useViewedDisplay;
	private int _viewPortBottom;
	private int _viewPortLeft;
	private int _viewPortRight;
	private int _viewPortTop;
	private Rectangle _correctedDisplayRectangle = new Rectangle();
	private Rectangle _correctedFrameRectangle = new Rectangle();
	
	public RenderViewGameSprite(SpriteData data, int x, int y)
	{
		super(data, x, y);
		
		// default of the game view pane
		SetViewPort(0, 0, Resources.UiScreenSize.X, Resources.UiScreenSize.Y - 250);
	}
	
	public RenderViewGameSprite()
	{
		SetViewPort(0, 0, Resources.UiScreenSize.X, Resources.UiScreenSize.Y - 250);
	}
	
	public RenderViewGameSprite(String className, int x, int y)
	{
		this(DataFactory.GetSprite(className), x, y);
	}
	
	public RenderViewGameSprite(String className)
	{
		this(DataFactory.GetSprite(className), 0, 0);
	}
	
	public void SetViewPort(int x, int y, int width, int height)
	{
		_viewPortTop = y;
		_viewPortLeft = x;
		_viewPortRight = x + width;
		_viewPortBottom = y + height;
	}
	
	/**
	 * top and left are the negative overhang before the viewport, bottom and right the negative
	 * overhang past it; adding them shrinks the size and subtracting them moves the start inward.
	 * Example: viewport left 0, x = -20, width 100 gives left = -20, screen x 0, width 80, and the
	 * texture x moves 20 pixels in. With a horizontal flip, the right overhang shifts the texture
	 * start instead.
	 */
	protected void CorrectRectangle(int x, int y, int textureX, int textureY)
	{
		int top = (y - _viewPortTop < 0) ? (y - _viewPortTop) : 0;
		int bottom = 0;
		
		if (y + _displayRectangle.height > _viewPortBottom)
		{
			bottom = (int) (_viewPortBottom - (y + _displayRectangle.height));
		}
		
		int left = (x - _viewPortLeft < 0) ? (x - _viewPortLeft) : 0;
		int right = 0;
		
		if (x + _displayRectangle.width > _viewPortRight)
		{
			right = (int) (_viewPortRight - (x + _displayRectangle.width));
		}
		
		_correctedDisplayRectangle.x = x - left;
		_correctedDisplayRectangle.y = y - top;
		_correctedDisplayRectangle.width = _displayRectangle.width + left + right;
		_correctedDisplayRectangle.height = _displayRectangle.height + top + bottom;
		
		_correctedFrameRectangle.x = _flippedHorizontal ? textureX - right : textureX - left;
		_correctedFrameRectangle.y = textureY - top;
		_correctedFrameRectangle.width = _frameRectangle.width + left + right;
		_correctedFrameRectangle.height = _frameRectangle.height + top + bottom;
		
		// Example: frame height 64 trimmed to 48 gives 1 - 16/64 = 0.75.
		_percentInView = MathUtils.clamp(1.0f - ((_frameRectangle.height - _correctedFrameRectangle.height) / _frameRectangle.height), 0.0f, 1.0f);
		_horizontalPercentInView = MathUtils.clamp(1.0f - ((_frameRectangle.width - _correctedFrameRectangle.width) / _frameRectangle.width), 0.0f, 1.0f);
	}
	
	/**
	 * Needs more than half the frame width and height left after trimming, and the corrected
	 * position plus the full frame size, less 10, before the right and bottom edges.
	 */
	public boolean IsInViewport()
	{
		return _correctedFrameRectangle.width > _frameRectangle.width / 2 && 
				(_correctedDisplayRectangle.x - 10 + _frameRectangle.width < _viewPortRight) && _correctedFrameRectangle.height > _frameRectangle.height / 2 && _correctedDisplayRectangle.y - 10
						+ _frameRectangle.height < _viewPortBottom;
	}
	
	public void SetUseViewedDisplay(boolean useViewedDisplay)
	{
		_useViewedDisplay = useViewedDisplay;
	}
	
	/**
	 * Draws nothing when alpha is zero or the sprite is off screen; without a texture it calls
	 * GetTexture instead of drawing this frame.
	 */
	@Override
	public void Render(int x, int y, int frameX, int frameY)
	{
		if (_useViewedDisplay == true)
		{
			if (_texture != null)
			{
				// only draw visible sprites that are on screen
				if (_color.a > 0)
				{
					if (IsOnScreen(x + _placementOffset.X, y + _placementOffset.Y))
					{
						CorrectRectangle(x + _placementOffset.X, y + _placementOffset.Y, frameX, frameY);
						
						// A sprite entirely outside the viewport trims to a non-positive size and
						// is skipped.
						if (_correctedFrameRectangle.height > 0 && _correctedFrameRectangle.width > 0)
						{
							_batch.setColor(_color);
							_batch.draw(_texture, _correctedDisplayRectangle.x, _correctedDisplayRectangle.y, _correctedDisplayRectangle.width, _correctedDisplayRectangle.height,
								(int) _correctedFrameRectangle.x,
								(int) _correctedFrameRectangle.y,
								(int) _correctedFrameRectangle.width,
								(int) _correctedFrameRectangle.height, _flippedHorizontal, true);
							
							// Resets the tint so later draws on the shared batch are not coloured
							// by this sprite.
							_batch.setColor(Color.WHITE);
						}
					}
				}
			}
			else
			{
				GetTexture();
			}
		}
		else
		{
			super.Render(x, y, frameX, frameY);
		}
	}
}
