/*
 * Starts an AdAdapted session. The base AsyncTask fetches the reply, and responseMessageHandler
 * parses it into a PDNAdAdaptedSession. The handler then copies the session's id onto every ad
 * reachable through its zones and passes the session to the listener. A null reply, a parse error
 * or any other exception ends in onCallNotSuccess with -99999L and an empty description.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;

import com.VelleLin.pdn.beans.PDNAdAdaptedAd;
import com.VelleLin.pdn.beans.PDNAdAdaptedSession;
import com.VelleLin.pdn.beans.PDNAdAdaptedZone;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call to initialize an AdAdapted session
 * Must be done in a background thread via AsyncTask
 */
public class AdAdaptedSessionInitServiceCall extends BaseServiceCall {

    // constructor
    public AdAdaptedSessionInitServiceCall(Context context, InvokeListener invokeListener) {
        super(context);
        this.invokeListener = invokeListener;
    }

    protected void responseMessageHandler(String responseMessage, BaseRequest request) {
        try {
			if (responseMessage == null) {
                // No response received
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(-99999L, "");
                }
            } else {
                Logger.log("WEBCALL AdAdaptedSessionInitServiceCall RECEIVED WITH RESPONSE " + responseMessage);

        		// Execute the appropriate code given the response
                JSONObject jobject = new JSONObject(responseMessage);
                PDNAdAdaptedSession finalObj = new PDNAdAdaptedSession(jobject);

                // Set the session id on the ads
                if(finalObj.getZones() != null){
                	// This is read once before the loops. Whatever getSessionId returns, null
                	// included, is handed to every ad.
                	String sessionId = finalObj.getSessionId();
                	// Loop through the zones
                	for(PDNAdAdaptedZone zone: finalObj.getZones()){
                		if(zone != null){
                			if(zone.getAds() != null){
                				// Loop through the ads
                				for(PDNAdAdaptedAd ad: zone.getAds()){
                					if(ad != null){
                						ad.setSessionId(sessionId);
                					}
                				}
                			}
                		}
                	}
                }

                if (invokeListener != null) {
                    // The listener receives the same session object whose ads were just updated in
                    // place.
                    invokeListener.onCallSuccess(0L, finalObj);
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
