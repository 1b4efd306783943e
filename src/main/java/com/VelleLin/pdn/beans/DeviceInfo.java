/*
 * Describes the device and renders it as a JSON object, adding fixed client and clientType values
 * to its three fields.
 */
package com.VelleLin.pdn.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Operating system or platform.
     */
    public String platform = "";

    /**
     * Operating system version.
     */
    public String osVersion = "";

    /**
     * Device unique ID.
     */
    public String deviceId = "";
  
    public DeviceInfo(String platform, String osVersion, String deviceId) {
      this.platform = platform;
      this.osVersion = osVersion;
      this.deviceId = deviceId;
    }
  
    /**
     * org.json drops a key whose value is null, so a field set to null through the constructor is
     * missing from the output rather than empty.
     */
    public JSONObject getInJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", this.platform);
            jsonObject.put("osVersion", this.osVersion);
            jsonObject.put("deviceId", this.deviceId);
            jsonObject.put("client", "android");
            jsonObject.put("clientType", "android_phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
