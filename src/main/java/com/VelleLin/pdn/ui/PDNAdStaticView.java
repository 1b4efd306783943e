/*
 * Loads and shows one static banner ad while the view is attached to a window. On attach, the view
 * registers a popup broadcast receiver and creates a GetStaticBanner, which at once starts a
 * background request for ad unit info. The first returned ad unit is posted to a main-thread
 * Handler, which starts an image download. The downloaded bitmap is posted back to the same
 * Handler and passed to setSmallAd. Detaching or calling cleanup cancels the request, clears the
 * pending messages, cancels the download and unregisters the receiver.
 */
package com.VelleLin.pdn.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.VelleLin.pdn.beans.AdUnitInfoList;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.common.AdPopupReceiver;
import com.VelleLin.pdn.common.DeviceInfoDetails;
import com.VelleLin.pdn.common.DeviceInfoManager;
import com.VelleLin.pdn.common.ImageDownloader;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.GetAdUnitInfoForItemArrayServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.BaseRequest;
import com.VelleLin.pdn.webservice.requests.GetAdUnitInfoForItemArrayRequest;

public class PDNAdStaticView extends PDNAdView {
	
	private static final String TAG = "AdStaticView";

	protected static final int HANDLER_DISPLAY_SMALL_AD = 8890;
	protected static final int HANDLER_DOWNLOAD_AD_IMAGE = 8892;
	protected static final int HANDLER_HIDE_ADS = 8893;
	
	
	/**
	 * The loader for the current attachment; it is replaced on each load and stopped in destroy.
	 */
	private GetStaticBanner getStaticBanner = null;
	
	public PDNAdStaticView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PDNAdStaticView(Context context) {
		super(context);
	}

	public PDNAdStaticView(Context context, PDNAdSpec adSpec) {
		super(context);
		this.setAdSpec(adSpec);
	}
	
	public PDNAdStaticView(Context context, PDNAdSpec adSpec, boolean transparent) {
		super(context);
		this.setAdSpec(adSpec);
	}		
	
	/**
	 * The receiver is registered under its own unique action string, and destroy must unregister
	 * it, or the context keeps holding the receiver after the view has gone.
	 */
	@Override
	protected void init(){
		adPopupReceiver = new AdPopupReceiver(this.popupListener);
		IntentFilter filter = new IntentFilter(adPopupReceiver.getUniqueActionString()); 	
		Logger.log(TAG + String.format("Registering receiver %s", adPopupReceiver.getUniqueActionString()));
		getContext().registerReceiver(adPopupReceiver, filter);
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Guards against a second attach without a detach in between, which would otherwise start
		// a second request and create a second loader.
		if(isAttached){
			return;
		}
		// A detach unregistered the popup receiver, so a re-attached view registers it again.
		if(adPopupReceiver == null){
			init();
		}
		loadAds();
		isAttached = true;
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// destroy runs before isAttached is cleared, so a later attach reloads the ad and
		// registers the receiver again.
		destroy();
		isAttached = false;
		super.onDetachedFromWindow();
	}
	
	private void loadAds(){
		// Creating the loader is what starts the request, because its constructor issues the call.
		getStaticBanner = new GetStaticBanner();
	}
	
	private void destroy(){
		// Failures while stopping the loader are swallowed, so the receiver below is still
		// unregistered.
		try {
			// Stop Static AD related Threads
			if (getStaticBanner!= null){
				getStaticBanner.cleanup();
			}
		} catch(Exception e){}
		
		if(adPopupReceiver != null){
			Logger.log(TAG + String.format("Unregistering receiver %s", adPopupReceiver.getUniqueActionString()));
			getContext().unregisterReceiver(adPopupReceiver);
			// Clearing the field makes a second destroy, such as cleanup after a detach, skip
			// unregisterReceiver, which throws for a receiver that is not registered.
			adPopupReceiver = null;
		}
		
	}

	@Override
	public void cleanup() {
		destroy();
	}

	
	/**
	 * Runs a two-step pipeline, ad unit info and then the image, with each step handed over
	 * through handlerMainThread.
	 */
	protected class GetStaticBanner implements ImageDownloader.ImageDownloaderListener {

		/**
		 * Message codes that select the step handlerMainThread runs.
		 */
		protected static final int HANDLER_SHOW_SMALL_BANNER = 78218;
		protected static final int HANDLER_GET_BANNER_IMAGE = 78219;
		
		private GetAdUnitInfoForItemArrayServiceCall getAdUnitInfoForItemArrayServiceCall;
		
		private PDNAdUnit adToShow = null;
		private ImageDownloader imageDownloader = null;
		
		GetStaticBanner(){
			getAdUnitInfoForItemArray();
		}
		
		@Override
		public Context getContext() {
			return null;
		}
		
		/**
		 * The order matters: the request is cancelled first, then all queued messages are removed
		 * so a pending step cannot start a download or show an ad, and then any running download
		 * is cancelled.
		 */
		public void cleanup(){
			cancelGetAdUnitInfoForItemArray();
			handlerMainThread.removeCallbacksAndMessages(null);
			cancelGetBannerImage();
		}
		
