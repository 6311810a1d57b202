package net.evmerix.ui.window;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Experience;
import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.Resources;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;

/**
 * Slide-in panel that counts the displayed xp up toward a target, spins its gears and then slides
 * back off screen. Registers itself as UIInstances.ExperienceWindow, so the static helpers act on
 * the last one built.
 */
public class UIWindowXpBar extends UIWindow
{
	private int _targetXp;
	private int _xpPerTick;
	private float _timeLeftVisible = 0;
	private float _delay;
	private boolean _started;
	private int _xpTextX = 190;
	private int _xpTextSpace = 10;
	private long _lastSoundTime = 0;
	
	private int _currentLevel = 1;
	private float _currentXp = 0;
	
	private GameSprite _backBar;
	private GameSprite _backBarBorder;
	private GameSprite _barFill;
	private GameSprite _barFillBack;
	private GameSprite _bigGear;
	private GameSprite _bigGearBorder;
	private GameSprite _smallTopGearBorder;
	private GameSprite _smallTopGear;
	private GameSprite _smallBottomGearBorder;
	private GameSprite _smallBottomGear;
	private GameSprite _xpBulb;
	private UIText _levelText;
	private UIText _xpText;
	private UIText _nextLevelXpText;
	
	private float _lastPercent;
	private float _rotationSpeed;
	private int _maximumBarSize;
	
	public UIWindowXpBar()
	{
		super(Resources.UiScreenSize.X / 2 - 200, -200, 0, 0);
		SetRenderWindow(false);
		
		// Set reference in instances.
		UIInstances.ExperienceWindow = this;
		
		// Load resources.
		_backBar = new GameSprite("xp_bar.png", 50, 10);
		_backBarBorder = new GameSprite("xp_barborder.png", 43, 5);
		_barFill = new GameSprite("xp_barfill.png", 59, 30);
		_barFillBack = new GameSprite("xp_backbar.png", 60, 30);
		_bigGear = new GameSprite("xp_biggear.png", -25, 6);
		_bigGearBorder = new GameSprite("xp_biggearborder.png", -27, 3);
		_smallTopGearBorder = new GameSprite("xp_smallgearborder.png", 24, 5);
		_smallTopGear = new GameSprite("xp_smallgear.png", 27, 8);
		_smallBottomGearBorder = new GameSprite("xp_smallgearborder.png", 55, 36);
		_smallBottomGear = new GameSprite("xp_smallgear.png", 58, 39);
		_xpBulb = new GameSprite("xp_bulb.png", 345, 8);
		_levelText = new UIText("1");
		_levelText.CenterOn(396, 66);
		_xpText = new UIText("0", _xpTextX + _xpTextSpace, 32);
		_nextLevelXpText  = new UIText("/  34", 230, 32);
		
		// Add sprites.
		AddElement(_backBarBorder);
		AddElement(_bigGearBorder);
		AddElement(_smallTopGearBorder);
		AddElement(_smallBottomGearBorder);
		AddElement(_smallTopGear);
		AddElement(_smallBottomGear);
		AddElement(_barFillBack);
		AddElement(_barFill);
		AddElement(_backBar);
		AddElement(_xpBulb);
		AddElement(_bigGear);
		AddElement(_levelText);
		AddElement(_xpText);
		AddElement(_nextLevelXpText);
		
		// Initialize.
		SetTargetPosition(Resources.UiScreenSize.X / 2 - 200, 30);
		_lastPercent = 0;
		_rotationSpeed = 0;
		_maximumBarSize = 290;
		
		// Preset rotationals.
		_bigGearBorder.MakeRotational();
		_bigGear.MakeRotational();
		_smallTopGearBorder.MakeRotational();
		_smallBottomGearBorder.MakeRotational();
		_smallBottomGear.MakeRotational();
		_smallTopGear.MakeRotational();
		UpdateBarAndText();
		// Percent 0 equals the initial _lastPercent, so UpdateBarAndText leaves the fill alone;
		// this gives it its starting width.
		_barFill.SetDisplayRectangleSize(1, 34);
	}

	@Override
	public void Update()
	{
		// Dont update during level up window.
		if (!UIWindowLevelUp.IsActive())
		{
			// While the delay runs, the window still moves, but the bar does not fill yet.
			if (_delay > 0)
			{
				_delay -= GameManager.GetDeltaTime();
				super.Update();
			}
			else if (_timeLeftVisible > 0)
			{
				// Move this window to center of the screen.
				SetTargetPosition(Resources.UiScreenSize.X / 2 - 200, 30);
				super.Update();
				_timeLeftVisible -= GameManager.GetDeltaTime();
				
				// The bar only fills once the window has arrived, one tick per frame.
				if (IsAtDestination())
				{
					RotateGears();
					UpdateBar();
					
					// The start sound plays once per showing. SetXp clears the flag, but Display
					// sets it, so a showing from Display is silent.
					if (!_started)
					{
						_started = true;
						Resources.PlaySound("xpbar.snd");
					}
				}
			}
			else
			{
				// Move to outside the screen.
				super.Update();
				// Parks the window above the screen, at -150.
				SetTargetPosition(Resources.UiScreenSize.X / 2 - 200, -150);
				_started = false;
			}
		}
	}
	
