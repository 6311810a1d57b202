package net.evmerix;

import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.Method;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.evmerix.base.CoreLauncher;
import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.parse.Parse;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.NativePopup;
import net.evmerix.platform.Platforms;
import net.evmerix.taphero.desktop.DesktopBusiness;
import net.evmerix.ui.window.UIWindowLoading;
import parseserver.ParseServer;

/**
 * Runs the real CoreLauncher in libGDX's headless backend against the server stand-in, started
 * in-process on a free loopback port (one server per test JVM, as Parse reads its address once).
 * The headless backend has no GL: a mock answers that shaders compile and link. Touches and keys
 * come from the test through Touch and Key.
 */
public class GameHarness
{
	public static ParseServer Server;
	public static HeadlessApplication App;
	/** The native alerts shown, as their message keys. */
	public static final Array<String> Alerts = new Array<>();

	private static CountDownLatch _disposed;
	private static int _touchX, _touchY;
	private static boolean _touched, _justTouched;

	public static synchronized String ServerUrl()
	{
		if (Server == null)
		{
			Server = ParseServer.Start(0);
			System.setProperty("parse.server", "http://127.0.0.1:" + Server.GetPort() + "/1/");
		}
		return System.getProperty("parse.server");
	}

	/**
	 * Starts the game as the desktop start does. newUser removes the local save first.
	 */
	public static void StartGame(boolean newUser)
	{
		ServerUrl();
		if (newUser)
		{
			new File("gd.db").delete();
			new File("bookmarks.udb").delete();
			// With no gd.db, LocalData.Load keeps the login of an earlier game in this JVM.
			if (Gdx.files != null)
			{
				LocalData.SetSessionId("");
				LocalData.SetUserName("");
				LocalData.SetPassword("");
				LocalData.SetDisplayName("");
			}
		}
		Alerts.clear();
		// As the new game will; until then waits see no flags of the last game.
		Parse.Reset();
		// A new process holds no map object selected in the last game.
		SetStatic(net.evmerix.isomapobject.MapObject.class, "_currentlySelectedMapObject", null);
		ApplicationComponents.Platform = Platforms.Desktop;
		ApplicationComponents.ApplicationBusiness = new DesktopBusiness();
		ApplicationComponents.NativePopupHelper = new NativePopup()
		{
			@Override
			public void ShowAlertBox(String key, String title, String message, String button)
			{
				synchronized (Alerts) { Alerts.add(key); }
			}
		};
		final Object lastGame = GameManager.GetCurrentGameMap();
		final CoreLauncher launcher = new CoreLauncher();
		final CountDownLatch disposed = _disposed = new CountDownLatch(1);
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		App = new HeadlessApplication(new ApplicationListener()
		{
			@Override
			public void create()
			{
				Gdx.gl = Gdx.gl20 = MockGl();
				// The backend keeps updating its own graphics (frame time), so the size is all that differs.
				Graphics graphics = mock(Graphics.class, delegatesTo(Gdx.graphics));
				when(graphics.getWidth()).thenReturn(1024);
				when(graphics.getHeight()).thenReturn(768);
				Gdx.graphics = graphics;
				Gdx.input = new TestInput();
				Gdx.app.getPreferences("cfg").clear();
				launcher.create();
			}
			@Override public void resize(int width, int height) { launcher.resize(width, height); }
			@Override public void render() { launcher.render(); }
			@Override public void pause() { launcher.pause(); }
			@Override public void resume() { launcher.resume(); }
			@Override public void dispose() { launcher.dispose(); disposed.countDown(); }
		}, config);
		// Until the new GameManager stands, its statics still show the last game.
		WaitFor("the game", 30, () -> GameManager.GetCurrentGameMap() != null && GameManager.GetCurrentGameMap() != lastGame);
	}

