/*
 * A single shared dialogue box, held in UIInstances.TextboxWindow, that prints text with an
 * optional portrait and advances on touch. Static SetTextbox creates and queues the window if none
 * exists, otherwise brings it to the top, and restarts printing. Later lines wait in a static
 * queue, and a quest requirement popup can be held back until that queue runs dry. In Update, a
 * touch while printing finishes the text, and a fresh press and release after printing shows the
 * next queued line or fades the box out and clears the shared instance.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DialogueData;
import net.evmerix.data.NpcData;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIPortrait;
import net.evmerix.ui.UIPrintingText;
import net.evmerix.ui.UserInterface;

public class UIWindowTextbox extends UIWindow {

	/**
	 * The queue and the pending quest are static, so they outlive any one box. Lines are taken
	 * first in, first out.
	 */
	private static Array<QueuedText> _queuedText = new Array<QueuedText>();
	private static NpcData _queuedQuestData;
	private static class QueuedText {
		public String text;
		public boolean tapToContinue;
		public int portrait;
		
		public QueuedText(String text, boolean tapToContinue, int portrait) {
			this.text = text;
			this.tapToContinue = tapToContinue;
			this.portrait = portrait;
		}
	}
	
	/**
	 * This is false when no textbox exists.
	 */
	public static boolean WaitingForTap() {
		return UIInstances.TextboxWindow != null ? UIInstances.TextboxWindow._tapToContinue : false;
	}
	
	private UIWindow _window;
	private UIPrintingText _text;
	private UIPortrait _portrait;
	
	private boolean _tapToContinue;
	private boolean _waitingForRelease;
	
	private static Point _size = new Point(670, 201);
	
	/**
	 * The box is horizontally centred, and _y places its far edge at the screen height.
	 */
	private static int _x = (Resources.UiScreenSize.X / 2) - _size.X / 2;
	private static int _y = Resources.UiScreenSize.Y - _size.Y;
	
	public UIWindowTextbox() {
		super(_x, _y, _size.X, _size.Y);
		
		_window = new UIWindow(0, 0, _size.X, _size.Y);
		_text = new UIPrintingText("", 40, 14);
		_text.StartPrinting();
		_text.SetPlaySound(true);
		_text.SetLineCharacterCount(25);

		_portrait = new UIPortrait(_x, _y);
		
		SetRenderWindow(false);
		
		_removeAfterFade = true;

		HidePortrait();

		AddElement(_portrait);
		AddElement(_window);
		AddElement(_text);
		
		// The box starts fully transparent and fades in through AppearingUpdate.
		_color.a = 0;
		_window.SetAlpha(0);
	}
	
	@Override
	public void Update() {
		super.Update();
		
		if (_tapToContinue) {
			if (_text.IsPrinting()) {
				// The touch that finishes printing does not arm _waitingForRelease. Advancing
				// therefore needs a new press and then a release, so one tap cannot both finish a
				// line and skip it.
				if (Gdx.input.justTouched()) {
					_text.Finish();
					Resources.PlaySound("textend01.snd");
				}
			} else {
				
				if (Gdx.input.justTouched()) {
					if (!_waitingForRelease) {
						_waitingForRelease = true;
					}
				}
				if ((Gdx.input.isTouched() == false)) {
					if (_waitingForRelease) {
						Resources.PlaySound("textend01.snd");
						DoNextAction();
					}					
				}
			}
		}
	}
	
	public static void SetTextbox(String message) {
		SetTextbox(message, true);
	}
	
	public static void SetTextbox(String message, boolean tapToContinue) {
		SetTextbox(message, tapToContinue, -1);
	}
	
	@Override
	public void Close() {
		_tapToContinue = false;
		super.Close();
	}
	
	public static void SetDialogue(DialogueData dialogueData) {
		// The first line is shown at once and the rest are appended to the queue. A missing
		// portrait entry becomes -1, which hides the portrait.
		for (int i = 0; i < dialogueData.text.size; i++) {
			int portraitIndex;
			if (dialogueData.portraits.size > i) {
				portraitIndex = dialogueData.portraits.get(i);
			} else {
				portraitIndex = -1;
			}
			if (i == 0) {
				SetTextbox(dialogueData.text.get(i), true, portraitIndex);
			} else {				
				QueueText(dialogueData.text.get(i), true, portraitIndex);
			}
		}
	}
	
	public static void SetTextbox(String message, boolean tapToContinue, int cappiEmote) {
		
		if (UIInstances.TextboxWindow == null) {
			UIInstances.TextboxWindow = new UIWindowTextbox();
			UserInterface.QueueItem(UIInstances.TextboxWindow);	
		} else {
			UserInterface.Instance.PutOnTop(UIInstances.TextboxWindow);
		}
		
		UIInstances.TextboxWindow._tapToContinue = tapToContinue;
		
		UIInstances.TextboxWindow.SetText(message);
		UIInstances.TextboxWindow._text.StartPrinting();
		UIInstances.TextboxWindow._tapToContinue = tapToContinue;
		// This clears any press armed on the previous line so it cannot advance the new one.
		UIInstances.TextboxWindow._waitingForRelease = false;
		
		if (cappiEmote >= 0) {
			UIInstances.TextboxWindow.SetPortrait(cappiEmote);
		} else {
			UIInstances.TextboxWindow.HidePortrait();
		}
		
		UIInstances.TextboxWindow.StartAppearing();
	}
	
	@Override
	protected void StartAppearing() {
		_color.a = 0;
		_isAppearing = true;
	}
	
	/**
	 * This pulls the next queued line, or shows the pending quest popup once the queue is empty,
	 * without fading the current box.
	 */
	public static void StartQueuedText() {
		
		if (_queuedText.size > 0) {
			QueuedText queuedText = _queuedText.get(0);
			SetTextbox(queuedText.text, queuedText.tapToContinue, queuedText.portrait);
			// The removal compares by identity, so it removes exactly the entry just shown.
			_queuedText.removeValue(queuedText, true);
		} else if (_queuedQuestData != null) {
			
			UserInterface.QueueItem(new UIWindowQuestRequirementPopup(_queuedQuestData));
			_queuedQuestData = null;
		}
	}
	
	public void HidePortrait() {
		_portrait.HidePortrait();
	}
	
	public void SetPortrait(int frame) {
		_portrait.SetPortrait(frame);
	}
	
	private void SetText(String text) {
		_text.SetPrintingText(text);
		// This cancels any fade in progress, so a box reused while fading out comes back instead.
		_isFading = false;
		SetColor(new Color(Color.WHITE));
		_window.SetAlpha(0);
		_text.SetColor(new Color(Color.WHITE));
	}	
	
	public static void QueueText(String text, boolean tapToContinue, int portrait) {
		QueuedText queuedText = new QueuedText(text, tapToContinue, portrait);
		_queuedText.add(queuedText);
	}
	
	@Override
	protected void AppearingUpdate() {
		// Show is called on the box and its inner window each update while alpha is below 1. After
		// that the appearing flag is cleared.
		if (_isAppearing) {
			if (_color.a < 1) {
				Show();
				_window.Show();
			} else {
				_isAppearing = false;
			}
		}
	}
	
	public static boolean Finished() {
		return UIInstances.TextboxWindow == null;
	}
	
	/**
	 * The back button acts like a tap but needs no release. It finishes printing first, then
	 * advances.
	 */
	private void ProcessBackButton() {
		if (_tapToContinue) {
			if (_text.IsPrinting()) {
				_text.Finish();
			} else {
				DoNextAction();
			}
		}
	}
	
	private void DoNextAction() {
		if (_queuedText.size > 0) {
			QueuedText queuedText = _queuedText.get(0);
			SetTextbox(queuedText.text, queuedText.tapToContinue, queuedText.portrait);
			_queuedText.removeValue(queuedText, true);
		} else {
			StartFading();
			_waitingForRelease = false;
			_tapToContinue = false;
			// The shared reference is cleared while this box is still fading, so the next
			// SetTextbox builds a new window.
			UIInstances.TextboxWindow = null;
			if (_queuedQuestData != null) {
				
				UserInterface.QueueItem(new UIWindowQuestRequirementPopup(_queuedQuestData));
				_queuedQuestData = null;
			}
		}
	}
	
	public static void BackButtonPressed() {
		if (UIInstances.TextboxWindow != null) {
			UIInstances.TextboxWindow.ProcessBackButton();
		}
	}
	
	/**
	 * Only one quest is held at a time, and a later call replaces it.
	 */
	public static void QueueQuestRequirement(NpcData npcQuestData) {
		_queuedQuestData = npcQuestData;
	}
}
