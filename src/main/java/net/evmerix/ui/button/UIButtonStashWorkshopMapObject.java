/*
 * A stash button bound to a map object: when one is set, a press plays a zip sound and asks the
 * object to stash itself, then the base press handling runs.
 */
package net.evmerix.ui.button;

import net.evmerix.base.Resources;
import net.evmerix.isomapobject.MapObject;

public class UIButtonStashWorkshopMapObject extends UIButton {

    private MapObject _parentObject;

    public UIButtonStashWorkshopMapObject(MapObject mapObject, int x, int y) {
        super(x, y);

        Populate("stash.png");

        _parentObject = mapObject;
    }

    @Override
    public void Pressed() {
        if (_parentObject != null) {
            Resources.PlaySound("zipbox01.snd");
            _parentObject.Stash();
        }
        super.Pressed();
    }
}
