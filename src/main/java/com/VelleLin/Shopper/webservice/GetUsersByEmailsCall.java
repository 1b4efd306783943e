/*
 * Converts a reply's listOfUsers array into a Vector of UserShortDetails for the listener, then
 * passes the raw text on to the base handler. Errors go to onCallNotSuccess with the server's code
 * and description. A null reply or unreadable JSON reports -99999L with an empty message instead.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.beans.UserShortDetails;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class GetUsersByEmailsCall extends BaseServiceCall {

	public GetUsersByEmailsCall(InvokeListener listener) {
		super();
		this.invokeListener = listener;
	}

	@Override
	protected void responseMessageHandler(String responseText, BaseRequest req) {
		try {
			if (responseText == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
				return;
			}

			Logger.log("WEBCALL RECEIVED NULL RESPONSE " +responseText, 0);
			ServerResponse response = new ServerResponse(responseText);
			if (response.getStatus().getErrorCode() == 0) {
				// The list is built only when a listener exists, so with no listener the array is
				// never read.
				if (invokeListener != null) {
					JSONArray jsonArray = response.getJSONArray("listOfUsers");
					Vector<UserShortDetails> usersList = new Vector<UserShortDetails>();
					// Entries keep the array's order; an empty array yields an empty Vector, which
					// is still reported as a success.
					for (int i = 0; i < jsonArray.length(); i++) {
						usersList.add(new UserShortDetails(jsonArray
								.getJSONObject(i)));
					}
					invokeListener.onCallSuccess(0, usersList);

				}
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

		// This line runs after a success, a server error or a parse failure, but not after a null
		// reply, because that case returns early.
		super.responseMessageHandler(responseText, req);
	}

}
