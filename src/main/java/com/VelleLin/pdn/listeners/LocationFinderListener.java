package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.common.LocationFinder;

/**
 * Listener for LocationFinder notifications
 *
 */
public abstract class LocationFinderListener {

	/**
	 * Notify when a location was found by LocationFinder
	 * @param finder
	 * @param lat
	 * @param lon
	 */
	public abstract void onLocationFound(LocationFinder finder, double lat, double lon);
	
	/**
	 * Notify in case there is a timeout when fetching the location
	 * @param finder
	 */
	public abstract void onLocationLookupTimedOut(LocationFinder finder);
	
	/**
	 * Notify in case the location is not reachable.
	 * @param finder
	 */
	public abstract void onLocationNotReachable(LocationFinder finder);
}