	private void UpdateBar()
	{
		// Check if any xp is left.
		if (_currentXp < _targetXp)
		{
			// Increment xp by a tick value
			int lastXp = (int)_currentXp;
			// Clamping stops the last tick from overshooting the target.
			_currentXp = MathUtils.clamp(_currentXp + _xpPerTick, 0, _targetXp);
			
			// Compares the truncated old value with the new one, so only whole-point changes
			// refresh the text.
			if (lastXp != _currentXp)
			{
				// Updates the bar text.
				UpdateBarAndText();
				
				int currentLevel = Experience.GetLevelFromXp((int) _currentXp);
				
				if (currentLevel > _currentLevel)
				{
					// Leveled up.
					_currentLevel = currentLevel;
					// Update pauses while the level-up window is active, so counting resumes after
					// it closes.
					UIWindowLevelUp.ShowLevelUpWindow(_currentLevel);
				}
				else
				{
					// Play gain sound.
					if (TimeUtils.millis() > _lastSoundTime)
					{
						// Limits the gain sound to at most once every 100 ms.
						_lastSoundTime = TimeUtils.millis() + 100;
						Resources.PlaySound("xpgain.snd");
					}
				}
			}
		}
	}
	
	// Updates bar and text for level and xp.
	private void UpdateBarAndText()
	{
		// Updates the xp text and next level text.
		int currentLevel = Experience.GetLevelFromXp((int)_currentXp);
		int visualXp = (int)_currentXp - Experience.GetXpForLevel(currentLevel);
		int visualNextLevelXp = Experience.GetNextLevelDifferenceXp(currentLevel);
		
		// Updates the bar percent.
		String visualXpString = "" + visualXp;
		// Right-aligns the number at 10 px per digit. For example, "34" starts at 190 - 20 = 170.
		int x = _xpTextX - visualXpString.length() * _xpTextSpace;
		_xpText.SetTargetPosition(x, 32);
		_xpText.SetCurrentPosition(x, 32);
		_xpText.SetText(visualXpString);
		_nextLevelXpText.SetText("/  " + visualNextLevelXp);
		_levelText.SetText("" + currentLevel);
		_levelText.CenterOn(396, 66);
		float percent = (float)visualXp / visualNextLevelXp;
		
		// Did the bar change?
		if (_lastPercent != percent)
		{
			_lastPercent = percent;
			// The modulo maps a full bar to width 0. For example, 0.5 gives 145 px, and 1.0 gives
			// 290 % 290 = 0.
			_barFill.SetDisplayRectangleSize((int)(_maximumBarSize * percent) % _maximumBarSize, 34);
		}
	}
	
	// Rotates the gears based on speed and deceleration is controlled here.
	private void RotateGears()
	{
		if (_rotationSpeed > 0)
		{
			_bigGearBorder.Rotate(_rotationSpeed);
			_bigGear.Rotate(_rotationSpeed);
			_smallTopGearBorder.Rotate(-_rotationSpeed);
			_smallBottomGearBorder.Rotate(-_rotationSpeed);
			_smallBottomGear.Rotate(-_rotationSpeed);
			_smallTopGear.Rotate(-_rotationSpeed);
			// Slows by 60 per second. From 200, it drops below 12 after about 3.1 s and then snaps
			// to 0.
			_rotationSpeed = Math.max(0, _rotationSpeed - GameManager.GetDeltaTime() * 60);
			
			if (_rotationSpeed < 12)
			{
				_rotationSpeed = 0;
			}
		}
	}
	
	public void SetXp(int xp)
	{
		// Did my value change?
		if (_targetXp != xp)
		{
			if (xp < _currentXp)
			{
				// Adjust so it can go the correct direction.
				_currentXp = xp;
				UpdateBarAndText();
			}
			
			// Figure out what tick value to use.
			int diff = (int)(xp - _currentXp);
			
			// The step depends on the remaining gap. For example, 250 gives 16 per tick, 100 gives
			// 5, and 60 or less gives 1.
			if (diff > 200)
			{
				_xpPerTick = 16;
			}
			else if (diff > 60)
			{
				_xpPerTick = 5;
			}
			else
			{
				_xpPerTick = 1;
			}
			
			// Set new xp target value.
			_targetXp = xp;
			
			// Increase gear by adding rotational force and reset visibility counter.
			_rotationSpeed = 200;
			_timeLeftVisible = 6.0f;
			_started = false;
		}
	}
	
	public void LoadCurrentXp(int xp)
	{
		_currentXp = xp;
		_targetXp = xp;
		_currentLevel = Experience.GetLevelFromXp(xp);
		UpdateBarAndText();
	}
	
	/**
	 * Set target xp, the bar will slide to the correct xp
	 * value increasing up to it.
	 */
	public static void UpdateXp(int xp)
	{
		UpdateXp(xp, 0);
	}
	
	/**
	 * Set target xp with delay, the bar will slide to the correct xp
	 * value increasing up to it.
	 */
	public static void UpdateXp(int xp, float delay)
	{
		// Do we have a reference?
		if (UIInstances.ExperienceWindow != null)
		{
			UIInstances.ExperienceWindow.SetXp(xp);
			// Each call replaces any pending delay.
			UIInstances.ExperienceWindow.Delay(delay);
		}
	}
	
	private void Delay(float delay)
	{
		_delay = delay;
	}
	
	/**
	 * Loads an initial xp value.
	 */
	public static void LoadXp(int xp)
	{
		// Do we have a reference?
		if (UIInstances.ExperienceWindow != null)
		{
			UIInstances.ExperienceWindow.LoadCurrentXp(xp);
		}
	}
	
	/**
	 * Displays the window on screen.
	 */
	public static void Display()
	{
		// Do we have a reference?
		if (UIInstances.ExperienceWindow != null)
		{
			UIInstances.ExperienceWindow._started = true;
			// Shows the window for 4 s, shorter than the 6 s after an xp change.
			UIInstances.ExperienceWindow._timeLeftVisible = 4.0f;
		}
	}
}
