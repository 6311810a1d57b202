/*
 * Links the player's gcId to their account, or logs in with it, through two server functions. Each
 * public entry point replaces Parse.UserAuxLoginServiceInstance with a new service before sending.
 * A 200 gcIdLogin response carries a session token. When that token differs from the stored
 * session, the service stores it, marks workshop items as not yet received, and tells
 * NetworkManager the user logged in. A successful association is only logged.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Resources;

public class UserAuxLoginService extends BaseService {
    static{
        Parse.UserAuxLoginServiceInstance = new UserAuxLoginService();
    }

    public static void AssociateGcId(String gcId){
        Logger.Log("associate!");
        // A new instance is made for every call, so the busy state of an earlier request is not
        // consulted.
        Parse.UserAuxLoginServiceInstance = new UserAuxLoginService();
        Parse.UserAuxLoginServiceInstance.AssociateUserGcId(gcId);
    }

    private void AssociateUserGcId(String gcId){
        String jsonData = "{\"gcId\":\"" + gcId + "\"}";
        Parse.UserAuxLoginServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/associateGcId", jsonData);
    }

    public static void LoginWithGcId(String gcId){
        Parse.UserAuxLoginServiceInstance = new UserAuxLoginService();
        Parse.UserAuxLoginServiceInstance.LoginUserWithGcId(gcId);
    }

    private void LoginUserWithGcId(String gcId){
        String jsonData = "{\"gcId\":\"" + gcId + "\"}";
        Parse.UserAuxLoginServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/gcIdLogin", jsonData);
    }

    @Override
    public void ResponseFailed(String message) {
        Logger.Log("user aux login service result:  " + message);
    }

    @Override
    public void ResponseComplete(Net.HttpResponse httpResponse) {
        int status = httpResponse.getStatus().getStatusCode();
        String result = httpResponse.getResultAsString();
        if(status == 200){
            // Only a login reply is parsed; an association reply just reaches the log below.
            if(result.contains("gcIdLogin:success:")) {
                ParseUserLogin(result);
            }
            Logger.Log("user aux login service result:  " + status);
        }
    }

    private static void ParseUserLogin(String resultJson){
        // Removes the marker so the rest of the body can be parsed as JSON.
        String s = resultJson.replace("gcIdLogin:success:", "");
        JsonReader jreader = Resources.GetJsonReader();
        JsonValue jsonValue = jreader.parse(s);
        if(jsonValue != null && jsonValue.has("result")){
            String token = jsonValue.getString("result");
            Logger.Log("parsed auth token from gcId!");
            // When the token matches the stored session, nothing changes, so repeated logins with
            // the same token do not restart the session.
            if(!LocalData.GetSessionId().equals(token)){
                Logger.Log("New session parse from GC, starting new session");

                //if the session IDs differ, get out user items.
                Parse.ReceivedUserWorkshopItems = false;

                //set the local session Id and proceed as normal
                LocalData.SetSessionId(token);
                // Called after the new session id is stored and the workshop flag is cleared.
                NetworkManager.UserLoggedIn();
            }
            else{
                Logger.Log("GC Login success, matches current session.");
            }
        }
    }
}
