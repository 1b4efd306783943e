/*
 * Builds the push notification service call named GetUserSubscriptionArray, sending only the user
 * token in a JSON "args" field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.UserInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting in app settings.
 * 
 */
public class GetInAppSettingsRequest implements BaseRequest {

	private static final String requestName = "GetUserSubscriptionArray";
	private String userToken = "";

	/**
	 * Tolerates a missing stored user, in which case the field stays "".
	 */
	public GetInAppSettingsRequest() throws Exception {
		UserInfo userInfo = UserInfoDal.getUserInfo();
		if (userInfo != null)
			userToken = userInfo.getToken();
	}

	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();
		// This local shadows the field, so the token sent is the one read now, and a missing user
		// throws NullPointerException here.
		String userToken = UserInfoDal.getUserInfo().getToken();
		JSONObject args = new JSONObject();
		args.put("userToken", userToken);
		rv.put("args", args.toString());

		return rv;
	}

	public String getWsMethod() {
		return requestName;
	}

	public String getWsType() {
		return "PushNotificationServices/PushNotificationServiceJSON.asmx";
	}
}
