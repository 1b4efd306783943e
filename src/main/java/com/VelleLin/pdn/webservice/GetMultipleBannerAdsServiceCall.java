/*
 * Turns an ads-server reply into an array of item-targeted ads for the listener given at
 * construction. Each parsed reply first has its cookie saved to settings. Status 0 then gives
 * onCallSuccess with an ItemTargetedAdList, and any other status forwards the server's code and
 * description. A null reply, a JSON error or a call to errorHandler reports -99999 with an empty
 * description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.ItemTargetedAdList;
import com.VelleLin.pdn.beans.PDNItemTargetedAd;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.AdsServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Service call class. It parses the item targeted ads returned by the ads server.
 *
 */
public class GetMultipleBannerAdsServiceCall extends BaseServiceCall {
	
	public GetMultipleBannerAdsServiceCall(Context context, InvokeListener ilistener){
		super(context);
		invokeListener = ilistener;
	}
	
	@Override
	protected void responseMessageHandler(String message, BaseRequest sourceRequest) {
		
		try{
			Logger.log("GetMultipleBannerAds returned: " + message);
			
			if (message == null){
				if(invokeListener!=null) 
					invokeListener.onCallNotSuccess((long)-99999, "");
				return;
			}

			AdsServerResponse response = new AdsServerResponse(message);
			// The cookie is saved before the status is checked, so it is kept even when the server
			// reports an error.
			SettingsDal.setCookie(context, response.getCookie());

			switch (response.getStatus().getErrorCode()){
			case 0:
				//parse the result
				JSONArray array = response.getJSONArray("itemTargetedAdArray");
				Vector list = new Vector();
				// Parsing stops at the first entry that throws but keeps those already parsed:
				// with five entries and a bad third one, the listener gets two ads. A null array
				// also lands in this catch through length() and yields an empty array.
				try{
					for (int i= 0; i < array.length(); i++){
						PDNItemTargetedAd adObject = new PDNItemTargetedAd(array.getJSONObject(i));
						list.addElement(adObject);
					}
				}catch (Exception e){
					Logger.log("GetMultipleBannerAds.process() error parsing item: " + e.getMessage());
				}
				PDNItemTargetedAd[] resultArray = new PDNItemTargetedAd[list.size()];
				list.copyInto(resultArray);
				if(invokeListener!=null) invokeListener.onCallSuccess(0, new ItemTargetedAdList(resultArray));
				break;
			default:
				if(invokeListener!=null) invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
			}
		}
		catch (JSONException e){
			if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-99999, "");			//undefined internal error
		}
	}

	@Override
	protected void onCancel(BaseRequest sourceRequest) {
		
	}

	
	@Override
	protected void errorHandler(long errorCode, String description, BaseRequest sourceRequest){
		if(invokeListener!=null) invokeListener.onCallNotSuccess((long)-99999, "");			//undefined internal error
	}
}
