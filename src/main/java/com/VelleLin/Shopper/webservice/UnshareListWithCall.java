/*
 * Passes a service reply's parsed ServerResponse to the listener when the status code is 0. Any
 * other code is forwarded with the server's description. A null reply or a JSON parse failure
 * reports -99999L with an empty description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class UnshareListWithCall extends BaseServiceCall {

	public UnshareListWithCall(InvokeListener listener) {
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

			Logger.log("WEBCALL StoreDeviceInfoCall RECEIVED WITH RESPONSE"
					+ responseText, 0);
			ServerResponse response = new ServerResponse(responseText);
			if (response.getStatus().getErrorCode() == 0) {
				if (invokeListener != null) {
					invokeListener.onCallSuccess(0, response);
				}
			}

			else {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(response.getStatus()
							.getErrorCode(), response.getStatus()
							.getDescription());
			}
		} catch (JSONException ex) {
			// The catch handles only JSONException and mirrors the null-reply path, so callers see
			// the same code for both cases.
			if (invokeListener != null)
				invokeListener.onCallNotSuccess(-99999L, "");

		}

	}

}
