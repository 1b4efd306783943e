/*
 * Removes the sharing of one list for a given set of user names through the lists service. The
 * constructor joins the names into one comma-separated string and stores it with the token and the
 * list id. process sends the call and fires an error event with a message, or on code 0 an event
 * carrying this object. It uses the same two event ids as UnshareList.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class UnshareListWith extends WS {

	private RemoteProcedureCall call = null;

	private Hashtable params = new Hashtable();

	private String errorMessage = "Unshare List Error.";

	public UnshareListWith(long listId, String[] userNameArray_in) {

		try {
			call = new RemoteProcedureCall();
			params.put("userToken", UserInfoDal.getUserInfo().getToken());
			params.put("listID", String.valueOf(listId));
			// For names a and b the loop builds a,b, and the last comma is then removed to give
			// a,b. An empty array leaves the buffer empty, and the length check stops a delete at
			// index -1.
			StringBuffer buffer = new StringBuffer();
			new JSONArray();
			// A null array throws here; the exception is logged below and usernameArray is left
			// out of the table.
			for (int i = 0; i < userNameArray_in.length; i++) {
				buffer.append(userNameArray_in[i] + ",");
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			params.put("usernameArray", new String("" + buffer.toString()));

		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		}

		init("UnshareListWith", null, SINGLE_PROCESS_QUEUE);
	}

	public void process() throws IOException {
		String strResponse;
		ServerResponse serverResponse = null;
		Status status = null;
		try {

			strResponse = call.invokeRemoteProcedure("UnshareListWith",
					"ListsServices2/ListsServiceJSON.asmx", params);

			if (null == strResponse) {
				ShopperApplicationManager
						.FireApplicationManager(
								-3754741448199080764L,
								0,
								0,
								errorMessage
										+ " Please verify that your internet connection is working. If this problem persists, please try again later.",
								this);
				return;
			}
			serverResponse = new ServerResponse(strResponse);

			status = serverResponse.getStatus();
		} catch (JSONException e) {
			ShopperApplicationManager.FireApplicationManager(
					-3754741448199080764L, 0, 0,
					"Error: " + e.getMessage(), this);
			return;
		}
		if (status.getErrorCode() != 0) {
			ShopperApplicationManager.FireApplicationManager(
					-3754741448199080764L, 0, 0,
					"Error: " + status.getDescription(), this);
		} else {
			// The event carries this object itself as its payload.
			ShopperApplicationManager.FireApplicationManager(
					-3754741821893086036L, 0, 0,
					this, this);
		}

	}

	public void afterprocessfinish()

	{
	}

}
