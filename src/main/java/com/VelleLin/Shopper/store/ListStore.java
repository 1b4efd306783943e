/*
 * Persists shopping lists and their items in two SQLite tables through DataBaseHelper, mapping
 * each list row to a ListObj and each item row to a ListItemObj. Readers query the list table with
 * a fixed column array and convert each row with listObjectFromCursor. They then attach the shop
 * looked up by the stored storeId and load the items with getListItemsByListID. Writers build
 * ContentValues, run them inside a helper transaction and close the helper in finally; methods
 * that take a DataBaseHelper instead of a Context leave opening and closing to the caller. Most
 * methods log and swallow failures, so callers see null, -1, false or partial results rather than
 * exceptions.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.OldPriceBean;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.StoreItemPrice;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static-only data access for lists; item rows are tied to their list by the listID column and are
 * matched for update, delete and ID lookup by list ID plus a case-insensitive name.
 */
public class ListStore {

	private final static String listTableName = "ShopperList";
	/**
	 * Item table; its listID column holds the listid of the owning list row.
	 */
	public final static String listItemTableName = "ShopperListItem";

	/**
	 * Column names of the list table. Their positions in getListColumnNamesArray, not their
	 * declaration order, fix the cursor indexes read by listObjectFromCursor and the storeId index
	 * 19 used by the readers.
	 */
	private final static String lt_listid = "listid";
	private final static String lt_name = "name";
	private final static String lt_locationId = "locationId";
	private final static String lt_retailerId = "retailerId";
	private final static String lt_userId = "userId";
	/**
	 * Requested last in the column array but neither read by listObjectFromCursor nor written by
	 * contentValuesFromListObject.
	 */
	private final static String lt_listOfSubscribers = "listOfSubscribers";

	private final static String lt_username = "username";
	private final static String lt_lastModified = "lastModified";
	private final static String lt_lastLocalModified = "lastLocalModified";
	private final static String lt_dateCreated = "dateCreated";
	private final static String lt_absoluteListUserOrder = "absoluteListUserOrder";

	private final static String lt_associatedChecklistId = "associatedChecklistId";

	private final static String lt_itemCount = "itemCount";
	private final static String lt_uncheckedItemCount = "uncheckedItemCount";

	private final static String lt_listType = "listType";
	private final static String lt_sharedState = "sharedState";
	private final static String lt_listUpdateType = "listUpdateType";
	private final static String lt_lastSyncDate = "lastSyncDate";

	private final static String lt_nextListName = "nextListName";

	private final static String lt_remoteListID = "remoteListID";
	private final static String lt_storeId = "storeId";

	private final static String lt_isManaged = "isManaged";
	private final static String lt_listURL = "listURL";
	
	/**
	 * Written only by updateListItemsSort; contentValuesFromListObject leaves it out, so full-row
	 * updates keep the stored value.
	 */
	private final static String lt_sortOrder = "sortOrder";

	/**
	 * Column names of the item table; name is the key used, ignoring case, by updateListItem,
	 * deleteListItem and getListItemIDByListIDAndItemName.
	 */
	private final static String lit_listID = "listID";
	private final static String lit_dateCreated = "dateCreated";
	private final static String lit_lastModified = "lastModified";
	private final static String lit_absoluteUserOrder = "absoluteUserOrder";
	private final static String lit_absoluteStoreOrder = "absoluteStoreOrder";
	private final static String lit_note = "note";
	private final static String lit_name = "name";
	private final static String lit_nextListName = "nextListName";
	private final static String lit_quantity = "quantity";
	private final static String lit_price = "price";
	private final static String lit_unitOfMeasure = "unitOfMeasure";
	public final static String lit_productCatalogID = "productCatalogID";
	private final static String lit_isChecked = "isChecked";
	private final static String lit_UPC = "UPC";
	private final static String lit_brandName = "brandName";
	private final static String lit_listItemID = "listItemID";
	private final static String lit_couponID = "couponID";
	private final static String lit_couponSourceID = "couponSourceID";
	private final static String lit_couponType = "couponType";
	private final static String lit_couponValue = "couponValue";
	private final static String lit_couponExpiration = "couponExpiration";

	/**
	 * Taken only by updateList and insertList, so two of those never rewrite lists at the same
	 * time; the other writers do not take it.
	 */
	private final static ReentrantLock lock = new ReentrantLock();

	

