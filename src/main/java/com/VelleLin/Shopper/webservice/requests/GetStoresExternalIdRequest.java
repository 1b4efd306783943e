/*
 * Builds a GetStoresExternalId call on the specials service for a batch of stores. The constructor
 * keeps the store list and a device info supplied by the caller. getHashParams reads the stored
 * user's token, turns each store into JSON in list order, and sends the whole object as one "args"
 * string.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.managers.DeviceInfoManager;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.DeviceInfo;
import com.ValsaRel.common.beans.ShopLocalStore;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStoresExternalIdRequest implements BaseRequest {
	private static final String requestName = "GetStoresExternalId";
	private ArrayList<ShopLocalStore> storeList;
	private DeviceInfo deviceInfo;
	
	public GetStoresExternalIdRequest(ArrayList<ShopLocalStore> storeList, DeviceInfo deviceInfo) throws Exception{
		this.storeList = storeList;
		this.deviceInfo = deviceInfo;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String,String> hash = new Hashtable<String, String>();
		// This assumes a stored user exists; a null from getUserInfo raises a
		// NullPointerException.
		String token = UserInfoDal.getUserInfo().getToken();
		JSONObject json = new JSONObject();
		json.put("userToken", token);
		JSONArray stores = new JSONArray();
		// The array keeps the order of storeList. An empty list yields an empty array, and a null
		// list throws a NullPointerException in this loop.
		for (ShopLocalStore store : storeList)
			stores.put(store.toJSON());
		json.put("listOfStores", stores);
		// Device info comes from the constructor argument here, not from DeviceInfoManager.
		json.put("deviceInfo", deviceInfo.getInJSON());
		json.put("clientApplication", ClientApplication.getInJSON());
		json.put("clientApplication", ClientApplication.getInJSON());
		json.put("deviceInfo", deviceInfo.getInJSON());
		hash.put("args", json.toString());
		return hash;
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getWsType() {
		return "SpecialsServices3/SpecialsServiceJSON.asmx";
	}
}
