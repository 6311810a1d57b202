/*
 * A full-screen tint overlay that registers itself as UIInstances.TransitionWindow. It is drawn as
 * a 2x2 frame region stretched across the screen and coloured by _color. Static ShowFade and
 * HideFade set the direction and report whether the fade is complete. Update calls Show or Fade on
 * the bar each update unless paused. GoRed and GoBlack change the tint.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;

import net.evmerix.base.GameSprite;
import net.evmerix.base.Resources;
import net.evmerix.ui.UIInstances;

public class UIWindowTransition extends UIWindow {

	private Color _color;
	private GameSprite _bar;
	
	private boolean _appearing;
	private boolean _paused;
	
	public UIWindowTransition() {
		super(0, 0, Resources.UiScreenSize.X, 102);
		
		_color = new Color();
		
		UIInstances.TransitionWindow = this;
		
		SetRenderWindow(false);
		
		_bar = new GameSprite("bagbox.png");
		_bar.GetTexture();
		// A 2x2 patch of the texture is stretched to the full UI screen size.
		_bar.SetFrameRect(25, 25, 2, 2);
		_bar.SetDisplayRectangleSize(Resources.UiScreenSize.X, Resources.UiScreenSize.Y);
		
		_color.r = .1f;
		_color.g = .1f;
		_color.b = .1f;
		// The overlay starts opaque and appearing, so the screen begins covered.
		_color.a = 1;
		
		_appearing = true;
		
		_bar.SetColor(_color);
		
		AddElement(_bar);
	}
	
	public static float GetAlpha() {
		return UIInstances.TransitionWindow != null ? UIInstances.TransitionWindow._color.a: 0;
	}
	
	/**
	 * This starts the fade-out. It returns true only once alpha has reached 0, so callers poll it
	 * each frame.
	 */
	public static boolean HideFade() {		
		boolean faded = false;
		if (UIInstances.TransitionWindow != null) {
			UIInstances.TransitionWindow._appearing = false;
			if (UIInstances.TransitionWindow._color.a <= 0) {
				faded = true;
			}
		}
		return faded;
	}
	
	/**
	 * This returns false while alpha is below 1 and when no transition window exists.
	 */
	public static boolean ShowFade() {
		boolean shown = true;
		if (UIInstances.TransitionWindow != null) {
			UIInstances.TransitionWindow._appearing = true;
			if (!(UIInstances.TransitionWindow._color.a >= 1)) {
				shown = false;
			}
		} else {
			shown = false;
		}
		return shown;
	}
	
	public static void Pause() {
		if (UIInstances.TransitionWindow != null) {
			UIInstances.TransitionWindow._paused = true;
		}
	}
	
	public static void Unpause() {
		if (UIInstances.TransitionWindow != null) {
			UIInstances.TransitionWindow._paused = false;
		}
	}
	
	public static void GoRed() {
		if (UIInstances.TransitionWindow != null) {
			// GoRed sets a translucent red at alpha 0.25. GoBlack changes only the colour channels
			// and leaves alpha as it is.
			UIInstances.TransitionWindow._color.a = 0.25f;
			UIInstances.TransitionWindow._color.r = 1;
			UIInstances.TransitionWindow._color.g = 0;
			UIInstances.TransitionWindow._color.b = 0;
		}
	}
	
	public static void GoBlack() {
		if (UIInstances.TransitionWindow != null) {
			UIInstances.TransitionWindow._color.r = .1f;
			UIInstances.TransitionWindow._color.g = .1f;
			UIInstances.TransitionWindow._color.b = .1f;
		}
	}
	
	@Override
	public void Update() {
		super.Update();
		
		if (!_paused) {
			if (_appearing) {
				UIInstances.TransitionWindow._bar.Show();
			} else {
				UIInstances.TransitionWindow._bar.Fade();
			}
		}
	}
}
