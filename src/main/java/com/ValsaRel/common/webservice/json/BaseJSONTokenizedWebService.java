/*
 * Runs one JSON web call for subclasses inside a lock/unlock pair, always in the same order: lock,
 * setParameters, the remote call against the lists service path, then processServerResponse.
 * Subclasses fill the inherited params in setParameters and receive either a parsed ServerResponse
 * or null. A session-expired status marks the stored user token as expired and posts a global
 * event, and the subclass still gets the response afterwards.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.enums.ErrorCodes;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;

public abstract class BaseJSONTokenizedWebService extends WS{
	/**
	 * Created once per object, so every process call on this object reuses the same instance;
	 * subclasses can reach it.
	 */
	protected RemoteProcedureCall call = new RemoteProcedureCall();
	/**
	 * Service path passed to invokeRemoteProcedure; only the four-argument constructor replaces
	 * this default.
	 */
	private String wsurlLists = "ListsServices2/ListsServiceJSON.asmx";
	
	public BaseJSONTokenizedWebService(){
		
	}
	
	public BaseJSONTokenizedWebService(String callName, Hashtable paramlist, int queueType){
		super(callName, paramlist, queueType);
	}
	
	public BaseJSONTokenizedWebService(String callName, Hashtable paramlist, int queueType, String wsurlLists){
		super(callName, paramlist, queueType);
		this.wsurlLists = wsurlLists;
	}
	
	protected abstract void lock();
	protected abstract void unlock();
	protected abstract void setParameters();
	protected abstract void processServerResponse(ServerResponse resp);
	
	public void process() throws IOException {
		try {
			lock();
			
			// Runs after lock and before the call, so the params sent are the ones built here.
			setParameters();
			
			String rawResponse = call.invokeRemoteProcedure(name, wsurlLists, params);
			
			if (rawResponse != null) {
				ServerResponse resp = new ServerResponse(rawResponse);
				// error code 2: the session token has expired
				if (resp.getStatus().getErrorCode() == ErrorCodes.SESSION_EXPIRED) {
					Logger.log("Session has expired. Loging back in... ", 0);
	            	UserInfo userInfo = UserInfoDal.getUserInfo();
	            	// The expired flag is saved back through UserInfoDal so later readers of the
	            	// stored user see it. The event is then posted with this call as its source.
	            	userInfo.setTokenExpired(true);
	            	UserInfoDal.SaveUserInfo(userInfo);
					ApplicationManager.getApplicationManager().postGlobalEvent(2887513884982651844L, 0, 0, new Long(-1), this);
				}
				
				// Also reached for an expired session, so the subclass sees that error status too.
				processServerResponse(resp);
			} else {
				Logger.log("WEBCALL " + name +  " RECEIVED WITH RESPONSE NULL", 0);
				processServerResponse(null);
			}
		} catch (JSONException e1) {
			Logger.log("Error in JSON web method call. Method name : " + name + ". Error message : " + e1.getMessage(), 1);
			processServerResponse(null);
		}finally{
			// unlock runs even on IOException or JSONException, so every lock is released. A
			// JSONException is logged and processServerResponse receives a null response.
			unlock();
		}
	}
}
