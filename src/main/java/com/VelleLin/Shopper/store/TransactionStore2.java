/*
 * Queues pending list changes and item changes in the SQLite table ItemTransaction and hands them
 * out in batches. Each row is either a list update, stored with no itemID, or an item transaction
 * tied to a local list id. getPendingTransactions turns up to 10 queued rows into ListUpdate or
 * ItemTransaction beans and flags those rows with transactionID 1. deleteFirstTransaction later
 * removes exactly the flagged rows, so it depends on that earlier call. Methods taking a Context
 * get the helper from DataBaseHelper.getInstance and close whatever they open in a finally block,
 * and every database error is logged rather than thrown.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ItemTransaction;
import com.ValsaRel.common.beans.ListUpdate;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

/**
 * All members are static and the class keeps no state of its own; the only state shared between
 * calls lives in the table rows, chiefly the transactionID flag.
 */
public class TransactionStore2 {

	/**
	 * Every query, insert, update and delete here targets this one table, so list updates and item
	 * transactions share the same set of columns.
	 */
	private static final String itemTransactionTableName = "ItemTransaction";

	/**
	 * Package-visible, unlike the other column names. It holds the batch flag:
	 * getPendingTransactions resets it to 0 on every row, then sets 1 on the rows it returns, and
	 * deleteFirstTransaction and patchDuplicatedListDeleteTransactions act only on rows holding 1.
	 */
	static final String it_transactionID = "transactionID";
	/**
	 * Local list id, written on both kinds of row: item rows take it from the nListID argument and
	 * list rows from getListUuid.
	 */
	private static final String it_listID = "listID";
	/**
	 * Server-side list id. Only list-update inserts write it, and updateRemoteListID can later set
	 * it on every row of a local list, item rows included.
	 */
	private static final String it_remoteListID = "remoteListID";
	/**
	 * getPendingTransactions reads a row back as a ListUpdate when this column is null; the
	 * list-update inserts never put this column.
	 */
	private static final String it_itemID = "itemID";
	private static final String it_itemTransactionType = "itemTransactionType";
	private static final String it_name = "name";
	private static final String it_qty = "qty";
	private static final String it_unitOfMeasure = "unitOfMeasure";
	private static final String it_nextItemName = "nextItemName";
	private static final String it_parentCategoryArray = "parentCategoryArray";
	private static final String it_isChecked = "isChecked";
	private static final String it_note = "note";
	private static final String it_lastModified = "lastModified";
	private static final String it_couponID = "couponID";
	private static final String it_couponSourceID = "couponSourceID";
	private static final String it_couponType = "couponType";
	private static final String it_couponValue = "couponValue";
	private static final String it_couponExpiration = "couponExpiration";

	private static final String it_absoluteUserOrder = "absoluteUserOrder";
	private static final String it_absoluteStoreOrder = "absoluteStoreOrder";
	private static final String it_upc = "upc";
	private static final String it_brandName = "brandName";

	private static final String it_isManaged = "isManaged";
	private static final String it_listType = "listType";
	private static final String it_listURL = "listURL";

	/**
	 * Reports whether the queue holds any row for the local list id. With anyTransaction true
	 * every row counts. With false only rows whose transactionID is 0 count, so rows in the batch
	 * last handed out are ignored. Returns false on an empty result or on any exception.
	 */
	public static boolean isListExistsInNextTransactionQueue(long listID,boolean anyTransaction, Context context) {

		Logger.log("TransactionStore2.isListExistsInNextTransactionQueue START ", 0);

		boolean result = false;
		Cursor cursor = null;

		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

		try {

			dataBaseHelper.openDataBase();

			// The long id is concatenated straight into the WHERE text; for example, id 42 with
			// anyTransaction false gives "listID=42 AND transactionID = 0".
			if(anyTransaction)
				cursor = dataBaseHelper.executeQuery(itemTransactionTableName, new String[] { it_listID }, it_listID + "=" + listID, null,
						null, null, null);
			else
				cursor = dataBaseHelper.executeQuery(itemTransactionTableName, new String[] { it_listID }, it_listID + "=" + listID + " AND " + it_transactionID + " = 0", null,
					null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				// Only the row count matters; the projected listID value is never read.
				if (cursor.getCount() > 0)
					result = true;
				cursor.close();
			}

		} catch (Exception e) {
			Logger.log("TransactionStore2.isListExistsInNextTransactionQueue "
					+ e.getMessage(), 1);
		}

		finally {

			// Closes the shared helper on every path, including after an exception.
			dataBaseHelper.close();
		}

		Logger.log("TransactionStore2.isListExistsInNextTransactionQueue END ", 0);

		return result;
	}

