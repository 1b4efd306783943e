/*
 * Serializes one or more ad usage records into a JSON array for the batch event endpoint, one
 * object per record carrying session, time, ad, impression and event type. The single-record
 * constructor wraps its record in a new list. The list constructor keeps the caller's list as
 * given, so later changes to that list show up in the next getContent call.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.AdUsageAdAdapted;
import com.VelleLin.pdn.beans.enums.AdAdaptedEventObjectType;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.PDNShopperUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAdaptedEventObjectRequest implements BaseRequest {
	
	
	private static final String requestName="batch";
	
	private Context context;
	private ArrayList<AdUsageAdAdapted> lstAdUsage;
	
	/**
	 * Constructor method
	 * 
	 * @param inputcontext
	 * @param adUsageDetails
	 * @throws Exception
	 */
	public AdAdaptedEventObjectRequest (Context inputcontext, AdUsageAdAdapted adUsageDetails) throws Exception {
		
		context = inputcontext;	
		lstAdUsage = new ArrayList<AdUsageAdAdapted>();
		// The list holds just this one record even if it is null; getContent then skips it and
		// sends an empty array.
		lstAdUsage.add(adUsageDetails);
		
	}
	
	/**
	 * Constructor method
	 * 
	 * @param inputcontext
	 * @param lstAdUsage
	 * @throws Exception
	 */
	public AdAdaptedEventObjectRequest (Context inputcontext, ArrayList<AdUsageAdAdapted> lstAdUsage) throws Exception {
		
		context = inputcontext;	
		this.lstAdUsage = lstAdUsage;
		
	}
	
	
	@Override
	public WebServiceType getWsType() {
	
		return WebServiceType.WebServiceAdAdapted;
		
	}

	@Override
	public String getContent() throws JSONException {
		
		JSONArray jsonArray = new JSONArray();
	
		
		// Add each event object
		//
		if (lstAdUsage != null) {
			
			for (AdUsageAdAdapted adSingleUsage: lstAdUsage) {
				
				if (adSingleUsage != null) {
					
					JSONObject content = new JSONObject();
					
					content.put("app_id", "YOUR_APP_ID");
					content.put("session_id", adSingleUsage.getSessionId());
					// The advertising ID is read fresh for each record rather than stored with the
					// record.
					content.put("udid", PDNShopperUtilities.getGoogleAdvertisingID());
					content.put("datetime", adSingleUsage.getDatetime());
					content.put("ad_id", adSingleUsage.getAdId());
					content.put("impression_id", adSingleUsage.getImpressionId());
					
					
					AdAdaptedEventObjectType type = adSingleUsage.getEventType();
					
					// A record without an event type is sent as CUSTOM_EVENT, so "event_type" is
					// present in every object.
					if (type == null) {
						type = AdAdaptedEventObjectType.CUSTOM_EVENT;
					}
					
					content.put("event_type", type.getValue());
					
					jsonArray.put(content);
				}
			}
			
			
		}
		
		
		return jsonArray.toString();
	}

	@Override
	public String getWsMethod() {
		
		return requestName;
		
	}

	@Override
	public String getWsPath() {
		
		return "v/0.9.3/android/event";
		
	}

	/**
	 * This is a body-only request: it supplies no hash parameters and a null defined URL.
	 */
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		return null;
	}

	@Override
	public String getDefinedUrl() {
		return null;
	}

}
