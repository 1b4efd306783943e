/*
 * Wraps a server JSON reply like its parent and also requires a "cookies" string, exposing it
 * along with a nested-object lookup that tolerates missing keys.
 */
package com.ValsaRel.common.webservice.json.response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsServerResponse extends ServerResponse {
	
	private String cookie;
	
	public AdsServerResponse(String responseString) throws JSONException{
		super(responseString);
		cookie = object.getString("cookies");
	}
	
	public AdsServerResponse(JSONObject object) throws JSONException{
		super(object);
		cookie = object.getString("cookies");
	}
	
	public String getCookie(){
		return cookie;
	}
	
	 /**
	  * Returns null when the key is missing or holds JSON null, instead of throwing as the parent
	  * lookup does.
	  */
	 public JSONObject getJSONObject(String key) throws JSONException {
		 if (object.isNull(key)){
			 return null;
		  }
	     return object.getJSONObject(key);
	 }

}
