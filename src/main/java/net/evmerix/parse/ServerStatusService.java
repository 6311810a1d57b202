/*
 * Asks the server's serverStatus function whether this client version may play, and stores the
 * answer as one of the integer codes in SERVER_STATUS. The status is reset to UNKNOWN when a
 * request goes out and set from the body's keywords when it returns. ServerRecentlyReady reports
 * whether READY was seen within the last 15 seconds.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;

public class ServerStatusService extends BaseService {
	private static ServerStatusService _instance = new ServerStatusService();
	public static final int UNKNOWN = 0;
	public static final int READY = 1;
	public static final int MAINTENANCE = -1;
	public static final int VERSION = -2;
	public static final int ERROR = -3;
	private static final String MESSAGE_MAINTENANCE = "maintenance";
	private static final String MESSAGE_READY = "ready";
	private static final String MESSAGE_VERSION = "version";	
	private static double _serverReadyCheckTime = 0D;
	public static int SERVER_STATUS = UNKNOWN;
	
	public static boolean ServerRecentlyReady(){
		// Example: READY seen at t = 100000 keeps this true until t reaches 115000.
		return (_serverReadyCheckTime + 15000D) > TimeUtils.millis();
	}
	
	public static void GetServerStatus(){
		if(_instance._busy){return;}
		// Reset before sending, so callers see UNKNOWN while the answer is pending.
		SERVER_STATUS = UNKNOWN;

		String json = "{\"v\":" + Parse.VERSION + "}";
		_instance.MakeHttpPostRequest(Parse.Server + "functions/serverStatus", json);
	}
	
	@Override
	public void ResponseFailed(String response) {
		SERVER_STATUS = ERROR;
	}

	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse) {
		int status = httpResponse.getStatus().getStatusCode();
		String response = httpResponse.getResultAsString();
		Logger.Log("server response : " + status + " : " + response);
		
		if(status == 200){
			// "ready" is tested first, so a body that holds both "ready" and "maintenance" counts
			// as READY.
			if(response.contains(MESSAGE_READY)){
				SERVER_STATUS = READY;
				_serverReadyCheckTime = TimeUtils.millis();
			}else if(response.contains(MESSAGE_MAINTENANCE)){
				SERVER_STATUS = MAINTENANCE;
			}else if(response.contains(MESSAGE_VERSION)){
				SERVER_STATUS = VERSION;
			}else{
				SERVER_STATUS = UNKNOWN;
			}
		}else{
			// A non-200 body can still carry "maintenance" or "version"; anything else becomes
			// ERROR.
			if(response.contains(MESSAGE_MAINTENANCE)){
				SERVER_STATUS = MAINTENANCE;
			}else if(response.contains(MESSAGE_VERSION)){
				SERVER_STATUS = VERSION;
			}else{
				SERVER_STATUS = ERROR;				
			}
		}
	}	
	
	public static boolean IsBusy() {
		return _instance._busy;
	}	
}
