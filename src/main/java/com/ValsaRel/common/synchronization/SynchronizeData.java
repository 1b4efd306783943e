/*
 * Brings the locally stored shopper lists and recipes in line with list data the server returns as
 * JSON. Each entry is parsed into a ListObj and matched to a local record by local ID, or by
 * remote list ID when the local ID is 0. The record is then inserted, refreshed or left alone, and
 * some paths delete local records that are absent from the server's set. DB2Dal's next-queue
 * checks decide when a local record is left unchanged. Writes are followed by application events
 * that carry the list ID, and reloadAllListsFromListInfo first fetches each list's full contents
 * by remote procedure call before passing it to reloadSingleListData.
 */
package com.ValsaRel.common.synchronization;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.DeviceInfoDetails;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ListUpdateObj;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.enums.ErrorCodes;
import com.ValsaRel.common.beans.enums.ListType;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.ServerResponse;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizeData {
	
	public static int numberOfBadCallProcessShopperListUpdateArray = 0;

	// List types: 1 and 2 are shopper lists, 16 is a recipe
	public static void reloadSingleListData(JSONObject jsonObject, boolean shareListFlat,boolean sync, boolean retain) throws Exception {
		// Only simple lists, checklists and recipes go on. Any other type returns without touching
		// storage.
		ListObj listObj = new ListObj(jsonObject, shareListFlat);
		if(!(listObj.getListType() == ListType.SimpleList || listObj.getListType() == ListType.Checklist || listObj.getListType() == ListType.Recipe))
			return;
		ListObj l = null;
		// An ID of 0 means the JSON carries no local ID, so the lookup goes by remote list ID.
		// Recipes and lists have separate DAL lookups, so the type picks the call.
		if(listObj.getID() == 0) {
			if(listObj.getListType() == ListType.SimpleList || listObj.getListType() == ListType.Checklist)
				l = DB2Dal.getListByRemoteListID(listObj.getRemoteListID());
			else if(listObj.getListType() == ListType.Recipe) {
				l = DB2Dal.getRecipeByRemoteListID(listObj.getRemoteListID());
			}
		} else {
			if(listObj.getListType() == ListType.SimpleList || listObj.getListType() == ListType.Checklist)
				l = DB2Dal.getListByID(listObj.getID());
			else if(listObj.getListType() == ListType.Recipe) {
				l = DB2Dal.getRecipeByID(listObj.getID());
			}
		}
		
		if (l == null) {
			// Without a local ID the remote ID is reused as the local one. For example, remote ID
			// 512 is stored as list ID 512.
			if(listObj.getID() == 0)
				listObj.setListID(listObj.getRemoteListID());
			
			listObj.syncAllWithProductCatalog();
			// Nothing is inserted while DB2Dal reports the remote ID in the next queue. The event
			// that follows an insert carries the newly stored ID.
			if (!DB2Dal.isRemoteListInNextQueue(listObj.getRemoteListID(), true)) {
				if(listObj.getListType() == ListType.SimpleList || listObj.getListType() == ListType.Checklist) {
					DB2Dal.insertListDirect(listObj);
					ShopperApplicationManager.FireApplicationManager(
							445123066755120223L,
							0,0,new Long(listObj.getID()),null);
				} else if(listObj.getListType() == ListType.Recipe) {
					DB2Dal.insertRecipeDirect(listObj);
					ShopperApplicationManager.FireApplicationManager(
							521947117000235613L,
							0,0,new Long(listObj.getID()),null);
				}
			}
		} else {
			// Equal lastModified stamps mean the local copy is current, unless retain forces a
			// reload anyway.
			if (!retain && l.getLastModified() == listObj.getLastModified()) {
				//List is up to date
				return;
			}
			// The incoming object takes the local ID so the recipe write and the events below
			// address the existing record.
			listObj.setListID(l.getID());
			// sync is forwarded to the queue check. While the list is queued its contents stay as
			// they are.
			if (!DB2Dal.isListInNextQueue(l.getID(), sync)) {
				// A dirty incoming list, or retain, reloads the full contents. Otherwise only the
				// item timestamps are taken from the server copy.
				if(listObj.getIsDirty() || retain) {
					l.reloadWithRemoteShopperList(listObj,retain);
				} else {
					l.updateItemsTimestamps(listObj);
				}
				Logger.log("SynchronizeData.syncSingleListData log before list saved",0);
				
				// Lists fire their event and have their subscriber list cleared. Recipes are also
				// written with updateRecipeDirect before their event.
				if(listObj.getListType() == ListType.SimpleList || listObj.getListType() == ListType.Checklist) {
					ShopperApplicationManager.FireApplicationManager(
							445123066755120223L,
							0,0,new Long(l.getID()),null);
					l.setListOfSubscribers(null);
				} else if(listObj.getListType() == ListType.Recipe) {
					DB2Dal.updateRecipeDirect(listObj);
					ShopperApplicationManager.FireApplicationManager(
							521947117000235613L,
							0,0,new Long(l.getID()),null);
				}
			} else {
				// A queued list that is still new gets the server's remote ID stored, so later
				// lookups by remote ID find it.
				if(l.isNewList()) {
					l.setRemoteListID(listObj.getRemoteListID());
					DB2Dal.updateRemoteListID(l.getID(),listObj.getRemoteListID());
					DB2Dal.updateListDetailsDirect(l);
				}
				
			}
		}
	}
	
	//This method used for recipes and shopper lists
	public static void reloadAllListsFromListInfo(JSONArray listInfoArray, boolean retain) throws Exception {
		// One RPC object is reused for every list fetched below.
		RemoteProcedureCall rpc = new RemoteProcedureCall();
		Vector lists = new Vector();
		for (int i = 0; i < listInfoArray.length(); i++) {
			// These parsed objects supply the remote IDs, types and timestamps used by the removal
			// scans and fetch loop below.
			ListObj listRepresentation = new ListObj(listInfoArray.getJSONObject(i),true);
			lists.add(listRepresentation);
		}

		// Remove all locally stored lists that are not in the updated list
		Vector currentLocalLists = DB2Dal.getLists();
		Vector _listsToRemove = new Vector();
		// A local list is marked for removal when no server entry shares its remote ID and it is
		// not new. Deletion runs after the scan, so the vector is not changed while it is
		// iterated.
		synchronized (currentLocalLists) {
			for (int i = 0; i < currentLocalLists.size(); i++) {
				ListObj localList = (ListObj) currentLocalLists.elementAt(i);
				boolean found = false;
				
				for (int j = 0; j < lists.size(); j++) {
					ListObj sl = (ListObj) lists.elementAt(j);
					if (sl.getRemoteListID() == localList.getRemoteListID()) {
						found = true;
						break;
					}
				}
				if (!found) {
					if (!localList.isNewList()) { // do not try to delete the new
											// list
						_listsToRemove.add(localList);
					}
				}
			}
		}
		// Marked lists are deleted back to front.
		for (int i = _listsToRemove.size() - 1; i >= 0; i--) {
			DB2Dal.deleteListDirect((ListObj) _listsToRemove.elementAt(i),true);
		}
		// The current list may have been among those deleted, so it is re-checked.
		if (_listsToRemove.size() > 0)
			DB2Dal.checkAndSetCurrentList();

		for (int i = 0; i < lists.size(); i++) {
			try {
				ListObj sl = (ListObj) lists.elementAt(i);
				ListObj l;
				if(sl.getListType() == ListType.Recipe)
					l = DB2Dal.getRecipeByRemoteListID(sl.getRemoteListID());
				else 
					l = DB2Dal.getListByRemoteListID(sl.getRemoteListID());

				// An up-to-date list only gets its last sync date stamped, and no request is made.
				// With retain set, or with no local copy, the list is always fetched.
				if (!retain && l!=null && l.getLastModified() == sl.getLastModified()) {
					//List is up to date
					l.setLastSyncDate(System.currentTimeMillis());
					continue;
				}
				Hashtable htRequest = new Hashtable();
				htRequest.put("userToken", UserInfoDal.getUserInfo().getToken());
				htRequest.put("listId", String.valueOf(sl.getRemoteListID()));
				String response = rpc.invokeRemoteProcedure("GetShopperList","ListsServices2/ListsServiceJSON.asmx", htRequest);

				ServerResponse objResponse = new ServerResponse(response);

				// A missing or failed status aborts the whole reload by throwing. A
				// session-expired code first marks the token expired, saves the user info and
				// posts a global event.
				if (objResponse.getStatus() == null
						|| !objResponse.getStatus().getIsSuccess()) {
					if (objResponse.getStatus() != null
							&& objResponse.getStatus().getErrorCode() == ErrorCodes.SESSION_EXPIRED) {
						Logger.log("Session has expired. Loging back in... ",
								0);
						UserInfo userInfo = UserInfoDal.getUserInfo();
						userInfo.setTokenExpired(true);
						UserInfoDal.SaveUserInfo(userInfo);
						ApplicationManager.getApplicationManager()
								.postGlobalEvent(
										2887513884982651844L,
										0, 0, new Long(-1), ShopperApp.getContext());
					}

					if (objResponse.getStatus() != null) {
						throw new RuntimeException(objResponse.getStatus()
								.getDescription());
					} else {
						throw new RuntimeException("");
					}
				}

				// The fetched list goes through with shareListFlat false and sync true.
				reloadSingleListData(objResponse.getJSONObject("shopperList"),false,true,retain);

				// Saving after each list keeps lists processed before a later failure stored.
				DB2Dal.save();
				
				// The current list is checked once, after the first entry is processed.
				if(i==0)
					DB2Dal.checkAndSetCurrentList();
			} catch (Exception e) {
				// The error is logged and rethrown, so the remaining lists are skipped along with
				// the recipe cleanup below.
				Logger.log(
						"Error in parsing result from server " + e.getMessage(),
						1);
				throw e;
			}
		}
		
		// This event carries no list ID and follows the whole fetch loop.
		ShopperApplicationManager.FireApplicationManager(
				445123066755119967L,
				0,0,null,null);
		
		//This is a generic method for lists and recipes, check for recipes too
		Vector currentLocalRecipes = DB2Dal.getRecipes();
		// Recipe cleanup mirrors the list scan above, without re-checking the current list.
		Vector _recipesToRemove = new Vector();
		synchronized (currentLocalRecipes) {
			for (int i = 0; i < currentLocalRecipes.size(); i++) {
				ListObj localRecipes = (ListObj) currentLocalRecipes.elementAt(i);
				boolean found = false;
				for (int j = 0; j < lists.size(); j++) {
					ListObj sr = (ListObj) lists.elementAt(j);
					if (sr.getRemoteListID() == localRecipes.getRemoteListID()) {
						found = true;
						break;
					}
				}
				if (!found) {
					if (!localRecipes.isNewList()) { // do not try to delete the new
											// list
						_recipesToRemove.add(localRecipes);
					}
				}
			}
		}
		for (int i = _recipesToRemove.size() - 1; i >= 0; i--) {
			DB2Dal.deleteListDirect((ListObj) _recipesToRemove.elementAt(i),true);
		}
	}
	
	/**
	 * Each entry goes through reloadSingleListData with sync and retain false. A failing entry is
	 * only logged, so the rest still load, and nothing is fetched or deleted.
	 */
	public static void reloadReturnedListsFromListInfo(JSONArray listsInfo) {
		try {
			for (int i = 0; i < listsInfo.length(); i++) {
				try {
					reloadSingleListData(listsInfo.getJSONObject(i),false, false, false);

					DB2Dal.save();
				} catch (Exception e) {
					Logger.log(
							"Error in parsing result from server "
									+ e.getMessage(), 1);
				}
			}
		} catch (Exception e) {
			Logger.log(
					"Error in parsing list from server " + e.getMessage(),
					1);
		}
	}
	
	// this is for the sync processes
		public static long syncSingleListData(JSONObject jsonObject)
				throws Exception {

			// Only the remote ID is used for lookup. An unknown list is not inserted, and
			// -999999999 is returned in place of an ID.
			ListObj listObj = new ListObj(jsonObject, false);
			ListObj l = DB2Dal.getListByRemoteListID(listObj.getRemoteListID());

			if (l == null) {
				return -999999999;
			} else {
				listObj.setListID(l.getID());
				// A queued list is left unchanged, but its local ID is still returned.
				if (!DB2Dal.isListInNextQueue(l.getID(), true)) {

					l.refreshFromOtherObject(listObj);
					
					Logger.log(
							"SynchronizeData.syncSingleListData log before list saved",
							0);
					DB2Dal.updateListDirect(l);
					Logger.log(
							"SynchronizeData.syncSingleListData log after list saved",
							0);
					
					ShopperApplicationManager.FireApplicationManager(
							445123066755120223L,
							0,0,new Long(l.getID()), null);
				}
				
				return l.getID();
			}

		}
		
		public static void syncListDataFromSyncProcess(JSONArray lists) throws Exception {
			Logger.log("SynchronizeData.syncListDataFromSyncProcess started ",0);
			// With sync true, syncListData returns one ListObj per server entry. Each object
			// carries the local ID it was matched to or stored under.
			Vector syncObjects = syncListData(lists, true);
			Logger.log("SynchronizeData.syncListDataFromSyncProcess ended ",0);
			
			// Remove all locally stored lists that are not in the updated list
			Vector currentLocalLists = DB2Dal.getLists();
				
			// The scan runs only when the counts differ, so equal counts skip all deletion. Inside
			// it, a non-new local list whose ID matches no returned object is physically deleted
			// and announced.
			if (syncObjects.size() != currentLocalLists.size()) {
				for (int i = 0; i < currentLocalLists.size(); i++) {
					ListObj localList = (ListObj) currentLocalLists.elementAt(i);
					boolean found = false;
					if(!localList.isNewList()) {
						for (int j = 0; j < syncObjects.size(); j++) {
							ListObj o = (ListObj) syncObjects.elementAt(j);
							if (localList.getID() == o.getID()) {
								found = true;
								break;
							}
						}
						if (!found) {
							DB2Dal.physicalDeleteList(localList);
							ShopperApplicationManager.FireApplicationManager(
									445123066755120223L,
									0,0,new Long(localList.getID()),null);
						}
					}
				}
			}
			
			DeviceInfoDetails.lastSyncAllList = System.currentTimeMillis();
			// If the current list no longer exists, the first synced list becomes current and an
			// event fires. With no synced lists the setting is left as it is.
			ListObj cl = DB2Dal.getListByID(SettingsDal.getCurrentListID());
			if(cl == null && syncObjects.size() > 0) {
				SettingsDal.setCurrentListID(((ListObj)syncObjects.firstElement()).getID());
				ShopperApplicationManager.FireApplicationManager(
						6109092300967300879L,
						0,0,null,null);
			}
			
		}

		/**
		 * Each server entry is matched by local ID, or by remote ID when the local ID is 0. An
		 * unmatched entry is inserted, and a matched one is refreshed and updated, in both cases
		 * only when the queue checks allow it. A JSONException stops the loop as a
		 * RuntimeException.
		 */
		private static Vector syncListData(JSONArray lists, boolean sync) throws Exception {

			Vector syncObjects = new Vector();
			for (int i = 0; i < lists.length(); i++) {
				Logger.log("SynchronizeData.syncListData started for list " + i,
						0);

				try {

					JSONObject jsonObject =  lists.getJSONObject(i);
					Logger.log("SynchronizeData.syncListData log before list created from JSON",	0);
					ListObj listObj = new ListObj(jsonObject, false);
					Logger.log("SynchronizeData.syncListData log after list created from JSON, ListName = " + listObj.getName(),0);
					
					ListObj l;
					if(listObj.getID() == 0)
						l = DB2Dal.getListByRemoteListID(listObj.getRemoteListID());
					else
						l = DB2Dal.getListByID(listObj.getID());
					
					if (l == null) {
						// Both the remote ID and the local ID must be clear of the queue before an
						// insert.
						if (!DB2Dal.isRemoteListInNextQueue(listObj.getRemoteListID(), true) && !DB2Dal.isListInNextQueue(listObj.getID(),true)) {
							if(listObj.getID() == 0)
								listObj.setListID(listObj.getRemoteListID());
							
							DB2Dal.insertListDirect(listObj);
							Logger.log("ListItemsUpdated CALLED",
									0);
							ShopperApplicationManager.FireApplicationManager(
									445123066755120223L,
									0,0,new Long(listObj.getID()), null);
						}
					} else {
						listObj.setListID(l.getID());
						if (!DB2Dal.isListInNextQueue(l.getID(), true)) {
							l.refreshFromOtherObject(listObj);
							Logger.log(
									"SynchronizeData.syncListData log before list saved",
									0);
							DB2Dal.updateListDirect(l);
							Logger.log(
									"SynchronizeData.syncListData log after list saved",
									0);
							Logger.log("ListItemsUpdated CALLED",
									0);
							ShopperApplicationManager.FireApplicationManager(
									445123066755120223L,
									0,0,new Long(l.getID()), null);
						}
					}
					// The object is collected even when the queue blocked its write. Its ID still
					// matches the local record, so the caller's deletion scan keeps that record.
					listObj.setListOfSubscribers(null);
					syncObjects.addElement(listObj);
					
				} catch (JSONException e) {
					throw new RuntimeException(
							"Error creating lists from JSON response :"
									+ e.getMessage());
				}
				Logger.log("SynchronizeData.syncListData ended for list " + i,
						0);
			}
			return syncObjects;
		}
		
		/* Start for update with remote list id*/
		public static void syncListDataFromUpdateProcessWithRemoteListID(JSONArray lists) throws Exception {
			syncListDataWithRemoteListID(lists);
		}
			
		/**
		 * Works like syncListData, except that entries are parsed as ListUpdateObj and writes use
		 * its list representation.
		 */
		private static Vector syncListDataWithRemoteListID(JSONArray lists) throws Exception {

			Vector syncObjects = new Vector();
			for (int i = 0; i < lists.length(); i++) {
				Logger.log("SynchronizeData.syncListData started for list " + i,0);

				try {

					JSONObject jsonObject =  lists.getJSONObject(i);
					Logger.log("SynchronizeData.syncListData log before list created from JSON",	0);
					ListUpdateObj listObj = new ListUpdateObj(jsonObject);
					Logger.log("SynchronizeData.syncListData log after list created from JSON, ListName = " + listObj.getName(),0);

					// The representation is collected before matching, so its ID reflects any
					// setListID made below.
					syncObjects.addElement(listObj.getListRepresentation());
					ListObj l = null;
					if(listObj.getID() != 0)
						l = DB2Dal.getListByID(listObj.getID());
					else
						l = DB2Dal.getListByRemoteListID(listObj.getRemoteListID());
					
					if (l == null) {
						if (!DB2Dal.isRemoteListInNextQueue(listObj.getRemoteListID(),true) && !DB2Dal.isListInNextQueue(listObj.getID(), true)) {
							if(listObj.getID() == 0)
								listObj.setListID(listObj.getRemoteListID());
							DB2Dal.insertListDirect(listObj.getListRepresentation());
						} else {
							// A list missing locally but queued gets the server's remote ID
							// recorded against the given local ID instead of being inserted.
							DB2Dal.updateRemoteListID(listObj.getID(), listObj.getRemoteListID());
						}
					} else {
						listObj.setListID(l.getID());
						// This queue check passes false, unlike the insert checks above, which
						// pass true.
						if (!DB2Dal.isListInNextQueue(l.getID(),false)) {
							l.refreshFromOtherObject(listObj.getListRepresentation());
							Logger.log("SynchronizeData.syncListData log before list saved",0);
							DB2Dal.updateListDirect(l);
							Logger.log("SynchronizeData.syncListData log after list saved",0);
						}
					}
				} catch (JSONException e) {
					throw new RuntimeException("Error creating lists from JSON response :"+ e.getMessage());
				}
				Logger.log("SynchronizeData.syncListData ended for list " + i,0);
			}
			return syncObjects;
		}
		
		/**
		 * This runs the same matching as the sync process but discards the collected objects. No
		 * local list is deleted here and the current list is not checked.
		 */
		public static void syncListDataFromUpdateProcess(JSONArray lists) throws Exception {
			syncListData(lists, false);
		}
		
}
