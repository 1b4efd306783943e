/*
 * Removes all sharing from one list through the lists service and reports the result as an
 * application event. The constructor puts the user token and the list id in the parameter table.
 * process sends the call and fires one event id with a message when there is no reply, when
 * sending or parsing throws, or when the error code is nonzero. On code 0 it fires a second id
 * with an empty message.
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

public class UnshareList extends WS {

	private RemoteProcedureCall call = null;

	private Hashtable params = new Hashtable();

	private String errorMessage = "Unshare List Error.";

	public UnshareList(long listId) {

		// A failure to read the user info is only logged, so the table may lack the token or the
		// id.
		try {
			call = new RemoteProcedureCall();
			params.put("userToken", UserInfoDal.getUserInfo().getToken());
			params.put("listID", String.valueOf(listId));

		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		}

		init("UnshareList", null, SINGLE_PROCESS_QUEUE);
	}

	public void process() throws IOException {
		Status status;
		try {
			String strResponse;
			strResponse = call.invokeRemoteProcedure("UnshareList",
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
			ServerResponse serverResponse = new ServerResponse(strResponse);

			status = serverResponse.getStatus();
		} catch (Exception e) {
			ShopperApplicationManager.FireApplicationManager(
					-3754741448199080764L, 0, 0,
					"Error unsharing list, please try again later.", this);
			return;
		}
		// status is always set here, because both failure paths above return.
		if (status.getErrorCode() != 0) {
			ShopperApplicationManager.FireApplicationManager(
					-3754741448199080764L, 0, 0,
					"Error: " + status.getDescription(), this);
		} else {
			ShopperApplicationManager.FireApplicationManager(
					-3754741821893086036L, 0,
					0, "", this);
		}

	}

	public void afterprocessfinish()

	{
	}

}
