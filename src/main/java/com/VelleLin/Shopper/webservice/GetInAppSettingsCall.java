/*
 * Turns the raw reply of the in-app settings web call into a listener callback. A null reply or a
 * JSON parse failure reports -99999L with an empty message. A reply whose status error code is
 * nonzero forwards that code and its description. Error code zero hands the listener every object
 * of the "settings" array, in array order, as a Vector of JSONObject.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInAppSettingsCall extends BaseServiceCall{

	
	/**
	 * Stores the listener in the inherited field; it may be null, and then every outcome is
	 * dropped without a callback.
	 */
	public GetInAppSettingsCall(InvokeListener listener){
		invokeListener= listener;
	}
	
	@Override
	protected void responseMessageHandler(String result, BaseRequest request){
		try {
			if (result == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
			} else {
				Logger.log("WEBCALL GetInAppSettingsCall RECEIVED WITH RESPONSE"+result,0);
				ServerResponse response = new ServerResponse(result);
				if (response.getStatus().getErrorCode() == 0) {
					JSONArray jsonArray= response.getJSONArray("settings");

					Vector<JSONObject> settings= new Vector<JSONObject>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						settings.add(json);
					}

					if (invokeListener != null)
						invokeListener.onCallSuccess(0L, settings);
				} else {
					if (invokeListener != null)
						invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
				}
			}
		} catch (JSONException e) {
			if (invokeListener != null)
				invokeListener.onCallNotSuccess(-99999L, "");
		}
	}
}
