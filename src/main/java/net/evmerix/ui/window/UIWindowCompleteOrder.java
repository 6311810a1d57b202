/*
 * Offers to buy missing resources with gems in a centered golden popup. The static
 * PopupRequirement builds the window, fills it through one of the two PopulateRequirement
 * overloads, then queues it. The recipe overload compares recipe requirements with the inventory,
 * shows one icon and count per shortage, and sets the price to the total missing units. The gold
 * overload shows a gold amount with a given price. Both hand their values to the
 * UIButtonCompleteOrder that sits under the money-skinned panel.
 */
package net.evmerix.ui.window;

import java.util.HashMap;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.RecipeData;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonCompleteOrder;

public class UIWindowCompleteOrder extends UIWindow
{
	private static final Point _size = new Point(670,469);
	private UIText _titleText;
	private UIButton _paddingButton;
	private UIButton _outerButton;
	private UIButtonCompleteOrder _completeOrderButton;
	private UIWindow _orderWindow;
	private UIText _descriptionText;
	private UIText _priceText;
	public UIWindowCompleteOrder()
	{
		// Centers the window; on a 1280x720 screen it sits at (305, 125).
		super((Resources.UiScreenSize.X / 2) - (_size.X / 2),(Resources.UiScreenSize.Y / 2) - (_size.Y / 2),_size.X,_size.Y);
		Populate(UIWindow.GOLDEN_SKIN);
		_titleText = new UIText("Spend Gems");
		_titleText.SetToTitleFont();
		_titleText.CenterOn(_size.X/2,24);
		_paddingButton = new UIButton(0,0,0,0);
		// Starts one screen size up and left and spans twice the screen size, so the invisible
		// close button covers the whole screen wherever the window sits.
		_outerButton = new UIButton(-Resources.UiScreenSize.X,-Resources.UiScreenSize.Y,Resources.UiScreenSize.X*2,Resources.UiScreenSize.Y*2);
		_paddingButton.SetAlpha(0f);
		_outerButton.SetAlpha(0f);
		_outerButton.SetCloseParentWindow(true);
	
		int orderWindowWidth = 238;
		int orderWindowHeight = 136;
		// Centers a 238x136 panel 50 pixels above the window bottom: x = 335 - 119 = 216, y = 469
		// - 50 - 136 = 283; the button and the money-skinned window share that rectangle.
		int orderButtonX = (_size.X/2)-(orderWindowWidth/2);
		int orderButtonY = _size.Y-50-orderWindowHeight;
		_completeOrderButton = new UIButtonCompleteOrder(orderButtonX,orderButtonY,orderWindowWidth,orderWindowHeight);
		AddElement(_completeOrderButton);
		_orderWindow = new UIWindow(orderButtonX,orderButtonY,orderWindowWidth,orderWindowHeight);
		_orderWindow.Populate(UIWindow.MONEY_SKIN);
		_orderWindow.SetInterpolationSpeed(2f);
		
		_descriptionText = new UIText("Buy the missing resources:");
		_descriptionText.CenterOn(_size.X/2,100);
		AddElement(_descriptionText);
		AddElement(_orderWindow);
		InterpolatingGameSprite gemSprite = new InterpolatingGameSprite("premium.png",orderButtonX+15,orderButtonY+25);
		AddElement(gemSprite);
		_priceText = new UIText("", orderButtonX+135,orderButtonY+60);
		AddCloseButton();
		AddElement(_priceText);
		AddElement(_titleText);
		AddElement(_paddingButton);
		AddElement(_outerButton);
		Resources.PlaySound("uiin.snd");
		AddBackdrop();
		StartAppearing();
	}
	public void PopulateRequirement(RecipeData recipe, String objectId)
	{
		HashMap<ItemData, Integer> requiredItems = new HashMap<ItemData, Integer>();
		// Each entry needs at least an item id and an amount, and ids missing from ItemLibrary are
		// skipped. The shortage is required minus owned: needing 5 with 2 owned records 3.
		// Requirements already met are left out.
		for(int[] itemRequirement : recipe.requirement)
		{
			if(itemRequirement != null && itemRequirement.length > 1)
			{
				if(ItemLibrary.Items.containsKey(itemRequirement[0]))
				{
					int itemId = itemRequirement[0];
					int requiredAmount = itemRequirement[1];
					int currentInventoryAmount = UserInventoryService.GetItemAmount(itemId);
					if(currentInventoryAmount < requiredAmount)
					{
						requiredItems.put(ItemLibrary.Items.get(itemId), requiredAmount - currentInventoryAmount);
					}
				}
			}
		}
		int gemsNeeded = 0;
		int count = 0;
		int space = 160;
		// Each icon takes 160 pixels, so the row starts half of count*160 left of center: two
		// items give a start of 335 - 160 = 175, with icons at 175 and 335. HashMap iteration
		// order decides which item lands where.
		int startX = (_size.X/2)-(requiredItems.size()*80);
		for(ItemData item: requiredItems.keySet())
		{
			int amountNeeded = requiredItems.get(item);
			// One gem per missing unit; with no shortages, the price is 0.
			gemsNeeded += amountNeeded;
			int x = startX+(count*space);
			int y = 120;
			count++;
			UIText text = new UIText("" + amountNeeded, x + 130, 180);
			InterpolatingGameSprite sprite = new InterpolatingGameSprite(DataFactory.Sprites.get("itemmaster.png"));
			sprite.SetCurrentPosition(x, y);
			sprite.SetTargetPosition(x, y);
			sprite.SetAnimation(new int[]{item.iconId});
			AddElement(sprite);
			AddElement(text);
		}
		_completeOrderButton.Populate(recipe,objectId,gemsNeeded);
		_priceText.SetText("" + gemsNeeded);
	}
	public void PopulateRequirement(int gold, int price)
	{
		// Shows the coin amount centered under the description, and passes both values to the
		// button.
		InterpolatingGameSprite coinSprite = new InterpolatingGameSprite(DataFactory.Sprites.get("coinsmall01.png"),(_size.X/2)-70,180);
		UIText goldText = new UIText("" + gold, (_size.X/2)-10, 190);
		AddElement(goldText);
		AddElement(coinSprite);
		_completeOrderButton.Populate(gold, price);
		_priceText.SetText("" + price);
	}
	public static void PopupRequirement(int soft, int hardprice)
	{
		UIWindowCompleteOrder window = new UIWindowCompleteOrder();
		window.PopulateRequirement(soft, hardprice);
		UserInterface.QueueItem(window);
	}
	public static void PopupRequirement(RecipeData recipe, String objectId)
	{
		UIWindowCompleteOrder window = new UIWindowCompleteOrder();
		window.PopulateRequirement(recipe,objectId);
		UserInterface.QueueItem(window);
	}
}
