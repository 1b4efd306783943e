/*
 * Builds the JSON body for an ad fetch call of the AdAdapted web service type. The body combines
 * the zone, session and device fields with the advertising ID, clock, time zone, locale and
 * display size, all read when getContent runs. The request is sent as a body only, with no hash
 * parameters and no predefined URL.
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

public class AdAdaptedAdGetRequest implements BaseRequest {
private static final String requestName="get";
	
	private Context context;
	private DeviceInfo deviceInfo;
	private String zoneId;
	private String sessionId;
	
	public AdAdaptedAdGetRequest (Context context, DeviceInfo deviceInfo, String zoneId, String sessionID) throws Exception {
		
		this.context = context;
		this.deviceInfo = deviceInfo;
		this.zoneId = zoneId;
		this.sessionId = sessionID;
		
	}
	
	@Override
	public WebServiceType getWsType() {
		return WebServiceType.WebServiceAdAdapted;
	}

	@Override
	public String getContent() throws JSONException {
		
		JSONObject content= new JSONObject();
		
		// An absent zone still sends a "zones" key, holding an empty array rather than null.
		ArrayList<String> zoneIds = new ArrayList<String>();
		
		if (zoneId != null) {
			zoneIds.add(zoneId);
		}
		
		content.put("app_id", "YOUR_APP_ID");
		content.put("udid", PDNShopperUtilities.getGoogleAdvertisingID());
		content.put("zones", new JSONArray(zoneIds)); 
		// deviceInfo must be non-null by the time getContent runs, because its fields are read
		// directly here.
		content.put("device", deviceInfo.platform);
		content.put("os", "Android");
		content.put("osv", deviceInfo.osVersion);
		// Epoch milliseconds taken when the body is built, not when the request object was
		// created.
		content.put("datetime", System.currentTimeMillis());
		content.put("timezone", Calendar.getInstance().getTimeZone().getID());
		content.put("locale", Locale.getDefault().toString());
		content.put("dw", DeviceInfoDetails.definedDisplayWidth);
		content.put("dh", DeviceInfoDetails.definedDisplayHeight);
		content.put("allow_retargeting", 1);
		// A null session ID leaves the key out, because org.json removes a mapping that is put
		// with a null value.
		content.put("session_id", sessionId);
		
		
		return content.toString();
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getWsPath() {
		
		return "v/0.9.3/android/ad";
		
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
