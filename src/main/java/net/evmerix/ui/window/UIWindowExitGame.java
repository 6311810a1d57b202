/*
 * Shows a confirmation dialog whose confirm path ends the application. ShowExitMenu toggles a
 * single window kept in UIInstances.ExitGameWindow: it builds, queues and fades in a new window
 * when none exists, and closes the current one otherwise. StartExiting saves local data, starts
 * the screen fade and flags the window. From then on Update only polls the fade and calls
 * Gdx.app.exit once it is fully opaque, and Render draws nothing. Close clears the shared
 * reference so that the next ShowExitMenu builds a fresh window.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.Gdx;

import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonExitGame;

public class UIWindowExitGame extends UIWindow
{
    /**
     * Set once in the static block below; the constructor reads both, so the class must be
     * initialised first, which Java does before any constructor runs.
     */
    private static Point _size;
    private static Point _windowPosition;

    private UIText _titleText;
    private UIText _description;
    private UIButton _paddingButton;
    private UIButton _outerButton;
    private UIButtonExitGame _exitButton;
    private UIButton _cancelButton;

    private boolean _exiting;

    public UIWindowExitGame()
    {
        super(_windowPosition.X, _windowPosition.Y, _size.X, _size.Y);

        _titleText = new UIText("Exit Game");
        _titleText.SetToTitleFont();
        _titleText.CenterOn(_size.X / 2, 24);

        _description = new UIText("Exit the game?");
        _description.CenterOn(_size.X / 2, 125);

        _removeAfterFade = false;

        // The padding button spans the window's own rectangle. The outer button is offset by minus
        // the window position, so it starts at the screen origin and covers the whole UI screen.
        // Both are invisible, and the outer one closes this window with the close sound.
        _paddingButton = new UIButton(0, 0, _size.X, _size.Y);
        _outerButton = new UIButton(-_windowPosition.X, -_windowPosition.Y, Resources.UiScreenSize.X, Resources.UiScreenSize.Y);
        _outerButton.SetCloseWindowSound(true);
        _paddingButton.SetAlpha(0f);
        _outerButton.SetAlpha(0f);
        _outerButton.SetParent(this);
        _outerButton.SetCloseParentWindow(true);

        int startX = 105;
        int startY = 180;

        // The exit button sits at x 340 and cancel at x 105, both on the row at y 180.
        _exitButton = new UIButtonExitGame(340, startY);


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

        // The same instance is assigned again by ShowExitMenu; either assignment makes the null
        // check there see an open window.
        UIInstances.ExitGameWindow = this;
    }

    public void Close()
    {
        // Clearing the reference after the base close lets ShowExitMenu treat the window as gone
        // and build a new one next time.
        super.Close();
        UIInstances.ExitGameWindow = null;
    }

    static
    {
        // Centres the window: X is half the screen width minus 301 and Y is half the screen height
        // minus 201, using integer halves of 603 and 402.
        _size = new Point(603, 402);
        _windowPosition = new Point(Resources.UiScreenSize.X / 2 - _size.X / 2, Resources.UiScreenSize.Y / 2 - _size.Y / 2);
    }


    /**
     * Acts as a toggle: it plays "uiin.snd" on open and "uiout.snd" on close.
     */
    public static void ShowExitMenu()
    {
        if (UIInstances.ExitGameWindow == null)
        {
            UIInstances.ExitGameWindow = new UIWindowExitGame();
            UserInterface.QueueItem(UIInstances.ExitGameWindow);
            Resources.PlaySound("uiin.snd");
            UIInstances.ExitGameWindow.StartAppearing();
        }
        else
        {
            Resources.PlaySound("uiout.snd");
            UIInstances.ExitGameWindow.Close();
        }

    }

    @Override
    public void Update()
    {
        if(_exiting)
        {
            ExitingUpdate();
        }
        else
        {
            super.Update();
        }
    }

    @Override
    public void Render()
    {
        // While exiting, the dialog is hidden so that only the fade shows.
        if(!_exiting)
        {
            super.Render();
        }
    }

    private void ExitingUpdate()
    {
        // Runs every update until the transition alpha reaches 1, so the app exits only after the
        // fade completes.
        if(UIWindowTransition.GetAlpha() >= 1f)
        {
            Gdx.app.exit();
        }
    }

    public static void StartExiting()
    {
        // The guard makes the save and fade happen once per window, even if confirm is triggered
        // repeatedly. Nothing happens when no window is open.
        if(UIInstances.ExitGameWindow != null && !UIInstances.ExitGameWindow._exiting)
        {
            LocalData.Save();
            UIWindowTransition.ShowFade();
            UIInstances.ExitGameWindow._exiting = true;
        }

    }

}