	/**
	 * Loads every list of the given type with its shop and items, opening the helper and closing
	 * it in finally. An exception mid-scan is logged and the lists built so far are returned, so
	 * the result is never null but may be partial.
	 */
	public static Vector<ListObj> getLists(Context context, int listType) {
		Logger.log("ListStore.getLists START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		Cursor cursor;
		ListObj loItem;
		Vector<ListObj> loList = new Vector<ListObj>();

		try {
			db.openDataBase();
			// listType is an int, so concatenating it into the selection cannot break the SQL
			// text.
			cursor = db.executeQuery(listTableName, getListColumnNamesArray(),
					lt_listType + "=" + listType, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					loItem = listObjectFromCursor(cursor);
					// Index 19 is storeId in getListColumnNamesArray; listObjectFromCursor does
					// not read it, so the shop is attached here.
					loItem.setStore(ShopDal.getShopByID(cursor.getLong(19)));
					// Reuses the helper that is already open, so items load before the finally
					// block closes it.
					loItem.listItems = getListItemsByListID(db, loItem.getID());
					loList.add(loItem);
					cursor.moveToNext();
				}
				cursor.close();
				cursor = null;
				loItem = null;
			}

		} catch (Exception ex) {
			Logger.log("ListStore.getLists " + ex.getMessage(), 1);
		} finally {
			db.close();
		}
		Logger.log("ListStore.getLists END ", 0);

		return loList;
	}

	/**
	 * Same as the typed overload but with no type filter and no open or close, so the caller must
	 * open the helper beforehand and close it afterwards. Errors are logged with a stack trace and
	 * the partial result is returned.
	 */
	public static Vector<ListObj> getLists(DataBaseHelper db) {
		Logger.log("ListStore.getLists START ", 0);
		Cursor cursor;
		ListObj loItem;
		Vector<ListObj> loList = new Vector<ListObj>();

		try {
			cursor = db.executeQuery(listTableName,
					getListColumnNamesArray(), null, null, null, null,
					null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					loItem = listObjectFromCursor(cursor);
					loItem.setStore(ShopDal.getShopByID(cursor.getLong(19)));
					loItem.listItems = getListItemsByListID(db, loItem.getID());
					loList.add(loItem);
					cursor.moveToNext();
				}
				cursor.close();
				cursor = null;
				loItem = null;
			}

		} catch (Exception ex) {
			Logger.log("ListStore.getLists " + ex.getMessage(), 1);
			ex.printStackTrace();
		}
		Logger.log("ListStore.getLists END ", 0);

