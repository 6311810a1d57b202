/*
 * Base window with touch-drag scrolling. Each Update runs ScrollingUpdate, which turns drags into
 * per-axis speeds, applies them to _scrollX and _scrollY, lets them decay and springs the offsets
 * back toward their bounds. Subclasses fill _scrollButtons and call RenderScrollables to draw them
 * shifted by the current offset. ToggleInstance and ScrolledHorizontally are empty hooks for
 * subclasses to override.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameManager;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.ui.button.UIButton;

public class UIWindowScrollable extends UIWindow
{
	protected int _rows = 3, _columns = 3;
	protected Point _slotSize = new Point(96 + 48, 96 + 48);
	protected boolean _scrollVertical = true;
	protected int _virtualHeight = 100;
	protected int _virtualWidth = 100;
	protected UIButton _paddingButton, _outerButton;
	protected Array<UIButton> _scrollButtons = new Array<UIButton>();
	protected int _scrollX, _scrollY;
	protected int _xSpeed;
	protected int _ySpeed;
	protected boolean _scrollHorizontal;
	
	public UIWindowScrollable(int x, int y, int w, int h)
	{
		super(x, y, w, h);
		SetupButtons();
	}
	
	public UIWindowScrollable()
	{
		this(0, 0, 100, 100);
	}
	protected void SetupButtons()
	{
		_paddingButton = new UIButton(0, Resources.UiScreenSize.Y / 2 - _height / 2, _width, _height);
		_outerButton = new UIButton(-Resources.UiScreenSize.X / 2, -Resources.UiScreenSize.Y / 2,
				Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);
		_paddingButton.SetAlpha(0f);
		_outerButton.SetAlpha(0f);
		_outerButton.SetCloseParentWindow(true);
		AddElement(_paddingButton);
		AddElement(_outerButton);
	}
	@Override
	public void Update()
	{
		super.Update();
		ScrollingUpdate();
		
	}
	
	protected void RenderScrollables()
	{
		for (UIButton scrollButton : _scrollButtons)
		{
			scrollButton.SetOffset(_scrollX, _scrollY);
			scrollButton.Render();
		}
	}
	
	protected void ToggleInstance()
	{
		
	}
	
	protected void ScrolledHorizontally()
	{
		
	}
	
	protected void ScrollingUpdate()
	{
		// Dragging the window area or any scroll button sets the speed from this frame's touch
		// delta on each enabled axis. Holding the outer area while the window is enabled calls
		// ToggleInstance instead.
		if (_paddingButton.IsHeld())
		{
			_xSpeed = _scrollHorizontal ? Gdx.input.getDeltaX() : 0;
			_ySpeed = _scrollVertical ? Gdx.input.getDeltaY() : 0;
		}
		else if (_outerButton.IsHeld() && _enabled)
		{
			ToggleInstance();
		}
		else
		{
			for (UIButton b : _scrollButtons)
			{
				if (b.IsHeld())
				{
					_xSpeed = _scrollHorizontal ? Gdx.input.getDeltaX() : 0;
					_ySpeed = _scrollVertical ? Gdx.input.getDeltaY() : 0;
					break;
				}
			}
		}

		_scrollX += _xSpeed;
		_scrollY += _ySpeed;
		if (_xSpeed != 0)
		{
			ScrolledHorizontally();
		}
		
		// Speed moves 1 unit toward zero per frame, which gives a short glide after the touch is
		// released.
		if (_xSpeed > 0)
		{
			_xSpeed--;
		}
		else if (_xSpeed < 0)
		{
			_xSpeed++;
		}
		if (_ySpeed > 0)
		{
			_ySpeed--;
		}
		else if (_ySpeed < 0)
		{
			_ySpeed++;
		}
		
		float dt = GameManager.GetDeltaTime() * 8f;
		// An out-of-range offset replaces the speed with a spring proportional to the overshoot.
		// With a frame delta of 0.025 (dt 0.2) and _scrollY at 30, the speed becomes -6. The int
		// cast drops the pull to 0 once the overshoot times dt is below 1.
		if (_scrollY > 0)
		{
			_ySpeed = -(int) ((_scrollY + 0) * dt);
			
		}
		else if (_scrollY < _virtualHeight + _slotSize.Y * _rows)
		{
			_ySpeed = -(int) ((_scrollY - (_virtualHeight + _slotSize.Y * _rows)) *
					dt);
		}
		
		if (_scrollX > 0)
		{
			_xSpeed = -(int) ((_scrollX + 0) * dt);
			
		}
		else if (_scrollX < _virtualWidth + _slotSize.X * _columns)
		{
			_xSpeed = -(int) ((_scrollX - (_virtualWidth + _slotSize.X * _columns)) *
					dt);
		}

	}
}
