/*
 * Reads the ad style settings from a server reply and delivers them as a
 * PDNPSGetAdsSettingsResponse. On status 0 the adStyles object is wrapped and passed to
 * onCallSuccess; other statuses forward the server's code and description, and a null reply or
 * JSON error reports -99999.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNPSGetAdsSettingsResponse;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.ServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNGetAdsSettingsServiceCall extends BaseServiceCall {

	public PDNGetAdsSettingsServiceCall(Context context, 
			InvokeListener ilistener) {
		super(context);
		this.invokeListener = ilistener;
	}

	@Override
	protected void responseMessageHandler(String message, BaseRequest sourceRequest) {
		try{
			if (message == null){			
				if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-99999, "");
				return;
			}
			
			Logger.log("WEBCALL PDNGetAdsSettingsServiceCall RECEIVED WITH RESPONSE " + message);
			
			// Parsing happens in this constructor, so malformed text goes straight to the
			// JSONException handler.
			ServerResponse response = new ServerResponse(message);
			
			switch (response.getStatus().getErrorCode()){
			case 0:
				//construct response
				JSONObject object = response.getJSONObject("adStyles");
				PDNPSGetAdsSettingsResponse result = null;
				// A failure building the settings is only logged; success is still reported, with
				// a null result, so listeners must check for null.
				try{
					result = new PDNPSGetAdsSettingsResponse(object);
				}
				catch (Exception e){
					Logger.log("WEBCALL PDNGetAdsSettingsServiceCall parse error : " + e.getMessage());
				}
				if(invokeListener!=null) invokeListener.onCallSuccess((long)0, result);
				break;
			default:
				if(invokeListener!=null) invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
				break;
			}
		}
		catch (JSONException e){
			if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-99999, "");
		}
	}

}
