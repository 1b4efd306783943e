/*
 * Holds the error code and description read from a status JSON object, where both keys are
 * required, and treats a code of zero as success.
 */
package com.VelleLin.pdn.webservice.json.response;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

	private int errorCode;
    private String description;

    public Status(String statusJsonText) throws JSONException{
        JSONObject statusObject = new JSONObject(statusJsonText);
        
        // Either constructor throws if "errorCode" is missing or cannot be read as an int.
        errorCode = statusObject.getInt("errorCode");
        description = statusObject.getString("description");
    }
	
	public Status(JSONObject inputJson) throws JSONException {
		
		errorCode = inputJson.getInt("errorCode");
        description = inputJson.getString("description");
		
	}

	public int getErrorCode(){
        return errorCode;
    }
    
    public String getDescription(){
        return description;
    }
    
    public boolean getIsSuccess(){    	
        // Any nonzero code reports failure, including a negative one.
        return errorCode==0;
    }

    @Override
    public String toString(){
        return "Error code : " + errorCode + ", Description : " + description;
    }

}
