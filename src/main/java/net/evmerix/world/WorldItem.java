/*
 * A floating chest sprite that the player taps to open for one unit of premium currency. Update
 * bobs it on a sine wave, while TouchInput runs a timed sequence: tap, pulse and vibrate, a 0.6
 * second countdown, then a fade with a flyer effect, and finally the reward once the sprite is
 * fully transparent.
 */
package net.evmerix.world;

import com.badlogic.gdx.Gdx;

import net.evmerix.base.GameManager;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowItemFlyer;

public class WorldItem extends InterpolatingGameSprite
{
	private float _floater;
	private float _time;
	private boolean _touched;
	private float _openTime = 0.6f;
	private boolean _fading = false;
	private boolean _active = true;
	
	public WorldItem(int x, int y)
	{
		super(DataFactory.Sprites.get("skychest.png"));
		SetCurrentPosition(x, y);
		SetTargetPosition(x, y);
		_position.X = x;
		_position.Y = y;
		// A random phase between 0 and 10 radians keeps several chests from bobbing in step.
		_time = Resources.Random.nextFloat() * 10;
	}
	
	@Override
	public void Update()
	{
		DoCurrentMovement();
		MoveTowardsTargetPosition();
		super.Animate();
		// Gives a vertical offset between -10 and 10 pixels, which Render adds to the chest's Y
		// position.
		_floater = (float)Math.sin(_time) * 10.0f;
		_time += GameManager.GetDeltaTime();
	}
	
	public void TouchInput()
	{
		if (Gdx.input.justTouched())
		{
			// Are we touching this item?
			if (IsUserTouching())
			{
				if (!_touched)
				{
					Resources.PlaySound("chest01.snd");
					StartPulse();
					_touched = true;
				}
			}
		}
		
		// If touched do vibrate.
		if (_touched && _openTime == 0.6F)
		{
			// _openTime still equals 0.6 only on the tap frame, because the countdown below starts
			// later in this same call, so vibration starts once.
			StartVibrate();
		}
		
		if (_openTime > 0 && _touched)
		{
			_openTime -= GameManager.GetDeltaTime();
			
			if (_openTime <= 0)
			{
				Resources.PlaySound("drumding01.snd");
				_fading = true;
				TimeMechanic worldGemsTimeMechanic = TimeMechanic.Get("wg");
				
				if (worldGemsTimeMechanic != null)
				{
					worldGemsTimeMechanic.Reset();
				}
				
				// Start particle.
				Point p = Resources.GetUiPoint(
						(int)(_displayRectangle.x + _displayRectangle.width / 4.0f),
						(int)(_displayRectangle.y + _displayRectangle.height / 4.0f));
				UIWindowItemFlyer.SpawnPremiumCurrency(p.X,  p.Y);
			}
		}
		
		// Setting _active to false after the reward stops Fade and the reward from running again.
		if (_fading && _active)
		{
			Fade();
			
			if (_color.a <= 0)
			{
				Resources.PlaySound("premium01.snd");
				LocalData.RewardHard(1);
				
				UIWindowCurrency.UpdateCurrencies();
				_active = false;
			}
		}
	}
	
	public void Render(Point camera)
	{
		// Render shadow.
		if (!_fading)
		{
			// The shadow is skipped while fading, because restoring alpha to 1 afterwards would
			// undo the fade.
			_color.r = 0;
			_color.g = 0;
			_color.b = 0;
			_color.a = 0.5f;
			SetRenderPosition(_position.X + 16 - camera.X, _position.Y + 128 - camera.Y);
			super.Render();
			
			_color.r = 1;
			_color.g = 1;
			_color.b = 1;
			_color.a = 1;
		}
		
		// Render chest normal.
		SetRenderPosition(_position.X - camera.X, _position.Y - camera.Y + (int)_floater);
		super.Render();
	}

}
