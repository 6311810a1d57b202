/*
 * Heal button anchored near the bottom-right that shows how many of the item with id 11 the user's
 * inventory holds. It starts just below the screen bottom. MakeAvailableInBattle enables it and
 * targets a spot 180 units above the bottom edge, while MakeDisabledInBattle disables it and
 * targets the hidden spot again. Static calls reach the instance registered in UIInstances.
 */
package net.evmerix.ui.window;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButtonHeal;

public class UIWindowAnchorHealButton extends UIWindow {
	
	private static int _itemId = 11;
	private InterpolatingGameSprite _backSprite;
	/**
	 * Starts at 0 to match the initial "0" label, so the label is rewritten only once the amount
	 * differs from 0.
	 */
	private int _lastPotionAmount = 0;
	private UIText _text;
	
	public UIWindowAnchorHealButton() {
		super(Resources.UiScreenSize.X - 170, Resources.UiScreenSize.Y + 20, 100, 100);
		UIInstances.HealButtonWindow = this;
		this.SetRenderWindow(false);
			
		_text = new UIText("0", 100, 115);
				
		UIButtonHeal healButton = new UIButtonHeal(0, 0);
		
		this.AddElement(_backSprite);
		
		this.AddElement(healButton);
		
		this.AddElement(_text);
		
		_enabled = false;
	}
	
	@Override
	public void Render() {
		super.Render();
	}
	
	public static void HideHealButton() {
		if (UIInstances.HealButtonWindow != null) {
			UIInstances.HealButtonWindow._enabled = false;
			// Uses SetPosition rather than SetTargetPosition, unlike MakeBattleHidden.
			UIInstances.HealButtonWindow.SetPosition(Resources.UiScreenSize.X - 170, Resources.UiScreenSize.Y + 20);
		}
	}
	
	public static void ShowHealButton() {
		if (UIInstances.HealButtonWindow != null) {
			UIInstances.HealButtonWindow._enabled = false;
			UIInstances.HealButtonWindow.SetPosition(Resources.UiScreenSize.X - 170, Resources.UiScreenSize.Y + 20);
		}
	}
	
	public static void MakeAvailableInBattle() {
		if (UIInstances.HealButtonWindow != null) {
			UIInstances.HealButtonWindow.MakeBattleAvailable();
		}
	}
	
	public static void MakeDisabledInBattle() {
		if (UIInstances.HealButtonWindow != null) {
			UIInstances.HealButtonWindow.MakeBattleHidden();
		}
	}
	
	private void MakeBattleAvailable() {
		this._enabled = true;
		// The target sits 200 units above the start, so the window moves from Y+20 to Y-180.
		this.SetTargetPosition(Resources.UiScreenSize.X - 170, Resources.UiScreenSize.Y - 180);
	}
	
	private void MakeBattleHidden() {
		this._enabled = false;
		this.SetTargetPosition(Resources.UiScreenSize.X - 170, Resources.UiScreenSize.Y + 20);
	}
	
	@Override
	public void Update() {
		// The count is polled only while the window is enabled, and the label changes only when
		// the amount changes; an amount of 3 shows "x3".
		if (this._enabled) {
			if (_lastPotionAmount != UserInventoryService.GetItemAmount(_itemId)) {
				_lastPotionAmount = UserInventoryService.GetItemAmount(_itemId);
				_text.SetText("x" + _lastPotionAmount);
			}
		}
		super.Update();
	}
	
}
