/*
 * Reports whether a logout reply succeeded: status 0 triggers onCallSuccess with an empty string
 * as payload, and no reply data is passed on. Any other code forwards the server's code and
 * description. A null or unparseable reply reports -99999L with an empty message.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class LogoutCall extends BaseServiceCall {

	public LogoutCall(InvokeListener listener) {
		super();
		this.invokeListener = listener;
	}

	@Override
	protected void responseMessageHandler(String responseText, BaseRequest baseRequest) {
		try {
			if (responseText == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
				// Returning here keeps a ServerResponse from being built on null text.
				return;
			}

			Logger.log("WEBCALL LogoutCall RECEIVED WITH RESPONSE"
					+ responseText, 0);
			ServerResponse response = new ServerResponse(responseText);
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
