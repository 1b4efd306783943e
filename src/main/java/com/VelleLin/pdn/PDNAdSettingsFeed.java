/*
 * Fetches ad style settings from a web service in the background and saves them through
 * SettingsDal on the main thread. start() cancels any running call, builds a request from the app
 * zone of a default PDNAdSpec, the device info and the stored ad-styles server, then runs the
 * service call. A successful response is posted to the handler, which stores the new server, style
 * settings and display time and then notifies the listener. stop() cancels the running call, and
 * every failure is only logged.
 */
package com.VelleLin.pdn;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.beans.PDNPSGetAdsSettingsResponse;
import com.VelleLin.pdn.common.DeviceInfoManager;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.listeners.PDNAdSettingsListener;
import com.VelleLin.pdn.webservice.PDNGetAdsSettingsServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.PDNGetAdsSettingsRequest;

public class PDNAdSettingsFeed {
	
	/**
	 * Tags a settings response in a Message; handleMessage ignores any other code.
	 */
	protected final static int HANDLER_CALL_SUCCESS = 93001;
	
	private PDNAdSettingsListener listener;	
	private PDNGetAdsSettingsServiceCall getAdsSettingsServiceCall;	
	
	//main thread handler
	Handler handlerMainThread = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_CALL_SUCCESS) {
            	onCallSuccessOnMainThread((PDNPSGetAdsSettingsResponse)msg.obj);
            }
        }
    };	
	
	public void setAdSettingsFeedListener(PDNAdSettingsListener listener){
		this.listener = listener;
	}
	
	/**
	 * Cancels with interruption and clears the field so the next start begins with no stale call;
	 * errors are logged and never thrown.
	 */
	private void cancelRequest(){
		
		try{
		
			if(getAdsSettingsServiceCall != null){
				getAdsSettingsServiceCall.cancel(true);
				getAdsSettingsServiceCall = null;
			}
				
		}catch(Exception ex){			
			Logger.log(String.format("PDNAdSettingsFeed.cancelRequest() error: %s", ex.getMessage()));
		}
		
	}
	
	private void getSettings(){
		
		Context c = PDN.getContext();
		
		//cancel previous request
		cancelRequest();		
		
		try{
			
			PDNAdSpec adSpec = new PDNAdSpec();
								
			// The content type comes from a default spec, not from one supplied by the caller.
			PDNAdUnitContentType adUnitContentType = new PDNAdUnitContentType(adSpec.getAppZone());
			
			PDNGetAdsSettingsRequest request = new PDNGetAdsSettingsRequest(c, adUnitContentType, DeviceInfoManager.getAdsDeviceInfo(),					
					SettingsDal.getAdStylesServer(c));
			
			
			getAdsSettingsServiceCall = new PDNGetAdsSettingsServiceCall(c, new InvokeListener() {
				
				@Override
				public void onCallSuccess(long callId, Object ret) {
					// A null response or one of another type is dropped, so neither storage nor
					// the listener is touched.
					if (ret != null && ret instanceof PDNPSGetAdsSettingsResponse) {
						PDNPSGetAdsSettingsResponse response = (PDNPSGetAdsSettingsResponse)ret;
						
						Message msg = new Message();
						msg.what = HANDLER_CALL_SUCCESS;
						msg.obj = response;
						
						// Moves the response from the thread the call reports on to the handler's
						// thread.
						handlerMainThread.sendMessage(msg);						
					}
				}
				
				@Override
				public void onCallNotSuccess(long callId, String errorText) {
					// Failures reach only the log; the listener gets no callback.
					Logger.log("PDNAdSettingsFeed getAdsSettingsServiceCall.onCallNotSuccess error: " + errorText);			
				}
				
				@Override
				public void onCancel() {
					
					
				}
			});
			
			// From API 11 the call goes to the shared thread pool, so it runs alongside other
			// AsyncTasks instead of waiting on the serial executor.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getAdsSettingsServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
			} else {
				getAdsSettingsServiceCall.execute(request);
			}						
			
		}catch(Exception ex){
			Logger.log(String.format("PDNAdSettingsFeed.getAdsSettingsServiceCall() error: %s", ex.getMessage()));
		}
		
	}
	
	private void onCallSuccessOnMainThread(PDNPSGetAdsSettingsResponse response){
		
		try{			
		
			Context c = PDN.getContext();
			
			// Settings are saved before the listener runs, so a listener that reads SettingsDal
			// sees the new values.
			SettingsDal.setAdStylesServer(c, response.getAdStylesServer());
			SettingsDal.setAdsSettings(c, response.getAdStyleSettings());
			
			// A display time of zero or less leaves the stored value unchanged.
			if (response.getAdDisplayTime() > 0) {
				SettingsDal.setAdDisplayTime(c, response.getAdDisplayTime());
			}
			
			if(listener != null){
				listener.onAdsSettingsUpdated(this, response.getAdStyleSettings());
			}
			
		}catch(Exception ex){
			Logger.log(String.format("PDNAdSettingsFeed.onCallSuccessOnMainThread() error: %s", ex.getMessage()));
		}
		
	}		
	
	public void start(){
		
		getSettings();
		
	}
	
	public void stop(){
		
		cancelRequest();
		
	}

}
