/*
 * Registers a new user account through the remote RegisterUser procedure on a background thread.
 * The constructor stores the form fields. run() calls register(), builds a local UserInfo from the
 * submitted fields, fires an application event with that info and the status, and then notifies
 * the optional listener. A null status means the call or the parsing of the reply failed, and it
 * yields the connection error text. A status that is not a success passes on the server's
 * description. The status and info can still be read through the getters after the thread ends.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.Hashtable;

import org.json.JSONObject;

public class RegistrationThread extends Thread {
	private String username;
	private String password;
	private String email;
	private String fullName;
	private String gender;
	private UserInfo info = null;
	private Status status = null;
	private String errorConnectingService = "Error connecting to web service, please check your internet connection.";
	
	protected InvokeListener invokeListener = null;
	
	public RegistrationThread(String username, String password, String email, String fullName, String gender){
		this.username = username;
		this.password = password;
		this.fullName = fullName;
		this.email = email;
		// Gender keeps only its first character, so "Male" becomes "M", and an empty string is
		// kept as it is.
		this.gender = "".equals(gender)? gender : (String.valueOf(gender.charAt(0)));
	}
	
	public UserInfo getUserInfo() {
		return info;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public void invokeListenerFinished(InvokeListener invokeListener) {
		this.invokeListener = invokeListener;
	}
	
	public void run(){
		// Resetting both fields means the getters return null until this run sets new results,
		// rather than values from an earlier run.
		info = null;
		this.status = null;
		this.status = register(username, password, email, fullName, gender);
		// The info returned is built from the submitted values, not from the server reply, and it
		// is created whether or not registration succeeded.
		info = new UserInfo();
		info.setUserName(username);
		info.setPassword(password);
		info.setGender(gender);
		info.setFirstName(fullName);

		// This event fires on every outcome, before the listener is called, and its status may be
		// null.
		ShopperApplicationManager.FireApplicationManager(-2527121204833450177L, 0, 0, info, status);
		
		if(this.invokeListener != null) {
			if(this.status != null && this.status.getIsSuccess()) {
				this.invokeListener.onCallSuccess(-2527121204833450177L, info);
			}else {
				if(this.status == null) {
					this.invokeListener.onCallNotSuccess(-2527121204833450177L, errorConnectingService);
				}else {
					this.invokeListener.onCallNotSuccess(-2527121204833450177L, status.getDescription());
				}
				
			}
		}
	}
	
	private Status register(String username, String password, String email, String fullName, String gender)
	{
        Hashtable requestArgs = new Hashtable();
        UserInfo user = new UserInfo();
        user.setUserName(username);
        user.setPassword(password);
        user.setFirstName(fullName);
        user.setEmail(email);
        user.setGender(gender);
        // The user goes to the server in its JSON form under "user", with an empty invite ID
        // beside it.
        requestArgs.put("user", user.toJSON());
        requestArgs.put("inviteID", "");
        RemoteProcedureCall serviceCall = null;                
        Status status = null;
        JSONObject jsonStatus = null; 
        try {
            serviceCall = new RemoteProcedureCall();
            String jsonResponse;
            jsonResponse = serviceCall.invokeRemoteProcedure("RegisterUser", "ListsServices/UsersServiceJSON.asmx", requestArgs);
                // Only the "status" object of the reply is read. A reply without it throws into
                // the catch, so register returns null.
                JSONObject json = new JSONObject(jsonResponse);
                jsonStatus = json.getJSONObject("status");
                status = new Status(jsonStatus);
		}
		catch (Exception e) {
		    Logger.log("Error in " + "Login" + e.toString(), 1);
		    status = null;
		}        
        return status;
	}
}
