/*
 * Broadcast receiver that, for any intent it is given, calls Synchronize.synchronize() only when
 * more than 240000 ms have passed since DeviceInfoDetails.lastSyncAllList; the intent's action is
 * not checked.
 */
package com.VelleLin.Shopper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.VelleLin.Shopper.utils.DeviceInfoDetails;
import com.ValsaRel.common.synchronization.Synchronize;

public class ShopperSystemReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		if(DeviceInfoDetails.lastSyncAllList + (4 * 60 * 1000) < System.currentTimeMillis()) // sync at most once every 4 minutes
		{
			Synchronize.synchronize();
		}
	}
}
