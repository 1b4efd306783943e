package com.VelleLin.pdn.listeners;

/**
 * Listener for being notified of ad units action (add to shopping list / close).
 * 
 * 
 */
public abstract class AdPopupReceiverListener {
	/**
	 * User clicked addtolist button.
	 */
	public abstract void onReceivedAdd();
	/**
	 * User clicked close button.
	 */
	public abstract void onReceivedClose();
	/**
	 * User clicked unknown button.
	 */
	public abstract void onReceivedUnknown();
}
