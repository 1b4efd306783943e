package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.PDNAdSettingsFeed;

import java.util.Hashtable;

/**
 * Listener for being notified of ad settings being successfully retrieved.
 * 
 * 
 */
public abstract class PDNAdSettingsListener {

	/**
	 * Notify when ads settings have been successfully retrieved
	 * @param feed PDNAdSettingsFeed
	 * @param hashtable table of settings
	 */
	public abstract void onAdsSettingsUpdated(PDNAdSettingsFeed feed, Hashtable<String, Integer> hashtable);
}
