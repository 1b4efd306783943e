/*
 * Wraps a parsed JSON object and exposes typed getters that pass straight through to it, each
 * throwing JSONException when the key is missing or has the wrong type. The text constructor
 * parses the input and reads its required "status" object, while the object constructor only
 * stores the given object and leaves status null.
 */
package com.VelleLin.pdn.webservice.json.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {

	 protected JSONObject object = null;
     protected Status status = null;
     
 	
     public ServerResponse(String inputJsonText)throws JSONException {
         object = new JSONObject(inputJsonText);
         // A body without a "status" object makes the whole constructor throw, so no response is
         // built.
         status = new Status(object.getJSONObject("status"));     
     }
     
     
     public ServerResponse(JSONObject inputJsonObject)throws JSONException {
    	 object = inputJsonObject;
     }
     
     
     public Status getStatus(){
         return status;
     }
     
     public JSONArray getJSONArray(String key) throws JSONException{
         return object.getJSONArray(key);
     }
 
     public JSONObject getJSONObject(String key) throws JSONException{
         return object.getJSONObject(key);
     }    
     
     public boolean getBooleanValue(String key) throws JSONException{
         return object.getBoolean(key);
     }
     
     public long getLongValue(String key) throws JSONException{
         return object.getLong(key);
     }
     
     public String getStringValue(String key) throws JSONException{
         return object.getString(key);
     }	

	

}