    /**
     * Runs the same test as isListExistsInNextTransactionQueue but compares the argument with
     * remoteListID. It therefore finds rows only once a list update was inserted with a server id,
     * or once updateRemoteListID filled one in.
     */
    public static boolean isRemoteListExistsInNextTransactionQueue(long listID,boolean anyTransaction, Context context) {

        Logger.log("TransactionStore2.isRemoteListExistsInNextTransactionQueue START ", 0);

        boolean result = false;
        Cursor cursor = null;

        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

        try {

            dataBaseHelper.openDataBase();

            // The projection still names listID, but that does not affect the count that decides
            // the result.
            if(anyTransaction)
                cursor = dataBaseHelper.executeQuery(itemTransactionTableName, new String[] { it_listID }, it_remoteListID + "=" + listID, null,
                        null, null, null);
            else
                cursor = dataBaseHelper.executeQuery(itemTransactionTableName, new String[] { it_listID }, it_remoteListID + "=" + listID + " AND " + it_transactionID + " = 0", null,
                        null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                    result = true;
                cursor.close();
            }

        } catch (Exception e) {
            Logger.log("TransactionStore2.isRemoteListExistsInNextTransactionQueue "
                    + e.getMessage(), 1);
        }

        finally {

            dataBaseHelper.close();
        }

        Logger.log("TransactionStore2.isRemoteListExistsInNextTransactionQueue END ", 0);

        return result;
    }

	/**
	 * Returns true when the table holds at least one row of any kind with any flag, including rows
	 * already flagged as the current batch. Returns false when the table is empty or the query
	 * fails.
	 */
	public static boolean hasItemsForUpdate(Context context) {

		Logger.log("TransactionStore2.hasItemsForUpdate START ", 0);

		boolean returnValue = false;
		Cursor cursor = null;

		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

		try {

			dataBaseHelper.openDataBase();

				// Of this long projection only getCount is used; no column value is read.
				cursor = dataBaseHelper.executeQuery(itemTransactionTableName, new String[] { it_absoluteStoreOrder, it_absoluteUserOrder,
						it_isChecked, it_itemID, it_itemTransactionType,
						it_lastModified, it_listID, it_name, it_nextItemName, it_note,
						it_parentCategoryArray, it_qty,it_transactionID,it_unitOfMeasure, it_upc, it_brandName}, null, null, null, null, null);

			if (cursor != null) {

				cursor.moveToFirst();

				if (cursor.getCount() > 0)
					returnValue = true;

				cursor.close();
			}

		} catch (Exception e) {
			Logger.log("TransactionStore2.hasItemsForUpdate "
					+ e.getMessage(), 1);
		}

		finally {

			dataBaseHelper.close();
		}

		Logger.log("TransactionStore2.hasItemsForUpdate END ", 0);

		return returnValue;
	}

