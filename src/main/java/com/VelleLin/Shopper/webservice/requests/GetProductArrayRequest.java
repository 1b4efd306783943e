/*
 * Builds the UPC lookup service call that sends a search phrase with the current user's token, as
 * one JSON "args" field.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is responsible for getting the product array.
 * 
 */
public class GetProductArrayRequest implements BaseRequest {

	private static final String requestName = "GetProductArray";
	private String searchPhrase = "";

	public GetProductArrayRequest(String searchPhrase) throws Exception {
		this.searchPhrase = searchPhrase;
	}

	/**
	 * The token comes from UserInfoDal when the params are built, so a user must be stored by
	 * then. A null searchPhrase drops its key from args.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> rv = new Hashtable<String, String>();

		String userToken = UserInfoDal.getUserInfo().getToken();
		JSONObject args = new JSONObject();
		args.put("userToken", userToken);
		args.put("searchPhrase", searchPhrase);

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
