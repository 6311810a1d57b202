/*
 * Logs the player into a Parse-style REST backend without user input, using a stored session
 * token, stored credentials, or a newly generated account. AutoLogin picks the path and sends one
 * request on a background thread, with a fresh instance as the listener. The response callbacks
 * update LocalData and the shared static volatile flags, so _busy tracks the one in-flight request
 * across instances. Update drives the backoff timer that Retry arms after a 404 or a transport
 * failure.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;

import java.util.UUID;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.data.UserData;
import net.evmerix.ui.UserInterface;

public class UserLoginService implements Net.HttpResponseListener
{	
	/**
	 * Set before a request is sent and cleared in each response, failure or cancel callback.
	 * AutoLogin, LoginUser and VerifyLogin do nothing while it is set.
	 */
	private static volatile boolean _busy = false;
	private static volatile boolean _autoRetry = false;
	/**
	 * Records whether the pending request used the session token, so a 404 clears only the token
	 * and the next attempt falls back to the stored credentials.
	 */
	private static volatile boolean _makingTokenRequest = false;
	private static volatile int _autoAttempts = 0;
	private static volatile float _retryCooldown = 0;
	
	static
	{
		Parse.LoggedIn = false;
	}
	
	public static boolean IsLoggedIn() { return Parse.LoggedIn; }
	
	/**
	 * Each call subtracts the elapsed time from the cooldown. Once the cooldown is zero or below,
	 * a pending retry re-runs AutoLogin unless a request is in flight.
	 */
	public static void Update()
	{
		if(_retryCooldown > 0)
		{
			_retryCooldown -= GameManager.GetDeltaTime();
		}
		else if(_autoRetry && !_busy)
		{
			AutoLogin();
		}
	}
	
	/**
	 * The first retry after a success leaves the attempt count at zero, so the cooldown is 0 and
	 * the next Update retries at once. Later retries add one attempt each, giving 2, 4, 6 seconds
	 * and so on, capped at 30.
	 */
	private static void Retry()
	{
		if(_autoRetry)
			_autoAttempts++;
		_autoRetry = true;
		_retryCooldown = Math.min(_autoAttempts * 2f, 30f);
	}
	
	public static void AutoLogin()
	{
		if(!_busy)
		{
			_makingTokenRequest = false;
			String userName = LocalData.GetUserName();
			String password = LocalData.GetPassword();
			String token = LocalData.GetSessionId();
			// A token of one character or less counts as absent, and credentials of that length do
			// too.
			if(token!=null && token.length()>1)
			{
				_makingTokenRequest = true;
				Logger.Log("Login token found, logging in.");
				UserLoginService userLogin = new UserLoginService();
				userLogin.VerifyLogin(token);
			}
			else
			{
				if(userName!=null && userName.length()>1 && password != null && password.length()>1)
				{
					Logger.Log("Login credentials already established, logging user in.");
					UserLoginService userLogin = new UserLoginService();
					userLogin.LoginUser(userName, password);
				}
				else
				{
					// Random UUIDs become both the username and the password of a new account.
					GenerateUser(UUID.randomUUID().toString(), UUID.randomUUID().toString());
				}
			}
		}
	}
	
	private static void GenerateUser(String userName, String password)
	{
		Logger.Log("Login credentials not set, generating.");
		UserLoginService userLogin = new UserLoginService();
		// The credentials are stored before the request so that a later AutoLogin logs in with
		// them. For this reason the creation response stores only the session token.
		LocalData.SetUserName(userName);
		LocalData.SetPassword(password);
		userLogin.CreateUser(userName, password);
	}
	
	private void CreateUser(String userName, String password)
	{
		_busy = true;
		Net.HttpRequest httpPost = new Net.HttpRequest("POST");
		httpPost.setUrl(Parse.Server + "users");
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
		httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
		String content = "";
		content += "{\"username\":\"" + userName + "\",";
		content += "\"password\":\"" + password + "\"";
		content += "}";
		httpPost.setContent(content);		
		// The request is sent from a new thread, so the callbacks below write the static fields
		// from outside the calling thread.
		new Thread(new Runnable() { public void run() { 
			Gdx.net.sendHttpRequest(httpPost, UserLoginService.this);
		}}).start();
	}
	
	private void LoginUser(String userName, String password)
	{
		if(!_busy)
		{
			_busy = true;
			Net.HttpRequest httpGet = new Net.HttpRequest("GET");
			httpGet.setUrl(Parse.Server + "login/");
			httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpGet.setHeader("X-Parse-Application-Id", Parse.GetAppId());
			httpGet.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
			String content = "";
			content += "username=" + userName;
			content += "&password=" + password;
			httpGet.setContent(content);	
			new Thread(new Runnable() { public void run() { 
				Gdx.net.sendHttpRequest(httpGet, UserLoginService.this);
			}}).start();
			Logger.Log("making login request: " + userName);
		}
	}
	
	private void VerifyLogin(String token)
	{
		if(!_busy)
		{
			_busy = true;
			Net.HttpRequest httpGet = new Net.HttpRequest("GET");
			httpGet.setUrl(Parse.Server + "users/me");
			httpGet.setHeader("X-Parse-Application-Id", Parse.GetAppId());
			httpGet.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
			httpGet.setHeader("X-Parse-Session-Token", token);
			
			new Thread(new Runnable() { public void run() { 
				Gdx.net.sendHttpRequest(httpGet, UserLoginService.this);
			}}).start();
			Logger.Log("making login request with token");
		}
	}
	
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse)
	{
		int statusCode = httpResponse.getStatus().getStatusCode();
		// Both success codes stop the retry loop and reset the backoff before the user JSON is
		// parsed.
		if(statusCode == 200) // login success
		{
			_autoRetry = false;
			_autoAttempts = 0;
			ParseUserLoginData(httpResponse.getResultAsString());
		}
		else if(statusCode == 201) // creation success
		{
			_autoRetry = false;
			_autoAttempts = 0;
			ParseUserCreationData(httpResponse.getResultAsString());
		}
		else if(statusCode == 404) // user not found
		{
			// A 404 wipes whatever this attempt used and schedules a retry. A bad token falls back
			// to the credentials, and bad credentials lead to a newly generated user.
			if(_makingTokenRequest)
			{
				Logger.Log("Invalid session, clearing token.");
				LocalData.SetSessionId("");
			}
			else
			{
				Logger.Log("Unknown user data! Clearing user data.");
				LocalData.SetUserName("");
				LocalData.SetPassword("");
				LocalData.SetSessionId("");
			}
			Retry();
		}
		else
		{
			// Any other status ends automatic retrying and shows the code and body in the network
			// status.
			_autoRetry = false;
			UserInterface.UpdateNetworkStatus("UserLogin Error (" + statusCode + ") " + httpResponse.getResultAsString());
			Logger.Log("Unknown user login response : " + statusCode);
		}
		_busy = false;
	}
		
	private void ParseUserLoginData(String responseJson)
	{	
		Json json = new Json();
		UserData userData = json.fromJson(UserData.class, responseJson);		
		if(userData != null)
		{
			Parse.LoggedIn = true;
			Logger.Log("Login Successful!");
			// The server's username and session token replace the stored ones, so the next
			// AutoLogin takes the token path.
			LocalData.SetUserName(userData.username);
			LocalData.SetSessionId(userData.sessionToken);
			NetworkManager.UserLoggedIn();
		}
		else
			UserInterface.UpdateNetworkStatus("Error: Login succeeded with invalid user JSON.");
	}
	
	private void ParseUserCreationData(String responseJson)
	{		
		Json json = new Json();
		UserData userData = json.fromJson(UserData.class, responseJson);		
		if(userData != null)
		{
			Parse.LoggedIn = true;
			Logger.Log("User Creation / Login Successful!");
			LocalData.SetSessionId(userData.sessionToken);
			NetworkManager.UserCreated();
		}
		else
			UserInterface.UpdateNetworkStatus("Error: User creation succeeded with invalid user JSON.");
	}
	
	@Override
	public void failed(Throwable t)
	{
		Logger.Log("User Login Service Failed!");
		UserInterface.UpdateNetworkStatus("Login service failed due to internet connection!");
		System.out.println(t.getMessage());
		// A transport failure is retried with the same backoff as a 404 but leaves the stored data
		// untouched.
		Retry();
		Parse.LoggedIn = false;
		_busy = false;
	}
	
	@Override
	public void cancelled()
	{
		Logger.Log("User Login Service Cancelled!");
		// Unlike failed, this schedules no retry.
		Parse.LoggedIn = false;
		_busy = false;
	}
}
