package com.VelleLin.pdn.webservice.requests;

import com.VelleLin.pdn.beans.enums.WebServiceType;

import java.util.Hashtable;

import org.json.JSONException;

/**
 * Describes one call. In every request shown, the payload comes either from getContent or from
 * getHashParams, and the other returns null.
 */
public interface BaseRequest {

	// WebService type used to look for the URL 
	public WebServiceType getWsType(); 
	
	
	/**
	 * @return the request body content
	 */
	public String getContent() throws JSONException;	
	
	/**
	 * @return the WebService path
	 */
	public String getWsPath();
	
	/**
	  * @return the request name 
	  */
	public String getWsMethod();
	
	
	/**
	 * Form parameters for the call, or null when the body from getContent carries the payload.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException;
	
	/**
	 * @return return defined URL
	 */
	public String getDefinedUrl();
}
