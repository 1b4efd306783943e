/*
 * Handles the reply to a copy-user request. A null reply or unparseable JSON is reported as
 * failure -99999, and a status code of 0 as success with an empty payload. Any other code is
 * reported as failure carrying the server's code and description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class CopyUserCall extends BaseServiceCall {
    public CopyUserCall(InvokeListener invokeListener) {
        super();
        this.invokeListener = invokeListener;
    }

    @Override
    protected void responseMessageHandler(String msg, BaseRequest baseRequest) {

        try {
            if (msg == null) {
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(-99999L, "");
                }
                return;
            } else {
                Logger.log("WEBCALL RECEIVED NULL RESPONSE " + msg + "", 0);
            }

            // A JSONException from parsing or from reading the status falls to the catch below.
            ServerResponse response = new ServerResponse(msg);
            if (response.getStatus().getErrorCode() == 0) {
                if (invokeListener != null) {
                    invokeListener.onCallSuccess(0, "");
                }
            } else {
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(response.getStatus().getErrorCode(), response.getStatus().getDescription());
                }
            }
        } catch (JSONException e) {
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        }

        // Reached after success, a server error or a JSON error, but not after a null reply, which
        // returns early; the base handler does nothing.
        super.responseMessageHandler(msg, baseRequest);
    }
}
