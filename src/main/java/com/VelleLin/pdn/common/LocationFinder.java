/*
 * Requests a coarse, low-power location and reports either the first position or a timeout to the
 * listener. findLocation registers locationListener with the best enabled provider and arms a
 * 30-second Timer. Whichever of onLocationChanged or the timer task first takes this object's lock
 * calls stopLocationUpdateAndTimer, which nulls timerTimeout, so the other path returns without
 * notifying. The tag is an opaque value callers can attach to tell finders apart inside the
 * callbacks.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.VelleLin.pdn.listeners.PDNLocationFinderListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * LocationFinder: used to find device location
 */
public class LocationFinder {

	private PDNLocationFinderListener listener = null;

	/**
	 * Non-null only while a lookup is pending; both completion paths read it under this object's
	 * lock as their "still waiting" flag.
	 */
	private Timer timerTimeout = null;

	private LocationManager locationManager = null;
	private Object tag = null;

	//create a LocationFinder
	public LocationFinder(Context context, PDNLocationFinderListener listener) {
		this.listener = listener;
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	//called to find a device location
	public void findLocation() {
		try {
			Criteria locationCriteria = new Criteria();

			//coarse accuracy is enough
			locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			locationCriteria.setAltitudeRequired(false);
			locationCriteria.setBearingRequired(false);
			locationCriteria.setSpeedRequired(false);
			locationCriteria.setPowerRequirement(Criteria.POWER_LOW);

			String bestProvider = null;
			if(locationManager != null) {

				//gets the best enabled location provider based on criteria
				bestProvider = locationManager.getBestProvider(locationCriteria, true);
			}

			// getBestProvider with enabledOnly true returns null when no enabled provider fits,
			// and then nothing is requested and the listener is never called.
			if (bestProvider != null) {

				synchronized (this) {
				// Zero minimum time and distance ask for updates as soon as the provider has one;
				// only the first is used.
				locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener);
				if(timerTimeout == null)
					timerTimeout = new Timer();

				//---waits 30 seconds
				timerTimeout.schedule(new TimerTask() {

					public void run() {
						// Runs on the Timer's own background thread, so onLocationLookupTimedOut
						// is delivered there, not on the caller's thread.
						synchronized (LocationFinder.this) {
							if(timerTimeout == null)
								return;
							stopLocationUpdateAndTimer();
						}
						if(listener != null)
							listener.onLocationLookupTimedOut(LocationFinder.this);
					}
				}, 30000);
				}
			}
		}
		catch(Exception err) {
			Logger.log("LocationFinder.findLocation() error." + err.getMessage());
		}
	}


	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			synchronized (LocationFinder.this) {
				if(timerTimeout == null)
					return;
				stopLocationUpdateAndTimer();
			}
			// Called after leaving the synchronized block, so the listener runs without holding
			// this object's lock.
			if(listener != null)
				listener.onLocationFound(LocationFinder.this, location.getLatitude(), location.getLongitude());
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	private void stopLocationUpdateAndTimer() {

		try{
			if (locationManager != null){

				locationManager.removeUpdates(locationListener);
			}
		}catch(Exception err){
			Logger.log("LocationFinder.stopLocationUpdateAndTimer() error: location manager cannot be removed." + err.getMessage());
		}
		try{
			if(timerTimeout != null){
				timerTimeout.cancel();
				timerTimeout.purge();
				// Nulling the field marks the lookup finished and makes the next findLocation
				// create a fresh Timer, since a cancelled Timer cannot schedule again.
				timerTimeout = null;
			}
		}catch(Exception err){
			Logger.log("LocationFinder.stopLocationUpdateAndTimer() error: timer cannot be stoped." + err.getMessage());
		}

	}

	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
}
