/*
 * Shows a confirmation dialog for leaving the battle area, using the same toggle pattern as the
 * exit-game dialog. The single window is kept in UIInstances.ExitMapWindow. ShowExitMenu opens or
 * closes it with sounds, IsEnabled reports whether the reference is set, and BackButtonPressed
 * closes it silently. The confirm action belongs to UIButtonConfirmExitMap, which is parented to
 * this window, while cancel, the close button and the outer click area close the window. Close
 * clears the shared reference so that a later call builds a fresh window.
 */
package net.evmerix.ui.window;

import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonConfirmExitMap;

public class UIWindowExitMap extends UIWindow
{
    private static Point _size;
    private static Point _windowPosition;

    private UIText _titleText;
    private UIText _description;
    private UIButton _paddingButton;
    private UIButton _outerButton;
    private UIButtonConfirmExitMap _exitButton;
    private UIButton _cancelButton;

    public UIWindowExitMap()
    {
        super(_windowPosition.X, _windowPosition.Y, _size.X, _size.Y);

        _titleText = new UIText("Exit Area");
        _titleText.SetToTitleFont();
        _titleText.CenterOn(_size.X / 2, 24);

        _description = new UIText("Exit the battle area?");
        _description.CenterOn(_size.X / 2, 125);

        _removeAfterFade = false;

        _paddingButton = new UIButton(0, 0, _size.X, _size.Y);
        // The outer click area starts 100 px above and to the left of the screen origin and is
        // twice the screen size. It therefore covers the whole screen with a margin, and a click
        // anywhere outside the dialog closes it.
        _outerButton = new UIButton(-_windowPosition.X - 100, -_windowPosition.Y - 100, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2);
        _outerButton.SetCloseWindowSound(true);
        _paddingButton.SetAlpha(0f);
        _outerButton.SetAlpha(0f);
        _outerButton.SetParent(this);
        _outerButton.SetCloseParentWindow(true);

        int startX = 105;
        int startY = 180;

        _exitButton = new UIButtonConfirmExitMap(340, startY);
        // Gives the confirm button a reference to this window.
        _exitButton.SetParent(this);

        _cancelButton = new UIButton(startX, startY);
        _cancelButton.Populate("yesno.png");
        _cancelButton.SetAnimation(0);
        _cancelButton.SetCloseParentWindow(true);
        _cancelButton.SetCloseWindowSound(true);
        _cancelButton.SetParent(this);

        AddElement(_titleText);
        AddElement(_description);
        AddElement(_exitButton);
        AddElement(_cancelButton);
        AddCloseButton();
        AddElement(_paddingButton);
        AddElement(_outerButton);

        AddBackdrop();

        // Registers this window; IsEnabled and BackButtonPressed read this reference.
        UIInstances.ExitMapWindow = this;
    }

    public void Close()
    {
        super.Close();
        // After this, IsEnabled returns false and ShowExitMenu will create a new window.
        UIInstances.ExitMapWindow = null;
    }

    static
    {
        _size = new Point(603, 402);
        // Centred with integer halves: X is half the screen width minus 301 and Y is half the
        // screen height minus 201.
        _windowPosition = new Point(Resources.UiScreenSize.X / 2 - _size.X / 2, Resources.UiScreenSize.Y / 2 - _size.Y / 2);
    }


    /**
     * When the window is open, this closes it with "uiout.snd"; otherwise it opens a new one with
     * "uiin.snd" and starts its appearing animation.
     */
    public static void ShowExitMenu()
    {
        if (UIInstances.ExitMapWindow == null)
        {
            UIInstances.ExitMapWindow = new UIWindowExitMap();
            UserInterface.QueueItem(UIInstances.ExitMapWindow);
            Resources.PlaySound("uiin.snd");
            UIInstances.ExitMapWindow.StartAppearing();
        }
        else
        {
            Resources.PlaySound("uiout.snd");
            UIInstances.ExitMapWindow.Close();
        }

    }

    /**
     * True from construction until Close clears the reference.
     */
    public static boolean IsEnabled()
    {
        return UIInstances.ExitMapWindow != null;
    }

    /**
     * Unlike ShowExitMenu, this never opens the window and plays no sound; it does nothing when
     * the window is already closed.
     */
    public static void BackButtonPressed()
    {
        if(UIInstances.ExitMapWindow != null)
        {
            UIInstances.ExitMapWindow.Close();
        }
    }
}
