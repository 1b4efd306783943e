package com.VelleLin.pdn.listeners;

import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNLoginInfo;

/**
 * Listener for being notified of ad units's action.
 *
 */
public abstract class PDNAdListener {
	/**
	 * Notify when user clicks on the add to shopping list button.
	 * @param addToListInfo add to shopping list parameters 
	 */
	public abstract void onAddToList(PDNAddToListInfo addToListInfo);
	/**
	 * Notify when the user needs to login
	 * @param loginInfo login parameters details
	 */
	public abstract void onUserNeedToLogin(PDNLoginInfo loginInfo);
}
