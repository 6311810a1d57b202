/*
 * Fetches the server's clock in milliseconds and keeps offset = server time − local time, so
 * CurrentTime returns the local clock shifted onto server time. Example: server 5000, local 4200
 * gives offset 800. The offset is 0 until a response arrives.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;
import net.evmerix.base.Resources;

public class TimeService extends BaseService {
	private static long _serverMs;
	private static long _localMs;
	private static long _offset;
	
	static{
		Parse.TimeServiceInstance = new TimeService();
	}
	
	public static long GetServerOffset(){return _offset;}
	
	public static long CurrentTime(){return TimeUtils.millis() + _offset;}
	
	public static void GetTimeMs(){
		Logger.Log("getting time ms.");		
		// Sends with no busy or timing check.
		Parse.TimeServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getTimeMs", "{}");
	}
	
	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse) {
		if(httpResponse.getStatus().getStatusCode() == 200){
			JsonReader jreader = Resources.GetJsonReader();
			JsonValue jsonValue = jreader.parse(httpResponse.getResultAsString());
			if(jsonValue != null && jsonValue.has("result")){
				_serverMs = jsonValue.getLong("result");
				// The local time is read when the response is handled, so the network delay
				// becomes part of the offset.
				_localMs = TimeUtils.millis();
				_offset = _serverMs - _localMs;
			}
		}
	}	
}
