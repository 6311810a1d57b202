/*
 * Shows the player's soft and hard currency balances in a screen-corner window and animates each
 * displayed number toward a target read from LocalData. UpdateCount, called directly or through
 * the static UpdateCurrencies, sets the targets and the folder badge. Each Update call then moves
 * the shown values a step closer and redraws their text. The constructor stores the instance in
 * UIInstances.CurrencyWindow, which the static methods read, and a press anywhere on the window
 * opens the IAP menu.
 */
package net.evmerix.ui.window;

import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;

public class UIWindowCurrency extends UIWindow {
	private static Point _freemiumOffset = new Point(24,20);
	private static Point _premiumOffset = new Point(24,75);

	private static Point _windowSize = new Point(204, 136);

	private int _currentSoftAmount = 0;
	private int _targetSoftAmount = 0;

	private int _currentHardAmount = 0;
	private int _targetHardAmount = 0;

	private GameSprite _softCurrencySprite;
	private GameSprite _hardCurrencySprite;

	private UIText _softCurrencyText;
	private UIText _hardCurrencyText;

	private UIButton _iapMenuButton;

	private UIText _folderCount;
	private GameSprite _folderSprite;

	private GameSprite _bg;

	public UIWindowCurrency() {
		// Anchors the window to the top-right corner: x is the screen width minus the 204-wide
		// window minus a 10-pixel margin, and y is 10.
		super(Resources.UiScreenSize.X - _windowSize.X - 10, 10, _windowSize.X, _windowSize.Y);
		Populate(MONEY_SKIN);
		_softCurrencySprite = new GameSprite("smallcoin.png", _freemiumOffset.X, _freemiumOffset.Y);
		_hardCurrencySprite = new GameSprite("premiumsmall.png", _premiumOffset.X, _premiumOffset.Y);

		_softCurrencyText = new UIText(":0", _freemiumOffset.X + 60, _freemiumOffset.Y + 10);
		_hardCurrencyText = new UIText(":0", _premiumOffset.X + 60, _premiumOffset.Y + 10);

		// This button has no label and is sized to the whole window further down, so it turns the
		// entire window into one tap target.
		_iapMenuButton = new UIButton("", 0, 0) {
			@Override
			protected void Pressed() {
				UIWindowIAP.ShowIAPMenu();
			}
		};

		_folderCount = new UIText("0", 90, 220);
		_folderSprite = new GameSprite("itemmaster.png", 105, 165);
		_folderSprite.SetAnimation(new int[]{10});
		_folderSprite.MakeRotational();
		_folderSprite.SetRotationalScale(.5f, .5f);
		// The folder badge starts invisible and is shown only once UpdateCount finds generator
		// ids.
		_folderCount.SetAlpha(0f);
		_folderSprite.SetAlpha(0f);

		 _bg = new GameSprite("currencywindow.png");

		_iapMenuButton.SetButtonSize(_windowSize.X, _windowSize.Y);

		_softCurrencySprite.SetDisplayRectangleSize(50, 50);

		SetRenderWindow(false);

		AddElement(_bg);
		AddElement(_softCurrencySprite);
		AddElement(_hardCurrencySprite);

		AddElement(_softCurrencyText);
		AddElement(_hardCurrencyText);

		AddElement(_iapMenuButton);

		AddElement(_folderSprite);
		AddElement(_folderCount);
		
		// This sets only the targets; the current values stay 0, so the first Update calls count
		// up from zero.
		UpdateCount();
		UpdateText();
		UIInstances.CurrencyWindow = this;
	}

	@Override
	public void Update() {
		super.Update();
		UpdateSoftAmount();
		UpdateHardAmount();
	}

	private void UpdateSoftAmount() {
		if (_currentSoftAmount != _targetSoftAmount) {
			// The step is one twentieth of the remaining gap, but at least 1, so the count eases
			// in without overshooting: 0 toward 1000 moves by 50, then 47, and so on.
			int amount = Math.max((_targetSoftAmount > _currentSoftAmount ? _targetSoftAmount - _currentSoftAmount : _currentSoftAmount - _targetSoftAmount) / 20, 1);
			_currentSoftAmount = _targetSoftAmount < _currentSoftAmount ? _currentSoftAmount - amount : _currentSoftAmount + amount;
			UpdateText();
		}
	}
	
	public static void HideCurrencyWindow() {
		UIInstances.CurrencyWindow._enabled = false;
	}
	
	@Override
	public void Render() {
		if (_enabled) {
			super.Render();
		}
	}

	private void UpdateHardAmount() {
		if (_currentHardAmount != _targetHardAmount) {
			int amount = 1;
			// Large gaps close 90 per frame, then 1 per frame. For example, a gap of 250 goes to
			// 160, then 70, then closes one unit at a time.
			if (Math.abs(_currentHardAmount - _targetHardAmount) > 100) {
				amount = 90;
			}
			_currentHardAmount = _targetHardAmount < _currentHardAmount ? _currentHardAmount - amount : _currentHardAmount + amount;
			UpdateText();
		}
	}

	public void UpdateCount() {
		_targetSoftAmount = LocalData.GetSoft();
		_targetHardAmount = LocalData.GetHard();
		if (LocalData.GeneratorIds.size > 0) {
			_folderCount.SetAlpha(1f);
			_folderSprite.SetAlpha(1f);
			_folderCount.SetText("" + LocalData.GeneratorIds.size);
			_folderCount.CenterOn(115, 245);
		} else {
			_folderCount.SetAlpha(0f);
			_folderSprite.SetAlpha(0f);
		}
	}

	private void UpdateText() {
		// Values above 9999 show thousands truncated to one decimal: 12345 gives floor(123.45)/10
		// = 12.3, shown as "12.3k".
		_softCurrencyText.SetText(_currentSoftAmount > 9999 ? Math.floor(_currentSoftAmount/100f)/10 + "k" : "" + _currentSoftAmount);
		_hardCurrencyText.SetText(_currentHardAmount > 9999 ?  Math.floor(_currentHardAmount/100f)/10 + "k" : "" + _currentHardAmount);

		// The text is re-centred after every change because its width changes with the number of
		// digits.
		_softCurrencyText.CenterOn(_freemiumOffset.X + 108, _freemiumOffset.Y + 32);
		_hardCurrencyText.CenterOn(_premiumOffset.X + 108, _premiumOffset.Y + 31);
	}

	public static void UpdateCurrencies() {
		// Does nothing until a window has been constructed and registered.
		if (UIInstances.CurrencyWindow != null) {
			UIInstances.CurrencyWindow.UpdateCount();
		}
	}
}