	/**
	 * Builds the next batch of up to 10 rows. A row comes back as a ListUpdate when itemID is null
	 * and as an ItemTransaction otherwise, so the raw Vector mixes both types and callers tell
	 * them apart with instanceof. The returned rows are then flagged 1, so a later
	 * deleteFirstTransaction removes exactly this batch, unless another call here resets and
	 * reflags in between.
	 */
	public static Vector getPendingTransactions(Context context)
	{
        Logger.log("TransactionStore2.getPendingUpdates START ", 0);

        Vector      rtnVector = new Vector();
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
        Cursor cursor = null;

        try {

            dataBaseHelper.openDataBase();

            // mark every queued transaction as pending again, then take up to 10 of them
            ContentValues cv = new ContentValues();
            cv.put(it_transactionID, 0);
            // Because of this reset, a batch flagged by an earlier call but never deleted goes
            // back into the queue and may be handed out again.
            dataBaseHelper.update(itemTransactionTableName, cv ,null,null);

            // rowid is fetched with the data columns so that exactly the returned rows can be
            // flagged afterwards. The filter on transactionID 0 matches every row after the reset
            // above, and the last argument caps the batch at 10.
            cursor = dataBaseHelper.executeQuery(itemTransactionTableName, new String[] { "rowid", it_absoluteStoreOrder, it_absoluteUserOrder,
                            it_isChecked, it_itemID, it_itemTransactionType,
                            it_lastModified, it_listID, it_remoteListID, it_name, it_nextItemName, it_note,
                            it_parentCategoryArray, it_qty,it_transactionID,it_unitOfMeasure, it_isManaged, it_listType, it_listURL,
                            it_couponID,it_couponSourceID, it_couponType,it_couponValue, it_couponExpiration, it_upc, it_brandName}, it_transactionID + " = 0",
                    null, null, null, null, 10);

            if (cursor != null) {
                cursor.moveToFirst();

                int cnt = cursor.getCount();
                String whereClause = "";

                if (cnt > 0) {
                    while (!cursor.isAfterLast()) {
                        // The row kind is chosen by itemID: null means a list-level change, and
                        // any value means an item change.
                        if (cursor.isNull(cursor
                                .getColumnIndex(it_itemID))) {
                            ListUpdate listUpdate = new ListUpdate();

                            // listUuid takes the local listID column, while listId takes the
                            // remoteListID column.
                            listUpdate.setListUuid(cursor.getLong(cursor
                                    .getColumnIndex(it_listID)));
                            listUpdate.setListId(cursor.getLong(cursor
                                    .getColumnIndex(it_remoteListID)));
                            listUpdate.setLastModified(cursor.getLong(cursor
                                    .getColumnIndex(it_lastModified)));
                            listUpdate.setListUpdateType(cursor.getInt(cursor
                                    .getColumnIndex(it_itemTransactionType)));
                            // Location and retailer are not stored in this table, so both are set
                            // to 0 on every ListUpdate.
                            listUpdate.setLocationId(0);
                            listUpdate.setName(cursor.getString(cursor
                                    .getColumnIndex(it_name)));
                            listUpdate.setNextListName(cursor.getString(cursor
                                    .getColumnIndex(it_nextItemName)));
                            listUpdate.setRetailerId(0);
                            // The filter on transactionID 0 means the value read here, and in the
                            // ItemTransaction branch below, is always 0.
                            listUpdate.setTransactionId(cursor
                                    .getLong(cursor
                                            .getColumnIndex(it_transactionID)));

                            // isManaged is stored as an integer, and only exactly 1 maps to true.
                            listUpdate.setManaged(cursor.getInt(cursor.getColumnIndex(it_isManaged)) == 1);
                            listUpdate.setListType(cursor.getInt(cursor.getColumnIndex(it_listType)));
                            listUpdate.setListURL(cursor.getString(cursor.getColumnIndex(it_listURL)));


                            rtnVector.add(listUpdate);

                        }
                        else {
                            ItemTransaction itemTransaction = new ItemTransaction();

                            itemTransaction.setListID(cursor
                                    .getLong(cursor
                                            .getColumnIndex(it_listID)));
                            itemTransaction.setAbsoluteStoreOrder(cursor
                                    .getInt(cursor
                                            .getColumnIndex(it_absoluteStoreOrder)));
                            itemTransaction.setAbsoluteUserOrder(cursor
                                    .getInt(cursor
                                            .getColumnIndex(it_absoluteUserOrder)));
                            // isChecked uses a looser test than isManaged: any non-zero value maps
                            // to true.
                            itemTransaction.setIsChecked(cursor.getInt(cursor
                                    .getColumnIndex(it_isChecked)) != 0);
                            itemTransaction.setItemID(cursor.getInt(cursor
                                    .getColumnIndex(it_itemID)));
                            itemTransaction.setItemTransactionType(cursor
                                    .getInt(cursor
                                            .getColumnIndex(it_itemTransactionType)));
                            itemTransaction.setLastModified(cursor.getLong(cursor
                                    .getColumnIndex(it_lastModified)));
                            itemTransaction.setName(cursor.getString(cursor
                                    .getColumnIndex(it_name)));
                            itemTransaction.setNextItemName(cursor.getString(cursor
                                    .getColumnIndex(it_nextItemName)));
                            itemTransaction.setNote(cursor.getString(cursor
                                    .getColumnIndex(it_note)));
                            itemTransaction.setParentCategoryArray(cursor
                                    .getString(cursor
                                            .getColumnIndex(it_parentCategoryArray)));
                            itemTransaction.setQty(cursor.getFloat(cursor
                                    .getColumnIndex(it_qty)));
                            itemTransaction.setUnitOfMeasure(cursor.getString(cursor
                                    .getColumnIndex(it_unitOfMeasure)));
                            itemTransaction.setTransactionId(cursor
                                    .getLong(cursor
                                            .getColumnIndex(it_transactionID)));

                            itemTransaction.setCouponID(cursor
                                    .getString(cursor
                                            .getColumnIndex(it_couponID)));
                            itemTransaction.setCouponSourceID(cursor
                                    .getInt(cursor
                                            .getColumnIndex(it_couponSourceID)));
                            itemTransaction.setCouponType(cursor
                                    .getString(cursor
                                            .getColumnIndex(it_couponType)));
                            itemTransaction.setCouponValue(cursor
                                    .getFloat(cursor
                                            .getColumnIndex(it_couponValue)));
                            itemTransaction.setCouponExpiration(cursor
                                    .getLong(cursor
                                            .getColumnIndex(it_couponExpiration)));

                            itemTransaction.setUpc(cursor.getString(cursor
                                    .getColumnIndex(it_upc)));

                            itemTransaction.setBrandName(cursor.getString(cursor
                                     .getColumnIndex(it_brandName)));

                            rtnVector.add(itemTransaction);
                        }
                        // Builds a comma list of rowids in which the first id gets no leading
                        // comma; for example, rowids 4, 7 and 9 give "4,7,9".
                        if (whereClause == "")
                            whereClause = whereClause + cursor.getLong(cursor.getColumnIndex("rowid"));
                        else
                            whereClause = whereClause + "," + cursor.getLong(cursor.getColumnIndex("rowid"));
                        cursor.moveToNext();
                    }
                }

                cursor.close();

                // An empty list means no row was read, and then no flagging update is issued.
                if(whereClause != "") {
                    cv = new ContentValues();
                    cv.put(it_transactionID, 1);
                    // The flag is set by rowid, as in "rowId in (4,7,9)", so every row other than
                    // those just read keeps the 0 from the reset.
                    dataBaseHelper.update(itemTransactionTableName, cv, "rowId in (" + whereClause + ")", null);
                }
            }

        } catch (Exception e) {
            // If the exception comes after the reset but before the flagging update, every row is
            // left at 0 and the partly filled vector is still returned.
            Logger.log("TransactionStore2.getItemUpdatesForList " + e.getMessage(), 1);
        }

        finally {

            dataBaseHelper.close();
        }

        Logger.log("TransactionStore2.getItemUpdatesForList END ", 0);

	    return rtnVector;
	}

