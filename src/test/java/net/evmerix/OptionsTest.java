package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.LocalData;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.GameCenterHelper;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowOptions;
import net.evmerix.ui.window.UIWindowTextbox;

/**
 * The options window (UIWindowOptions) of a returning player on the world map, opened
 * with its toggle and used by taps at the points the 1024x768 window shows its buttons.
 */
public class OptionsTest
{
	// The window sits at (211, 150); these are its buttons' centres on screen.
	static final int MUSIC_X = 359, SOUND_X = 559, TOGGLES_Y = 248;
	static final int NAME_X = 340, FACEBOOK_X = 562, TWITTER_X = 682, LINKS_Y = 382;
	static final int GAME_CENTER_X = 447, GAME_CENTER_Y = 533;

	@After
	public void Stop()
	{
		ApplicationComponents.GameCenter = null;
		StopGame();
	}

	/** A returning player past the tutorial, on the world map with no dialogue waiting. */
	static void StartOnWorldMap()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		TapThroughDialogue();
	}

	static void TapThroughDialogue()
	{
		for (int quiet = 0; quiet < 20; )
		{
			if (OnGame(UIWindowTextbox::WaitingForTap)) { Tap(500, 650); quiet = 0; }
			else { Frames(3); quiet++; }
		}
	}

	static void OpenOptions()
	{
		OnGame(() -> { UIWindowOptions.ToggleOptions(); return null; });
		WaitFor("the options window", 5, () -> OnGame(UIWindowOptions::IsEnabled));
		Frames(30);
	}

	@Test
	public void MusicAndSoundTogglesAreKeptAcrossARestart()
	{
		StartOnWorldMap();
		assertTrue(LocalData.GetMusicOn());
		assertTrue(LocalData.GetSoundOn());
		OpenOptions();
		Tap(MUSIC_X, TOGGLES_Y);
		Tap(SOUND_X, TOGGLES_Y);
		assertFalse(LocalData.GetMusicOn());
		assertFalse(LocalData.GetSoundOn());
		assertTrue(OnGame(() -> Gdx.app.getPreferences("cfg").getBoolean("sfxmute")));

		OnGame(() -> { LocalData.Save(); return null; });
		StopGame();
		// A new process starts with both on; only the save can turn them off.
		LocalData.SetSoundOn(true);
		LocalData._musicOn = true;
		StartGame(false);
		WaitFor("the saved settings", 30, () -> !LocalData.GetSoundOn() && !LocalData.GetMusicOn());

		// Tapped again, both are back on and the sound mute is lifted.
		WaitFor("loading", 60, () -> OnGame(() -> !UIWindowLoading.IsEnabled()));
		TapThroughDialogue();
		OpenOptions();
		Tap(MUSIC_X, TOGGLES_Y);
		Tap(SOUND_X, TOGGLES_Y);
		assertTrue(LocalData.GetMusicOn());
		assertTrue(LocalData.GetSoundOn());
		assertFalse(OnGame(() -> Gdx.app.getPreferences("cfg").getBoolean("sfxmute")));
	}

	@Test
	public void ChangeNameFromOptionsReachesTheServer()
	{
		StartOnWorldMap();
		OpenOptions();
		Tap(NAME_X, LINKS_Y);
		WaitFor("the name window", 5, () -> OnGame(() -> UIInstances.ChangeNameWindow != null));
		for (int i = 0; i < 13; i++) Key(Keys.BACKSPACE);
		OnGame(() -> { for (char c : "Ziggy".toCharArray()) Gdx.input.getInputProcessor().keyTyped(c); return null; });
		Key(Keys.ENTER);
		WaitFor("the name on the server", 10, () -> CallServer("getMyUserInfo", "{}").contains("\\\"name\\\":\\\"Ziggy\\\""));
		assertEquals("Ziggy", LocalData.GetDisplayName());
		assertTrue(OnGame(UIWindowOptions::IsEnabled));
	}

	@Test
	public void FacebookAndTwitterOpenTheirPages()
	{
		StartOnWorldMap();
		Array<String> opened = new Array<>();
		// The game's own requests still go through the backend's Net; only openURI is caught.
		OnGame(() ->
		{
			Net net = mock(Net.class, delegatesTo(Gdx.net));
			doAnswer(call -> { opened.add(call.getArgument(0)); return true; }).when(net).openURI(anyString());
			Gdx.net = net;
			return null;
		});
		OpenOptions();
		Tap(FACEBOOK_X, LINKS_Y);
		Tap(TWITTER_X, LINKS_Y);
		assertEquals(2, opened.size);
		assertTrue(opened.get(0), opened.get(0).contains("facebook.com/"));
		assertTrue(opened.get(1), opened.get(1).contains("twitter.com/"));
		// The window stays open.
		assertTrue(OnGame(UIWindowOptions::IsEnabled));
	}

	@Test
	public void GameCenterRowOnlyWhenAHelperExistsAndItLogsIn()
	{
		StartOnWorldMap();
		Array<String> calls = new Array<>();
		OpenOptions();
		// On the desktop there is no helper, and the window has no Game Center row.
		assertNull(OnGame(() -> GameCenterRow(UIInstances.OptionsWindow)));
		OnGame(() -> { UIWindowOptions.DisableOptions(false); return null; });
		WaitFor("the options window to go", 5, () -> OnGame(() -> UIInstances.OptionsWindow == null));

		ApplicationComponents.GameCenter = (GameCenterHelper)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GameCenterHelper.class }, (proxy, method, args) ->
				{
					calls.add(method.getName());
					return method.getReturnType() == boolean.class ? false : null;
				});
		OpenOptions();
		assertNotNull(OnGame(() -> GameCenterRow(UIInstances.OptionsWindow)));
		Tap(GAME_CENTER_X, GAME_CENTER_Y);
		assertTrue(calls.toString(), calls.contains("LoginGameCenter", false));
	}

	static Object GameCenterRow(UIWindowOptions window) throws ReflectiveOperationException
	{
		Field row = UIWindowOptions.class.getDeclaredField("_gameCenterButton");
		row.setAccessible(true);
		return row.get(window);
	}
}
