/*
 * Handles a service reply by giving the listener the parsed ServerResponse on status 0, so no
 * field is extracted here. Other codes forward the server's code and description. Null text or a
 * JSON parse failure reports -99999L with an empty description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class StoreDeviceInfoCall extends BaseServiceCall {

	public StoreDeviceInfoCall(InvokeListener listener) {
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
			// Only an error code of exactly 0 counts as success; any other value, including a
			// negative one, takes the failure path.
			if (response.getStatus().getErrorCode() == 0) {
				if (invokeListener != null)
					invokeListener.onCallSuccess(0, response);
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
