package net.evmerix;

import static net.evmerix.GameHarness.*;
import static net.evmerix.WorkshopTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.LocalData;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowCustomizeCharacter;

/**
 * The character window (UIWindowCustomizeCharacter) changes the outfit, sent on close.
 */
public class CharacterTest
{
	/** The window sits at 211,116; the "next" arrows at x 396 for hat, hair, head, body rows. */
	static final int NEXT_X = 211 + 396 + 40;
	static final int[] ROW_Y = { 116 + 30 + 40, 116 + 130 + 40, 116 + 230 + 40, 116 + 333 + 40 };

	@After
	public void Stop()
	{
		StopGame();
	}

	@Test
	public void HatHairHeadAndBodyChangeAndTheOutfitIsSentOnClose()
	{
		StartWith(0, 0);
		EnterWorkshop();
		Array<String> before = new Array<>(LocalData.Outfit);
		UIWindowCustomizeCharacter window = OnGame(() -> { UIWindowCustomizeCharacter w = new UIWindowCustomizeCharacter(); UserInterface.QueueItem(w); return w; });
		Frames(30);
		// Hair, head, body, then the hat (a new hair takes the hat off again).
		for (int row : new int[] { 1, 2, 3, 0 })
		{
			Tap(NEXT_X, ROW_Y[row]);
			Frames(5);
		}
		Array<String> after = OnGame(() -> new Array<>(LocalData.Outfit));
		assertNotEquals(before, after);
		// The hat takes the hair's place with the hat hair.
		assertTrue(after.toString(), after.contains("hathair.png", false));

		OnGame(() -> { window.Close(); return null; });
		String outfit = after.toString(",").replace(",", "\\\",\\\"");
		WaitFor("the outfit on the server", 10, () -> CallServer("getMyUserInfo", "{}").contains("\\\"outfit\\\":[\\\"" + outfit + "\\\"]"));
	}
}
