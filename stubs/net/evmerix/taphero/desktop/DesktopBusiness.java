package net.evmerix.taphero.desktop;

import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;
import net.evmerix.data.IapData;
import net.evmerix.parse.NetworkManager;
import net.evmerix.platform.Business;

/**
 * Stand-in for a desktop store's in-app billing, which can't be had here. It answers unpaid: setup
 * succeeds, the products are listed at the catalogue's price, nothing is owned, and every purchase ends in failure.
 */
public class DesktopBusiness implements Business
{
	private boolean _ready;
	private long _workingTime;

	@Override
	public void Dispose() { }

	@Override
	public void RequestCatalog(String productId)
	{
		_workingTime = TimeUtils.millis();
		Logger.Log("No store on this platform: the purchase of " + productId + " failed.");
	}

	@Override
	public boolean IsReady() { return _ready; }

	@Override
	public boolean IsWorking() { return false; }

	@Override
	public boolean RecentlyWorking() { return TimeUtils.timeSinceMillis(_workingTime) < 5000; }

	@Override
	public void SetupBilling(String[] iapCatalogIds)
	{
		_ready = true;
		// The store lists the products it is asked about at the catalogue's own price; nothing is owned.
		for (String productId : iapCatalogIds)
			for (int i = 0; i < IapData.IapDataLibrary.size; i++)
				if (IapData.IapDataLibrary.get(i).productId.equals(productId)) IapData.PopulatePriceString(productId, IapData.IapDataLibrary.get(i).realPrice);
		NetworkManager.RealPricesReceived();
	}

	@Override
	public void CheckRestoreTransactions() { }

	@Override
	public void IapVerified(String productId) { }

	@Override
	public void RestorePurchases() { }
}
