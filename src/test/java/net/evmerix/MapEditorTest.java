package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.Point;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.ui.window.UIWindowEditMap;

/**
 * The desktop map editor. E on an adventure map opens it; 1 starts a new map (name, size,
 * tile prompts), Tab picks the coin mode, the left button places and the right removes, 3 saves to
 * map/<name>, 2 loads a map by name.
 */
public class MapEditorTest
{
	static final File SAVED = new File("map/edit-test.zmap"), OTHER = new File("map/other-test.zmap");

	@After
	public void Stop()
	{
		StopGame();
		SAVED.delete();
		OTHER.delete();
	}

	/** The harness's touches, plus keys, mouse buttons and text prompts the editor reads. */
	static class EditorInput extends MockInput
	{
		final Input _touches;
		final Set<Integer> JustPressed = new HashSet<Integer>();
		final ArrayDeque<String> Answers = new ArrayDeque<String>();
		int Button = -1, X, Y;
		EditorInput(Input touches) { _touches = touches; }
		@Override public void setInputProcessor(com.badlogic.gdx.InputProcessor p) { _touches.setInputProcessor(p); }
		@Override public com.badlogic.gdx.InputProcessor getInputProcessor() { return _touches.getInputProcessor(); }
		@Override public int getX() { return Button >= 0 ? X : _touches.getX(); }
		@Override public int getY() { return Button >= 0 ? Y : _touches.getY(); }
		@Override public boolean isTouched() { return Button >= 0 || _touches.isTouched(); }
		@Override public boolean justTouched() { return Button >= 0 || _touches.justTouched(); }
		@Override public boolean isButtonPressed(int button) { return button == Button; }
		@Override public boolean isKeyJustPressed(int key) { return JustPressed.contains(key); }
		@Override public void getTextInput(TextInputListener listener, String title, String text, String hint) { if (Answers.isEmpty()) listener.canceled(); else listener.input(Answers.poll()); }
	}

	static EditorInput _input;

	static void Press(int key)
	{
		OnGame(() -> { _input.JustPressed.add(key); return null; });
		OnGame(() -> { _input.JustPressed.clear(); return null; });
	}

	static void Click(int button, Point screen)
	{
		// Held for a few frames: placing and removing act again on each, to the same result.
		OnGame(() -> { _input.X = screen.X; _input.Y = screen.Y; _input.Button = button; return null; });
		Frames(3);
		OnGame(() -> { _input.Button = -1; return null; });
		Frames(2);
	}

	/** A screen point over the given tile of the map on screen. */
	static Point ScreenPointOver(int tx, int ty)
	{
		Point at = OnGame(() -> {
			_input.Button = 99;
			try
			{
				for (int y = 0; y < 768; y += 8)
					for (int x = 0; x < 1024; x += 8)
					{
						_input.X = x; _input.Y = y;
						Point tile = IsometricMap.GetTileFromTouchPoint();
						if (tile.X == tx && tile.Y == ty) return new Point(x, y);
					}
				return null;
			}
			finally { _input.Button = -1; }
		});
		if (at != null) return at;
		throw new AssertionError("tile " + tx + "," + ty + " is not on screen");
	}

	static Array<Point> Coins()
	{
		return OnGame(() -> {
			Array<Point> coins = new Array<Point>();
			Array<MapObject> list = Field(Field(AdventureMap.class, "_instance"), "_coins");
			for (int i = 0; i < list.size; i++) coins.add(new Point(list.get(i).GetGamePosition().X, list.get(i).GetGamePosition().Y));
			return coins;
		});
	}

	static boolean HasCoin(int x, int y)
	{
		for (Point p : Coins()) if (p.X == x && p.Y == y) return true;
		return false;
	}

	/** Answers the new map's prompts; fewer answers cancel the prompt after them. */
	static void NewMap(String... answers)
	{
		OnGame(() -> { for (String answer : answers) _input.Answers.add(answer); return null; });
		Press(Keys.NUM_1);
		Frames(3);
	}

	@Test
	public void PlacesAndRemovesObjectsSavesToMapAndLoadsItAgain()
	{
		AdventureMapTest.EnterZone01();
		_input = OnGame(() -> { EditorInput input = new EditorInput(Gdx.input); Gdx.input = input; return input; });
		Press(Keys.E);
		Frames(5);
		assertTrue(OnGame(() -> Field(UIWindowEditMap.class, "_instance") != null && AdventureMap.GetPlayer() == null));

		NewMap("edit-test.zmap", "6x5", "2");
		assertArrayEquals(new int[]{6, 5, 1}, OnGame(() -> IsometricMap.GetSize()));
		// Tab steps through the modes to the coins (mode 7).
		for (int i = 0; i < 12 && (int)OnGame(() -> Field(Field(UIWindowEditMap.class, "_instance"), "_mode")) != 7; i++) { Press(Keys.TAB); Frames(1); }

		// The view settles before screen points are taken for tiles.
		Frames(120);
		Click(Input.Buttons.LEFT, ScreenPointOver(2, 2));
		Point other = ScreenPointOver(3, 2);
		Click(Input.Buttons.LEFT, other);
		assertTrue(HasCoin(2, 2) && HasCoin(3, 2));
		Click(Input.Buttons.RIGHT, other);
		assertTrue(HasCoin(2, 2));
		assertFalse(HasCoin(3, 2));

		Press(Keys.NUM_3);
		Frames(2);
		assertTrue(SAVED.exists());

		// Another map, then the saved one by name.
		OnGame(() -> { _input.Answers.add("gm-zone-02.zmap"); return null; });
		Press(Keys.NUM_2);
		Frames(3);
		assertArrayEquals(new int[]{16, 12, 2}, OnGame(() -> IsometricMap.GetSize()));
		OnGame(() -> { _input.Answers.add("edit-test.zmap"); return null; });
		Press(Keys.NUM_2);
		Frames(3);
		assertArrayEquals(new int[]{6, 5, 1}, OnGame(() -> IsometricMap.GetSize()));
		assertTrue(HasCoin(2, 2));
		assertFalse(HasCoin(3, 2));

		// A new map named, then canceled at the size: the map and the name it saves under stay.
		NewMap("other-test.zmap");
		assertArrayEquals(new int[]{6, 5, 1}, OnGame(() -> IsometricMap.GetSize()));
		Press(Keys.NUM_3);
		Frames(2);
		assertFalse(OTHER.exists());
		// A size and tile that are no integers keep the defaults.
		NewMap("edit-test.zmap", "6.5x5", "1.5");
		assertArrayEquals(new int[]{25, 25, 1}, OnGame(() -> IsometricMap.GetSize()));
	}
}
