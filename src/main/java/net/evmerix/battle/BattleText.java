/*
 * A floating combat number that starts at a staggered spot near the hit and then moves by a
 * growing step each frame, until IsActive turns false once its y position reaches the screen
 * height.
 */
package net.evmerix.battle;

import com.badlogic.gdx.graphics.Color;

import net.evmerix.base.GameManager;
import net.evmerix.base.Resources;
import net.evmerix.ui.UIText;

public class BattleText extends UIText {
    private static int _count = 0;
    private int _speed;
    private float _additionalSeconds;
    public BattleText(String text, int x, int y, int colorType) {
        super(text, x,y);
        // The shared counter spreads texts that appear in quick succession: count 3 starts at x +
        // 50 and y - 70.
        this.SetTargetPosition(x - 100 + (++_count % 4 * 50), y - 120 + (_count % 2 * 50));
        // Color type 1 turns the text green; any other value keeps the inherited color.
        _interpolationSpeed = 15;
        _additionalSeconds = 0.25f;
        if (colorType == 1) {
            _color.r = 0;
            _color.g = 1;
            _color.b = 0;
        }
    }

    @Override
    public void Update() {
        super.Update();
        if (_atDestination && _additionalSeconds > 0) {
            _additionalSeconds -= GameManager.GetDeltaTime();
        }
        if (_additionalSeconds > 0) {

        } else {
        }
        // The step grows by 1 each update, so the motion speeds up over time.
        _speed++;
        _targetPosition.Y += _speed;
    }

    @Override
    public void Render() {
        if (_color.a > 0) {
            // The shared font color is reset to white afterward so other text drawn with this font
            // is not tinted.
            Resources.TitleFont.setColor(_color);
            Resources.RenderText(_batch, Resources.TitleFont, _text, (int)_displayRectangle.x + _placementOffset.X, (int)_displayRectangle.y + _placementOffset.Y);
            Resources.TitleFont.setColor(Color.WHITE);
        }
    }

    public boolean IsActive() {
        return _position.Y < Resources.ScreenSize.Y;
    }
}
