/*
 * Reads the subscriptionInfo object from a successful reply and gives the listener a two-element
 * String array. Index 0 holds originalSubscriptionToken and index 1 holds productId, so callers
 * must read the values by position. Null text, unreadable JSON or a missing field all end in the
 * -99999L failure callback. Nonzero status codes pass on the server's code and description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertSubscriptionCall extends BaseServiceCall {

	public InsertSubscriptionCall(InvokeListener listener) {
		super();
		this.invokeListener = listener;
	}

	@Override
	protected void responseMessageHandler(String responseText, BaseRequest baseRequest) {
		try {
			if (responseText == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
				return;
			}

			Logger.log("WEBCALL InsertSubscriptionCall RECEIVED WITH RESPONSE"
					+ responseText, 0);
			ServerResponse response = new ServerResponse(responseText);
			if (response.getStatus().getErrorCode() == 0) {

				JSONObject jsonObject = response
						.getJSONObject("subscriptionInfo");
				String[] tokens = new String[2];
				// org.json getString throws JSONException when the key is absent, and the catch
				// turns that into a failure callback rather than a half-filled array.
				tokens[0] = jsonObject.getString("originalSubscriptionToken");
				tokens[1] = jsonObject.getString("productId");
				if (invokeListener != null)
					invokeListener.onCallSuccess(0, tokens);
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
