/*
 * Runs a trap cycle from UpdateInteraction: 3 seconds safe on frame 0, then 2 seconds hazardous on
 * animated frames 1 and 2, then a reset. Touch checks use a short 0.5 distance.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.data.SpriteData;

public class HazardMapObject extends MapObject {

	private double _cooldownTime;
	private double _hazardousTime;
	private boolean _hazardous;
	private boolean _touched;
	
	public HazardMapObject(SpriteData spriteData) {
		super(spriteData);
		_cooldownTime = 0;
		_hazardousTime = 0;
		_touchCheckDistance = 0.5f;
		SetAnimation(_spriteData.idleframes);
		SetAnimationSpeed(_spriteData.animspeed);
		SetAdditionalOffset(_spriteData.mapOffset.get(0).intValue(), _spriteData.mapOffset.get(1).intValue());
	}
	
	public void Timer() {
		// A zero cooldown starts a new cycle. For example, starting at 10000 ms, it turns
		// hazardous after 13000 and resets after 15000. The next call then starts a fresh cycle.
		if (_cooldownTime == 0) {
			SetAnimation(new int[] { 0 });
			_cooldownTime = TimeUtils.millis() + 3000;
			_hazardousTime = _cooldownTime + 2000;
			_hazardous = false;
		} else if (TimeUtils.millis() > _hazardousTime) {
			SetAnimation(new int[] { 0 });
			_cooldownTime = 0;
			_hazardousTime = 0;
		} else if (TimeUtils.millis() > _cooldownTime && !_hazardous) {
			_hazardous = true;
			SetAnimation(new int[] { 1, 2 });
			SetAnimationSpeed(15.0f);
		}
	}
	
	@Override
	public void UpdateInteraction(MapObject player) {
		Timer();
		if (IsTouching(player)) {
			if (!_touched) {
				_touched = true;
			}
		} else if (_touched) {
			_touched = false;
		}
	}
	
}