	/**
	 * Queues a list update followed by each of its item transactions. The list row is written
	 * through the helper overload inside this method's transaction. Each item goes through the
	 * Context overload, which gets the helper from getInstance and opens, begins, ends and closes
	 * on its own.
	 */
	public static void insertListUpdate(ListUpdate listUpdate, Context context) {

		Logger.log("TransactionStore2.insertListUpdate START ", 0);

		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

		try {

			dataBaseHelper.openDataBase();
			dataBaseHelper.beginTransaction();

			// The helper overload catches its own exceptions, so a failed list insert does not
			// reach the catch below, and the transaction is still marked successful.
			insertListUpdate(listUpdate, dataBaseHelper);

			// Items are stored with listUpdate.getListUuid as their listID, not with their own
			// getListID.
			if(listUpdate.getItemTransactionArray().size() > 0)
				for(int i = 0; i < listUpdate.getItemTransactionArray().size(); i++)
					insertItemTransaction(listUpdate.getListUuid(), (ItemTransaction)listUpdate.getItemTransactionArray().elementAt(i), context);

			dataBaseHelper.setTransactionSuccessful();
		}

		catch (Exception e) {
			Logger.log("TransactionStore2.insertListUpdate " + e.getMessage(), 1);
		}

		finally {
			dataBaseHelper.endTransaction();
			dataBaseHelper.close();
		}

		Logger.log("TransactionStore2.insertListUpdate END ", 0);
	}

