/*
 * Sends crafting, receipt-claim, receipt-shift and receipt-list calls to the server's cloud
 * functions and applies the replies to local receipt and inventory data. Each public static entry
 * checks login and then forwards to the single instance created in the static block. That
 * instance's private method builds a JSON body and either posts it or, while the inherited _busy
 * flag is set, appends the URL and body to a shared queue. Every reply path (success, non-200
 * status, connection failure) ends in ProcessQueue, which posts the oldest queued request, so
 * deferred calls go out one per completed reply, in the order they were queued.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Resources;
import net.evmerix.data.ReceiptData;
import net.evmerix.ui.UserInterface;

public class UserCraftingService extends BaseService
{
    /**
     * Requests deferred while busy, oldest first; static, so shared by the class, and drained one
     * entry per reply by ProcessQueue.
     */
    private static Array<CraftQueueObject> _craftQueue = new Array<>();

    static {
        // Calling any static method of this class runs this block first, so the forwarding calls
        // below find the instance already set.
        Parse.UserCraftingServiceInstance = new UserCraftingService();
    }

    /**
     * Reports the inherited _busy flag of the shared instance, and false if no instance exists.
     */
    public static boolean IsBusy()
    {
        return (Parse.UserCraftingServiceInstance != null) ? Parse.UserCraftingServiceInstance._busy : false;
    }

    /**
     * When logged out the request is dropped: it is neither sent nor queued, and the same holds
     * for every entry below.
     */
    public static void Craft(int recipeId, String userWorkshopItemsObjectId)
    {
        if (UserLoginService.IsLoggedIn()) {
            Parse.UserCraftingServiceInstance.MakeCraftRequest(recipeId, userWorkshopItemsObjectId);
        }
    }

    public static void CraftWithGems(int id, String itemObjectId)
    {
        if (UserLoginService.IsLoggedIn()) {
            Parse.UserCraftingServiceInstance.MakeCraftWithGemsRequest(id, itemObjectId);
        }
    }

    public static void TutorialCraft(int id, String itemObjectId)
    {
        if (UserLoginService.IsLoggedIn()) {
            Parse.UserCraftingServiceInstance.MakeTutorialCraftRequest(id, itemObjectId);
        }
    }

    public static void MakeClaimRequest(String receiptObjectId)
    {
        if (UserLoginService.IsLoggedIn()) {
            Parse.UserCraftingServiceInstance.ClaimReceipt(receiptObjectId);
        }
    }

    public static void ShiftReceipts(String userWorkshopItemId)
    {
        if (UserLoginService.IsLoggedIn()) {
            Parse.UserCraftingServiceInstance.MakeShiftReceiptsRequest(userWorkshopItemId);
        }
    }

    public static void GetReceipts()
    {
        if (UserLoginService.IsLoggedIn()) {
            Parse.UserCraftingServiceInstance.GetUserReceipts();
        }
    }

    // server communication methods
    private void GetUserReceipts()
    {
        // The receipt list takes no parameters, so an empty JSON object is posted.
        String content = "{}";
        String url = Parse.Server + "functions/getReceipts";
        if (_busy) {
            _craftQueue.add(new CraftQueueObject(url, content));
        } else {
            Logger.Log("making get receipts request");
            MakeHttpPostRequest(url, content);
        }
    }

    private void MakeCraftRequest(int recipeId, String workshopItemId)
    {
        // The recipe id goes in as a bare number and the workshop item id as a JSON string; e.g.
        // recipe 7 and item "w1" give {"recipeId":7,"userWorkshopItemId":"w1"}.
        String content = "{\"recipeId\":"+recipeId+",\"userWorkshopItemId\":\""+workshopItemId+"\"}";
        String url = Parse.Server + "functions/craft";
        // While busy the request is only queued; ProcessQueue sends it later, after a reply
        // arrives.
        if (_busy) {
            _craftQueue.add(new CraftQueueObject(url, content));
        } else {
            Logger.Log("making crafting request");
            MakeHttpPostRequest(url, content);
        }
    }

    private void MakeTutorialCraftRequest(int recipeId, String workshopItemId)
    {
        // Same body as a normal craft; only the cloud function differs.
        String content = "{\"recipeId\":"+recipeId+",\"userWorkshopItemId\":\""+workshopItemId+"\"}";
        String url = Parse.Server + "functions/craftTutorial";
        if (_busy) {
            _craftQueue.add(new CraftQueueObject(url, content));
        } else {
            Logger.Log("making crafting request");
            MakeHttpPostRequest(url, content);
        }
    }

    private void MakeShiftReceiptsRequest(String userWorkshopItemId)
    {
        String content = "{\"userWorkshopItemId\":\"" + userWorkshopItemId + "\"}";
        String url = Parse.Server + "functions/shiftReceipts";
        if (_busy) {
            _craftQueue.add(new CraftQueueObject(url, content));
        } else {
            Logger.Log("making shift receipts request");
            MakeHttpPostRequest(url, content);
        }
    }

    private void MakeCraftWithGemsRequest(int recipeId, String userWorkshopItemId)
    {
        // Same body as a normal craft, posted to the gem-paid crafting function.
        String content = "{\"recipeId\":"+recipeId+",\"userWorkshopItemId\":\""+userWorkshopItemId+"\"}";
        String url = Parse.Server + "functions/craftWithGemMs";
        if (_busy) {
            _craftQueue.add(new CraftQueueObject(url, content));
        } else {
            Logger.Log("making crafting request");
            MakeHttpPostRequest(url, content);
        }
    }

    private void ClaimReceipt(String receiptObjectId)
    {
        String content = "{\"receiptObjectId\":\""+receiptObjectId+"\"}";
        String url = Parse.Server + "functions/claimReceipt";
        if (_busy) {
            _craftQueue.add(new CraftQueueObject(url, content));
        } else {
            MakeHttpPostRequest(url, content);
        }
    }

