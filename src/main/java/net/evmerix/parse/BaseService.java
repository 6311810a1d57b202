/*
 * Base for the server services. It builds a JSON request carrying the app id, REST key and session
 * token headers, sends it from a new thread, and acts as its own libGDX response listener. _busy
 * is set when a request starts and cleared by every callback; subclasses read it to avoid
 * overlapping requests. Responses go to ResponseComplete, and failures that carry a throwable go
 * to ResponseFailed.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import net.evmerix.base.LocalData;

public abstract class BaseService implements Net.HttpResponseListener
{
	/**
	 * Volatile because it is set on the caller's thread and cleared in callbacks that may run on
	 * another thread.
	 */
	protected volatile boolean _busy;
	
	public void Update() { }
	
	protected void MakeHttpPostRequest(String url, String content)
	{
		MakeHttpRequest(url, content, "POST");
	}
	
	protected void MakeHttpGetRequest(String url)
	{
		MakeHttpRequest(url, "{}", "GET");
	}
	
	protected void MakeHttpRequest(String url, String content, String method)
	{
		// Set before the thread starts, so a poll made right after this call already sees busy.
		_busy = true;
		
		// Build asynchronous http request.
		final Net.HttpRequest httpPost = new Net.HttpRequest(method);
		httpPost.setUrl(url);
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("X-Parse-Application-Id", Parse.GetAppId());
		httpPost.setHeader("X-Parse-REST-API-Key", Parse.GetAppKey());
		httpPost.setHeader("X-Parse-Session-Token", LocalData.GetSessionId());
		httpPost.setContent(content);
		
		// Put send request on a thread for asynchronicity
		new Thread(new Runnable()
		{
			@Override public void run() { Gdx.net.sendHttpRequest(httpPost, BaseService.this); }
		}).start();
	}
	
	public abstract void ResponseComplete(Net.HttpResponse httpResponse);
	public void ResponseFailed(String message) { }
	
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse)
	{
		// Cleared before ResponseComplete so a handler can start a follow-up request.
		_busy = false;
		
		if(httpResponse != null)
		{
			ResponseComplete(httpResponse);
		}
	}

	@Override
	public void failed(Throwable t)
	{
		_busy = false;
		
		if(t != null)
		{
			ResponseFailed(t.getMessage());
		}
	}

	@Override
	public void cancelled()
	{
		_busy = false;
	}
}
