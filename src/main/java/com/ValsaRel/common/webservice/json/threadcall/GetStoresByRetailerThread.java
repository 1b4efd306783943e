/*
 * Looks up a retailer's stores around a zip code or coordinates on a background thread and hands
 * the resulting ShopLocalStore vector to the application manager and an optional listener. Search
 * parameters come from the constructor or the setters and are read only when run calls
 * retrieveStoreList, so they must be set before the thread starts. retrieveStoreList fills the
 * status and shopLocalStoreList fields. run then branches on them, and getStatus and
 * ShopLocalStoreList return them afterwards.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.VelleLin.Shopper.dal.UserInfoDal;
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

public class GetStoresByRetailerThread extends Thread{
	
	private Status status = null;
	/**
	 * Stays null on failure or when the reply has no store array; an empty array gives an empty
	 * vector.
	 */
	Vector shopLocalStoreList;
	private String errorConnectingService = "Error connecting to web service, please check your internet connection.";
	private String zipcode;
	private float latitude;
	private float longitude;
	private int retailerID;
	private int radiusMiles;
	private int page;
	
	/**
	 * The Invoke listener.
	 */
	protected InvokeListener invokeListener = null;
	
	/**
	 * Leaves every numeric parameter at 0, so all of them are sent unless a setter stores the
	 * values that retrieveStoreList checks to skip them.
	 */
	public GetStoresByRetailerThread(){		
	}
	
	/**
	 * Constructor
	 * @param zipcode
	 * @param latitude
	 * @param longitude
	 * @param radiusMiles
	 */
	public GetStoresByRetailerThread(final String zipcode, final float latitude, final float longitude, final int radiusMiles, final int retailerID, final int page) 
	{
		this.zipcode=zipcode;
		this.latitude=latitude;
		this.longitude=longitude;
		this.radiusMiles=radiusMiles;
		this.retailerID = retailerID;
		this.page = page;
	}
	
	/**
	 * Shop local store list
	 * @return Vector
	 */
	public Vector ShopLocalStoreList(){
		return shopLocalStoreList;
	}
	
	
	/**
	 * Get status
	 * @return Status
	 */
	public Status getStatus(){
		return status;
	}	
	
	/**
	 * Invoke listener when request is finished.
	 *
	 * @param invokeListener the invoke listener
	 */
	public void invokeListenerFinished(InvokeListener invokeListener)
	{
		this.invokeListener = invokeListener;
	}
	
	
	/**
	 * Get zipcode
	 * @return zipcode
	 */
	public String getZipCode(){
		return zipcode;
	}
	

	/**
	 * Set the zipcode
	 * @param zipcode
	 */
	public void setZipCode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * Get longitude
	 * @return longitude
	 */
	public float getLongitude() {
		return longitude;
	}

	/**
	 * Set longitude
	 * @param longitude
	 */
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	/**
	 * Get latitude
	 * @return latitude
	 */
	public float getLatitude() {
		return latitude;
	}

	/**
	 * Set latitude
	 * @param latitude
	 */
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	/**
	 * Get retailerID
	 * @return retailerID
	 */
	public int getRetailerID() {
		return retailerID;
	}
	
	/**
	 * Set retailerID
	 * @param retailerID
	 */
	public void setRetailerID(int retailerID) {
		this.retailerID = retailerID;
	}
	
	
	/**
	 * Get radius miles
	 * @return radius miles
	 */
	public int getRadiusMiles() {
		return radiusMiles;
	}

	/**
	 * Set radiusMiles
	 * @param radiusMiles
	 */
	public void setRadiusMiles(int radiusMiles) {
		this.radiusMiles = radiusMiles;
	}
	
	/**
	 * Get page
	 * @return page
	 */
	public int getPage() {
		return page;
	}
	
	/**
	 * Set page
	 * @param page
	 */
	public void setPage(int page) {
		this.page = page;
	}
	
	/**
	 * Run.
	 */
	public void run()
	{
		// Reset first so the getters never show a previous call's result after this one fails.
		status = null;
		shopLocalStoreList = null;
		retrieveStoreList();
		if (status != null && status.getIsSuccess()) {

			ShopperApplicationManager.FireApplicationManager(-8267313368672206455L, 0, 0, shopLocalStoreList, null);
			if (invokeListener != null) {
				invokeListener.onCallSuccess(-8267313368672206455L, shopLocalStoreList);
			}

		} else {

			// On failure both receivers get a null payload and no message text.
			ShopperApplicationManager.FireApplicationManager(-1780436337424409975L, 0, 0, null, null);

			if (invokeListener != null) {
				invokeListener.onCallNotSuccess(-1780436337424409975L, null);
			}
		}
	}
	
	
	private void retrieveStoreList() {

		try {
			RemoteProcedureCall remoteProcedureCall = new RemoteProcedureCall();

			Hashtable arguments = new Hashtable();

			JSONObject jsonObject = new JSONObject();

			// The token comes from the stored user data, not from a field of this thread.
			jsonObject.put("userToken", UserInfoDal.getUserToken());
			jsonObject.put("zipcode", zipcode);

			// Coordinates, radius and retailer id are sent only when they differ from these fixed
			// values. For example, a radius of -99999999 omits "radiusMiles", while a radius of 0
			// is sent. "page" is always sent.
			if (latitude != -1e9) {
				jsonObject.put("latitude", latitude);
			}

			if (longitude != -1e9) {
				jsonObject.put("longitude", longitude);
			}

			if (radiusMiles != -99999999) {
				jsonObject.put("radiusMiles", radiusMiles);
			}
			
			if (retailerID != -99999999) {
				jsonObject.put("retailerID", retailerID);
			}
			jsonObject.put("page", page);

			arguments.put("args", jsonObject.toString());

			String response;
			response = remoteProcedureCall.invokeRemoteProcedure("GetStoresByRetailer", "SpecialsServices3/SpecialsServiceJSON.asmx", arguments);

			// A null response leaves status null, which run reports as failure.
			if (response == null) {
				return;
			}

			JSONObject jObject = new JSONObject(response);

			status = new Status(jObject.getJSONObject("status"));

			if (status.getIsSuccess()) {

				JSONArray stores = null;

				// A missing or JSON-null "ShopLocalStoreList" still counts as success, with a null
				// store vector.
				if (!jObject.isNull("ShopLocalStoreList")) {
					stores = jObject.getJSONArray("ShopLocalStoreList");
				}
				
				if (stores != null) {

					shopLocalStoreList = new Vector();

					// Vector methods lock the vector itself, so holding that lock while filling
					// makes other threads' calls on this vector wait until the loop ends.
					synchronized (shopLocalStoreList) {
						for (int i = 0; i < stores.length(); i++) {
							try {
								// An entry that throws JSONException is logged and skipped; with
								// five entries and one bad one, the vector holds four.
								JSONObject jsonObjectTmp = stores.getJSONObject(i);
								ShopLocalStore tmpLocalStore = new ShopLocalStore(jsonObjectTmp);
								shopLocalStoreList.addElement(tmpLocalStore);

							} catch (JSONException e) {
								Logger.log("GetStoresByRetailerThread.process error " + e.getMessage(), 1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log("Error in GetStoresByRetailerThread" + e.toString(), 1);
		}
	}
}
