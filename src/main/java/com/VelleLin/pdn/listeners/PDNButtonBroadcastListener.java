package com.VelleLin.pdn.listeners;

/**
 * Listener for broadcast receiver
 * 
 * 
 */
public abstract class PDNButtonBroadcastListener {
	/**
	 * Notification when a button broadcast has been received.
	 * @param result Additional data.
	 */
	public abstract void onBroadcastReceived(String result);
}
