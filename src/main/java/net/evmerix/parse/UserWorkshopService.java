/*
 * Sends the player's workshop requests to named server cloud functions and routes each successful
 * reply by a marker string in its body. Each public method builds a small JSON body and acts only
 * when the last instance is not busy. It then replaces Parse.UserWorkshopServiceInstance with a
 * fresh instance and posts through it, so one request runs at a time. Static fields carry context
 * from a request to its reply: the item being bought, its pending library entry, or the friend
 * whose workshop was asked for.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.data.RemoteUserData;
import net.evmerix.data.ResultData;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.data.UserWorkshopLibrary;
import net.evmerix.data.WorkshopItemData;

public class UserWorkshopService extends BaseService 
{
	/**
	 * Read when the purchase reply arrives, to match the returned item id and to charge the item's
	 * costs.
	 */
	private static WorkshopItemData _currentItemToPurchase;
	/**
	 * Library entry prepared at purchase time. The reply fills in its server objectId before the
	 * entry is added, and ResponseComplete nulls it after every completed response.
	 */
	private static UserWorkshopItemData _itemInPurchaseQueue;
	private static RemoteUserData _userAdInWorkshopQuery;
	
	static
	{
		// Created when the class loads, so IsBusy and AdminCleanupWorkshop find an instance before
		// any request is made.
		Parse.UserWorkshopServiceInstance = new UserWorkshopService();
	}
	
	/**
	 * False when no instance exists. Otherwise it reports the busy flag of the instance that made
	 * the latest request.
	 */
	public static boolean IsBusy()
	{
		return (Parse.UserWorkshopServiceInstance != null) && Parse.UserWorkshopServiceInstance._busy;
	}
	
	public static boolean ReceivedUserWorkshopItems() { return Parse.ReceivedUserWorkshopItems; }
	
	
	public static void GetUserWorkshopItems()
	{
		if(Parse.UserWorkshopServiceInstance == null || !Parse.UserWorkshopServiceInstance._busy)
		{
			String content = "{}";
			Parse.UserWorkshopServiceInstance = new UserWorkshopService();
			Parse.UserWorkshopServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getWorkshop", content);
		}
	}
	
	public static void GetFriendWorkshopItems(RemoteUserData userAd)
	{
		if(Parse.UserWorkshopServiceInstance == null || !Parse.UserWorkshopServiceInstance._busy)
		{
			_userAdInWorkshopQuery = userAd;		
			Logger.Log("making friend workshop request for user: " + userAd.ownerId);
			// ownerPointerJson is inserted as a raw JSON value, not as a quoted string.
			String content = "{\"workshopUser\":" + userAd.ownerPointerJson + "}";
			
			Parse.UserWorkshopServiceInstance = new UserWorkshopService();		
			Parse.UserWorkshopServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getFriendWorkshop", content);
		}
	}
	
	public static void UpdateUserWorkshopItem(String objectId, int x, int y, int r)
	{
		if(Parse.UserWorkshopServiceInstance == null || !Parse.UserWorkshopServiceInstance._busy)
		{
			String content = "{"
					+ "\"objectId\":\"" + objectId + "\","
					+ "\"x\":" + x + ","
					+ "\"y\":" + y + ","
					+ "\"r\":" + r + "}";		
	
			Parse.UserWorkshopServiceInstance = new UserWorkshopService();		
			Parse.UserWorkshopServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/updateWorkshopItem", content);
		}
	}
	
	public static void PayWorkshopBill(String objectId, int x, int y)
	{
		if(Parse.UserWorkshopServiceInstance == null || !Parse.UserWorkshopServiceInstance._busy)
		{
			String content = "{"
					+ "\"objectId\":\"" + objectId + "\","
					+ "\"x\":" + x + ","
					+ "\"y\":" + y + "}";
			Logger.Log(content);
			Parse.UserWorkshopServiceInstance = new UserWorkshopService();		
			Parse.UserWorkshopServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/payBill", content);
		}
	}
	
	public static void UpgradeUserWorkshopItem(String objectId)
	{
		if(Parse.UserWorkshopServiceInstance == null || !Parse.UserWorkshopServiceInstance._busy)
		{
			String content = "{\"objectId\":\"" + objectId + "\"}";		
			Parse.UserWorkshopServiceInstance = new UserWorkshopService();		
			Parse.UserWorkshopServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/upgradeQueue", content);
		}
	}
	
	public static void BuyWorkshopItem(WorkshopItemData workshopItemData, int x, int y, int r)
	{
		// A null item or a busy service makes this a no-op and leaves the previous purchase
		// context in place.
		if(workshopItemData != null && (Parse.UserWorkshopServiceInstance == null || ! Parse.UserWorkshopServiceInstance._busy))
		{
			_currentItemToPurchase = workshopItemData;
			// The request goes out before the queue entry is built. The entry records the
			// placement as {x, y, r} and the item's starting queue size.
			BuyWorkshopItem(_currentItemToPurchase.objectId, x, y, r);
			_itemInPurchaseQueue = new UserWorkshopItemData();
			_itemInPurchaseQueue.workshopItemId = workshopItemData.objectId;
			_itemInPurchaseQueue.location = new int[]{x,y,r};
			_itemInPurchaseQueue.queueSize = workshopItemData.startQueueSize;			
		}		
	}
	
	public static void BuyWorkshopItem(String objectId, int x, int y, int r)
	{
		if(Parse.UserWorkshopServiceInstance == null || !Parse.UserWorkshopServiceInstance._busy)
		{
			String content = "{"
				+ "\"objectId\":\"" + objectId + "\","
				+ "\"x\":" + x + ","
				+ "\"y\":" + y + ","
				+ "\"r\":" + r + "}";	
	
			Parse.UserWorkshopServiceInstance = new UserWorkshopService();
			Parse.UserWorkshopServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/buyWorkshopItem", content);
		}
	}
	
	// Overrides
	
	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		int statusCode = httpResponse.getStatus().getStatusCode();
		// A 400 is reported to NetworkManager. Any other non-200 status only reaches the clearing
		// of the pending entry below.
		if(statusCode == 200)
		{
			String result = httpResponse.getResultAsString();
			ParseResponse(result);
		}
		else if(statusCode == 400)
		{
			NetworkManager.UserWorkshopServiceFailed();			
			Logger.Log("UserWorkshopService response: " + httpResponse.getStatus().getStatusCode() + " " + httpResponse.getResultAsString());
		}
		// Runs for every status, after ParseResponse has used the pending entry, so the entry
		// survives only until the next completed response.
		_itemInPurchaseQueue = null;
	}
	
	@Override
	public void ResponseFailed(String message)
	{
		Logger.Log("user workshop response failed : " + message);
		super.ResponseFailed(message);
	}
	
	// Internal Methods
	
	private void ParseBuyWorkshopItemSuccess(String response)
	{
		Json json = new Json();
		Class<ResultData> c = ResultData.class;
		String replaceString = "buyWorkshopItem:success:";
		String responseJson = response.replace(replaceString, "");
		ResultData resultData = json.fromJson(c, responseJson);
		if(resultData != null)
		{
			// The result is read as "itemId:objectId". For "abc:xyz", abc must equal the item
			// being bought and xyz becomes the new entry's objectId. A result without a colon is
			// ignored.
			String[] resultArray = resultData.result.split(":");
			if(resultArray.length > 1)
			{
				String itemId = resultArray[0];
				String objectId = resultArray[1];
				if((_currentItemToPurchase != null) && itemId.equals(_currentItemToPurchase.objectId))
				{
					// Costs are deducted locally only after the server confirms the purchase, and
					// only when they are positive.
					if(_currentItemToPurchase.softCost > 0)
						LocalData.SpendSoft(_currentItemToPurchase.softCost);
					if(_currentItemToPurchase.hardCost > 0)
						LocalData.SpendHard(_currentItemToPurchase.hardCost);
					if(_itemInPurchaseQueue != null)
					{
						_itemInPurchaseQueue.objectId = objectId;
						UserWorkshopLibrary.UserWorkshopItems.add(_itemInPurchaseQueue);
						NetworkManager.UserWorkshopItemCreated(_itemInPurchaseQueue);
					}
				}
			}
		}
	}
	
	private void ParseResponse(String response)
	{		
		// The branches are tested in order with contains, so the first marker found anywhere in
		// the body wins. A 200 reply with none of these markers is reported as a generic
		// completion.
		if(response.contains("buyWorkshopItem:success:"))
		{
			ParseBuyWorkshopItemSuccess(response);
		}
		else if(response.contains("getWorkshop:success:"))
		{
			Logger.Log("get workshop success: " + response);
			UserWorkshopLibrary.ParseUserWorkshopData(response);
		}
		else if(response.contains("upgradeQueue:success"))
		{
			Logger.Log("upgradeQueue success: " + response.replace("upgradeQueue:success", ""));
		}
		else if(response.contains("payBill:success:"))
		{
			Logger.Log("payBill success: " + response);
			NetworkManager.WorkshopBillPaySuccess();
		}
		else if(response.contains("getFriendWorkshop:success:"))
		{
			// The raw reply is kept on the friend's record and parsed there. The context is then
			// cleared even if none was set.
			if(_userAdInWorkshopQuery != null)
			{
				_userAdInWorkshopQuery.workshopWebResult = response;
				_userAdInWorkshopQuery.ParseUserWorkshopData(response);
			}
			_userAdInWorkshopQuery = null; 
			Logger.Log("got friendly workshop data success: " + response);
		}
		else
		{
			NetworkManager.UserWorkshopServiceCompleted();
			Logger.Log("unhandled successful response : " + response);
		}
	}
	
	public static void AdminCleanupWorkshop()
	{
		// Posts through the current shared instance, with no busy check and no new instance.
		Parse.UserWorkshopServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/cleanupOldUserWorkshopItems", "{\"r\":\"ejwrjre\"}");
	}
	
}
