/*
 * Keeps one last-known location in the private "LOCATION" preferences file and rebuilds it on
 * demand. storeLocation writes longitude, latitude and, when present, the last-update time in
 * milliseconds; readLocation reads those keys back into a fresh bean.
 */
package com.VelleLin.Shopper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.VelleLin.Shopper.ShopperApp;
import com.ValsaRel.common.beans.LocationBean;

import java.util.Date;

public class PreferencesUtil {

	protected static final String PREFERENCE_LOCATION = "LOCATION";
	protected static final String PREFERENCE_LOCATION_LONGITUDE = "LOCATION_LONGITUDE";
	protected static final String PREFERENCE_LOCATION_LATITUDE = "LOCATION_LATITUDE";
	protected static final String PREFERENCE_LOCATION_LAST_UPDATE = "LOCATION_LAST_UPDATE";
	
	/**
	 * A null bean writes nothing. When the update time is null, its key is left untouched, so an
	 * earlier stored time survives next to the new coordinates.
	 */
	public static void storeLocation(LocationBean lastLocation) {
		if (lastLocation != null) {
			SharedPreferences prefs = ShopperApp.getContext().getSharedPreferences(PREFERENCE_LOCATION, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putFloat(PREFERENCE_LOCATION_LONGITUDE, lastLocation.getLongitude()); 
			editor.putFloat(PREFERENCE_LOCATION_LATITUDE, lastLocation.getLatitude());  
			if (lastLocation.getLastUpdate() != null) {
				editor.putLong(PREFERENCE_LOCATION_LAST_UPDATE, lastLocation.getLastUpdate().getTime());  
			}
			
			editor.commit();
		}
		
	}
	
	/**
	 * Never returns null: with nothing stored, both coordinates come back as 0 and the update time
	 * as new Date(0).
	 */
	public static LocationBean readLocation () {
		SharedPreferences prefs = ShopperApp.getContext().getSharedPreferences(PREFERENCE_LOCATION, Context.MODE_PRIVATE);
		LocationBean location = new LocationBean();
		location.setLongitude(prefs.getFloat(PREFERENCE_LOCATION_LONGITUDE, 0)); 
		location.setLatitude(prefs.getFloat(PREFERENCE_LOCATION_LATITUDE, 0));  
		location.setLastUpdate(new Date(prefs.getLong(PREFERENCE_LOCATION_LAST_UPDATE, 0)));  
		return location;
	}
	
	
	
}
