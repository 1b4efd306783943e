/*
 * Builds the JSON body for the session init call of the AdAdapted service, carrying the zone,
 * device, OS, time, locale and display details together with the advertising ID. It matches the ad
 * fetch body field for field except that it sends no session ID. Like that request, it supplies no
 * hash parameters and no defined URL.
 */
package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.DeviceInfoDetails;
import com.VelleLin.pdn.common.PDNShopperUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAdaptedSessionInitRequest implements BaseRequest {
	private static final String requestName="init";
	
	private Context context;
	private DeviceInfo deviceInfo;
	private String zoneId;
	
	/**
	 * Constructor method
	 * 
	 * @param inputcontext : context of the application
	 */
	public AdAdaptedSessionInitRequest(Context inputcontext, DeviceInfo deviceInfo, String zoneId) throws Exception {
		context = inputcontext;
		this.deviceInfo = deviceInfo;
		this.zoneId = zoneId;
	}
	
	
	@Override
	public WebServiceType getWsType() {
		
		return WebServiceType.WebServiceAdAdapted;
	}

	@Override
	public String getContent() throws JSONException {

		JSONObject content= new JSONObject();
		
		// A null zone yields an empty "zones" array rather than leaving the key out.
		ArrayList<String> zoneIds = new ArrayList<String>();
		
		if (zoneId != null) {
			zoneIds.add(zoneId);
		}
		
		content.put("app_id", "YOUR_APP_ID");
		content.put("udid", PDNShopperUtilities.getGoogleAdvertisingID());
		content.put("zones", new JSONArray(zoneIds)); 
		// deviceInfo is dereferenced here, so the one given to the constructor must be non-null
		// before getContent is called.
		content.put("device", deviceInfo.platform);
		content.put("os", "Android");
		content.put("osv", deviceInfo.osVersion);
		// Clock, time zone and locale are sampled when the body is built, so building it twice
		// gives different "datetime" values.
		content.put("datetime", System.currentTimeMillis());
		content.put("timezone", Calendar.getInstance().getTimeZone().getID());
		content.put("locale", Locale.getDefault().toString());
		content.put("dw", DeviceInfoDetails.definedDisplayWidth);
		content.put("dh", DeviceInfoDetails.definedDisplayHeight);
		content.put("allow_retargeting", 1);
		
		return content.toString();
		
				
	}

	@Override
	public String getWsMethod() {

		return requestName;
		
	}

	@Override
	public String getWsPath() {
		
		return "v/0.9.3/android/session";
		
	}

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		
		return null;
		
	}

	@Override
	public String getDefinedUrl() {
		return null;
	}

}
