/*
 * Asks the server for the message of the day and, when the reply carries the success marker,
 * stores its title, text and id on this instance and tells GameManager; any other reply is only
 * logged.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.GameManager;
import net.evmerix.base.Logger;
import net.evmerix.data.JsonDataLoader;

/**
 * The message of the day. Parse.MotdService holds the last one received; Read is set once it has
 * been shown.
 */
public class MotdService extends BaseService
{
	private static final String MARKER = "getMotd:success:";

	public String MotdTitle = "";
	public String Motd = "";
	public String MotdId;
	public boolean Read;

	public static void GetMotd()
	{
		// Skipped while a request is in flight, and nothing here retries, so a caller must ask
		// again.
		if (!Parse.MotdService._busy)
		{
			Parse.MotdService.MakeHttpPostRequest(Parse.Server + "functions/getMotd", "{}");
		}
	}

	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		String result = httpResponse.getResultAsString();
		if (httpResponse.getStatus().getStatusCode() == 200 && result.contains(MARKER))
		{
			// The reply's result field is itself a string: the marker is stripped from it and the
			// rest is parsed again as the message object.
			JsonValue motd = JsonDataLoader.GetJsonValueFromString(JsonDataLoader.GetJsonValueFromString(result).getString("result").replace(MARKER, ""));
			MotdTitle = motd.getString("title");
			Motd = motd.getString("motd");
			MotdId = motd.getString("id");
			// Any new reply is unread, even one that repeats an earlier id.
			Read = false;
			GameManager.MotdRecieved();
		}
		else
		{
			Logger.Log("motd response: " + result);
		}
	}
}
