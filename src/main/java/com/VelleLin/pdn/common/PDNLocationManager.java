/*
 * Keeps one shared latitude and longitude for the app. The pair starts from the system's last
 * known location and is refreshed by a LocationFinder lookup, at most once every five minutes
 * after a success. fetchLocation puts the current pair on a UserAction and broadcasts it right
 * away, so a lookup it starts only changes the pair that later calls use. The listener below is
 * the only code that clears the in-progress flag and records when the last good fix arrived.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.UserAction;
import com.VelleLin.pdn.listeners.PDNLocationFinderListener;

/**
 * This class manages a singleton LocationFinder instance and provides location information on location-based actions.
 * 
 */
public class PDNLocationManager 
{
	private Context 									context 							= null;
	private double 										latitude;
	private double 										longitude;
	private static PDNLocationManager 					instance 							= null;
	private static final int 							UPDATE_THRESHOLD 					= 5 * 60 * 1000;	// 5 minutes
	private long 										lastUpdate;
	/**
	 * True from the start of a LocationFinder lookup until one of the three listener callbacks
	 * runs, so no second lookup starts in the meantime.
	 */
	private boolean 									isUpdatingLocation;
	
	private PDNLocationFinderListener 					locationFinderListener 				= new PDNLocationFinderListener()
	{
		@Override
		public void onLocationFound(LocationFinder c, double latitude, double longitude)
		{
			isUpdatingLocation = false;
			PDNLocationManager.this.latitude = latitude;
			PDNLocationManager.this.longitude = longitude;
			// Only a found location moves lastUpdate. Timeouts and unreachable results leave it as
			// it was, so the next fetchLocation starts a new lookup.
			lastUpdate = System.currentTimeMillis();
		}

		@Override
		public void onLocationLookupTimedOut(LocationFinder c)
		{
			isUpdatingLocation = false;
		}

		@Override
		public void onLocationNotReachable(LocationFinder c)
		{
			isUpdatingLocation = false;
		}
	};
	
	/**
	 * Returns the singleton instance of the PDNLocationManager.
	 */
	public static PDNLocationManager getInstance()
	{
		if (instance == null)
		{
			instance = new PDNLocationManager();
		}
		
		return instance;
	}
	
	private PDNLocationManager()
	{
		context = PDN.getContext();
		latitude = 0;
		longitude = 0;
		
		// Runs before lastUpdate is set to 0, so the first fetchLocation still starts a fresh
		// lookup.
		updateToLastKnownLocation();
		
		lastUpdate = 0;
		isUpdatingLocation = false;
	}
	
	/**
	 * Sets the currently known location on the given user action and broadcasts it. If the last
	 * location lookup is older than UPDATE_THRESHOLD and none is running, a new lookup is started.
	 * 
	 * @param ua UserAction
	 */
	public void fetchLocation(UserAction ua)
	{
		updateToLastKnownLocation();
		
		if (ua != null)
		{
			ua.setLatitude(latitude);
			ua.setLongitude(longitude);
			sendBroadcast(ua);
		}
		
		// Example: with lastUpdate at 0 this test always passes. After a success at time T, it
		// next passes for a call made after T + 300000 ms.
		if ((System.currentTimeMillis() - UPDATE_THRESHOLD) > lastUpdate)
		{
			if (!isUpdatingLocation)
			{
				LocationFinder lf = new LocationFinder(context, locationFinderListener);
				lf.setTag(ua);
				lf.findLocation();
				isUpdatingLocation = true;
			}
		}
	}
	
	private void updateToLastKnownLocation()
	{
		// Zero for both values is treated as "no location yet", so the system provider is asked
		// only until a location has been found. After that, only the listener changes the pair.
		if (latitude == 0 && longitude == 0)
		{
			Location lastKnownLocation = null;
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
			if (locationManager != null)
			{
		    	Criteria c = new Criteria();
		    	c.setAccuracy(Criteria.ACCURACY_COARSE);
		    	c.setAltitudeRequired(false);
		    	c.setBearingRequired(false);
		    	c.setSpeedRequired(false);
		    	c.setPowerRequirement(Criteria.POWER_LOW);
		    	// Passing true limits the choice to enabled providers. When none fits, it returns
		    	// null and the pair stays at zero.
		    	String bestProvider = locationManager.getBestProvider(c, true);
		    	
		    	if (bestProvider != null)
		    	{
		    		lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
		    	}
		    	else
		    	{
		    		Logger.log("PDNLocationManager.updateToLastKnownLocation() error: Could not find best provider.");
		    	}
			}
			
			if (lastKnownLocation != null)
			{
				latitude = lastKnownLocation.getLatitude();
				longitude = lastKnownLocation.getLongitude();
			}
		}
	}
	
	/******************
	 * MARK: Private functions
	 ******************/
	
	/**
	 * Send a broadcast that the location data was obtained.
	 * 
	 */
	private void sendBroadcast(UserAction ua)
	{
		Bundle b = new Bundle();
		// Receivers of the ON_LOCATION_READY intent read the action from this key.
		b.putSerializable("location_ready_user_action", ua);
		Intent i = new Intent("com.VelleLin.pdn.common.ON_LOCATION_READY");
		i.putExtras(b);
		context.sendBroadcast(i);
	}
}
