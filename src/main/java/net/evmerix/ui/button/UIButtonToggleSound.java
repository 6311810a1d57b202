/*
 * Sound on/off toggle: the starting colour comes from the stored setting, and each toggle
 * recolours from the new state that LocalData.ToggleSound returns.
 */
package net.evmerix.ui.button;

import net.evmerix.base.LocalData;

public class UIButtonToggleSound extends UIButtonOptionToggle {
    public UIButtonToggleSound(int x, int y) {
        super("Sound", x, y);
    }

    @Override
    protected void PopulateOption() {
        SetToggle(LocalData.GetSoundOn());
    }

    @Override
    protected void ToggleOption() {
        SetToggle(LocalData.ToggleSound());
        super.ToggleOption();
    }
}
