/*
 * A speech button tied to one map object: pressing it triggers that object's interaction and
 * closes the window holding the button, then runs the base press handling.
 */
package net.evmerix.ui.button;

import net.evmerix.isomapobject.MapObject;

public class UIButtonInteractNpc extends UIButton {

    private MapObject _parentObject;

    public UIButtonInteractNpc(MapObject parentObject, int x, int y) {
        super(x, y);
        _parentObject = parentObject;
        Populate("speechbutton.png");
    }

    @Override
    public void Pressed() {
        if (_parentObject != null) {
            _parentObject.InteractButtonPressed();
            _parentWindow.Close();
        }
        super.Pressed();
    }
}
