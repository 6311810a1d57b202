/*
 * Converts libGDX pinch gestures into one static PinchSpeed value and records which pointer last
 * touched down; every other gesture is left unhandled. A pinch is only measured after Update
 * re-arms _update, so at most one pinch event counts per Update call. Each measured pinch stamps
 * _pinchTime, which keeps IsPinching true for 100 ms, and SlowPinchSpeedToZero eases the speed
 * back between pinches. All state is static, so every instance shares it.
 */
package net.evmerix.base;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;

public class GameGestureHandler implements GestureDetector.GestureListener {

    public static float PinchSpeed = 0.0f;

    private static long _pinchTime;
    private static float _lastDifference;
    private static boolean _update;

    private static int _lastTouchDownPointer = 0;

    public static boolean LastTouchWasFirstPointer()
    {
        return _lastTouchDownPointer == 0;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button)
    {
        _lastTouchDownPointer = pointer;
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance)
    {
        return true;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    public static void SlowPinchSpeedToZero()
    {
        // Eases toward zero by delta*4 of the remaining speed each call, e.g. speed 10 with delta
        // 0.05 becomes 10 - 2 = 8.
        PinchSpeed += (0 - PinchSpeed) * GameManager.GetDeltaTime() * 4.0f;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

        float lastPointerDistance, nextPointerDistance, change;

        if (_update)
        {
            // With no pinch in the last 100 ms the baseline is reset, so the first frame of a new
            // pinch measures the full spread from the start.
            if (!IsPinching()) _lastDifference = 0;

            lastPointerDistance = initialPointer1.dst(initialPointer2);
            nextPointerDistance = pointer1.dst(pointer2);

            change = nextPointerDistance - lastPointerDistance;
            // Speed is the frame-to-frame change in finger spread, divided by 8, clamped to ±15
            // and negated; spreading by 40 from a previous 0 gives -5.
            PinchSpeed = -MathUtils.clamp((change - _lastDifference) / 8.0f, -15.0f, 15.0f);
            _pinchTime = TimeUtils.millis();
            _lastDifference = change;
        }

        // Cleared even when the pinch was skipped, so further pinch events wait for the next
        // Update.
        _update = false;
        return false;
    }

    public static void Update()
    {
        _update = true;
    }

    public static boolean IsPinching()
    {
        return _pinchTime + 100 > TimeUtils.millis();
    }
}
