/*
 * Reads a user token from a service reply and passes it to the listener as a String, or reports a
 * failure. A null reply and a JSON parse error both map to the -99999L code with an empty
 * description. Any nonzero status code is forwarded with the server's description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class GetUserTokenByBase64EmailCall extends BaseServiceCall {

	/**
	 * Key under which the reply holds the token; it is read only when the status code is 0.
	 */
	private static final String TOKEN = "userToken";

	public GetUserTokenByBase64EmailCall(InvokeListener listener) {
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

			// The response carries the user token, so its body is not logged
			Logger.log("WEBCALL GetUserTokenByBase64EmailCall RECEIVED WITH RESPONSE", 0);
			ServerResponse response = new ServerResponse(responseText);
			if (response.getStatus().getErrorCode() == 0) {
				// The listener receives the bare token string as its payload rather than a parsed
				// bean.
				String token = response.getStringValue(TOKEN);
				if (invokeListener != null)
					invokeListener.onCallSuccess(0, token);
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
