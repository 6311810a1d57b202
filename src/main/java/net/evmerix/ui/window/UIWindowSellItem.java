/*
 * Lets the player pick an owned item, choose how many to sell and at what asking price, then post
 * the sale. ItemPressed picks a default amount from the owned count, and UpdateText derives a
 * per-unit cap of twice the item's softprice, a total cap for the chosen amount, and a starting
 * price of half that total. The plus and minus buttons then move the amount and price within those
 * bounds, and any amount change resets the price to half the new total. The text and sprite fields
 * these methods write to are created in SetupItems. While databox tutorial part 1 is incomplete
 * and low-level items exist, a tutorial hand and tutorial text are shown.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameSprite;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.parse.SalesService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.button.UIButton;

public class UIWindowSellItem extends UIWindowItemSelect {

	private ItemData _selectedItem;
	private GameSprite _selectedItemSprite;
	private UIText _amountText;
	private UIText _priceText;
	private GameSprite _coinSprite;
	private UIButton _pricePlusButton;
	private UIButton _priceMinusButton;
	private UIButton _amountPlusButton;
	private UIButton _amountMinusButton;
	private UIButton _sellButton;
	
	/**
	 * Asking price, kept between 1 and _totalSellCap by every change except the clamp's own edge
	 * cases.
	 */
	private int _sellPrice;
	private int _amountToSell;
	/**
	 * Per-unit cap, twice the item's softprice; _totalSellCap is this times _amountToSell, so it
	 * is always even.
	 */
	private int _sellCap;
	private int _totalSellCap;
	
	private int _amountOwned;
	
	public UIWindowSellItem() {
		super();
	}
	
	@Override
	public void ItemPressed(ItemData itemData) {
		// Items missing from the inventory count as 0 owned.
		_amountOwned = UserInventoryService.Inventory.containsKey(itemData.itemId) ? UserInventoryService.Inventory.get(itemData.itemId) : 0;
		// The default amount is chosen only when a different item is pressed, so pressing the same
		// item again keeps the amount the player set. For example, 25 owned gives 10, 7 owned
		// gives 7 / 2 = 3, and 1 or 0 owned gives 1.
		if (_selectedItem != itemData) {
			if (_amountOwned >= 20) {
				_amountToSell = 10;
			} else if (_amountOwned > 1) {
				_amountToSell = _amountOwned / 2;
			} else {
				_amountToSell = 1;
			}
		}
		_selectedItem = itemData;
		UpdateText(itemData);
	}
	
	@Override
	public void UpdateText(ItemData item) {
		_selectedItem = item;
		// Example: softprice 15 gives a cap of 30, and 3 units give a total of 90 and a starting
		// price of 45. Because the total is even, halving it is exact.
		_sellCap = item.softprice * 2;
		_totalSellCap = _sellCap * _amountToSell;
		_amountText.SetText("x " + _amountToSell);
		_sellPrice = MathUtils.clamp(_totalSellCap / 2, 1, _totalSellCap);
		_selectedItemSprite.SetAnimation(_selectedItem.iconId);
		_titleText.SetText(_selectedItem.title);
		// The title is re-centred because its width changes with each item's title.
		_titleText.CenterOn(Resources.UiScreenSize.X / 2, (Resources.UiScreenSize.Y / 2) - _height / 2);
		_priceText.SetText(_sellPrice + "");
	}
	
	@Override
	public void ItemTouched(ItemData itemData) {
		// Don't do anything. We'll handle the selection in the ItemPressed function
	}

	@Override
	protected void SetupItems() {
		// These are the defaults before any item has been pressed. They match the initial "x 1"
		// and "1" labels.
		_amountToSell = 1;
		_sellPrice = 1;
		
		int amountX = ((Resources.UiScreenSize.X / 2) - 120);
		int amountY = (Resources.UiScreenSize.Y / 2) - _height / 2 + 40;
		
		_selectedItemSprite = new GameSprite("itemmaster.png", amountX - 150, amountY - 40);
		
		_amountText = new UIText("x 1", amountX, amountY);
		int priceX = ((Resources.UiScreenSize.X / 2) + 90);
		int priceY = (Resources.UiScreenSize.Y / 2) - _height / 2 + 40;
		_priceText = new UIText("1", priceX, priceY);
		_coinSprite = new GameSprite("coinsmall01.png", priceX - 80, priceY);
		
		AddElement(_selectedItemSprite);
		AddElement(_amountText);
		AddElement(_priceText);
		AddElement(_coinSprite);
		
		// The price plus and minus buttons sit below the price text. The amount buttons sit the
		// same way below the amount text.
		_pricePlusButton = new UIButton("plusminus.png", priceX + 35, priceY + 50) {
			@Override
			protected void SetupButton() {
				// Frame 1 of the shared plusminus sheet is the plus sign. The minus buttons keep
				// the default frame.
				SetAnimation(1);
			}
			@Override
			protected void DelayedHold() {
				// Each hold tick adds 1. While the button's _heldCooldown is below 25, it also
				// adds 1% of the total cap and sets the cooldown back to 25. With a total cap of
				// 300 the extra step is 3, and below 100 it floors to 0.
				IncreasePrice();
				if (_heldCooldown < 25) {
					HeldIncreasePrice();
					_heldCooldown = 25;
				}
			}
			@Override
			protected void Pressed() {
				IncreasePrice();
				Resources.PlaySound("craftselect01.snd");
			}
		};
		_priceMinusButton = new UIButton("plusminus.png", priceX - 40, priceY + 50) {
			@Override
			protected void DelayedHold() {
				DecreasePrice();
				if (_heldCooldown < 25) {
					HeldDecreasePrice();
					_heldCooldown = 25;
				}
			}
			@Override
			protected void Pressed() {
				DecreasePrice();
				Resources.PlaySound("craftselect01.snd");
			}
		};
		_amountPlusButton = new UIButton("plusminus.png", amountX + 35, amountY + 50) {
			@Override
			protected void SetupButton() {
				SetAnimation(1);
			}
			@Override
			protected void DelayedHold() {
				IncreaseAmount();
			}
			@Override
			protected void Pressed() {
				IncreaseAmount();
				Resources.PlaySound("craftselect01.snd");
			}
		};
		_amountMinusButton = new UIButton("plusminus.png", amountX - 40, amountY + 50) {
			@Override
			protected void DelayedHold() {
				DecreaseAmount();
			}
			@Override
			protected void Pressed() {
				DecreaseAmount();
				Resources.PlaySound("craftselect01.snd");
			}
		};
		_sellButton = new UIButton("accessbutton.png", priceX + 150, priceY) {
			@Override
			protected void SetupButton() {
				UIText text = new UIText("Sell");
				text.SetToTitleFont();
				text.CenterOn(90,70);
				AddElement(text);
			}
			@Override
			protected void Pressed() {
				// Only with a selection is the sale posted, the items removed from the local
				// inventory and the window closed.
				if (_selectedItem != null) {
					SalesService.PostUserItemSale(_selectedItem.itemId, _amountToSell, _sellPrice);
					UserInventoryService.SpendItemsLocally(_selectedItem.itemId, _amountToSell);
					Finish();
					Resources.PlaySound("bagclose01.snd");
				}

				// This tutorial step runs whether or not an item was selected. It records the
				// "db1-tut" progress id and refreshes the map and shop.
				if (!Tutorial.DataboxPart1Complete()) {
					if (UserInventoryService.HasLowLevelItemsToSell()) {
						UserInfoService.SubmitUserProgressId("db1-tut");
						IsometricMap.NetworkCraftingServiceCompletedInstance();
						UIWindowUserShop.SalesPopulated();
						Resources.PlaySound("bagclose01.snd");
					}
				}
			}
		};
		AddElement(_pricePlusButton);
		AddElement(_priceMinusButton);
		AddElement(_amountPlusButton);
		AddElement(_amountMinusButton);
		AddElement(_sellButton);
		
		super.SetupItems();
		
		// Databox Tutorial
		if (!Tutorial.DataboxPart1Complete()) {
			if (UserInventoryService.HasLowLevelItemsToSell()) {
				_showTutorialText = true;
				AddTutorialHand();
			}
		}
	}
	
	private void Finish() {
		Close();
	}
	
	private void IncreaseAmount() {
		if (_selectedItem != null) {
			// The amount stays between 1 and the smaller of the owned count and 10. The price is
			// then reset to half the new total, which discards any manual price. Example: going
			// from 3 to 4 units of a 30-cap item gives a total of 120 and a price of 60.
			_amountToSell = MathUtils.clamp(_amountToSell + 1, 1, Math.min(_amountOwned, 10));
			_amountText.SetText("x " + _amountToSell);
			_totalSellCap = _sellCap * _amountToSell;
			_sellPrice = MathUtils.clamp(_totalSellCap / 2, 1, _totalSellCap);
			_priceText.SetText(_sellPrice + "");
		}
	}
	
	private void DecreaseAmount() {
		if (_selectedItem != null) {
			_amountToSell = MathUtils.clamp(_amountToSell - 1, 1, Math.min(_amountOwned, 10));
			_amountText.SetText("x " + _amountToSell);
			_totalSellCap = _sellCap * _amountToSell;
			_sellPrice = MathUtils.clamp(_totalSellCap / 2, 1, _totalSellCap);
			_priceText.SetText(_sellPrice + "");
		}
	}
	
	private void IncreasePrice() {
		if (_selectedItem != null) {
			// A single press moves the price by 1, bounded by 1 and the total cap.
			_sellPrice = MathUtils.clamp(_sellPrice + 1, 1, _totalSellCap);
			_priceText.SetText(_sellPrice + "");
		}
	}
	
	private void HeldIncreasePrice() {
		if (_selectedItem != null) {
			// The held step is 1% of the total cap, rounded down. It is added on top of the plain
			// +1 from DelayedHold.
			_sellPrice = MathUtils.clamp(_sellPrice + MathUtils.floor(_totalSellCap * .01f), 1, _totalSellCap);
			_priceText.SetText(_sellPrice + "");
		}
	}
	
	private void DecreasePrice() {
		if (_selectedItem != null) {
			_sellPrice = MathUtils.clamp(_sellPrice - 1, 1, _totalSellCap);
			_priceText.SetText(_sellPrice + "");
		}
	}
	
	private void HeldDecreasePrice() {
		if (_selectedItem != null) {
			_sellPrice = MathUtils.clamp(_sellPrice - MathUtils.floor(_totalSellCap * .01f), 1, _totalSellCap);
			_priceText.SetText(_sellPrice + "");
		}
	}
	
	private boolean _showTutorialText;
	private UITutorialHandSprite _uiTutorialHandSprite;
	
	public void AddTutorialHand() {
		// The hand is drawn at a fixed UI position, and Render draws it whenever it exists.
		_uiTutorialHandSprite = new UITutorialHandSprite(700, 90);

		AddElement(_uiTutorialHandSprite);
	}
	
	@Override
	protected Array<ItemData> GetListOfOwnedItems() {
		Array<ItemData> itemList = new Array<ItemData>();
		for(int itemId : UserInventoryService.Inventory.keySet()) {
			if (UserInventoryService.Inventory.get(itemId) > 0) {
				if (ItemLibrary.Items.containsKey(itemId)) {
					ItemData itemData = ItemLibrary.Items.get(itemId);
					itemList.add(itemData);
				}
			}
		}
		if (itemList.size > 1) {
			itemList.sort(_itemLevelSorter);
		}
		
		return itemList;
	}
	
	@Override
	public void Update() {
		super.Update();
		
		CheckTutorialText();
	}
	
	private void CheckTutorialText() {
		// Databox Tutorial Part 1
		if (_showTutorialText) {			
			Tutorial.ShowDataboxText3();	
			_showTutorialText = false;
		}
	}
	
	@Override
	public void Render() {
		super.Render();
		
		// With no item selected, all of the sell controls are drawn in grayscale. The shader is
		// set back to default afterwards so later UI is unaffected.
		if (_selectedItem == null) {
			Resources.SetUiShaderGrayscale();
		}
		
		_selectedItemSprite.Render();
		_sellButton.Render();
		_amountText.Render();
		_priceText.Render();
		_coinSprite.Render();
		_pricePlusButton.Render();
		_priceMinusButton.Render();
		_amountPlusButton.Render();
		_amountMinusButton.Render();
		 
		if (_uiTutorialHandSprite != null) {
			_uiTutorialHandSprite.Render();
		}
		
		if (_selectedItem == null) {
			Resources.SetUiShaderDefault();
		}
	}
	
	@Override
	public void Close() {
		super.Close();
	}
}
