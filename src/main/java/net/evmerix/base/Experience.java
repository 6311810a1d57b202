/*
 * Converts between experience points and levels with a power curve, xp ≈ multiplier × level^power,
 * whose constants and level cap can be replaced from settings data.
 */
package net.evmerix.base;

import com.badlogic.gdx.math.MathUtils;

import net.evmerix.data.SettingsData;

/**
 * Level and Experience conversion class.
 */
public class Experience {
	private static final int MIN_LEVEL = 1;
	private static int MAX_LEVEL = 30;

	private static double _multiplier = 7.8;
	private static double _power = 2.8;

	public static void Populate(SettingsData s) {
		Experience.Populate(s.n1, s.n2, (int) s.n3);
	}

	public static void Populate(double x_power, double multiplier, int max_level) {
		_multiplier = multiplier;
		_power = x_power;
		MAX_LEVEL = max_level;
	}

	public static int GetXpForLevel(int level) {
		return (level > 1) ? Math.max(0, (int) (Math.pow(level, _power) * _multiplier) + 1)
				: 0;
	}

	public static int GetNextLevelDifferenceXp(int level) {
		return GetXpForLevel(level + 1) - GetXpForLevel(level);
	}

	/**
	 * Inverts the curve, truncates the result and clamps it to MIN_LEVEL through MAX_LEVEL. With
	 * the defaults 7.8 and 2.8, level 2 needs 55 xp, and 55 xp maps back to level 2.
	 */
	public static int GetLevelFromXp(int xp) {
		return MathUtils.clamp((int) Math.pow((double) xp / _multiplier, 1.0 / _power), MIN_LEVEL, MAX_LEVEL);
	}

	public static int GetCurrentLevel() {
		int xp = LocalData.GetXP();
		return Math.max(MIN_LEVEL, GetLevelFromXp(xp));
	}

}
