package net.evmerix.battle;

import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.InterpolatingGameSprite;

// Blinking sprite that is only drawn while the defense window is open.
class DefenseWindowSprite extends InterpolatingGameSprite {
	final BattleMap battleMap;

	DefenseWindowSprite(BattleMap battleMap, String fileName) {
		super(fileName);
		this.battleMap = battleMap;
	}

	/**
	 * Within each 150 ms cycle, alpha is 0.1 for the first 50 ms and 0.8 for the rest.
	 */
	@Override
	public void Update() {
		if (TimeUtils.millis() % 150 < 50) {
			_color.a = 0.1f;
		} else {
			_color.a = 0.8f;
		}
	}

	@Override
	public void Render() {
		if (BattleMap._defenseWindow >= TimeUtils.millis()) {
			super.Render();
		}
	}
}
