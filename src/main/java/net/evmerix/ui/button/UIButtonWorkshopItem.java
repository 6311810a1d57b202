package net.evmerix.ui.button;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;

import net.evmerix.base.Experience;
import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.UserWorkshopLibrary;
import net.evmerix.data.WorkshopItemData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.MapObjectSize;
import net.evmerix.isomap.PathNodeFinder;
import net.evmerix.isomapobject.WorkshopMapObject;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserWorkshopService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.window.UIWindowAnchorCraftButton;
import net.evmerix.ui.window.UIWindowCompleteOrder;
import net.evmerix.ui.window.UIWindowItemSelect;

//Button for a workshop item in the crafting menu
public class UIButtonWorkshopItem extends UIButton{
	
	private UITutorialHandSprite	_tutorialHandSprite;
	protected UIButton		_useButton;
	protected int			_scrollingPressSensitivity = 20;
	private InterpolatingGameSprite _workshopItemSprite;
	protected boolean 		_scrolling;
	protected WorkshopItemData _itemData;
	protected UIText			_priceText;
	protected UIText			_titleText;
	private UIText				_ownedAmount;
	private UIText				_descriptionText;
	private GameSprite			_goldCoin;
	private boolean				_locked;
	private boolean				_available;

	public UIButtonWorkshopItem(WorkshopItemData itemData) {		
		Populate("iapcard.png");

		_workshopItemSprite = new InterpolatingGameSprite(itemData.spriteName);
		_scrolling = true;
		_itemData = itemData;
		_priceText = new UIText(""+itemData.softCost);
		_titleText = new UIText(itemData.title);
		_priceText.SetColor(new Color(Color.GREEN));
		_ownedAmount = new UIText("");
		
		_descriptionText = new UIText(UIText.GetWrappedText(itemData.description, 12));
		
		//Adjust the item icon size, so it's not too big or small in the UI icon display
		int targetHeight = 180;
		// Only icons taller than 180 are scaled; shorter ones keep their size. The scale comes
		// from this button's frame height. For example, a frame of 240 gives 0.75.
		if(_frameRectangle.height >= targetHeight) {
			float scale = targetHeight/_frameRectangle.height;
			Rectangle rect = _workshopItemSprite.GetDisplayRectangle();
			_workshopItemSprite.SetDisplayRectangleSize((int)(rect.width*scale), (int)(rect.height*scale));
		}
		
		Rectangle rect = _workshopItemSprite.GetDisplayRectangle();			
		// Centers the icon horizontally and puts its bottom edge at y 110.
		_workshopItemSprite.SetPosition((int)(_frameRectangle.width/2f-rect.width/2f),(int)-rect.height+110);			
		_workshopItemSprite.SetAnimation(new int[]{itemData.frame});
		_goldCoin = new GameSprite("coinsmall01.png",(int)(_displayRectangle.width/2),280);
		
		//Set items as locked or unlocked depending on the player level
		_locked = itemData.GetMinimumLevel() > Experience.GetCurrentLevel();
		
		//Make the color red for the price text if the player can't afford the item
		if(LocalData.GetSoft() < itemData.softCost) { 
			_priceText.SetColor(new Color(Color.RED)); 
		}		
		
		if(!_locked) {			
			
			_available = true;
			
			// Build counts and stored amounts apply only when levelLocks has entries. Its size is
			// the number of these items that can be built.
			if(_itemData.levelLocks != null && _itemData.levelLocks.size > 0) {
				int ownedAmount = UserWorkshopLibrary.GetAmountOwned(_itemData.objectId);
				int storedAmount = UserWorkshopLibrary.GetStoredAmount(_itemData.objectId);
				
				// For type 0, stored items take priority over all other states and hide the coin.
				// Having all of them built makes the button unavailable. So does the next slot
				// being above the player's level, but only after one is owned.
				if(_itemData.type == 0) { 
					_ownedAmount.SetText(ownedAmount+"/"+_itemData.levelLocks.size+" Built"); 
					
					if(storedAmount > 0) {
						_priceText.SetText(storedAmount+" Stored");
						_priceText.CenterOn((int)(_displayRectangle.width/2)+88,308);
						_priceText.SetColor(new Color(Color.WHITE));
						_ownedAmount.SetText("");
						_goldCoin.SetAlpha(0);
						
					} else if(ownedAmount == _itemData.levelLocks.size) {
						_available = false;
						_priceText.SetText("");
						_goldCoin.SetAlpha(0);
					} else if(ownedAmount > 0 && itemData.GetSecondLevel() > 0 && itemData.GetSecondLevel() > Experience.GetCurrentLevel()) {
						//The next placeable slot is locked because of a level lock, so let the user know about it here
						_available = false;
						_descriptionText.SetText(UIText.GetWrappedText("Locked until level "+itemData.GetSecondLevel(), 12));
						_descriptionText.SetColor(new Color(Color.RED));
						_priceText.SetText("");
						_goldCoin.SetAlpha(0);
					} 
					
				} else { 					
					// For other types, stored items replace the price. Otherwise the cost is
					// shown.
					if(storedAmount > 0) {
						_priceText.SetText(storedAmount+" Stored");
						_priceText.CenterOn((int)(_displayRectangle.width/2)+88,308);
						_priceText.SetColor(new Color(Color.WHITE)); 
						_ownedAmount.SetText("");
						_goldCoin.SetAlpha(0);
					} else {
						_priceText.SetText(""+itemData.softCost);
						_priceText.CenterOn((int)(_displayRectangle.width/2)+88,308);
					}
				}
			}
			
			// The coin is added only for unlocked items. Elsewhere it is hidden with alpha 0.
			AddElement(_goldCoin);
		} else {
			_available = false;
			
			_descriptionText.SetText(UIText.GetWrappedText("Locked until level "+itemData.GetMinimumLevel(), 12));
			_descriptionText.SetColor(new Color(Color.RED));
			_priceText.SetText("");
			_goldCoin.SetAlpha(0);
		}
		
		_ownedAmount.CenterOn(100,280);
		
		_titleText.CenterOn((int)(_displayRectangle.width/2f),140);
		
		_descriptionText.CenterOn((int)(_displayRectangle.width/2f),220);
				
		// Recenters the price after all branches, whatever text they set.
		_priceText.CenterOn((int)(_displayRectangle.width/2)+88,308);
		AddElement(_ownedAmount);
		AddElement(_priceText);
		AddElement(_titleText);
		AddElement(_descriptionText);
		AddElement(_workshopItemSprite);
		
		//Check to see if this is the first potion pot that has been added to the workshop
		//If it is, then add a tutorial hand to point at it
		TutorialCheck();
	}
	
