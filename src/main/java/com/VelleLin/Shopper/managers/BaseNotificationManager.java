/*
 * Gives notification handlers a shared set of launch helpers. Each protected start method forwards
 * the stored context to the matching LaunchManager call and does nothing when the context is null.
 */
package com.VelleLin.Shopper.managers;

import android.content.Context;

import com.VelleLin.Shopper.ui.HomeScreen;

class BaseNotificationManager {
	/**
	 * Set once by the constructor; if it is null, every start method becomes a no-op.
	 */
	protected Context mContext = null;
	
	public BaseNotificationManager(Context context) {
		mContext = context;
	}

	protected void startPurchaseIntent() {
		if (mContext != null) {
			LaunchManager.startPurchaseIntent(mContext);
		}
	}
	
	protected void startWebPage(String url) {
		if (mContext != null) {
			LaunchManager.showNotificationWebScreen(mContext, url);
		}
	}
	
	protected void startCustomScreen(String customScreenName) {
		if (mContext != null) {
			LaunchManager.showCustomScreen(mContext, customScreenName);
		}
	}
	
	protected void startRecipeScreen(boolean suggest) {
		if (mContext != null) {
			// Tells LaunchManager whether the caller is the HomeScreen activity; the list-items
			// launch passes the same flag.
			LaunchManager.showRecipesScreen(mContext, suggest, mContext instanceof HomeScreen);
		}
	}
	
	protected void startListScreen(boolean suggest) {
		if (mContext != null) {
			LaunchManager.showListScreen(mContext, suggest);
		}
	}
	
	protected void startStoresScreen(boolean suggest) {
		if (mContext != null) {
			LaunchManager.showStoresScreen(mContext, suggest);
		}
	}

	protected void startListItemsScreen(long listID, boolean suggest) {
		if (mContext != null) {
			LaunchManager.showListItemsScreen(mContext, listID, suggest, mContext instanceof HomeScreen);
		}
	}
}
