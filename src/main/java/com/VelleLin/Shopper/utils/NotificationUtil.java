package com.VelleLin.Shopper.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.VelleLin.Shopper.ShopperApp;

/**
 * This class has been provided to ease the deployment of notifications
 */
public class NotificationUtil {

	public static NotificationUtil instance;

	public static NotificationUtil getInstance() {
		if (instance == null){
			instance =  new NotificationUtil();
		}
		return instance;
	}

	/**
	 * Method to create and show a notification whenever it's necessary
	 * 
	 * @param text Text to show as notification
	 */
	public static void showNotification(String text){
		//get the notification manager
		String ns = Context.NOTIFICATION_SERVICE;
		// The application context is used, so callers do not need to pass a Context.
		NotificationManager nm = (NotificationManager) ShopperApp.getContext().getSystemService(ns);

		//Configure the notification's icon
		int icon = android.R.drawable.ic_dialog_info;
		// The current time is shown as the notification's timestamp.
		long when = System.currentTimeMillis();
		// Every notification is posted under the fixed id 1, so each call replaces the one
		// currently shown instead of adding another.
		Notification notification = new Notification(icon, text, when);

		//Create a pending intent for this class (it is not attached to the notification)
		Context context = ShopperApp.getContext();
		Intent notificationIntent = new Intent(ShopperApp.getContext(), NotificationUtil.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ShopperApp.getContext(), 0, notificationIntent, 0);

		//Notification options
		int HELLO_ID = 1;

		//Send the notification
		nm.notify(HELLO_ID, notification);
	}

}
