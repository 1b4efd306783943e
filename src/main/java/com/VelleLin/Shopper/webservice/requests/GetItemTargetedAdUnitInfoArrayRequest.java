/*
 * Builds the ad service call that asks for ad units targeted at the categorised items of one list.
 * getHashParams combines the list's items and id with the user name, the stored ad usage records,
 * the ads cookie and device and client info into a single JSON "args" form field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.AdUnitContentType;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.DeviceInfo;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.Settings;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting adUnit info for item array.
 * 
 */
public class GetItemTargetedAdUnitInfoArrayRequest implements BaseRequest {
	private static final String requestName = "GetItemTargetedAdUnitInfoArray";

	public Vector adUnitUsageArray = null;
	private AdUnitContentType adUnitContentType = null;
	private DeviceInfo deviceInfo = null;
	private ListObj list;

	public GetItemTargetedAdUnitInfoArrayRequest(
			AdUnitContentType adUnitContentType, ListObj list,
			DeviceInfo deviceInfo) throws Exception {
		this.adUnitContentType = adUnitContentType;
		this.list = list;
		this.deviceInfo = deviceInfo;
	}

	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();

		// The stored ad usage records are read through getAllWithDeleteFromStore and kept in the
		// public adUnitUsageArray field.
		adUnitUsageArray = AdUsageContainerDal.getAllWithDeleteFromStore();
		// list, adUnitContentType and deviceInfo must be non-null, and a user must be stored, or
		// this method throws NullPointerException.
		long listID = list.getID();
		String userName = UserInfoDal.getUserInfo().getUserName();
		String cookies = Settings.adsCookie;
		JSONObject args = new JSONObject();
		args.put("adUnitContentType", adUnitContentType.toJSON());
		args.put("userName", userName);
		args.put("categorizedItem", list.getAllCategorizedItemsJSON());
		// The id is sent as a decimal string: a list with id 42 goes out as "listId":"42".
		args.put("listId", String.valueOf(listID));

		args.put("adUnitUsageArray", new JSONArray(adUnitUsageArray));
		// Like the other ad requests, this sends reportImpressions as "true" and adds cookies only
		// when it is non-empty.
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
