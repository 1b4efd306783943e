/*
 * Shares one list with one email address through the lists service and reports the outcome as an
 * application event. The constructor fills the parameter table with the user token, the list id
 * and a one-element array literal holding the escaped email. process sends the call and fires one
 * event id, with a message, on every failure path. On error code 0 it fires another id with an
 * empty message.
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

public class ShareListWith extends WS {

	private RemoteProcedureCall call = null;

	private Hashtable params = new Hashtable();

	private String errorMessage = "Could not share this list.";

	public ShareListWith(long listId_in, String email_in) {

		try {
			call = new RemoteProcedureCall();
			params.put("userToken", UserInfoDal.getUserInfo().getToken());
			params.put("listID", String.valueOf(listId_in));

			// The address sits inside single quotes, so escapeQuoted keeps a quote in it from
			// ending the string early.
			params.put("emailArray", new String("['" + escapeQuoted(email_in) + "']"));

		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		}

		init("ShareListWith", null, SINGLE_PROCESS_QUEUE);
	}

	public void process() throws IOException {
		Status status;
		try {
			String strResponse;
			strResponse = call.invokeRemoteProcedure("ShareListWith",
					"ListsServices2/ListsServiceJSON.asmx", params);

			if (null == strResponse) {
				ShopperApplicationManager
						.FireApplicationManager(
								-9159419441834330940L,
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
					-9159419441834330940L, 0, 0,
					"Error sharing list, please try again later.", this);
			return;
		}
		// status is always set here, because both earlier failure paths return.
		if (status.getErrorCode() != 0) {
			ShopperApplicationManager.FireApplicationManager(
					-9159419441834330940L, 0, 0,
					"Error: " + status.getDescription(), this);
		} else {
			ShopperApplicationManager.FireApplicationManager(
					-9157273379166194516L, 0, 0,
					"", this);
		}

	}

	/**
	 * Puts a backslash before each backslash and each single quote, so O'Neil becomes O\'Neil. A
	 * null input returns null, which the concatenation in the constructor turns into the text
	 * null.
	 */
	private static String escapeQuoted(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public void afterprocessfinish()

	{
	}

}
