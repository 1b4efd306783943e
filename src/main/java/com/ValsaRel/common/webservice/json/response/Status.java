/*
 * Reads the "errorCode" and "description" keys of a reply's status object; both keys are required,
 * or the constructor throws JSONException.
 */
package com.ValsaRel.common.webservice.json.response;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {
	private int errorCode;
	private String description;
	
	public Status(String jsonString) throws JSONException{
		JSONObject jo = new JSONObject(jsonString);
		errorCode = jo.getInt("errorCode");
    	description = jo.getString("description");
	}
	
	public Status(JSONObject jo) throws JSONException{		
		errorCode = jo.getInt("errorCode");
    	description = jo.getString("description");
	}
	
	public int getErrorCode(){
		return errorCode;
	}
	
	public String getDescription(){
		return description;
	}
	
	/**
	 * Only errorCode 0 counts as success; any other code, negative ones included, is a failure.
	 */
	public boolean getIsSuccess() {
		return (errorCode== 0);	
	}
	
	public String toString(){
		return "Error code : " +  errorCode + ", Description : " + description;	
	}
}
