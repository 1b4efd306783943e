/*
 * Adds a brand and reads only the status block of the server reply. An error code of 0 gives
 * onCallSuccess with a null payload. Any other code is forwarded together with the server's
 * description. A null reply or a JSONException gives -99999L with an empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.response.ServerResponse;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import org.json.JSONException;

/**
 * Call to add a brand
 * Must be done in a background thread via AsyncTask
 */
public class AddBrandServiceCall extends BaseServiceCall {

    // constructor
    public AddBrandServiceCall(Context context, InvokeListener invokeListener) {
        super(context);
        this.invokeListener = invokeListener;
    }

    /**
     * Only JSONException is caught here. Any other exception propagates to
     * BaseServiceCall.doInBackground, which calls errorHandler with -99999L and the exception
     * message.
     */
    protected void responseMessageHandler(String responseMessage, BaseRequest request) {
        try {
			if (responseMessage == null) {
                // No response received
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(-99999L, "");
                }
            } else {
                Logger.log("WEBCALL AddBrandServiceCall RECEIVED WITH RESPONSE " + responseMessage);

                // Handle JSON Object
                ServerResponse finalObj = new ServerResponse(responseMessage);
        		if(finalObj.getStatus().getErrorCode() == 0){
                    if (invokeListener != null) {
                        // Success carries no payload, so listeners should act only on the fact of
                        // success.
                        invokeListener.onCallSuccess(0L, null);
                    }
                } else {
                    // Invoke the callback with error
                    if (invokeListener != null) {
                        invokeListener.onCallNotSuccess(finalObj.getStatus().getErrorCode(),finalObj.getStatus().getDescription());
                    }
                }
            }
        } catch (JSONException e) {
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        }
    }
}
