/*
 * Describes a GetUserInfo call on the users JSON service. Its only parameter is the constructor's
 * token, sent as a flat "userToken" entry.
 */
package com.VelleLin.Shopper.webservice.requests;

import java.util.Hashtable;

import org.json.JSONException;

public class GetUserInfoRequest implements BaseRequest{
	private static final String requestName = "GetUserInfo";
	
	private String userToken = "";
	
	public GetUserInfoRequest(String userToken) throws Exception{
		this.userToken = userToken;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String,String> hash = new Hashtable<String, String>();
		// Hashtable rejects null values, so a null token makes this put throw a
		// NullPointerException.
		hash.put("userToken", this.userToken);
		return hash;
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getWsType() {
		return "ListsServices/UsersServiceJSON.asmx";
	}
}
