/*
 * Moves a sprite smoothly toward a target point each frame and layers timed special movements
 * (pulse, morph, vibrate, charge, bounce, float) on top. Update runs the active movement first,
 * which may rewrite _targetPosition, _interpolationSpeed or the display size and offset. It then
 * steps _position toward the target and copies the result to the render position. _basePosition,
 * _baseSize and _baseOffset hold the resting values that movements swing around, and the target
 * returns to _basePosition when a movement's time runs out. SetPosition jumps the sprite with no
 * easing, while SetTargetPosition makes it glide.
 */
package net.evmerix.base;

import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;

public class InterpolatingGameSprite extends GameSprite
{

	public InterpolatingGameSprite()
	{
		super();
		SetRenderPosition(_position.X, _position.Y);
	}

	public InterpolatingGameSprite(SpriteData spriteData)
	{
		super(spriteData);
		SetRenderPosition(_position.X, _position.Y);
	}
	
	/**
	 * Sets current, target and base to (x, y), so the sprite starts at rest there instead of
	 * gliding in from the default point.
	 */
	public InterpolatingGameSprite(SpriteData spriteData, int x, int y)
	{
		super(spriteData);

		SetRenderPosition(_position.X, _position.Y);
		
		SetCurrentPosition(x, y);
		SetTargetPosition(x, y);
		
		SetRenderPosition(_position.X, _position.Y);

	}

	public InterpolatingGameSprite(String fileName)
	{
		this(DataFactory.GetSprite(fileName));

	}
	
	public InterpolatingGameSprite(String fileName, int x, int y)
	{
		this(DataFactory.GetSprite(fileName), x , y);

	}


	public void SetInterpolationSpeed(float value)
	{
		_interpolationSpeed = value;
	}


	/**
	 * After the superclass moves the display rectangle, current and target are set to its corner;
	 * without this the next Update would pull the sprite back to its old position.
	 */
	public void CenterOn(int x, int y)
	{
		super.CenterOn(x, y);
		SetPosition((int)_displayRectangle.x, (int)_displayRectangle.y);

	}

	/**
	 * Records the base size that Pulse and Morph grow from and settle back to.
	 */
	public void SetDisplayRectangleSize(int width, int height)
	{
		_baseSize.X = width;
		_baseSize.Y = height;
		super.SetDisplayRectangleSize(width, height);
	}

	/**
	 * Records the base offset that Pulse and Morph shift from to keep the enlarged rectangle
	 * centred.
	 */
	public void SetOffset(int x, int y)
	{
		_baseOffset.X = x;
		_baseOffset.Y = y;
		super.SetOffset(x, y);
	}


	/**
	 * Also moves the base, so special movements centre on the new target and a finished movement
	 * comes back to it.
	 */
	public void SetTargetPosition(int x, int y)
	{
		_basePosition.X = x;
		_basePosition.Y = y;

		_targetPosition.X = x;
		_targetPosition.Y = y;
	}

	public void SetRenderPosition()
	{
		SetRenderPosition(_position.X, _position.Y);
	}
	
	/**
	 * The movement step must run before interpolation so that a target it sets takes effect in the
	 * same frame, and the render position is copied only after _position has moved.
	 */
	public void Update()
    {
		super.Update();
		
		DoCurrentMovement();
		MoveTowardsTargetPosition();
		
		SetRenderPosition(_position.X, _position.Y);
		
		Animate();
    }
	
	protected void DoCurrentMovement()
	{
		// While time remains, the movement runs and its timer counts down by frame time. On the
		// first frame at or below zero, the target snaps back to base and the type clears.
		// _interpolationSpeed is not reset here, so the speed last set by a movement stays in
		// effect.
		if (_currentMovementType != SpriteMovementType.None
				)
		{
			DoSpecialMovement(_currentMovementType);
			if (_currentMovementTimeRemaining > 0)
			{
				_currentMovementTimeRemaining -= GameManager.GetDeltaTime();
			}
			else
			{
				_currentMovementTimeRemaining = 0;
				_targetPosition.X = _basePosition.X;
				_targetPosition.Y = _basePosition.Y;
				_currentMovementType = SpriteMovementType.None;
			}
		}
	}

	/**
	 * Returns the live Point, so changing it moves the sprite without updating the render
	 * position.
	 */
	public Point GetPosition() {
		return _position;
	}
	
	public void SetCurrentPosition(int x, int y) {
		_position.X = x;
		_position.Y = y;
		SetRenderPosition(_position.X, _position.Y);
	}

