package com.VelleLin.pdn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.VelleLin.pdn.listeners.AdPopupReceiverListener;
import com.VelleLin.pdn.ui.AdPopupActivity;

import java.util.UUID;

/**
 * Receives what the user did in an ad popup (add to list / close). Each receiver listens to its own
 * unique action, which its ad view hands to AdPopupActivity under "unique_action_string".
 */
public class AdPopupReceiver extends BroadcastReceiver {

	private AdPopupReceiverListener listener = null;
	private String uniqueActionString = null;

	public AdPopupReceiver(AdPopupReceiverListener listener) {
		super();
		this.listener = listener;
		this.uniqueActionString = "com.VelleLin.pdn.common.AD_POPUP_ACTION_" + UUID.randomUUID().toString();
	}

	public String getUniqueActionString() {
		return uniqueActionString;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || listener == null || !uniqueActionString.equals(intent.getAction()))
			return;
		String actionType = intent.getStringExtra(AdPopupActivity.AD_POPUP_ACTION_TYPE);
		if (AdPopupActivity.AD_POPUP_ACTION_TYPE_ADDED.equals(actionType)) {
			listener.onReceivedAdd();
		} else if (AdPopupActivity.AD_POPUP_ACTION_TYPE_CLOSED.equals(actionType)) {
			listener.onReceivedClose();
		} else {
			listener.onReceivedUnknown();
		}
	}
}
