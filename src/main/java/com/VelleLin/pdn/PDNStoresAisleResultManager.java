/*
 * Keeps one shared instance that receives the trying-to-show-preview broadcast and forwards it to
 * a single listener. It also stores an allow-show-preview flag for callers. The receiver is
 * registered once, in the private constructor, on PDN's context, and this class never unregisters
 * it.
 */
package com.VelleLin.pdn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.VelleLin.PDN;
import com.VelleLin.pdn.listeners.PDNStoresAisleListener;

public class PDNStoresAisleResultManager {
	
	private static PDNStoresAisleResultManager instance;
	private PDNStoresAisleListener listener = null;
	private PDNStoresAisleBroadcastReceiver broadcastReceiverStoresAisle = null;
	private Context context;
	private boolean allowShowPreview;
	
	/**
	 * If PDN.getContext() is null when the instance is first built, the receiver is never
	 * registered, and because the instance is cached, later calls cannot register it.
	 */
	private PDNStoresAisleResultManager() {
		broadcastReceiverStoresAisle = new PDNStoresAisleBroadcastReceiver();
		context = PDN.getContext();
		
		if ((context != null) && (broadcastReceiverStoresAisle != null)) {
			IntentFilter filter = new IntentFilter("com.VelleLin.pdn.common.TRYING_TO_SHOW_PREVIEW");
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(broadcastReceiverStoresAisle, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(broadcastReceiverStoresAisle, filter);
			}
		}
	}
	
	public static PDNStoresAisleResultManager getInstance() {
		// The first call builds the instance and registers the receiver; later calls return that
		// same object.
		if (instance == null) {
			instance = new PDNStoresAisleResultManager();
		}
		
		return instance;
	}
	
	public void setListener(PDNStoresAisleListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clears only when the given listener is still the current one, so an old owner removing
	 * itself does not drop a newer listener.
	 */
	public void removeListener(PDNStoresAisleListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}
	
	public boolean getAllowShowPreview() {
		return allowShowPreview;
	}
	
	public void setAllowShowPreview(boolean value) {
		allowShowPreview = value;
	}
	
	private class PDNStoresAisleBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((listener != null) && (intent != null)) {
				// The filter already limits delivery to this action; the case-insensitive match is
				// a second check before the listener is called.
				if (intent.getAction().equalsIgnoreCase("com.VelleLin.pdn.common.TRYING_TO_SHOW_PREVIEW")) {					
					listener.onTryingToShowPreview();
				}
			}
		}
	}

}
