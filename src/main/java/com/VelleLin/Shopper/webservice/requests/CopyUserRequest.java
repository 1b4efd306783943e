/*
 * Asks the users service to copy one user's data to another by token, sending the two tokens as
 * plain form fields rather than a JSON "args" field.
 */
package com.VelleLin.Shopper.webservice.requests;

import java.util.Hashtable;

import org.json.JSONException;

/**
 * This request is responsible for copying user.
 */
public class CopyUserRequest implements BaseRequest {
	private static String requestName = "CopyUser";
	private String userFrom;
	private String userTo;

	public CopyUserRequest(String userFrom, String userTo) {
		this.userFrom = userFrom;
		this.userTo = userTo;
	}

	public String getWsMethod() {
		return requestName;
	}

	/**
	 * Hashtable rejects null values, so a null userFrom or userTo makes put throw
	 * NullPointerException.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String, String> data = new Hashtable<String, String>();

		data.put("userTokenFrom", userFrom);
		data.put("userTokenTo", userTo);

		return data;
	}

	public String getWsType() {
		return "ListsServices/UsersServiceJSON.asmx";
	}
}
