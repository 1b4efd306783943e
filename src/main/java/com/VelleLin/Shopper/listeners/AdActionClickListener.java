/*
 * Callbacks for ad clicks with a URL and an action type, and for loading a big ad.
 */
package com.VelleLin.Shopper.listeners;

public abstract class AdActionClickListener {
	public abstract void onClick(String url,String actionType);
	public abstract void onLoadBigAd(String url);
}
