/*
 * An options button that toggles the options window when a touch is released while still over the
 * button.
 */
package net.evmerix.ui.button;

import net.evmerix.ui.window.UIWindowOptions;

public class UIButtonSettings extends UIButton {

    public UIButtonSettings(int x, int y) {
        super(x, y);
        Populate("options.png");
    }

    @Override
    public void OnRelease() {
        if (IsUserTouching())
            UIWindowOptions.ToggleOptions();
        super.OnRelease();
    }
}
