/*
 * Parses a login reply string into its status, the user token and the user id, and keeps the
 * parsed object for array lookups.
 */
package com.ValsaRel.common.webservice.json.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse{

	private Status status;
	private JSONObject object;
	private String userToken;
	private long userId;
	
	public LoginResponse(String responseString) throws JSONException{
        object = new JSONObject(responseString);
        JSONObject statusJSON = object.getJSONObject("status");
    	status = new Status(statusJSON);
    	userToken =object.getString("userToken");
    	// optLong gives 0 when "userId" is absent or not a number, while a missing "status" or
    	// "userToken" makes the constructor throw.
    	userId = object.optLong("userId");
	}
	
	public Status getStatus() {
		return status;
	}
	
	public JSONArray getJSONArray(String key) throws JSONException {
	     return object.getJSONArray(key);
	 }

	
	public String getToken(){
		return userToken;
	}
	
	public long getUserId(){
		return userId;		
	}
}
