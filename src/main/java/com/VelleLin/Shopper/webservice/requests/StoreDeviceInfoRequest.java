/*
 * Registers the device with the push-notification service. The constructor captures the given
 * identifiers, the stored user's token and id, the app version name and the device model.
 * getHashParams packs the identifiers, user and model together with client application and device
 * info into one JSON object sent as "args".
 */
package com.VelleLin.Shopper.webservice.requests;

import android.os.Build;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.managers.DeviceInfoManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.UserInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDeviceInfoRequest implements BaseRequest {
 
	private static final String requestName = "StoreDeviceInfo";
	private String parseObjectId = "";
	private String installationId = "";
	private String deviceToken = "";
	private String userId = "";
	private String product = "";
	private String version = "";
	private String deviceId = "";
	private String userToken = "";
	

	public StoreDeviceInfoRequest(String parseObjectId, String installationId, String deviceToken) throws Exception{
		this.parseObjectId = parseObjectId;
		this.installationId = installationId;
		this.deviceToken = deviceToken;
		
		UserInfo dBUser = UserInfoDal.getUserInfo();
		// With no stored user, userToken and userId stay empty strings and the request is still
		// built.
		if(dBUser != null){
			this.userToken = dBUser.getToken();
			this.userId = String.valueOf(dBUser.getUserId());
		}
		this.product = "Android";
		// The version name is read from the application context once, at construction.
		this.version = ShopperUtilities.getVersionName(ShopperApp.getContext());
		// Build.MODEL is the handset's model name, and it is what gets sent under "DeviceID".
		this.deviceId = Build.MODEL;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String,String> hash = new Hashtable<String, String>();
		JSONObject json = new JSONObject();
		json.put("parseObjectId", this.parseObjectId);
		json.put("installationId", this.installationId);
		json.put("DeviceToken", "");
		// Keys here mix capitalized names ("UserID", "DeviceID") with camelCase ones. They are
		// sent exactly as spelled, so renaming one changes what the service receives.
		json.put("UserID", this.userId);
		json.put("clientApplication", ClientApplication.getInJSON());
		// Device info is fetched from DeviceInfoManager when parameters are built, not at
		// construction.
		json.put("deviceInfo", DeviceInfoManager.getAdsDeviceInfo().getInJSON());
		json.put("DeviceID", this.deviceId);
		json.put("userToken", this.userToken);
		hash.put("args", json.toString());
		return hash;
	}

	@Override
	public String getWsMethod() {
		return requestName;
	}

	@Override
	public String getWsType() {
		return "PushNotificationServices/PushNotificationServiceJSON.asmx";
	}
}
