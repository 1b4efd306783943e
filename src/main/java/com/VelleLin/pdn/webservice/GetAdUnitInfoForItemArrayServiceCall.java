/*
 * Fetches ad unit info for several items. The base AsyncTask performs the call, and
 * responseMessageHandler saves the reply's cookie and checks the status code. On success it parses
 * each "adUnitInfoArray" entry into a PDNAdUnit and passes them to the listener wrapped in an
 * AdUnitInfoList. A bad entry shortens the list rather than failing the call. Transport errors,
 * null replies and JSON errors outside the loop report -99999L with an empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.AdUnitInfoList;
import com.VelleLin.pdn.beans.PDNAdUnit;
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
 * Call to retrieve ad unit info for an array of items
 */
public class GetAdUnitInfoForItemArrayServiceCall extends BaseServiceCall {

	// Constructor
	public GetAdUnitInfoForItemArrayServiceCall(Context context, InvokeListener invokeListener) {
		super(context);

		// Set the invoke listener
		this.invokeListener = invokeListener;
	}

	/**
	 * Replaces the base error reporting, discarding both the code and the exception message it
	 * receives.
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
            // This is logged before the null check, so a missing reply is logged as null. request
            // cannot be null here because doInBackground checks it first.
            Logger.log(String.format("GetAdUnitInfoForItemArray: %s returned: %s", request.getWsMethod(), responseMessage));
			if (responseMessage == null) {
				// Invoke the callback with a failure
				if (invokeListener != null) {
					invokeListener.onCallNotSuccess(-99999L, "");
				}
            } else {
                // Handle JSON Object
                AdsServerResponse finalObj = new AdsServerResponse(responseMessage);

                // Set the cookies
                SettingsDal.setCookie(context, finalObj.getCookie());
        		// The cookie is stored before this check, so it is updated even when the server
        		// reports an error.
        		if(finalObj.getStatus().getErrorCode() == 0){
                    // Convert to list of ad units
        			PDNAdUnit adunit_item = null;
        			Vector<PDNAdUnit> finalAdUnitList = new Vector<PDNAdUnit>();

        			// Do the parsing in a failsafe manner
        			JSONArray item = finalObj.getJSONArray("adUnitInfoArray");
        			// The loop stops at the first entry that fails to parse and keeps the entries
        			// before it. For example, with three entries where the second throws, the list
        			// holds only the first, and the call still reports success.
        			try {
        				for (int i=0;i<item.length();i++) {
        					JSONObject jObject = item.getJSONObject(i);
        					adunit_item = new PDNAdUnit(jObject);

        	                finalAdUnitList.addElement(adunit_item);
        	            }
        			} catch (Exception e) {
        	        	Logger.log("GetItemTargetedAdUnitInfoArray.process() error parsing item: " + e.getMessage());
        			}

                    // Convert to array
        	       	PDNAdUnit [] finalAdUnits = new PDNAdUnit[finalAdUnitList.size()];
        	       	// The array is sized exactly to the number of entries parsed, which may be
        	       	// zero. In that case the listener receives an empty AdUnitInfoList on success.
        	       	finalAdUnitList.copyInto(finalAdUnits);

        	       	// Invoke the callback
                    if (invokeListener != null) {
                        invokeListener.onCallSuccess(0L, new AdUnitInfoList(finalAdUnits));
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
