/*
 * Spawns a dropped battle item that pops upward, tumbles, falls to a floor 150 units below its
 * spawn point, and can then be tapped to collect. Update moves its own unsmoothed x and y each
 * frame and hands them to the interpolating base sprite as a target. A tap after a short delay
 * calls PickupItem, which hides the sprite, launches a UI flyer and adds one of the item to the
 * inventory.
 */
package net.evmerix.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.window.UIWindowItemFlyer;

public class BattleDroppedItem extends InterpolatingGameSprite {
    private boolean _landed;
    private float _xSpeed;
    private float _ySpeed;
    private boolean _pickedUp;
    private int _startY;
    private double _startTime;
    private int _iconId;
    private int _itemId;
    /**
     * Unrounded physics position; the drawn position follows it through interpolation.
     */
    private float _x;
    private float _y;

    public BattleDroppedItem(int itemId, int iconId, int x, int y){
        super(DataFactory.GetSprite("itemmaster.png"),
                x,
                y);

        SetAnimation(new int[]{iconId});
        // Random horizontal kick from -100 to 99, since nextInt(200) yields 0 to 199.
        _xSpeed = Resources.Random.nextInt(200) - 100;
        // Negative is upward. With gravity of 22850 per second squared, the item peaks after about
        // 0.1 s, roughly 2250²/(2·22850) ≈ 111 units above the start, then falls to the floor.
        _ySpeed = -2250;
        _pickedUp = false;
        _startY = y;
        _startTime = TimeUtils.millis();
        _iconId = iconId;
        _itemId = itemId;
        _x = x;
        _y = y;
        MakeRotational();

        Resources.PlaySound("itemdrop.snd");

        SetInterpolationSpeed(20);
    }

    @Override
    public void Update() {

        // Position moves with last frame's speeds before those speeds are updated. Because of the
        // integer cast below, at 0.016 s per frame a speed of 50 becomes 49 and a speed of 5
        // becomes 4, so it reaches zero.
        _x += _xSpeed * GameManager.GetDeltaTime();
        _y += _ySpeed * GameManager.GetDeltaTime();

        // Horizontal speed decays towards zero, truncated to whole units
        _xSpeed = (int)(_xSpeed + (0 - _xSpeed) * GameManager.GetDeltaTime());
        _ySpeed += 22850 * GameManager.GetDeltaTime();

        // Only the target is clamped to the floor, while _y itself keeps growing.
        SetTargetPosition((int)_x, (int)Math.min(_y, _startY + 150));

        // Landing is judged from the interpolated _position, so it can trigger a little after _y
        // reaches the floor. Rotation is reset once.
        if (!_landed && _position.Y >= _startY + 150){
            SetRotation(0);
            _landed = true;
        }

        if (!_landed)
            Rotate(_xSpeed * 30);

        // A tap within the first 500 ms after spawning does not collect the item.
        if (Gdx.input.justTouched() &&
                IsUserTouching() &&
                TimeUtils.millis() > _startTime + 500){
            PickupItem();
        }

        super.Update();
    }

    private void PickupItem() {
        // The flag makes collection happen once, since the hidden sprite stays in place and can
        // still be tapped.
        if (!_pickedUp){
            _pickedUp = true;
            _color.a = 0;

            // Converts the sprite's display corner to UI coordinates so the flyer starts where the
            // item was drawn.
            Point p = Resources.GetUiPoint((int)_displayRectangle.x, (int)_displayRectangle.y);

            UIWindowItemFlyer.SpawnItem(_iconId, p.X, p.Y);
            UserInventoryService.GainItem(_itemId, 1);

            Resources.PlaySound("receiveditem01.snd");
        }
    }
}