	protected void InterpolateTowards(int x, int y) 
	{
		InterpolateTowards(x, y, _interpolationSpeed);
	}
	/**
	 * Each axis moves by diff × m × frame time, truncated to whole pixels. A step under one pixel
	 * becomes ±1, so slow motion never stalls, and within two pixels the axis snaps to the target.
	 * Example: diff 5, m 10, frame time 0.016 gives 0.8, so the axis moves 1, while diff 50 gives
	 * 8.
	 */
	protected void InterpolateTowards(int x, int y, float m) 
	{
		if (_position.X != x) 
		{
			float diff ;
			diff =  (x - _position.X);
			if (Math.abs(diff) > 1) {
				float change = ( diff  *m* GameManager.GetDeltaTime());
				float moveChange;
				float absoluteChange = Math.abs(change);
				if (absoluteChange<1 && change != 0) {
					moveChange = absoluteChange/change;
				}
				else {
					moveChange = change;
				}
				
				_position.X = (int) (Math.abs(diff) > 2 ? (_position.X + moveChange) : x);
				
			}
			else {
				_position.X = x;
			}
			
		}
		
		if (_position.Y != y) 
		{
			float diff = (y - _position.Y);
			if (Math.abs(diff) > 1) {
				float change = ( diff *m* GameManager.GetDeltaTime());
				float moveChange;
				float absoluteChange = Math.abs(change);
				if (absoluteChange<1 && change != 0) {
					moveChange = absoluteChange/change;
				}
				else {
					moveChange = change;
				}
				_position.Y = (int) (Math.abs(diff) > 2 ? (_position.Y + moveChange) : y);
				
			}
			else {
				_position.Y = y;
			}
		}
		
		// True only when both axes have reached the target in this call.
		_atDestination = (_position.Y == y && _position.X == x);

	}
	
	
	public boolean IsAtDestination() {
		return _atDestination;
	}

	protected void MoveTowardsTargetPosition()
	{
		InterpolateTowards(_targetPosition.X, _targetPosition.Y);
		
	}


	/**
	 * Start the pulse animation
	 */
	public void StartPulse()
	{
		// Restarts even over a running movement; 0.5 s leaves time for Pulse's growth curve to
		// return to base size.
		_movementTimer = 0;
		_currentMovementType = SpriteMovementType.Pulse;
		_currentMovementTimeRemaining = .5f;
	}

	/**
	 * Start the morph animation
	 */
	public void StartMorph()
	{
		// Starts only when no timed movement has time left, so an effect in progress is not cut
		// short.
		if (_currentMovementTimeRemaining<=0) {
			_movementTimer = 0;
			_currentMovementType = SpriteMovementType.Morph;
			_currentMovementTimeRemaining = 1.2f;
		}
	}

	public boolean IsMovementTimeDone() {
		return _currentMovementTimeRemaining <=0;
	}

	/**
	 * Start the vibrate animation
	 */
	public void StartVibrate()
	{
		// Vibrate itself never changes the speed, so this value holds for the whole shake.
		_interpolationSpeed = 10;
		_currentMovementType = SpriteMovementType.Vibrate;
		_currentMovementTimeRemaining = .5f;
	}

	
/**
 * Starts the charge animation
 */
	protected void StartQuickCharge()
	{
		_movementTimer = 0;
		_interpolationSpeed = 10;
		// The charge target is 80 past base on Y; QuickCharge sends it back for the final 0.25 s
		// of the 0.5 s run.
		_targetPosition.Y = _basePosition.Y + 80;
		_currentMovementTimeRemaining = .5f;
		_currentMovementType = SpriteMovementType.Charge;

	}

	/**
	 * Start the bounce movement animation
	 */
	protected void StartBounce()
	{
		_bounceSpeed = -30;
		_movementTimer = 0;
		// Bounce sets the speed to 16 on its first frame, and that frame runs before any
		// interpolation in Update, so Update does not move the sprite at this 44.
		_interpolationSpeed =  44;
		_currentMovementTimeRemaining = .5f;
		_currentMovementType = SpriteMovementType.Bounce;

	}

	/**
	 * Do the float animation effect.
	 */
	protected void Float() 
	{
		_movementTimer += GameManager.GetDeltaTime();
		_interpolationSpeed = 5;
		// The target swings up to 40 pixels either side of base on Y, with one full sine cycle
		// every π seconds of timer.
		_targetPosition.Y = (int) (_basePosition.Y + Math.sin(_movementTimer * 2) * 40);
	}

	/**
	 * Update the charge animation, returning to the base position for the last quarter second.
	 */
	protected void QuickCharge()
	{
		_movementTimer += GameManager.GetDeltaTime();
		_interpolationSpeed = 10;
		
		if (_currentMovementTimeRemaining <= .25f)
		{
			_targetPosition.Y = (int) _basePosition.Y;
		}
	}
	
