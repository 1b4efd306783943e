/*
 * Asks the users service for the token that belongs to an email address. The address is sent
 * Base64-encoded under "email64" instead of as plain text.
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.inappbillingutils.Base64;

import java.util.Hashtable;

import org.json.JSONException;

public class GetUserTokenByBase64EmailRequest implements BaseRequest {
	private static final String requestName = "GetUserTokenByBase64Email";
	
	private String userEmail = "";
	
	public GetUserTokenByBase64EmailRequest(String userEmail) throws Exception{
		this.userEmail = userEmail;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		
		Hashtable<String,String> hash = new Hashtable<String, String>();
		// getBytes() uses the platform default charset, so that charset decides the bytes that get
		// encoded. A null email throws a NullPointerException here.
		hash.put("email64", Base64.encode(this.userEmail.getBytes()));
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
