/*
 * Holds a parsed server JSON reply and its status, with typed getters that pass straight to
 * org.json and throw JSONException when a key is missing or has the wrong type.
 */
package com.ValsaRel.common.webservice.json.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {

	protected Status status;
	protected JSONObject object;
	
	public ServerResponse(String responseString) throws JSONException{
        object = new JSONObject(responseString);
        JSONObject statusJSON = object.getJSONObject("status");
    	status = new Status(statusJSON);    	
	}
	
	/**
	 * Unlike the string constructor, this one reads no "status" key, so getStatus returns null for
	 * objects built this way.
	 */
	public ServerResponse(JSONObject object) throws JSONException{
		this.object = object;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public JSONArray getJSONArray(String key) throws JSONException {
	     return object.getJSONArray(key);
	 }
	
	 public JSONObject getJSONObject(String key) throws JSONException {
	     return object.getJSONObject(key);
	 }
	 
	 public boolean getBooleanValue(String key) throws JSONException {
	     return object.getBoolean(key);
	 }
	
	 public long getLongValue(String key) throws JSONException {
	     return object.getLong(key);
	 }
	 
	 public String getStringValue(String key) throws JSONException {
	     return object.getString(key);
	 }
}
