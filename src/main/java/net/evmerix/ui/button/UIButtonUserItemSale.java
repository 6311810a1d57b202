package net.evmerix.ui.button;

import net.evmerix.base.Experience;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.SalesData;
import net.evmerix.parse.SalesService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.UIUserPortrait;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowCompleteOrder;
import net.evmerix.ui.window.UIWindowSellItem;

//This button shows information about the sale from the server along with rendering a price tag overlay
public class UIButtonUserItemSale extends UIButton{
	
	//Sales data related stuff for this button
	private boolean 		_disabled;
	private UITutorialHandSprite	_uiTutorialHandSprite;
	protected UIButton		_useButton;
	protected int			_scrollingPressSensitivity = 20;
	private SalesData 		_salesData;
	protected boolean 		_scrolling;
	protected UIText		_titleText;
	private GameSprite		_itemImage;
	protected UIText		_priceText;
	private GameSprite		_coinImage;
	protected UIText		_amountText;
	private GameSprite 		_soldImage;
	private boolean			_locked;

	/**
	 * Builds either a sale card for a known item or, when the sale is null or its item is not in
	 * the library, the "Sell Item" button.
	 */
	public UIButtonUserItemSale(SalesData saleData) {
		_salesData = saleData;
		Populate("iapcard.png");
		_scrolling = true;

		//Look for the item data in the library, populate text & visuals if it is found
		if(_salesData != null && ItemLibrary.Items.containsKey(_salesData.itemId)) {		
			ItemData item = ItemLibrary.Items.get(_salesData.itemId);			
			_titleText = new UIText(item.title);
			_titleText.CenterOn((int)(_displayRectangle.width/2f),50);
			_itemImage = new GameSprite("itemmaster.png",(int)(_displayRectangle.width/2f)-80,(int)(_displayRectangle.height/2)-100);
			_itemImage.SetAnimation(new int[]{item.iconId});
			
			//Set the price information up
			_priceText = new UIText(""+saleData.softPrice);
			_priceText.CenterOn((int)_displayRectangle.width-80, 315);
			_coinImage = new GameSprite("coinsmall01.png",(int)_displayRectangle.width-150,280);
			AddElement(_titleText); AddElement(_priceText); AddElement(_coinImage); AddElement(_itemImage);
			
			//Set up the amount text in the UI - this is a little offset from the center of the UI
			_amountText = new UIText("x "+saleData.amount,(int)(_displayRectangle.width/2f)+20,(int)(_displayRectangle.height/2f));
			AddElement(_amountText);

			// A sold sale of the player's own shows the sold banner with its price and name moved
			// over it. Someone else's sold sale only gets a small banner.
			if(!saleData.forSale) {
				if(saleData.local) {
					_soldImage = new GameSprite("sold.png",(int)(_displayRectangle.width/2f)-80,(int)(_displayRectangle.height/2)-100);
					AddElement(_soldImage);

					//Rearrange the other existing UI elements to match their new positions over the sold banner
					int x = (int)(_displayRectangle.width/2f)-60;
					int y = (int)(_displayRectangle.height/2f);

					_coinImage.SetRenderPosition(x, y+70);
					_priceText.CenterOn(x+70, y+102);

					//If the item is an outfit, then create a portrait and add it
					if(saleData.outfit != null) {
						UIUserPortrait portrait = new UIUserPortrait(x-55,y-140);
						portrait.SetOutfit(saleData.outfit);
						AddElement(portrait);
					}
					
					//Change the name of the item to the player selected name
					_titleText.SetText(saleData.displayName);
				} else {
					GameSprite soldSprite = new GameSprite("sold.png",100,100);
					AddElement(soldSprite);
				}
			} else if(!saleData.local && item.level > Experience.GetCurrentLevel()){
				_locked = true;
			}
				// Other players' sales that are no longer for sale stay locked, so they render
				// gray and cannot be bought.
				if(!_salesData.forSale && !saleData.local){
				_locked = true;
			}
		} else { //No valid sale - this becomes the button to sell an item
			
			//Check to see if the player has not completed the databox yet and has low level items to sell
			if(!Tutorial.DataboxPart1Complete() && UserInventoryService.HasLowLevelItemsToSell()) {
				Tutorial.ShowDataboxText3();
				AddTutorialHand();
			}	
			
			_titleText = new UIText("Sell\nItem");
			_titleText.SetToTitleFont();
			_titleText.CenterOn((int)(_displayRectangle.width/2f),180);
			AddElement(_titleText);
		}	
	}
	
