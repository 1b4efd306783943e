package com.VelleLin.pdn.listeners;

/**
 * Listener to be notified when user is clicking on an ad unit in webview.
 * 
 * 
 */
public abstract class PDNAdWebViewClickListener {
	/**
	 * Notify when user clicks on an ad unit from webview.
	 * @param url Clicked url address.
	 */
	public abstract void onClick(String url);
}
