/*
 * Fetches text ads targeted at the keywords of a PDNAdSpec and hands them to a listener as
 * PDNTextAdUnitInfo objects. Each start cancels any running call, rebuilds the content type and
 * categorized items from the spec and, when there is at least one keyword, runs an item-targeted
 * ad-unit call on the AsyncTask thread pool. A non-empty result is posted to the handler, which
 * wraps each ad, queues its impression URLs and passes the array to the listener. Failures reach
 * the listener's onError directly.
 */
package com.VelleLin.pdn;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.CategorizedItems;
import com.VelleLin.pdn.beans.ItemTargetedAdList;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.beans.PDNCategorizedItem;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;
import com.VelleLin.pdn.common.DeviceInfoManager;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNARTransactionQueue;
import com.VelleLin.pdn.listeners.PDNGetTextAdsListener;
import com.VelleLin.pdn.webservice.GetItemTargetedAdUnitInfoArrayServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.GetItemTargetedAdUnitInfoArrayRequest;

public class PDNTextAdFeed {	
	
	/**
	 * Each feed owns its handler, so reusing this value in other classes causes no clash.
	 */
	protected final static int HANDLER_CALL_SUCCESS = 93001;
	
	private PDNGetTextAdsListener listener;
	
	private PDNAdSpec adSpec;
	
	private PDNAdUnitContentType adUnitContentType;
	private CategorizedItems categorizedItems;
	
	private GetItemTargetedAdUnitInfoArrayServiceCall getItemTargetedAdUnitInfoArrayServiceCall;		
	
	//main thread handler
	Handler handlerMainThread = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_CALL_SUCCESS) {
            	sendAdsOnMainThread((ItemTargetedAdList)msg.obj);
            }
        }
    };
	
	/**
	 * A null spec is accepted; start then sends no request.
	 */
	public PDNTextAdFeed(PDNAdSpec adSpec) {	
		setAdSpec(adSpec);
	}
	
	public void setTextFeedListener(PDNGetTextAdsListener listener){
		this.listener = listener;
	}
	
	public PDNAdSpec getAdSpec() {
		return adSpec;
	}
	
	public void setAdSpec(PDNAdSpec adSpec) {
		this.adSpec = adSpec;
	}
	
	/**
	 * Cancels with interruption and clears the field; errors are logged and never thrown.
	 */
	private void cancelItemTargetedAdUnitInfoArray(){
		
		try{
		
			if(getItemTargetedAdUnitInfoArrayServiceCall!= null){
				getItemTargetedAdUnitInfoArrayServiceCall.cancel(true);
				getItemTargetedAdUnitInfoArrayServiceCall = null;
			}
				
		}catch(Exception ex){			
			Logger.log(String.format("PDNTextAdFeed.cancelItemTargetedAdUnitInfoArray() error: %s", ex.getMessage()));
		}
		
	}
	
	private void getItemTargetedAdUnitInfoArray(){
		
		Context c = PDN.getContext();
		
		//cancel previous request
		cancelItemTargetedAdUnitInfoArray();
		
		try{
			
			double minEcpm = 0;
			
			if (adSpec != null) {
				adUnitContentType = new PDNAdUnitContentType(adSpec.getAppZone());
				
				minEcpm = adSpec.getMinEcpm();
			
				if (adSpec.getAdKeywords() != null) {
					// One item per keyword, in order: two keywords give two items. An empty
					// keywords array gives zero items and no request.
					PDNCategorizedItem[] ci = new PDNCategorizedItem[adSpec.getAdKeywords().length];
					
					for (int i = 0; i < adSpec.getAdKeywords().length; i++) {
						PDNAdKeyword keyword = adSpec.getAdKeywords()[i];
						ci[i] = new PDNCategorizedItem(keyword);
					}
					
					categorizedItems = new CategorizedItems(ci);
				} else {
					// A spec without keywords also clears the content type, so no value from an
					// earlier start survives.
					adUnitContentType = null;
					categorizedItems = null;
				}
			} else {
				adUnitContentType = null;
				categorizedItems = null;
			}
			
			// With no keywords nothing is sent and the listener never hears back.
			if ((categorizedItems != null) && (categorizedItems.count() != 0) ) {
				
				GetItemTargetedAdUnitInfoArrayRequest request = new GetItemTargetedAdUnitInfoArrayRequest(c,				
						adUnitContentType, 1L, categorizedItems, DeviceInfoManager.getAdsDeviceInfo(),
						minEcpm);
				
				getItemTargetedAdUnitInfoArrayServiceCall = new GetItemTargetedAdUnitInfoArrayServiceCall(c, new InvokeListener() {
					
					@Override
					public void onCallSuccess(long callId, Object ret) {						
						ItemTargetedAdList list = (ItemTargetedAdList)ret;
						
						// An empty result is dropped here, so the listener gets no callback
						// instead of an empty array.
						if (list.getTargetedAds().length > 0) {
							Message msg = new Message();
							msg.what = HANDLER_CALL_SUCCESS;
							msg.obj = list;
							
							handlerMainThread.sendMessage(msg);						
						}
					}
					
					@Override
					public void onCallNotSuccess(long callId, String errorText) {
						
						// Errors skip the handler and reach the listener on whichever thread
						// reports them.
						Logger.log("PDNTextAdFeed getItemTargetedAdUnitInfoArray.onCallNotSuccess error: " + errorText);
						
						if(listener != null){
							listener.onError(PDNTextAdFeed.this, new PDNAdError(callId, errorText));
						}
						
					}
	
					@Override
					public void onCancel() {
						
						
					}
				});
				
				// From API 11 the call runs on the shared thread pool instead of the serial
				// executor.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					getItemTargetedAdUnitInfoArrayServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
				} else {
					getItemTargetedAdUnitInfoArrayServiceCall.execute(request);
				}
				
			}
						
		}catch(Exception ex){			
			Logger.log(String.format("PDNTextAdFeed.getItemTargetedAdUnitInfoArray() error: %s", ex.getMessage()));
		}
	}
	
	private void sendAdsOnMainThread(ItemTargetedAdList list){
		
		try{			
			
			// With no listener the result is discarded, and impressions are not queued either.
			if(listener != null){
				
				PDNTextAdUnitInfo[] ret = null;
				
				if (list != null && list.getTargetedAds() != null) {
					ret = new PDNTextAdUnitInfo[list.getTargetedAds().length];
					
					for (int i = 0; i < list.getTargetedAds().length; i++) {
						ret[i] = new PDNTextAdUnitInfo(list.getTargetedAds()[i]);
						
						//repost impression url
						try {
							PDNARTransactionQueue.getInstance().addAdUsage(
									list.getTargetedAds()[i].getAdUnitInfo().getAdUnitUsageData().getImpressionUrls());
						} catch (Exception ex) {
							Logger.log(String.format("PDNTextAdFeed.repostImpressionURL() error: %s", ex.getMessage()));
						}
					}
				} else {
					// A null list yields an empty array, so the listener never receives null.
					ret = new PDNTextAdUnitInfo[0];
				}
				
				listener.onAdsAvailable(this, ret);
			}
			
		}catch(Exception ex){
			Logger.log(String.format("PDNTextAdFeed.setAdSpec() error: %s", ex.getMessage()));
		}
	}
	
	public void start(){
		
		getItemTargetedAdUnitInfoArray();
		
	}	

}
