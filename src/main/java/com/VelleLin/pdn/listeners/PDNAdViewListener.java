package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.ui.PDNAdView;

import java.util.Date;

/**
 * Listener for being notified of ads's action.
 * 
 * 
 */
public abstract class PDNAdViewListener {
	/**
	 * Triggered when user clicks on the add to shopping list button.
	 * @param adView {@link PDNAdView} view
	 * @param addToListInfo Parameters for add to shopping list
	 */
	abstract public void onAdViewAddToList(PDNAdView adView, PDNAddToListInfo addToListInfo);
	
	/**
	 * Triggered when a specific ad unit was loaded
	 * @param adView {@link PDNAdView} view
	 */
	abstract public void onAdLoaded(PDNAdView adView);
	
	/**
	 * Triggered when a specific ad unit has resumed
	 * @param adView {@link PDNAdView} view
	 */
	abstract public void onAdResumed(PDNAdView adView);
	
	/**
	 * Triggered when a specific ad unit has returned an error
	 * @param adView {@link PDNAdView} view
	 * @param error Error details
	 */
	abstract public void onAdViewError(PDNAdView adView, PDNAdError error);
	
	/**
	 * Triggered when no ad can be returned
	 * @param adView {@link PDNAdView} view
	 */
	abstract public void onNoAds(PDNAdView adView);
	
	/**
	 * Trigger to log an ad 
	 * @param dateOfAction date of action impression
	 * @param adID ad unit ID
	 */
	abstract public void onAddNeedToLog(Date dateOfAction, String adID);
}