	public void Render() {
		//Change rendering style if the item is locked
		if(_locked) {
			Resources.SetUiShaderGrayscale();
		}

		super.Render();

		if(_locked) {
			Resources.SetUiShaderDefault();
		} 		
	}
	
	protected boolean PressIsValid(){
		//This variable ensures that the player isn't scrolling, otherwise a press event could occur while scrolling through the selection of items
		return !_scrolling || Math.abs(Resources.GetUiTouchPoint().X - _touchPosition.X) < _scrollingPressSensitivity;
	}
	
	protected void Touched() { 
		if(_parentWindow != null && _itemData != null && _parentWindow instanceof UIWindowItemSelect) {

		}
	}
	
	/**
	 * Only recolors the price against current coins. Lock, stored and built states stay as they
	 * were when the button was built.
	 */
	public void Refresh() {
		if(_itemData != null) {
			//Make the color red for the price text if the player can't afford the item
			if(LocalData.GetSoft() < _itemData.softCost) { 
				_priceText.SetColor(new Color(Color.RED)); 
			} else {
				_priceText.SetColor(new Color(Color.GREEN)); 
			}
		}
	}
	
	/**
	 * For potion pots during the first workshop tutorial, owning one submits the progress id and
	 * removes both hands. Otherwise a single hand is added. The null checks keep it to one.
	 */
	private void TutorialCheck() {
		//Check the name of the item
		if(_itemData.spriteName.equals("potionpot.png")) {
			//The player is on the first tutorial - check to see if they've added an additional potion pot yet or not
			if(!Tutorial.WorkshopTutorialPart1Complete()) {
				//Check to see if they have added another pot or not
				if(UserWorkshopLibrary.GetAmountOwned(_itemData.objectId) > 0) {
					//Remove the tutorial hand - they've built an extra pot
					UserInfoService.SubmitUserProgressId("ws1-tut");
					
					if(_tutorialHandSprite != null) {
						RemoveElement(_tutorialHandSprite);
						_tutorialHandSprite = null;
					}
					
					//Remove the second leg of the first workshop tutorial
					UIWindowAnchorCraftButton.HideTutorialHand();
				} else { //The hand should still be pointing at the pot
					if(_tutorialHandSprite == null) {
						_tutorialHandSprite = new UITutorialHandSprite(160,-180);
						_tutorialHandSprite.SetFlipHorizontal(true);
						AddElement(_tutorialHandSprite);
					}
				}
			} else if(_tutorialHandSprite != null) { //Remove the tutorial hand if it exists
				RemoveElement(_tutorialHandSprite);
				_tutorialHandSprite = null;
			}
		}
	}
	
