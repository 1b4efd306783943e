package com.VelleLin.Shopper.webservice.requests;

import java.util.Hashtable;

import org.json.JSONException;

/**
 * Describes a webservice request: its parameters, method name and service
 * path.
 * 
 */
public interface BaseRequest {
	/**
	 * Form fields for this request. JSON-building errors propagate to the caller.
	 */
	public Hashtable<String, String> getHashParams() throws JSONException;

	public String getWsMethod();

	public String getWsType();
}
