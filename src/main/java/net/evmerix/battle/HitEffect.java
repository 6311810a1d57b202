/*
 * Builds short-lived battle effects from named Fx data and its sprite. Each frame the effect
 * animates, drifts toward a target offset, optionally grows, fades near the end and counts down
 * its lifetime in seconds by the frame delta. Callers poll IsActive to know when to drop it.
 */
package net.evmerix.battle;

import net.evmerix.base.GameManager;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Point;
import net.evmerix.data.DataFactory;
import net.evmerix.data.FxData;
import net.evmerix.data.SpriteData;

/**
 * A graphical effect which gets placed over it's target and appears for a period of time. 
 */
public class HitEffect extends InterpolatingGameSprite
{
	private float _fadeAtTimeRemaining = 0.3f;
	private float _timeAlive;
	private int _growSpeed;
	
	public HitEffect(FxData fxData, SpriteData spriteData, int x, int y)
	{
		super(spriteData);
		SetAnimation(IDLE);
		_interpolationSpeed = fxData.movementspeed;
		_timeAlive = fxData.secondsalive;
		_position = new Point(x, y);
		_growSpeed = fxData.growspeed;
		// The target is the spawn point plus the Fx movement, so movementx 10 from x 50 drifts to
		// 60 at movementspeed.
		_targetPosition.X = fxData.movementx + x;
		_targetPosition.Y = fxData.movementy + y;
	}
	
	public static HitEffect CreateHitEffect(String effectName, int x, int y)
	{
		if (DataFactory.Fx.containsKey(effectName))
		{
			FxData fxData = DataFactory.Fx.get(effectName);
			if (DataFactory.Sprites.containsKey(fxData.sprite))
			{
				SpriteData spriteData = DataFactory.Sprites.get(fxData.sprite);
				return new HitEffect(fxData, spriteData, x, y);
			}
		}
		// Returns null when either the effect name or its sprite is unknown, so callers must check
		// the result before use.
		return null;
	}
	
	public boolean IsActive()
	{
		return _timeAlive > 0;
	}
	
	private void UpdateEffect()
	{
		// grow... 
		if (_growSpeed > 0)
		{
			Grow(_growSpeed);
		}
		// fade...
		if (_timeAlive <= _fadeAtTimeRemaining)
		{
			Fade();
		}
	}
	
	public void Update(Point cameraPosition)
	{
		Animate();
		MoveTowardsTargetPosition();
		UpdateEffect();
		SetRenderPosition(_position.X - cameraPosition.X, _position.Y - cameraPosition.Y);
		_timeAlive -= GameManager.GetDeltaTime();
	}
}
