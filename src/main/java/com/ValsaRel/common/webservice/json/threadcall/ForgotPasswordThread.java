/*
 * Sends a forgot-password request on its own thread and reports the outcome to an optional
 * listener. The caller sets the listener through invokeListenerFinished before starting the
 * thread. run calls forgotPass, which returns the parsed status or null, and picks one of three
 * listener calls from that result. No application-manager event is fired here.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.Hashtable;

import org.json.JSONObject;

public class ForgotPasswordThread extends Thread {
	
	private String errorConnectingService = "Error connecting to web service, please check your internet connection.";
	private String email;
	private String userName;
	
	/**
	 * The Invoke listener.
	 */
	protected InvokeListener invokeListener = null;
	
	/**
	 * Constructor
	 * @param email
	 * @param userName
	 */
	public ForgotPasswordThread(final String email,final String userName) 
	{
		this.email = email;
		this.userName = userName;		
	}
	
	/**
	 * Invoke listener when request is finished.
	 *
	 * @param invokeListener the invoke listener
	 */
	public void invokeListenerFinished(InvokeListener invokeListener)
	{
		this.invokeListener = invokeListener;
	}
	
	public void run(){
		Status status = forgotPass(email, userName);
		if (invokeListener!=null){
			// Success passes a null result. A null status, meaning the request or parsing failed,
			// sends the fixed connection message. Any other status sends the server's description.
			if (status!=null && status.getIsSuccess()) {
				invokeListener.onCallSuccess(-2527121204833450177L, null);
			}else if (status == null) {
				invokeListener.onCallNotSuccess(-2527121204833450177L, errorConnectingService);
			}else {
				invokeListener.onCallNotSuccess(-2527121204833450177L, status.getDescription());
			}
		}
	}
	
	 /**
	  * The arguments go as separate "username" and "email" entries, not wrapped in a JSON "args"
	  * string. Any exception while calling or parsing is logged and leaves status null.
	  */
	 private Status forgotPass(String email, String username) {
			Status status = null;
			try {
				// Instantiate the Hashtable class so we can store the elements as a key-value pair.
				Hashtable arguments = new Hashtable();
				// Populates the hash table with the users login information.
				arguments.put("username",username);
				arguments.put("email", email);
				RemoteProcedureCall remoteProcedureCall = new RemoteProcedureCall();
				String response;
				response = remoteProcedureCall.invokeRemoteProcedure("ForgotPassword","ListsServices/UsersServiceJSON.asmx", arguments);
	            JSONObject jo = new JSONObject(response);
	        	JSONObject statusJSON = jo.getJSONObject("status");
	        	status = new Status(statusJSON);
			} catch (Exception e) {
				Logger.log("Error in Login" + e.toString(), 1);
			}
			return status;
	 }
}
