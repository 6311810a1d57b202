/*
 * Keeps the local player's soft currency, hard currency and XP in step with server cloud
 * functions. Update runs on frame delta time: before the first balance arrives it retries the
 * fetch, and afterwards it commits pending gains every 30 seconds. Each request is sent from a
 * fresh thread with the Parse app id, REST key and session headers, sets the static _busy flag,
 * and reports back to this one listener. handleHttpResponse clears the flag and dispatches on a
 * text prefix in the reply. A commit records the amounts it carried, so a confirmed commit
 * subtracts only those and keeps gains made while it was in flight.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.data.AchievementProgress;
import net.evmerix.data.ResultData;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowXpBar;

// Service responsible for handling the local user's economy.
// Currency and XP gains are collected locally and committed to the server
// at intervals; spending beyond the uncommitted amount goes through the server.
public class UserEconomyService implements Net.HttpResponseListener
{
    /**
     * True from sending a request until its reply, failure or cancellation; calls that check it
     * drop their work instead of queueing it.
     */
    private static boolean _busy = false;
    /**
     * Whether Update refetches the balance once the retry cooldown reaches zero; Retry and a
     * lookup-failed reply set it, and any 200 reply clears it.
     */
    private static boolean _autoRetry = false;
    /**
     * Counts failures after the first; Retry turns it into the delay.
     */
    private static int _autoAttempts = 0;
    /**
     * Seconds left before the next fetch retry; Update counts it down only until the first balance
     * arrives.
     */
    private static float _retryCooldown = 0f;

    /**
     * Gains not yet confirmed by the server; a successful commit subtracts the sent snapshot from
     * these counters.
     */
    private static int _uncommittedSoftCurrency = 0;
    private static int _uncommittedHardCurrency = 0;
    private static int _uncommittedXp = 0;
    /**
     * Seconds until the next automatic commit; reset to 30 after each one.
     */
    private static float _commitCurrencyCooldown = 30f;
    /**
     * Snapshot of the amounts in the commit in flight; zeroed once the server confirms it.
     */
    private static int _amountSoftCommitted = 0;
    private static int _amountXpCommitted = 0;
    private static int _amountHardCommitted = 0;

    static {
        Parse.UserEconomyServiceInstance = new UserEconomyService();
    }

    /**
     * Meant to be called each frame. After the first balance the commit timer counts down only
     * while soft or hard currency is pending and nothing is busy. XP-only gains therefore wait for
     * a currency gain or for CommitEconomy.
     */
    public static void Update()
    {
        if (!Parse.EconomyReceived) {
            // retry receiving user's economy
            if(_retryCooldown > 0f){
                _retryCooldown -= GameManager.GetDeltaTime();
            } else if (_autoRetry) {
                if (!_busy) {
                    GetEconomy();
                }
            }
        } else {
            // commit the user's economy to the server at predefined intervals
            if ((_uncommittedSoftCurrency > 0 || _uncommittedHardCurrency > 0) && !_busy) {
                if (_commitCurrencyCooldown > 0f) {
                    _commitCurrencyCooldown -= GameManager.GetDeltaTime();
                    if (_commitCurrencyCooldown <= 0f) {
                        CommitCurrency();
                        // The timer restarts even if CommitCurrency sent nothing, e.g. when logged
                        // out.
                        _commitCurrencyCooldown = 30f;
                    }
                }
            }
        }
    }

    /**
     * Switches Update from fetch retries to committing gains.
     */
    public static void UserCreated()
    {
        Parse.EconomyReceived = true;
    }

    public static boolean HasReceivedUserEconomy()
    {
        return Parse.EconomyReceived;
    }

    public static boolean IsBusy()
    {
        return _busy;
    }

    /**
     * Non-positive amounts are ignored; the class lock matches the one the commit handler takes
     * when it subtracts from the same counter.
     */
    public static void PickupSoft(int amount)
    {
        if (amount > 0) synchronized (UserEconomyService.class) { _uncommittedSoftCurrency += amount; }
    }

    public static void PickupHard(int amount)
    {
        if (amount > 0) synchronized (UserEconomyService.class) { _uncommittedHardCurrency += amount; }
    }

    /**
     * Pays from uncommitted gems first and asks the server only for the rest. E.g. with 10
     * pending, spending 4 leaves 6 and sends nothing, while spending 15 zeroes the pending gems
     * and sends 5. While any request is busy the call does nothing.
     */
    public static void SpendHard(int amount)
    {
        if (!IsBusy() && amount > 0) {
            synchronized (UserEconomyService.class) {
                if (_uncommittedHardCurrency >= amount) {
                    _uncommittedHardCurrency -= amount;
                    // The caller has already taken the gems off the local balance.
                    UIWindowCurrency.UpdateCurrencies();
                } else {
                    int i = amount - _uncommittedHardCurrency;
                    // The uncommitted gems pay the rest, so they are no longer committed later.
                    _uncommittedHardCurrency = 0;
                    Parse.UserEconomyServiceInstance.SpendHardCurrency(i);
                }
            }
        }
    }

    /**
     * Posts the shortfall to spendHard; the reply carries the new server gem total.
     */
    private void SpendHardCurrency(int i)
    {
        _busy = true;
        final Net.HttpRequest httpPost = new Net.HttpRequest("POST");
        httpPost.setUrl(Parse.Server + "functions/spendHard");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
        httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
        httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
        String jsonContent = "{\"hard\":"+i+"}";
        httpPost.setContent(jsonContent);
        // Send the request, and pass the result to the handleHttpResponse method of this class
        new Thread(new Runnable() {
            public void run() {
                Gdx.net.sendHttpRequest(httpPost, UserEconomyService.this);
            }
        }).start();
        Logger.Log("spending hard economy");
    }

    public static void EarnXp(int amount)
    {
        if (amount > 0) synchronized (UserEconomyService.class) { _uncommittedXp += amount; }
    }

    public static void GetEconomy()
    {
        if (!_busy) {
            if (UserLoginService.IsLoggedIn()) {
                Parse.UserEconomyServiceInstance.GetUserEconomy();
            }
        }
    }

    /**
     * Unlike Update's trigger, this check also counts pending XP, so CommitEconomy can send
     * XP-only gains.
     */
    private static void CommitCurrency()
    {
        if (!_busy) {
            if (UserLoginService.IsLoggedIn()) {
                if (_uncommittedSoftCurrency > 0 || _uncommittedHardCurrency > 0 || _uncommittedXp > 0) {
                    Parse.UserEconomyServiceInstance.CommitUserCurrency();
                }
            }
        }
    }

    public static void ExchangeCurrency(int softNeeded)
    {
        if (!_busy) {
            if (UserLoginService.IsLoggedIn()) {
                if (softNeeded > 0) {
                    Parse.UserEconomyServiceInstance.ExchangeUserCurrency(softNeeded);
                }
            }
        }
    }

    /**
     * Unlike the other requests this has no busy or login check, and it marks the service busy in
     * every case.
     */
    public static void VerifyIap(String prodId, String verifyData)
    {
        Parse.UserEconomyServiceInstance.VerifyIAP(prodId, verifyData, ApplicationComponents.GetPlatformId());
    }

    private void VerifyIAP(String prodId, String verifyData, int platform)
    {
        _busy = true;

        // Product id and receipt data go in as JSON strings and the platform id as a number.
        String jsonContent = "{\"productId\":\""+prodId+"\",\"data\":\""+verifyData+"\",\"platform\":"+platform+"}";

        Net.HttpRequest httpPost = new Net.HttpRequest("POST");
        httpPost.setUrl(Parse.Server + "functions/verifyIap");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
        httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
        httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
        httpPost.setContent(jsonContent);
        // Send the request, and pass the result to the handleHttpResponse method of this class
        Logger.Log("verifying IAP. Json:\n" + jsonContent);
        new Thread(new Runnable() {
            public void run() {
                Gdx.net.sendHttpRequest(httpPost, UserEconomyService.this);
            }
        }).start();

    }

    // server communication methods
    private void CommitUserCurrency()
    {
        if (!_busy) {
            _busy = true;
            Net.HttpRequest httpPost = new Net.HttpRequest("POST");
            httpPost.setUrl(Parse.Server + "functions/gainCurrency");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
            httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
            httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
            String jsonContent = "{\"soft\":" + _uncommittedSoftCurrency + ",\"hard\":" + _uncommittedHardCurrency +",\"xp\":"+_uncommittedXp + "}";
            httpPost.setContent(jsonContent);
            Logger.Log(" {\"soft\":" + _uncommittedSoftCurrency + ",\"hard\":" + _uncommittedHardCurrency +",\"xp\":"+_uncommittedXp + "}");
            // Send the request, and pass the result to the handleHttpResponse method of this class
            new Thread(new Runnable() {
                public void run() {
                    Gdx.net.sendHttpRequest(httpPost, UserEconomyService.this);
                }
            }).start();
            // Records the pending amounts as the committed snapshot so the success handler
            // subtracts only these.
            _amountXpCommitted = _uncommittedXp;
            _amountSoftCommitted = _uncommittedSoftCurrency;
            _amountHardCommitted = _uncommittedHardCurrency;
            Logger.Log("comitting user economy");
        }
    }

    private void ExchangeUserCurrency(int softNeeded)
    {
        _busy = true;
        Net.HttpRequest httpPost = new Net.HttpRequest("POST");
        httpPost.setUrl(Parse.Server + "functions/exchangeCurrency");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
        httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
        httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
        String jsonContent = "{\"soft\":"+softNeeded+"}";
        httpPost.setContent(jsonContent);
        // Send the request, and pass the result to the handleHttpResponse method of this class
        new Thread(new Runnable() {
            public void run() {
                Gdx.net.sendHttpRequest(httpPost, UserEconomyService.this);
            }
        }).start();
        Logger.Log("exchanging user economy");
    }

    private void GetUserEconomy()
    {
        _busy = true;
        Net.HttpRequest httpPost = new Net.HttpRequest("POST");
        httpPost.setUrl(Parse.Server + "functions/getCurrency");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
        httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
        httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
        httpPost.setContent("{}");
        // Send the request, and pass the result to the handleHttpResponse method of this class
        new Thread(new Runnable() {
            public void run() {
                Gdx.net.sendHttpRequest(httpPost, UserEconomyService.this);
            }
        }).start();
        Logger.Log("getting user economy");
    }

    /**
     * Called after a connection failure before the first balance. The first failure only turns
     * auto-retry on with zero delay, so Update refetches on the next frame. Each later failure
     * adds an attempt, giving 2, 4, 6… seconds, capped at 30 from the 15th attempt.
     */
    private static void Retry()
    {
        if (!Parse.EconomyReceived) {
            if(_autoRetry) {
                _autoAttempts++;
            }
            _autoRetry = true;
            _retryCooldown = Math.min(_autoAttempts * 2f, 30f);
        }
    }

    // handleHttpResponse receives all responses of this service
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // Cleared first so that calls made while handling the reply, and the next Update, can send
        // again.
        _busy = false;
        int statusCode = httpResponse.getStatus().getStatusCode();

        Logger.Log("economy request received: "+statusCode);
        if (statusCode == 200) {
            String result = httpResponse.getResultAsString();
            if (result.contains("currency:success:balance:")) {
                // Captured before ParseUserBalance reads the flag and before it is set below, so
                // only the first balance loads the XP bar, which is shown only if XP is above
                // zero.
                boolean updateXp = false;
                if (!Parse.EconomyReceived) {
                    updateXp = true;
                }
                ParseUserBalance(result);
                Parse.EconomyReceived = true;
                if (updateXp) {
                    UIWindowXpBar.LoadXp(LocalData.GetXP());
                    if(LocalData.GetXP() > 0) {
                        UIWindowXpBar.Display();
                    }
                }

            } else if (result.contains("currency:success:commit:")) {
                // Commit replies carry the server's new balance, so the local totals are
                // overwritten before the pending counters shrink.
                ParseUserBalance(result);
                synchronized (UserEconomyService.class) {
                    // Subtracting the snapshot rather than zeroing keeps gains made during the
                    // request; e.g. with 50 soft sent and 20 more picked up, 20 remain pending. A
                    // failed commit skips this, so everything is resent next time.
                    _uncommittedSoftCurrency -= _amountSoftCommitted;
                    _uncommittedHardCurrency -= _amountHardCommitted;
                    _uncommittedXp -= _amountXpCommitted;
                    _amountSoftCommitted = 0;
                    _amountHardCommitted = 0;
                    _amountXpCommitted = 0;
                }

            } else if (result.contains("spendHard:success:hard:")) {
                ParseSpendHard(result);

            } else if (result.contains("verifyIap:success:")) {
                Logger.Log("verify IAP Success: " + result);
                // The four checks are independent ifs; for each store and reply kind the reply is
                // parsed and then passed whole to the platform business layer.
                if (result.contains("verifyIap:success:ios:currency:")) {
                    ParseUserBalance(result);
                    ApplicationComponents.ApplicationBusiness.IapVerified(result);
                }
                if (result.contains("verifyIap:success:ios:rewards:")) {
                    ParseUserRewards(result);
                    ApplicationComponents.ApplicationBusiness.IapVerified(result);
                }
                if (result.contains("verifyIap:success:google:currency:")) {
                    ParseUserBalance(result);
                    ApplicationComponents.ApplicationBusiness.IapVerified(result);
                }
                if (result.contains("verifyIap:success:google:rewards:")) {
                    ParseUserRewards(result);
                    ApplicationComponents.ApplicationBusiness.IapVerified(result);
                }

            } else {
                Logger.Log(result);
            }

            // Any 200 reply ends automatic retrying, including a reply to a request other than the
            // balance fetch.
            _autoRetry = false;

        } else {
            String error = httpResponse.getResultAsString();
            // Only a server-side lookup failure turns auto-retry on; it keeps the existing
            // cooldown, and Update acts on it only before the first balance.
            if (error.contains("currency:failure:lookup failed")) {
                _autoRetry = true;
                Logger.Log("currency lookup timed out, retrying.");
            } else {
                _autoRetry = false;
            }
            Logger.Log("Error: " + statusCode + " " + error);
        }
    }

    /**
     * The result is a comma-separated list of item ids. Each id not already owned (compared by
     * equals) is added; e.g. "a,b" with a owned adds only b. The IAP window is then notified.
     */
    private void ParseUserRewards(String responseJson) {
        // trim the JSON response
        String s = responseJson.replace("verifyIap:success:ios:rewards:", "");
        s = s.replace("verifyIap:success:google:rewards:", "");
        Logger.Log("parse user rewards: " + s);
        Json json = new Json();
        ResultData resultData = json.fromJson(ResultData.class, s);
        if (resultData != null) {
            String[] rewards = resultData.result.split(",");
            for (String reward : rewards) {
                if (!LocalData.OwnedItems.contains(reward, false)) {
                    LocalData.OwnedItems.add(reward);
                    Logger.Log("user now owns: " + reward);
                }
            }
            UIWindowIAP.IapRewardVerified();
        }
    }

    /**
     * Network-level failure: schedules a retry only before the first balance, and clears busy
     * last.
     */
    public void failed(Throwable t) {
        if (!Parse.EconomyReceived) {
            Retry();
        }
        Logger.Log("User economy request failed due to internet connection! " + Parse.EconomyReceived);
        UserInterface.UpdateNetworkStatus("User Economy request failed due to internet connection!");
        System.out.println(t.getMessage());
        _busy = false;
    }

    /**
     * Clears busy without scheduling a retry.
     */
    public void cancelled() {
        _busy = false;
    }

    /**
     * Strips every known prefix, then reads the result as soft,hard,xp with optional fame and a
     * fifth achievement field. E.g. "120,5,300,7,2" sets soft 120, hard 5, XP 300 and fame 7, and
     * passes 2 to achievement progress. Fewer than three fields change nothing, and a non-numeric
     * optional field counts as 0.
     */
    private static void ParseUserBalance(String responseJson) {
        // trim the JSON response
        String s = responseJson.replace("currency:success:balance:", "").replace("currency:success:softcommit:", "");
        s = s.replace("currency:success:commit:", "");
        s = s.replace("verifyIap:success:ios:currency:", "");
        s = s.replace("verifyIap:success:google:currency:", "");
        Logger.Log("parse user economy: " + s);
        Json json = new Json();
        ResultData resultData = json.fromJson(ResultData.class, s);
        if (resultData != null) {
            String[] economies = resultData.result.split(",");
            if (economies.length > 2) {
                int soft = Integer.parseInt(economies[0]);
                int hard = Integer.parseInt(economies[1]);
                int xp = Integer.parseInt(economies[2]);
                LocalData.SetSoft(soft);
                LocalData.SetHard(hard);
                LocalData.SetXP(xp);
                Logger.Log("received economy: " + soft +" " + hard + " "+xp);
                // Passes true only for the first balance, since EconomyReceived is set after this
                // returns on that path.
                NetworkManager.UserEconomyReceived(!Parse.EconomyReceived);
                if (economies.length > 3) {
                    LocalData.Fame = LocalData.IsNumeric(economies[3]) ? Integer.parseInt(economies[3]) : 0;
                    NetworkManager.FameUpdated();
                }
                if (economies.length > 4) {
                    AchievementProgress.UpdateAchievementProgress(4, LocalData.IsNumeric(economies[4]) ? Integer.parseInt(economies[4]) : 0);
                }
            }
        }
    }

    /**
     * The result is the new gem total alone, which replaces the local hard balance.
     */
    private static void ParseSpendHard(String responseJson)
    {
        String s = responseJson.replace("spendHard:success:hard:", "");
        Logger.Log("parse user economy: " + s);
        Json json = new Json();
        ResultData resultData = json.fromJson(ResultData.class, s);
        if (resultData != null) {
            int hard = Integer.parseInt(resultData.result);
            LocalData.SetHard(hard);
            NetworkManager.UserEconomyReceived(false);
        }
    }

    /**
     * Commits at once, outside Update's 30-second timer and including XP-only gains, under the
     * same busy and login checks.
     */
    public static void CommitEconomy()
    {
        CommitCurrency();
    }
}