	/**
	 * The morph animation
	 */
	private void Morph() 
	{
		// f ramps from 0 to 0.1 over the first 0.1 of timer, then falls and goes negative, and
		// Math.max keeps the size from dropping below base. The timer runs at one sixth of frame
		// time, so the 1.2 s morph covers timer 0 to 0.2. It peaks at 0.6 s, adding 25 pixels each
		// way, and is back to base size at 1.2 s.
		float f;
		float t = .1f;
		if (_movementTimer<t) {
			f = _movementTimer;
		}
		else 
		{
			f = t - (_movementTimer - t);
		}
		_displayRectangle.width = Math.max(_baseSize.X, (int) (_baseSize.X + f * 250));
		_displayRectangle.height = Math.max(
				_baseSize.Y,
				
				(int) (_baseSize.Y + f * (250)));
		// Shifting the offset back by half the growth keeps the enlarged rectangle centred; for
		// example, base width 100 and width 125 give an offset of base − 12.
		_placementOffset.X = _baseOffset.X - ((int)_displayRectangle.width - _baseSize.X)/2;
		_placementOffset.Y = _baseOffset.Y - ((int)_displayRectangle.height - _baseSize.Y)/2;
		
		_movementTimer += GameManager.GetDeltaTime() / 6;
		
	}
	
	protected void Bounce() 
	{
		// Once the target has gone past base on the positive Y side, it lands at base and the
		// speed reverses at half size, but never weaker than −8: speed 40 becomes −20, and speed
		// 10 becomes −8.
		if (_targetPosition.Y > _basePosition.Y)
		{
			_bounceSpeed = Math.min(-8, -_bounceSpeed * .5f);
			_targetPosition.Y = _basePosition.Y;
		}
		_interpolationSpeed = 16;
		_targetPosition.Y +=  _bounceSpeed;
		// The per-frame step grows by 340 per second of frame time, turning the negative push into
		// motion back past base, where the check above bounces it again.
		_bounceSpeed += 340 * GameManager.GetDeltaTime();
		_movementTimer += GameManager.GetDeltaTime();

	}
	
	public void Pulse() 
	{
		// Uses the same ramp as Morph, but at full frame time. At 0.1 s the width has grown by 60
		// and the height by 40, both are back to base size at 0.2 s, and they stay clamped to base
		// for the rest of the 0.5 s.
		float f;
		float t = .1f;
		if (_movementTimer<t) {
			f = _movementTimer;
		}
		else 
		{
			f = t - (_movementTimer - t);
		}
		_displayRectangle.width = Math.max(_baseSize.X, (int) (_baseSize.X + 600 * f));
		_displayRectangle.height = Math.max(
				_baseSize.Y,
				
				(int) (_baseSize.Y + f * (400)));
		_placementOffset.X = _baseOffset.X - ((int)_displayRectangle.width - _baseSize.X)/2;
		_placementOffset.Y = _baseOffset.Y - ((int)_displayRectangle.height - _baseSize.Y)/2;
		
		_movementTimer += GameManager.GetDeltaTime();
		
	}


	protected void Vibrate(int min, int max) 
	{

		int changeX = (min + Resources.Random.nextInt(max-min));
		int changeY = (min + Resources.Random.nextInt(max-min));
		// Each axis flips to the other side of base depending on where the sprite is heading. If
		// the target has a smaller value than the current position, the next target goes to base
		// plus the offset, otherwise to base minus it, so the sprite shakes back and forth.
		_targetPosition.X =  ((_targetPosition.X < _position.X) ? _basePosition.X + changeX : _basePosition.X - changeX);
		_targetPosition.Y =  ((_targetPosition.Y < _position.Y) ? _basePosition.Y + changeY : _basePosition.Y - changeY);
	}

	
	protected void DoSpecialMovement(SpriteMovementType movementType)
	{
		switch (movementType )
		{
			case Vibrate:
				Vibrate(20, 40);
				break;
			case Float:
				Float();
				break;
			case Charge:
				QuickCharge();
				break;
			case Bounce:
				Bounce();
				break;
			case Pulse:
				Pulse();
				break;
			case Morph:
				Morph();
				break;
			case None:
				break;
			default:
				break;
		
		}
	}

	public void SetPosition(int x, int y) {
		SetCurrentPosition(x,y);
		SetTargetPosition(x, y);
	}
	
	

	protected SpriteMovementType _currentMovementType = SpriteMovementType.None;
	protected float _interpolationSpeed = 10.0f;
	protected Point _position = new Point();
	protected Point _baseOffset = new Point();
	/**
	 * Resting point; the target returns here when a movement ends.
	 */
	protected Point _basePosition = new Point();
	protected Point _targetPosition = new Point();
	/**
	 * Elapsed time driving the current movement's curve; start methods reset it.
	 */
	protected float _movementTimer;
	/**
	 * Seconds left of the current movement, counted down in DoCurrentMovement.
	 */
	protected float _currentMovementTimeRemaining;
	protected float _bounceSpeed;
	/**
	 * Instance field initialisers run after the superclass constructor, so this captures the
	 * display size that constructor set.
	 */
	protected Point _baseSize = new Point((int)_displayRectangle.width, (int)_displayRectangle.height);
	protected boolean _atDestination;


}
