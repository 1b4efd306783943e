/*
 * Builds the specials service call named MapStoreV2 for one store. It sends the user token, the
 * store's JSON and client application info, plus device info taken from DeviceInfoManager when the
 * params are built rather than passed in.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.managers.DeviceInfoManager;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.ShopLocalStore;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting map store.
 * 
 */
public class GetMapStoreRequest implements BaseRequest {
	private static final String requestName = "MapStoreV2";

	private ShopLocalStore storeInfo;

	public GetMapStoreRequest(ShopLocalStore storeInfo) {
		this.storeInfo = storeInfo;
	}

	/**
	 * A user must be stored and storeInfo must be non-null, since both are read here without a
	 * check.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();

		String userToken = UserInfoDal.getUserInfo().getToken();
		JSONObject args = new JSONObject();
		args.put("userToken", userToken);
		args.put("store", storeInfo.toJSON());
		args.put("clientApplication", ClientApplication.getInJSON());
		args.put("deviceInfo", DeviceInfoManager.getAdsDeviceInfo().getInJSON());

		rv.put("args", args.toString());
		return rv;
	}

	public String getWsMethod() {
		return requestName;
	}

	public String getWsType() {

		return "SpecialsServices3/SpecialsServiceJSON.asmx";
	}
}
