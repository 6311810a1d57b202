/*
 * A bag button whose press queues a fresh inventory selection window with the user interface; it
 * skips the base press handling.
 */
package net.evmerix.ui.button;

import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowInventorySelect;

public class UIButtonInventoryToggle extends UIButton {
    public UIButtonInventoryToggle(int x, int y) {
        super(x, y);
        Populate("bag.png");
    }

    @Override
    public void Pressed() {
        UserInterface.QueueItem(new UIWindowInventorySelect());
    }
}
