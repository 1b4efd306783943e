/*
 * Fetches product details for a list of products. The base AsyncTask performs the call, and
 * responseMessageHandler checks the reply's status code. On success it builds one
 * PDNUpcItemDetails from each object in the "products" array. The listener receives them as a
 * Vector in array order. A server error passes through its code and description, and a null reply
 * or a JSONException reports -99999L with an empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNUpcItemDetails;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.ServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call to get product details for an array of products
 */
public class GetGSForProductArrayServiceCall extends BaseServiceCall {

	// Constructor
	public GetGSForProductArrayServiceCall(Context context, InvokeListener invokeListener) {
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
                Logger.log("WEBCALL GetGSForProductArrayServiceCall RECEIVED WITH RESPONSE " + responseMessage);

                // Handle JSON Object
                ServerResponse finalObj = new ServerResponse(responseMessage);
        		if(finalObj.getStatus().getErrorCode() == 0){
                    // Convert to list of product details
        			Vector<PDNUpcItemDetails> gs_items_vec = new Vector<PDNUpcItemDetails>();
        			// Parsing is all-or-nothing. An element that getJSONObject rejects throws a
        			// JSONException, and the listener gets a failure instead of a partial list.
        			JSONArray products = finalObj.getJSONArray("products");
        			for (int i=0;i<products.length();i++) {
        				JSONObject jObject = products.getJSONObject(i);
        				// Exceptions from this constructor other than JSONException are not caught
        				// in this method. They reach BaseServiceCall.doInBackground, which reports
        				// them through errorHandler with the exception message.
        				PDNUpcItemDetails gs_item = new PDNUpcItemDetails(jObject);
        				gs_items_vec.add(gs_item);
                    }

                    // Invoke the callback
        			if (invokeListener != null) {
        				// An empty "products" array still counts as success and yields an empty
        				// Vector.
        				invokeListener.onCallSuccess(0L, gs_items_vec);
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
