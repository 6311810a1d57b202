/*
 * Keeps the world map button in a borderless window at the bottom right, with a rotating starburst
 * and a hand sprite as tutorial hints. The constructor registers the instance in
 * UIInstances.WorldMapButtonWindow and ends hidden. The static Show and Hide methods and
 * EnableFromTutorial act through that registration. Render draws nothing while _enabled is false,
 * so hints raised on a disabled window stay invisible.
 */
package net.evmerix.ui.window;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.button.UIButtonWorldMap;

public class UIWindowAnchorWorldMapButton  extends UIWindow
{
	/**
	 * Static, so once EnableFromTutorial sets it, it stays true for any later instance and lets
	 * ShowWorldMapButton enable the button before the tutorial is marked complete.
	 */
	private static boolean _enabledFromTutorial;
	private InterpolatingGameSprite _starburst;
	private UITutorialHandSprite _uiTutorialHandSprite;
	private UIButtonWorldMap _worldMapButton;
	
	public UIWindowAnchorWorldMapButton()
	{
		// Places the window 144 pixels from the right edge and 120 pixels above the bottom.
		super(Resources.UiScreenSize.X - 144,Resources.UiScreenSize.Y - 120,144,144);
		UIInstances.WorldMapButtonWindow = this;
		this.SetRenderWindow(false);
		_starburst = new InterpolatingGameSprite("starburst.png",-48,-48)
		{
			public void Update()
			{
				this.Rotate();
				super.Update();
			}
		};
		_starburst.SetAlpha(0f);
		_starburst.MakeRotational();
		_starburst.SetRotationSpeed(48f);
		this.AddElement(_starburst);
		_uiTutorialHandSprite = new UITutorialHandSprite(-60,-80);
		_uiTutorialHandSprite.SetAlpha(0f);
		_worldMapButton = new UIButtonWorldMap(0,0)
		{
			// Runs the normal press first, then removes the hints, so they vanish as soon as the
			// player uses the button.
			protected void Pressed()
			{
				super.Pressed();
				HideTutorialElements();
			}
		};
		this.AddElement(_worldMapButton);
		_enabled = false;
		this.AddElement(_uiTutorialHandSprite);
		// UIInstances.WorldMapButtonWindow already points at this instance, so the static call
		// hides this window.
		HideWorldMapButton();
	}
	
	public void Render()
	{
		if(_enabled)
		{
			super.Render();
		}
	}
	
	private void ShowTutorialElements()
	{
		_starburst.SetAlpha(0.8f);
		_uiTutorialHandSprite.SetAlpha(1f);
	}
	
	private void HideTutorialElements()
	{
		_starburst.SetAlpha(0f);
		_uiTutorialHandSprite.SetAlpha(0f);
	}

	public static void HideWorldMapButton()
	{
		if(UIInstances.WorldMapButtonWindow != null)
		{
			UIInstances.WorldMapButtonWindow._enabled = false;
			UIInstances.WorldMapButtonWindow.HideTutorialElements();
		}
	}
	
	public static void EnableFromTutorial()
	{
		_enabledFromTutorial = true;
		ShowWorldMapButton();
	}
	
	/**
	 * The button is enabled if the tutorial is complete or it was enabled from the tutorial. Hints
	 * are raised whenever the tutorial is incomplete, even when the button stays disabled, and
	 * Render then hides them.
	 */
	public static void ShowWorldMapButton()
	{
		if(UIInstances.WorldMapButtonWindow != null)
		{
			if(Tutorial.UseWorldMapButtonTutorialComplete() || _enabledFromTutorial)
			{
				UIInstances.WorldMapButtonWindow._enabled = true;
			}
			if(!Tutorial.UseWorldMapButtonTutorialComplete())
			{
				UIInstances.WorldMapButtonWindow.ShowTutorialElements();
			}
		}
	}

}
