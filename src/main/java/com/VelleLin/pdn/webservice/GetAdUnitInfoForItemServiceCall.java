/*
 * Fetches ad unit info for one item. The base AsyncTask performs the call, and
 * responseMessageHandler logs the reply, saves its cookie and checks the status code. On success
 * it parses the "adUnitInfo" object into a PDNAdUnitInfo for the listener. A server error passes
 * through its code and description. Transport errors, null replies and JSON errors outside the
 * parsing step report -99999L with an empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNAdUnitInfo;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.AdsServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call to retrieve ad unit info for an item
 */
public class GetAdUnitInfoForItemServiceCall extends BaseServiceCall {

    // Constructor
	public GetAdUnitInfoForItemServiceCall(Context context, InvokeListener invokeListener) {
		super(context);

        // Set the invoke listener
		this.invokeListener = invokeListener;
	}

    /**
     * Ignores the code and message it receives and reports -99999L with an empty description.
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
            Logger.log("GetAdUnitInfoForItem returned: " + responseMessage);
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
                // The cookie was saved above, whatever the status code turns out to be.
                if (finalObj.getStatus().getErrorCode() == 0) {
                    // Convert to adunitInfo
                    PDNAdUnitInfo adunit_item = null;

					// Do the parsing in a failsafe manner
					try {
                    	// Here the lookup sits inside the failsafe try. A missing or malformed
                    	// "adUnitInfo" is only logged and still ends in a success callback.
                    	JSONObject item = finalObj.getJSONObject("adUnitInfo");
                        // A null object also leaves adunit_item null.
                        if(item != null) {
                        	adunit_item = new PDNAdUnitInfo(item);
                        }
					} catch (Exception e) {
						Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item " + e.getMessage());
					}

					// Invoke the callback
                    if (invokeListener != null) {
                        // The payload can be null even when the status is a success, so callers
                        // must check it.
                        invokeListener.onCallSuccess(0L, adunit_item);
                    }
                } else {
                    // Invoke the callback with error
                    if (invokeListener != null) {
                        invokeListener.onCallNotSuccess(finalObj.getStatus().getErrorCode(), finalObj.getStatus().getDescription());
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
