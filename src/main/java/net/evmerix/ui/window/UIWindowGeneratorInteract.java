/*
 * Builds a frameless 150 by 150 popup at the given position, holding one check button.
 */
package net.evmerix.ui.window;

import net.evmerix.isomapobject.GeneratorMapObject;
import net.evmerix.ui.button.UIButton;

public class UIWindowGeneratorInteract extends UIWindow
{

    public UIWindowGeneratorInteract(final GeneratorMapObject parentObject, int x, int y)
    {
        super(x, y, 150, 150);

        UIButton interactButton = new UIButton(0, 75)
        {
            @Override
            protected void SetupButton()
            {
                Populate("checkbutton.png");
            }

            @Override
            protected void Pressed()
            {
                // The null guard skips the generator calls but still runs the base press handling.
                if(parentObject != null)
                {
                    // Destroys the generator, then asks it to close this popup.
                    parentObject.DestroyGenerator();
                    parentObject.CloseWindow();
                }
                super.Pressed();
            }
        };

        AddElement(interactButton);

        SetRenderWindow(false);

        // A faster interpolation speed than the default, so the popup moves quickly.
        _interpolationSpeed = 30f;
    }
}
