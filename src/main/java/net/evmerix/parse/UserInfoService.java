/*
 * Sends the player's profile calls to server cloud functions as JSON POST requests through one
 * shared instance held in Parse.UserInfoServiceInstance. These calls cover the player's own info,
 * a friend's info, display name, outfit, progress ids, generator ids and workshop obstacles. Every
 * request path first checks IsBusy, which counts a logged-out state as busy. Progress and
 * generator ids that arrive while busy wait in two static queues, and UpdateUserInfoService drains
 * them one id per call. ResponseComplete picks a branch by the "<function>:success:" marker in the
 * reply body. Only the getMyUserInfo and getUserInfo replies are parsed, into LocalData or into
 * the RemoteUserData saved by GetFriendUserInfo.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Resources;
import net.evmerix.data.RemoteUserData;

public class UserInfoService extends BaseService
{
    /**
     * Progress ids submitted while busy, in arrival order. Only LocalData.ProgressIds is checked
     * when an id is added here, so the same id can be queued twice. When the queue is drained, the
     * repeat is dropped by that same check.
     */
    private static Array<String> _queuedKeys;
    private static Array<String> _queuedGens;
    /**
     * Friend record that the next getUserInfo reply is written into. It is replaced on each
     * GetFriendUserInfo call that gets past the busy check.
     */
    private static RemoteUserData _userDataInQueue;

    /**
     * Registers the shared instance and creates both queues when the class loads. Any static call
     * therefore finds them in place.
     */
    static
    {
        Parse.UserInfoServiceInstance = new UserInfoService();
        _queuedKeys = new Array<String>();
        _queuedGens = new Array<String>();
    }

    /**
     * Sends at most one queued id per call, and only while not busy. Progress ids go first, and
     * generator ids are sent only once the progress queue is empty. The head is removed after the
     * submit call whether or not it was sent. A head already recorded in LocalData is discarded
     * without a request.
     */
    public static void UpdateUserInfoService()
    {
        if (!IsBusy())
        {
            if (_queuedKeys.size > 0)
            {
                String key = _queuedKeys.get(0);
                SubmitUserProgressId(key);
                _queuedKeys.removeIndex(0);
            } else
            {
                if (_queuedGens.size > 0)
                {
                    String key = _queuedGens.get(0);
                    SubmitGeneratorId(key);
                    _queuedGens.removeIndex(0);
                }
            }
        }
    }

    /**
     * Being logged out reports busy, so nothing is sent and the queues are not drained before
     * login. Otherwise it recreates the instance if it is missing and returns its inherited _busy
     * flag.
     */
    public static boolean IsBusy()
    {
        if (!UserLoginService.IsLoggedIn())
        {
            return true;
        }
        if (Parse.UserInfoServiceInstance == null)
        {
            Parse.UserInfoServiceInstance = new UserInfoService();
        }

        return Parse.UserInfoServiceInstance._busy;
    }

    public static void UpdateUserName(String displayName)
    {
        if (!IsBusy())
        {
            Parse.UserInfoServiceInstance.UpdateUserNameRequest(displayName);
        }
    }

    public static void UpdateOutfit(Array<String> outfit)
    {
        if (!IsBusy())
        {
            Parse.UserInfoServiceInstance.UpdateOutfitRequest(outfit);
        }
    }

    public static void GetMyUserInfo()
    {
        if (!IsBusy())
        {
            Parse.UserInfoServiceInstance.GetMyUserInfoRequest();
        }
    }

    /**
     * An id already in LocalData.ProgressIds is ignored. A new id is sent at once if idle and
     * queued if busy.
     */
    public static void SubmitUserProgressId(String progressId)
    {
        if (!(LocalData.ProgressIds.contains(progressId, false)))
        {
            if (!IsBusy())
            {
                Parse.UserInfoServiceInstance.SubmitProgressId(progressId);
            } else
            {
                _queuedKeys.add(progressId);
            }
        }
    }

    /**
     * Unlike progress and generator ids, a call made while busy is not queued, so that obstacle
     * request is dropped.
     */
    public static void ClearUserWorkshopObstacle(String obstacleId, boolean useGems)
    {
        if (!(LocalData.WorkshopProgress.contains(obstacleId, false)))
        {
            if (!IsBusy())
            {
                Parse.UserInfoServiceInstance.ClearWorkshopObstacle(obstacleId, useGems);
            }
        }
    }

    public static void SubmitGeneratorId(String generatorId)
    {
        if (!(LocalData.GeneratorIds.contains(generatorId, false)))
        {
            if (!IsBusy())
            {
                Parse.UserInfoServiceInstance.SubmitGenId(generatorId);
            } else
            {
                _queuedGens.add(generatorId);
            }
        }
    }

    /**
     * Posts an empty JSON object. The reply is handled by ParseMyUserInfo, which replaces most of
     * the player's LocalData lists.
     */
    private void GetMyUserInfoRequest()
    {
        String content = "{}";
        String api = Parse.Server + "functions/getMyUserInfo";
        Logger.Log("getting my user info");
        this.MakeHttpPostRequest(api, content);
    }

    private void UpdateUserNameRequest(String displayName)
    {
        // escape the user supplied name so it stays a valid JSON string
        String escapedName = displayName == null ? null : displayName.replace("\\", "\\\\").replace("\"", "\\\"");
        final String content = "{\"name\":\"" + escapedName + "\"}";
        String api = Parse.Server + "functions/updateUserName";
        Logger.Log("updating user name request");
        this.MakeHttpPostRequest(api, content);
    }

    /**
     * Joins the ids into a JSON array with commas only between entries. For example, ids a and b
     * give {"outfit":["a","b"]}, and an empty array gives {"outfit":[]}.
     */
    private void UpdateOutfitRequest(Array<String> itemIds)
    {
        String content = "{\"outfit\":[";
        for (int i = 0; i < itemIds.size; i++)
        {
            if (i > 0)
            {
                content += ",";
            }

            content += "\"" + itemIds.get(i) + "\"";
        }
        content += "]}";
        String api = Parse.Server + "functions/updateOutfit";
        Logger.Log("updating outfit request: " + content);
        this.MakeHttpPostRequest(api, content);
    }

    private void SubmitProgressId(String id)
    {
        String content = "{\"id\":\"" + id + "\"}";
        String api = Parse.Server + "functions/submitProgressId";

        Logger.Log("submitting progress id request");
        // The id is recorded locally before the request goes out, whatever the reply. This makes a
        // repeat call or a duplicate queue entry hit the contains check and skip sending.
        LocalData.ProgressIds.add(id);
        this.MakeHttpPostRequest(api, content);
    }

    private void ClearWorkshopObstacle(String id, boolean withGems)
    {
        // The boolean is written as a bare JSON literal. For example, id w1 with gems gives
        // {"id":"w1","g":true}.
        String content = "{\"id\":\"" + id + "\",\"g\":" + withGems + "}";
        String api = Parse.Server + "functions/clearWorkshopObstacle";


        // Recorded before sending, so ClearUserWorkshopObstacle rejects a second attempt for the
        // same obstacle.
        LocalData.WorkshopProgress.add(id);
        this.MakeHttpPostRequest(api, content);
    }

    private void SubmitGenId(String id)
    {
        String content = "{\"id\":\"" + id + "\"}";
        String api = Parse.Server + "functions/submitGenId";

        Logger.Log("submitting generator id request");
        // Same local recording as for progress ids, which keeps SubmitGeneratorId from resending.
        LocalData.GeneratorIds.add(id);
        this.MakeHttpPostRequest(api, content);
    }

    /**
     * The target record is stored before sending so that ParseUserInfo knows where to write.
     * ownerPointerJson is placed into the body as a raw JSON value, not quoted.
     */
    public static void GetFriendUserInfo(final RemoteUserData data)
    {
        if (!IsBusy())
        {
            _userDataInQueue = data;
            Logger.Log("making friend user info request for user: " + data.ownerId);
            String content = "{\"workshopUser\":" + data.ownerPointerJson + "}";
            String api = Parse.Server + "functions/getUserInfo";
            Parse.UserInfoServiceInstance.MakeHttpPostRequest(api, content);
        }
    }

    /**
     * A 200 reply is matched against each success marker in turn. Only the two user-info markers
     * lead to parsing, and the submit replies and unmatched bodies are just logged. Any other
     * status is logged as a failure and nothing changes.
     */
    @Override
    public void ResponseComplete(Net.HttpResponse httpResponse)
    {
        int statusCode = httpResponse.getStatus().getStatusCode();
        String resultString = httpResponse.getResultAsString();
        if (statusCode == 200)
        {
            if (resultString.contains("getMyUserInfo:success:"))
            {
                this.ParseMyUserInfo(resultString);
            } else if (resultString.contains("getUserInfo:success:"))
            {
                this.ParseUserInfo(resultString);
            } else if (resultString.contains("submitProgressId:success:"))
            {
                Logger.Log(resultString);
            } else if (resultString.contains("clearWorkshopObstacle:success:"))
            {
                Logger.Log(resultString);
            } else if (resultString.contains("submitGenId:success:"))
            {
                Logger.Log(resultString);
            } else
            {
                String statusString = httpResponse.getResultAsString();
                Logger.Log(statusCode + " " + statusString);
            }
        } else
        {
            Logger.Log("user info service failed response: " + statusCode + " : " + resultString);
        }
    }

    /**
     * Does nothing when no friend record is pending. The reply's "result" field is parsed a second
     * time as JSON. Missing name or outfit keep the record's old values, while a missing "ws" sets
     * empty workshop progress. populatedInfo is set only when "result" is present.
     */
    private void ParseUserInfo(String resultString)
    {
        if (_userDataInQueue != null)
        {
            String jsonString = resultString.replace("getUserInfo:success:", "");
            Logger.Log("got user info : " + jsonString);
            JsonReader jreader = Resources.GetJsonReader();
            JsonValue jroot = jreader.parse(jsonString);
            if (jroot != null)
            {
                if (jroot.has("result"))
                {
                    // the "result" field holds a JSON document encoded as a string
                    JsonValue result = jreader.parse(jroot.getString("result"));
                    if (result.has("name"))
                    {
                        _userDataInQueue.displayName = result.getString("name");
                    }
                    if (result.has("outfit"))
                    {
                        _userDataInQueue.outfit = result.get("outfit").asStringArray();
                    }
                    if (result.has("ws"))
                    {
                        _userDataInQueue.workshopProgress = new Array<String>(result.get("ws").asStringArray());
                    } else
                    {
                        _userDataInQueue.workshopProgress = new Array<String>();
                    }
                    _userDataInQueue.populatedInfo = true;
                }
            }
        }
    }

    /**
     * Each list is replaced with a new Array, not merged. Progress, generator and workshop lists
     * fall back to empty when absent, so ids added locally but missing from the reply are lost. An
     * empty outfit is replaced by the default one. Parse.ReceivedUserInfo and the NetworkManager
     * callback fire only when "result" exists.
     */
    private void ParseMyUserInfo(String resultString)
    {
        String jsonString = resultString.replace("getMyUserInfo:success:", "");
        Logger.Log("got my user info : " + jsonString);
        JsonReader jreader = Resources.GetJsonReader();
        JsonValue jroot = jreader.parse(jsonString);
        if (jroot != null)
        {
            if (jroot.has("result"))
            {
                JsonValue result = jreader.parse(jroot.getString("result"));
                if (result.has("name"))
                {
                    LocalData.SetDisplayName(result.getString("name"));
                }
                if (result.has("ownedItems"))
                {
                    LocalData.OwnedItems = new Array<String>(result.get("ownedItems").asStringArray());
                }
                if (result.has("outfit"))
                {
                    LocalData.Outfit = new Array<String>(result.get("outfit").asStringArray());
                    if(LocalData.Outfit.size == 0)
                    {
                        LocalData.SetDefaultOutfit();
                    }
                }
                if (result.has("progressIds"))
                {
                    LocalData.ProgressIds = new Array<String>(result.get("progressIds").asStringArray());
                } else
                {
                    LocalData.ProgressIds = new Array<String>();
                }
                if (result.has("genIds"))
                {
                    LocalData.GeneratorIds = new Array<String>(result.get("genIds").asStringArray());
                } else
                {
                    LocalData.GeneratorIds = new Array<String>();
                }
                if (result.has("ws"))
                {
                    LocalData.WorkshopProgress = new Array<String>(result.get("ws").asStringArray());
                } else
                {
                    LocalData.WorkshopProgress = new Array<String>();
                }
                Parse.ReceivedUserInfo = true;
                NetworkManager.UserInfoPopulated();
            }
        }
    }
}
