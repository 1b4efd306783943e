/*
 * Holds a platform, an OS version and a device id, and writes them out as a JSON object under the
 * same names.
 */
package com.ValsaRel.common.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	public String platform = "";
	public String osVersion = "";
	public String deviceId = "";
	
	/**
	 * The arguments replace the empty-string defaults as given, so a null argument stays null and
	 * JSONObject.put then leaves that key out of getInJSON's result.
	 */
	public DeviceInfo(String platform, String osVersion, String deviceId) {
		this.platform = platform;
		this.osVersion = osVersion;
		this.deviceId = deviceId;		
	}
	
	public JSONObject getInJSON() {
		JSONObject deviceInfoJSON = new JSONObject();
		try {
			deviceInfoJSON.put("platform", platform);
			deviceInfoJSON.put("osVersion", osVersion);
			deviceInfoJSON.put("deviceId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return deviceInfoJSON;
	}
}
