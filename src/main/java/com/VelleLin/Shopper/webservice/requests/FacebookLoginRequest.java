/*
 * Builds the Facebook login call for the users service: the constructor stores the credentials and
 * Facebook profile, and getHashParams packs them into one JSON string under the "args" form field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.ValsaRel.common.beans.FacebookUserInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for logging in with Facebook.
 * 
 */
public class FacebookLoginRequest implements BaseRequest {

	private static final String requestName = "FBLogin";
	private FacebookUserInfo facebookUserInfo = null;
	private String userName = "";
	private String password = "";
	private String userToken = "";
	private String facebookToken = "";

	public FacebookLoginRequest(FacebookUserInfo facebookUserInfo,
			String userName, String password, String userToken,
			String facebookToken) throws Exception {

		this.facebookUserInfo = facebookUserInfo;
		this.userName = userName;
		this.password = password;
		this.userToken = userToken;
		this.facebookToken = facebookToken;
	}

	/**
	 * facebookUserInfo must be non-null, since toJSON is called on it. org.json's put drops a key
	 * whose value is null, so a null userName, password or token leaves that key out of args
	 * instead of sending it empty.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();

		JSONObject args = new JSONObject();
		args.put("userToken", userToken);
		args.put("username", userName);
		args.put("password", password);
		args.put("fbAccessToken", facebookToken);
		args.put("fbUserInfo", facebookUserInfo.toJSON());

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