	public void AddTutorialHand() {
		_uiTutorialHandSprite = new UITutorialHandSprite(-30, -60);
		AddElement(_uiTutorialHandSprite);
	}

	/**
	 * Recomputes _disabled every frame, and Pressed reads the last rendered value. The player's
	 * own sales are grayed only when locked. Other players' sales are also grayed when sold or
	 * busy.
	 */
	public void Render() {
		boolean disable = false;

		if(!_locked){
			if(_salesData != null) {
				if(!_salesData.local) {
					boolean busy = _salesData.busy;
					// Non-short-circuit OR, so both sides are always evaluated.
					if(!_salesData.forSale | busy) {
						disable = true;
					} 
				}
			} 
		}else{
			disable = true;
		}	
		
		_disabled = disable;

		if(_disabled) { 
			Resources.SetUiShaderGrayscale(); 
		}
		
		super.Render();
		
		if(_disabled) { 
			Resources.SetUiShaderDefault(); 
		}
	}

	/**
	 * A press counts only if the touch moved fewer than 20 pixels sideways since it began, so a
	 * swipe through the list does not select a card.
	 */
	protected boolean PressIsValid(){
		//This variable ensures that the player isn't scrolling, otherwise a press event could occur while scrolling through the selection of items
		return !_scrolling || Math.abs(Resources.GetUiTouchPoint().X - _touchPosition.X) < _scrollingPressSensitivity;
	}

	protected void Pressed(){	
		if(PressIsValid()) {
			if(_salesData != null && (_salesData.local || ItemLibrary.Items.containsKey(_salesData.itemId))) { //See if this sale is local to the player
				if(_salesData.local) {
					//The player selected one of their own sales in the sale shop
					//If the item has been sold, then claim the sale for the player
					if(!_salesData.forSale && !_locked) {
						if(!SalesService.IsBusy()) {
							SalesService.ClaimUserSale(_salesData.objectId);
							// Locking after the claim request stops a second claim from being sent
							// and grays the card.
							_locked=true;
						}
					}
					
				} else { //The user has tapped this sale to buy it
					
					//Check to see if the item is for sale and the button hasn't been disabled
					if(_salesData.forSale && !_disabled) {
						//Make sure the user can afford the item, if so, tell the server to buy it them
						if(_salesData.softPrice <= LocalData.GetSoft()) {
							//The player can afford this item - queue the buy request
							SalesService.BuySale(_salesData);
						} else {
							int softRequired = _salesData.softPrice - LocalData.GetSoft();
							// The second value is the shortfall divided by 100, rounded up and at
							// least 1. For example, 250 short gives 3 and 40 short gives 1.
							UIWindowCompleteOrder.PopupRequirement(softRequired, (int)Math.max(Math.ceil(softRequired/100f), 1));
						}
					}
				}
			} else { 
				//This is the button to select an item to be sold (by game item)
				UserInterface.QueueItem(new UIWindowSellItem());
			}
		}
	}
	
	public String GetObjectId() {
		// The sell-item button has no sale, so it reports an empty id rather than null.
		return _salesData != null ? _salesData.objectId : "";
	}
	
	//Moves the button's target position left by x
	public void ShiftLeft(int x) {
		// Shifts from the current position, not from the existing target.
		SetTargetPosition(_position.X-x,_position.Y);
	}

}
