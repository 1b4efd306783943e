/*
 * Builds the push notification service call that fetches notification settings. It sends the user
 * token, the user id and client application info in one JSON "args" field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.UserInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting the notification settings.
 * 
 */
public class GetNotificationSettingsRequest implements BaseRequest {

	private static final String requestName = "GetNotificationSettings";
	private String userToken = "";
	private String userId = "";

	/**
	 * The user id is captured once here and stays "" if no user is stored at construction.
	 */
	public GetNotificationSettingsRequest() throws Exception {
		UserInfo userInfo = UserInfoDal.getUserInfo();
		if (userInfo != null) {
			userToken = userInfo.getToken();
			userId = String.valueOf(userInfo.getUserId());
		}
	}

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();
		String userToken = UserInfoDal.getUserInfo().getToken();
		JSONObject args = new JSONObject();
		args.put("userToken", userToken);
		args.put("UserID", userId);
		args.put("clientApplication", ClientApplication.getInJSON());

		rv.put("args", args.toString());
		return rv;
	}

	@Override
	public String getWsMethod() {

		return requestName;
	}

	@Override
	public String getWsType() {
		return "PushNotificationServices/PushNotificationServiceJSON.asmx";
	}

}
