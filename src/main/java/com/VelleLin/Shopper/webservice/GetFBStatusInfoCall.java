/*
 * Fetches Facebook validation status. The reply is first parsed as a ServerResponse to check the
 * status code. On 0 it is parsed again as a plain JSONObject, and the whole object is given to
 * FacebookValidatorStatus and passed to onCallSuccess. Null replies and JSON errors report -99999,
 * and nonzero statuses pass on the server's code and description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.beans.FacebookValidatorStatus;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFBStatusInfoCall extends BaseServiceCall {
    public GetFBStatusInfoCall(InvokeListener invokeListener) {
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
            }

            ServerResponse sResponse = new ServerResponse(msg);
            if (sResponse.getStatus().getErrorCode() == 0) {

                // This second parse of the same text hands the top-level object to
                // FacebookValidatorStatus; a JSONException from it reports -99999.
                FacebookValidatorStatus response = new FacebookValidatorStatus(new JSONObject(msg));
                if (invokeListener != null) {
                    invokeListener.onCallSuccess(0, response);
                }
            } else {
                if (invokeListener != null) {
                    invokeListener.onCallNotSuccess(sResponse.getStatus().getErrorCode(), sResponse.getStatus().getDescription());
                }
            }
        } catch (JSONException e) {
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(-99999L, "");
            }
        }
    }
}
