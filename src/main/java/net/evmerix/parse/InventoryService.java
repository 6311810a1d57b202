/*
 * Fetches the Items class from the server with its own request code instead of BaseService, and
 * retries failures with a growing delay. Update, called each frame, counts _retryCooldown down by
 * the frame delta and requests again while auto retry is on. Retry turns auto retry on and adds 2
 * to the delay for each repeated failure, up to 30. A 200 response fills ItemLibrary and stops
 * retries. All state is static; the one instance made at class load only serves as the listener.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.data.ItemLibrary;

public class InventoryService implements Net.HttpResponseListener
{
	/**
	 * Once true, GetItemData and Update send nothing more.
	 */
	private static boolean _itemsReceived;
	private static boolean _busy = false;
	/**
	 * Turned on by the first failure; only then does Update issue requests by itself.
	 */
	private static boolean _autoRetry = false;
	/**
	 * Counts failures after the first one and drives the retry delay.
	 */
	private static int _autoAttempts = 0;
	/**
	 * Time left before Update may retry, in GameManager.GetDeltaTime units.
	 */
	private static float _retryCooldown = 0;

	static
	{
		Parse.InventoryServiceInstance = new InventoryService();
	}

	/**
	 * Returns whether the items have been received.
	 *
	 * @return true, if the items have been received
	 */
	public static boolean ItemsReceived()
	{
		return _itemsReceived;
	}

	/**
	 * Update.
	 */
	public static void Update()
	{
		if(!_itemsReceived)
		{
			if(_retryCooldown > 0)
			{
				_retryCooldown-=GameManager.GetDeltaTime();
			}
			else if(_autoRetry && !_busy)
			{
				GetItemData();
			}
		}
	}

	private static void Retry()
	{
		if(!_itemsReceived)
		{
			if(InventoryService._autoRetry)
			{
				InventoryService._autoAttempts++;
			}
			InventoryService._autoRetry = true;
			// Trace: the first failure leaves attempts at 0 for an immediate retry, the second
			// gives 2, the third 4, and from the fifteenth on the delay stays at 30.
			_retryCooldown = (float)Math.min(_autoAttempts * 2, 30);
		}
	}

	/**
	 * Ask parse for all current items for all users.
	 */
	public static void GetItemData()
	{
		// Guards against overlapping requests and against fetching again after success.
		if(!InventoryService._busy && !InventoryService._itemsReceived)
		{
			InventoryService serviceInstance = Parse.InventoryServiceInstance;
			serviceInstance.MakeItemsRequest();
		}
	}

	private void MakeItemsRequest()
	{
		// Set before sending; the callbacks clear it.
		_busy = true;

		// Build asynchronous http request.
		final Net.HttpRequest httpPost = new Net.HttpRequest("GET");
		httpPost.setUrl(Parse.Server + "classes/Items");
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
		httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
		httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
		// A body of "{}" is set even though the request is a GET.
		httpPost.setContent("{}");

		// Put send request on a thread for asynchronicity
		new Thread(new Runnable()
		{
			@Override public void run() { Gdx.net.sendHttpRequest(httpPost, InventoryService.this); }
		}).start();
		Logger.Log("making inventory request");
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse)
	{
		int statusCode = httpResponse.getStatus().getStatusCode();
		Logger.Log("item request received: " + statusCode);
		String resultJson = httpResponse.getResultAsString();
		Logger.Log(resultJson);
		// A non-200 status schedules a retry, as a failure does.
		if(statusCode == 200)
		{
			// Items are parsed before the flag is set, so ItemsReceived turns true only after
			// ItemLibrary is filled.
			ItemLibrary.ParseItems(resultJson);
			_itemsReceived = true;
			_autoRetry = false;
		}
		else
		{
			// Non-200 statuses are retried the same way as failures.
			Retry();
		}
		// Cleared last, so Update cannot start another request while this response is being
		// handled.
		_busy = false;
	}

	@Override
	public void failed(Throwable t)
	{
		if(t.getMessage() != null && t.getMessage().contains("Field not found"))
		{
			Logger.Log("JSON error: " + t.getMessage());
		}
		else
		{
			Retry();
			_busy = false;
		}
	}

	@Override
	public void cancelled()
	{
		Retry();
		_busy = false;
	}
}
