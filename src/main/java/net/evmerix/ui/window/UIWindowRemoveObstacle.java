/*
 * Confirmation window for clearing an obstacle from the map. The constructor reads the "obs"
 * settings to decide whether the obstacle is paid off with soft currency or cleared with one item,
 * works out any hard-currency cost for a shortfall, and lays out the matching text, icon and
 * confirm button. The anonymous confirm button reuses the fields computed here (_bill, _price,
 * _itemId, _softCost, _hardCost) both to draw its label and, when pressed, to spend currency or
 * the item, report the clear to UserInfoService, refresh the map object and close.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;

import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.SettingsData;
import net.evmerix.isomapobject.ObstacleMapObject;
import net.evmerix.parse.SettingsService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;

public class UIWindowRemoveObstacle extends UIWindow
{
	private static Point _size = new Point(536, 400 + 69);
	private static Point _windowPosition = new Point	(Resources.UiScreenSize.X/2 - _size.X/2, Resources.UiScreenSize.Y/2 - _size.Y/2);
	private int _price;
	private int _itemId;
	private MapObjectData _mapObjectData;
	private UIText _descriptionText, _countText;
	private boolean _bill;
	private int _softCost, _hardCost;
	
	private GameSprite _coinSprite;
	
	private UIButton _paddingButton, _outerButton, _confirmButton;
	
	public UIWindowRemoveObstacle(final ObstacleMapObject obstacleMapObject, MapObjectData mapObjectData)
	{
		super(_windowPosition.X, _windowPosition.Y, _size.X, _size.Y);
		GameSprite icon = new GameSprite("itemmaster.png");
		_price = 0;
		_itemId = -1;
		_mapObjectData = mapObjectData;
		// The obstacle kind is chosen from substrings of the sprite name, checked in this order.
		// "bill" sets a soft price from n1, and the others pick an item id from n2, n3 or n4.
		// Without the setting or a match, the price stays 0 and the item id stays -1.
		if (SettingsService.Settings.containsKey("obs"))
		{
			SettingsData data = SettingsService.Settings.get("obs");
			if (_mapObjectData.spriteName.contains("bill"))
			{
				_price = (int) data.n1;
			}
			else if (_mapObjectData.spriteName.contains("rubble"))
			{
				_itemId = (int) data.n2;
			}
			else if (_mapObjectData.spriteName.contains("marttools"))
			{
				_itemId = (int) data.n3;
			}
			else if (_mapObjectData.spriteName.contains("pizza"))
			{
				_itemId = (int) data.n4;
			}
			
		}
		ItemData itemDat = null;
		if (_itemId >= 0 && ItemLibrary.Items.containsKey(_itemId))
		{
			int iconId = ItemLibrary.Items.get(_itemId).iconId;
			icon.SetAnimation(new int[]{iconId});
			icon.CenterOn(_width/2 + 100, 240);
			itemDat = ItemLibrary.Items.get(_itemId);
		}
		else
		{
			icon.SetAlpha(0f);
		}
		int amount = UserInventoryService.GetItemAmount(_itemId);
		Logger.Log(_itemId);
		_descriptionText = new UIText("");
		_countText = new UIText("");
		_bill = _price > 0;
		_softCost = 0;
		_hardCost = 0;
		if (_bill)
		{
			
			_bill = true;
			_descriptionText.SetText("Pay bills with:");
			_countText.SetText(""+_price);
			// For a shortfall, the missing soft amount is charged in hard currency at 100 soft per
			// unit, rounded up and at least 1. For example, price 350 with 120 soft leaves 230
			// missing, so the hard cost is ceil(2.3)=3, and since 120 >= 100 all 120 soft is spent
			// too. With 80 soft the hard cost is ceil(2.7)=3 and no soft is taken.
			if (LocalData.GetSoft() < _price)
			{
				_countText.SetColor(new Color(Color.RED));
				int prc = (int) (_price - LocalData.GetSoft());
				_hardCost = (int) Math.max(Math.ceil(prc/100f), 1);
				
				if (LocalData.GetSoft() >= 100)
				{
					_softCost = LocalData.GetSoft();
				}
				else
				{
					_softCost = 0;
				}
			}
			else
			{
				_hardCost = 0;
				_softCost = _price;
			}
		}
		else
		{
			_hardCost = 0;
			_softCost = 0;
			_descriptionText.SetText("Clear obstacle with:");
			_countText.SetText(amount + " / 1");
			if (amount < 1)
			{
				// Without item data there is nothing to show or price, so the window closes and
				// the constructor returns before any buttons are built.
				if (itemDat == null)
				{
					Close();
					return;
				}
				_countText.SetColor(new Color(Color.RED));
				// The missing item is priced as softprice*10 soft, converted to hard at 100 per
				// unit, rounded up and at least 1. A softprice of 25 gives 250 and a hard cost of
				// 3.
				int prc = (int) (itemDat.softprice*10);
				_hardCost = (int) Math.max(Math.ceil(prc /100f), 1);
				
			}
		}
		_coinSprite = new GameSprite("coin01.png");
		_coinSprite.MakeRotational();
		_coinSprite.SetRotationalScale(0.5f, 0.5f);
		_coinSprite.SetRenderPosition(_width/2 - 90, 160);
		_descriptionText.CenterOn(_size.X / 2, 125);
		_paddingButton = new UIButton(0, 0, _size.X, _size.Y);
		// Spans twice the screen size starting one screen left and up of the window, so touches
		// around the window land on it and close the window.
		_outerButton = new UIButton(-Resources.UiScreenSize.X,-Resources.UiScreenSize.Y,Resources.UiScreenSize.X*2,Resources.UiScreenSize.Y*2);
		_paddingButton.SetAlpha(0f);
		_outerButton.SetAlpha(0f);
		_outerButton.SetCloseParentWindow(true);
		
		_confirmButton = new UIButton("accessbutton.png", _size.X / 2 - 90, _size.Y - 120)
		{
			@Override
			protected void SetupButton()
			{
				// The label mirrors Pressed: "ok" when the player can pay in full, one premium
				// price when only hard currency is spent, and otherwise both the hard and the soft
				// amounts.
				if (_bill)
				{
					
					if (LocalData.GetSoft() >= _price)
					{
						UIText text = new UIText("ok");
						text.SetToTitleFont();
						text.CenterOn(90, 60);
						AddElement(text);
					}
					else if (_hardCost > 0 && _softCost == 0)
					{
						UIText priceText = new UIText(""+_hardCost, 95, 25);
						GameSprite coinSprite = new GameSprite("premiumsmall.png", 35, 20);
						AddElement(coinSprite);
						AddElement(priceText);
					}
					else
					{
						UIText priceText = new UIText(""+_hardCost, 85, 5);
						GameSprite coinSprite = new GameSprite("premiumsmall.png", 28, 0);
						AddElement(coinSprite);
						AddElement(priceText);
						
						UIText priceText2 = new UIText(""+_softCost, 85, 55);
						GameSprite coinSprite2 = new GameSprite("coinsmall01.png", 30, 45);
						AddElement(coinSprite2);
						AddElement(priceText2);
					}
				}
				else if (_itemId >= 0)
				{
					// The item count is read again here, so the label reflects the inventory at
					// the moment the button is set up.
					int amount = UserInventoryService.GetItemAmount(_itemId);
					if (amount > 0)
					{
						UIText text = new UIText("ok");
						text.SetToTitleFont();
						text.CenterOn(90, 60);
						AddElement(text);
						
					}
					else
					{
						UIText priceText = new UIText(""+_hardCost, 95, 25);
						GameSprite coinSprite = new GameSprite("premiumsmall.png", 35, 20);
						AddElement(coinSprite);
						AddElement(priceText);
						
						
						
					}
				}
				
				
			}

			@Override
			protected void Pressed()
			{
				// Here _price > 0 matches _bill. Each successful branch reports the clear with a
				// flag that is true only when hard currency was spent, refreshes the obstacle,
				// sets _closeParentWindow and calls Close.
				if (_price > 0)
				{
					if (LocalData.GetSoft() < _price)
					{
						
						// If there is not enough premium currency for the shortfall, the in-app
						// purchase menu opens and the obstacle stays in place.
						if (_hardCost > LocalData.GetHard())
						{
							UIWindowIAP.ShowIAPMenu();
						}
						else
						{
							
							LocalData.SpendSoft(_softCost);
							LocalData.SpendHard(_hardCost);
							UIWindowCurrency.UpdateCurrencies();
							Resources.PlaySound("purchase01.snd");
							UserInfoService.ClearUserWorkshopObstacle(ObstacleMapObject.GetObstacleId(_mapObjectData),
									true);
							obstacleMapObject.RefreshState(true);
							_closeParentWindow = true;
							Close();
						}
					}
					else
					{
						LocalData.SpendSoft(_softCost);
						UIWindowCurrency.UpdateCurrencies();
						Resources.PlaySound("purchase01.snd");
						UserInfoService.ClearUserWorkshopObstacle(ObstacleMapObject.GetObstacleId(_mapObjectData),
								false);
						obstacleMapObject.RefreshState(true);
						_closeParentWindow = true;
						Close();
					}
					
				}
				else
				{
					int amount = UserInventoryService.GetItemAmount(_itemId);
					if (amount < 1)
					{
						if (_hardCost > LocalData.GetHard())
						{
							UIWindowIAP.ShowIAPMenu();
						}
						else
						{
							LocalData.SpendHard(_hardCost);
							UIWindowCurrency.UpdateCurrencies();
							Resources.PlaySound("purchase01.snd");
							UserInfoService.ClearUserWorkshopObstacle(ObstacleMapObject.GetObstacleId(_mapObjectData),
									true);
							obstacleMapObject.RefreshState(true);
							_closeParentWindow = true;
							Close();
						}
						
					}
					else
					{
						UserInventoryService.SpendItemsLocally(_itemId, 1);
						UserInfoService.ClearUserWorkshopObstacle(ObstacleMapObject.GetObstacleId(_mapObjectData),						false);
						obstacleMapObject.RefreshState(true);
						_closeParentWindow = true;
						Resources.PlaySound("purchase01.snd");
						Close();
					}
				}
				

			}
		};
		AddCloseButton();
		AddElement(_confirmButton);
		AddElement(_descriptionText);
		AddElement(_countText);
		AddElement(_paddingButton);
		AddElement(_outerButton);
		// Item obstacles show the item icon with the have/need count under it, and bill obstacles
		// show the coin sprite and the price.
		if (_itemId >= 0)
		{
			AddElement(icon);
			_countText.CenterOn(_width/2, 240);
		}
		else
		{
			AddElement(_coinSprite);
			_countText.SetPosition(_width/2, 200);
		}
		Resources.PlaySound("uiin.snd");
		AddBackdrop();
		StartAppearing();
	}
	
	
}
