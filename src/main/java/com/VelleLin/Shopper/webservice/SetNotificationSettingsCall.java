/*
 * Handles a service reply by giving the listener the parsed ServerResponse itself on success, so
 * the caller can read any further fields. Nonzero status codes forward the server's code and
 * description. Null text and JSON parse errors both report -99999L with an empty description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class SetNotificationSettingsCall extends BaseServiceCall {

    public SetNotificationSettingsCall(InvokeListener listener) {
        super();
        this.invokeListener = listener;
    }

    @Override
    protected void responseMessageHandler(String responseText,
            BaseRequest baseRequest) {
        try {
            // The null check sits inside the try but returns before any parsing, so this case
            // never reaches the catch.
            if (responseText == null) {
                if (invokeListener != null)
                    invokeListener.onCallNotSuccess(-99999L, "");
                return;
            }

            Logger.log("WEBCALL StoreDeviceInfoCall RECEIVED WITH RESPONSE"
                    + responseText, 0);
            ServerResponse response = new ServerResponse(responseText);
            if (response.getStatus().getErrorCode() == 0) {
                // Unlike the handlers that pass an empty string, this one passes the whole parsed
                // response object as the payload.
                if (invokeListener != null)
                    invokeListener.onCallSuccess(0, response);
            }

            else {
                if (invokeListener != null)
                    invokeListener.onCallNotSuccess(response.getStatus()
                            .getErrorCode(), response.getStatus()
                            .getDescription());
            }
        } catch (JSONException ex) {
            if (invokeListener != null)
                invokeListener.onCallNotSuccess(-99999L, "");

        }

    }

}
