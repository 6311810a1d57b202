/*
 * Places a help button at the right edge of the screen, halfway down, that opens the helper
 * window. CheckStatus reads the objectives and last-viewed descriptions from UIWindowHelper. It
 * enables the button whenever objectives exist and sets the shared morph flag, which the button's
 * Update turns into a StartMorph call each frame. Pressing the button opens the helper and clears
 * the flag. The static _instance lets CheckHelpButton and HideHelpButton reach the most recently
 * built window.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.Resources;
import net.evmerix.data.ObjectiveData;
import net.evmerix.ui.button.UIButton;

public class UIWindowHelpButton extends UIWindow
{
    private static UIWindowHelpButton _instance;
    /**
     * Static, so it is shared by every instance; the button's Update reads it each frame.
     */
    private static boolean _morph;

    private UIButton _helpButton;

    public UIWindowHelpButton()
    {
        super(Resources.UiScreenSize.X - 90, Resources.UiScreenSize.Y / 2, 201, 201);

        _instance = this;

        SetRenderWindow(false);

        _helpButton = new UIButton("random.png")
        {
            @Override
            public void Update()
            {
                // While the flag is set, StartMorph is called on every update.
                if(_morph)
                {
                    StartMorph();
                }

                super.Update();
            }

            @Override
            protected void Pressed()
            {
                UIWindowHelper.ShowHelperWindow();

                // The flag stays cleared until the next CheckStatus sets it.
                _morph = false;
            }

            @Override
            public void Render()
            {
                if(_enabled)
                {
                    super.Render();
                }
            }
        };

        AddElement(_helpButton);

        CheckStatus();
    }

    private void CheckStatus()
    {
        Array<String> lastViewedObjectives = UIWindowHelper.GetLastViewedObjectives();
        Array<ObjectiveData> objectives = UIWindowHelper.GetObjectives();
        int reoccuringObjectives = 0;

        // With no objectives, the button is disabled and never morphs.
        if(objectives.size > 0)
        {
            boolean activeGoButton = false;

            for(ObjectiveData objective : objectives)
            {
                if(objective.map != null && objective.map.length() > 0)
                {
                    activeGoButton = true;
                }
                // Array.contains with false compares descriptions by equals, not by identity.
                if(lastViewedObjectives.contains(objective.description, false))
                {
                    reoccuringObjectives++;
                }
            }

            // Morphs only when some objective description is not among the last viewed and some
            // objective names a non-empty map. For example, if 3 of 3 descriptions have been
            // viewed, there is no morph even if maps are set.
            if(reoccuringObjectives == objectives.size)
            {
                _morph = false;
            }
            else
            {
                _morph = activeGoButton;
            }


            _helpButton.SetEnabled(true);
        }
        else
        {
            _morph = false;
            _helpButton.SetEnabled(false);
        }
    }

    public static void CheckHelpButton()
    {
        if(_instance != null)
        {
            _instance.CheckStatus();
        }
    }

    public static void HideHelpButton()
    {
        // Only disables the button; a later CheckStatus with objectives enables it again.
        if(_instance != null)
        {
            _instance._helpButton.SetEnabled(false);
        }
    }
}
