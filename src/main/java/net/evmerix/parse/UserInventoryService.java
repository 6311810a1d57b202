/*
 * Keeps the player's item counts in a static map from item id to amount and syncs it with the
 * getUserInventory, gainItem and useItem cloud functions. Each request sets a shared static busy
 * flag and makes a new instance to act as the response listener. It then sends from a fresh
 * thread. handleHttpResponse, failed and cancelled clear the flag, and on success the parsing is
 * posted to the application thread, followed by a NetworkManager callback. Update keeps asking for
 * the inventory until one reply succeeds. The remaining static methods change counts locally for
 * recipes, sales and bundles without contacting the server.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.data.IapData;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.RecipeData;
import net.evmerix.data.ResultData;
import net.evmerix.data.SalesData;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowMessage;

public class UserInventoryService implements Net.HttpResponseListener
{
    /**
     * Item id to count. A missing key means zero, as GetItemAmount shows.
     */
    public static HashMap<Integer, Integer> Inventory;
    /**
     * Static, so it is shared by every listener instance that the request methods create. At most
     * one request runs at a time across the class.
     */
    private static boolean _busy = false;
    /**
     * Set by the first successful inventory reply or by UserCreated. Once set, Update stops
     * requesting the inventory.
     */
    private static boolean _inventoryReceived;

    static
    {
        Parse.UserInventoryServiceInstance = new UserInventoryService();
        Inventory = new HashMap<Integer, Integer>();
    }

    public static int GetItemAmount(int itemId)
    {
        return (Inventory.containsKey(itemId) ? Inventory.get(itemId) : 0);
    }

    /**
     * Adds up the counts of every item up to level 4 and needs more than two in total. For
     * example, two of one item and one of another gives 3, which is true.
     */
    public static boolean HasLowLevelItemsToSell()
    {
        int count = 0;
        Array<ItemData> data = ItemLibrary.GetItemDataUpToLevel(4);
        for (ItemData item : data)
        {
            count += GetItemAmount(item.itemId);
        }
        return (count > 2);
    }

    /**
     * Retries the inventory request on each call until one succeeds, but only while logged in and
     * idle.
     */
    public static void Update()
    {
        if (!_inventoryReceived)
        {
            if (UserLoginService.IsLoggedIn())
            {
                if (!_busy)
                {
                    GetInventory();
                }
            }
        }
    }

    public static boolean UserInventoryReceived()
    {
        return _inventoryReceived;
    }

    public static boolean IsBusy()
    {
        return _busy;
    }

    public static void GetInventory()
    {
        if (!_busy)
        {
            if (UserLoginService.IsLoggedIn())
            {
                // A new instance serves as the HTTP listener for this single request. The busy
                // state lives in the static flag, not in the instance.
                Parse.UserInventoryServiceInstance = new UserInventoryService();
                Parse.UserInventoryServiceInstance.MakeInventoryRequest();
            }
        }
    }

    public static void GainItem(int itemId, int amount)
    {
        if (!_busy)
        {
            if (UserLoginService.IsLoggedIn())
            {
                Parse.UserInventoryServiceInstance = new UserInventoryService();
                Parse.UserInventoryServiceInstance.MakeGainItemRequest(itemId, amount);
            }
        }
    }

    public static void UseItem(int itemId, int amount)
    {
        if (!_busy)
        {
            if (UserLoginService.IsLoggedIn())
            {
                Parse.UserInventoryServiceInstance = new UserInventoryService();
                Parse.UserInventoryServiceInstance.MakeUseItemRequest(itemId, amount);
            }
        }
    }

    private static void SetInventoryItemAmount(int itemId, int amount)
    {
        Inventory.put(itemId, amount);
    }

    private void MakeInventoryRequest()
    {
        // The flag is set before the thread starts, so a second call made before the send is
        // rejected.
        _busy = true;
        Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);

        httpPost.setUrl(Parse.Server + "functions/getUserInventory");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
        httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
        httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
        httpPost.setContent("{}");

        (new Thread(new Runnable()
        {
            public void run()
            {
                Gdx.net.sendHttpRequest(httpPost, UserInventoryService.this);
            }
        })).start();
        Logger.Log("making inventory request");
    }

    private void MakeGainItemRequest(int itemId, int amount)
    {
        _busy = true;
        Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);

        httpPost.setUrl(Parse.Server + "functions/gainItem");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
        httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
        httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());

        // Numbers are written unquoted. For example, item 5 with amount 3 gives
        // {"itemId":5,"amount":3}.
        httpPost.setContent("{\"itemId\":" + itemId + ",\"amount\":" + amount + "}");


        (new Thread(new Runnable()
        {
            public void run()
            {
                Gdx.net.sendHttpRequest(httpPost, UserInventoryService.this);
            }
        })).start();
        Logger.Log("making inventory gain item request");
    }

    private void MakeUseItemRequest(int itemId, int amount)
    {
        _busy = true;
        Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);
        httpPost.setUrl(Parse.Server + "functions/useItem");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
        httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
        httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
        httpPost.setContent("{\"itemId\":" + itemId + ",\"amount\":" + amount + "}");
        (new Thread(new Runnable()
        {
            public void run()
            {
                Gdx.net.sendHttpRequest(httpPost, UserInventoryService.this);
            }
        })).start();
        Logger.Log("making inventory use item request");
    }

    /**
     * Marks the inventory as received without a fetch, which stops Update from polling. The map
     * keeps its current contents.
     */
    public static void UserCreated()
    {
        _inventoryReceived = true;
    }

    /**
     * _inventoryReceived and _busy change right away on the calling thread, but the map is updated
     * later by the posted runnable. A new request can therefore start before the parse runs. A
     * non-200 getUserInventory failure skips UserItemError, while other errors raise it. A null
     * response only clears the flag.
     */
    public void handleHttpResponse(Net.HttpResponse httpResponse)
    {
        if (httpResponse != null)
        {
            int statusCode = httpResponse.getStatus().getStatusCode();
            Logger.Log("inventory request received: " + statusCode);
            if (statusCode == 200)
            {
                String result = httpResponse.getResultAsString();
                if (result.contains("getUserInventory:success:"))
                {
                    _inventoryReceived = true;
                    Gdx.app.postRunnable(new Runnable()
                    {
                        public void run()
                        {
                            ParseUserInventory(result);
                            NetworkManager.UserInventoryReceived();
                        }
                    });
                } else
                {
                    if (result.contains("gainItem:success:"))
                    {
                        Logger.Log("result: " + result);
                        Gdx.app.postRunnable(new Runnable()
                        {
                            public void run()
                            {
                                ParseNewUserItemAmount(result, true);
                                NetworkManager.UserItemReceived();
                            }
                        });
                    } else
                    {
                        if (result.contains("useItem:success:"))
                        {
                            Logger.Log("result: " + result);
                            Gdx.app.postRunnable(new Runnable()
                            {
                                public void run()
                                {
                                    ParseNewUserItemAmount(result, false);
                                    NetworkManager.UserUsedItemReceived();
                                }
                            });
                        }
                    }
                }
            } else
            {
                String error = httpResponse.getResultAsString();
                UserInterface.UpdateNetworkStatus("UserInventory Error: (" + statusCode + ") " + error);
                Logger.Log("Error: " + statusCode + " " + error);
                if (error.contains("getUserInventory:failure:"))
                {
                    _busy = false;
                    return;
                }
                NetworkManager.UserItemError();
            }
        }

        _busy = false;
    }

    /**
     * Removes either success marker and reads ResultData.result as "itemId:amount". For example,
     * "12:7" sets item 12 to 7, an absolute count and not a change. For a gain it also resets item
     * 12's timer. Results that are malformed or not numeric are ignored.
     */
    private static void ParseNewUserItemAmount(String result, boolean resetTimer)
    {
        String jsonString = result.replace("gainItem:success:", "").replace("useItem:success:", "");
        Json json = new Json();
        ResultData data = json.fromJson(ResultData.class, jsonString);
        if (data != null)
        {
            // result has the form "itemId:amount"
            String[] parse = data.result.split(":");
            if (parse.length > 1)
            {
                if (LocalData.IsNumeric(parse[0]) && LocalData.IsNumeric(parse[1]))
                {
                    int itemId = Integer.parseInt(parse[0]);
                    int itemAmount = Integer.parseInt(parse[1]);
                    Logger.Log("new amount for item: (" + itemId + ") " + itemAmount);
                    if (resetTimer)
                    {
                        TimeMechanic.ResetItem(itemId);
                    }
                    SetInventoryItemAmount(itemId, itemAmount);
                }
            }
        }
    }

    /**
     * The map is cleared first, so an unreadable reply leaves it empty. For example, "3:10;5:2"
     * gives item 3 a count of 10 and item 5 a count of 2. Entries that lack a colon or hold
     * non-numbers are skipped.
     */
    private static void ParseUserInventory(String result)
    {
        String jsonString = result.replace("getUserInventory:success:", "");
        Logger.Log("parse user inventory: " + jsonString);
        Inventory.clear();
        Json json = new Json();
        ResultData data = json.fromJson(ResultData.class, jsonString);
        if (data != null)
        {
            // result has the form "itemId:amount;itemId:amount;..."
            String[] parse = data.result.split(";");
            for (String itemAmount : parse)
            {
                String[] idAndAmount = itemAmount.split(":");
                if (idAndAmount.length > 1)
                {
                    if (LocalData.IsNumeric(idAndAmount[0]) && LocalData.IsNumeric(idAndAmount[1]))
                    {
                        int itemId = Integer.parseInt(idAndAmount[0]);
                        int amount = Integer.parseInt(idAndAmount[1]);
                        Inventory.put(itemId, amount);
                    }
                }
            }
        }
    }

    /**
     * A null message is only logged. Otherwise UserItemError is raised only after the first
     * inventory has arrived, so failures during the initial load just update the status line. The
     * flag is cleared in every path.
     */
    public void failed(Throwable t)
    {
        if (t != null)
        {
            String errorText = t.getMessage();
            if (errorText == null)
            {
                Logger.Log("unknown user inventory service error");
            } else
            {
                if (_inventoryReceived)
                {
                    NetworkManager.UserItemError();
                }

                Logger.Log("User Inventory request failed due to internet connection! " + _inventoryReceived);
                UserInterface.UpdateNetworkStatus("User Inventory request failed due to internet connection!");
            }
        }
        _busy = false;
    }

    public void cancelled()
    {
        NetworkManager.UserItemError();
        _busy = false;
    }

    /**
     * Each requirement pair is [itemId, amount], and pairs shorter than two are ignored. A missing
     * item or too small a count fails at once, while an empty requirement list passes.
     */
    public static boolean HasItems(RecipeData recipe)
    {
        for (int[] pair : recipe.requirement)
        {
            if (pair.length > 1)
            {
                int itemId = pair[0];
                int amount = pair[1];
                if (Inventory.containsKey(itemId))
                {
                    if (Inventory.get(itemId) >= amount)
                    {
                        continue;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public static void SpendItemsLocally(RecipeData recipe)
    {
        SpendItemsLocally(recipe.requirement);
    }

    public static void PurchasedSale(SalesData sale)
    {
        if (!Inventory.containsKey(sale.itemId))
        {
            Inventory.put(sale.itemId, 0);
        }
        // Adds the sale amount and floors the result at zero. A missing item starts at 0.
        Inventory.put(sale.itemId, Math.max(Inventory.get(sale.itemId) + sale.amount, 0));
    }

    /**
     * Subtracts directly, with no zero floor. itemId must already be a key, because the stored
     * value is unboxed.
     */
    public static void SpendItemsLocally(int itemId, int amount)
    {
        Inventory.put(itemId, Inventory.get(itemId) - amount);
    }

    /**
     * A missing item starts at 0 and each result is floored at 0. For example, holding 3 and
     * needing 5 leaves 0.
     */
    public static void SpendItemsLocally(Array<int[]> itemRequirements)
    {
        for (int[] pair : itemRequirements)
        {
            if (pair.length > 1)
            {
                int itemId = pair[0];
                int amount = pair[1];
                if (!Inventory.containsKey(itemId))
                {
                    Inventory.put(itemId, 0);
                }
                Inventory.put(itemId, Math.max(Inventory.get(itemId) - amount, 0));
            }
        }
    }

    /**
     * Each numeric reward adds one of that item, so a repeated id adds more than one. Only known
     * items are listed in the message. Rewards that are not numeric are skipped, and the summary
     * window is queued even if nothing was added.
     */
    public static void BundlePurchased(IapData iapData)
    {
        String pText = "You Purchased:\n\n";
        for (String rewardString : iapData.rewards)
        {
            if (LocalData.IsNumeric(rewardString))
            {
                int itemId = Integer.parseInt(rewardString);
                if (!Inventory.containsKey(itemId))
                {
                    Inventory.put(itemId, 0);
                }
                if (ItemLibrary.Items.containsKey(itemId))
                {
                    ItemData itemData = ItemLibrary.Items.get(itemId);
                    pText += itemData.title + "\n";
                }
                Inventory.put(itemId, Inventory.get(itemId) + 1);
            }
        }
        UserInterface.QueueItem(new UIWindowMessage("Bundle Purchased!", pText, false));
    }
}
