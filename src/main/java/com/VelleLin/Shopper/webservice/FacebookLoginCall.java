/*
 * Handles the Facebook login reply. On status 0 it reads the "userToken" value and delivers it to
 * the listener as the success payload. A null reply or a JSON error is reported as failure -99999,
 * and a nonzero status as failure with the server's own code and description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class FacebookLoginCall extends BaseServiceCall {
    public FacebookLoginCall(InvokeListener invokeListener) {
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
                // the response carries the user token, so its body is not logged
                Logger.log("WEBCALL GetProductArrayServiceCall RECEIVED WITH RESPONSE", 0);
            }

            ServerResponse response = new ServerResponse(msg);

            if (response.getStatus().getErrorCode() == 0) {
                // The token is read only once the status is 0, and it becomes onCallSuccess's
                // second argument with code 0.
                String userToken = response.getStringValue("userToken");
                if (invokeListener != null) {
                    invokeListener.onCallSuccess(0, userToken);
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
    }
}
