/*
 * Fetches brand names. The base AsyncTask performs the call, and responseMessageHandler checks the
 * reply's status code and copies the "brands" array into a Vector of strings for the listener. A
 * server error passes through its code and description. A null reply or a JSONException reports
 * -99999L with an empty description. Transport errors keep the base errorHandler, so the exception
 * message reaches the listener.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.ServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Call to get brands
 */
public class GetBrandsServiceCall extends BaseServiceCall {

	// Constructor
	public GetBrandsServiceCall(Context context, InvokeListener invokeListener) {
		super(context);

		// Set the invoke listener
		this.invokeListener = invokeListener;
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
                Logger.log("WEBCALL GetBrandsServiceCall RECEIVED WITH RESPONSE " + responseMessage);

                // Handle JSON Object
                ServerResponse finalObj = new ServerResponse(responseMessage);
        		if(finalObj.getStatus().getErrorCode() == 0){
                    // Convert to list of brand names
        			Vector<String> brand_items = new Vector<String>();
        			// There is no per-entry recovery. Any entry that getString rejects throws a
        			// JSONException, and the whole call fails.
        			JSONArray brands = finalObj.getJSONArray("brands");
        			for (int i=0;i<brands.length();i++) {
        				// The array's order and any duplicates are kept as they are, and an empty
        				// array yields an empty Vector on success.
        				brand_items.add(brands.getString(i));
                    }

                    // Invoke the callback
        			if (invokeListener != null) {
        				invokeListener.onCallSuccess(0L, brand_items);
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
}
