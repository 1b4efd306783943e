package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.interfaces.IAdUnit;

/**
 * Listener for notifying when retrieved next ad is available
 *
 */
public abstract class PDNAdsQueueListener {

	/**
	 * Triggered when the image is retrieved for a future ad
	 * @param adForBackgroundImage
	 */
	public abstract void imageRetrievedForNextAd(IAdUnit adForBackgroundImage);
	
	/**
	 * Triggered when an ad needs to be logged in analytics
	 * @param adID the ID of the ad to be logged
	 */
	public abstract void onAdNeedToLog(String adID);
}
