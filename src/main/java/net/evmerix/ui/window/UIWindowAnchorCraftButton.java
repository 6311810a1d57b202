/*
 * Bottom-left anchor holding the crafting toggle button, drawn without a frame and hidden until
 * ShowCraftingToggle enables it. The instance registers itself in UIInstances so the static show
 * and hide calls can reach it. Showing it also adds or removes a pointing tutorial hand, depending
 * on workshop tutorial progress.
 */
package net.evmerix.ui.window;

import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.button.UIButtonCraftingToggle;

public class UIWindowAnchorCraftButton extends UIWindow {
	
	private UITutorialHandSprite _tutorialHandSprite;
	
	public UIWindowAnchorCraftButton() {
		super(0, Resources.UiScreenSize.Y - 130, 128, 128);
		UIInstances.CraftButtonWindow = this;
		this.SetRenderWindow(false);
		UIButtonCraftingToggle inventoryButton = new UIButtonCraftingToggle(0,0);
		AddElement(inventoryButton);
		
		// While disabled, the window neither renders nor reports pressed buttons.
		_enabled = false;
	}
	
	@Override
	public void Render() {
		if (this._enabled) {
			super.Render();
		}
	}
	
	public static void HideCraftingToggle() {
		if (UIInstances.CraftButtonWindow != null) {
			UIInstances.CraftButtonWindow._enabled = false;
		}
	}
	private void TutorialCheck(){
		// The hand is created once and kept while part 1 of the workshop tutorial is incomplete,
		// then removed once that part is done.
		if (!Tutorial.WorkshopTutorialPart1Complete()){
			if (this._tutorialHandSprite == null){
				this._tutorialHandSprite = new UITutorialHandSprite(60, -80);
				this._tutorialHandSprite.SetFlipHorizontal(true);
				AddElement(_tutorialHandSprite);
			}	
		}		
		else if (this._tutorialHandSprite != null){
			this.RemoveElement(this._tutorialHandSprite);
			this._tutorialHandSprite = null;
		}
	}
	/**
	 * Removes the hand at once; the next ShowCraftingToggle adds it back if the tutorial is still
	 * incomplete.
	 */
	public static void HideTutorialHand(){
		if (UIInstances.CraftButtonWindow != null && UIInstances.CraftButtonWindow._tutorialHandSprite != null){
			UIInstances.CraftButtonWindow.RemoveElement(UIInstances.CraftButtonWindow._tutorialHandSprite);
			UIInstances.CraftButtonWindow._tutorialHandSprite = null;
		}
	}
	
	public static void ShowCraftingToggle() {
		if (UIInstances.CraftButtonWindow != null) {
			UIInstances.CraftButtonWindow._enabled = true;
			UIInstances.CraftButtonWindow.TutorialCheck();
		}
	}
}