    /**
     * Writes one list-update row using the caller's already open helper and transaction, and
     * neither opens nor closes it. itemID and the item-only columns are left out, which is what
     * marks the row as a list update when read back. Exceptions are logged and not rethrown, so
     * callers cannot tell that the insert failed.
     */
    public static void insertListUpdate(ListUpdate listUpdate, DataBaseHelper dataBaseHelper) {

        Logger.log("TransactionStore2.insertListUpdate START ", 0);

        try {
            // insert List Update
            ContentValues cv = new ContentValues();
            // The bean's transaction id is stored as given; a value of 1 would place the row
            // directly into the batch that deleteFirstTransaction removes.
            cv.put(it_transactionID, listUpdate.getTransactionId());
            cv.put(it_listID, listUpdate.getListUuid());
            cv.put(it_remoteListID, listUpdate.getListId());
            cv.put(it_itemTransactionType, listUpdate.getListUpdateType());
            cv.put(it_name, listUpdate.getName());
            cv.put(it_nextItemName, listUpdate.getNextListName());
            cv.put(it_lastModified, listUpdate.getLastModified());
            // ContentValues stores the boolean as the integer 1 or 0, which getPendingTransactions
            // reads back by comparing with 1.
            cv.put(it_isManaged, listUpdate.isManaged());
            cv.put(it_listType, listUpdate.getListType());
            cv.put(it_listURL, listUpdate.getListURL());
            dataBaseHelper.insert(itemTransactionTableName, null, cv);
        } catch (Exception e) {
            Logger.log("TransactionStore2.insertListUpdate " + e.getMessage(), 1);
        }

        Logger.log("TransactionStore2.insertListUpdate END ", 0);
    }

