package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.PDNTextAdFeed;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;

/**
 * Listener for being notified when text ads have been retrieved.
 *
 */
public abstract class PDNGetTextAdsListener {

    /**
     * Notify when text ads have been successfully retrieved.
     * @param pdTextAdFeed feed object
     * @param adUnitArray retrieved data
     */
	public abstract void onAdsAvailable(PDNTextAdFeed pdTextAdFeed, PDNTextAdUnitInfo[] adUnitArray);

    /**
     * Notify when text ads have failed to be retrieved
     * @param pdTextAdFeed feed object
     * @param error error details
     */
	public abstract void onError(PDNTextAdFeed pdTextAdFeed , PDNAdError error);
}
