/*
 * Draws a HUD health bar with three hearts and a "current / max" label, registered as
 * UIInstances.HealthbarWindow. The static methods forward to that instance only when it exists;
 * enabling and disabling also lower or raise the settings toggle. UpdateHealth sets a target and
 * queues heart pulses. Each enabled Update then steps the shown health by 1 toward the target,
 * moves the fill width by 4 px toward a size proportional to health, and fires the queued pulses
 * 150 ms apart. The window starts disabled, so Update and Render do nothing until EnableHealthBar
 * runs.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.battle.BattleStats;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;

public class UIWindowHealthbar extends UIWindow
{
    /**
     * Fill width in pixels at full health; UpdateBar adds 5, so full health gives 367.
     */
    private static final int maximum_bar_size = 362;

    private static final Point _textPosition = new Point(260, 52);


    private int _currentHealth;
    private int _maxHealth;
    private int _pulse;
    private double _pulseTime;
    private int _targetHealth;
    private int _currentBarX;

    private UIText _text;

    private InterpolatingGameSprite _heartSprite1;
    private InterpolatingGameSprite _heartSprite2;
    private InterpolatingGameSprite _heartSprite3;
    private InterpolatingGameSprite _barBackSprite;
    private InterpolatingGameSprite _barFillSprite;
    private InterpolatingGameSprite _barFrameSprite;

    public UIWindowHealthbar()
    {
        super(0, 0, 0, 0);

        SetRenderWindow(false);

        UIInstances.HealthbarWindow = this;
        // Starts at full width, so the first UpdateBar slides from 362 toward the computed target.
        _currentBarX = maximum_bar_size;

        _text = new UIText("");

        _heartSprite1 = new InterpolatingGameSprite("healthheart1.png");
        _heartSprite2 = new InterpolatingGameSprite("healthheart2.png", 10, 50);
        _heartSprite3 = new InterpolatingGameSprite("healthheart3.png", 58, 38);

        _barBackSprite = new InterpolatingGameSprite("healthback.png", 56, 12);
        _barFillSprite = new InterpolatingGameSprite("healthfill.png", 84, 14);
        _barFrameSprite = new InterpolatingGameSprite("healthframe.png", 56, 8);



        AddElement(_barBackSprite);
        AddElement(_barFillSprite);
        AddElement(_barFrameSprite);
        AddElement(_heartSprite1);
        AddElement(_heartSprite2);
        AddElement(_heartSprite3);
        AddElement(_text);

        UpdateText();

        // Starts hidden and idle.
        _enabled = false;
    }

    @Override
    public void Update()
    {
        if (_enabled)
        {
            super.Update();

            if (_currentHealth != _targetHealth)
            {
                // Moves one point per update, so a drop from 100 to 90 takes 10 updates, and the
                // label is refreshed each step.
                _currentHealth = _targetHealth < _currentHealth ? _currentHealth - 1 : _currentHealth + 1;
                UpdateText();
            }

            UpdateBar();
            PulseHeart();
        }
    }

    private void PulseHeart()
    {
        // _pulse counts down from 3. Heart 1 pulses at 3, heart 2 at 2 and heart 3 at 1, each step
        // waiting until _pulseTime, which is then set 150 ms ahead.
        if(_pulse > 0)
        {
            if(TimeUtils.millis() >= _pulseTime)
            {
                if(_pulse == 3)
                {
                    _heartSprite1.StartPulse();
                }
                else if(_pulse == 2)
                {
                    _heartSprite2.StartPulse();
                }
                else if(_pulse == 1)
                {
                    _heartSprite3.StartPulse();
                }

                _pulseTime = (double)TimeUtils.millis() + 150d;
                _pulse--;
            }

        }

    }

    /**
     * Clamps the shown health to the new maximum, so that the bar ratio and label never show
     * current above max.
     */
    public void UpdateHealth(int targetHealth, int maxHealth, boolean setImmedietely)
    {
        if(_currentHealth > maxHealth)
        {
            _currentHealth = maxHealth;
        }

        _targetHealth = targetHealth;
        _maxHealth = maxHealth;
        // All three hearts pulse at once now, and PulseHeart then replays them one by one.
        _pulse = 3;
        _heartSprite1.StartPulse();
        _heartSprite2.StartPulse();
        _heartSprite3.StartPulse();

        if(setImmedietely)
        {
            Logger.Log("Fill Immedietely!");

            // The snap uses _currentHealth, which Update has not yet moved toward the new target.
            UpdateBarImmedietely();
        }
    }

    private void UpdateText()
    {
        _text.SetText(_currentHealth + " / " + _maxHealth);
        _text.CenterOn(_textPosition.X, _textPosition.Y);
    }

    private void UpdateBar()
    {
        // For example, with current 50 of max 100, p is 0.5 and the target is (int)(5 + 181) =
        // 186. Before any UpdateHealth, both values are 0, p is NaN and the int cast gives 0.
        float p = (float)_currentHealth / (float)_maxHealth;
        int targetBarX = (int)(5f + ((float)maximum_bar_size * p));

        if(_currentBarX != targetBarX)
        {
            // Moves 4 px per update and snaps once within 2 px. Starting at 362 with a target of
            // 367, the width goes to 366, which is within range, and snaps to 367.
            _currentBarX = targetBarX < _currentBarX ? _currentBarX - 4 : _currentBarX + 4;
            if(_currentBarX < targetBarX + 3 && _currentBarX > targetBarX - 3)
            {
                _currentBarX = targetBarX;
            }
            // Only the width changes; the fill height stays at 58.
            _barFillSprite.SetDisplayRectangleSize(_currentBarX, 58);
        }


    }

    private void UpdateBarImmedietely()
    {
        float p = (float)_currentHealth / (float)_maxHealth;
        int targetBarX = (int)(5f + ((float)maximum_bar_size * p));

        _currentBarX = targetBarX;

        _barFillSprite.SetDisplayRectangleSize(_currentBarX, 58);
    }



    /********************************************************************* STATIC METHODS/PROPERTIES****************************************************************/

    public static void StartWindowVibrate()
    {
        if(UIInstances.HealthbarWindow != null)
        {
            UIInstances.HealthbarWindow.StartVibrate();
        }
    }

    /**
     * This overload snaps the bar at once; the three-argument form lets the caller choose.
     */
    public static void UpdateHealthAmount(int currentHealth, int maxHealth)
    {
        if(UIInstances.HealthbarWindow != null)
        {
            UIInstances.HealthbarWindow.UpdateHealth(currentHealth, maxHealth, true);
        }
    }

    public static void UpdateHealthAmount(int currentHealth, int maxHealth, boolean setImmedietely)
    {
        if(UIInstances.HealthbarWindow != null)
        {
            UIInstances.HealthbarWindow.UpdateHealth(currentHealth, maxHealth, setImmedietely);
        }
    }

    /**
     * Reads health from the battle stats and snaps the bar immediately.
     */
    public static void UpdateHealthAmount(BattleStats stats)
    {
        UpdateHealthAmount(stats.GetCurrentHealth(), stats.GetMaximumhealth());
    }

    /**
     * Disabling raises the settings toggle and enabling lowers it, so the two must stay paired.
     */
    public static void DisableHealthBar()
    {
        if(UIInstances.HealthbarWindow != null)
        {
            UIInstances.HealthbarWindow.Disable();
            UIWindowAnchorSettingsToggle.RaiseSettingsToggle();
        }
    }

    public static void EnableHealthBar()
    {
        if(UIInstances.HealthbarWindow != null)
        {
            UIInstances.HealthbarWindow.Enable();
            UIWindowAnchorSettingsToggle.LowerSettingsToggle();
        }
    }


    /********************************************************************* RENDER********************************************************************************************/

    @Override
    public void Render()
    {
        if (_enabled)
        {
            super.Render();
        }
    }
}
