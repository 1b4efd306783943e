package com.ValsaRel.common.synchronization;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.enums.SharedState;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.GetShopperList;
import com.ValsaRel.common.webservice.json.GetShopperListArray;
import com.ValsaRel.common.webservice.json.ProcessShopperListUpdateArray2;
import com.ValsaRel.common.webservice.json.UserListsChanged;
import com.ValsaRel.common.webservice.json.threadcall.LoginManager;

/**
 * Starts list synchronization by queueing the list web services; ServerConnectThread runs them.
 * Pending local changes go up first (the update queue is drained before the sync queue).
 */
public class Synchronize {

	/**
	 * Uploads the next batch of pending local changes. ProcessShopperListUpdateArray2 calls this
	 * again after each accepted batch, until the transaction table is empty.
	 */
	public static void synchronizeUpdatedLists() {
		if (!hasUser() || !DB2Dal.hasItemsForUpdate())
			return;
		Logger.log("Synchronize.synchronizeUpdatedLists", 0);
		WS.addToQueue(new ProcessShopperListUpdateArray2());
	}

	/**
	 * Asks the server whether the user's lists and recipes changed since the last stored
	 * timestamp and reloads them if so (always when user invoked).
	 */
	public static void synchronizeAllLists(boolean isUserInvoked) {
		if (!hasUser()) {
			// same event as a failed check, so refresh indicators stop
			ShopperApplicationManager.FireApplicationManager(687401774181798042L, 0, 0, null, null);
			return;
		}
		Logger.log("Synchronize.synchronizeAllLists", 0);
		synchronizeUpdatedLists();
		WS.addToQueue(new UserListsChanged(SettingsDal.getLastChangeTimeStamp(), SharedState.All, isUserInvoked));
	}

	/**
	 * Reloads one list from the server. A list not yet on the server gets its data from the
	 * upload reply instead.
	 */
	public static void synchronizeList(ListObj list, boolean isUserInvoked) {
		if (list == null || list.isNewList() || !hasUser())
			return;
		Logger.log("Synchronize.synchronizeList " + list.getRemoteListID(), 0);
		WS.addToQueue(new GetShopperList(list.getRemoteListID(), isUserInvoked));
	}

	/**
	 * Full sync: uploads pending changes, then downloads all the user's lists and replaces the
	 * local ones with them.
	 */
	public static void synchronize() {
		if (!hasUser())
			return;
		Logger.log("Synchronize.synchronize", 0);
		synchronizeUpdatedLists();
		WS.addToQueue(new GetShopperListArray(WS.LISTS_SYNC_QUEUE, false));
	}

	private static boolean hasUser() {
		return LoginManager.isValidToken(UserInfoDal.getUserToken());
	}
}
