/*
 * Starts a background fetch of the users a list is shared with, and stamps the matching local list
 * with the current time when that fetch succeeds. getListOfSubscribersCall builds a
 * GetShareListWithUserArrayThread from the user token, the remote list id and the local list id,
 * attaches the listener, and starts the thread. The success handler ignores the result object and
 * looks the list up by the local listId.
 */
package com.VelleLin.Shopper.webservice;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.GetShareListWithUserArrayThread;

public class GetListOfSubscribersCall {

	private long listId;
	private long remoteListID;
	
	protected InvokeListener getShareListWithUserArrayListener = new InvokeListener(){

		@Override
		public void onCallSuccess(long requestId, Object result) {
			// Does nothing when no local list has this id; failures and cancels change nothing
			// either.
			ListObj chl= DB2Dal.getListByID(GetListOfSubscribersCall.this.listId);
			
			if (chl != null){
				chl.setTimeStamp(System.currentTimeMillis());
			}
		}

		@Override
		public void onCallNotSuccess(long requestId, String errorMessage) {
			
		}

		@Override
		public void onCancel() {
		}
	};
	
	public GetListOfSubscribersCall(long listId, long remoteListID) {
		this.listId = listId;
		this.remoteListID = remoteListID;
	}
	
	public void getListOfSubscribersCall() {
		// Any exception while building or starting the thread is only logged, so the caller gets
		// no signal and no timestamp is set.
		try {
			GetShareListWithUserArrayThread getShareListWithUserArrayThread;
			getShareListWithUserArrayThread = new GetShareListWithUserArrayThread(UserInfoDal.getUserInfo().getToken(), String.valueOf(remoteListID), listId);
			getShareListWithUserArrayThread.invokeListenerFinished(getShareListWithUserArrayListener);
			getShareListWithUserArrayThread.start();
		} catch (Exception e) {
			Logger.log("ListObj.getListOfSubscribersCall error "+e.getMessage(),1);
		}
	}
}
