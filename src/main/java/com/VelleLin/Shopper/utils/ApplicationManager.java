/*
 * Sends app-wide broadcasts through the application context, using the decimal text of the numeric
 * event code as the intent action, so receivers register for that exact string; for example, event
 * 42 becomes action "42".
 */
package com.VelleLin.Shopper.utils;

import android.content.Intent;
import android.os.Bundle;

import com.VelleLin.Shopper.ShopperApp;

import java.io.Serializable;

public class ApplicationManager {
	private static	ApplicationManager instance = null;
	
	public static ApplicationManager getApplicationManager() {
		if (instance == null) instance = new ApplicationManager();
		return instance;
	}
	
	public void postGlobalEvent(long what) {
		Intent intent = new Intent(String.valueOf(what));
		ShopperApp.getContext().sendBroadcast(intent);
	}
	
	public void postGlobalEvent(long what, int data0, int data1, Object object0, Object object1) {
		Intent intent = new Intent(String.valueOf(what));
		
		Bundle bundle = new Bundle();
		bundle.putInt("data0", data0);
		bundle.putInt("data1", data1);
		// object0 must be Serializable or this cast throws; object1 is sent only as its toString()
		// text.
		if (object0 != null) bundle.putSerializable("object0", (Serializable)object0);
		if (object1 != null) bundle.putString("object1", object1.toString());
		
		intent.putExtras(bundle);
		
		ShopperApp.getContext().sendBroadcast(intent);
	}
}
