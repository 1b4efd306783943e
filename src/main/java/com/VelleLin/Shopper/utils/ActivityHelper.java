/*
 * Starts the registration activity from the given context; any exception thrown while starting it
 * is logged with its message instead of propagating.
 */
package com.VelleLin.Shopper.utils;

import android.content.Context;
import android.content.Intent;

import com.VelleLin.Shopper.ui.RegisterScreen;
import com.ValsaRel.common.commonUtils.Logger;

public class ActivityHelper {

	public static void openRegisterScreen(Context context) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, RegisterScreen.class);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.log("ActivityHelper.openRegisterScreen Exception" + e.getMessage(), 1);
		}
	}

}
