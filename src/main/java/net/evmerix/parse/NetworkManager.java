package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;
import net.evmerix.data.RecipeLibrary;
import net.evmerix.data.SalesData;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.WorkshopMap;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowAnchorSettingsToggle;
import net.evmerix.ui.window.UIWindowCrafter;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowUserShop;
import net.evmerix.ui.window.UIWindowUserShopBrowser;
import net.evmerix.ui.window.UIWindowWorkshopItems;
import net.evmerix.world.WorldMap;

/**
 * Starts and polls the services, and passes what the services receive on to the game.
 */
public class NetworkManager
{
	private static long _nextRecipeTryTime;

	/** Fetches the crafting recipes (classes/Recipes) into RecipeLibrary.Recipes. */
	private static final BaseService _recipeService = new BaseService()
	{
		@Override
		public void ResponseComplete(Net.HttpResponse httpResponse)
		{
			if (httpResponse.getStatus().getStatusCode() == 200)
			{
				RecipeLibrary library = new Json().fromJson(RecipeLibrary.class, httpResponse.getResultAsString());
				if (library != null && library.results != null) RecipeLibrary.Recipes = library.results;
			}
		}
	};

	public static void Init()
	{
		UserLoginService.AutoLogin();
		SettingsService.GetSettings();
		TimeService.GetTimeMs();
		InventoryService.GetItemData();
		// Items already held from an earlier start of the game in this process are not fetched
		// again, but the new GameManager cleared their timers.
		if (InventoryService.ItemsReceived()) ItemLibraryReceived();
		GetRecipes();
	}

	/**
	 * Called every frame, also while the game is paused.
	 */
	public static void Update()
	{
		UserLoginService.Update();
		UserEconomyService.Update();
		UserInventoryService.Update();
		InventoryService.Update();
		MapNodesService.Update();
		GraphicsService.UpdateGraphicService();
		UserInfoService.UpdateUserInfoService();
		if (!SettingsService.ReceivedSettings()) SettingsService.GetSettings();
		if (RecipeLibrary.Recipes.size == 0) GetRecipes();
		if (Parse.LoggedIn) AchievementService.UpdateAchievementService();
		// The login's request for the player's own sales is dropped while the sales service is busy.
		if (Parse.LoggedIn && !SalesData.MySalesPopulated && !SalesService.IsBusy()) SalesService.GetMySales();
	}

	private static void GetRecipes()
	{
		// Tries are at least 5 s apart.
		if (!_recipeService._busy && TimeUtils.millis() > _nextRecipeTryTime)
		{
			_nextRecipeTryTime = TimeUtils.millis() + 5000;
			_recipeService.MakeHttpGetRequest(Parse.Server + "classes/Recipes");
		}
	}

	public static void UserLoggedIn()
	{
		UserEconomyService.GetEconomy();
		UserCraftingService.GetReceipts();
		// The player's own sales (sold ones wait to be claimed at the shop computer).
		SalesService.GetMySales();
	}

	/**
	 * A new user starts with nothing, so there is nothing to fetch.
	 */
	public static void UserCreated()
	{
		UserEconomyService.UserCreated();
		UserInventoryService.UserCreated();
	}

	public static void UserEconomyReceived(boolean first)
	{
		Logger.Log("economy received" + (first ? " for the first time" : ""));
		UIWindowCurrency.UpdateCurrencies();
		UIWindowWorkshopItems.EconomyUpdated();
	}

	public static void FameUpdated()
	{
		UIWindowAnchorSettingsToggle.UpdateFame();
	}

	public static void UserInfoPopulated()
	{
		IsometricMap.UserInfoPopulated();
	}

	public static void UserInventoryReceived()
	{
		UIWindowAnchorInventoryButton.UpdateInventoryButton();
	}

	public static void UserItemReceived()
	{
		IsometricMap.NetworkUserItemReceivedInstance();
	}

	public static void UserUsedItemReceived()
	{
		UIWindowAnchorInventoryButton.UpdateInventoryButton();
	}

	public static void UserItemError()
	{
		IsometricMap.NetworkUserItemErrorInstance();
	}

	public static void CraftServiceCompleted()
	{
		UIWindowCrafter.CraftServiceCompleted();
		IsometricMap.NetworkCraftingServiceCompletedInstance();
	}

	public static void ClaimReceiptSuccess()
	{
		UIWindowCrafter.CraftServiceCompleted();
	}

	public static void WorkshopItemsReceived()
	{
		Logger.Log("workshop items received");
		// The workshop placed only the items it knew; it is built again with the catalogue.
		IsometricMap.ReceivedUserWorkshop();
	}

	public static void UserWorkshopItemsReceived()
	{
		Parse.ReceivedUserWorkshopItems = true;
		IsometricMap.ReceivedUserWorkshop();
	}

	public static void UserWorkshopItemCreated(UserWorkshopItemData itemCreated)
	{
		WorkshopMap.BuyWorkshopItemSuccess(itemCreated);
	}

	public static void UserWorkshopServiceFailed()
	{
		WorkshopMap.BuyWorkshopItemFailed();
	}

	public static void UserWorkshopServiceCompleted()
	{
		Logger.Log("user workshop service completed");
	}

	public static void WorkshopBillPaySuccess()
	{
		Logger.Log("workshop bill paid");
	}

	public static void SaleClaimed(String objectId)
	{
		UIWindowUserShop.SaleClaimed(objectId);
	}

	public static void PostItemSaleSuccess()
	{
		UIWindowUserShop.SalesPopulated();
	}

	public static void FinishedParsingNewAds()
	{
		UIWindowUserShopBrowser.SalesPopulated();
	}

	public static void FriendlyUserWorkshopParsed()
	{
		Logger.Log("friendly workshop parsed");
	}

	public static void ItemLibraryReceived()
	{
		TimeMechanic.PopulateItemTimeMechanics();
	}

	public static void MapNodesReceived()
	{
		WorldMap.MapNodesReceived();
	}

	public static void IapDataReceived()
	{
		Logger.Log("iap data received");
	}

	public static void RealPricesReceived()
	{
		UIWindowIAP.RealPricesJustPopulated();
	}
}
