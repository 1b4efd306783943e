/*
 * Searches for stores near a zip code or coordinates, optionally filtered by keyword, on a
 * background thread and delivers the ShopLocalStore vector to the application manager and an
 * optional listener. Besides the search parameters, each request carries client-application and
 * device details and, for later pages, a page token. Page tokens come from two places: the
 * StoresCache token saved from a non-empty first page, and the static pageToken field that every
 * reply with a store list overwrites. run resets the status and list, calls retrieveStoreList, and
 * then branches on the status.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.VelleLin.Shopper.cache.StoresCache;
import com.VelleLin.Shopper.managers.DeviceInfoManager;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStoresNearLocationThread extends Thread{
	
	private Status status = null;
	/**
	 * Null on failure or when the reply has no store list; an empty array gives an empty vector.
	 */
	Vector shopLocalStoreList;
	private String errorConnectingService = "Error connecting to web service, please check your internet connection.";
	private String zipcode;
	private float latitude;
	private float longitude;
	private int numberOfStores;
	private int radiusMiles;
	private int page;
	private String keyword;
	/**
	 * Shared by every instance, so the most recent reply that carried a store list decides the
	 * token sent for pages above 2, whatever search produced it.
	 */
	public static String pageToken = "";
	
	/**
	 * The Invoke listener.
	 */
	protected InvokeListener invokeListener = null;
	
	/**
	 * Leaves zipcode and keyword null and every number at 0, so coordinates, radius and count are
	 * all sent as 0 unless set otherwise.
	 */
	public GetStoresNearLocationThread() {
	}
	
	/**
	 * Constructor
	 * 
	 * @param zipcode
	 * @param latitude
	 * @param longitude
	 * @param radiusMiles
	 * @param numberOfStores
	 */
	public GetStoresNearLocationThread(final String zipcode,
			final float latitude, final float longitude, final int radiusMiles,
			final int numberOfStores, final int page, final String keyword) {
		this.zipcode = zipcode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radiusMiles = radiusMiles;
		this.numberOfStores = numberOfStores;
		this.page = page;
		this.keyword = keyword;
	}
	
	/**
	 * Shop local store list
	 * 
	 * @return Vector
	 */
	public Vector ShopLocalStoreList() {
		return shopLocalStoreList;
	}

	/**
	 * Get status
	 * 
	 * @return Status
	 */
	public Status getStatus() {
		return status;
	}
	
	/**
	 * Invoke listener when request is finished.
	 * 
	 * @param invokeListener
	 *            the invoke listener
	 */
	public void invokeListenerFinished(InvokeListener invokeListener) {
		this.invokeListener = invokeListener;
	}
	
	/**
	 * Get zipcode
	 * 
	 * @return zipcode
	 */
	public String getZipCode() {
		return zipcode;
	}
	
	/**
	 * Set the zipcode
	 * 
	 * @param zipcode
	 */
	public void setZipCode(String zipcode) {
		this.zipcode = zipcode;
	}
	
	/**
	 * Get longitude
	 * 
	 * @return longitude
	 */
	public float getLongitude() {
		return longitude;
	}
	
	/**
	 * Set longitude
	 * 
	 * @param longitude
	 */
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * Get latitude
	 * 
	 * @return latitude
	 */
	public float getLatitude() {
		return latitude;
	}
	
	/**
	 * Set latitude
	 * 
	 * @param latitude
	 */
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * Get number of stores
	 * 
	 * @return number of stores
	 */
	public int getNumberOfStores() {
		return numberOfStores;
	}
	
	/**
	 * Set number of stores
	 * 
	 * @param numberOfStores
	 */
	public void setNumberOfStores(int numberOfStores) {
		this.numberOfStores = numberOfStores;
	}
	
	/**
	 * Get radius miles
	 * 
	 * @return radius miles
	 */
	public int getRadiusMiles() {
		return radiusMiles;
	}
	
	/**
	 * Set radiusMiles
	 * 
	 * @param radiusMiles
	 */
	public void setRadiusMiles(int radiusMiles) {
		this.radiusMiles = radiusMiles;
	}
	
	/**
	 * Get page
	 * 
	 * @return page
	 */
	public int getPage() {
		return page;
	}
	
	/**
	 * Set page
	 * 
	 * @param page
	 */
	public void setPage(int page) {
		this.page = page;
	}
	
	/**
	 * Get keyword
	 * 
	 * @return keyword
	 */
	public String getKeyword() {
		return keyword;
	}
	
	/**
	 * Set keyword
	 * 
	 * @param keyword
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	/**
	 * Run.
	 */
	public void run() {
		// Cleared first so the getters show only this run's result.
		status = null;
		shopLocalStoreList = null;
		retrieveStoreList();
		if (status != null && status.getIsSuccess()) {

			ShopperApplicationManager.FireApplicationManager(
					-5500855170945611494L, 0, 0,
					shopLocalStoreList, null);
			if (invokeListener != null) {
				invokeListener.onCallSuccess(
						-5500855170945611494L,
						shopLocalStoreList);
			}

		} else {

			// Failure covers a null response, a non-zero error code and any exception thrown
			// before the status was parsed; both receivers get a null payload.
			ShopperApplicationManager.FireApplicationManager(
					-3794866204621567128L, 0, 0,
					null, null);

			if (invokeListener != null) {
				invokeListener
						.onCallNotSuccess(
								-3794866204621567128L,
								null);
			}
		}
	}
	
	private void retrieveStoreList() {

		try {
			RemoteProcedureCall remoteProcedureCall = new RemoteProcedureCall();

			Hashtable arguments = new Hashtable();

			JSONObject jsonObject = new JSONObject();

			// A null zipcode is left out of the request. The numeric fields below are left out
			// only when they equal the fixed values they are compared with, for example a
			// numberOfStores of -99999999.
			if(zipcode != null){
				jsonObject.put("zipcode", zipcode);
			}
			
			if (latitude != -1e9) {
				jsonObject.put("latitude", latitude);
			}

			if (longitude != -1e9) {
				jsonObject.put("longitude", longitude);
			}

			if (radiusMiles != -99999999) {
				jsonObject.put("radiusMiles", radiusMiles);
			}

			if (numberOfStores != -99999999) {
				jsonObject.put("numberOfStores", numberOfStores);
			}
			
			//clientApplication 
			jsonObject.put("clientApplication", ClientApplication.getInJSON());
			
			jsonObject.put("deviceInfo", DeviceInfoManager.getAdsDeviceInfo().getInJSON());
			
			jsonObject.put("page", page);
			
			// Page 1 or lower sends no token. Page 2 uses the token cached from page 1, and later
			// pages use the static token from the last reply. For example, page 1 returns stores
			// with "pagetoken" A, which is both cached and stored; page 2 sends A and its reply
			// stores B; page 3 sends B.
			if (page == 2) {
				jsonObject.put("pageToken", StoresCache.getInstance()
						.getPageToken());
			} else if (page > 2) {
				jsonObject.put("pageToken", pageToken);
			}
			
			jsonObject.put("keyword", keyword);
			
			jsonObject.put("uniqueByRetailer", "false");
			
			arguments.put("args", jsonObject.toString());

			String response;
			response = remoteProcedureCall.invokeRemoteProcedure(
					"GetStoresNearLocationV2",
					"SpecialsServices3/SpecialsServiceJSON.asmx", arguments);

			// A null response leaves status null, so run reports failure.
			if (response == null) {
				return;
			}

			JSONObject jObject = new JSONObject(response);

			status = new Status(jObject.getJSONObject("status"));

			if (status.getIsSuccess()) {

				JSONArray stores = null;

				if (!jObject.isNull("ShopLocalStoreList")) {
					stores = jObject.getJSONArray("ShopLocalStoreList");
					// Only a first page with at least one store replaces the cached token, so an
					// empty first page keeps the earlier cached value.
					if (stores.length() != 0 && page == 1) {
						StoresCache.getInstance().setPageToken(
								jObject.optString("pagetoken"));
					}
					// Read whenever the list key is present; a missing "pagetoken" gives an
					// empty token.
					pageToken = jObject.optString("pagetoken");
				}

				if (stores != null) {

					shopLocalStoreList = new Vector();

					// Holding the vector's own lock while filling makes other threads' Vector
					// calls on it wait until every entry is added.
					synchronized (shopLocalStoreList) {
						for (int i = 0; i < stores.length(); i++) {
							try {
								// Entries that throw JSONException are logged and skipped, so the
								// vector can be shorter than the array.
								JSONObject jsonObjectTmp = stores
										.getJSONObject(i);
								ShopLocalStore tmpLocalStore = new ShopLocalStore(
										jsonObjectTmp);
								shopLocalStoreList.addElement(tmpLocalStore);

							} catch (JSONException e) {
								Logger.log(
										"GetStoresNearLocationThread.process error "
												+ e.getMessage(),
										1);
							}
						}
					}
					
				}
			}
		} catch (Exception e) {
			Logger.log("Error in GetStoresNearLocationThread" + e.toString(),
					1);
		}
	}
	
}
