/*
 * Downloads the MapNodes class, stores the results in MapNodeLibrary.Nodes, sets
 * Parse.WorldMapNodesReceived and notifies NetworkManager. It uses the same static retry counters
 * as the inventory service. GetMapNodes is also throttled to one request per 5000 ms by
 * _nextRetryTime and creates a new listener instance on each call. Failures and cancellations
 * schedule a retry through Retry. A non-200 response only clears _busy, so Update requests again
 * only if an earlier failure already turned auto retry on.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.data.MapNodeLibrary;

/**
 * Controls communication with Parse regarding map nodes.
 */
public class MapNodesService implements Net.HttpResponseListener
{
	/** The next date/time to retry making a request to Parse. */
	private static long _nextRetryTime;

	/**
	 * Shared by every instance because it is static, so a new instance cannot overlap a request
	 * still in flight.
	 */
	private static boolean _busy = false;
	private static boolean _autoRetry = false;
	private static int _autoAttempts = 0;
	private static float _retryCooldown = 0;

	/**
	 * Returns whether the map nodes have been received.
	 *
	 * @return true, if the nodes have been received
	 */
	public static boolean NodesReceived()
	{
		// Reads the flag kept in Parse, which handleHttpResponse sets.
		return Parse.WorldMapNodesReceived;
	}

	public static void Update()
	{
		if(!Parse.WorldMapNodesReceived)
		{
			if(_retryCooldown > 0)
			{
				_retryCooldown-=GameManager.GetDeltaTime();
			}
			else if(_autoRetry && !_busy)
			{
				// GetMapNodes also waits for _nextRetryTime, so the real delay is the longer of
				// the cooldown and 5000 ms since the last request.
				GetMapNodes();
			}
		}
	}

	private static void Retry()
	{
		if(!Parse.WorldMapNodesReceived)
		{
			if(MapNodesService._autoRetry)
			{
				MapNodesService._autoAttempts++;
			}
			MapNodesService._autoRetry = true;
			// Trace: the first failure gives a delay of 0, the second 2, and later ones grow by 2
			// up to 30.
			_retryCooldown = (float)Math.min(_autoAttempts * 2, 30);
		}
	}

	/**
	 * Ask Parse for all current map nodes for all users.
	 */
	public static void GetMapNodes()
	{
		// Example: a request at 10000 ms blocks the next one until after 15000 ms.
		if(!_busy && !Parse.WorldMapNodesReceived && TimeUtils.millis() > _nextRetryTime)
		{
			_nextRetryTime = TimeUtils.millis() + 5000;
			MapNodesService serviceInstance = new MapNodesService();
			serviceInstance.MakeNodesRequest();
		}
	}

	private void MakeNodesRequest()
	{
		_busy = true;

		// Build asynchronous http request.
		final Net.HttpRequest httpPost = new Net.HttpRequest("GET");
		httpPost.setUrl(Parse.Server + "classes/MapNodes");
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
		httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
		httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
		httpPost.setContent("{}");

		// Put send request on a thread for asynchronicity
		new Thread(new Runnable()
		{
			@Override public void run() { Gdx.net.sendHttpRequest(httpPost, MapNodesService.this); }
		}).start();
		Logger.Log("making map node request");
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse)
	{
		int statusCode = httpResponse.getStatus().getStatusCode();
		Logger.Log("map node request received: " + statusCode);
		String resultJson = httpResponse.getResultAsString();
		Logger.Log(resultJson);
		if(statusCode == 200)
		{
			Json json = new Json();
			// libGDX Json maps the body onto MapNodeLibrary, whose results become the shared node
			// list.
			MapNodeLibrary resultData = json.fromJson(MapNodeLibrary.class, resultJson);
			// If parsing yields null, the flag below is still set, so nothing is requested again
			// and NetworkManager is not notified.
			if (resultData != null)
			{
				MapNodeLibrary.Nodes = resultData.results;
				NetworkManager.MapNodesReceived();
			}
			Parse.WorldMapNodesReceived = true;
			_autoRetry = false;
		}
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
