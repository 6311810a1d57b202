/*
 * A labelled settings button that flips one option on release and colours itself white when the
 * option is on and red when it is off. Subclasses supply the option through two hooks.
 * PopulateOption is called by the constructor to show the stored state, and ToggleOption's base
 * version plays the toggle sound.
 */
package net.evmerix.ui.button;

import com.badlogic.gdx.graphics.Color;

import net.evmerix.base.Resources;
import net.evmerix.ui.UIText;

public class UIButtonOptionToggle extends UIButton {

    private UIText _text;

    public UIButtonOptionToggle(String text, int x, int y) {
        super(x, y);
        _text = new UIText(text, 20, 20);
        _text.CenterOn(90, 55);
        AddElement(_text);
        Populate("accessbutton.png");
        PopulateOption();
    }

    protected void PopulateOption() {

    }

    protected void ToggleOption() {
        Resources.PlaySound("craftingtoggle01.snd");
    }

    @Override
    public void Render() {
        super.Render();
        RenderSprites();
    }

    @Override
    public void Update() {
        super.Update();
    }

    protected void SetToggle(boolean value) {
        if (value)
            SetOptionEnabled();
        else
            SetOptionDisabled();
    }

    protected void SetOptionEnabled() {
        SetColor(new Color(Color.WHITE));
    }

    protected void SetOptionDisabled() {
        SetColor(new Color(Color.RED));
    }

    @Override
    public void OnRelease() {
        // The option flips only if the finger is still on the button at release, so sliding off
        // cancels it.
        if (IsUserTouching())
            ToggleOption();
        super.OnRelease();
    }

}
