package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.common.LocationFinder;

/**
 * Listener for notifying when we found the location
 *
 */
public abstract class PDNLocationFinderListener {

	/**
	 * Notify when we found the location
	 * @param locationFinder
	 * @param latitude
	 * @param longitude
	 */
	public abstract void onLocationFound(LocationFinder locationFinder, double latitude, double longitude);
	
	/**
	 * Notify when we cannot find the location in the given amount of time
	 * @param locationFinder
	 */
	public abstract void onLocationLookupTimedOut(LocationFinder locationFinder);
    
    /**
     * Called when the location could not be obtained
     * @param locationFinder
     */
    public abstract void onLocationNotReachable(LocationFinder locationFinder);
}
