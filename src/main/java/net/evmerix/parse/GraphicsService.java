package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.LocalGraphicStorage;
import net.evmerix.base.Logger;
import net.evmerix.data.JsonDataLoader;
import net.evmerix.data.NetGraphicData;

/**
 * A service for retrieving graphics data from Parse.
 */
public class GraphicsService extends BaseService
{
	/**
	 * Set once every listed graphic is stored or dropped. After that UpdateGraphicService sends
	 * nothing more.
	 */
	private boolean _done;

	/** The current net graphic data entries that are downloading images from the internet. */
	private static Array<NetGraphicData> _netGraphicData = new Array<NetGraphicData>();

	/** The net graphic data objects received from Parse. */
	private static Array<NetGraphicData> _netGraphicsRetrieved = new Array<NetGraphicData>();

	/** The current graphic data entry that's downloading its image from the internet. */
	private NetGraphicData _graphicInRetrieval;

	/** The time for the next attempt. */
	private static long _nextAttemptTime;

	public static Texture _texture;

	/**
	 * Returns whether the graphics service has finished or not.
	 *
	 * @return true, if the service has finished
	 */
	public static boolean IsDone()
	{
		return Parse.GraphicsServiceInstance._done;
	}

	/**
	 * Updates the graphics service.
	 */
	public static synchronized void UpdateGraphicService()
	{
		if(Parse.GraphicsServiceInstance != null)
		{
			// && binds tighter than ||. The check passes when not done and either idle past the
			// next attempt time, or on the very first call (_nextAttemptTime 0).
			if(!Parse.GraphicsServiceInstance._done && (!Parse.GraphicsServiceInstance._busy && TimeUtils.millis() >= _nextAttemptTime || _nextAttemptTime == 0))
			{
				// By default the next attempt comes 5 s later. A cache hit or a failure changes
				// this.
				_nextAttemptTime = TimeUtils.millis() + 5000;
				if(!Parse.GraphicDataReceived)
				{
					// Ask for graphics URLs.
					Logger.Log("Making Graphics URLs request.");
					Parse.GraphicsServiceInstance.MakeHttpGetRequest(Parse.Server + "classes/GraphicData");
				}
				else
				{
					// Ask for each graphic.
					if(_netGraphicData.size > 0)
					{
						// Pick the first graphic item to retrieve.
						NetGraphicData graphicDataToRetrieve = _netGraphicData.get(0);
						
						// Detect if image file has already been downloaded...
						if(LocalGraphicStorage.HasImageUrl(graphicDataToRetrieve.imgUrl))
						{
							// We have this graphic already.
							Logger.Log("found graphic, don't need to download: " + graphicDataToRetrieve.imgUrl);
							// The graphic is already stored, so the next call moves straight on to
							// the following entry.
							_nextAttemptTime = TimeUtils.millis();
							_netGraphicData.removeIndex(0);
						}
						else
						{
							// Ask for graphic.
							Parse.GraphicsServiceInstance._graphicInRetrieval = graphicDataToRetrieve;
							// Only one graphic downloads at a time. The entry stays in the list
							// until its response stores it.
							Parse.GraphicsServiceInstance.MakeHttpGetRequest(graphicDataToRetrieve.imgUrl);
						}
					}
					else
					{
						Logger.Log("Graphics service completed.");
						// The retirement check runs once, against the full list received from
						// Parse.
						Parse.GraphicsServiceInstance._done = true;
						LocalGraphicStorage.DetectRetiredSprites(_netGraphicsRetrieved);
					}
				}
			}
		}
		else
		{
			// The instance is created on demand. No request goes out on this call.
			Parse.GraphicsServiceInstance = new GraphicsService();
		}
	}

	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		final String resultJson;
		int statusCode = httpResponse.getStatus().getStatusCode();
		if(statusCode == 200)
		{
			// Parse graphic URLs.
			if(!Parse.GraphicDataReceived)
			{
				// Parse graphic data JSON.
				resultJson = httpResponse.getResultAsString();
				// Both lists are replaced and then filled with one entry per result. The received
				// flag is set only after the whole array is parsed.
				new JsonDataLoader(resultJson, "")
				{
					@Override protected void HasResultArray()
					{
						// Clear graphic data library.
						synchronized(GraphicsService.class)
						{
							_netGraphicData = new Array<NetGraphicData>();
							_netGraphicsRetrieved = new Array<NetGraphicData>();
						}
					}

					@Override protected void ParseEntry(JsonValue entryValue)
					{
						// Read an entry and store in the graphic data list.
						NetGraphicData graphicData = new NetGraphicData();
						graphicData.type = entryValue.getInt("type");
						graphicData.imgUrl = entryValue.getString("imgUrl");
						graphicData.title = entryValue.getString("title");
						graphicData.graphicId = entryValue.getString("graphicId");
						graphicData.description = entryValue.getString("description");
						graphicData.spriteDataJson = entryValue.getString("spriteDataJson");
						synchronized(GraphicsService.class)
						{
							_netGraphicData.add(graphicData);
						}
						
						LocalGraphicStorage.UpdateExistingSpriteData(graphicData);
					}

					@Override protected void FinishedParsingArray()
					{
						// A copy of the retrieved graphics is kept to enable retired sprite detection.
						synchronized(GraphicsService.class)
						{
							_netGraphicsRetrieved.addAll(_netGraphicData);
							
							Parse.GraphicDataReceived = true;
						}
					}
				};
			}
			else
			{
				// Store graphic.
				byte[] imageData = httpResponse.getResult();
				synchronized(GraphicsService.class)
				{
					if(_graphicInRetrieval != null && _netGraphicData.contains(_graphicInRetrieval, true))
					{
						Logger.Log("successfully retrieved graphic: " + _graphicInRetrieval.imgUrl);
						
						// Store image.
						_netGraphicData.removeValue(_graphicInRetrieval, true);
						LocalGraphicStorage.AddRawImageData(_graphicInRetrieval, imageData, -1);
						_graphicInRetrieval = null;
						
						// Save graphic storage.
						LocalGraphicStorage.Save();
					}
				}
			}
		}
		else
		{
			Logger.Log("Graphic Retrieval Error:" + statusCode + httpResponse.getResultAsString());
			if(_graphicInRetrieval != null)
			{
				_graphicInRetrieval.errorCode = statusCode;
				// A 403 drops the graphic for good. Other error codes leave it listed, so it is
				// requested again on a later attempt.
				if(statusCode == 403)
				{
					Logger.Log("access denied to net graphic: " + _graphicInRetrieval.imgUrl);
					synchronized(GraphicsService.class)
					{
						_netGraphicData.removeValue(_graphicInRetrieval, true);
					}
				}
			}
			_graphicInRetrieval = null;
		}
	}
	
	@Override
	public void ResponseFailed(String message)
	{
		// Make next attempt delayed.
		_nextAttemptTime = TimeUtils.millis() + 10000;
		super.ResponseFailed(message);
	}
}
