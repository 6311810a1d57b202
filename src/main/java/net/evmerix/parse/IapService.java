/*
 * Fetches in-app purchase bundle data for the current platform and submits bundle purchases. Its
 * static methods use Parse.IapServiceInstance, which is not created in this class and must already
 * be set. Requests are skipped while one is in flight. ResponseComplete routes by marker text: IAP
 * data is parsed and may open the IAP menu, while a purchase success finds the bundle by objectId
 * and applies its hard value.
 */
package net.evmerix.parse;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Resources;
import net.evmerix.data.IapData;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowWaiting;

public class IapService extends BaseService
{
	/**
	 * Set with each data request and cleared on arrival, so the menu opens only after the data is
	 * populated.
	 */
	private boolean _showIapMenuWhenPopulated;
	
	@Override
	public void ResponseComplete(Net.HttpResponse httpResponse)
	{
		// Status is not checked; routing relies only on the marker text.
		String response = httpResponse.getResultAsString();
		if(response.contains("getIapData:success:"))
		{
			IapData.ParseIapData(response);
			NetworkManager.IapDataReceived();

			if(_showIapMenuWhenPopulated)
			{
				_showIapMenuWhenPopulated = false;
				UIWindowIAP.ShowIAPMenu();
			}
		}
		else if(response.contains("purchaseBundle:success:"))
		{
			Logger.Log("purchase bundle success: " + response);
			JsonReader jreader = Resources.GetJsonReader();
			JsonValue jsonValue = jreader.parse(response);
			if(jsonValue != null)
			{
				// The "result" field holds "purchaseBundle:success:<id>", and removing the prefix
				// leaves the bundle's objectId.
				String bundleId = jsonValue.getString("result").replace("purchaseBundle:success:", "");
				
				for(IapData iapData : IapData.IapDataLibrary)
				{
					if(iapData.objectId.equals(bundleId))
					{
						// Passes the bundle's hard amount to SpendHard, then refreshes the
						// currency display and hands the bundle to the inventory service.
						LocalData.SpendHard(iapData.hard);
						UIWindowCurrency.UpdateCurrencies();
						UserInventoryService.BundlePurchased(iapData);
						// Stops at the first bundle whose id matches.
						break;
					}
				}
			}
		}
		else
		{
			Logger.Log("response : " + response);
		}
	}

	public static boolean Waiting()
	{
		// GetIapData sends nothing once data is populated, so this is true while a purchase
		// request is pending.
		return Parse.IapServiceInstance._busy && IapData.Populated;
	}

	public static void GetIapData()
	{
		GetIapData(false);
	}

	public static void PurchaseBundle(String bundleId)
	{
		if(!Parse.IapServiceInstance._busy)
		{
			// Example: bundleId "abc" posts {"poi":"abc"}.
			Parse.IapServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/purchaseBundle", "{\"poi\":\"" + bundleId + "\"}");
			// The waiting window opens only when a request was actually sent.
			UIWindowWaiting.ShowWaitingWindow();
		}
	}
	
	public static void GetIapData(boolean showIapMenuWhenPopulated)
	{
		if(!Parse.IapServiceInstance._busy)
		{
			if(!IapData.Populated)
			{
				Parse.IapServiceInstance.MakeHttpPostRequest(Parse.Server + "functions/getIapData", "{\"p\":" + ApplicationComponents.GetPlatformId() + "}");
				// Written even when false, which clears an earlier request to open the menu.
				Parse.IapServiceInstance._showIapMenuWhenPopulated = showIapMenuWhenPopulated; //only show the iap menu when we've got the data back.
			}
		}
	}

}
