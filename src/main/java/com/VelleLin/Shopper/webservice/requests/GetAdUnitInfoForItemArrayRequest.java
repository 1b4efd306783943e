/*
 * Builds the ad service call that looks up ad units for a set of item names, an optional category
 * and an optional partial keyword. The constructor stores the query. getHashParams adds the
 * current user name, the stored ad usage records, the ads cookie and device and client info, and
 * serialises everything into one JSON "args" form field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.AdUnitContentType;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.DeviceInfo;
import com.ValsaRel.common.beans.Settings;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting adUnit info based on item categories,
 * names and partial keywords.
 * 
 * 
 */
public class GetAdUnitInfoForItemArrayRequest implements BaseRequest {
	private static final String requestName = "GetAdUnitInfoForItemArray";

	public Vector adUnitUsageArray = null;
	private AdUnitContentType adUnitContentType = null;
	private DeviceInfo deviceInfo = null;
	private Vector itemNameArray = null;
	private String category = null;
	private String partialKeyword = null;

	public GetAdUnitInfoForItemArrayRequest(AdUnitContentType adUnitContentType,
			Vector itemNameArray, String category, String partialKeyword,
			DeviceInfo deviceInfo) throws Exception {
		this.adUnitContentType = adUnitContentType;
		this.deviceInfo = deviceInfo;
		this.itemNameArray = itemNameArray;
		this.category = category;
		this.partialKeyword = partialKeyword;
	}

	/**
	 * UserInfoDal.getUserInfo must return a user here, and adUnitContentType and deviceInfo must
	 * be non-null, or the call throws NullPointerException.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();

		adUnitUsageArray = AdUsageContainerDal.getAllWithDeleteFromStore();
		String userName = UserInfoDal.getUserInfo().getUserName();
		String cookies = Settings.adsCookie;
		JSONObject args = new JSONObject();
		args.put("adUnitContentType", adUnitContentType.toJSON());
		args.put("userName", userName);
		args.put("itemNameArray", new JSONArray(itemNameArray));
		// A plain put of null would drop the key, so JSONObject.NULL is used to keep it. A null
		// category is sent as "category":null, while "dairy" is sent as "category":"dairy".
		if (category == null) {
			args.put("category", JSONObject.NULL);
		} else {
			args.put("category", category);
		}
		if (partialKeyword == null) {
			args.put("partialKeyword", JSONObject.NULL);
		} else {
			args.put("partialKeyword", partialKeyword);
		}
		args.put("adUnitUsageArray", new JSONArray(adUnitUsageArray));
		// As in the other ad requests, reportImpressions is the string "true", and cookies is
		// added only when the stored cookie is non-empty.
		args.put("reportImpressions", String.valueOf(true));
		if (cookies != null && !cookies.isEmpty()) {
			args.put("cookies", cookies);
		}
		args.put("deviceInfo", deviceInfo.getInJSON());
		args.put("clientApplication", ClientApplication.getInJSON());

		rv.put("args", args.toString());
		return rv;
	}

	public String getWsMethod() {
		return requestName;
	}

	public String getWsType() {
		return "AdsServices4/AdsServiceJSON.asmx";

	}
}