		private void getAdUnitInfoForItemArray(){
			try{
				Context context = PDNAdStaticView.this.getContext();
				// Any earlier call is cancelled before its reference is overwritten.
				this.cancelGetAdUnitInfoForItemArray();
				getAdUnitInfoForItemArrayServiceCall = new GetAdUnitInfoForItemArrayServiceCall(context, 
						new InvokeListener() {
						@Override
						public void onCallSuccess(long callId, Object outputObject) {
							if (outputObject != null) {
								try {
									AdUnitInfoList adInfoList = (AdUnitInfoList)outputObject;
									// Only the first unit is used; for a list of three units,
									// units 1 and 2 are ignored.
									if (adInfoList != null && adInfoList.length() > 0){
										PDNAdUnit adUnit = adInfoList.getAdUnit(0);
										 // Start the image download from the main thread
										Message msg = new Message();
										msg.what = HANDLER_GET_BANNER_IMAGE;
										msg.obj = adUnit;
										handlerMainThread.sendMessage(msg);
									}
								}catch (Exception e){
									Logger.log(String.format("PDNAdStaticView.getAdUnitInfoForItemArray().onCallSuccess() error: %s", e.getMessage()));
								}
								
							}
						}
				
						@Override
						public void onCallNotSuccess(long callId, String error) {
							// The failure goes to the listener with the call id; with no listener
							// set, it is dropped.
							if (listener != null){
								listener.onAdViewError(PDNAdStaticView.this, new PDNAdError(callId, error));
							}
						}
						
						@Override
						public void onCancel() {}
				});
				
				
				// Without an ad spec, the request is built with an empty app zone.
				PDNAdUnitContentType adUnitOption = new PDNAdUnitContentType(adSpec == null ? "" : adSpec.getAppZone());
				
				// Get Device information. If adScreen is not defined then get info from DeviceInfoDetails
				if (adScreen == null){
					adUnitOption.setScreenWidth(DeviceInfoDetails.definedDisplayWidth);
					adUnitOption.setScreenHeight(DeviceInfoDetails.definedDisplayHeight);
				}else{
					adUnitOption.setScreenWidth(adScreen.getWidth());
					adUnitOption.setScreenHeight(adScreen.getHeight());
				}
				
				
				// getWidth and getHeight give the view's current size, which is 0 if it has not
				// been laid out yet.
				adUnitOption.setPlaceholderWidth(PDNAdStaticView.this.getWidth());
				adUnitOption.setPlaceholderHeight(PDNAdStaticView.this.getHeight());

				GetAdUnitInfoForItemArrayRequest req = new GetAdUnitInfoForItemArrayRequest(context, adUnitOption, 
						null, "", DeviceInfoManager.getAdsDeviceInfo(), 0.0);
				
				
				
				// On API 11 and later, the thread pool lets the task run in parallel with other
				// AsyncTasks instead of waiting on the serial default executor.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					getAdUnitInfoForItemArrayServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{req});
				}else
				{
					getAdUnitInfoForItemArrayServiceCall.execute(new BaseRequest[]{req});
				}

			}catch(Exception e){
				Logger.log(String.format("PDNAdStaticView.getAdUnitInfoForItemArray() error: %s", e.getMessage()));
			}
		}
		
		
		private void cancelGetBannerImage(){
			try{
				if (imageDownloader != null){ 
					imageDownloader.cancel(true);
					imageDownloader = null;
				}
				
			}catch(Exception e){
				Logger.log(String.format("PDNAdStaticView.cancelGetBannerImage() error: %s", e.getMessage()));
			}
		}
		
		/**
		 * The ad is stored even when it has no image URL, but a download starts only when there is
		 * one, and any earlier download is cancelled first.
		 */
		private void getBannerImage(PDNAdUnit adToShow){
			this.adToShow = adToShow;
			if (this.adToShow != null && this.adToShow.getAdUnitInfo().getImageUrl() != null){
				this.cancelGetBannerImage();
			
				imageDownloader = new ImageDownloader(this, this.adToShow.getAdUnitInfo().getImageUrl());
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					imageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else
				{
					imageDownloader.execute();
				}
			
			}
		}
		
		
		private void cancelGetAdUnitInfoForItemArray(){
			try{
				if (getAdUnitInfoForItemArrayServiceCall != null){
					getAdUnitInfoForItemArrayServiceCall.cancel(true);
					getAdUnitInfoForItemArrayServiceCall = null;
				}
				
			}catch(Exception e){
				Logger.log(String.format("PDNAdStaticView.cancelGetAdUnitInfoForItemArray() error: %s", e.getMessage()));
			}
		}
		
		@Override
		public void onImageDownloaded(Bitmap bitmap, String url) {	
			try{
				Logger.log("AdView.ShowOneAd.onImageDownloaded() " + String.format("Image %s has been downloaded", url));
				// A null bitmap or a missing ad leaves the banner unshown, with no error reported.
				if (bitmap != null && this.adToShow != null){
					this.adToShow.setImage(bitmap);
					Message msg = new Message();
					msg.what = HANDLER_SHOW_SMALL_BANNER;  
					msg.obj = this.adToShow;
					this.handlerMainThread.sendMessage(msg);
				}
			}catch(Exception e){
				Logger.log(String.format("PDNAdStaticView.onImageDownloaded() error: %s", e.getMessage()));
			}
		}
		
		
		// Runs the banner image download and the small banner display on the main thread
		Handler handlerMainThread = new Handler(){
			  @Override
			  public void handleMessage(Message msg) {
				  // Messages with any other code are ignored.
				  if (msg.what == HANDLER_GET_BANNER_IMAGE){
					  getBannerImage((PDNAdUnit)msg.obj);
				  }else if (msg.what == HANDLER_SHOW_SMALL_BANNER){
					  setSmallAd((PDNAdUnit)msg.obj);
				  }
			  }
		};		
		
		
	}//GetStaticBanner
	
	

}
