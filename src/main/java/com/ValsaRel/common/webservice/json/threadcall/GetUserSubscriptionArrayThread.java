/*
 * Fetches the current user's subscription list from a remote JSON service on a background thread
 * and passes it to a listener. The constructor reads the stored user token once. run() clears the
 * status, calls the fetch helper, and reports success with the parsed list only when the server
 * status says success; otherwise it reports failure with no data. The status field is shared by
 * run() and the helper, and getStatus() can read it afterward. Set the listener before starting
 * the thread, because run() reads it only when reporting.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.PSSubscriptionInfo;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserSubscriptionArrayThread extends Thread {
	
	/**
	 * Stays null when no reply arrives or an exception occurs before the status is read, and run()
	 * treats that as failure.
	 */
	private Status status = null;
	private String userToken;
	
	protected InvokeListener invokeListener = null;
	
	public GetUserSubscriptionArrayThread() {
		// When no user info is stored, the token stays null.
		UserInfo info = UserInfoDal.getUserInfo();
		if (info != null) {
			userToken = info.getToken();
		}
	}
	
	public Status getStatus() {
		return status;
	}
	
	public void invokeListenerFinished(InvokeListener invokeListener) {
		this.invokeListener = invokeListener;
	}
	
	public void run() {
		// Clearing the status first means a rerun never reports a success left over from an
		// earlier call.
		this.status = null;
		ArrayList<PSSubscriptionInfo> subscriptionArray = retrieveUserSubscriptionArray();
		if (this.status != null && this.status.getIsSuccess()) {
			if (this.invokeListener != null) {
				this.invokeListener.onCallSuccess(-5500855170945611493L, subscriptionArray);
			}
		} else {
			if (this.invokeListener != null) {
				this.invokeListener.onCallNotSuccess(-3794866204621567136L, null);
			}
		}		
		
	}
	
	private ArrayList<PSSubscriptionInfo> retrieveUserSubscriptionArray()
	{
	    // Stays null when the call fails or the reply is null, and becomes an empty list when the
	    // server succeeds but has no subscriptions.
	    ArrayList<PSSubscriptionInfo> subscriptionArray = null;		
		try {
			Hashtable requestArgs = new Hashtable();
			
			JSONObject jsonArgs = new JSONObject();
			jsonArgs.put("userToken", userToken);		
	        // All arguments travel as one JSON string under the "args" key rather than as separate
	        // parameters.
	        requestArgs.put("args", jsonArgs.toString());				
	        
	        RemoteProcedureCall serviceCall = null;
	        
	        String jsonStages = null;
	        serviceCall = new RemoteProcedureCall();
	        jsonStages = serviceCall.invokeRemoteProcedure("GetUserSubscriptionArrayV2", "ListsServices/UsersServiceJSON.asmx", requestArgs);
            if (jsonStages == null)
                return null;
            
            ServerResponse response = new ServerResponse(jsonStages);
            this.status = response.getStatus();
		    if (response.getStatus().getErrorCode() == 0) {
		    	subscriptionArray = new ArrayList<PSSubscriptionInfo>();
			    JSONArray subscriptionJsonArray;
			    String isNull;				
				// The array is checked as a string first, so an absent, empty or literal "null"
				// value gives an empty list instead of a parse error.
				isNull = response.getStringValue("subscriptionInfoArray");	
				if (isNull == null || isNull.equals("null") || isNull.length() <= 0)
				{
					return subscriptionArray;
				}
				subscriptionJsonArray = response.getJSONArray("subscriptionInfoArray");					
				for (int i=0; i<subscriptionJsonArray.length(); i++) {
					JSONObject jsonObject = subscriptionJsonArray.getJSONObject(i);
					PSSubscriptionInfo subscription = new PSSubscriptionInfo(jsonObject);
					subscriptionArray.add(subscription);
				}
			}
		}
		catch (Exception e) {
			// If an entry fails to parse, the exception is logged and the partly filled list is
			// returned, with status already set from the reply.
			Logger.log("Error in " + "GetUserSubscriptionArrayThread" + e.toString(), 1);
		}		
		return subscriptionArray;
	}
}
