/*
 * Handles Parse push broadcasts for a stored user. It reads the JSON under "com.parse.Data", posts
 * a notification and then starts list synchronization based on objectAction. Pushes with a
 * non-zero objectId share one notification per list, showing that list's five latest messages from
 * NotificationStore in inbox style. Other pushes get a random notification id. The public static
 * fields hold notification parameters that other code reads and resets through the static
 * accessors; onReceive writes only webURL among them.
 */
package com.VelleLin.Shopper.listeners;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.VelleLin.Shopper.Shopper;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.store.NotificationStore;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.synchronization.Synchronize;
import com.parse.ParsePushBroadcastReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseNotificationReceiver extends ParsePushBroadcastReceiver {
	private static final String TAG = "ParseNotificationReceiver";

	public static boolean isNewNotification = false;

	public static long listId = 0;
	public static int objectType = 0;
	public static int objectAction = 0;
	public static int settingsToCheck = 0;
	public static String notMessage = "";
	public static String webURL = "";
	public static String parseMessage = "";

	private static int numMessages = 0;

	public static final int NOT_ID = 1;
	public static final String GROUP_KEY_SHOPPER = "group_key_shopper";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Pushes are ignored entirely while no user record is stored.
		if (UserInfoDal.getUserInfo() != null){
			try {
				if (intent == null) {
					Logger.log(TAG, 1);
				} else {
					String action = intent.getAction();
					Logger.log(TAG + ", got action " + action, 0);

					// Only action "1" and the Parse receive action are handled; any other action
					// is logged and dropped.
					if(action.equals("1") || action.equals("com.parse.push.intent.RECEIVE")){
						String channel = intent.getExtras().getString(
								"com.parse.Channel");
						JSONObject json = new JSONObject(intent.getExtras()
								.getString("com.parse.Data"));

						Logger.log(TAG + ", got action " + action
								+ " on channel " + channel + " with:",
								0);

						Iterator itr = json.keys();
						// Defaults apply to missing keys: action 100 matches no sync branch, so
						// such a push only posts a notification, and list id 0 makes it a non-list
						// push.
						int notificationAction = 100;
						long notificationListID = 0L;
						String providedMessage = "";
						int notificationObjectType = 0;
						// Unknown keys are skipped; webURL is written straight to the static field
						// and stays there until clearNotificationParams.
						while (itr.hasNext()) {
							String key = (String) itr.next();

							if (key.equals("objectAction"))
								notificationAction = json.getInt(key);
							else if (key.equals("objectId"))
								notificationListID = json.getLong(key);
							else if (key.equals("alert"))
								providedMessage = json.getString(key);
							else if (key.equals("objectType"))
								notificationObjectType = json.getInt(key);
							else if (key.equals("webURL"))
								webURL = json.getString(key);
						}

						generateNotification(context,
								"Shopper - Shopping List", providedMessage,
								notificationAction, notificationListID,
								notificationObjectType,
								intent.getExtras().getString("com.parse.Data"));

						// synchronize
						if (notificationAction == 1
								|| notificationAction == 3)
							Synchronize.synchronizeAllLists(false);
						else if (notificationAction == 2) {
							if (DB2Dal.getListByRemoteListID(notificationListID) != null)
								Synchronize.synchronizeList(
										DB2Dal.getListByRemoteListID(notificationListID),
										false);
						}
					}
				}
			} catch (JSONException e) {
				Logger.log(TAG + ", JSONException: " + e.getMessage(),
						1);
			}
		}
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context, String title,
			String providedMessage, int notificationAction,
			long notificationListID, int notObjectType, String pData) {
		// The bundle carries the push fields to Shopper. CLEAR_TOP with SINGLE_TOP reuses a
		// running Shopper at the top of the stack instead of stacking a new one.
		Intent intent = new Intent(context, Shopper.class);
		Bundle bundle = new Bundle();
		bundle.putInt("notificationAction", notificationAction);
		bundle.putLong("listId", notificationListID);
		bundle.putString("alert", providedMessage);
		bundle.putInt("type", notObjectType);
		bundle.putString("com.parse.Data", pData);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(bundle);

		// The request code is the list id, or a random value for non-list pushes, so each
		// notification keeps its own PendingIntent and extras.
		PendingIntent pIntent = PendingIntent.getActivity(context,
				notificationListID != 0 ? (int) notificationListID : new Random().nextInt(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti;
		int key = 0;
		NotificationCompat.InboxStyle inboxStyle = null;
		int size = 0;
		
		if(notificationListID != 0){
			// Casting the long id keeps only its low 32 bits, so 4294967297 becomes 1. The same
			// list id always replaces its own notification.
			key = (int) notificationListID;
			ArrayList<String> list = NotificationStore.getNotificationsMessages(
					context, String.valueOf(notificationListID));

			if (list == null) {
				list = new ArrayList<String>();
			}

			// keep only the five most recent messages
			list.add(0, providedMessage);
			// The newest message is inserted at index 0, so removing index 5 drops the oldest;
			// five stored plus one new gives six, trimmed back to five.
			if (list.size() > 5)
				list.remove(5);

			NotificationStore.setNotificationsMessage(context,
					String.valueOf(notificationListID), list);

			inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle(title);

			for (String notification : list) {
				inboxStyle.addLine(notification);
			}

			// The title becomes the local list's name only after setBigContentTitle has already
			// taken the generic title.
			ListObj notObj = DB2Dal.getListByRemoteListID(notificationListID);
			
			if(notObj != null)
				title = notObj.getName();
			
			size = list.size();
			
		}else{
			// A random id keeps non-list pushes from replacing one another.
			key = new Random().nextInt();	
		}

		// Non-list pushes all use group "0" with a count of 0 and no inbox style.
		noti = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(providedMessage).setStyle(inboxStyle)
				.setGroup( String.valueOf(notificationListID) )
				.setGroupSummary(true).setNumber(size)
				.setAutoCancel(true).setContentIntent(pIntent).build();

		NotificationManager notificationManager = (NotificationManager) ShopperApp
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(key, noti);
	}

	@Override
	protected Class<? extends Activity> getActivity(Context context,
			Intent intent) {
		return Shopper.class;
	}

	public static boolean isNewNotification() {
		return isNewNotification;
	}

	public static void clearIsNewNotification() {
		isNewNotification = false;
	}

	public static int getActionType() {
		return objectAction;
	}

	public static long getListId() {
		return listId;
	}

	/**
	 * Resets parseMessage, webURL and the numeric fields; isNewNotification and notMessage are
	 * left unchanged.
	 */
	public static void clearNotificationParams() {
		parseMessage = "";
		webURL = "";
		listId = 0;
		settingsToCheck = 0;
		objectType = 0;
		objectAction = 0;
	}
}
