/*
 * Shares a list with one user through the lists service and delivers a detailed result. The
 * constructor builds a JSON args string with the user token, the list id, a one-element users
 * array and partner id 0. process sends the call and sorts the five result arrays of the reply
 * into a SharingResult. It then fires either an error event with a message or, for error code 0,
 * an event carrying that SharingResult. The error prefix is static, so getNetworkErrorMessage can
 * be used without an instance.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.SharingResult;
import com.ValsaRel.common.beans.SharingUser;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareListWith2 extends WS {

	private RemoteProcedureCall call = null;

	private Hashtable params = new Hashtable();

	private static String errorMessage = "Could not share this list.";

	public ShareListWith2(long listId_in, String email_in) {

		try {
			call = new RemoteProcedureCall();

			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// JSONArray quotes and escapes the address itself, so no manual escaping is done here.
			jsonArray.put(email_in);

			jsonObject.put("userToken", UserInfoDal.getUserInfo().getToken());
			jsonObject.put("listID", String.valueOf(listId_in));
			jsonObject.put("users", jsonArray);
			jsonObject.put("partnerID", 0);
			params.put("args", jsonObject.toString());

		} catch (Exception e) {
			Logger.log(e.getMessage(), 0);
		}

		init("ShareListWithV2", null, SINGLE_PROCESS_QUEUE);
	}

	public void process() throws IOException {
		String strResponse = null;
		ServerResponse serverResponse = null;
		Status status = null;
		SharingResult sharingResult = null;
		try {
			strResponse = call.invokeRemoteProcedure("ShareListWithV3",
					"ListsServices2/ListsServiceJSON.asmx", params);

			if (null == strResponse) {
				ShopperApplicationManager
						.FireApplicationManager(
								-9159419441834330940L,
								0, 0, getNetworkErrorMessage(), this);
				return;
			}
			serverResponse = new ServerResponse(strResponse);

			status = serverResponse.getStatus();

			// All five arrays are read before the status is checked. Any exception while reading
			// them or while building SharingUser objects therefore ends in the catch with the
			// generic message, whatever the error code.
			JSONArray jsonSharingUserArray1 = serverResponse
					.getJSONArray("failedShares");
			JSONArray jsonSharingUserArray2 = serverResponse
					.getJSONArray("nonSentShares");
			JSONArray jsonSharingUserArray3 = serverResponse
					.getJSONArray("sentShares");
			JSONArray jsonSharingUserArray4 = serverResponse
					.getJSONArray("invalidIdentifiers");
			JSONArray jsonSharingUserArray5 = serverResponse
					.getJSONArray("duplicateShares");

			sharingResult = new SharingResult();

			for (int i = 0; i < jsonSharingUserArray1.length(); i++) {
				SharingUser sharingUser = new SharingUser(
						jsonSharingUserArray1.getJSONObject(i), false);
				sharingResult.getFailedShares().add(sharingUser);
			}

			for (int i = 0; i < jsonSharingUserArray2.length(); i++) {
				SharingUser sharingUser = new SharingUser(
						jsonSharingUserArray2.getJSONObject(i), false);
				sharingResult.getNonSentShares().add(sharingUser);
			}

			// Only sent shares are built with true as the second SharingUser argument; the other
			// four groups use false.
			for (int i = 0; i < jsonSharingUserArray3.length(); i++) {
				SharingUser sharingUser = new SharingUser(
						jsonSharingUserArray3.getJSONObject(i), true);
				sharingResult.getSentShares().add(sharingUser);
			}

			for (int i = 0; i < jsonSharingUserArray4.length(); i++) {
				SharingUser sharingUser = new SharingUser(
						jsonSharingUserArray4.getJSONObject(i), false);
				sharingResult.getInvalidIdentifiers().add(sharingUser);
			}

			for (int i = 0; i < jsonSharingUserArray5.length(); i++) {
				SharingUser sharingUser = new SharingUser(
						jsonSharingUserArray5.getJSONObject(i), false);
				sharingResult.getDuplicateShares().add(sharingUser);
			}

		} catch (Exception e) {
			ShopperApplicationManager.FireApplicationManager(
					-9159419441834330940L, 0, 0,
					"Error sharing list, please try again later.", this);
			return;
		}

		// no status was received, the error has already been reported
		if (status == null) {
			return;
		}

		// A nonzero code reports the connection advice text rather than the server's description.
		if (status.getErrorCode() != 0) {
			ShopperApplicationManager.FireApplicationManager(
					-9159419441834330940L, 0, 0,
					getNetworkErrorMessage(), this);
		} else {
			ShopperApplicationManager.FireApplicationManager(
					-9157273379166194516L, 0, 0,
					sharingResult, this);

		}

	}

	/**
	 * Joins the static prefix with advice to check the connection; process also uses it when no
	 * reply arrives.
	 */
	public static String getNetworkErrorMessage() {
		return errorMessage
				+ " Please verify that your internet connection is working. If this problem persists, please try again later.";
	}

	public void afterprocessfinish()

	{
	}

}
