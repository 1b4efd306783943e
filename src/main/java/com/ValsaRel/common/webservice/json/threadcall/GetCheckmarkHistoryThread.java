/*
 * Fetches the user's checkmark history on a background thread and publishes it to the application
 * manager and to an optional listener. run clears the previous result, calls retrieveHistoryInfo
 * to fill the status and historyItemInfo fields, and then branches on that status.
 * getHistoryItemInfo and getStatus read the same fields, so their values are meaningful only after
 * run has finished.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.HistoryItemInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCheckmarkHistoryThread extends Thread {

	HistoryItemInfo historyItemInfo = null;
	private Status status = null;
	protected InvokeListener invokeListener = null;

	public GetCheckmarkHistoryThread() {
	}

	public HistoryItemInfo getHistoryItemInfo() {
		return historyItemInfo;
	}

	public Status getStatus() {
		return status;
	}

	public void invokeListenerFinished(InvokeListener invokeListener) {
		this.invokeListener = invokeListener;
	}

	public void run() {
		// Clearing both fields first keeps a failed call from leaving an earlier result visible
		// through the getters.
		status = null;
		historyItemInfo = null;
		retrieveHistoryInfo();
		if (status != null && status.getIsSuccess()) {

			// In each branch the same id goes to both the application manager and the listener; on
			// failure both get a null payload.
			ShopperApplicationManager.FireApplicationManager(
					-126529454534049821L, 0, 0,
					historyItemInfo, null);

			if (invokeListener != null) {
				invokeListener.onCallSuccess(
						-126529454534049821L,
						historyItemInfo);
			}
		} else {
			ShopperApplicationManager.FireApplicationManager(
					261094494239785950L, 0, 0, null,
					null);

			if (invokeListener != null) {
				invokeListener
						.onCallNotSuccess(
								261094494239785950L,
								null);
			}
		}
	}

	private void retrieveHistoryInfo() {

		try {
			RemoteProcedureCall remoteProcedureCall = new RemoteProcedureCall();

			Hashtable arguments = new Hashtable();

			JSONObject jsonObject = new JSONObject();
			// The request is keyed by the user's token.
			jsonObject.put("userUid", UserInfoDal.getUserToken());

			arguments.put("args", jsonObject.toString());

			String response;
			response = remoteProcedureCall.invokeRemoteProcedure(
					"GetCheckmarkHistory", "ListsServices2/ListsServiceJSON.asmx", arguments);

			// A null response leaves status null, which run treats as failure.
			if (response == null) {
				return;
			}

			JSONObject jObject = new JSONObject(response);

			status = new Status(jObject.getJSONObject("status"));

			if (status.getIsSuccess()) {

				JSONArray mfu = null;
				JSONArray hist = null;

				// Either array may be missing or JSON null; in that case it reaches
				// HistoryItemInfo as null.
				if (!jObject.isNull("mfuItemsArray")) {
					mfu = jObject.getJSONArray("mfuItemsArray");
				}

				if (!jObject.isNull("historyItemsArray")) {
					hist = jObject.getJSONArray("historyItemsArray");
				}
				historyItemInfo = new HistoryItemInfo(mfu, hist);
			}
		} catch (Exception e) {
			// Any exception, even one thrown after a success status was parsed, resets status to
			// null so that run reports failure.
			status = null;
			Logger.log("Error in GetCheckmarkHistoryThread" + e.toString(),
					1);
		}
	}
}
