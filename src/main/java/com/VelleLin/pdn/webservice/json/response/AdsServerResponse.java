/*
 * Parses a server response like its parent and also reads an optional "cookies" string, which ends
 * up null when the key is absent or holds JSON null. It also changes nested-object lookup so that
 * a missing or null key returns null instead of throwing.
 */
package com.VelleLin.pdn.webservice.json.response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsServerResponse extends ServerResponse {
	
	private static final String COOKIES_KEY_NAME = "cookies";
	
	
	private String cookie;

	public AdsServerResponse (String inputJson) throws JSONException {
		super(inputJson);
		
		
		if (object.has(COOKIES_KEY_NAME)) {
			
			if (object.isNull(COOKIES_KEY_NAME)) {
				cookie = null;
			} else {
				cookie = object.getString(COOKIES_KEY_NAME);				
			}
		
		} else {
			cookie = null;
		}
		
		
	}
	
	public AdsServerResponse (JSONObject object) throws JSONException {
		
		super(object);
		
		// This repeats the cookie handling of the text constructor, so both ways of building a
		// response expose the same getCookie result.
		if (object.has(COOKIES_KEY_NAME)) {
			
			if (object.isNull(COOKIES_KEY_NAME)) {
				cookie = null;
			} else {
				cookie = object.getString(COOKIES_KEY_NAME);				
			}
		
		} else {
			cookie = null;
		}
		
	}


	/**
	 * @return the cookie
	 */
	public String getCookie() {
		return cookie;
	}
	
	@Override
	public JSONObject getJSONObject(String key) throws JSONException {
		
		// org.json isNull is true for an absent key as well as for JSONObject.NULL, so both cases
		// return null here instead of reaching the parent's throwing lookup.
		if (object.isNull(key)) {
			
			return null;
		} 
		
		return super.getJSONObject(key);
	}
	
	
}
