/*
 * Runs a username-and-password login on a background thread and reports the outcome to an optional
 * listener and through application events. run() calls LoginManager.login and then branches on
 * four cases: no reply, bad credentials, a valid token that postLogin stores, or any other reply.
 * A login started by registration fires a separate success event that carries the username, and
 * the listener is not called. Set the listener before start(), because run() reads it only when
 * reporting.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.ValsaRel.common.beans.enums.ErrorCodes;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.response.LoginResponse;

public class LoginThread extends Thread {
	private String username;
	private String password;
	/**
	 * Chooses which success path run() takes, and only the constructor sets it.
	 */
	boolean isRegisterLogin = false;
	private String errorConnectingService = "Error connecting to web service, please check your internet connection.";
	
	protected InvokeListener invokeListener = null;
	
	public LoginThread(String username, String password,boolean isRegisterLogin){
		this.username = username;
		this.password = password;
		this.isRegisterLogin = isRegisterLogin;
	}
	
	public void invokeListenerFinished(InvokeListener invokeListener) {
		this.invokeListener = invokeListener;
	}
	
	public void run(){
		
		LoginResponse loginResponse = LoginManager.login(username, password);
		
		// A null reply means the request or its parsing failed, so the connection error text is
		// reported instead of a server description.
		if(loginResponse == null) {
			ShopperApplicationManager.FireApplicationManager(-2527121204833720983L, 0, 0, null, null);
			if (this.invokeListener != null) {
				this.invokeListener.onCallNotSuccess(-2527121204833720983L, errorConnectingService);
			}
		}else if (loginResponse.getStatus().getErrorCode() == ErrorCodes.BAD_USERNAME_OR_PASSWORD) {
			if (this.invokeListener != null) {
				this.invokeListener.onCallNotSuccess(-7136007215663401982L, loginResponse.getStatus().getDescription());
			}
            ShopperApplicationManager.FireApplicationManager(-7136007215663401982L);
		} else if (LoginManager.isValidToken(loginResponse.getToken())) {
			boolean bSuccess = LoginManager.postLogin(loginResponse.getToken(), username, password);
			if(bSuccess) {

			    if (isRegisterLogin) {
			        ShopperApplicationManager.FireApplicationManager(-2527173110318799511L, 0, 0, null, this.username);
			    } else {
					if (this.invokeListener != null){
						this.invokeListener.onCallSuccess(-2527284169046268567L, null);
					} else {
			            // With no listener, success is announced by this event instead, so it is
			            // reported through exactly one of the two channels.
			            ShopperApplicationManager.FireApplicationManager(-2527284169046268567L, 0, 0, null, null);
			        }
			    }
			} else {
				// postLogin fails when GetUserInfo cannot be fetched or read, which the login
				// reply's status does not describe.
				notifyLoginFailed(errorConnectingService);
			}
		} else {
			// Any other reply, such as a different error code or a malformed token, is reported
			// with the server's own status description.
			notifyLoginFailed(loginResponse.getStatus().getDescription());
		}
	}

	/**
	 * Reports the failure to the listener if one is set, and always fires the failure event, using
	 * the same code as the bad-credentials branch.
	 */
	private void notifyLoginFailed(String description) {
		if (this.invokeListener != null) {
			this.invokeListener.onCallNotSuccess(-7136007215663401982L, description);
		}
		ShopperApplicationManager.FireApplicationManager(-7136007215663401982L);
	}
}
