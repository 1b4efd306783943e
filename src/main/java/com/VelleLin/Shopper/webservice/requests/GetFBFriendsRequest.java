/*
 * Builds the users service call that sends a list of Facebook ids together with the current user's
 * token, as one JSON "args" field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting facebook friends.
 * 
 */
public class GetFBFriendsRequest implements BaseRequest {
	private static final String requestName = "GetFBFriends";
	private String fbIds;
	public Vector<String> ar = null;

	public GetFBFriendsRequest(Vector<String> array) throws Exception {
		ar = array;
	}

	/**
	 * The token is read from UserInfoDal at call time, so a user must be stored by then. The ids
	 * in ar are sent as a JSON array in the Vector's order.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();
		String userToken = UserInfoDal.getUserInfo().getToken();
		JSONObject args = new JSONObject();
		args.put("userToken", userToken);
		args.put("facebookIds", new JSONArray(ar));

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