	public static void StopGame()
	{
		if (App != null)
		{
			// The next game starts only once this one has let go of the shared static state.
			App.exit();
			try { _disposed.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
			App = null;
		}
	}

	/**
	 * Calls a cloud function as the logged-in user and returns the reply body (for a status other
	 * than 200 too).
	 */
	public static String CallServer(String function, String body)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(ServerUrl() + "functions/" + function).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("X-Parse-Session-Token", LocalData.GetSessionId());
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e) { throw new RuntimeException(e); }
	}

	/**
	 * Starts the game as a returning user that has these progress ids (e.g. "intro-fq",
	 * "pap-intro"), and waits until loading is done.
	 */
	public static void StartAsUserWith(String... progressIds)
	{
		StartGame(true);
		WaitFor("login", 30, () -> Parse.ReceivedUserInfo);
		for (String id : progressIds) CallServer("submitProgressId", "{\"id\":\"" + id + "\"}");
		OnGame(() -> { LocalData.Save(); return null; });
		StopGame();
		StartGame(false);
		WaitFor("loading", 60, () -> Parse.ReceivedUserInfo && !UIWindowLoading.IsEnabled());
	}

	/** Waits until the condition holds, at most the given seconds, and fails otherwise. */
	public static void WaitFor(String what, int seconds, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Sleep(50);
		}
	}

	/** Runs the call on the game's thread between two frames and returns its result. */
	public static <T> T OnGame(Callable<T> call)
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try { result.set(call.call()); } catch (Exception e) { error.set(e); }
			done.countDown();
		});
		try { if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("game thread stalled"); }
		catch (InterruptedException e) { throw new RuntimeException(e); }
		if (error.get() != null) throw new RuntimeException(error.get());
		return result.get();
	}

	/** Taps the screen at a point of the 1024x768 view: pressed for a few frames, then released. */
	public static void Tap(int x, int y)
	{
		// Set between frames, so justTouched holds for exactly one frame.
		OnGame(() -> { _touchX = x; _touchY = y; _touched = _justTouched = true; return null; });
		OnGame(() -> { _justTouched = false; return null; });
		Frames(2);
		OnGame(() -> { _touched = false; return null; });
		Frames(3);
	}

	public static void Key(int keycode)
	{
		OnGame(() -> { Gdx.input.getInputProcessor().keyDown(keycode); return null; });
	}

	/** Lets n frames pass. */
	public static void Frames(int n)
	{
		for (int i = 0; i < n; i++) OnGame(() -> null);
	}

	public static void Sleep(long ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	private static GL20 MockGl()
	{
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(call -> { ((IntBuffer)call.getArgument(2)).put(0, 1); return null; })
				.when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(call -> { ((IntBuffer)call.getArgument(2)).put(0, 1); return null; })
				.when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
		return gl;
	}

	/** Touches as set by Tap; everything else as the headless backend's mock. */
	private static class TestInput extends MockInput
	{
		private InputProcessor _processor;
		@Override public void setInputProcessor(InputProcessor processor) { _processor = processor; }
		@Override public InputProcessor getInputProcessor() { return _processor; }
		@Override public int getX() { return _touchX; }
		@Override public int getY() { return _touchY; }
		@Override public int getX(int pointer) { return _touchX; }
		@Override public int getY(int pointer) { return _touchY; }
		@Override public boolean isTouched() { return _touched; }
		@Override public boolean isTouched(int pointer) { return pointer == 0 && _touched; }
		@Override public boolean justTouched() { return _justTouched; }
	}

	/** Presses at one point of the 1024x768 view, holds while moving to another over some frames, and releases there. */
	public static void Drag(int x1, int y1, int x2, int y2)
	{
		OnGame(() -> { _touchX = x1; _touchY = y1; _touched = _justTouched = true; return null; });
		OnGame(() -> { _justTouched = false; return null; });
		for (int i = 1; i <= 10; i++)
		{
			final int step = i;
			OnGame(() -> { _touchX = x1 + (x2 - x1) * step / 10; _touchY = y1 + (y2 - y1) * step / 10; return null; });
			Frames(2);
		}
		OnGame(() -> { _touched = false; return null; });
		Frames(3);
	}

	/** The topmost open window of this class, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends net.evmerix.ui.window.UIWindow> T OpenWindow(Class<T> type)
	{
		return OnGame(() -> {
			Array<net.evmerix.ui.window.UIWindow> windows = Field(net.evmerix.ui.UserInterface.Instance, "_windows");
			for (int i = windows.size - 1; i >= 0; i--) if (type.isInstance(windows.get(i))) return (T)windows.get(i);
			return null;
		});
	}

	/** Presses a window's button (its index in the order the window added them) on the game thread. */
	public static void PressButton(net.evmerix.ui.window.UIWindow window, int index)
	{
		OnGame(() -> {
			Object button = ((Array<?>)Field(window, "_buttons")).get(index);
			java.lang.reflect.Method pressed = net.evmerix.ui.button.UIButton.class.getDeclaredMethod("Pressed");
			pressed.setAccessible(true);
			pressed.invoke(button);
			return null;
		});
	}

	/** Calls the object's method of that name and arity, declared in its class or a superclass. */
	public static Object Call(Object target, String method, Object... args) throws Exception
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length) { m.setAccessible(true); return m.invoke(target, args); }
		throw new NoSuchMethodException(method);
	}

	/** Sets a static field declared in the class. */
	public static void SetStatic(Class<?> type, String field, Object value)
	{
		try
		{
			java.lang.reflect.Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		}
		catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	/** Reads a field of the object (or of its class, for a Class), declared in its class or a superclass. */
	@SuppressWarnings("unchecked")
	public static <T> T Field(Object owner, String name)
	{
		Class<?> type = owner instanceof Class ? (Class<?>)owner : owner.getClass();
		for (; type != null; type = type.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T)field.get(owner instanceof Class ? null : owner);
			}
			catch (NoSuchFieldException e) { }
			catch (IllegalAccessException e) { throw new RuntimeException(e); }
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * The 1024x768 point nearest the middle of where a touch lands on this sprite (game or UI
	 * view), found through the sprite's own IsUserTouching; null when no point of the screen does.
	 */
	public static int[] ScreenPointOf(net.evmerix.base.GameSprite sprite)
	{
		return OnGame(() -> {
			int sx = 0, sy = 0, n = 0, ox = _touchX, oy = _touchY;
			for (int y = 0; y < 768; y += 8) for (int x = 0; x < 1024; x += 8)
			{
				_touchX = x; _touchY = y;
				if (sprite.IsUserTouching()) { sx += x; sy += y; n++; }
			}
			_touchX = ox; _touchY = oy;
			return n == 0 ? null : new int[] { sx / n, sy / n };
		});
	}

	/**
	 * Taps the point of the screen whose tile (IsometricMap.GetTileFromTouchPoint) is nearest to
	 * tile (x, y) of the current isometric map: the tile itself when it is on screen.
	 */
	public static void TapToward(int x, int y)
	{
		int[] best = OnGame(() -> {
			int[] b = null;
			int bd = Integer.MAX_VALUE, ox = _touchX, oy = _touchY;
			for (int py = 200; py < 640; py += 8) for (int px = 160; px < 880; px += 8)
			{
				_touchX = px; _touchY = py;
				net.evmerix.base.Point p = net.evmerix.isomap.IsometricMap.GetTileFromTouchPoint();
				int d = Math.abs(p.X - x) + Math.abs(p.Y - y);
				if (d < bd) { bd = d; b = new int[] { px, py }; }
			}
			_touchX = ox; _touchY = oy;
			return b;
		});
		Tap(best[0], best[1]);
	}
}
