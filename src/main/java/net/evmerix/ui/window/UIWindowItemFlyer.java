/*
 * Overlay that animates short-lived sprites and title text on top of the interface; it has zero
 * size and draws no window frame. The latest instance is kept in a static, so the static
 * SpawnItem, SpawnPremiumCurrency and SetTitle calls reach it, and they do nothing before one is
 * built. Each spawned sprite starts fading once its movement time is over. Update then drops any
 * that are no longer visible, both from its own list and from the window.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.ui.UIText;

// floats little items
public class UIWindowItemFlyer extends UIWindow {
    private Array<InterpolatingGameSprite> _flyerSprites = new Array<InterpolatingGameSprite>();
    private static UIWindowItemFlyer _instance;

    public UIWindowItemFlyer() {
        super(0, 0, 0,0);
        SetRenderWindow(false);
        _removeAfterFade = false;
        _instance = this;
    }

    public void Update() {
        super.Update();

        // Walks backwards so removeIndex does not shift the indices still to visit.
        for (int i = _flyerSprites.size - 1; i >= 0; --i) {
            InterpolatingGameSprite gs = _flyerSprites.get(i);

            if (!gs.IsVisible()) {
                _flyerSprites.removeIndex(i);
                RemoveElement(gs);
            }
        }
    }

    private void SpawnItemOnInterface(int iconId, int x, int y) {
        // Shows frame iconId of the shared item sheet at (x, y), pulsing; the override calls Fade
        // as soon as the interpolated movement has finished.
        InterpolatingGameSprite gs = new InterpolatingGameSprite(DataFactory.Sprites.get("itemmaster.png"), x, y) {
            public void Update() {
                if (IsMovementTimeDone()) {
                    Fade();
                }

                super.Update();
            }
        };

        gs.SetCurrentPosition(x, y);
        gs.SetFadeSpeed(1.f);
        gs.StartPulse();
        gs.SetAnimation(new int[]{iconId});
        gs.Update();

        _flyerSprites.add(gs);
        AddElement(gs);
    }

    /**
     * Spawns two sprites at the same point. One is a pulsing premium.png sprite at interpolation
     * speed 3. The other is a small one moving at speed 12 toward (screen width - 194, 88). Both
     * fade when their movement ends.
     */
    private void SpawnPremium(int x, int y) {
        InterpolatingGameSprite gs1 = new InterpolatingGameSprite(DataFactory.Sprites.get("premium.png"), x, y) {
            public void Update() {
                if (IsMovementTimeDone()) {
                    Fade();
                }

                super.Update();
            }
        };

        gs1.SetCurrentPosition(x, y);
        gs1.SetFadeSpeed(1.f);
        gs1.StartPulse();
        gs1.SetInterpolationSpeed(3.f);
        gs1.Update();

        _flyerSprites.add(gs1);
        AddElement(gs1);

        InterpolatingGameSprite gs2 = new InterpolatingGameSprite(DataFactory.Sprites.get("premiumsmall.png"), x, y) {
            public void Update() {
                if (IsMovementTimeDone()) {
                    Fade();
                }

                super.Update();
            }
        };

        gs2.SetCurrentPosition(x, y);
        gs2.SetFadeSpeed(1.f);
        gs2.SetInterpolationSpeed(12.f);
        gs2.SetTargetPosition(Resources.UiScreenSize.X - 194, 88);
        gs2.Update();

        _flyerSprites.add(gs2);
        AddElement(gs2);
    }

    private void SpawnTitleText(String text, final float seconds) {
        // Both the tracked list and the inherited _sprites collection are emptied before the title
        // is added, so earlier flyers are no longer held by the window.
        _flyerSprites.clear();
        _sprites.clear();

        UIText titleText = new UIText(text) {
            private long _endTime;

            public void Update() {
                // The deadline is set on the first Update, not at construction, so the countdown
                // starts then: seconds 2 gives first-update time plus 2000 ms, after which every
                // update calls Fade.
                if (_endTime == 0L) {
                    _endTime = TimeUtils.millis() + (long)(1000.f * seconds);
                }

                if (TimeUtils.millis() > _endTime) {
                    Fade();
                }

                super.Update();
            }
        };

        titleText.SetToTitleFont();
        titleText.CenterOn(Resources.UiScreenSize.X / 2, Resources.UiScreenSize.Y / 4);
        // The text goes into the same list as the sprites, so Update removes it once it is no
        // longer visible.
        _flyerSprites.add(titleText);

        AddElement(titleText);
    }

    /**
     * Titles stay for 2 seconds before fading.
     */
    public static void SetTitle(String text) {
        if (_instance != null) {
            _instance.SpawnTitleText(text, 2.f);
        }
    }


    public static void SpawnItem(int id, int x, int y) {
        if (_instance != null) {
            _instance.SpawnItemOnInterface(id, x, y);
        }
    }

    public static void SpawnPremiumCurrency(int x, int y) {
        if (_instance != null) {
            _instance.SpawnPremium(x, y);
        }
    }
}
