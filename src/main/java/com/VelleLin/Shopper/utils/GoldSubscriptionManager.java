/*
 * Checks the user's paid subscription on a background web-service thread and reports the outcome
 * to registered listeners. checkSubscription starts a request only when none is running. On
 * success, the returned list is scanned for entries whose product id is one of nine recognized
 * ids. The latest expiration among them is scaled by 1000 and stored in SettingsDal, and
 * setIsAllowedSnap2AddAds is turned on when that stored value does not read back as subscribed.
 * Success and failure both drop the running request so that a later check can start, then notify
 * every listener; cancellation only logs.
 */
package com.VelleLin.Shopper.utils;

import com.VelleLin.PDN;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.listeners.GoldSubscriptionManagerListener;
import com.VelleLin.pdn.PDNStoresAisleResultManager;
import com.ValsaRel.common.beans.PSSubscriptionInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.GetUserSubscriptionArrayThread;

import java.util.ArrayList;

public class GoldSubscriptionManager {
	private static final String TAG = "GoldSubscriptionManager";
	
	private static GoldSubscriptionManager instance = null;
	public static GoldSubscriptionManager getInstance()
	{
		if (null == instance)
			instance = new GoldSubscriptionManager();
		return instance;
	}

	/**
	 * Non-null while a request is in flight, which makes checkSubscription skip duplicate
	 * requests.
	 */
	private GetUserSubscriptionArrayThread getUserSubscriptionArray = null;
	/**
	 * Notification iterates over a copy, so a listener may remove itself inside its callback.
	 */
	private ArrayList<GoldSubscriptionManagerListener> lstListeners = new ArrayList<GoldSubscriptionManagerListener>();

	InvokeListener getUserSubscriptionArrayListener = new InvokeListener() {
		@Override
		public void onCallSuccess(long id, Object obj) {
			Logger.log("User subscription checking success!", 5);
			// Stays 0 when no entry matches or the result is not a list, and 0 is then the value
			// that gets stored.
			long subscriptionDate = 0;

			if (obj != null && obj instanceof ArrayList<?>) {
				ArrayList<Object> listObj = (ArrayList<Object>) obj;
				for (Object singleObj : listObj) {
					if (singleObj instanceof PSSubscriptionInfo) {
						PSSubscriptionInfo psSubscriptionInfo = (PSSubscriptionInfo) singleObj;

						String productId = psSubscriptionInfo.getProductId();

						// Ids must match one of these exactly, case included; other entries are
						// ignored.
						if (productId != null
								&& (productId
										.equals("subscription.myshopperapp.GoldMember")
										|| productId
												.equals("gift.myshopperapp.GoldMember")
										|| productId
												.equals("com.vellelin.shopper.android.gold")
										|| productId
												.equals("com.midcenturysoftware.Shopper.PremiumSupport")
										|| productId
												.equals("com.midcenturysoftware.ShopperLite.PremiumSupport")
										|| productId
												.equals("com.midcenturysoftware.ShopperAdsFree.PremiumSupport")
										|| productId
												.equals("com.midcenturysoftware.Shopper.PremiumSupportMonthly")
										|| productId
												.equals("com.midcenturysoftware.ShopperLite.PremiumSupportMonthly")
										|| productId
												.equals("com.midcenturysoftware.ShopperAdsFree.PremiumSupportMonthly"))) {
							double expirationDate = psSubscriptionInfo.getExpirationDate();

							// Keeps the latest expiration; for example, matching entries expiring
							// at 1000 and 2000 leave 2000.
							if (expirationDate > subscriptionDate)
								subscriptionDate = psSubscriptionInfo.getExpirationDate();
						}
					}
				}
			}

			// For example, a best expiration of 1500 is stored as 1500000.
			SettingsDal.setIsSubscribedUser(subscriptionDate * 1000);
			if(!SettingsDal.getIsSubscribedUser()){
                com.VelleLin.pdn.dal.SettingsDal.setIsAllowedSnap2AddAds(PDN.getContext(), true);
            }
			// Cleared before notifying, so a listener can start a new check from inside its
			// callback.
			cancelGetUserSubscriptionArray();
			notifyAllListenersSuccess();
            // Runs only after every listener has been notified.
            PDNStoresAisleResultManager.getInstance().setAllowShowPreview(ShopperUtilities.isStoresAisleOrderFunctionalityAllowed());
		}

		@Override
		public void onCallNotSuccess(long id, String msg) {
			Logger.log("User subscription checking not success!", 5);
			cancelGetUserSubscriptionArray();
			notifyAllListenersError();
		}

		@Override
		public void onCancel() {
			Logger.log("User subscription checking canceled!", 5);
		}
	};

	private void cancelGetUserSubscriptionArray() {
		try {
			if (null != getUserSubscriptionArray) {
				getUserSubscriptionArray.interrupt();
				getUserSubscriptionArray = null;
			}
		} catch (Exception e) {
			Logger.log(
					String.format("%s.cancelGetUserSubscriptionArray() error: %s", TAG, e.getLocalizedMessage()),
					1);
		}
	}

	public void checkSubscription() {		
		try {
			// A call made while a request is pending starts nothing new.
			if (null == getUserSubscriptionArray) {
				getUserSubscriptionArray = new GetUserSubscriptionArrayThread();
				// The listener is attached before start so that the thread already has it when it
				// finishes.
				getUserSubscriptionArray.invokeListenerFinished(getUserSubscriptionArrayListener);
				getUserSubscriptionArray.start();
			}
		} catch (Exception e) {
			Logger.log(
					String.format("%s.checkSubscription() error: %s", TAG,
							e.getMessage()), 1);
		}
	}
	/**
	 * Null is ignored. Adding a listener twice makes it notified twice, and each removeListener
	 * call drops one occurrence.
	 */
	public void addListener(GoldSubscriptionManagerListener listener){
		if(listener != null)
			lstListeners.add(listener);
	}
	
	public void removeListener(GoldSubscriptionManagerListener listener){
		if(listener !=null)
			lstListeners.remove(listener);
	}
	private void notifyAllListenersSuccess(){
		for (GoldSubscriptionManagerListener listener : new ArrayList<GoldSubscriptionManagerListener>(lstListeners)) {
			if(listener != null)
				listener.onSubscriptionProcessed();
		}
	}
	private void notifyAllListenersError(){
		for (GoldSubscriptionManagerListener listener : new ArrayList<GoldSubscriptionManagerListener>(lstListeners)) {
			if(listener != null)
				listener.onSubscriptionError();
		}
	}
}
