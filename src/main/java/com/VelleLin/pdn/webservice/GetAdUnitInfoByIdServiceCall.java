/*
 * Fetches ad unit info for one ad id. The base AsyncTask performs the call, and
 * responseMessageHandler saves the reply's cookie and checks its status code. On success it parses
 * the "adUnitInfo" object into a PDNAdUnit for the listener. A server error passes through its
 * code and description. Transport errors, null replies and JSON errors report -99999L with an
 * empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.AdsServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call to retrieve AdUnit info for Ad id provided
 */
public class GetAdUnitInfoByIdServiceCall extends BaseServiceCall {
	
	// the constructor
	public GetAdUnitInfoByIdServiceCall(Context context, InvokeListener invokeListener) {
		super(context);
		
		this.invokeListener = invokeListener;
	}

	/**
	 * Overrides the base handler to ignore the given code and exception message. Transport
	 * failures therefore reach the listener as -99999L and an empty string.
	 */
	@Override
	protected void errorHandler(long errorCode, String description, BaseRequest request) {
        // Invoke the callback with error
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
        		// Handle JSON Object
                AdsServerResponse finalObj = new AdsServerResponse(responseMessage);

                // Set the cookies
                SettingsDal.setCookie(context, finalObj.getCookie());
        		// The cookie was saved just above, before this check, so error replies still
        		// update the stored cookie.
        		if(finalObj.getStatus().getErrorCode() == 0){
        			// Convert to AdUnit
        			PDNAdUnit adunit_item = null;
        
        	        // This lookup sits outside the inner try. If it throws a JSONException, the
        	        // outer catch reports failure instead of success.
        	        JSONObject item = finalObj.getJSONObject("adUnitInfo");
        	        // Do the parsing in a failsafe manner
        			try {
        				// A failure in the PDNAdUnit constructor is only logged. The listener then
        				// receives success with a null ad unit, so callers must handle null.
        				adunit_item = new PDNAdUnit(item);
        			} catch (Exception e) {
        				Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item: " + e.getMessage());
        			}

        			// Invoke the callback
                    if (invokeListener != null) {
                        invokeListener.onCallSuccess(0L, adunit_item);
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
     * Cancelled requests get no callback, the same as the base behaviour.
     */
    @Override
    protected void onCancel(BaseRequest request) {}
}
