package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.PDNNativeAdUnitFeed;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdUnit;

/**
 * Listener for being notified when pdn native ads have been retrieved.
 *
 */
public abstract class PDNGetNativeAdUnitFeedListener {

	/**
	 * Notify when native ads have been successfully retrieved.
	 * @param pdnNativeAdUnitFeed feed object
	 * @param adUnitArray retrieved data
	 */
	public abstract void onNativeAdsAvailable(PDNNativeAdUnitFeed pdnNativeAdUnitFeed, PDNAdUnit[] adUnitArray);
	
	/**
	 * Notify when native ads have failed to be retrieved
	 * @param pdnNativeAdUnitFeed feed object
	 * @param error error details
	 */
	public abstract void onNativeAdsError(PDNNativeAdUnitFeed pdnNativeAdUnitFeed, PDNAdError error);
}
