/*
 * A button bound to an item container on the map: when one is set, a press asks the container to
 * open itself, and the base press handling always runs afterwards.
 */
package net.evmerix.ui.button;

import net.evmerix.isomapobject.ItemContainerMapObject;

public class UIButtonOpenMapContainer extends UIButton {

    private ItemContainerMapObject _parentObject;

    public UIButtonOpenMapContainer(ItemContainerMapObject parentObject, int x, int y) {
        super(x, y);
        _parentObject = parentObject;
        Populate("openbutton.png");
    }

    @Override
    public void Pressed() {
        if (_parentObject != null) {
            _parentObject.OpenContainer();
        }
        super.Pressed();
    }
}
