/*
 * Builds a GetStoreDetails call to the specials JSON service for one store. All values go into a
 * single JSON object, which is sent as a string under the "args" key.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.managers.DeviceInfoManager;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.ShopLocalStore;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoreDetailsRequest implements BaseRequest {
	private static final String requestName = "GetStoreDetails";
	private ShopLocalStore slStore;
	
	public GetStoreDetailsRequest(ShopLocalStore slStore) throws Exception{
		this.slStore = slStore;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String,String> hash = new Hashtable<String, String>();
		// The token is read from the stored user info each time parameters are built, not captured
		// in the constructor. If getUserInfo returned null, getToken would raise a
		// NullPointerException here.
		String token = UserInfoDal.getUserInfo().getToken();
		JSONObject json = new JSONObject();
		json.put("userToken", token);
		// The store is serialized by its own toJSON, so the store fields that are sent are decided
		// there.
		json.put("store", slStore.toJSON());
		json.put("clientApplication", ClientApplication.getInJSON());
		// Device info is fetched from DeviceInfoManager when the parameters are built.
		json.put("deviceInfo", DeviceInfoManager.getAdsDeviceInfo().getInJSON());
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
