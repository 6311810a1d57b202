/*
 * Posts analytics events to the server's events endpoint through a shared instance created at
 * class load. ReportAppOpened posts on every platform. The two ReportEvent overloads send nothing
 * on desktop and wrap either one info string or a map's entries in a "dimensions" object, escaping
 * text with Parse.EscapeJson. Responses are only logged by status code.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;

import java.util.HashMap;

import net.evmerix.base.Logger;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;

public class AnalyticsService extends BaseService
{

	static
	{
		Parse.AnalyticsServiceInstance = new AnalyticsService();
	}

	/**
	 * Report application opened to Parse.
	 */
	public static void ReportAppOpened()
	{
		// Unlike ReportEvent, this call does not check the platform.
		Parse.AnalyticsServiceInstance.MakeHttpPostRequest(Parse.Server + "events/AppOpened", "{}");
	}

	/**
	 * Report a custom event to Parse.
	 *
	 * @param eventName the event name
	 * @param info the info
	 */
	public static void ReportEvent(String eventName, String info)
	{
		if (!ApplicationComponents.Platform.equals(Platforms.Desktop))
		{
			Parse.AnalyticsServiceInstance.MakeHttpPostRequest(Parse.Server + "events/" + eventName, "{\"dimensions\":{ \"info\":\"" + Parse.EscapeJson(info) + "\"}}");
		}
	}

	public static void ReportEvent(String eventName, HashMap<String, String> data)
	{
		if (!ApplicationComponents.Platform.equals(Platforms.Desktop))
		{
			String contentString = "{\"dimensions\":{ ";
			int index = 0;
			// Example: {a=1, b=2} gives {"dimensions":{ "a":"1","b":"2"}}; entry order follows
			// HashMap iteration.
			for (String key : data.keySet())
			{
				// Puts a comma before every entry but the first; an empty map yields
				// {"dimensions":{ }}.
				if (index > 0)
				{
					contentString += ",";
				}
				contentString += "\"" + Parse.EscapeJson(key) + "\":\"" + Parse.EscapeJson(data.get(key)) + "\"";
				index++;
			}
			contentString += "}}";
			Parse.AnalyticsServiceInstance.MakeHttpPostRequest(Parse.Server + "events/" + eventName, contentString);
		}
	}

	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		Logger.Log("Analytics Response : " + httpResponse.getStatus().getStatusCode());
	}

}
