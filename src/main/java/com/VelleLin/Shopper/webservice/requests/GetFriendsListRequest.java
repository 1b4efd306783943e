/*
 * Builds the call that sends the current user's token and a list of Facebook ids to the UPC lookup
 * service path, as one JSON "args" field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting facebook friends list.
 * 
 */
public class GetFriendsListRequest implements BaseRequest {
	private static final String requestName = "GetFriendsList";
	private String[] facebookIds;

	public GetFriendsListRequest(String[] friends) throws Exception {
		facebookIds = friends;
	}

	/**
	 * A null friends array makes the for-each throw NullPointerException. An empty one sends
	 * "facebookIds":[]. The ids keep the array's order.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();
		String userToken = UserInfoDal.getUserInfo().getToken();
		JSONObject args = new JSONObject();
		args.put("userToken", userToken);
		// As in GetFBFriendsRequest, the String array is wrapped in a
		// JSONArray.
		JSONArray ids = new JSONArray();
		for (String id : facebookIds) {
			ids.put(id);
		}
		args.put("facebookIds", ids);

		rv.put("args", args.toString());
		return rv;
	}

	public String getWsMethod() {
		return requestName;
	}

	public String getWsType() {
		return "RedLaserServices/UPCLookupServiceJSON.asmx";
	}
}
