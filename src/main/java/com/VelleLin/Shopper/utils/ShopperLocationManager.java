/*
 * Tracks the device location and reports results to an InvokeListener. startLocationReceiving
 * takes a lazily built listener bound to a coarse, low-power provider (or the network provider as
 * fallback), registers it, and posts a timeout runnable on a Handler. When the timeout runs, it
 * stops updates and reports success or failure depending on whether a valid fix arrived. Accepted
 * fixes also report success as they arrive, and an out-of-service provider reports failure. The
 * listener must be set through invokeListenerFinished before starting, or results are only stored
 * and read back through getCurrentLocation.
 */
package com.VelleLin.Shopper.utils;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import com.VelleLin.Shopper.light.R;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ShopperLocationManager {

	/**
	 * Receives callbacks from both the timeout runnable and the location listener; while null,
	 * fixes are still stored but nobody is told.
	 */
	protected InvokeListener invokeListener = null;
	private Context mContext = null;
	private Timer timer = null;

	private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;
    /**
     * Bound to the looper of the thread that constructs this object, so the timeout runnable runs
     * on that thread; the no-argument Handler constructor needs that thread to have a Looper.
     */
    Handler handler = new Handler(); 
	/**
	 * Built once and reused, so removeCallbacks in stopTimer finds the same instance that was
	 * posted.
	 */
	Runnable runnable = null; 

	public ShopperLocationManager(Context context) {

		this.mContext = context;
		if (mContext != null) {
			mLocationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	public void invokeListenerFinished(InvokeListener listener) {
		this.invokeListener = listener;
	}

	/**
	 * The provider is chosen only on the first call and kept for all later start and stop calls. A
	 * null best provider or any exception falls through to the network provider.
	 */
	private LocationListener getLocationListener() {
		if (mLocationListener == null) {
			try {
				Criteria pCriteria = new Criteria();
				pCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
				pCriteria.setAltitudeRequired(false);
				pCriteria.setBearingRequired(false);
				pCriteria.setSpeedRequired(false);
				pCriteria.setPowerRequirement(Criteria.POWER_LOW);
				// Passing true limits the choice to providers that are currently enabled.
				String pProvider = mLocationManager.getBestProvider(
						pCriteria, true);
				if (pProvider != null) {
					mLocationListener = new LocationListener(pProvider);
				}
			} catch (Exception e) {
				
			}

			if (mLocationListener == null) {
				mLocationListener = new LocationListener(
						LocationManager.NETWORK_PROVIDER);
			}
		}

		return mLocationListener;
	}

	public Location getLastKnown() {
		Location myLocation = null;
		try {
			if (mLocationManager != null) {
				Criteria pCriteria = new Criteria();
				pCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
				pCriteria.setAltitudeRequired(false);
				pCriteria.setBearingRequired(false);
				pCriteria.setSpeedRequired(false);
				pCriteria.setPowerRequirement(Criteria.POWER_LOW);
				String pProvider = mLocationManager.getBestProvider(pCriteria,
						true);
				// Yields null when the chosen provider has never recorded a fix.
				myLocation = mLocationManager.getLastKnownLocation(pProvider);
			}
		} catch (Exception e) {
			Logger.log("getLastKnown() " + e.getLocalizedMessage(),
					1);
		}

		return myLocation;
	}

	/**
	 * timeOut is in milliseconds; updates are requested at most every 1000 ms or 1 metre of
	 * movement.
	 */
	public void startLocationReceiving( long timeOut ) {

		if (mLocationManager != null) {
			try {
				LocationListener locationListener = getLocationListener();
				mLocationManager.requestLocationUpdates(
						locationListener.mProvider, 1000, 1, locationListener);
			} catch (SecurityException e1) {

				Logger.log("LocationManager.startLocationReceiving() error "
						+ e1.getMessage(), 1);
			} catch (IllegalArgumentException e2) {

				Logger.log("LocationManager.startLocationReceiving() error "
						+ e2.getMessage(), 1);
			}
			
			// Armed even when registration threw, so the caller still gets a failure callback at
			// timeout because no fix was ever stored.
			setTimerForTimeout( timeOut );
		}
	}
	
	private void setTimerForTimeout( long timeOut ) {
		
		if( runnable == null ) {
			
			runnable = new Runnable()
		    {
		         public void run() {
		        	 
		        	// Updates are stopped first so that no late fix can change the state after the
		        	// result is decided.
		        	stopLocationReceiving();
 					if (invokeListener != null) {
 						if (getCurrentLocation() == null) {
 							invokeListener.onCallNotSuccess(
 									-5044420923697266043L, null);
 						} else {
 							invokeListener.onCallSuccess(
 									3773118722460714506L, null);
 						}
		         	}
		         } 
		    };
		}
	    // Calling start twice posts the runnable twice; when the first copy runs,
	    // stopLocationReceiving removes the second, so only one timeout callback is sent.
	    handler.postDelayed( runnable, timeOut);
	}
	
	private void stopTimer(){
	
		try {
			if( runnable != null ) {
				handler.removeCallbacks(runnable);
			}
		}catch (Exception e) {
			
		}
	}

	/**
	 * The timer is cancelled before updates are removed, so a manual stop never leads to a timeout
	 * callback afterwards.
	 */
	public void stopLocationReceiving() {
		stopTimer();
		if (mLocationManager != null && mLocationListener != null) {
			try {
				mLocationManager.removeUpdates(mLocationListener);
			} catch (Exception e) {

				Logger.log("LocationManager.stopLocationReceiving() error "
						+ e.getMessage(), 1);
			}
		}
	}

	private class TimeoutTimerClass extends TimerTask {

		public TimeoutTimerClass() {

		}
		/**
		 * The task to run
		 */
		public void run() {

			stopLocationReceiving();

			if (invokeListener != null) {

				if (getCurrentLocation() == null) {
					invokeListener.onCallNotSuccess(
							-5044420923697266043L, null);
				} else {
					invokeListener.onCallSuccess(
							3773118722460714506L, null);
				}
			}
		}
	}

	private class LocationListener implements
			android.location.LocationListener {
		/**
		 * True only from an accepted fix until the provider is disabled or goes out of service.
		 */
		boolean mValid = false;
		public String mProvider;
		Location mLastLocation;

		public LocationListener(String provider) {
			this.mProvider = provider;
			// Allocated once and then overwritten in place by set, so current() hands out the same
			// object each time.
			mLastLocation = new Location(mProvider);
		}

		public void onLocationChanged(Location newLocation) {

			// A fix at exactly latitude 0 and longitude 0 is treated as no fix; state and
			// callbacks stay unchanged.
			if (newLocation.getLatitude() == 0.0
					&& newLocation.getLongitude() == 0.0) {

				return;
			}

			if (newLocation != null)
				newLocation.setTime(System.currentTimeMillis());

			mLastLocation.set(newLocation);
			mValid = true;

			// Sent for every accepted fix, so a caller can receive several success calls before
			// the timeout sends one more.
			if (invokeListener != null) {
				invokeListener.onCallSuccess(3773118722460714506L,
						null);
			}
		}

		public void onProviderDisabled(String provider) {

			mValid = false;
		}

		public void onProviderEnabled(String provider) {
			
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

			// Only OUT_OF_SERVICE clears the fix; a temporary outage keeps the last location
			// valid.
			if (status == LocationProvider.OUT_OF_SERVICE) {
				mValid = false;
				if (invokeListener != null) {
					invokeListener
							.onCallNotSuccess(
									-7408067721050629871L,
									null);
				}
			}
		}

		public Location current() {
			return mValid ? mLastLocation : null;
		}
	}
	
	/**
	 * Null before any start call has created the listener, and whenever no valid fix is held.
	 */
	public Location getCurrentLocation(){
		Location pLocation = null;
		if( mLocationListener != null ){
			try {
				pLocation = mLocationListener.current();
			} catch (Exception e) {
				
				Logger.log("LocationManager.stopLocationReceiving() error "
						+ e.getMessage(), 1);
			}
		}
		return pLocation;
	}
	
	/**
	 * currentLocation must not be null. With locality "Paris" and country "France" the result is
	 * "Paris, France"; with a null locality only the country is returned. An empty result list
	 * gives "", and an IOException gives the unknown-location resource string.
	 */
	public String getCurrentCityAndCountry( Location currentLocation, Context aContext){
		String addressString = "";
		double current_lat = currentLocation
				.getLatitude();
		double current_lon = currentLocation
				.getLongitude();
		Geocoder geocoder = new Geocoder(aContext, Locale.getDefault());
		List<Address> listAddresses;
		try {
			// maxResults is 1, so only the first address the geocoder returns is used.
			listAddresses = geocoder.getFromLocation(
					current_lat, current_lon, 1);

			if (null != listAddresses
					&& listAddresses.size() > 0) {

				System.out
						.println(("Current city is: "
								+ listAddresses
										.get(0)
										.getLocality()));

				System.out
						.println(("Current country is: "
								+ listAddresses
										.get(0)
										.getCountryName()));

				String locality = listAddresses.get(0).getLocality();
				addressString = (locality != null ? locality + ", " : "")
						+ listAddresses
								.get(0)
								.getCountryName();
			}
		} catch (IOException e) {
			
			Logger.log(
					"ContactSupportManager.getCurrentCityAndCountry() error "
							+ e.getMessage(), 1);
			
			addressString =getUnknownLocation(aContext);
		}		
		return addressString;		
	}
	
	public String getUnknownLocation(Context aContext){
		 
		 return aContext.getResources().getString(R.string.unknownLocation);
	 }
}
