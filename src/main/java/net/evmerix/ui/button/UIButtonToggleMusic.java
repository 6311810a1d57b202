/*
 * Music on/off toggle: the starting colour comes from the stored setting, and each toggle
 * recolours from the new state that LocalData.ToggleMusic returns.
 */
package net.evmerix.ui.button;

import net.evmerix.base.LocalData;

public class UIButtonToggleMusic extends UIButtonOptionToggle {

    public UIButtonToggleMusic(int x, int y) {
        super("Music", x, y);
    }

    @Override
    protected void PopulateOption() {
        SetToggle(LocalData.GetMusicOn());
    }

    @Override
    protected void ToggleOption() {
        SetToggle(LocalData.ToggleMusic());
        super.ToggleOption();
    }
}
