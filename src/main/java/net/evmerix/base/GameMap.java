/*
 * Base for the game's screens: subclasses must render, update and take touch input, and may
 * override hooks that otherwise do nothing or return defaults. _switchComplete is false from
 * StartSwitchTo or SwitchAwayFrom until FinishSwitchTo runs.
 */
package net.evmerix.base;

public abstract class GameMap
{

    //this just tracks that the code in SwitchTo was run
    private boolean _switchComplete;
    protected String _resourceKey;

    public boolean SwitchComplete()
    {
        return _switchComplete;
    }

    public boolean HideLoadingScreenOnFinish()
    {
        return true;
    }

    public void ScreenSizeChanged(int w, int h)
    {

    }

    public void ResourcesLoaded(String key)
    {

    }

    protected void RefreshImageReferences()
    {

    }

    public boolean ServicesAreReady()
    {
        return true;
    }

    public void StartSwitchTo()
    {
        _switchComplete = false;
    }

    public void SwitchAwayFrom()
    {
        _switchComplete = false;
    }

    //run when switchto method finishes. sets completion to true
    public void FinishSwitchTo()
    {
        _switchComplete = true;
    }

    public abstract void Render();

    public abstract void TouchInput();

    public void OnPause()
    {

    }

    public void BackButtonPressed()
    {

    }

    public abstract void Update();
}
