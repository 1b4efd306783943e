/*
 * Asks the server for the users who share a given list and stores their usernames as that list's
 * subscribers in the local database record. The thread keeps the user token, the server-side list
 * id sent in the request, and the local list id used for the database lookup. run calls
 * sendParams, which sets status, and then reports to the optional listener. Only the success path
 * also fires an application-manager event.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareListWithUserArrayThread extends Thread {

	private Status status = null;

	private String errorConnectingService = "Error connecting to web service, please check your internet connection.";

	/** The Invoke listener. */
	protected InvokeListener invokeListener = null;

	private String userToken = "";
	private String remoteListID = "";
	private long listId;

	public GetShareListWithUserArrayThread(String userToken, String remoteListID, long listId)
			throws Exception {
		this.userToken = userToken;
		this.remoteListID = remoteListID;
		this.listId = listId;

	}

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Invoke listener finished.
	 * 
	 * @param invokeListener
	 *            the invoke listener
	 */
	public void invokeListenerFinished(InvokeListener invokeListener) {
		this.invokeListener = invokeListener;
	}

	/**
	 * Run.
	 */
	public void run() {
		status = null;
		sendParams();
		// A null status covers both an empty response and any exception thrown before the status
		// was read, and is reported with the fixed connection message.
		if (status == null) {

			if (invokeListener != null) {
				invokeListener.onCallNotSuccess(
						-3794866204621567134L,
						errorConnectingService);
			}
		} else if (status != null && status.getIsSuccess()) {

			ShopperApplicationManager.FireApplicationManager(
					-3794866204621567133L, 0, 0, null,
					null);
			if (invokeListener != null) {
				invokeListener.onCallSuccess(
						-3794866204621567133L, null);
			}
		} else {
			// The server answered with a non-zero error code; the listener gets no message text.
			if (invokeListener != null) {
				invokeListener.onCallNotSuccess(
						-3794866204621567134L, null);
			}
		}

	}

	private void sendParams() {
		try {
			// Instantiate the Hashtable class so we can store the
			// elements as a key-value pair.
			Hashtable arguments = new Hashtable();

			JSONObject jsonObject = new JSONObject();
			// Populates the hash table with the user token and list id.
			arguments.put("userToken", userToken);
			// The server list id goes as "listId"; the numeric listId is used only for the local
			// lookup below.
			arguments.put("listId", remoteListID);

			RemoteProcedureCall remoteProcedureCall = new RemoteProcedureCall();

			String response;
			response = remoteProcedureCall.invokeRemoteProcedure(
					"GetShareListWithUserArray",
					"ListsServices2/ListsServiceJSON.asmx", arguments);

			if (response == null) {
				return;
			}

			ServerResponse shareListINFO = new ServerResponse(response);
			status = shareListINFO.getStatus();
			if (shareListINFO.getStatus().getErrorCode() == 0) {
				// get the user names
				JSONArray usersPubInfo = shareListINFO
						.getJSONArray("userPublicInfoArray");
				Vector vecUserInfo = new Vector();
				for (int i = 0; i < usersPubInfo.length(); i++) {
					JSONObject userPubInfoJSONObject = usersPubInfo
							.getJSONObject(i);
					vecUserInfo.add(userPubInfoJSONObject);
				}

				String usersList = "";
				ArrayList<String> subscribers = new ArrayList<String>();
				// Entries without a "Username" string are logged and skipped, so subscribers keeps
				// array order but may be shorter. For three users where the second lacks a name,
				// the list holds the first and third.
				for (int i = 0; i < vecUserInfo.size(); i++) {
					try {
						JSONObject tmpJsonObject = (JSONObject) vecUserInfo
								.get(i);
						String username = tmpJsonObject.getString("Username");
						subscribers.add(username);
						if (i != 0) {
							usersList += ", ";
							usersList += username;

						} else {
							usersList = username;
						}
					} catch (JSONException e) {
						Logger.log(".constructor error " + e.getMessage(),
								1);
					}
				}

				// The subscribers are handed to the local list only when it exists; for an unknown
				// id nothing is stored.
				ListObj list = DB2Dal.getListByID(Long.valueOf(listId));
				if (list != null)
					list.setListOfSubscribers(subscribers);
			}

		} catch (Exception e) {
			Logger.log(
					"Error in GetShareListWithUserArrayThread" + e.toString(),
					1);
		}

	}
}
