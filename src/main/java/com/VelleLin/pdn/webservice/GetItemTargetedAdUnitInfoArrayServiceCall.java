/*
 * Fetches item-targeted ads. The base AsyncTask performs the call, and responseMessageHandler
 * saves the reply's cookie and checks the status code. On success it parses each
 * "itemTargetedAdArray" entry into a PDNItemTargetedAd and passes them to the listener wrapped in
 * an ItemTargetedAdList. A bad entry shortens the list rather than failing the call. Transport
 * errors, null replies and JSON errors outside the loop report -99999L with an empty description.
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
import org.json.JSONObject;

/**
 * Call to retrieve item targeted ads
 */
public class GetItemTargetedAdUnitInfoArrayServiceCall extends BaseServiceCall {

	// Constructor
	public GetItemTargetedAdUnitInfoArrayServiceCall(Context context, InvokeListener invokeListener) {
		super(context);

		// Set the invoke listener
		this.invokeListener = invokeListener;
	}

	/**
	 * Replaces the base handler so that transport failures report -99999L with an empty
	 * description, dropping the exception message.
	 */
	@Override
	protected void errorHandler(long errorCode, String description, BaseRequest request) {
        if (invokeListener != null) {
            invokeListener.onCallNotSuccess(-99999L, "");
		}
	}

	@Override
	protected void responseMessageHandler(String responseMessage, BaseRequest request) {
		try {
			if (responseMessage == null) {
				// No response received
				if (invokeListener != null) {
					invokeListener.onCallNotSuccess(-99999L, "");
				}
            } else {
                Logger.log("WEBCALL GetItemTargetedAdUnitInfoArrayServiceCall RECEIVED WITH RESPONSE " + responseMessage);

                // Handle JSON Object
                AdsServerResponse finalObj = new AdsServerResponse(responseMessage);

                // Set the cookies
                SettingsDal.setCookie(context, finalObj.getCookie());
        		// The cookie was stored just above, so it changes even when this status reports an
        		// error.
        		if(finalObj.getStatus().getErrorCode() == 0){
                    // Convert to list of item targeted ads
        			PDNItemTargetedAd ad_item = null;
        			Vector<PDNItemTargetedAd> finalItemTargetedAdsList = new Vector<PDNItemTargetedAd>();

        			// Do the parsing in a failsafe manner
        			JSONArray item = finalObj.getJSONArray("itemTargetedAdArray");
        			// Parsing stops at the first failing entry and keeps those already added. For
        			// example, with four entries where the third throws, two ads are returned and
        			// the status is still a success.
        			try {
        				for (int i=0;i<item.length();i++) {
        					JSONObject jObject = item.getJSONObject(i);
        					ad_item = new PDNItemTargetedAd(jObject);

        					finalItemTargetedAdsList.addElement(ad_item);
        	            }
        			} catch (Exception e) {
        	        	Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item: " + e.getMessage());
        			}

                    // Convert to array
        	       	PDNItemTargetedAd [] finalItemTargetedAds = new PDNItemTargetedAd[finalItemTargetedAdsList.size()];
        	       	// The array length equals the number of ads parsed before any failure. If none
        	       	// were parsed, the listener still gets a success with an empty
        	       	// ItemTargetedAdList.
        	       	finalItemTargetedAdsList.copyInto(finalItemTargetedAds);

        	       	// Invoke the callback
                    if (invokeListener != null) {
                        invokeListener.onCallSuccess(0L, new ItemTargetedAdList(finalItemTargetedAds));
                    }
                } else {
                    // Invoke the callback with error
                	if (invokeListener != null) {
            			invokeListener.onCallNotSuccess(finalObj.getStatus().getErrorCode(),finalObj.getStatus().getDescription());
            		}
                }
			}
		} catch (JSONException e) {
			// Invoke the callback with error
			if (invokeListener != null) {
				invokeListener.onCallNotSuccess(-99999L, "");
			}
		}
	}

    /**
     * Cancelled requests get no callback.
     */
    @Override
    protected void onCancel(BaseRequest request) {}
}