    /**
     * Inserts one item-transaction row under the given local list id, in a transaction of its own
     * that opens and closes the shared helper. The coupon, upc and brand columns are written
     * together with the item fields. remoteListID is not written here; updateRemoteListID can fill
     * it in later.
     */
    public static void insertItemTransaction(long nListID, ItemTransaction itemTransaction, Context context) {

		Logger.log("TransactionStore2.insertItemTransaction START ", 0);

		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

		try {

			dataBaseHelper.openDataBase();
			dataBaseHelper.beginTransaction();

				ContentValues cv = new ContentValues();
				cv.put(it_transactionID, itemTransaction.getTransactionId());
				cv.put(it_listID, nListID);
				cv.put(it_itemID, itemTransaction.getItemID());
				cv.put(it_itemTransactionType, itemTransaction.getItemTransactionType());
				cv.put(it_name, itemTransaction.getName());
				cv.put(it_qty, itemTransaction.getQty());
				cv.put(it_unitOfMeasure, itemTransaction.getUnitOfMeasure());
				cv.put(it_nextItemName, itemTransaction.getNextItemName());
				// The bean's getParentCategory fills the parentCategoryArray column, which
				// getPendingTransactions reads back through setParentCategoryArray.
				cv.put(it_parentCategoryArray, itemTransaction.getParentCategory());
				cv.put(it_isChecked, itemTransaction.getIsChecked());
				cv.put(it_note, itemTransaction.getNote());
				cv.put(it_lastModified, itemTransaction.getLastModified());
				cv.put(it_absoluteUserOrder, itemTransaction.getAbsoluteUserOrder());
				cv.put(it_absoluteStoreOrder, itemTransaction.getAbsoluteStoreOrder());

				cv.put(it_couponID, itemTransaction.getCouponID());
				cv.put(it_couponSourceID, itemTransaction.getCouponSourceID());
				cv.put(it_couponType, itemTransaction.getCouponType());
				cv.put(it_couponValue, itemTransaction.getCouponValue());
				cv.put(it_couponExpiration, itemTransaction.getCouponExpiration());
				cv.put(it_upc, itemTransaction.getUpc());
				cv.put(it_brandName, itemTransaction.getBrandName());

				dataBaseHelper.insert(itemTransactionTableName, null, cv);


			dataBaseHelper.setTransactionSuccessful();
		}

		catch (Exception e) {
			Logger.log("TransactionStore2.insertItemTransaction " + e.getMessage(), 1);
		}

		finally {
			dataBaseHelper.endTransaction();
			dataBaseHelper.close();
		}

		Logger.log("TransactionStore2.insertItemTransaction END ", 0);
	}

    /**
     * Same row as the Context overload, but it uses the caller's open helper and transaction. The
     * coupon columns are written here too.
     */
    public static void insertItemTransaction(long nListID, ItemTransaction itemTransaction, DataBaseHelper dataBaseHelper) {

        Logger.log("TransactionStore2.insertItemTransaction START ", 0);

        try {

            ContentValues cv = new ContentValues();
            cv.put(it_transactionID, itemTransaction.getTransactionId());
            cv.put(it_listID, nListID);
            cv.put(it_itemID, itemTransaction.getItemID());
            cv.put(it_itemTransactionType, itemTransaction.getItemTransactionType());
            cv.put(it_name, itemTransaction.getName());
            cv.put(it_qty, itemTransaction.getQty());
            cv.put(it_unitOfMeasure, itemTransaction.getUnitOfMeasure());
            cv.put(it_nextItemName, itemTransaction.getNextItemName());
            cv.put(it_parentCategoryArray, itemTransaction.getParentCategory());
            cv.put(it_isChecked, itemTransaction.getIsChecked());
            cv.put(it_note, itemTransaction.getNote());
            cv.put(it_lastModified, itemTransaction.getLastModified());
            cv.put(it_absoluteUserOrder, itemTransaction.getAbsoluteUserOrder());
            cv.put(it_absoluteStoreOrder, itemTransaction.getAbsoluteStoreOrder());

            cv.put(it_couponID, itemTransaction.getCouponID());
            cv.put(it_couponSourceID, itemTransaction.getCouponSourceID());
            cv.put(it_couponType, itemTransaction.getCouponType());
            cv.put(it_couponValue, itemTransaction.getCouponValue());
            cv.put(it_couponExpiration, itemTransaction.getCouponExpiration());
            cv.put(it_upc, itemTransaction.getUpc());
            cv.put(it_brandName, itemTransaction.getBrandName());

            dataBaseHelper.insert(itemTransactionTableName, null, cv);

        } catch (Exception e) {
            Logger.log("TransactionStore2.insertItemTransaction " + e.getMessage(), 1);
        }

        Logger.log("TransactionStore2.insertItemTransaction END ", 0);
    }

