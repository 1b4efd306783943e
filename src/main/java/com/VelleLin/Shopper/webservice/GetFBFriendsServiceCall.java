/*
 * Requests the user's Facebook friends. When the status is 0, it copies each element of the
 * reply's "friends" array, in order, into a Vector of JSONObject passed to onCallSuccess. A null
 * reply or any JSON error reports -99999, including an array element that is not an object. A
 * nonzero status passes on the server's code and description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFBFriendsServiceCall extends BaseServiceCall {
    public GetFBFriendsServiceCall(InvokeListener invokeListener) {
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
                Logger.log("WEBCALL GetProductArrayServiceCall RECEIVED WITH RESPONSE" + msg + "", 0);
            }


            ServerResponse response = new ServerResponse(msg);

            if (response.getStatus().getErrorCode() == 0) {

                // An empty array still succeeds, with an empty Vector.
                JSONArray array = response.getJSONArray("friends");
                Vector<JSONObject> jobjArray = new Vector<JSONObject>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jobj;
                    // getJSONObject throws JSONException for a non-object element, which abandons
                    // the whole list and reports -99999.
                    jobj = array.getJSONObject(i);
                    jobjArray.add(jobj);
                }

                if (invokeListener != null) {
                    invokeListener.onCallSuccess(0, jobjArray);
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
