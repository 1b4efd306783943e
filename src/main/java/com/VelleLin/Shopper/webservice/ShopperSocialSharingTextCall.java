/*
 * Pulls the "text" string out of a successful reply and hands it to the listener. Status codes
 * other than 0 pass through with the server's description. Null text and JSON parse errors report
 * -99999L with an empty description.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import org.json.JSONException;

public class ShopperSocialSharingTextCall extends BaseServiceCall {

	public ShopperSocialSharingTextCall(InvokeListener listener) {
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
			if (response.getStatus().getErrorCode() == 0) {
				// The value is read before the listener check, so it is extracted even when no
				// listener is set; the listener receives it as a plain String.
				String textToShare = response.getStringValue("text");
				if (invokeListener != null)
					invokeListener.onCallSuccess(0, textToShare);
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
