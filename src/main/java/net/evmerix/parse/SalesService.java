/*
 * Lets the client post, buy, list and claim item sales and player ads by sending JSON bodies to
 * server functions on one shared SalesService. Every response arrives in ResponseComplete, which
 * picks its handler by the "name:success:" marker in the body. Static fields carry context from a
 * request to its response: the sale being bought, the user whose sales were asked for, and the
 * item just posted for sale. Each public request method returns without sending while the shared
 * instance reports busy, and GetLatestAds also waits out its own cooldown.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.RemoteUserData;
import net.evmerix.data.SalesData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.window.UIWindowCurrency;

public class SalesService extends BaseService {
	private static SalesData _saleInQueue;
	private static RemoteUserData _userAdInSalesQueue;
	private static long _nextAdRefreshTime;
	/**
	 * 180 * 1000 = 180000 ms, so GetLatestAds sends at most one request every three minutes.
	 */
	private static final int _cooldownMilliseconds = 180 * 1000;
	
	static{
		// Runs once, when the class is first initialised; the static methods below reach the
		// service only through Parse.SalesServiceInstance.
		Parse.SalesServiceInstance = new SalesService();
	}
	
	public static boolean IsBusy() {
		return Parse.SalesServiceInstance._busy;
	}
	
	public SalesService(){
	}
	
	/**
	 * The body is built before the busy check, so a busy service only drops the send. Example:
	 * itemId 12 and lvl 3 give {"outfit": <serialized outfit>,"itemId": 12,"lvl": 3,"name":
	 * "<display name>"}. ResponseComplete also calls this after a sale is posted.
	 */
	public static void PostUserAd(int itemId, int lvl){
		String _arguments = "{";
		_arguments += "\"outfit\": " + LocalData.GetSerializedOutfit() + ",";
		_arguments += "\"itemId\": " + itemId + ",";
		_arguments += "\"lvl\": " + lvl + ",";
		_arguments += "\"name\": \"" + LocalData.GetDisplayName() + "\"";
		_arguments += "}";
		
		if(!Parse.SalesServiceInstance._busy){
			Logger.Log("posting user ad: " + _arguments);
			Parse.SalesServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/postUserAd", _arguments);
		}
	}
	
	public static void ClaimUserSale(String objectId){
	
		if(!Parse.SalesServiceInstance._busy){
			String _args = "{\"objectId\":\"" + objectId + "\"}";
			Parse.SalesServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/claimSale", _args);
			Logger.Log("claiming sale: " + _args);
		}
	}
	
	public static void GetLatestAds(int lvl){
		if(Parse.SalesServiceInstance._busy){
			return;
		}
		
		// Example: a request sent at t = 1000 sets the next allowed time to 181000, so any call
		// before that returns. The cooldown starts only when a request is actually sent, so a call
		// skipped as busy does not delay the next one.
		if(TimeUtils.millis() < _nextAdRefreshTime){
			return;
		}
	
		String _arguments = "{";
		_arguments += "\"lvl\": " + lvl;
		_arguments += "}";
		Logger.Log("getting latest ads: " + _arguments);
		Parse.SalesServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getLatestAds", _arguments);
		_nextAdRefreshTime = TimeUtils.millis() + _cooldownMilliseconds;
	}
	
	public static void BuySale(SalesData saleData){
		if(!Parse.SalesServiceInstance._busy){
			// The sale is kept so the response can settle it. Its busy flag marks it pending until
			// ResponseComplete or ResponseFailed clears it.
			_saleInQueue = saleData;
			_saleInQueue.busy = true;
			
			Logger.Log("buy item sale");
			String _arguments = "{\"itemSaleId\" : \"" + saleData.objectId + "\",";
			_arguments += "\"userName\":\"" + LocalData.GetDisplayName() + "\",";
			_arguments += "\"outfit\":[";
			// Writes the outfit as a JSON array of strings, with a comma before every entry but
			// the first; an empty outfit gives [].
			for(int n = 0; n < LocalData.Outfit.size; ++n){
				if(n > 0){_arguments += ",";}
				_arguments += "\"" + LocalData.Outfit.get(n) + "\"";
			}
			_arguments += "]}";
			
			Logger.Log("buy sale : " + _arguments);
			Parse.SalesServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/buyItemSale", _arguments);
		}
	}
	
	public static void GetFriendItemSales(RemoteUserData userAd){
		if(!Parse.SalesServiceInstance._busy){
			// Remembered so the getFriendSales response is parsed into this user's data.
			_userAdInSalesQueue = userAd;	
			Logger.Log("making friend item sales request for user: " + userAd.ownerId);
			String _arguments = "{\"workshopUser\":" + userAd.ownerPointerJson + "}";
			Parse.SalesServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getFriendSales", _arguments);		
		}
	}
	
	public static void GetMySales(){
		if(!Parse.SalesServiceInstance._busy){
			Logger.Log("calling get my sales");
			String _arguments = "{}";
			Parse.SalesServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getMySales", _arguments);		
		}
	}
	
	/**
	 * Item of the last posted sale, read back when the postItemSale response decides whether to
	 * post an ad.
	 */
	private static int _itemId;
	public static void PostUserItemSale(int itemId, int amount, int price){
		if(!Parse.SalesServiceInstance._busy){
			// A zero or negative amount or price returns without a request.
			if(amount <= 0 || price <= 0){return;}
			String _arguments = "{\"itemId\":\"" + itemId + "\",\"amount\":" + amount + ",\"salePrice\":" + price + "}";
			Parse.SalesServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/postItemSale", _arguments);
			_itemId = itemId;
		}
	}
	
	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse) {
		if(httpResponse.getStatus().getStatusCode() == 200){
		
			String result = httpResponse.getResultAsString();
			// Checks run in this order and the first marker found wins, so a body holding two
			// markers is handled only as the earlier one.
			if(result.contains("buyItemSale:success:")){
				Logger.Log("buy item sale success: " + result);	
				if(_saleInQueue != null){
					_saleInQueue.busy = false;
					_saleInQueue.forSale = false;
					
					Logger.Log("takin out currenyc");
					// Soft currency is deducted locally only after the server confirms the
					// purchase, and the currency window is refreshed straight away.
					LocalData.SpendSoft(_saleInQueue.softPrice);
					UIWindowCurrency.UpdateCurrencies();
					
					
					
					UserInventoryService.PurchasedSale(_saleInQueue);
					// Cleared so a later response cannot settle the same sale twice.
					_saleInQueue = null;
				}
			}else if(result.contains("getLatestAds:success:")){
				Logger.Log("got the latest ads: "+ result);
				RemoteUserData.ParseUserAdQuery(result);
			}else if(result.contains("getFriendSales:success:")){
				Logger.Log("got user friend sales: " + result);
				if(_userAdInSalesQueue != null){
					_userAdInSalesQueue.ParseUserSales(result, "getFriendSales:success:");
					_userAdInSalesQueue = null;
				}
			}else if(result.contains("postItemSale:success:")){
				Logger.Log("post item sale result: " + result);
				SalesData.ParseSalePosted(result);
				NetworkManager.PostItemSaleSuccess();
				
				//see if we should post a user ad as well
				TimeMechanic postAddTm = TimeMechanic.Get("postad");
				// The "postad" timer gates the follow-up ad. It is reset before posting, and the
				// ad goes out only for an item known to ItemLibrary, at that item's level.
				if(postAddTm != null && postAddTm.CanCollect()){
					postAddTm.Reset();
					if(ItemLibrary.Items.containsKey(_itemId)){
						PostUserAd(_itemId, ItemLibrary.Items.get(_itemId).level);
					}
				}
			}
			else if(result.contains("getMySales:success:")){
				Logger.Log("getMySales success: " + result);
				// The old list is emptied first. The parsed sales are marked local and replace it,
				// and MySalesPopulated becomes true even when nothing was parsed.
				SalesData.MySales.clear();
				RemoteUserData userAd = new RemoteUserData();
				userAd.ParseUserSales(result, "getMySales:success:");
				if(userAd.sales != null){
					for(SalesData sale : userAd.sales){
						sale.local = true;
					}
					SalesData.MySales = userAd.sales;
				}
				SalesData.MySalesPopulated = true;
			}else if(result.contains("claimSale:success:")){
				SalesData.ParseClaimedSale(result);
				IsometricMap.SaleClaimed();
			}
			else{
				Logger.Log("unhandled response " + result);
			}
		}else{
			Logger.Log("unhandled response " + httpResponse.getResultAsString());
		}
	}

	@Override
	public void ResponseFailed(String result) {
		// Clears only the pending flag on the sale; _saleInQueue itself stays set.
		if(_saleInQueue != null){
			_saleInQueue.busy = false;
		}
		Logger.Log("response failed " + result);
	}

}
