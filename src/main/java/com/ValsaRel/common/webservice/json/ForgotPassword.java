/*
 * Asks the users service for a password reset for a username and email, and reports the result as
 * one of two global events. The constructor builds the parameter table and queues the call on the
 * lists update queue. process makes the call and picks the event: the failure event carries null
 * or an "Error: " message, and the success event carries null.
 */
package com.ValsaRel.common.webservice.json;

import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;

public class ForgotPassword extends WS{
	
	private RemoteProcedureCall call = null;
	private Hashtable params = new Hashtable();
	
	public ForgotPassword(String userName, String email) {
		try {
			call = new RemoteProcedureCall();

			params.put("username", userName);
			params.put("email", email);

		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		}
		// init gets null here; process passes this class's own params field straight to the call.
		init("ForgotPassword", null, LISTS_UPDATE_QUEUE);
	}

	public void process() throws IOException {
		String rawResponse = null;
		Status status = null;

		try {
			rawResponse = call.invokeRemoteProcedure("ForgotPassword",
					"ListsServices/UsersServiceJSON.asmx", params);
			if (rawResponse == null) {
				ShopperApplicationManager.FireApplicationManager(
						2244605966176370855L, 0, 0, null, this);
				return;
			}

			ServerResponse resp = new ServerResponse(rawResponse);
			status = resp.getStatus();
		} catch (JSONException e1) {
			ShopperApplicationManager.FireApplicationManager(
					2244605966176370855L, 0, 0, "Error: "
							+ e1.getMessage(), this);
			return;
		}

		// Any non-zero error code counts as failure, and the server's description is passed on
		// with the event.
		if (status.getErrorCode() != 0) {
			ShopperApplicationManager.FireApplicationManager(
					2244605966176370855L, 0, 0,
					"Error: " + status.getDescription(), this);
		} else {
			ShopperApplicationManager.FireApplicationManager(
					2245109067769393319L, 0, 0, null, this);
		}

	}

	public void afterprocessfinish() {

	}
}
