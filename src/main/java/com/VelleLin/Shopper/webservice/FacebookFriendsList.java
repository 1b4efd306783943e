/*
 * Handles a Facebook friends-list reply and reports only failures. A null reply or a JSON error
 * yields -99999, and a nonzero status passes on the server's code and description. A zero status
 * ends without any callback.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class FacebookFriendsList extends BaseServiceCall {
    public FacebookFriendsList(InvokeListener invokeListener) {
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
                // The full reply body is logged at level 0 before parsing.
                Logger.log("WEBCALL FacebookFriendsList RECEIVED WITH RESPONSE" + msg + "", 0);
            }

            // Parse errors here or when reading the status fall to the catch, which reports -99999
            // with an empty description.
            ServerResponse response = new ServerResponse(msg);

            if (response.getStatus().getErrorCode() == 0) {
                // success is not reported to the listener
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