	protected void Pressed(){	
		// A press needs a parent window, since placement closes it.
		if(_parentWindow != null && _itemData != null && PressIsValid()) {
			if(_available) {
				// Stored items of type 0 or above are placed without checking coins.
				if(_itemData.type >= 0 && UserWorkshopLibrary.GetStoredAmount(_itemData.objectId) > 0) {
					//Place the already collected item
					StartPlacingItem();
				} else if(LocalData.GetSoft() >= _itemData.softCost) {
					if(_available) {
						StartPlacingItem();
						
						//Remove the tutorial hand pointing at the craft button while the potion pot tutorial is running
						if(_itemData.spriteName.equals("potionpot.png")) {
							if(!Tutorial.WorkshopTutorialPart1Complete()) {
								UIWindowAnchorCraftButton.HideTutorialHand();
							}
						}
					}
				} else {
					// Same rounding as the sale card. For example, 150 short asks for 2.
					int softRequired = _itemData.softCost - LocalData.GetSoft();
					UIWindowCompleteOrder.PopupRequirement(softRequired, (int)Math.max(Math.ceil(softRequired/100f), 1));
				}
			}
		}
	}
	
	private void StartPlacingItem() {
		// While the service is busy, nothing happens, not even the sound.
		if(!UserWorkshopService.IsBusy()) {
			Resources.PlaySound("craftingtoggle01.snd");

			//Create a map object for the item so it can be placed
			WorkshopMapObject mapObject = new WorkshopMapObject(_itemData.spriteName);
			// The offset list must hold at least two entries (x, then y).
			mapObject.SetAdditionalOffset(_itemData.offset.get(0).intValue(), _itemData.offset.get(1).intValue());
			mapObject.SetWaitingForServer(true);
			mapObject.SetWorkshopItemData(_itemData);
			
			//Set the map object to the correct size
			if(_itemData.size == 2) {
				mapObject.SetMapObjectSize(MapObjectSize.Square);
			}

			//Get the first available slot
			Point spot = IsometricMap.GetOpenSpot(mapObject.GetMapObjectSize());

			//If there is a spot on the map to place it, then create the workshop item to be placed
			if(spot != null) {
				//Reset any possible damaged green
				PathNodeFinder.ClearForceGreen();
				//Queue this instead to mimic loading an object from the map
				IsometricMap.QueueObject(mapObject, spot.X, spot.Y, false);
				IsometricMap.FocusOn(mapObject);
				mapObject.SetCurrentlySelected();
				mapObject.SetWorkshopItemData(_itemData);
				mapObject.SetOriginalPosition(spot.X,spot.Y);
				IsometricMap.COLOR_OBS = true;

				if(_parentWindow != null) {
					//Close the crafter window if it is still open
					_parentWindow.Close();
				}
			}
		}
	}
	
	public WorkshopItemData GetItemData() {
		return _itemData;
	}

}
