/*
 * Downloads the server's settings once and keeps them by label in the static Settings map.
 * GetSettings sends a request only when no settings have arrived, the service is not busy, and
 * 2500 ms have passed since the last try. A 200 response is parsed entry by entry, and reaching
 * the end of the array marks the settings as received, which stops further requests. Reset builds
 * a new service and empties the map and flag, so settings can be fetched again.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;

import net.evmerix.base.Logger;
import net.evmerix.data.JsonDataLoader;
import net.evmerix.data.SettingsData;

public class SettingsService extends BaseService {
	private static double _nextTryTime;
	private static boolean _receivedSettings;
	public static HashMap<String, SettingsData> Settings;
	public static boolean ReceivedSettings(){
		return _receivedSettings;
	}
	
	static{
		// Creates the shared instance and empty map when the class is first initialised.
		Reset();
	}
	
	public static void Reset(){
		Parse.SettingsServiceInstance = new SettingsService();
		Settings = new HashMap<String, SettingsData>();
		_receivedSettings = false;
	}
	
	public static void GetSettings(){
		if(_receivedSettings || Parse.SettingsServiceInstance._busy){
			return;
		}
		
		if(TimeUtils.millis() > _nextTryTime){
			// Example: a try at t = 10000 blocks further tries until after t = 12500.
			_nextTryTime = TimeUtils.millis() + 2500D;

			// Emptied before each request, so a retry does not keep entries from an earlier,
			// unfinished parse.
			Settings.clear();
			Parse.SettingsServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getSettings", "{}");
		}
	}
	
	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse) {
		final int statusCode = httpResponse.getStatus().getStatusCode();
		final String resultJson = httpResponse.getResultAsString();
		if(statusCode == 200){
			new JsonDataLoader(resultJson, "getSettings:success:") {
				@Override
				protected void ParseEntry(JsonValue entryValue) {
					SettingsData setting = new SettingsData();

					if(entryValue.has("label")){
						setting.label = entryValue.getString("label");
						Logger.Log("got label : " + setting.label);
					}
					if(entryValue.has("addJson")){
						setting.addJson = entryValue.getString("addJson");
						Logger.Log("got addjson : " + setting.addJson);
					}

					if(entryValue.has("n1")){
						setting.n1 = entryValue.getDouble("n1");
					}
					if(entryValue.has("n2")){
						setting.n2 = entryValue.getDouble("n2");
					}
					if(entryValue.has("n3")){
						setting.n3 = entryValue.getDouble("n3");
					}
					if(entryValue.has("n4")){
						setting.n4 = entryValue.getDouble("n4");
					}	
							
					// Entries with no label or an empty label are dropped, and for a repeated
					// label the first entry is kept.
					if(setting.label != null && setting.label.length() > 0){
						if(!Settings.containsKey(setting.label)){
							Settings.put(setting.label, setting);
						}
					}	
					
					Logger.Log("parse setting entry: " +  entryValue.toString());
				}

				@Override
				protected void FinishedParsingArray() {
					// Only set here, so a non-200 reply leaves settings unreceived and GetSettings
					// retries after the delay.
					_receivedSettings = true;
				}	
			};
		}
	}
	@Override
	public void failed(Throwable t) {
		Logger.Log("settings service failed :" + t.getMessage());
		// Clears the inherited busy flag so that GetSettings can try again.
		_busy = false;
	}	
	

}
