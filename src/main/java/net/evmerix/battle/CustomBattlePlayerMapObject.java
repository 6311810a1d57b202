/*
 * Drives the player's sprite in a battle scene. A tap inside a widened box around the sprite
 * triggers a timed defend, attack calls lunge it forward, and each frame Update returns it to its
 * default spot once the current move's timer runs out. _resumeIdleTime is the shared gate: while a
 * move plays it is nonzero, which blocks new taps, and Update clears it. SetDefaultLocation must
 * be called first, because every move is offset from _defaultX and _defaultY, which start at zero.
 */
package net.evmerix.battle;

import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.isomapobject.CustomPlayerMapObject;

public class CustomBattlePlayerMapObject extends CustomPlayerMapObject
{
	private int _defaultX;
	private int _defaultY;
	
	/**
	 * Timestamps in milliseconds from TimeUtils.millis(); zero means no defend or move has been
	 * scheduled yet.
	 */
	private long _nextAllowedDefendTime;
	private long _timeDefending;
	private long _resumeIdleTime;
	
	/**
	 * A defend at t=0 returns to idle at 400, stays defending until 700 and allows the next defend
	 * at 500, so the parry still counts for 300 ms after the sprite is back in place.
	 */
	private int _defenseCooldown = 500;
	private int _defenseWindow = 700;
	private int _duckingTime = 400;
	
	private int _currentWeaponType = 2;
	
	public CustomBattlePlayerMapObject()
	{
		RefreshWeapon();
		_quicktouchWithoutSelection = true;
	}
	
	public void RefreshWeapon()
	{
		// Type 2 is the fallback, so it also covers items whose function id matches none of the
		// branches below; with no known item the weapon sprite is cleared instead.
		_currentWeaponType = 2;
		
		if (ItemLibrary.Items.containsKey(LocalData.GetCurrentlyEquippedItemId()))
		{
			ItemData currentItem = ItemLibrary.Items.get(LocalData.GetCurrentlyEquippedItemId());
			// map the item's function id onto the sprite's weapon animation type
			if (currentItem.functionId == 1)
			{
				_currentWeaponType = 1;
			}
			else if (currentItem.functionId == 3)
			{
				_currentWeaponType = 0;
			}
			else if (currentItem.functionId == 2)
			{
				_currentWeaponType = 2;
			}
			else if (currentItem.functionId == 4)
			{
				_currentWeaponType = 2;
			}
			_customSprite.SetWeaponSprite(currentItem.GetWeaponSpriteString());
		}
		else
		{
			_customSprite.SetWeaponSprite("");
		}
		SetToBattleIdle();
	}
	
	@Override
	public boolean IsUserTouching()
	{
		Point touch = Resources.GetTouchPoint();
		
		// With the display rectangle at x 100 and no offset, the box spans x from -50 to 390 and
		// reaches 400 pixels down from the top edge.
		int boundsLeft = (int) (_displayRectangle.x + _placementOffset.X) - 150;
		int boundsTop = (int) (_displayRectangle.y + _placementOffset.Y);
		int boundWidth = 440;
		int boundHeight = 400;
		
		// return true if the point is within those bounds
		return touch.X >= boundsLeft && touch.X <= boundsLeft + boundWidth && touch.Y >= boundsTop && touch.Y <= boundsTop + boundHeight;
	}
	
	@Override
	protected void QuickTouched()
	{
		// Taps during an attack or duck are ignored until Update clears the timer.
		if (_resumeIdleTime == 0)
		{
			PlayDefendAnimation();
			super.JustTouched();
		}
	}
	
	@Override
	public void Update(Point cameraPosition)
	{
		super.Update(cameraPosition);
		
		// The timer is cleared and the sprite snapped back with SetOnLocation, which ends the
		// lunge or duck; without this the sprite would stay at its offset position.
		if (_resumeIdleTime != 0 && TimeUtils.millis() >= _resumeIdleTime)
		{
			_resumeIdleTime = 0;
			SetOnLocation(_defaultX, _defaultY, false);
			_customSprite.ResumedBattleIdleLocation();
		}
	}
	
	public void SetToBattleIdle()
	{
		SetToBattleIdle(_currentWeaponType);
	}
	
	@Override
	public void SetToBattleIdle(int type)
	{
		_customSprite.SetToBattleIdle(type);
	}
	
	public void PlayDefendAnimation()
	{
		if (TimeUtils.millis() >= _nextAllowedDefendTime)
		{
			Resources.PlaySound("swing01.snd");
			_interpolationSpeed = 20;
			_customSprite.PlayDefendAnimation();
			SetOnDirectLocation(_defaultX + 0.8f, _defaultY + 1.2f);
			_resumeIdleTime = TimeUtils.millis() + _duckingTime;
			_timeDefending = TimeUtils.millis() + _defenseWindow;
			_nextAllowedDefendTime = TimeUtils.millis() + _defenseCooldown;
		}
	}
	
	public void PlayAttackAnimation(boolean playSound) 
	{
		PlayAttackAnimation(_currentWeaponType, playSound);
	}
	
	public void PlayAttackAnimation()
	{
		PlayAttackAnimation(_currentWeaponType, true);
	}

	public void PlayAttackAnimation(int type, boolean playSound)
	{
		_interpolationSpeed = 20;
		SetJumpPosition(2.5f);
		_customSprite.PlayAttackAnimation(type, playSound);
		_resumeIdleTime = TimeUtils.millis() + 500;
		SetOnDirectLocation(_defaultX + 0.5f, _defaultY);
	}
	
	/**
	 * Plays only the sprite animation, without sound, jump or movement; the timer still snaps the
	 * sprite back to its default spot after 500 ms.
	 */
	public void JustPlayAttackAnimation()
	{
		_customSprite.PlayAttackAnimation(_currentWeaponType, false);
		_resumeIdleTime = TimeUtils.millis() + 500;
	}
	
	public void SetDefaultLocation(int x, int y)
	{
		SetOnLocation(x, y);
		_defaultX = x;
		_defaultY = y;
	}
	
	public void JustHit()
	{
		// Hits that land inside the defense window don't vibrate.
		if (!IsDefending())
		{
			StartVibrate();
		}
	}
	
	public boolean IsDefending()
	{
		// if enough time has passed since we parried then we must not be defending anymore.
		return _timeDefending > 0 && TimeUtils.millis() <= _timeDefending;
	}
}
