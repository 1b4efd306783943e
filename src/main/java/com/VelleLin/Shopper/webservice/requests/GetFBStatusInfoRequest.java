/*
 * Builds the users service call that reports the user's Facebook status: token, user id, Facebook
 * id and, when one is valid, the current Facebook access token. It works with or without a stored
 * user.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.UserInfo;
import com.facebook.AccessToken;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFBStatusInfoRequest implements BaseRequest {

	private static final String requestName = "GetFBStatusInfo";

	public GetFBStatusInfoRequest() throws Exception {

	}

	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();

		String userToken, userId, facebookId = "";

		String fbAccessToken = "";

		// A stored user fills userToken, userId and facebookId from UserInfoDal. userId is the
		// numeric id turned into a string, for example 15 becomes "15".
		UserInfo userInfo = UserInfoDal.getUserInfo();
		if (userInfo != null) {
			userToken = UserInfoDal.getUserInfo().getToken();
			userId = String.valueOf(UserInfoDal.getUserInfo().getUserId());
			facebookId = UserInfoDal.getUserInfo().getFacebookID();

			AccessToken accessToken = AccessToken.getCurrentAccessToken();

			// only send a Facebook token that is still valid
			if (accessToken != null && !accessToken.isExpired())
				fbAccessToken = accessToken.getToken();

		} else {
			// With no stored user, every value is an empty string, fbAccessToken included. All
			// four keys are still sent.
			userToken = "";
			userId = "";
			facebookId = "";
		}

		JSONObject args = new JSONObject();
		args.put("userToken", userToken);
		args.put("userId", userId);
		args.put("facebookId", facebookId);
		args.put("fbAccessToken", fbAccessToken);

		rv.put("args", args.toString());
		return rv;
	}

	public String getWsMethod() {
		return requestName;
	}

	public String getWsType() {
		return "ListsServices/UsersServiceJSON.asmx";
	}
}