	/**
	 * Copies a server list id onto every queued row whose local listID matches, list updates and
	 * item transactions alike, so that isRemoteListExistsInNextTransactionQueue can then find
	 * them. Rows of other lists are left untouched, and when no row matches the update changes
	 * nothing.
	 */
	public static void updateRemoteListID(long nListID, long rListID, Context context)
	{

        Logger.log("TransactionStore2.updateRemoteListID START ", 0);

        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

        try {

            dataBaseHelper.openDataBase();
            dataBaseHelper.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(it_remoteListID, rListID);

            // Both ids are longs concatenated into the WHERE text; for example, nListID 42 gives
            // "listID = 42".
            dataBaseHelper.update(itemTransactionTableName, cv, it_listID + " = " + nListID, null);

            dataBaseHelper.setTransactionSuccessful();
        }

        catch (Exception e) {
            Logger.log("TransactionStore2.updateRemoteListID " + e.getMessage(), 1);
        }

        finally {
            dataBaseHelper.endTransaction();
            dataBaseHelper.close();
        }

        Logger.log("TransactionStore2.updateRemoteListID END ", 0);
    }

	/**
	 * Removes the rows flagged 1, which are the batch last returned by getPendingTransactions;
	 * when no row is flagged, nothing is deleted. If getPendingTransactions runs again before
	 * this, its reset and reflag mean the newer batch is the one deleted.
	 */
	public static void deleteFirstTransaction(Context context) {

        Logger.log("TransactionStore2.deleteFirstTransaction START ", 0);

        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

        try {

            dataBaseHelper.openDataBase();
            dataBaseHelper.beginTransaction();

            dataBaseHelper.delete(itemTransactionTableName, it_transactionID + " = 1", null);

            dataBaseHelper.setTransactionSuccessful();
        }

        catch (Exception e) {
            Logger.log("TransactionStore2.deleteFirstTransaction " + e.getMessage(), 1);
        }

        finally {
            dataBaseHelper.endTransaction();
            dataBaseHelper.close();
        }

        Logger.log("TransactionStore2.deleteFirstTransaction END ", 0);
    }

	/**
	 * A null where clause deletes every row whatever its flag, which empties the queue.
	 */
	public static void deleteAll(Context context)
	{

        Logger.log("TransactionStore2.deleteAll START ", 0);

        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

        try {

            dataBaseHelper.openDataBase();
            dataBaseHelper.beginTransaction();

            dataBaseHelper.delete(itemTransactionTableName, null, null);

            dataBaseHelper.setTransactionSuccessful();
        }

        catch (Exception e) {
            Logger.log("TransactionStore2.deleteAll " + e.getMessage(), 1);
        }

        finally {
            dataBaseHelper.endTransaction();
            dataBaseHelper.close();
        }

        Logger.log("TransactionStore2.deleteAll END ", 0);
    }

    /**
     * Returns the number of rows in the table, counting both kinds of row and both flag values.
     * Returns 0 for an empty table or when the query fails. The projected columns do not affect
     * the count.
     */
    public static int getItemTransactionCount(Context context) {

		int returnValue = 0;
		Cursor cursor = null;

		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

		try {

			dataBaseHelper.openDataBase();

			cursor = dataBaseHelper.executeQuery(itemTransactionTableName, new String[] { it_absoluteStoreOrder, it_absoluteUserOrder,
							it_isChecked, it_itemID, it_itemTransactionType,
							it_lastModified, it_listID, it_name, it_nextItemName, it_note,
							it_parentCategoryArray, it_qty,it_transactionID, it_unitOfMeasure, it_couponID, it_couponSourceID, it_couponType,
							it_couponValue, it_couponExpiration, it_upc, it_brandName}, null, null, null, null, null);

			if (cursor != null) {

				cursor.moveToFirst();

				if (cursor.getCount() > 0)
					returnValue = cursor.getCount();

				cursor.close();
			}


		}

		catch (Exception e) {
			Logger.log("TransactionStore2.hasItemsForUpdate " + e.getMessage(), 1);
		}

        finally {

            dataBaseHelper.close();
        }

        Logger.log("TransactionStore2.hasItemsForUpdate END ", 0);

        return returnValue;
    }

