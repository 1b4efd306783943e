/*
 * Sends notification settings to the push-notification service. The constructor captures the
 * stored user's token, the numeric user id as a string, and the settings array. getHashParams
 * wraps these with the client application in one JSON object sent as "args".
 */
package com.VelleLin.Shopper.webservice.requests;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.UserInfo;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetNotificationSettingsRequest implements BaseRequest {
	private static final String requestName = "SetNotificationSettings";
	
	private String userId = "";
	private String userToken = "";
	private JSONArray settingsArrayJSON;  		
	
	/**
	 * 
	 * @param settingsArrayJSON - the notification settings to send
	 * @throws Exception
	 */
	public SetNotificationSettingsRequest(JSONArray settingsArrayJSON) throws Exception{
		UserInfo dBUser = UserInfoDal.getUserInfo();
		// If no user is stored, userId and userToken stay empty strings and the request is still
		// built.
		if(dBUser != null){
			this.userToken = dBUser.getToken();
			// String.valueOf turns the id into text, so 42 becomes "42" and the service receives a
			// string.
			this.userId = String.valueOf(dBUser.getUserId());
		}
		this.settingsArrayJSON = settingsArrayJSON;
	}
	
	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
		Hashtable<String,String> hash = new Hashtable<String, String>();
		// Like userId, the token is the one captured in the constructor.
		String token = this.userToken;
		JSONObject json = new JSONObject();
		json.put("userId", this.userId);
		json.put("userToken", token);
		// The constructor keeps the caller's array itself, so changes made to it before this point
		// are sent. A null array drops the "settings" key, because org.json's put removes a key on
		// null.
		json.put("settings", this.settingsArrayJSON);
		json.put("clientApplication", ClientApplication.getInJSON());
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
