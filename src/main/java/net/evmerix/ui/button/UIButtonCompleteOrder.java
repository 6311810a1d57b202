/*
 * Invisible button that, on release, either crafts a recipe paid with hard currency or exchanges
 * hard currency for soft currency, depending on which Populate call ran last. If the hard balance
 * is too low, it opens the purchase menu instead. In every case it closes the parent window and
 * then acts only once per instance.
 */
package net.evmerix.ui.button;

import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.data.RecipeData;
import net.evmerix.parse.UserCraftingService;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowIAP;

public class UIButtonCompleteOrder extends UIButton {

	/**
	 * Never reset, so after the first accepted release, later releases only run the base handling.
	 */
	private boolean _pressed;
	private int _price;
	private RecipeData _recipeData;
	private String _objectId;
	private int _softNeeded;

	public UIButtonCompleteOrder(int x, int y, int width, int height) {
		super(x, y, width, height);
		// Alpha 0 makes the button a transparent hit area over whatever is drawn beneath it.
		_color.a = 0f;
	}
	@Override
	public void Render() {
		super.Render();
	}

	@Override
	public void OnRelease() {
		if (IsUserTouching() && !UserEconomyService.IsBusy() && !_pressed) {
			// For example, with a price of 5 and a hard balance of 4, this opens the purchase menu
			// instead of spending anything.
			if (LocalData.GetHard() >= _price) {
				if (_recipeData != null && _objectId != null) {
					UserCraftingService.CraftWithGems(_recipeData.recipeId, _objectId);
					UserInventoryService.SpendItemsLocally(_recipeData);
					LocalData.SpendHard(_price);
					UIWindowCurrency.UpdateCurrencies();
					Resources.PlaySound("purchase01.snd");
					Resources.PlaySound("premium01.snd");
				} else {
					// This is an exchange!
					if (_softNeeded > 0) {
						UserEconomyService.ExchangeCurrency(_softNeeded);
						Resources.PlaySound("premium01.snd");
					}
				}
				
			} else {
				UIWindowIAP.ShowIAPMenu();
			}
			_pressed = true;
			// Requires a parent window set through SetParent before the button is released.
			_parentWindow.Close();
		}
		super.OnRelease();
	}

	public void Populate(RecipeData recipeData, String objectId, int price) {
		_price = price;
		_recipeData = recipeData;
		_objectId = objectId;
	}

	/**
	 * Clearing the recipe and object id routes the next release into the exchange branch.
	 */
	public void Populate(int soft, int price) {
		_softNeeded = soft;
		_price = price;
		_recipeData = null;
		_objectId = null;
	}

}
