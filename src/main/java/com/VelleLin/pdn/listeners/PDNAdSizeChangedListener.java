package com.VelleLin.pdn.listeners;

/**
 * Listener for being notified of ad size changes.
 * 
 * 
 */
public abstract class PDNAdSizeChangedListener {
	/**
	 * Notify the new size of the ad unit view.
	 * @param newSize new ad unit view size
	 */
	public abstract void onResize(int newSize);
}
