/*
 * Confirms a user-info update: status code 0 yields onCallSuccess with an empty string, and no
 * field of the reply beyond its status is read. A nonzero code forwards the server's code and
 * description. Null text or unreadable JSON reports -99999L with an empty description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class SetUserInfoCall extends BaseServiceCall {

	public SetUserInfoCall(InvokeListener listener) {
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

			Logger.log("WEBCALL GetProductArrayServiceCall RECEIVED WITH RESPONSE"
					+ responseText, 0);

			ServerResponse response = new ServerResponse(responseText);
			// The listener check comes after parsing, so the reply is parsed even when no listener
			// is set.
			if (response.getStatus().getErrorCode() == 0) {
				if (invokeListener != null)
					invokeListener.onCallSuccess(0, "");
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
