/*
 * Reveals wrapped text one character at a time, like a typewriter, optionally with a typing sound.
 * SetPrintingText wraps and stores the full text, StartPrinting begins the reveal, and each Update
 * advances it by frame time before the base update. Finish shows all the text at once.
 */
package net.evmerix.ui;

import net.evmerix.base.GameManager;
import net.evmerix.base.Resources;

public class UIPrintingText extends UIText {
	/**
	 * Characters per second: a 0.5 s frame advances the index by 16.
	 */
	private static float PRINT_SPEED = 32;
	
	private int _characterCount;
	
	private float _currentIndex;
	private int _lastIndex;
	private String _endText;
	
	private boolean _playSound;
	
	private boolean _isPrinting;
	
	private float _cd = 0;
	
	public UIPrintingText(String text, int x, int y) { this(text, x, y, 24); }
	public UIPrintingText(String text, int x, int y, int characterCount) { this(text, x, y, characterCount, false); }
	public UIPrintingText(String text, int x, int y, int characterCount, boolean playSound)
	{
		super("", x, y);
		SetLineCharacterCount(characterCount);
		SetPrintingText(text);
		SetPlaySound(playSound);
	}
	public boolean IsPrinting() { return _isPrinting; }
	
	public void Update() {
		Print();
		super.Update();
	}
	
	public void SetLineCharacterCount(int characterCount) {
		_characterCount = characterCount;
	}
	
	public void SetPrintingText(String text) {
		// Wrapped once up front so substring lengths include the inserted newlines. Printing stays
		// stopped until StartPrinting is called.
		_endText = GetWrappedText(text, _characterCount);
		_currentIndex = 0;
		_isPrinting = false;
	}
	
	public void StartPrinting() {
		_isPrinting = true;
	}
	
	private void Print() {
		if(_isPrinting && _endText.length() > 0) {
			// The index is capped at length + 1, so it goes past the length only on the frame
			// after the full text is shown, which then calls Finish.
			if(_currentIndex > _endText.length()) {
				Finish();
			}
			else {
				SetText(_endText.substring(0, (int)_currentIndex));
			}
			
			_currentIndex = Math.min(_currentIndex + GameManager.GetDeltaTime() * PRINT_SPEED, _endText.length() + 1);
			
			// play a typing sound per new character, throttled and skipped on spaces
			if(_playSound && (int)_currentIndex > _lastIndex) {
				// _cd throttles the sound to about one per 0.05 s plus a frame; _text holds the
				// substring set on this frame.
				if(_cd <= 0 && _text.endsWith(" ") == false) {
					_cd = 0.05f + GameManager.GetDeltaTime();
					Resources.PlaySound("text01.snd");
				}
			}
			
			_lastIndex = (int)_currentIndex;
			
			if(_cd > 0) {
				_cd -= GameManager.GetDeltaTime();
			}
		}
	}
	
	public void SetPlaySound(boolean playSound) {
		_playSound = playSound;
	}
	
	public void Finish() {
		_isPrinting = false;
	    _currentIndex = _endText.length() - 1;
		SetText(_endText);
	}
}