/**
 * Sends at most one queued request per call, and only when not busy; because it runs at the end of
 * every reply path, the queue empties one request per reply.
 */
private void ProcessQueue()
{
    if (_craftQueue.size > 0 && !_busy) {
        Logger.Log("Processing Queue!");
        // Index 0 is the oldest entry, so requests leave in queue order; removeValue with identity
        // true removes this exact object.
        CraftQueueObject queueObject = _craftQueue.get(0);
        _craftQueue.removeValue(queueObject, true);
        MakeHttpPostRequest(queueObject.Url, queueObject.Content);
    }
}

/**
 * Holds the URL and JSON body of a deferred POST so it can be resent unchanged.
 */
private class CraftQueueObject
{
    public String Url;
    public String Content;

    public CraftQueueObject(String url, String content)
    {
        Url = url;
        Content = content;
    }
}

    /**
     * Connection failure: the failed request is not requeued, but the next queued one is still
     * sent so the queue keeps moving.
     */
    @Override
    public void ResponseFailed(String resultString) {
        Logger.Log("Crafting request failed due to internet connection!");
        UserInterface.UpdateNetworkStatus("Crafting request failed due to internet connection!");
        ProcessQueue();
    }

    /**
     * Status 200 goes to the success parser and any other status to the failure parser; both read
     * the body as text and finish by draining the queue.
     */
    @Override
    public void ResponseComplete(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();
        Logger.Log("crafting response received: "+statusCode);
        if (statusCode == 200) {
            ParseCraftSuccess(httpResponse.getResultAsString());
        } else {
            ParseCraftFailure(httpResponse.getResultAsString());
        }
    }

    /**
     * Only a claimReceipt failure whose JSON error mentions a missing receipt id is recognised,
     * and even that is only logged; no data or UI changes on any failure.
     */
    private void ParseCraftFailure(String resultString)
    {
        if (resultString.contains("claimReceipt:failure:")) {
            // replace strips every occurrence of the prefix, leaving the JSON body for the reader.
            String s = resultString.replace("claimReceipt:failure:", "");
            JsonReader jreader = Resources.GetJsonReader();
            JsonValue jsonValue = jreader.parse(s);
            if (jsonValue != null && jsonValue.has("error") && jsonValue.getString("error").contains("no such receipt id")) {
                Logger.Log("No such receipt id!");
            }
        } else {
           Logger.Log("unhandled crafting response : " + resultString);
        }
        ProcessQueue();
    }

    /**
     * Picks a branch by the first prefix found in the reply, strips it, and reads the JSON
     * "result" string, whose fields are packed with a separator.
     */
    private void ParseCraftSuccess(String resultString)
    {
        if (resultString.contains("craft:success:")) {
            String s = resultString.replace("craft:success:", "");
            JsonReader jreader = Resources.GetJsonReader();

            JsonValue jsonValue = jreader.parse(s);
            if (jsonValue != null && jsonValue.has("result")) {
                String resultValue = jsonValue.getString("result");
                // Fields are receiptId=collectionId=itemId=userWorkshopItemId; e.g. "r1=c2=15=w9"
                // adds receipt r1 for item 15 of collection c2 on workshop item w9. Fewer than
                // four fields skip both the update and the completion notice, and extra fields are
                // ignored.
                String[] resultSplit = resultValue.split("=");
                if (resultSplit.length > 3) {
                    String receiptId = resultSplit[0];
                    String collectionId = resultSplit[1];
                    int itemId = Integer.parseInt(resultSplit[2]);
                    String userWorkshopItemId = resultSplit[3];
                    ReceiptData.AddReceipt(receiptId, itemId, collectionId, userWorkshopItemId);
                    Logger.Log("resultvalue: " + resultValue);
                    NetworkManager.CraftServiceCompleted();
                }
            }

        } else if (resultString.contains("claimReceipt:success:")) {
            String s = resultString.replace("claimReceipt:success:", "");
            JsonReader jreader = Resources.GetJsonReader();
            JsonValue jsonValue = jreader.parse(s);
            if (jsonValue != null && jsonValue.has("result")) {
                String resultValue = jsonValue.getString("result");
                // Expects itemId:newAmount with both parts numeric; e.g. "42:3" sets inventory
                // item 42 to 3. The amount replaces the stored count rather than adding to it.
                String[] resultSplit = resultValue.split(":");
                if (resultSplit.length >= 2 && LocalData.IsNumeric(resultSplit[0]) && LocalData.IsNumeric(resultSplit[1])) {
                    int itemId = Integer.parseInt(resultSplit[0]);
                    int newAmount = Integer.parseInt(resultSplit[1]);
                    UserInventoryService.Inventory.put(itemId, newAmount);
                    NetworkManager.UserItemReceived();
                    NetworkManager.ClaimReceiptSuccess();
                }
            }
            Logger.Log(s);

        } else if (resultString.contains("shiftReceipts:success:")) {
            String s = resultString.replace("shiftReceipts:success:", "");
            JsonReader jreader = Resources.GetJsonReader();
            JsonValue jsonValue = jreader.parse(s);
            if (jsonValue != null && jsonValue.has("result")) {
                String resultValue = jsonValue.getString("result");
                // The first field is the milliseconds to shave and the second the receipt id list.
                // Only the text between the first and second colon is passed on, and a non-numeric
                // first field skips the shift.
                String[] resultSplit = resultValue.split(":");
                if (resultSplit.length >= 2 && LocalData.IsNumeric(resultSplit[0])) {
                    long msShaved = Long.parseLong(resultSplit[0]);
                    String receiptIdsArrayJson = resultSplit[1];
                    ReceiptData.ShiftReceipts(receiptIdsArrayJson, msShaved);
                }
            }
            Logger.Log(s);

        } else if (resultString.contains("getReceipts:success:")) {
            Logger.Log("Get Receipts Success: "+resultString);
            // Passes the whole reply, prefix included, to ReceiptData.
            ReceiptData.ParseReceiptData(resultString);

        } else {
            Logger.Log("unhandled craft response : " + resultString);
        }
        // Runs after every branch, handled or not, so an unrecognised reply does not stall the
        // queue.
        ProcessQueue();
    }
}
