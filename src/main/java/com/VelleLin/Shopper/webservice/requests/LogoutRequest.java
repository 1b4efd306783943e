/*
 * Sends a Logout call to the users service. It carries only the constructor's token, as a flat
 * "userToken" parameter.
 */
package com.VelleLin.Shopper.webservice.requests;

import java.util.Hashtable;

import org.json.JSONException;

public class LogoutRequest implements BaseRequest{
	private static final String requestName = "Logout";
	
	private String userToken = "";

	public LogoutRequest(String userToken) throws Exception{
		this.userToken = userToken;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String,String> hash = new Hashtable<String, String>();
		// A null token makes Hashtable.put throw a NullPointerException.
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
