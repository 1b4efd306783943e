/*
 * Keeps one in-memory list of stores near the shopper, refreshed by getting a location fix and
 * then querying for nearby stores. retrieveStores and forceRetrievingStores all lead to
 * getShopperLocation, which starts location receiving; on success the current fix, and on failure
 * the last known fix, is saved to the coordinate fields and preferences and handed to
 * searchNearMe. That starts a GetStoresNearLocationThread whose listener replaces cachedStores
 * while holding the list's lock and fires an application-manager event; a failed query fires a
 * different event. Construction only seeds the coordinates from preferences and starts no search.
 */
package com.VelleLin.Shopper.cache;

import android.location.Location;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.utils.PreferencesUtil;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.ValsaRel.common.beans.LocationBean;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.GetStoresNearLocationThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class StoresCache {

	private ShopperLocationManager shopperLocationManager = null;

	/**
	 * Passed to startLocationReceiving as the timeout for getting a location fix.
	 */
	private long gpsTimeoutInterval = 10000;

	private static StoresCache instance;


	/**
	 * Number of stores requested in each nearby search.
	 */
	public static final int numberOfStores  = 20;

	/**
	 * One hour: 1000 * 60 * 60 = 3,600,000.
	 */
	public static final int REFRESH_INTERVAL = 1000 * 60 * 60;

	/**
	 * Set only when a non-empty search result replaces the cached stores.
	 */
	protected Date lastUpdate;
	/**
	 * Within this class it is assigned only in the constructor, so the same list object serves as
	 * the lock in getStoreInvokeListener; getCachedStores returns this live list, not a copy.
	 */
	protected ArrayList<ShopLocalStore> cachedStores;

	/**
	 * Both coordinates start at the same value that storeLocation refuses to store, and the
	 * constructor replaces them from preferences.
	 */
	private float longitude = -1000000000f;
	private float latitude = -1000000000f;

	private String pageToken = "";

	private GetStoresNearLocationThread getStoresNearLocation;

	public static StoresCache getInstance() {
		if (instance == null)
			instance = new StoresCache();


		return instance;
	}

	private StoresCache() {

		cachedStores = new ArrayList<ShopLocalStore>();

		updateStoreCache();
	}

	public void updateStoreCache() {


		// The bean from readLocation is used without a null check, so it must return one.
		LocationBean shopperLocation = PreferencesUtil.readLocation();
		longitude = shopperLocation.getLongitude();
		latitude = shopperLocation.getLatitude();

	}

	public void setPageToken(String token) {
		pageToken = token;
	}

	public String getPageToken() {
		return pageToken;
	}


	public ArrayList<ShopLocalStore> getCachedStores() {
		return cachedStores;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getLatitude() {
		return latitude;
	}


	public void retrieveStores() {
		try {
			retrieveStores(0);
		} catch (Exception ex) {
			Logger.log("StoresCache.retrieveStores() error " + ex.getMessage(), 1);
		}
	}

	public void retrieveStores(int page) {

		try {

			// The page value appears only in the log message; the search itself always asks for
			// page 1.
			forceRetrievingStores();
		} catch (Exception ex) {
			Logger.log("StoresCache.retrieveStores(" + page + ") error " + ex.getMessage(), 1);
		}

	}

	public void forceRetrievingStores() {
		try {
			retrieveStoresWorker();
		} catch (Exception ex) {
			Logger.log("StoresCache.forceRetrievingStores() error " + ex.getMessage(), 1);
		}
	}

	protected void retrieveStoresWorker() {

		getShopperLocation();
	}

	/**
	 * get current user location
	 */
	private void getShopperLocation() {
		try {
			// A new manager is made for each request, and the listener is registered before
			// receiving starts so that completion reaches gpsLocationInvokeListener.
			shopperLocationManager = new ShopperLocationManager(ShopperApp.getContext());
			shopperLocationManager.invokeListenerFinished(gpsLocationInvokeListener);
			shopperLocationManager.startLocationReceiving(gpsTimeoutInterval);
		} catch (Exception ex) {
			Logger.log("StoresCache.getShopperLocation() error " + ex.getMessage(), 1);
		}

	}

	/**
	 * Success uses the current fix, failure falls back to the last known fix, and cancel does
	 * nothing.
	 */
	InvokeListener gpsLocationInvokeListener = new InvokeListener() {
		public void onCancel() {
		}

		public void onCallSuccess(long methodNameID, Object returnValue) {
			gpsCallSuccess();
		}

		public void onCallNotSuccess(long methodNameID, String errMessage) {
			// If there is no last known location the false result is dropped, so no search runs
			// and no event fires.
			showAllDataFromLastKnown();
		}
	};

	private void gpsCallSuccess() {
		try {
			// The fix is saved before the manager is stopped and released; once it is null,
			// showAllDataFromLastKnown creates a fresh one if needed.
			Location loc = shopperLocationManager.getCurrentLocation();

			storeLocation(loc);

			shopperLocationManager.stopLocationReceiving();
			shopperLocationManager = null;
			searchNearMe(1);
		} catch (Exception ex) {
			Logger.log("StoresCache.showAllDataFromCurrentLocation() error " + ex.getMessage(), 1);
		}
	}

	/**
	 * search nearby stores around the last known location
	 * 
	 * @return false if no last known location is available
	 */
	private boolean showAllDataFromLastKnown() {
		// The manager can be null here if gpsCallSuccess already cleared it or if construction
		// failed in getShopperLocation.
		if (shopperLocationManager == null) {
			shopperLocationManager = new ShopperLocationManager(ShopperApp.getContext());
		}
		Location lastKnownLocation = shopperLocationManager.getLastKnown();

		if (lastKnownLocation == null) {
			return false;
		}

		storeLocation(lastKnownLocation);
		searchNearMe(1);
		return true;
	}

	public void storeLocation(Location loc) {

		// Compares against the fields' initial value; such a location leaves both the fields and
		// the saved preference unchanged.
		if (loc.getLongitude() != -1000000000 && loc.getLatitude() != -1000000000) {
			longitude = (float) loc.getLongitude();
			latitude = (float) loc.getLatitude();

			// Saved with a timestamp so that updateStoreCache can seed the coordinates from it
			// later.
			PreferencesUtil.storeLocation(new LocationBean(longitude, latitude, new Date()));
		}

	}


	/**
	 * start get nearest stores thread
	 * 
	 * @param page result page to request
	 */
	private void searchNearMe(int page) {
		try {
			// Each search makes a new thread object: page as given, the current coordinates, 20
			// stores, no keyword and a 40-mile radius.
			getStoresNearLocation = new GetStoresNearLocationThread();
			getStoresNearLocation.invokeListenerFinished(getStoreInvokeListener);
			getStoresNearLocation.setPage(page);
			getStoresNearLocation.setLongitude(longitude);
			getStoresNearLocation.setLatitude(latitude);
			getStoresNearLocation.setNumberOfStores(numberOfStores);
			getStoresNearLocation.setKeyword(null);
			getStoresNearLocation.setRadiusMiles(40);

			getStoresNearLocation.start();
		} catch (Exception ex) {
			Logger.log("StoresCache.searchNearMe error " + ex.getMessage(), 1);
		}
	}

	InvokeListener getStoreInvokeListener = new InvokeListener() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onCallSuccess(long methodNameID, Object returnValue) {

			try {
				// Only a non-empty Vector replaces the cache; an empty Vector keeps the old stores
				// and fires no event, and any other value is just logged.
				if (returnValue != null && returnValue instanceof Vector) {

					@SuppressWarnings("unchecked")
					Vector<Object> vect = (Vector<Object>) returnValue;
					if (vect.size() > 0) {

						// Clearing and refilling under the list's lock keeps readers that lock the
						// same list from seeing it half filled; elements that are not
						// ShopLocalStore are skipped, and the event fires while the lock is still
						// held.
						synchronized (cachedStores) {
							lastUpdate = new Date();
							cachedStores.clear();
							for (Object object : vect) {
								if (object instanceof ShopLocalStore) {
									cachedStores.add((ShopLocalStore) object);
								}
							}

							ShopperApplicationManager.FireApplicationManager(1438149320374557395L, 0, 0, null, null);
						}
					}

				} else {
					Logger.log("StoresCache.getStoreInvokeListener.onCallSuccess() error retrieving stores from value = " + returnValue,
							1);
				}

			} catch (Exception ex) {
				Logger.log("StoresCache.getStoreInvokeListener.onCallSuccess() error " + ex.getMessage(), 1);
			}
		}

		@Override
		public void onCallNotSuccess(long methodNameID, String errMessage) {
			Logger.log("StoresCache.getStoreInvokeListener.onCallNotSuccess() error " + errMessage, 1);
			// Fires a failure event so listeners learn the query failed; the cached stores are
			// left as they were.
			ShopperApplicationManager.FireApplicationManager(2725825792688008130L, 0, 0, null, null);
		}

	};
}
