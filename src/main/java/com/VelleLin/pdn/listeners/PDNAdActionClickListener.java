package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.AdUsagePDN;

import java.util.ArrayList;

/**
 * Listener for when an ad unit was clicked.
 *
 */
public abstract class PDNAdActionClickListener {

	/**
	 * Notify when an ad unit was clicked
	 * @param act internal string value of the ad
	 * @param usage
	 */
	public abstract void onClick(String act, ArrayList<AdUsagePDN> usage);
	
	/**
	 * Notify when a big ad needs to be loaded
	 * @param bigAdId ad unit ID
	 */
	public abstract void onLoadBigAd(String bigAdId);
}
