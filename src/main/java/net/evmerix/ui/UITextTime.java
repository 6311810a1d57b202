/*
 * Shows a countdown as readable text, taking the time left either from a TimeMechanic or from a
 * ReceiptData. Update rebuilds the string only when the whole-second value changes, then runs the
 * base update.
 */
package net.evmerix.ui;

import net.evmerix.data.ReceiptData;
import net.evmerix.time.TimeMechanic;

public class UITextTime extends UIText {
	private TimeMechanic _timeMechanic;
	private ReceiptData _receiptData;

	private int _lastSecond;
	
	public UITextTime(TimeMechanic timeMechanic, int x, int y) {
		super("", x, y);
		_timeMechanic = timeMechanic;
	}
	public UITextTime(ReceiptData receipt, int x, int y) {
		super("", x, y);
		_receiptData = receipt;
	}
	
	/**
	 * Above an hour, leftover seconds are dropped: 3725 gives "1 h 2 min". Under an hour, 125
	 * gives "2 min 5 sec".
	 */
	public static String SecondsToTimeString(int seconds) {
		String score = "";

		if(seconds >= 3600) {
			float hours = (float)Math.floor((float)seconds / 3600f);
			float minutes = ((float)seconds - (float)hours * 3600f) / 60f;
			if(minutes > 0f) {
				score += (int)hours + " h " + (int)minutes + " min";
			}
			else {
				score += (int)hours + " h";
			}
		}
		else if(seconds >= 60) {
			float minutes = (float)Math.floor((float)seconds / 60f);
			float seconds2 = seconds - minutes * 60f;
			if(seconds2 > 0) {
				score += (int)minutes + " min " + (int)(seconds2) + " sec";
			}
			else {
				score += (int)minutes + " min ";
			}
			
		}
		else {
			score += seconds + " sec";
		}

		return score;
	}

	public void Update() {
		if(_timeMechanic != null) {
			if(_lastSecond != _timeMechanic.GetSecondsLeft()) {
				_lastSecond = _timeMechanic.GetSecondsLeft();
				SetText(SecondsToTimeString(_lastSecond));
			}
		}
		if(_receiptData != null) {
			// The cast applies to the milliseconds, and integer division then truncates to whole
			// seconds.
			if(_lastSecond != (int)_receiptData.GetMillisecondsLeft() / 1000) {
				_lastSecond = (int)_receiptData.GetMillisecondsLeft() / 1000;
				SetText(SecondsToTimeString(_lastSecond));
			}
		}
		
		super.Update();
	}

}
