/*
 * Keeps the list of open UI windows, updates and renders them, and routes touch input to at most
 * one captured button at a time. Windows are added through a queue that is flushed at the start of
 * each update pass, so callers can queue a window while the list is being iterated. Touches that
 * no button captures fall through to the current map. Static methods reach the most recently
 * constructed instance through Instance.
 */
package net.evmerix.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameManager;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.window.UIWindow;
import net.evmerix.ui.window.UIWindowAchievements;
import net.evmerix.ui.window.UIWindowExitGame;
import net.evmerix.ui.window.UIWindowExitMap;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowOptions;
import net.evmerix.ui.window.UIWindowTextbox;

public class UserInterface{
	
	private Array<UIWindow> _windows;
	private Array<UIWindow> _queuedItems;
	private UIButton _currentlyTouchedButton;
	
	/**
	 * Set by the constructor; QueueItem and OnPause do nothing while it is null.
	 */
	public static UserInterface Instance;
	
	public UserInterface(){
		Instance = this;
		_windows = new Array<UIWindow>();
		_queuedItems = new Array<UIWindow>();
	}
	
	public static void UpdateNetworkStatus(String message){
		
	}
	
	public void RemoveElement(UIWindow uiWindow) {
		if (_windows.contains(uiWindow, true)){
			_windows.removeValue(uiWindow, true);
		}
	}
	
	
	public void Update(){
		UpdateWindows();
		
		// While a button is captured, it gets HoldingUpdate on every frame the screen is touched.
		// On the first frame without a touch it gets OnRelease and is released. Only when no
		// button is captured does the map receive touch input.
		if (_currentlyTouchedButton != null){
			if (Gdx.input.isTouched()){
				_currentlyTouchedButton.HoldingUpdate();
			}else if (_currentlyTouchedButton != null){
				_currentlyTouchedButton.OnRelease();
				_currentlyTouchedButton = null;
			}
		} else {
			GameManager.CurrentMapTouchInput();
		}
	}
	
	private void UpdateWindows(){
		// Queued windows join the end of the list before iteration, so they become the topmost
		// windows from this frame on.
		if (_queuedItems.size > 0){
			for(UIWindow w : _queuedItems){
				_windows.add(w);
			}
			_queuedItems.clear();
		}
		
		// Walks from the last window down, so the topmost window gets the first chance at a new
		// touch. After a button is captured, the windows below are still updated but not checked.
		// New touches are ignored entirely while a textbox waits for a tap.
		for(int i = _windows.size - 1; i >= 0; i--){
			UIWindow w = _windows.get(i);
			w.Update();
			
			if (_currentlyTouchedButton == null){
				if (!UIWindowTextbox.WaitingForTap()){
					if (Gdx.input.justTouched()){
						_currentlyTouchedButton = w.GetButtonPressed();
						if (_currentlyTouchedButton != null){
							_currentlyTouchedButton.OnTouch();
						}
					}
				}
			}
		}

	}
	
	public static void QueueItem(UIWindow queuedItem) {
		if (Instance != null) {
			Instance._queuedItems.add(queuedItem);
		}
	}

	/**
	 * Draws in list order, the reverse of the touch order, so the window that receives touches
	 * first is drawn last.
	 */
	public void Render() {
		for(UIWindow w : _windows){
			w.Render();
		}
	}

	/**
	 * Moving the window to the end of the list makes it both the first to receive touches and the
	 * last drawn. Windows that are not in the list are left untouched.
	 */
	public void PutOnTop(UIWindow item) {
		if (_windows.contains(item, true)){
			_windows.removeValue(item, true);
			_windows.add(item);
		}
	}
	
	/**
	 * Does nothing while loading. Otherwise it hands the back press to the first enabled window in
	 * this order: options, waiting textbox, exit map, purchase menu, achievements. If none of them
	 * is enabled, it opens the exit-game menu.
	 */
	public static void HandleBackButtonPressed() {
		if (!UIWindowLoading.IsEnabled()){
			if (UIWindowOptions.IsEnabled()){
				UIWindowOptions.DisableOptions(true);
			} else if (UIWindowTextbox.WaitingForTap()){
				UIWindowTextbox.BackButtonPressed();
			}else if (UIWindowExitMap.IsEnabled()){
				UIWindowExitMap.BackButtonPressed();
			}else if (UIWindowIAP.IsEnabled()){
				UIWindowIAP.BackButtonPressed();
			}else if (UIWindowAchievements.IsEnabled()){
				UIWindowAchievements.BackButtonPressed();
			}else{
				UIWindowExitGame.ShowExitMenu();
			}
		}
	}

	/**
	 * Only windows already in the list are paused; windows still waiting in the queue do not get
	 * the call.
	 */
	public static void OnPause() {
		if (Instance != null){
			for(UIWindow w : Instance._windows){
				w.OnPause();
			}
		}
	}
}
