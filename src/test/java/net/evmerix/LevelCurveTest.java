package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.JsonValue;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.Experience;

/**
 * The level curve (base/Experience) comes from the server's xp setting.
 */
public class LevelCurveTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	/** The curve follows the server's setting: with the multiplier halved, level 2 takes 28 XP. */
	@Test
	public void TheLevelCurveFollowsTheServersXpSetting()
	{
		ServerUrl();
		JsonValue xp = null;
		for (JsonValue s = GameHarness.<JsonValue>Field(Field(Server, "_cloud"), "_settings").child; s != null; s = s.next)
			if (s.getString("label").equals("xp")) xp = s;
		xp.get("n2").set(3.9, null);
		try
		{
			StartAsUserWith("intro-fq", "pap-intro");
			assertEquals(28, Experience.GetXpForLevel(2));
			assertEquals(1, Experience.GetLevelFromXp(27));
			assertEquals(2, Experience.GetLevelFromXp(28));
			// the cap (n3)
			assertEquals(30, Experience.GetLevelFromXp(Integer.MAX_VALUE));
		}
		finally { xp.get("n2").set(7.8, null); }
	}
}
