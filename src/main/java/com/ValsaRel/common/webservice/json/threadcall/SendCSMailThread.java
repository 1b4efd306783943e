/*
 * Sends a subject and a message for a user token through the remote SendCSEmail procedure on a
 * background thread and reports the result to an optional listener. run() clears the status, then
 * sendCSMail() makes the call and stores the server status. run() then picks one of three
 * outcomes: no status gives the connection error text, a success status gives onCallSuccess, and
 * any other status gives onCallNotSuccess with no description. getStatus() can read the status
 * afterward.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.Hashtable;

public class SendCSMailThread extends Thread {
	
	private Status status = null;
	private String userToken;
	private String message;
	private String subject;
	private String errorConnectingService = "Error connecting to web service, please check your internet connection.";
	
	protected InvokeListener invokeListener = null;
	
	public SendCSMailThread(String userToken, String subject, String message) {
		
		this.userToken = userToken;
		this.subject = subject;
		this.message = message;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public void invokeListenerFinished(InvokeListener invokeListener) {
		this.invokeListener = invokeListener;
	}
	
	public void run() {
		// Clearing the status first keeps a result from an earlier run from being reported again.
		this.status = null;
		this.sendCSMail();
		// The status stays null when the reply is null or an exception is thrown before the status
		// is read.
		if(this.status == null) {
			if(this.invokeListener!=null){
				this.invokeListener.onCallNotSuccess(-2527121204833450177L, errorConnectingService);
			}
		} else{
			if(this.status != null && this.status.getIsSuccess()){
				if(this.invokeListener!=null){
					this.invokeListener.onCallSuccess(-5500855170945611492L, null);
				}
			}else{
				if(this.invokeListener!=null){
					this.invokeListener.onCallNotSuccess(-3794866204621567135L, null);
				}
			}
		}		
		
	}
	
	private void sendCSMail()
	{
		try {
			Hashtable requestArgs = new Hashtable();
			
			// The three values go as separate request parameters, not packed into one JSON string.
			requestArgs.put("userToken", userToken);
			
			requestArgs.put("subject", subject);
			            
			requestArgs.put("message", message);
            RemoteProcedureCall serviceCall = null;
            
            String jsonResponse = null;
            serviceCall = new RemoteProcedureCall();
            jsonResponse = serviceCall.invokeRemoteProcedure("SendCSEmail", "ListsServices/UsersServiceJSON.asmx", requestArgs);
            // A null reply leaves the status null, which run() reports as a connection error.
            if (jsonResponse == null)
                return;
            
            ServerResponse response = new ServerResponse(jsonResponse);
            // The status is stored whatever its error code, and run() decides success from
            // getIsSuccess().
            this.status = response.getStatus();
		    if (response.getStatus().getErrorCode() == 0) {
			}
		}
		catch (Exception e) {
			Logger.log("Error in " + "SendCSMailThread" + e.toString(), 1);
		}		
		
	}
}
