/*
 * Fetches the workshop item catalog from the backend's WorkshopItems class once and publishes it
 * to WorkshopItemLibrary. GetWorkshopItems starts a GET through a new shared instance unless the
 * catalog has already arrived or a request is busy. ResponseComplete parses the 200 reply and sets
 * the received flag.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;

import net.evmerix.base.Logger;
import net.evmerix.data.WorkshopItemLibrary;

public class WorkshopService extends BaseService 
{
	static
	{
		Parse.WorkshopServiceInstance = new WorkshopService();
	}

	
	public static void GetWorkshopItems()
	{
		if(!Parse.WorkshopItemsReceived && (Parse.WorkshopServiceInstance == null || !Parse.WorkshopServiceInstance._busy))
		{
			Parse.WorkshopServiceInstance = new WorkshopService();
			Parse.WorkshopServiceInstance.MakeWorkshopItemsRequest();
		}
	}
	
	public static boolean WorkshopItemDataReceived()
	{
		return Parse.WorkshopItemsReceived;
	}
	
	private void MakeWorkshopItemsRequest()
	{
		MakeHttpGetRequest(Parse.Server + "classes/WorkshopItems");
		Logger.Log("workshop items request request");
	}

	// Overrides
	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		int statusCode = httpResponse.getStatus().getStatusCode();
		Logger.Log("workshop items response: " + statusCode);
		String resultJson = httpResponse.getResultAsString();
		if(statusCode == 200)
		{
			Json json = new Json();
			WorkshopItemLibrary resultData = json.fromJson(WorkshopItemLibrary.class, resultJson);
			Logger.Log("resultdata : " + resultData);
			if(resultData != null)
			{
				WorkshopItemLibrary.WorkshopItems = resultData.results;
				NetworkManager.WorkshopItemsReceived();
			}
			// Set on any 200 reply, even when the JSON parses to null, and this stops further
			// fetches. Other statuses leave it false, so a later call tries again.
			Parse.WorkshopItemsReceived = true;
		}
	}
	
	@Override
	public void failed(Throwable t)
	{
		// Only logs. It neither sets the received flag nor notifies NetworkManager.
		Logger.Log("failed :" + t.getMessage());
	}
	
}
