/*
 * Reports AdAdapted events in the background. BaseServiceCall.doInBackground sends the request and
 * passes the raw reply to responseMessageHandler. The handler turns a JSON array of status strings
 * into a list of booleans for the listener. A null reply, a JSON error or any other exception
 * inside the handler ends in onCallNotSuccess with -99999L and an empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Call that reports AdAdapted events.
 * Must be done in a background thread via AsyncTask
 */
public class AdAdaptedEventObjectServiceCall extends BaseServiceCall {

    // constructor
    public AdAdaptedEventObjectServiceCall(Context context, InvokeListener invokeListener) {
        super(context);
        this.invokeListener = invokeListener;
    }

    /**
     * This runs inside doInBackground, so listener callbacks fire on the AsyncTask worker thread.
     * The broad catch below also traps exceptions thrown by the listener itself.
     */
    protected void responseMessageHandler(String responseMessage, BaseRequest request) {
        try {
			if (responseMessage == null) {
                // No response received
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(-99999L, "");
                }
            } else {
                Logger.log("WEBCALL AdAdaptedEventObjectServiceCall RECEIVED WITH RESPONSE " + responseMessage);

                ArrayList<Boolean> finalObjArray = new ArrayList<Boolean>();
                // Handle array
                JSONArray jarray = new JSONArray(responseMessage);

                for(int x = 0; x < jarray.length(); x++) {
                    String obj = jarray.getString(x);
                    // Each entry matches case-insensitively, so ["OK", "fail", "Okay"] becomes
                    // [true, false, true]. Any other text maps to false, and the list keeps the
                    // array's order and length.
                    Boolean finalObj = Boolean.valueOf(obj.toLowerCase().equals("ok") || obj.toLowerCase().equals("okay"));
                    finalObjArray.add(finalObj);
                }
                if (invokeListener != null) {
                    invokeListener.onCallSuccess(0L, finalObjArray);
                }
            }
        } catch (JSONException e) {
            if (invokeListener != null) {
                // JSON Exception occurred
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        } catch (Exception e) {
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        }
    }
}
