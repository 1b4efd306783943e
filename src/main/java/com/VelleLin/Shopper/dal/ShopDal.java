/*
 * Keeps a lazily loaded in-memory Vector of ShopLocalStore objects in front of the ShopStore
 * database calls, and routes most shop lookups, inserts, updates and deletes through both layers.
 * Adds reach the cache through a Handler message, deletes and recoveries touch the cache directly,
 * and updates also patch the store references held by DB2Dal's lists. Background work compares
 * each store's aisle order with the default store's and uploads orders that differ, requests
 * missing external source ids through a web call, and matches stores through MapStoreHelper. A
 * static flag and a pending counter block a new mapping pass while requests from the previous one
 * are still outstanding. initHandler must run before addShop, which sends to the Handler it
 * creates.
 */
package com.VelleLin.Shopper.dal;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.listeners.MapStoreHelperListener;
import com.VelleLin.Shopper.managers.DeviceInfoManager;
import com.VelleLin.Shopper.store.ShopItemPriceStore;
import com.VelleLin.Shopper.store.ShopStore;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.MapStoreHelper;
import com.VelleLin.Shopper.webservice.GetStoresExternalIdCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetStoresExternalIdRequest;
import com.VelleLin.pdn.common.PDNStores;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopDal {

	/**
	 * Set by mapStores before it issues mapping requests. It is cleared when the last request
	 * reports success or failure, or at once when no store qualifies. While it is set, mapStores
	 * returns without doing anything.
	 */
	private static boolean isStoreMappingInProgress;

	/**
	 * Created by initHandler with the no-argument Handler constructor, so it is bound to the
	 * Looper of the thread that called initHandler. addShop posts to it, and the cache append then
	 * runs on that thread.
	 */
	private static Handler handlerCreator;

	/**
	 * Values for Message.what that the handler from initHandler understands; in both cases the
	 * message object is the ShopLocalStore to add or remove.
	 */
	public static final int MESSAGE_ADD_SHOP = 0;
	public static final int MESSAGE_DELETE_SHOP = 1;

	public static void notifyAllListeners() {
	}

	public static void initHandler() {
		handlerCreator = new Handler() {

			// Both branches skip the work when getStoreList returns null. They lock the cached
			// Vector itself, which is the same monitor the scans in this class hold.
			public void handleMessage(Message message) {
				if (message.what == MESSAGE_ADD_SHOP) {
					if (getStoreList() != null) {
						synchronized (getStoreList()) {
							getStoreList().add((ShopLocalStore) message.obj);
							notifyAllListeners();
						}
					}
				} else if (message.what == MESSAGE_DELETE_SHOP
						&& getStoreList() != null) {
					synchronized (getStoreList()) {
						ShopLocalStore shop = (ShopLocalStore) message.obj;
						getStoreList().remove(shop);
						notifyAllListeners();
					}
				}
			}
		};
	}

	/**
	 * Filled on first use by getStoreList from ShopStore.getAllShops and reset to null by
	 * reCacheAllStores. Lookups here return the cached instances themselves, so setters called on
	 * a returned shop, as mapStores does, change the cache directly.
	 */
	private static Vector<ShopLocalStore> storeList;

	/**
	 * Touches only the cache, never the database. A null shop or a null store list makes the call
	 * a no-op, and no duplicate check is made, so adding the same shop twice leaves two entries.
	 */
	protected static void addToCacheStore(ShopLocalStore shop) {
		if (getStoreList() != null && shop != null) {
			synchronized (getStoreList()) {
				getStoreList().add(shop);
				notifyAllListeners();
			}
		}
	}

	/**
	 * Vector.remove(Object) removes only the first entry that equals the shop, so the outcome
	 * depends on ShopLocalStore's equals. The database is not touched.
	 */
	protected static void removeFromCacheStore(ShopLocalStore shop) {
		if (getStoreList() != null && shop != null) {
			synchronized (getStoreList()) {
				getStoreList().remove(shop);
				notifyAllListeners();
			}
		}
	}

	/**
	 * Deletes through ShopStore only; storeList keeps its current entries.
	 */
	public static void deleteAllShops() {
		ShopStore.deleteAll(ShopperApp.getContext());
	}

	/**
	 * Leaves the shop's lists pointing at it; call the two-argument form with true to move those
	 * lists to the default store first.
	 */
	public static void deleteShop(ShopLocalStore shop) {
		deleteShop(shop, false);
	}

	public static void deleteShop(ShopLocalStore shop, boolean deleteLists) {
		Logger.log("deleteShop started", 0);

		// error checking
		if (shop == null) {
			return;
		}

		// get shop by id to make sure we have a valid shop
		ShopLocalStore validShop = getShopByID(shop.getId());

		// The check uses getShopByID, which searches the cache whenever it is loaded, so a shop
		// that is only in the database ends the call here without deleting anything.
		if (validShop == null) {
			return;
		}

		// can't delete the default shop
		if (validShop.isDefaultStore()) {
			return;
		}

		// Lists are reassigned while the shop still exists in both the cache and the database, so
		// every list still tied to this shop's id is found and moved.
		if (deleteLists) {
			// shops items lists put into default store
			reassignListsToDefaultStore(shop);
		}

		// delete shop
		removeFromCacheStore(shop);

		ShopStore.deleteShop(shop, ShopperApp.getContext());

		// Posted last, after both the cache and the database have dropped the shop, with the shop
		// as the event object.
		ApplicationManager.getApplicationManager().postGlobalEvent(
				-8997633351323894479L, 0, 0, shop, null);
	}

	/**
	 * Matches lists by store id rather than by instance, so any ListObj holding a copy with the
	 * same id is moved as well. Each match is updated in memory and written through DB2Dal. Lists
	 * with no store are left alone.
	 */
	public static void reassignListsToDefaultStore(ShopLocalStore shop) {
		ShopLocalStore defaultShop = getDefaultShopWithCreation();

		Vector<ListObj> lists = DB2Dal.getLists();
		for (ListObj listObj : lists) {
			ShopLocalStore listObjStore = listObj.getStore();
			if (listObjStore != null) {
				if (listObjStore.getId() == shop.getId()) {
					listObj.setStore(defaultShop);
					DB2Dal.setStoreToListDirect(listObj.getID(),
							defaultShop.getId()); // do the update here
				}
			}
		}
	}

	public static void createDefaultStore() {
		ShopStore.createDefaultStore(ShopperApp.getContext());
	}

	/**
	 * Restores a shop into the cache and the database after loading its item prices from
	 * ShopItemPriceStore.
	 */
	public static void recoverStore(ShopLocalStore shop) {
		Logger.log("recoverStore started", 0);

		// error checking
		if (shop == null) {
			return;
		}

		// get shop by id to make sure we have a valid shop
		ShopLocalStore validShop = ShopStore.getShopByID(shop.getId(),
				ShopperApp.getContext());

		if (validShop == null) {
			return;
		}

		// Prices are attached before the shop enters the cache, so cached readers see them
		// together with the shop.
		shop.setItemPrices(ShopItemPriceStore.getItemPricesByStoreID(
				shop.getId(), ShopperApp.getContext()));

		addToCacheStore(shop);
		ShopStore.recoverShop(shop, ShopperApp.getContext());

		return;
	}

	/**
	 * Acts only on the database. It neither edits storeList nor posts an event, and it checks that
	 * the shop exists through ShopStore rather than through the cache.
	 */
	public static void deleteShopPermanently(ShopLocalStore shop) {
		Logger.log("deleteShop started", 0);

		// error checking
		if (shop == null) {
			return;
		}

		// get shop by id to make sure we have a valid shop
		ShopLocalStore validShop = ShopStore.getShopByID(shop.getId(),
				ShopperApp.getContext());

		if (validShop == null) {
			return;
		}

		// delete shop
		ShopStore.deleteShopPermanently(shop, ShopperApp.getContext());

		return;
	}

	/**
	 * Returns the live cached Vector, which callers also use as their lock. If
	 * ShopStore.getAllShops returns null, storeList stays null and the query is repeated on the
	 * next call, which is why callers check for null.
	 */
	public static Vector<ShopLocalStore> getStoreList() {
		Logger.log("getAllShops started", 0);

		// only query once
		if (storeList == null) {
			storeList = ShopStore.getAllShops(ShopperApp.getContext());
		}

		return storeList;
	}

	/**
	 * Reads straight from ShopStore and bypasses the cache.
	 */
	public static Vector<ShopLocalStore> getAllShopsForRestore() {
		Logger.log("getAllShopsForRestore started", 0);
		return ShopStore.getAllShopsForRestore(ShopperApp.getContext());
	}

	/**
	 * Scans the cache and returns the first shop with the given id. The database is consulted only
	 * when the cache itself is null, not when the id is missing from it, so a shop that exists
	 * only in the database yields null here.
	 */
	public static ShopLocalStore getShopByID(long id) {
		Logger.log("getShopByID started", 0);

		ShopLocalStore shopToReturn = null;

		if (getStoreList() != null) {

			synchronized (getStoreList()) {
				for (int i = 0; i < getStoreList().size(); i++) {
					if (getStoreList().elementAt(i).getId() == id) {
						shopToReturn = getStoreList().elementAt(i);
						break;
					}
				}
			}

		} else {
			shopToReturn = ShopStore.getShopByID(id, ShopperApp.getContext());
		}

		Logger.log("getShopByID ended", 0);
		return shopToReturn;
	}

	/**
	 * Looks up by store id in the database only; the cache is not searched.
	 */
	public static ShopLocalStore getShopByStoreID(long storeID) {
		Logger.log("getShopByStoreID started", 0);
		return ShopStore.getShopByStoreID(storeID, ShopperApp.getContext());
	}

	/**
	 * A non-empty name is matched ignoring case, and then one more field must match. A non-empty
	 * address takes precedence and the phone number is ignored; otherwise a non-empty phone number
	 * must match. With neither given, nothing matches. For example, name "market", address "" and
	 * phone "555" return a cached shop named "Market" whose phone is "555".
	 */
	public static ShopLocalStore getShopByName(String name, String address,
			String phoneNumber) {
		Logger.log("getShopByName started", 0);

		ShopLocalStore shopToReturn = null;

		if (getStoreList() != null && name != null && name.length() > 0) {
			synchronized (getStoreList()) {
				for (int i = 0; i < getStoreList().size(); i++) {
					ShopLocalStore synchShop = getStoreList().elementAt(i);
					if (synchShop.getStoreName().compareToIgnoreCase(name) == 0) {
						if (address != null && address.length() > 0) {
							// check address
							if (synchShop.getStoreAddress()
									.compareToIgnoreCase(address) == 0) {
								shopToReturn = synchShop;
								break;
							}
						} else if (phoneNumber != null
								&& phoneNumber.length() > 0) {
							// check phone numbers
							if (synchShop.getPhoneNumber().compareToIgnoreCase(
									phoneNumber) == 0) {
								shopToReturn = synchShop;
								break;
							}
						}

					}
				}
			}
		}

		Logger.log("getShopByName ended", 0);
		return shopToReturn;
	}

	/**
	 * Writes the whole shop row through ShopStore.updateShop; neither the cache nor the lists are
	 * touched.
	 */
	public static void updateDefaultShopStoreId(ShopLocalStore shop) {
		Logger.log("updateDeafultShopId started", 0);
		ShopStore.updateShop(shop, ShopperApp.getContext());
	}

	public static ShopLocalStore getDefaultShop() {
		Logger.log("getDefaultShop started", 0);
		ShopLocalStore shopToReturn = null;

		// Null entries are skipped, and the first cached shop flagged as default wins.
		if (getStoreList() != null) {
			synchronized (getStoreList()) {
				for (int i = 0; i < getStoreList().size(); i++) {
					ShopLocalStore synchStore = getStoreList().elementAt(i);
					if (synchStore != null && synchStore.isDefaultStore()) {
						shopToReturn = synchStore;
						break;
					}
				}
			}
		}

		// fall back to the database when the cache has no default shop
		if (shopToReturn == null) {
			shopToReturn = ShopStore.getDefaultShop(ShopperApp.getContext());
		}

		return shopToReturn;
	}

	/**
	 * Same search as getDefaultShop, but the database fallback is
	 * ShopStore.getDefaultShopWithCreation.
	 */
	public static ShopLocalStore getDefaultShopWithCreation() {
		Logger.log("getDefaultShop started", 0);
		ShopLocalStore shopToReturn = null;

		if (getStoreList() != null) {
			for (ShopLocalStore shop : getStoreList()) {
				if (shop != null && shop.isDefaultStore()) {
					shopToReturn = shop;
					break;
				}
			}
		}

		if (shopToReturn == null) {
			shopToReturn = ShopStore.getDefaultShopWithCreation(ShopperApp
					.getContext());
		}

		return shopToReturn;
	}

	/**
	 * The cache append is queued on the Handler while the database insert runs right away, so the
	 * shop appears in storeList only after the handler processes the message. Code later in the
	 * same call, such as getDefaultShop, does not see it yet.
	 */
	public static void addShop(ShopLocalStore shop) {
		Logger.log("addShop started", 0);

		// update list in memory
		Message message = new Message();
		message.what = MESSAGE_ADD_SHOP;
		message.obj = shop;
		handlerCreator.sendMessage(message);

		// insert into db
		ShopStore.insertShop(shop, ShopperApp.getContext());

		// Copies the default store's catalog order to the new shop, using ids read after
		// ShopStore.insertShop. Each copy takes -1 as its first argument and keeps the catalog
		// item id and order number. For example, a default row for item 42 with order 3 becomes
		// (-1, 42, 3, newStoreID, false).
		if (!shop.isDefaultStore()) {
			ShopLocalStore defaultStore = getDefaultShop();
			if (defaultStore != null) {

				int newStoreID = shop.getId();
				int oldStoreID = defaultStore.getId();

				// create a copy of the default store's catalog order for the new store
				Vector<ProductCatalogItemOrder> catalogOrderList = ProductCatalogOrderDal
						.getProductCatalogOrdersWithAllItems(oldStoreID);
				Vector<ProductCatalogItemOrder> nuCatalogOrderList = new Vector<ProductCatalogItemOrder>();
				for (int index = 0; index < catalogOrderList.size(); index++) {
					ProductCatalogItemOrder catalogItemOrder = catalogOrderList
							.get(index);
					ProductCatalogItemOrder nuCatalogItemOrder = new ProductCatalogItemOrder(
							-1L, catalogItemOrder.getCatalogItemID(),
							catalogItemOrder.getOrderNumber(), newStoreID, false);
					nuCatalogOrderList.add(index, nuCatalogItemOrder);
				}
				ProductCatalogOrderDal.insertProductCatalogOrderList(
						nuCatalogOrderList, newStoreID);
			}
		}
	}

	/**
	 * The steps run in a fixed order: lists take the given instance first, then the database row
	 * is written, then the cached instance copies the new values.
	 */
	public static void updateShop(ShopLocalStore shop) {

		Logger.log("updateShop started", 0);

		updateShopInCachedLists(shop); // update cached lists
		updateShopDirect(shop); // update db
		updateShopInCache(shop); // update cache
	}

	public static void updateShopDirect(ShopLocalStore shop) {
		Logger.log("updateShopDirect started", 0);

		ShopStore.updateShop(shop, ShopperApp.getContext());

	}

	/**
	 * Puts the given instance itself into each DB2Dal list whose store has the same id, while
	 * holding the lists Vector's lock.
	 */
	protected static void updateShopInCachedLists(ShopLocalStore shop) {

		Vector<ListObj> lists = DB2Dal.getLists();

		synchronized (lists) {

			for (ListObj listObj : lists) {
				ShopLocalStore store = listObj.getStore();

				if (store != null) {
					if (store.getId() == shop.getId()) {
						listObj.setStore(shop);
					}
				}
			}

		}

	}

	/**
	 * Synchronized on the class, and therefore serialized with cacheAllStores. It drops the cache,
	 * reloads every shop from ShopStore and loads each shop's item prices.
	 */
	public static synchronized void reCacheAllStores() {
		storeList = null;

		Vector<ShopLocalStore> localStoreList = getStoreList();
		for (ShopLocalStore shopLocalStore : localStoreList) {
			shopLocalStore.setItemPrices(ShopItemPriceStore
					.getItemPricesByStoreID(shopLocalStore.getId(),
							ShopperApp.getContext()));
		}
	}

	/**
	 * Synchronized caching of shop store item prices
	 */
	public static synchronized void cacheAllStores() {
		// Keeps the cached shop objects and only refreshes their item prices, skipping null
		// entries.
		Logger.log("cacheAllStores started", 0);

		Vector<ShopLocalStore> localStoreList = getStoreList();
		for (ShopLocalStore shopLocalStore : localStoreList) {
			if (shopLocalStore != null) {
				shopLocalStore.setItemPrices(ShopItemPriceStore
						.getItemPricesByStoreID(shopLocalStore.getId(),
								ShopperApp.getContext()));
			}
		}
	}
	
	/**
	 * Copies the new values into the first cached shop with the same id through updateWithStore,
	 * so existing references to that cached object keep working. Nothing happens if no cached shop
	 * matches.
	 */
	public static void updateShopInCache(ShopLocalStore shop) {
		if (getStoreList() != null) {
			synchronized (getStoreList()) {
				for (ShopLocalStore synchShop : getStoreList()) {
					if (synchShop.getId() == shop.getId()) {
						synchShop.updateWithStore(shop);
						break;
					}
				}
			}
		}
	}

	/**
	 * Matches on store source id. An exception while comparing one entry, for example from a null
	 * source id, is swallowed, and that entry counts as no match.
	 */
	public static boolean containsStore(ShopLocalStore shop) {
		boolean containsStore = false;

		if (shop != null) {
			synchronized (getStoreList()) {
				for (ShopLocalStore shopLocalStore : getStoreList()) {
					try {
						if (shopLocalStore.getStoreSourceId().equals(
								shop.getStoreSourceId())) {
							containsStore = true;
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		}

		return containsStore;
	}

	/**
	 * With true, returns the hidden count of the first default store found. With false, sums the
	 * counts of all non-default stores, so stores with 2 and 5 hidden items give 7. Null entries
	 * are skipped.
	 */
	public static int getNumberOfHiddenItemsInStores(boolean defaultStore) {
		int numberOfHiddenItems = 0;

		synchronized (getStoreList()) {
			for (ShopLocalStore shopLocalStore : getStoreList()) {
				if (shopLocalStore == null) {
					continue;
				}

				if (shopLocalStore.isDefaultStore() && defaultStore) {

					numberOfHiddenItems = ProductCatalogOrderDal
							.getNumOfHiddenItems(shopLocalStore.getId());
					break;
				}

				else if (!shopLocalStore.isDefaultStore() && !defaultStore) {
					numberOfHiddenItems += ProductCatalogOrderDal
							.getNumOfHiddenItems(shopLocalStore.getId());
				}
			}
		}

		return numberOfHiddenItems;
	}

	/**
	 * Targets non-default stores that came from search and are not yet marked uploaded. Any
	 * exception ends the whole pass silently, so stores after the failing one wait for a later
	 * call.
	 */
	public static void uploadStoresAislesIfNeeded() {
		if (getStoreList() != null && getStoreList().size() > 0) {
			try {
				ArrayList<String> defaultStoreAisleOrderList = null;
				// The default aisle order is read once, before the lock is taken, and then
				// compared against every candidate.
				ShopLocalStore defaultStore = getDefaultShop();
				if (defaultStore != null) {
					defaultStoreAisleOrderList = defaultStore
							.getAisleOrderList();
				}

				synchronized (getStoreList()) {
					for (ShopLocalStore shopLocalStore : getStoreList()) {
						if (shopLocalStore != null
								&& !shopLocalStore.isDefaultStore()
								&& !shopLocalStore.isUploaded()
								&& shopLocalStore.isStoreFromSearch()) {
							compareAndUploadStoreAisleOrder(shopLocalStore,
									defaultStoreAisleOrderList);

						}
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Returns true only when the store's aisle order differed from the default and was sent to
	 * PDNStores.
	 */
	public static boolean compareToDefaultAndUploadStoreAisleOrder(
			ShopLocalStore store) {
		ShopLocalStore defaultStore = getDefaultShop();
		ArrayList<String> defaultStoreAisleOrderList = null;
		if (defaultStore != null) {
			defaultStoreAisleOrderList = defaultStore.getAisleOrderList();
		}

		return compareAndUploadStoreAisleOrder(store,
				defaultStoreAisleOrderList);
	}

	/**
	 * For a non-null store, an empty or null aisle order counts as equal and is not sent. A
	 * non-empty order is sent unless the default order is non-empty, has the same size and matches
	 * at every position where both entries are non-null. For example, [A,B] against [A,C], or
	 * [A,B] against [A], is sent and returns true. A null store returns false.
	 */
	private static boolean compareAndUploadStoreAisleOrder(
			ShopLocalStore store, ArrayList<String> defaultStoreAisleOrderList) {
		if (store != null) {
			boolean equal = true;
			// Upload the aisle order only if it differs from the default
			// store's.
			ArrayList<String> shopperAisleOrderList = store
					.getAisleOrderList();
			if (shopperAisleOrderList != null
					&& shopperAisleOrderList.size() > 0) {
				equal = false;
				if (defaultStoreAisleOrderList != null
						&& defaultStoreAisleOrderList.size() > 0
						&& shopperAisleOrderList.size() == defaultStoreAisleOrderList
								.size()) {
					equal = true;
					for (int i = 0; i < shopperAisleOrderList.size(); i++) {
						String aisle = shopperAisleOrderList.get(i);
						String defAisle = defaultStoreAisleOrderList.get(i);
						if (aisle != null && defAisle != null) {
							if (!aisle.equals(defAisle)) {
								equal = false;
								break;
							}
						}
					}
				}

				if (!equal) {
					PDNStores.updateStoreOrder(store.toPDNStore());
				}
			}

			// The store is marked uploaded and saved through updateShop even when nothing was
			// sent, so uploadStoresAislesIfNeeded skips it afterwards.
			store.setUploaded(true);
			ShopDal.updateShop(store);
			return !equal;

		}

		return false;
	}

	/**
	 * True only for a non-default store whose source equals the literal here, ignoring case, and
	 * which has a non-empty source id but a null or empty external source id.
	 */
	public static boolean isGoogleStoreWithoutExternalID(ShopLocalStore store) {
		boolean isGoogleStoreWithoutExternalID = false;
		if (store != null && !store.isDefaultStore()) {
			if (store.getStoreSource() != null
					&& store.getStoreSource().equalsIgnoreCase("Google")) {
				if (store.getStoreSourceId() != null
						&& !store.getStoreSourceId().isEmpty()
						&& (store.getExternalStoreSourceId() == null || store
								.getExternalStoreSourceId().isEmpty())) {
					isGoogleStoreWithoutExternalID = true;
				}
			}
		}

		return isGoogleStoreWithoutExternalID;
	}

	/**
	 * A null shop gives true and a default shop gives false. Any other shop gives true when its
	 * source is null or differs from the literal, ignoring case.
	 */
	public static boolean isNotGoogleStore(ShopLocalStore shopLocalStore) {
		boolean isNotGoogleStore = false;

		if (shopLocalStore != null) {
			if (!shopLocalStore.isDefaultStore()
					&& (((shopLocalStore.getStoreSource() != null && !shopLocalStore
							.getStoreSource().equalsIgnoreCase("Google")) || shopLocalStore
							.getStoreSource() == null))) {
				isNotGoogleStore = true;
			} else {
				isNotGoogleStore = false;
			}

		} else {
			isNotGoogleStore = true;
		}

		return isNotGoogleStore;
	}

	/**
	 * Sends one request that covers every cached store lacking an external id and having at least
	 * one root aisle.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void updateExternalSourceIDs() {
		if (getStoreList() != null && getStoreList().size() > 0) {
			final ArrayList<ShopLocalStore> storesForWebCall = new ArrayList<ShopLocalStore>();
			synchronized (getStoreList()) {
				for (ShopLocalStore store : getStoreList()) {
					if (store != null && isGoogleStoreWithoutExternalID(store)
							&& store.getRootAisles() != null
							&& store.getRootAisles().size() > 0) {
						storesForWebCall.add(store);
					}
				}
			}

			if (storesForWebCall.size() > 0) {
				try {
					GetStoresExternalIdRequest request = new GetStoresExternalIdRequest(
							storesForWebCall,
							DeviceInfoManager.getAdsDeviceInfo());
					InvokeListener listener = new InvokeListener() {

						@Override
						public void onCallSuccess(long buzzID, Object object) {
							// The result is cast to a list of stores. Each returned store is
							// matched to a cached shop by both source id and source, and the
							// matched shop receives the external id and is written to the
							// database. An aisle-upload pass then runs once for every matched
							// store.
							ArrayList<ShopLocalStore> storeList = (ArrayList<ShopLocalStore>) object;

							for (ShopLocalStore store : storeList) {
								synchronized (getStoreList()) {
									for (ShopLocalStore shopLocalStore : getStoreList()) {
										if (store.getStoreSourceId().equals(
												shopLocalStore
														.getStoreSourceId())
												&& store.getStoreSource()
														.equals(shopLocalStore
																.getStoreSource())) {
											shopLocalStore
													.setExternalStoreSourceId(store
															.getExternalStoreSourceId());
											updateShopDirect(shopLocalStore);
											uploadStoresAislesIfNeeded();
											break;
										}
									}
								}
							}
						}

						@Override
						public void onCallNotSuccess(long arg0, String arg1) {
							Logger.log(
									"ERROR GetStoresExternalIdCall.onCallNotSuccess : "
											+ arg1, 1);
						}

						@Override
						public void onCancel() {
						}
					};

					GetStoresExternalIdCall call = new GetStoresExternalIdCall(
							listener);

					// From HONEYCOMB on, AsyncTask.execute runs tasks one at a time, so the
					// thread-pool executor is chosen to let this call run alongside other tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						call.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new BaseRequest[] { request });
					} else {
						call.execute(new BaseRequest[] { request });
					}
				} catch (Exception e) {
					Logger.log("ERROR updateExternalSourceIDs : "
							+ e.getMessage(), 1);
				}
			}
		}
	}

	/**
	 * Candidates are non-default, unmatched stores whose source is null or not the literal checked
	 * by isNotGoogleStore and whose latitude and longitude are both non-zero. One mapStore request
	 * is issued per candidate.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void mapStores() {

		if (!isStoreMappingInProgress && getStoreList() != null
				&& getStoreList().size() > 0) {
			isStoreMappingInProgress = true;
			final ArrayList<ShopLocalStore> storesToDecorate = new ArrayList<ShopLocalStore>();
			synchronized (getStoreList()) {
				for (ShopLocalStore store : getStoreList()) {
					if (store != null && isNotGoogleStore(store)
							&& !store.isMatched()
							&& store.getLatitude() != 0.0
							&& store.getLongitude() != 0.0) {
						storesToDecorate.add(store);
					}
				}
			}

			if (storesToDecorate.size() > 0) {
				// Counts outstanding requests. Every success or failure callback decrements it,
				// and the callback that brings it to zero clears isStoreMappingInProgress; the
				// cancel and finish callbacks do not change it.
				final AtomicInteger pendingStores = new AtomicInteger(
						storesToDecorate.size());
				MapStoreHelper helper = new MapStoreHelper(
						ShopperApp.getContext());
				MapStoreHelperListener listener = new MapStoreHelperListener() {

					@Override
					public void pdnMapStoreHelperDidCancel() {
					}

					@Override
					public void pdnMapStoreHelperDidSucceedForStore(
							ShopLocalStore inputStore,
							ArrayList<ShopLocalStore> stores) {
						try {
							// get the matching store (if it exists)
							ShopLocalStore matchedStore = null;
							if (stores != null && stores.size() > 0) {
								// Only the first returned store is used as the match.
								matchedStore = stores.get(0);
							}

							// get the store from the list of stores to decorate
							synchronized (getStoreList()) {
								for (ShopLocalStore shopLocalStore : getStoreList()) {
									// make sure ids match
									if (inputStore.getId() == shopLocalStore
											.getId()) {
										// Differing retailer names are combined, so a local
										// "Corner Mart" matched to "CM Foods" becomes "Corner Mart
										// (CM Foods)"; an equal name, ignoring case, stays as it
										// is.
										if (matchedStore != null) {
											String retailName = shopLocalStore
													.getRetailerName();
											if (!shopLocalStore
													.getRetailerName()
													.equalsIgnoreCase(
															matchedStore
																	.getRetailerName())) {
												retailName = String.format(
														"%s (%s)",
														shopLocalStore
																.getRetailerName(),
														matchedStore
																.getRetailerName());
											}
											shopLocalStore
													.setPhoneNumber(matchedStore
															.getPhoneNumber());
											shopLocalStore
													.setRetailerName(retailName);
											shopLocalStore
													.setStoreSourceId(matchedStore
															.getStoreSourceId());
											shopLocalStore
													.setStoreSource(matchedStore
															.getStoreSource());
											shopLocalStore.setZipCode(matchedStore
													.getZipCode());
											shopLocalStore
													.setExternalStoreSourceId(matchedStore
															.getExternalStoreSourceId());
											shopLocalStore
													.setStoreAddress(matchedStore
															.getStoreAddress());
											shopLocalStore.setCity(matchedStore
													.getCity());
										}

										// Original coordinates are recorded only for a shop not
										// yet marked as matched. The shop's own coordinates are
										// kept when it has them; otherwise the matched store's
										// originals are copied.
										if (!shopLocalStore.isMatched()) {
											// keep the original coordinates
											if (shopLocalStore
													.hasCoordinates()) {
												shopLocalStore
														.setOriginalLongitude(
																shopLocalStore
																		.getLongitude());
												shopLocalStore
														.setOriginalLatitude(
																shopLocalStore
																		.getLatitude());
											}

											else {
												shopLocalStore
														.setOriginalLongitude(matchedStore
																.getOriginalLongitude());
												shopLocalStore
														.setOriginalLatitude(matchedStore
																.getOriginalLatitude());
											}
										}

										// The shop is marked as matched even when no match came
										// back, so later mapStores calls no longer pick it.
										shopLocalStore.setIsMatched(true);
										ShopDal.updateShopDirect(shopLocalStore);

										ArrayList<String> defaultStoreAisleOrderList = null;
										ShopLocalStore defaultStore = ShopDal
												.getDefaultShop();
										if (defaultStore != null) {
											defaultStoreAisleOrderList = defaultStore
													.getAisleOrderList();
										}

										if (shopLocalStore != null
												&& shopLocalStore
														.isStoreFromSearch()) {
											compareAndUploadStoreAisleOrder(
													shopLocalStore,
													defaultStoreAisleOrderList);
										}

										break;
									}
								}
							}
						} catch (Exception e) {
							// not worrying about exception
						} finally {
							// Once every pending store has answered, the flag is cleared whether
							// the update succeeded or threw, so a later call can start mapping again.
							if (pendingStores.decrementAndGet() <= 0) {
								isStoreMappingInProgress = false;
							}
						}
					}


					@Override
					public void pdnMapStoreHelperDidFailForStore(
							ShopLocalStore store, Exception exception) {
						if (pendingStores.decrementAndGet() <= 0) {
							isStoreMappingInProgress = false;
						}
					}



					@Override
					public void pdnMapStoreHelperDidFinish() {
					}

				};

				helper.setMapStoreHelperListener(listener);

				for (ShopLocalStore store : storesToDecorate) {
					helper.mapStore(store);
				}
			} else {
				// nothing to map, so no listener will clear the flag
				isStoreMappingInProgress = false;
			}
		}
	}

	/**
	 * Returns the cached shop that matches on name plus address or phone. Otherwise an unmatched
	 * shop with id 0 is given the next free store id, marked uploaded and added. An unmatched shop
	 * with a non-zero id is returned unchanged without being inserted.
	 */
	public static ShopLocalStore getOrInsertShop(ShopLocalStore newShop) {
		if (newShop != null) {
			ShopLocalStore matchedStore = ShopDal.getShopByName(
					newShop.getStoreName(), newShop.getStoreAddress(),
					newShop.getPhoneNumber());

			if (matchedStore != null) {
				newShop = matchedStore;
			} else {
				FlurryAgent.onEvent("ADD_THIS_STORE_TO_MY_STORES");
				if (newShop.getId() == 0) {
					int storeID = getFirstAvailableStoreID();
					newShop.setStoreID(storeID);
					// Marking it uploaded keeps uploadStoresAislesIfNeeded from picking this shop.
					newShop.setUploaded(true);
					addShop(newShop);
				}
			}
		}

		return newShop;
	}

	/**
	 * Returns one more than the highest store id in the cache, so ids 1, 4 and 2 give 5. Gaps are
	 * not reused, and an empty or null cache gives 1.
	 */
	public static int getFirstAvailableStoreID() {
		Logger.log("getFirstAvailableStoreID started", 0);
		int firstStoreID = 1;

		if (getStoreList() != null) {
			synchronized (getStoreList()) {
				for (int i = 0; i < getStoreList().size(); i++) {
					ShopLocalStore synchShop = getStoreList().elementAt(i);
					if (synchShop != null
							&& synchShop.getStoreID() >= firstStoreID) {
						firstStoreID = synchShop.getStoreID() + 1;
					}
				}
			}
		}

		return firstStoreID;

	}

}
