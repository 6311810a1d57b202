/*
 * Covers the screen with a dark translucent overlay and "Communicating" text whose dots animate
 * while the application is busy. The window closes itself on the first Update in which the
 * application is not working and no in-app purchase is waiting. ShowWaitingWindow queues a fresh
 * instance.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;

import net.evmerix.base.GameSprite;
import net.evmerix.base.Resources;
import net.evmerix.parse.IapService;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;

public class UIWindowWaiting extends UIWindow
{
	private int _progress;
	private GameSprite _fillSprite;
	private UIText _text;
	
	private static final String TEXT_1 = "Communicating.";
	private static final String TEXT_2 = "Communicating..";
	private static final String TEXT_3 = "Communicating...";
	
	public UIWindowWaiting()
	{
		super(0, 0, 1, 1);
		SetRenderWindow(false);
		_fillSprite = new GameSprite("xp_barfill.png");
		_fillSprite.SetColor(new Color(.1f,.1f, .1f,.7f));
		// The fill sprite is stretched to the full UI size and tinted near-black at 0.7 alpha, so
		// it dims everything beneath.
		_fillSprite.SetDisplayRectangleSize(Resources.UiScreenSize.X, Resources.UiScreenSize.Y);
		_text = new UIText("communicating...");
		_text.CenterOn(Resources.UiScreenSize.X/2, Resources.UiScreenSize.Y/2);
		AddElement(_fillSprite);
		AddElement(_text);
	}
	
	public void Update()
	{
		// _progress cycles 0–29 per Update: frames 0–9 show one dot, 10–19 two and 20–29 three.
		_progress = (_progress+1)%30;
		_text.SetText(_progress < 10 ? TEXT_1 : _progress < 20 ? TEXT_2 : TEXT_3);
		super.Update();
		if (!ApplicationComponents.ApplicationBusiness.IsWorking())
		{
			if (!IapService.Waiting())
			{
				Close();
			}
		}
	}
	
	public static void ShowWaitingWindow()
	{
		UserInterface.QueueItem(new UIWindowWaiting());
	}
	
	public void Render()
	{
		// Only the sprites are drawn, with no window frame.
		RenderSprites();
	}
}