    /**
     * Rewrites the next batch so that each local list keeps at most one delete update and loses
     * any item transaction that comes after that delete within the batch. For example, a batch of
     * delete list 5, item on list 5, delete list 5, item on list 7 is re-inserted as delete list 5
     * and item on list 7. An item placed before the delete is kept, because the check only sees
     * deletes already met.
     */
    public static void patchDuplicatedListDeleteTransactions(Context context) {

		Logger.log("TransactionStore2.patchDuplicatedListDeleteTransactions START ", 0);

		Vector<ListUpdate> deleteListUpdates = new Vector<ListUpdate>();
		// This call already resets and reflags the table, so only the rows in this batch of up to
		// 10 are rewritten; rows outside the batch keep their data.
		Vector allItemTransactions = getPendingTransactions(context);

		// An empty batch leaves the table as getPendingTransactions left it, with every row reset
		// to 0.
		if(allItemTransactions == null || allItemTransactions.size() == 0){
			Logger.log("TransactionStore2.patchDuplicatedListDeleteTransactions - END (nothing to update)", 0);
            return;
        }

		DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);

		try {

			dataBaseHelper.openDataBase();
			dataBaseHelper.beginTransaction();

			// The batch rows are deleted and then refilled between beginTransaction and
			// setTransactionSuccessful, so the delete and the re-inserts commit as one unit.
			dataBaseHelper.delete(itemTransactionTableName, it_transactionID + " = 1", null);

			// Beans are re-inserted in the order getPendingTransactions built them, and the
			// duplicate check depends on that order.
			for(int i=0; i<allItemTransactions.size(); i++){

				Object o = allItemTransactions.get(i);

				if(o instanceof ListUpdate){
					ListUpdate listUpdate = (ListUpdate)o;

					// list update type 2 is a list delete; keep only one per list
					if(listUpdate.getListUpdateType() != 2){
                        // List updates that are not deletes are always kept, even when a delete of
                        // the same list came earlier in the batch.
                        insertListUpdate(listUpdate, dataBaseHelper);
                    }else{
						// The first delete for a list is inserted and remembered; any later delete
						// carrying the same uuid is dropped.
						if(isListInDBForDelete(deleteListUpdates, listUpdate.getListUuid()) == false){
							insertListUpdate(listUpdate, dataBaseHelper);
							deleteListUpdates.add(listUpdate);
						}
					}

				}else if(o instanceof ItemTransaction){
					ItemTransaction itemTransaction = (ItemTransaction)o;
					// The item's own getListID is compared with the remembered uuids, and it is
					// also used as the row's listID when the item is kept.
					if(isListInDBForDelete(deleteListUpdates, itemTransaction.getListID()) == false)
						insertItemTransaction(itemTransaction.getListID(), itemTransaction, dataBaseHelper);
				}
			}

			dataBaseHelper.setTransactionSuccessful();
		}

		catch (Exception e) {
			Logger.log("TransactionStore2.patchDuplicatedListDeleteTransactions " + e.getMessage(), 1);
		}

		finally {
			dataBaseHelper.endTransaction();
			dataBaseHelper.close();
		}

		Logger.log("TransactionStore2.patchDuplicatedListDeleteTransactions END ", 0);
	}

	/**
	 * Scans the deletes kept so far in a linear pass, comparing local list uuids; an empty vector
	 * gives false.
	 */
	private static boolean isListInDBForDelete(Vector<ListUpdate> deleteListUpdates, long listId){
		for(ListUpdate lu : deleteListUpdates){
			if(lu.getListUuid() == listId)
				return true;
		}
		return false;
	}

}