		return loList;
	}

	/**
	 * Returns the first list whose remoteListID equals syncListID, with shop and items, or null
	 * when no row matches or the query fails.
	 */
	public static ListObj getListByRemoteID(long syncListID, Context context) {
		Logger.log("ListStore.getListByRemoteID START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		Cursor cursor;
		ListObj loItem = null;

		try {
			db.openDataBase();
			cursor = db.executeQuery(listTableName,
					getListColumnNamesArray(),
					lt_remoteListID + "=" + syncListID, null, null, null, null);
			if (cursor != null) {
				// The count check avoids reading from an empty cursor, which would throw and be
				// logged as an error.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					loItem = listObjectFromCursor(cursor);
					loItem.setStore(ShopDal.getShopByID(cursor.getLong(19)));
					loItem.listItems = getListItemsByListID(db, loItem.getID());
				}
				cursor.close();
				cursor = null;
			}

		} catch (Exception ex) {
			Logger.log("ListStore.getListByRemoteID " + ex.getMessage(), 1);
		} finally {
			db.close();
		}
		Logger.log("ListStore.getListByRemoteID END ", 0);

		return loItem;
	}

	/**
	 * Same lookup as getListByRemoteID but keyed on the local listid.
	 */
	public static ListObj getListByID(long listid, Context context) {
		Logger.log("ListStore.getListByID START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		Cursor cursor;
		ListObj loItem = null;

		try {
			db.openDataBase();
			cursor = db.executeQuery(listTableName,
					getListColumnNamesArray(), lt_listid + "=" + listid, null,
					null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					loItem = listObjectFromCursor(cursor);
					loItem.setStore(ShopDal.getShopByID(cursor.getLong(19)));
					loItem.listItems = getListItemsByListID(db, loItem.getID());
				}
				cursor.close();
				cursor = null;
			}

		} catch (Exception ex) {
			Logger.log("ListStore.getListByID " + ex.getMessage(), 1);
		} finally {
			db.close();
		}
		Logger.log("ListStore.getListByID END ", 0);

		return loItem;
	}

	/**
	 * Reads every item row of one list, sorted by name ascending, through the caller's open
	 * helper. Returns null if the query yields no cursor or throws before the vector is created;
	 * an exception inside the loop returns the items read so far.
	 */
	public static Vector<ListItemObj> getListItemsByListID(DataBaseHelper db,
			long loListID) {
		Logger.log("ListStore.getListItemsByListID START ", 0);
		Cursor cursor;
		ListItemObj loListItem;
		Vector<ListItemObj> loList = null;

		try {
			cursor = db.executeQuery(
					listItemTableName,
					new String[] { lit_dateCreated, lit_listID,
							lit_lastModified, lit_absoluteUserOrder,
							lit_absoluteStoreOrder, lit_quantity,
							lit_unitOfMeasure, lit_productCatalogID, lit_note,
							lit_name, lit_nextListName, lit_price, lit_isChecked,
							lit_UPC, lit_listItemID, lit_couponID,
							lit_couponSourceID, lit_couponType,
							lit_couponValue, lit_couponExpiration,
							lit_brandName }, lit_listID + "=" + loListID, null,
					null, null, lit_name + " ASC");

			if (cursor != null) {
				loList = new Vector<ListItemObj>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					loListItem = new ListItemObj();
					// Indexes follow the column array above; index 1 (listID) is skipped because
					// the list ID is taken from the parameter further down.
					loListItem.DateCreated = cursor.getLong(0);
					loListItem.setLastModified(cursor.getInt(2));
					loListItem.AbsoluteUserOrder = cursor.getInt(3);
					loListItem.AbsoluteStoreOrder = cursor.getInt(4);
					loListItem.setQuantity(cursor.getFloat(5));
					loListItem.setUnitOfMeasure(cursor.getString(6));
					loListItem.setProductCatalogID(cursor.getInt(7));
					loListItem.setNote(cursor.getString(8));
					loListItem.setName(cursor.getString(9));
					loListItem.setNextListName(cursor.getString(10));
					loListItem.Price = cursor.getDouble(11);
					loListItem.setChecked(cursor.getInt(12) != 0);
					loListItem.setUPC(cursor.getString(13));
					loListItem.setID(cursor.getLong(14));
					loListItem.setCouponID(cursor.getString(15));
					loListItem.setCouponSourceID(cursor.getInt(16));
					loListItem.setCouponType(CouponType
							.getCouponType(cursor.getInt(17)));
					loListItem.setCouponValue(cursor.getFloat(18));
					// Expiration is stored as milliseconds with 0 for none, so a missing
					// expiration comes back as the epoch Date rather than null.
					loListItem.setCouponExpiration(new Date(cursor.getLong(19)));
					loListItem.setListID(loListID);
					// brandName is found by column name rather than by its position 20.
					loListItem.setBrandName(cursor.getString(cursor
							.getColumnIndex(lit_brandName)));
					loList.add(loListItem);
					cursor.moveToNext();
				}
				cursor.close();
				cursor = null;
			}

		} catch (Exception ex) {
			Logger.log("ListStore.getListItemsByListID " + ex.getMessage(), 1);
		}
		Logger.log("ListStore.getListItemsByListID END ", 0);

		return loList;
	}
	
	/**
	 * Collects one OldPriceBean per item row across all lists, so a product on three lists appears
	 * three times. The caller owns opening and closing the helper; on error the entries read so
	 * far are returned.
	 */
	public static ArrayList<OldPriceBean> findAllOldPrices(DataBaseHelper db){
		Logger.log("ListStore.findAllOldPrices START ", 0);
		Cursor cursor;
		ArrayList<OldPriceBean> oldPrices = new ArrayList<OldPriceBean>();

		try {
			cursor = db.executeQuery(
					listItemTableName,
					new String[] { lit_productCatalogID, lit_price}, 
					null, null,
					null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long productId = cursor.getLong(0);
					double price = cursor.getDouble(1);
					OldPriceBean oldPriceBean = new OldPriceBean(productId, price);
					oldPrices.add(oldPriceBean);
					cursor.moveToNext();
				}
				cursor.close();
			}

		} catch (Exception ex) {
			Logger.log("ListStore.findAllOldPrices " + ex.getMessage(), 1);
		}
		Logger.log("ListStore.findAllOldPrices END ", 0);
		return oldPrices;
	}

	/**
	 * Creates and inserts a new list with the given ID and name, type 1, creation date 0 and the
	 * default shop when one is returned. The in-memory object is returned even if the insert
	 * failed, since failures are only logged; it is null only if building it threw.
	 */
	public static ListObj insertNewList(String newListName, long newListId, 
			Context context) {
		Logger.log("ListStore.insertNewList START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		// Whole seconds since the epoch by integer division, e.g. 5999 ms becomes 5.
		long utcNow = new Date().getTime() / 1000;
		ListObj newList = null;

		try {
			db.openDataBase();
			db.dbBeginTransaction();

			newList = new ListObj(newListId, newListName);
			newList.setDateCreated(0);
			newList.setListType(1);
			newList.setLastLocalModified(utcNow);
			// This value lives only on the returned object, because contentValuesFromListObject
			// does not write sortOrder.
			newList.setItemsSortOrder(-1);
			// When no default shop comes back, the row gets storeId -1 from
			// contentValuesFromListObject.
			ShopLocalStore shop = ShopDal.getDefaultShopWithCreation();
			if (shop != null) {
				newList.setStore(shop);
			}

			db.insert(ListStore.listTableName, null,
					contentValuesFromListObject(newList));
			db.dbSetTransactionSuccessful();

		} catch (Exception ex) {
			Logger.log("ListStore.insertList " + ex.getMessage(), 1);
		} finally {
			db.dbEndTransaction();
			db.close();
		}
		Logger.log("ListStore.insertNewList END ", 0);

		return newList;
	}

	/**
	 * Reads the sortListsOption preference, which is stored as a string, and parses it; an absent
	 * value means 0, and a non-numeric one throws NumberFormatException to the caller.
	 */
	private static int readSortOption(Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String defaultSortOption = prefs.getString("sortListsOption",
				Integer.toString(0));

		return Integer.parseInt(defaultSortOption);
	}

	/**
	 * Rewrites a list row and replaces all of its items: the item rows are deleted and each
	 * in-memory item is reinserted with its listID forced to the list's ID. When the list has
	 * items its store must be non-null, since getStore().getId() is called per item; a null store
	 * throws, is logged, and the transaction is never marked successful.
	 */
	public static void updateList(ListObj ao_list, Context context) {
		Logger.log("ListStore.updateList START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;
		ListItemObj listItem;

		try {
			// Held across the whole rewrite and released in finally only after the transaction has
			// ended and the helper is closed.
			lock.lock();
			db.openDataBase();
			db.dbBeginTransaction();

			cv = contentValuesFromListObject(ao_list);

			db.update(ListStore.listTableName, cv, ListStore.lt_listid + "="
					+ ao_list.getID(), null);

			db.delete(listItemTableName, ListStore.lit_listID + "="
					+ ao_list.getID(), null);
			for (int i = 0; i < ao_list.listItems.size(); i++) {
				listItem = ao_list.listItems.elementAt(i);
				listItem.setListID(ao_list.getID());
				// insertListItem obtains the helper from the context again, runs its own begin/end
				// transaction, closes it in finally and also saves the shop's price for the item.
				insertListItem(listItem, ao_list.getStore().getId(), context);
			}
			db.dbSetTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.updateList " + ex.getMessage(), 1);
		} finally {
			db.dbEndTransaction();
			db.close();
			lock.unlock();
		}
		Logger.log("ListStore.updateList END ", 0);
	}

	/**
	 * Changes only the storeId of one list. Returns true unless an exception occurred, so it is
	 * also true when no row has that listid.
	 */
	public static boolean setStoreToList(long listId, long storeId, Context context) {
		Logger.log("ListStore.setStore START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;
		boolean updated = true;

		try {
			db.openDataBase();
			db.dbBeginTransaction();

			cv = new ContentValues();
			cv.put(lt_storeId, storeId);

			db.update(ListStore.listTableName, cv, ListStore.lt_listid + "="
					+ listId, null);

			db.dbSetTransactionSuccessful();

		} catch (Exception ex) {
			Logger.log("ListStore.setStore " + ex.getMessage(), 1);
			updated = false;
		} finally {
			db.dbEndTransaction();
			db.close();
		}
		Logger.log("ListStore.setStore END ", 0);
		return updated;
	}

	/**
	 * Rewrites every list column from the object except sortOrder and listOfSubscribers, leaving
	 * item rows untouched.
	 */
	public static void updateListDetails(ListObj ao_list, Context context) {
		Logger.log("ListStore.updateList START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;

		try {
			db.openDataBase();
			db.dbBeginTransaction();

			cv = contentValuesFromListObject(ao_list);

			db.update(ListStore.listTableName, cv, ListStore.lt_listid + "="
					+ ao_list.getID(), null);

			db.dbSetTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.updateList " + ex.getMessage(), 1);
			ex.printStackTrace();
		} finally {
			db.dbEndTransaction();
			db.close();
		}
		Logger.log("ListStore.updateList END ", 0);
	}
	
	/**
	 * Writes only the sortOrder column; this is the one path in this class that persists the items
	 * sort order.
	 */
	public static void updateListItemsSort(ListObj ao_list, Context context){
		Logger.log("updateListItemsSort.updateList START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;

		try {
			db.openDataBase();
			db.dbBeginTransaction();
					
			cv = new ContentValues();
			cv.put(lt_sortOrder, ao_list.getItemsSortOrder());
			
			db.update(ListStore.listTableName, cv, ListStore.lt_listid + "="
					+ ao_list.getID(), null);
			
			db.dbSetTransactionSuccessful();
			
		} catch (Exception ex) {
			Logger.log("updateListItemsSort.updateList " + ex.getMessage(), 1);
			ex.printStackTrace();
		} finally {
			db.dbEndTransaction();
			db.close();
		}
		
		Logger.log("updateListItemsSort.updateList END ", 0);
	}
	
	/**
	 * Variant for callers that already hold an open helper and, if they want one, a transaction;
	 * it neither opens, closes nor begins anything itself.
	 */
	public static void updateListDetails(ListObj ao_list, DataBaseHelper db) {
		Logger.log("ListStore.updateList START ", 0);
		ContentValues cv;

		try {
			cv = contentValuesFromListObject(ao_list);
			db.update(ListStore.listTableName, cv, ListStore.lt_listid + "="
					+ ao_list.getID(), null);
		} catch (Exception ex) {
			Logger.log("ListStore.updateList " + ex.getMessage(), 1);
		}
		Logger.log("ListStore.updateList END ", 0);
	}

	/**
	 * Moves a list to a new ID: the row stored under oldListID is overwritten with the new
	 * object's values, including its new listid, and its items are re-pointed to that ID. Both
	 * steps share one transaction, so they commit or roll back together.
	 */
	public static void updateNewList(ListObj bo_newList, long oldListID, Context context) {
		Logger.log("ListStore.updateNewList START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;

		try {
			db.openDataBase();
			db.dbBeginTransaction();
			// update list data
			cv = contentValuesFromListObject(bo_newList);
			db.update(ListStore.listTableName, cv, ListStore.lt_listid + "="
					+ oldListID, null);
			// update list item data
			cv = new ContentValues();
			cv.put(ListStore.lit_listID, bo_newList.getID());

			// Item rows still carrying oldListID are switched after the list row, e.g. items of
			// list 5 become items of list 42.
			db.update(ListStore.listItemTableName, cv, ListStore.lit_listID
					+ "=" + oldListID, null);

			db.dbSetTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.updateList " + ex.getMessage(), 1);
		} finally {
			db.dbEndTransaction();
			db.close();
		}
		Logger.log("ListStore.updateNewList END ", 0);
	}

	/**
	 * Changes only the name column. Returns true unless an exception occurred, including when no
	 * list matched.
	 */
	public static boolean renameList(long listID, String newlistName, Context context) {
		Logger.log("ListStore.renameList START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;
		boolean updated = true;

		try {
			db.openDataBase();
			db.dbBeginTransaction();

			cv = new ContentValues();
			cv.put(lt_name, newlistName);

			db.update(ListStore.listTableName, cv, ListStore.lt_listid + "="
					+ listID, null);

			db.dbSetTransactionSuccessful();

		} catch (Exception ex) {
			Logger.log("ListStore.updateList " + ex.getMessage(), 1);
			updated = false;
		} finally {
			db.dbEndTransaction();
			db.close();
		}
		Logger.log("ListStore.renameList END ", 0);
		return updated;
	}

	/**
	 * Inserts a list row and each of its items, returning the value from db.insert, or -1 on any
	 * exception. Items are linked with ao_list.getID(), not the returned value, which matches
	 * because contentValuesFromListObject writes that same ID into listid.
	 */
	public static long insertList(ListObj ao_list, Context context) {
		Logger.log("ListStore.insertList START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;
		long listID = -1;
		ListItemObj listItem;

		try {
			lock.lock();
			
			db.openDataBase();
			db.dbBeginTransaction();

			cv = contentValuesFromListObject(ao_list);
			listID = db.insert(listTableName, null, cv);
			for (int i = 0; i < ao_list.listItems.size(); i++) {
				listItem = ao_list.listItems.elementAt(i);
				listItem.setListID(ao_list.getID());
				// Falls back to the default shop, created if needed, when the list has none; the
				// store ID only decides whose item price insertListItem saves.
				insertListItem(listItem, ((ao_list.getStore() != null)?ao_list.getStore():
					ShopStore.getDefaultShopWithCreation(ShopperApp.getContext())).getId(), context);
			}
			db.dbSetTransactionSuccessful();

		} catch (Exception ex) {
			Logger.log("ListStore.insertList " + ex.getMessage(), 1);
			listID = -1;
		} finally {
			db.dbEndTransaction();
			db.close();
			lock.unlock();
		}
		Logger.log("ListStore.insertList END ", 0);
		return listID;
	}

	/**
	 * Inserts one item row and, when the shop with storeId has a price for the item's product,
	 * saves that price too. Both writes happen inside this method's transaction, and any failure
	 * in either is logged rather than passed to the caller.
	 */
	public static void insertListItem(ListItemObj ao_listItem, long storeId, Context context) {

		Logger.log("ListStore.insertListItem START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;

		try {
			db.openDataBase();
			db.beginTransaction();

			cv = new ContentValues();
			cv.put(lit_dateCreated, ao_listItem.DateCreated);
			cv.put(lit_listID, ao_listItem.listID);
			cv.put(lit_lastModified, ao_listItem.LastModified);
			cv.put(lit_absoluteUserOrder, ao_listItem.AbsoluteUserOrder);
			cv.put(lit_absoluteStoreOrder, ao_listItem.AbsoluteStoreOrder);
			cv.put(lit_quantity, ao_listItem.getQuantity());
			cv.put(lit_unitOfMeasure, ao_listItem.getUnitOfMeasure());
			cv.put(lit_productCatalogID, ao_listItem.getProductCatalogID());
			cv.put(lit_note, ao_listItem.getNote());
			cv.put(lit_name, ao_listItem.getName());
			cv.put(lit_nextListName, ao_listItem.getNextListName());
			cv.put(lit_isChecked, ao_listItem.getChecked());
			cv.put(lit_UPC, ao_listItem.getUPC());
			cv.put(lit_brandName, ao_listItem.getBrandName());

			cv.put(lit_couponID, ao_listItem.getCouponID());
			cv.put(lit_couponSourceID, ao_listItem.getCouponSourceID());
			cv.put(lit_couponType, ao_listItem.getCouponType().getValue());
			cv.put(lit_couponValue, ao_listItem.getCouponValue());
			// A null expiration is stored as 0, which getListItemsByListID turns into the epoch
			// Date.
			if (ao_listItem.getCouponExpiration() != null) {
				cv.put(lit_couponExpiration, ao_listItem.getCouponExpiration()
						.getTime());
			} else {
				cv.put(lit_couponExpiration, 0);
			}

			long result = db.insert(listItemTableName, null, cv);
			// A -1 from insert is turned into an exception so the transaction is not marked
			// successful and the price step is skipped.
			if (result == -1)
				throw new Exception();

			// persist the item price of the store
			ShopLocalStore shop = ShopDal.getShopByID(storeId);
			if (shop != null) {
				StoreItemPrice itemPrice = shop.getStoreItemPrice(ao_listItem
						.getProductCatalogID());
				if (itemPrice != null) {
					ShopItemPriceStore.updateOrInsertPrice(itemPrice, context);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.insertListItem " + ex.getMessage(), 1);

		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.log("ListStore.insertListItem END ", 0);
	}

	/**
	 * Deletes the list row and then all item rows with its ID in one transaction, so either both
	 * go or neither does.
	 */
	public static void deleteList(ListObj ao_list, Context context) {

		Logger.log("ListStore.deleteList START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);

		try {
			db.openDataBase();
			db.dbBeginTransaction();

			db.delete(listTableName, ListStore.lt_listid + "="
					+ ao_list.getID(), null);
			db.delete(listItemTableName, ListStore.lit_listID + "="
					+ ao_list.getID(), null);

			db.dbSetTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.deleteList " + ex.getMessage(), 1);
		} finally {
			db.dbEndTransaction();
			db.close();

		}
		Logger.log("ListStore.deleteList END ", 0);
	}

	/**
	 * Overwrites every item row in the item's list whose name equals oldName ignoring case, so a
	 * rename passes the previous name; all matching rows get the same values. For example oldName
	 * it's is matched as the literal 'it''s', and a null oldName as the text null. It then saves
	 * the shop's price for the product, as insertListItem does.
	 */
	public static void updateListItem(ListItemObj bo_listItem, String oldName, long storeId, Context context) {

		Logger.log("ListStore.updateListItem START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues cv;

		try {
			db.openDataBase();
			db.beginTransaction();

			cv = new ContentValues();
			cv.put(lit_dateCreated, bo_listItem.DateCreated);
			cv.put(lit_listID, bo_listItem.listID);
			cv.put(lit_lastModified, bo_listItem.LastModified);
			cv.put(lit_absoluteUserOrder, bo_listItem.AbsoluteUserOrder);
			cv.put(lit_absoluteStoreOrder, bo_listItem.AbsoluteStoreOrder);
			cv.put(lit_quantity, bo_listItem.getQuantity());
			cv.put(lit_unitOfMeasure, bo_listItem.getUnitOfMeasure());
			cv.put(lit_productCatalogID, bo_listItem.getProductCatalogID());
			cv.put(lit_note, bo_listItem.getNote());
			cv.put(lit_name, bo_listItem.getName());
			cv.put(lit_nextListName, bo_listItem.getNextListName());
			cv.put(lit_isChecked, bo_listItem.getChecked());
			cv.put(lit_UPC, bo_listItem.getUPC());
			cv.put(lit_couponID, bo_listItem.getCouponID());
			cv.put(lit_couponSourceID, bo_listItem.getCouponSourceID());
			cv.put(lit_couponType, bo_listItem.getCouponType().getValue());
			cv.put(lit_couponValue, bo_listItem.getCouponValue());
			cv.put(lit_brandName, bo_listItem.getBrandName());
			if (bo_listItem.getCouponExpiration() != null) {
				cv.put(lit_couponExpiration, bo_listItem.getCouponExpiration()
						.getTime());
			} else {
				cv.put(lit_couponExpiration, 0);
			}

			// quotes in the name are doubled to keep the SQL literal intact
			db.update(listItemTableName, cv, ListStore.lit_listID + "="
					+ bo_listItem.getListID() + " AND " + ListStore.lit_name
					+ "='" + String.valueOf(oldName).replace("'", "''")
					+ "' COLLATE NOCASE", null);

			// persist the item price of the store
			ShopLocalStore shop = ShopDal.getShopByID(storeId);
			if (shop != null) {
				StoreItemPrice itemPrice = shop.getStoreItemPrice(bo_listItem
						.getProductCatalogID());
				if (itemPrice != null) {
					ShopItemPriceStore.updateOrInsertPrice(itemPrice, context);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.updateListItem " + ex.getMessage(), 1);

		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.log("ListStore.updateListItem END ", 0);
	}

	/**
	 * Returns the listItemID of the first item in the list whose name matches ignoring case, or -1
	 * when none matches or the query fails. With no match, getLong on the empty cursor throws, is
	 * caught and ends in -1. It opens the caller's helper and closes it in finally, so the helper
	 * is closed on return.
	 */
	public static long getListItemIDByListIDAndItemName(long listID,
			String itemName, DataBaseHelper db) {

		Logger.log("ListStore.getListItemIDByListIDAndItemName START ", 0);
		long listItemID;
		Cursor cursor = null;
		
		try {
			db.openDataBase();
			// quotes in the name are doubled to keep the SQL literal intact
			cursor = db.executeQuery(ListStore.listItemTableName,
					new String[] { ListStore.lit_listItemID },
					ListStore.lit_listID + "=" + listID + " AND "
							+ ListStore.lit_name + "='"
							+ String.valueOf(itemName).replace("'", "''")
							+ "' COLLATE NOCASE",
					null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				listItemID = cursor.getLong(0);
				cursor.close();
				// Nulling the cursor stops finally from closing it twice; the return still runs
				// finally, which closes the helper, but skips the END log.
				cursor = null;
				return listItemID;
			}
		} catch (Exception ex) {
			Logger.log("ListStore.getListItemIDByListIDAndItemName " + ex.getMessage(), 1);
		} finally{
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		Logger.log("ListStore.getListItemIDByListIDAndItemName END ", 0);

		return -1;
	}

	/**
	 * Deletes every item row in the list whose name matches ignoring case, so rows differing only
	 * in letter case are all removed.
	 */
	public static void deleteListItem(String itemName, long listID, Context context) {

		Logger.log("ListStore.deleteListItem START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);

		try {
			db.openDataBase();
			db.beginTransaction();

			// quotes in the name are doubled to keep the SQL literal intact
			db.delete(listItemTableName, ListStore.lit_listID + "=" + listID
					+ " AND " + ListStore.lit_name + "='"
					+ String.valueOf(itemName).replace("'", "''")
					+ "' COLLATE NOCASE", null);

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.deleteListItem " + ex.getMessage(), 1);

		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.log("ListStore.deleteListItem END ", 0);
	}

	/**
	 * Empties both tables in one transaction.
	 */
	public static void deleteAll(Context context) {
		Logger.log("ListStore.deleteAll START ", 0);
		DataBaseHelper db = DataBaseHelper.getInstance(context);

		try {
			db.openDataBase();
			db.beginTransaction();

			db.delete(listTableName, null, null);
			db.delete(listItemTableName, null, null);

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.deleteAll " + ex.getMessage(), 1);

		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.log("ListStore.deleteAll END ", 0);
	}

	/**
	 * Gives every list whose storeId matches no shop the default shop, rewriting each such row
	 * through the caller's helper inside one transaction. The helper must already be open; this
	 * method ends the transaction but does not close the helper.
	 */
	public static void setDefaultStoreToAllLists(DataBaseHelper db) {
		Logger.log("ListStore.setDefaultStoreToAllLists START ", 0);

		try {
			ListObj loItem;
			
			db.beginTransaction();

			ShopLocalStore defaultShop = ShopDal.getDefaultShopWithCreation();

			Cursor c = db.executeQuery(ListStore.listTableName,
					getListColumnNamesArray(), null, null, null, null,
					null);
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					loItem = ListStore.listObjectFromCursor(c);
					// Lookup goes through the supplied helper, so it reads the same open database
					// that the rewrite uses.
					ShopLocalStore shop = ShopStore.getShopByID(c.getLong(19), db);
					if (shop == null){
						loItem.setStore(defaultShop);
						// Items are not loaded for these objects, which does not matter because
						// this update writes only the list table.
						updateListDetails(loItem, db);
					}
					
					c.moveToNext();
				}
				c.close();
			}

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log("ListStore.setDefaultStoreToAllLists " + ex.getMessage(), 1);

		} finally {
			db.endTransaction();
		}
		Logger.log("ListStore.setDefaultStoreToAllLists END ", 0);
	}

	/**
	 * The order of this array fixes every cursor index used for list rows: 19 is storeId, 20
	 * isManaged, 21 listURL, 22 sortOrder and 23 listOfSubscribers. Inserting a column anywhere
	 * but the end shifts all later indexes.
	 */
	protected static String[] getListColumnNamesArray() {
		return new String[] { ListStore.lt_listid, ListStore.lt_name,
				ListStore.lt_locationId, ListStore.lt_retailerId,
				ListStore.lt_userId,
				ListStore.lt_username, ListStore.lt_lastModified,
				ListStore.lt_lastLocalModified, ListStore.lt_dateCreated,
				ListStore.lt_absoluteListUserOrder,
				ListStore.lt_associatedChecklistId, ListStore.lt_itemCount,
				ListStore.lt_uncheckedItemCount, ListStore.lt_listType,
				ListStore.lt_sharedState, ListStore.lt_listUpdateType,
				ListStore.lt_lastSyncDate, ListStore.lt_nextListName,
				ListStore.lt_remoteListID,
				ListStore.lt_storeId, ListStore.lt_isManaged,
				ListStore.lt_listURL, ListStore.lt_sortOrder,
				ListStore.lt_listOfSubscribers };
	}

	/**
	 * Reads the cursor by position and skips 19 (storeId) and 23, so the returned object has no
	 * shop and no items until the caller attaches them.
	 */
	protected static ListObj listObjectFromCursor(Cursor loItemCursor) {
		ListObj newListObj;

		newListObj = new ListObj();
		newListObj.setListID(loItemCursor.getLong(0)); // lt_listid
		newListObj.setName(loItemCursor.getString(1)); // lt_name
		newListObj.setLocID(loItemCursor.getLong(2)); // lt_locationId
		newListObj.setBrandID(loItemCursor.getLong(3)); // lt_retailerId
		newListObj.setOwnerID(loItemCursor.getLong(4)); // lt_userId
		newListObj.setOwnerName(loItemCursor.getString(5)); // lt_username
		newListObj.setLastModified(loItemCursor.getLong(6)); // lt_lastModified
		newListObj.setLastLocalModified(loItemCursor.getLong(7)); // lt_lastLocalModified

		newListObj.setDateCreated(loItemCursor.getLong(8)); // lt_dateCreated
		newListObj.setAbsoluteListUserOrder(loItemCursor.getInt(9)); // lt_absoluteListUserOrder
		newListObj
				.setAssociatedChecklistId(loItemCursor.getLong(10)); // lt_associatedChecklistId
		newListObj.setItemCount(loItemCursor.getLong(11)); // lt_itemCount
		newListObj
				.setUncheckedItemCount(loItemCursor.getLong(12)); // lt_uncheckedItemCount

		newListObj.setListType(loItemCursor.getInt(13)); // lt_listType
		newListObj.setSharedState(loItemCursor.getInt(14)); // lt_sharedState
		newListObj.setListUpdateType(loItemCursor.getInt(15)); // lt_listUpdateType
		newListObj.setLastSyncDate(loItemCursor.getLong(16)); // lt_lastSyncDate

		newListObj.setNextListName(loItemCursor.getString(17)); // lt_nextListName
		newListObj.setRemoteListID(loItemCursor.getLong(18)); // lt_remoteListID
		// Only the stored value 1 counts as managed; 0, 2 or -1 all read as false.
		newListObj.setManaged(loItemCursor.getInt(20) == 1);
		newListObj.setListURL(loItemCursor.getString(21));
		newListObj.setItemsSortOrder(loItemCursor.getInt(22));
		return newListObj;
	}

	/**
	 * Builds the full list row, including listid, for both inserts and updates. sortOrder and
	 * listOfSubscribers are not included, so updates keep whatever those columns already hold.
	 */
	protected static ContentValues contentValuesFromListObject(ListObj nListObj) {
		ContentValues cv = new ContentValues();
		cv.put(ListStore.lt_listid, nListObj.getID());
		cv.put(ListStore.lt_name, nListObj.getName());
		cv.put(ListStore.lt_locationId, nListObj.getLocID());
		cv.put(ListStore.lt_retailerId, nListObj.getBrandID());
		cv.put(ListStore.lt_userId, nListObj.getOwnerID());
		cv.put(ListStore.lt_username, nListObj.getOwnerName());
		cv.put(ListStore.lt_lastModified, nListObj.getLastModified());
		cv.put(ListStore.lt_lastLocalModified,
				nListObj.getLastLocalModified());

		cv.put(ListStore.lt_dateCreated, nListObj.getDateCreated());
		cv.put(ListStore.lt_absoluteListUserOrder,
				nListObj.getAbsoluteListUserOrder());
		cv.put(ListStore.lt_associatedChecklistId,
				nListObj.getAssociatedChecklistId());
		cv.put(ListStore.lt_itemCount, nListObj.getItemCount());
		cv.put(ListStore.lt_uncheckedItemCount,
				nListObj.getUnCheckedItemsCount());

		cv.put(ListStore.lt_listType, nListObj.getListType());
		cv.put(ListStore.lt_sharedState, nListObj.getSharedState());
		cv.put(ListStore.lt_listUpdateType, nListObj.getListUpdateType());
		cv.put(ListStore.lt_lastSyncDate, nListObj.getLastSyncDate());

		cv.put(ListStore.lt_nextListName, nListObj.getNextListName());
		cv.put(ListStore.lt_remoteListID, nListObj.getRemoteListID());

		// -1 is stored when the list has no shop.
		long storeId = -1;
		if (nListObj.getStore() != null) {
			storeId = nListObj.getStore().getId();
		}
        cv.put(ListStore.lt_storeId, storeId);
		cv.put(ListStore.lt_isManaged, nListObj.getIsManaged());
		cv.put(ListStore.lt_listURL, nListObj.getListURL());
		return cv;
	}

}
