package com.VelleLin.pdn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.listeners.PDNCameraListener;

/**
 * Hands the Snap2Add result of an ON_ADD_TO_LIST broadcast ("add_to_list_info" extra) to the
 * listener. Other actions, an intent without the extra, or no listener are ignored.
 */
public class PDNCameraBroadcastReceiver extends BroadcastReceiver {

	public static final String ON_ADD_TO_LIST = "com.VelleLin.pdn.common.ON_ADD_TO_LIST";

	private PDNCameraListener listener = null;

	public PDNCameraBroadcastReceiver(PDNCameraListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ON_ADD_TO_LIST.equals(intent.getAction()) && listener != null) {
			Bundle extras = intent.getExtras();
			PDNAddToListInfo addToListInfo = extras != null ? (PDNAddToListInfo) extras.getSerializable("add_to_list_info") : null;
			if (addToListInfo != null) {
				listener.onAddToList(addToListInfo);
			}
		}
	}
}
