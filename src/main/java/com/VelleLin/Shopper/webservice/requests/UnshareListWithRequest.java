/*
 * Removes users from a shared list through UnshareListWith on the lists service. The token, list
 * id and user names are sent as flat string parameters.
 */
package com.VelleLin.Shopper.webservice.requests;

import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONException;

public class UnshareListWithRequest implements BaseRequest{
	private static final String requestName = "UnshareListWith";
	
	private String userToken;
	private String listId;
	/**
	 * This empty-array default is replaced by whatever the constructor receives, including null.
	 */
	private String[] subscriberNameArray = new String[0];
	

	public UnshareListWithRequest(String userToken, String listId, String[] subscriberNameArray){
		this.userToken = userToken;
		this.listId = listId;
		this.subscriberNameArray = subscriberNameArray;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		
		Hashtable<String,String> hash = new Hashtable<String, String>();
		// Hashtable rejects null values, so a null token or list id throws a NullPointerException.
		hash.put("userToken", this.userToken);
		hash.put("listId", this.listId);
		// Arrays.toString produces bracketed, comma-space text, not JSON. For example,
		// {"ann","bob"} becomes "[ann, bob]" with unquoted names, and a null array gives the
		// string "null".
		hash.put("usernameArray", Arrays.toString(this.subscriberNameArray));
		
		return hash;
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getWsType() {
		return "ListsServices2/ListsServiceJSON.asmx";
	}
}
