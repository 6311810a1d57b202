package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.isomap.TutorialMap;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowSelectGender;

/**
 * The first run, from a new user's start: intro dialogue, name, gender, intro-fq, then the
 * tutorial map. Taps are at the places the windows take on a 1024x768 screen.
 */
public class FirstRunTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	/** Taps the dialogue box until the condition holds. */
	static void TapTextUntil(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Tap(500, 650);
			Frames(5);
		}
	}

	static void Type(String text)
	{
		for (char c : text.toCharArray())
			OnGame(() -> Gdx.input.getInputProcessor().keyTyped(c));
	}

	static void StartToNameWindow()
	{
		StartGame(true);
		BootTest.WaitForIntro();
		TapTextUntil("the name window", () -> UIInstances.ChangeNameWindow != null);
		Frames(30);
	}

	static String UserInfo()
	{
		return CallServer("getMyUserInfo", "{}").replace("\\\"", "\"");
	}

	@Test
	public void NewUserNamesAndChoosesThenIntroReachesServerAndTutorialMap()
	{
		StartToNameWindow();
		// The random button, then YES.
		Tap(342, 290);
		Tap(660, 275);
		WaitFor("the name window to close", 10, () -> UIInstances.ChangeNameWindow == null);
		String name = LocalData.GetDisplayName();
		assertTrue(name, name.length() >= 2 && name.length() <= 13);

		TapTextUntil("the gender window", UIWindowSelectGender::IsActive);
		Frames(30);
		Tap(607, 484);
		assertFalse(UIWindowSelectGender.IsActive());
		assertEquals("femalecycle.png", LocalData.Outfit.first());

		TapTextUntil("the tutorial map", () -> GameManager.GetCurrentGameMap() instanceof TutorialMap);
		WaitFor("the tutorial map to load", 30, () -> !UIWindowLoading.IsEnabled());
		assertTrue(LocalData.ProgressIds.contains("intro-fq", false));

		WaitFor("the name on the server", 10, () -> UserInfo().contains("\"name\":\"" + name + "\""));
		String info = UserInfo();
		assertTrue(info, info.contains("\"outfit\":[\"femalecycle.png\",\"femalehead.png\",\"femalefaces.png\",\"femalehair.png\"]"));
		assertTrue(info, info.contains("intro-fq"));
	}

	@Test
	public void ShortNameIsRefusedLongNameIsCutAndTypedNameIsSent()
	{
		StartToNameWindow();
		for (int i = 0; i < 13; i++) Key(Keys.BACKSPACE);
		Type("Z");
		Key(Keys.ENTER);
		Tap(660, 275);
		Frames(10);
		// One character: the window stays and nothing reaches the server.
		assertNotNull(UIInstances.ChangeNameWindow);
		assertFalse(UserInfo(), UserInfo().contains("\"name\""));

		// Typing stops at 13 characters; spaces and punctuation are not taken.
		Type("ara Moon-Light!xyz");
		Key(Keys.ENTER);
		WaitFor("the name window to close", 10, () -> UIInstances.ChangeNameWindow == null);
		assertEquals("ZaraMoonLight", LocalData.GetDisplayName());
		WaitFor("the name on the server", 10, () -> UserInfo().contains("\"name\":\"ZaraMoonLight\""));
	}
}
