package net.evmerix.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

/**
 * The view offset of a map: a world position minus the camera is its screen position. The camera
 * eases toward a target point (centred on the screen), can be dragged by touch with a little
 * glide after release, and stays inside its limits once they are set.
 */
public class Camera extends Point
{
	private static final float TARGET_SPEED = 6f;
	private static final float SOFT_TARGET_SPEED = 2f;
	private static final int KEYBOARD_SPEED = 12;

	private Point _target;
	private float _targetSpeed;
	private Point _speed = new Point();
	private Point _lastTouch;
	private boolean _limited;
	private int _minX, _minY, _maxX, _maxY;

	public void SetLimit(int minX, int minY, int maxX, int maxY)
	{
		_limited = true;
		_minX = minX;
		_minY = minY;
		_maxX = maxX;
		_maxY = maxY;
	}

	public void SetTargetPoint(Point point)
	{
		SetTargetPoint(point, 0, 0);
	}

	public void SetTargetPoint(Point point, int offsetX, int offsetY)
	{
		_target = new Point(point.X + offsetX - Resources.ScreenSize.X / 2, point.Y + offsetY - Resources.ScreenSize.Y / 2);
		_targetSpeed = TARGET_SPEED;
	}

	/**
	 * Like SetTargetPoint, but the camera drifts there slowly.
	 */
	public void SetSoftTargetPoint(Point point)
	{
		SetTargetPoint(point);
		_targetSpeed = SOFT_TARGET_SPEED;
	}

	public void SnapToTarget()
	{
		if (_target != null)
		{
			X = _target.X;
			Y = _target.Y;
			Clamp();
		}
	}

	/**
	 * The speed of a drag or its glide, in pixels per frame; easing toward a target does not count.
	 */
	public Point GetSpeed()
	{
		return _speed;
	}

	public void Update()
	{
		if (_lastTouch == null && (_speed.X != 0 || _speed.Y != 0))
		{
			// The glide after a drag loses a fifth of its speed each frame.
			X += _speed.X;
			Y += _speed.Y;
			_speed.X = _speed.X * 4 / 5;
			_speed.Y = _speed.Y * 4 / 5;
		}
		else if (_target != null)
		{
			float step = Math.min(1f, GameManager.GetDeltaTime() * _targetSpeed);
			X += Math.round((_target.X - X) * step);
			Y += Math.round((_target.Y - Y) * step);
		}
		if (!Gdx.input.isTouched())
		{
			_lastTouch = null;
		}
		Clamp();
	}

	/**
	 * Call while the screen is touched: the view follows the finger and drops its target.
	 */
	public void TouchControl()
	{
		Point touch = Resources.GetTouchPoint();
		if (_lastTouch != null && !Gdx.input.justTouched())
		{
			_speed.X = _lastTouch.X - touch.X;
			_speed.Y = _lastTouch.Y - touch.Y;
			X += _speed.X;
			Y += _speed.Y;
			_target = null;
			Clamp();
		}
		else
		{
			_speed.X = 0;
			_speed.Y = 0;
		}
		_lastTouch = new Point(touch.X, touch.Y);
	}

	/**
	 * The arrow keys move the view, for the map editor.
	 */
	public void KeyboardControl()
	{
		int dx = 0, dy = 0;
		if (Gdx.input.isKeyPressed(Keys.LEFT)) dx -= KEYBOARD_SPEED;
		if (Gdx.input.isKeyPressed(Keys.RIGHT)) dx += KEYBOARD_SPEED;
		if (Gdx.input.isKeyPressed(Keys.UP)) dy -= KEYBOARD_SPEED;
		if (Gdx.input.isKeyPressed(Keys.DOWN)) dy += KEYBOARD_SPEED;
		if (dx != 0 || dy != 0)
		{
			X += dx;
			Y += dy;
			_target = null;
			Clamp();
		}
	}

	private void Clamp()
	{
		if (_limited)
		{
			X = Clamp(X, _minX, Math.max(_minX, _maxX));
			Y = Clamp(Y, _minY, Math.max(_minY, _maxY));
		}
	}
}
