/*
 * Turns a service reply into a UserInfo object for the listener, or into a failure callback
 * carrying the server's error code and description. The handler first checks for a missing reply,
 * then parses the status, and builds the user object only when the error code is 0.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class GetUserInfoCall extends BaseServiceCall {

	public GetUserInfoCall(InvokeListener listener) {
		super();
		this.invokeListener = listener;
	}

	@Override
	protected void responseMessageHandler(String responseText, BaseRequest baseRequest) {
		try {
			// A null reply skips parsing and reports the same -99999L code with an empty
			// description that a JSON parse failure reports.
			if (responseText == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
				return;
			}

			Logger.log("WEBCALL GetProductArrayServiceCall RECEIVED WITH RESPONSE"
					+ responseText, 0);
			ServerResponse response = new ServerResponse(responseText);
			if (response.getStatus().getErrorCode() == 0) {
				// UserInfo is built from the whole raw response text, not from a sub-object of the
				// parsed response.
				UserInfo userInfo = new UserInfo(responseText);
				if (invokeListener != null)
					invokeListener.onCallSuccess(0, userInfo);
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
