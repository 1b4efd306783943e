/*
 * Declares what each queued ad unit gives the rotator and the ad views: its image, as a bitmap or
 * raw bytes, and the state of fetching it; its add-to-list data and item name; its banner and zone
 * ids; its action and popup targets; and the three tracking calls for impression, click and
 * conversion.
 */
package com.VelleLin.pdn.beans.interfaces;

import android.graphics.Bitmap;

import com.VelleLin.pdn.beans.AdUsagePDN;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.listeners.PDNAdsQueueListener;

import java.util.ArrayList;

/**
 * An ad that the rotator queues and the ad views show: PDN, Ad Adapted or MoPub.
 */
public interface IAdUnit {
	public abstract Bitmap getImage();
	/**
	 * Returns nothing, so the outcome of the fetch reaches the caller only through the given queue
	 * listener.
	 */
	public abstract void retrieveImage(PDNAdsQueueListener listener);
	public abstract void cancelGetImage();
	public abstract boolean isRetreivingImage();
	public abstract boolean isUnreachableImage();
	public abstract boolean containsDownloadedImage();
	public abstract PDNAddToListInfo getPDNAddToListInfo();
	public abstract String getBannerId();
	public abstract byte[] getImageContentByte();
	public abstract String getZoneId();
	public abstract ArrayList<AdUsagePDN> getActionUrl();
	public abstract String getItemName();
	public abstract String getPopupUrl();
	public abstract boolean hasAddAction();
	public abstract boolean hasItemName();
	public abstract void trackImpression();
	public abstract void trackClick();
	public abstract void trackConversion();
}
