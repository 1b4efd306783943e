/*
 * Routes camera-screen broadcasts to one PDNCameraListener: one receiver handles the add-to-list
 * action and another handles three button-press actions. start() registers both on the given
 * context, and stop() unregisters and drops them. The receivers are built only in the constructor,
 * so start after stop does nothing.
 */
package com.VelleLin.pdn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.VelleLin.pdn.common.PDNButtonBroadcastReceiver;
import com.VelleLin.pdn.common.PDNCameraBroadcastReceiver;
import com.VelleLin.pdn.listeners.PDNCameraListener;

public class PDNCameraResultManager {
	
	private Context context;
	private PDNCameraBroadcastReceiver broadcastReceiverCamera = null;
	private PDNButtonBroadcastReceiver broadcastReceiverButtons = null;
	
	public PDNCameraResultManager(Context context, PDNCameraListener listener) {
		this.context = context;
		broadcastReceiverCamera = new PDNCameraBroadcastReceiver(listener);
		broadcastReceiverButtons = new PDNButtonBroadcastReceiver(listener);
	}
	
	public void start() {
		if ((context != null) && (broadcastReceiverCamera != null)) {
				
			registerAppReceiver(broadcastReceiverCamera,
					new IntentFilter("com.VelleLin.pdn.common.ON_ADD_TO_LIST"));					
		}
		
		if ((context != null) && (broadcastReceiverButtons != null)) {
			
			// One receiver is registered under three filters, and the single unregisterReceiver
			// call in stop removes all three registrations.
			registerAppReceiver(broadcastReceiverButtons,
					new IntentFilter("com.VelleLin.pdn.common.MIDDLE_CAMERA_BUTTON_PRESSED_DEFAULT"));
			registerAppReceiver(broadcastReceiverButtons,
					new IntentFilter("com.VelleLin.pdn.common.RIGHT_CAMERA_BUTTON_PRESSED_DEFAULT"));
			registerAppReceiver(broadcastReceiverButtons,
					new IntentFilter("com.VelleLin.pdn.common.MIDDLE_TITLE_BUTTON_PRESSED_DEFAULT"));
		}
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the flag keeps other apps from delivering these actions; older versions lack
		// this overload.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
	
	public void stop() {
		if ((context != null) && (broadcastReceiverCamera != null)) {
				
			context.unregisterReceiver(broadcastReceiverCamera);					
			// Clearing the field makes a second stop skip unregisterReceiver, which throws
			// IllegalArgumentException for a receiver that is not registered.
			broadcastReceiverCamera = null;
		}
		
		if ((context != null) && (broadcastReceiverButtons != null)) {
			
			context.unregisterReceiver(broadcastReceiverButtons);
			broadcastReceiverButtons = null;
		}
	}

}
