/*
 * Keeps a persistent queue of pending list and item changes in three SQLite tables reached through
 * DataBaseHelper: TransactionNum rows number the transactions, ListUpdate rows hold list changes,
 * and ItemTransaction rows hold item changes, tagged with a transactionID and, for items, a
 * listID. Writers append to the transaction with the largest id, and insertItemTransaction and
 * insertListUpdateWithAddAction create one when none exists. Readers take the smallest id:
 * getFirstUpdate reads it, first adding a newer transaction if it is also the largest, and
 * deleteFirstTransaction then removes it. getAllTransactions reads the whole queue grouped by
 * transaction and clears it, and storeTransactionUpdate writes such a grouped structure back under
 * newly created transactions. Context overloads open, wrap and close the shared helper themselves,
 * while DataBaseHelper overloads run on an already opened helper so callers can combine them
 * inside one database transaction.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ItemTransaction;
import com.ValsaRel.common.beans.ListUpdate;
import com.ValsaRel.common.beans.TransactionUpdate;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

/**
 * Warnings are suppressed because the queue is passed around as raw Vector values holding
 * ListUpdate objects, ItemTransaction objects or nested Vectors.
 */
@SuppressWarnings("unchecked")
public class TransactionStore {

    //ListUpdate
    private static final String listUpdateTableName = "ListUpdate";
    /**
     * ListUpdate columns; transactionID ties each row to one TransactionNum row, and
     * getAllTransactions groups rows by it.
     */
    private static final String lu_listID = "listID";
    private static final String lu_lastModified = "lastModified";
    private static final String lu_listUpdateType = "listUpdateType";
    private static final String lu_locationID = "locationID";
    private static final String lu_name = "name";
    private static final String lu_nextListName = "nextListName";
    private static final String lu_retailerID = "retailerID";
    private static final String lu_transactionID = "transactionID";
    //ItemTransaction
    private static final String itemTransactionTableName = "ItemTransaction";
    /**
     * ItemTransaction columns; each row belongs to a transaction and a list through transactionID
     * and listID, and is looked up by both together.
     */
    private static final String it_absoluteStoreOrder = "absoluteStoreOrder";
    private static final String it_absoluteUserOrder = "absoluteUserOrder";
    private static final String it_isChecked = "isChecked";
    private static final String it_itemID = "itemID";
    private static final String it_itemTransactionType = "itemTransactionType";
    private static final String it_lastModified = "lastModified";
    private static final String it_listID = "listID";
    private static final String it_name = "name";
    private static final String it_nextItemName = "nextItemName";
    private static final String it_note = "note";
    private static final String it_parentCategoryArray = "parentCategoryArray";
    private static final String it_qty = "qty";
    private static final String it_transactionID = "transactionID";
    private static final String it_unitOfMeasure = "unitOfMeasure";
    //transactionTableName
    private static final String transactionTableName = "TransactionNum";
    /**
     * TransactionNum columns. Ascending transactionID is queue order: the smallest id is the
     * oldest transaction, read by getFirstUpdate and removed by deleteFirstTransaction, and the
     * largest is the current one that inserts append to.
     */
    private static final String tr_transactionID = "transactionID";
    /**
     * Written as 0 by insertTransaction and not read anywhere in this class.
     */
    private static final String tr_isListInsert = "isListInsert";

    // this method returns all transaction queue
    public static TransactionUpdate getAllTransactions(Context ctx) {
        // Reads every queued ListUpdate row in ascending transactionID order and puts consecutive
        // rows with the same id into one inner Vector, so the result is a Vector of
        // per-transaction Vectors of ListUpdate objects, each carrying its item changes.
        // Transactions that have no ListUpdate rows produce no group. After the read the whole
        // queue is deleted, so the returned object is the only remaining copy and
        // storeTransactionUpdate can write it back. On an exception the queue stays in place and
        // only the groups completed so far are returned.
        Logger.log("TransactionStore.getAllTransactions START ",
                0);
        TransactionUpdate retTUObj = null;
        Vector retVector = new Vector();
        ListUpdate lu = null;
        DataBaseHelper db = null;
        Cursor c = null;
        Vector ungroupedLI = null;
        Vector tempLI = null;
        // Starting value compared against the first row's transactionID; when they differ the
        // first row opens a group, and the empty starting group is skipped by the size check.
        int transactionIDOld = -99999999;
        int transactionID = -99999999;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            // Order transactions by transactionID ASC
            // get all list updates in the transcation order
            c = db.executeQuery(listUpdateTableName, new String[]{lu_listID,
                            lu_lastModified, lu_listUpdateType, lu_locationID, lu_name,
                            lu_nextListName, lu_retailerID, lu_transactionID}, null, null,
                    null, null, lu_transactionID + " ASC"); // Order by
            // transactionID
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    tempLI = new Vector();
                    while (!c.isAfterLast()) {
                        transactionID = c.getInt(c
                                .getColumnIndex(lu_transactionID));
                        // A change of id closes the current group. Because rows arrive sorted,
                        // each transaction forms one group; for ids 3, 3, 4 the result is [[lu,
                        // lu], [lu]].
                        if (transactionIDOld != transactionID) {
                            if (tempLI.size() != 0)
                                retVector.add(tempLI);
                            tempLI = new Vector();
                            transactionIDOld = transactionID;
                        }
                        lu = new ListUpdate();
                        // Columns are read by position, matching the order of the projection
                        // above; position 7, the transactionID, was read by name and is not stored
                        // on the ListUpdate.
                        lu.setListId(c.getLong(0));
                        lu.setLastModified(c.getLong(1));
                        lu.setListUpdateType(c.getInt(2));
                        lu.setLocationId(c.getInt(3));
                        lu.setName(c.getString(4));
                        lu.setNextListName(c.getString(5));
                        lu.setRetailerId(c.getInt(6));
                        // get all item transactions for each list
                        ungroupedLI = getItemUpdatesForList(lu.getListId(),
                                transactionID, db);
                        // Item rows are fetched by both list and transaction id, so a list queued
                        // in two transactions carries only the items of the transaction it was
                        // read from.
                        lu.setItemTransactionArray(ungroupedLI);
                        tempLI.add(lu);
                        c.moveToNext();
                    }
                    // Flushes the last group, which the loop closes only when a later id appears.
                    if (tempLI.size() != 0)
                        retVector.add(tempLI);
                }
                c.close();
                // deleteAll opens and closes the helper on its own. It runs whenever the query
                // returned a cursor, including an empty one, so leftover TransactionNum rows with
                // no list rows are cleared as well.
                deleteAll(ctx);
            }
        } catch (Exception ex) {
            Logger.log("TransactionStore.getAllTransactions " + ex.getMessage(),
                    1);
        } finally {
            db.close();
        }
        Logger.log("TransactionStore.getAllTransactions END ",
                0);
        // An empty Vector is wrapped when nothing was queued or the read failed, so callers get a
        // TransactionUpdate object rather than null.
        retTUObj = new TransactionUpdate(retVector);
        return retTUObj;
    }

    // this method adds the vector of transactions to the transaction queue
    public static void storeTransactionUpdate(
            TransactionUpdate TransactionUpdateObj, Context ctx) {
        // Writes a grouped queue, in the shape getAllTransactions returns, back into the tables:
        // each inner Vector of ListUpdate objects becomes one new transaction, and each
        // ListUpdate's item array becomes ItemTransaction rows under the same id and list. All
        // groups are written inside one database transaction; an exception in any insert skips
        // setTransactionSuccessful, so endTransaction rolls back every group.
        Logger.log("TransactionStore.insertItemTransaction START ",
                0);
        DataBaseHelper db = null;
        ListUpdate lu = null;
        ItemTransaction it = null;
        Vector listUpdateCollection = null;
        Vector itCollectionPerList = null;
        ContentValues cv = null;
        db = DataBaseHelper.getInstance(ctx);
        listUpdateCollection = TransactionUpdateObj.getListUpdateCollection();
        try {
            db.openDataBase();
            db.beginTransaction();
            // Holds the vector's monitor for the whole loop so other code synchronizing on the
            // same Vector cannot change it mid-write; the Vector's own per-call locking would
            // cover only single calls.
            synchronized (listUpdateCollection) {
                int transactionIdCount = 0;
                for (int i = 0; i < listUpdateCollection.size(); i++) {
                    itCollectionPerList = (Vector) listUpdateCollection
                            .elementAt(i);
                    // Each group gets a new TransactionNum row, and its rows are stored under the
                    // id that row receives, so stored ids are renumbered in the order of the outer
                    // vector. A group with no list updates still gets its own, empty, transaction.
                    insertTransaction(db);
                    // Reads the largest id through the same open helper inside the open
                    // transaction, so the row just inserted is visible and its id is taken as the
                    // largest transactionID after the insert.
                    transactionIdCount = getMinAndMaxTransactionID(false, db);
                    for (int j = 0; j < itCollectionPerList.size(); j++) {
                        lu = (ListUpdate) itCollectionPerList.elementAt(j);
                        // Put values in content values
                        cv = new ContentValues();
                        cv.put(lu_transactionID, transactionIdCount);
                        cv.put(lu_listID, lu.getListId());
                        cv.put(lu_name, lu.getName());
                        cv.put(lu_listUpdateType, lu.getListUpdateType());
                        cv.put(lu_retailerID, lu.getRetailerId());
                        cv.put(lu_locationID, lu.getLocationId());
                        cv.put(lu_nextListName, lu.getNextListName());
                        cv.put(lu_lastModified, lu.getLastModified());
                        // insert in primary data base
                        db.insert(listUpdateTableName, null, cv);
                        Vector itemTransactionArray = lu.getItemTransactionArray();
                        // The item array must be non-null; a null array throws and rolls back the
                        // whole store.
                        for (int k = 0; k < itemTransactionArray.size(); k++) {
                            it = (ItemTransaction) itemTransactionArray.elementAt(k);
                            // Put values in content values
                            cv = new ContentValues();
                            // The item row takes its listID from the enclosing ListUpdate, so
                            // getItemUpdatesForList finds it under that list and transaction.
                            cv.put(it_transactionID, transactionIdCount);
                            cv.put(it_listID, lu.getListId());
                            cv.put(it_itemID, it.getItemID());
                            cv.put(it_itemTransactionType, it.getItemTransactionType());
                            cv.put(it_name, it.getName());
                            cv.put(it_qty, it.getQty());
                            cv.put(it_unitOfMeasure, it.getUnitOfMeasure());
                            cv.put(it_nextItemName, it.getNextItemName());
                            cv.put(it_parentCategoryArray, it.getParentCategory());
                            cv.put(it_isChecked, it.getIsChecked());
                            cv.put(it_note, it.getNote());
                            cv.put(it_lastModified, it.getLastModified());
                            cv.put(it_absoluteUserOrder, it.getAbsoluteUserOrder());
                            cv.put(it_absoluteStoreOrder, it.getAbsoluteStoreOrder());
                            // insert in primary data base
                            db.insert(itemTransactionTableName, null, cv);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log("TransactionStore.insertItemTransaction "
                    + ex.getMessage(), 1);
        } finally {
            db.endTransaction();
            db.close();
        }
        Logger.log("TransactionStore.insertItemTransaction END ",
                0);
    }

    // this method gets the minimum or maximum transactionID of the transaction queue
    //true gets min, false gets max
    public static int getMinAndMaxTransactionID(boolean isMin,Context ctx) {
        // Opens the shared helper, delegates to the DataBaseHelper overload and closes it again.
        // It returns 0 when the table is empty or the lookup fails, so 0 serves as the "no
        // transaction" value for callers.
        Logger.log("TransactionStore.getMinAndMaxTransactionID START ",
                0);
        int transactionID = 0;
        DataBaseHelper db = null;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            // get minimum or maximum transactionID
            transactionID=getMinAndMaxTransactionID(isMin, db);
        } catch (Exception ex) {
            Logger.log("TransactionStore.getMinAndMaxTransactionID " + ex.getMessage(),
                    1);
        } finally {
            db.close();
        }


        Logger.log("TransactionStore.getMinAndMaxTransactionID END ",
                0);
        return transactionID;
    }

    // this method gets the minimum or maximum transactionID of the transaction queue
    //true gets min, false gets max
    public static int getMinAndMaxTransactionID(boolean isMin,DataBaseHelper db) {
        // Sorts TransactionNum by transactionID and takes the first row. The result stays 0 for an
        // empty table, a null cursor or an exception, which getFirstUpdate, insertItemTransaction
        // and insertListUpdateWithAddAction test for. It neither opens nor closes the helper, so
        // it can run inside a caller's database transaction and see rows that transaction has
        // added.
        Logger.log("TransactionStore.getMinAndMaxTransactionID START ",
                0);
        // The sort direction decides which end of the id range comes first: for ids 2, 5 and 9,
        // ASC yields 2 and DESC yields 9.
        String type=" DESC";
        if(isMin){
            type=" ASC";
        }
        int transactionID = 0;
        Cursor c = null;
        try{
            // the first row holds the minimum or maximum transactionID
            c = db.executeQuery(transactionTableName, new String[]{tr_transactionID},
                    null, null, null, null, tr_transactionID + type);

            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    transactionID = c.getInt(0);
                } else {
                    transactionID = 0;
                }
                c.close();
            }
        } catch (Exception ex) {
            Logger.log("TransactionStore.getMinAndMaxTransactionID " + ex.getMessage(),
                    1);
        }


        Logger.log("TransactionStore.getMinAndMaxTransactionID END ",
                0);
        return transactionID;
    }


    /**
     * Reports whether the transaction has no ListUpdate rows; ItemTransaction rows are not
     * checked. A null cursor or failed query also yields true, which insertListUpdateWithAddAction
     * reads as leave to reuse that transaction.
     */
    public static boolean isTransactionEmpty(int transactionID, DataBaseHelper db) {
        Logger
                .log("TransactionStore.isTransactionEmpty START ", 0);
        Cursor c = null;
        boolean isEmpty = true;
        try {
            c = db.executeQuery(listUpdateTableName, new String[]{lu_listID},
                    lu_transactionID + "=" + transactionID, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    isEmpty = false;
                } else {
                    isEmpty = true;
                }
                c.close();
            }
        } catch (Exception ex) {
            Logger.log("TransactionStore.isTransactionEmpty " + ex.getMessage(),
                    1);
        }

        Logger.log("TransactionStore.isTransactionEmpty END ", 0);
        return isEmpty;
    }

    /**
     * The local isEmpty holds the existence result: true when the list already has a ListUpdate
     * row in the given transaction, false when it has none or the query fails.
     * insertItemTransaction relies on it to record a list once per transaction even when several
     * of its items change.
     */
    public static boolean isListExistsInTransactionQueue(int transactionID, long listID, DataBaseHelper db) {
        Logger.log("TransactionStore.isListExistsInTransactionQueue START ",
                0);
        Cursor c = null;
        boolean isEmpty = false;
        try {
            c = db.executeQuery(listUpdateTableName, new String[]{lu_listID},
                    lu_listID + "=" + listID + " AND " + lu_transactionID + "="
                            + transactionID, null, null, null, null);

            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
                c.close();
            }
        } catch (Exception ex) {
            Logger.log("TransactionStore.isListExistsInTransactionQueue "
                    + ex.getMessage(), 1);
        }
        Logger.log("TransactionStore.isListExistsInTransactionQueue END ",
                0);
        return isEmpty;
    }


    /**
     * Returns true when the list has a ListUpdate row in any transaction other than the oldest
     * one, the one getFirstUpdate reads. When TransactionNum is empty the minimum is 0, so any row
     * for the list counts.
     */
    public static boolean isListExistsInNextTransactionQueue(long listID, Context ctx) {
        Logger.log("TransactionStore.isListExistsInNextTransactionQueue START ",
                0);
        Cursor c = null;
        DataBaseHelper db=null;
        boolean isEmpty = false;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            int transactionID=getMinAndMaxTransactionID(true,db);
            c = db.executeQuery(listUpdateTableName, new String[]{lu_listID},
                    lu_listID + "=" + listID + " AND " + lu_transactionID + "!="
                            + transactionID, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
                c.close();
            }
        } catch (Exception ex) {
            Logger.log("TransactionStore.isListExistsInNextTransactionQueue "
                    + ex.getMessage(), 1);
        } finally {
            db.close();
        }
        Logger.log("TransactionStore.isListExistsInNextTransactionQueue END ",
                0);
        return isEmpty;
    }

    // this method inserts a transaction
    public static void insertTransaction(Context ctx) {
        // Adds a new transaction at the end of the queue inside its own database transaction;
        // later inserts through insertListUpdate and insertItemTransaction go into it because they
        // write to the largest id.
        Logger.log("TransactionStore.insertTransaction START ",
                0);
        DataBaseHelper db = null;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            db.beginTransaction();
            insertTransaction(db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log("TransactionStore.insertTransaction " + ex.getMessage(),
                    1);
        } finally {
            db.endTransaction();
            db.close();
        }
        Logger
                .log("TransactionStore.insertTransaction END ", 0);
    }

    // this method inserts a transaction
    public static void insertTransaction(DataBaseHelper db) {
        // Only isListInsert is supplied; transactionID is left for the database to fill, and
        // callers learn it by reading the largest id afterwards. An exception is logged and not
        // rethrown, so the caller carries on as if the row had been added.
        Logger.log("TransactionStore.insertTransaction START ",
                0);
        try {
            ContentValues cv = new ContentValues();
            cv.put(tr_isListInsert, 0);
            db.insert(transactionTableName, null, cv);
        } catch (Exception ex) {
            Logger.log("TransactionStore.insertTransaction " + ex.getMessage(),
                    1);
        }
        Logger
                .log("TransactionStore.insertTransaction END ", 0);
    }

    // this method checks for updates in the transaction queue
    public static boolean hasItemsForUpdate(Context ctx) {
        // True when any ListUpdate row is queued in any transaction. Transactions holding only a
        // TransactionNum row, or only ItemTransaction rows, count as nothing to update, and a
        // failed query also yields false.
        Logger.log("TransactionStore.hasItemsForUpdate START ",
                0);
        boolean retVal = false;
        DataBaseHelper db = null;
        Cursor c = null;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            c = db.executeQuery(listUpdateTableName, new String[]{lu_listID,
                            lu_lastModified, lu_listUpdateType, lu_locationID, lu_name,
                            lu_nextListName, lu_retailerID, lu_transactionID}, null, null,
                    null, null, null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    retVal = true;
                } else {
                    retVal = false;
                }
                c.close();
            }
        } catch (Exception ex) {
            Logger.log("TransactionStore.hasItemsForUpdate " + ex.getMessage(),
                    1);
        } finally {
            db.close();
        }
        Logger.log("TransactionStore.hasItemsForUpdate END ",
                0);
        return retVal;
    }

    // this method gets the first transaction from the transaction queue
    public static Vector getFirstUpdate(Context ctx) {
        // Returns the ListUpdate objects, with their item changes, of the oldest transaction
        // without removing them. An empty Vector means the queue is empty, the oldest transaction
        // has no list rows, or the read failed.
        Logger.log("TransactionStore.getFirstUpdate START ",
                0);
        Vector ret = new Vector();
        ListUpdate lu = null;
        DataBaseHelper db = null;
        Cursor c = null;
        int transactionID;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            db.beginTransaction();
            transactionID=getMinAndMaxTransactionID(true,db);
            // A minimum of 0 means there is no transaction to read. When the oldest id is also the
            // newest, a new empty transaction is added first, so writes made after this read go to
            // it and the rows returned here stay unchanged until deleteFirstTransaction removes
            // them. For a minimum and maximum of 4 and 4, id 5 is added and 4 is read; for 4 and
            // 6, nothing is added.
            if (transactionID != 0) {
                // check if it is current transaction
                if (transactionID == getMinAndMaxTransactionID(false,db)) {
                    // push current transaction queue (create new transaction)
                    insertTransaction(db);
                }
                // get top of the queue
                c = db
                        .executeQuery(listUpdateTableName, new String[]{
                                        lu_listID, lu_lastModified, lu_listUpdateType,
                                        lu_locationID, lu_name, lu_nextListName, lu_retailerID,
                                        lu_transactionID}, lu_transactionID + "="
                                        + transactionID, null, null, null, null
                        );
                if (c != null) {
                    c.moveToFirst();
                    if (c.getCount() > 0) {
                        while (!c.isAfterLast()) {
                            lu = new ListUpdate();
                            // Same positional mapping as in getAllTransactions; the item changes
                            // fetched below are limited to this list and this transaction.
                            lu.setListId(c.getLong(0));
                            lu.setLastModified(c.getLong(1));
                            lu.setListUpdateType(c.getInt(2));
                            lu.setLocationId(c.getInt(3));
                            lu.setName(c.getString(4));
                            lu.setNextListName(c.getString(5));
                            lu.setRetailerId(c.getInt(6));
                            // get the item transactions
                            lu.setItemTransactionArray(getItemUpdatesForList(
                                    lu.getListId(), transactionID, db));
                            // get all list updates
                            ret.add(lu);
                            c.moveToNext();
                        }
                    }
                    c.close();
                }
            }
            // The pushed transaction and the read commit together. Returned rows are not deleted
            // here; deleteFirstTransaction removes them afterwards.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log("TransactionStore.getFirstUpdate " + ex.getMessage(),
                    1);
        } finally {
            db.endTransaction();

            db.close();
        }
        Logger.log("TransactionStore.getFirstUpdate END ",
                0);
        return ret;
    }

    // This returns all item transactions for a list given the listID
    public static Vector getItemUpdatesForList(long listID, int transactionID,
                                               DataBaseHelper db) {
        // Collects the ItemTransaction rows matching both ids, in whatever order the query returns
        // since no ordering is given. Columns are looked up by name, so the projection order does
        // not matter here. The Vector is never null; it is empty when nothing matches and may be
        // partial when the read fails midway.
        Logger.log("TransactionStore.getItemUpdatesForList START ",
                0);
        Vector retVal = new Vector();
        Cursor c = null;
        try {
            c = db.executeQuery(itemTransactionTableName, new String[]{
                            it_absoluteStoreOrder, it_absoluteUserOrder, it_isChecked,
                            it_itemID, it_itemTransactionType, it_lastModified, it_listID,
                            it_name, it_nextItemName, it_note, it_parentCategoryArray,
                            it_qty, it_transactionID, it_unitOfMeasure},
                    it_transactionID + "=" + transactionID + " AND " + it_listID + "="
                            + listID, null, null, null, null
            );
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    while (!c.isAfterLast()) {
                        ItemTransaction it = new ItemTransaction();
                        it.setAbsoluteStoreOrder(c.getInt(c
                                .getColumnIndex(it_absoluteStoreOrder)));
                        it.setAbsoluteUserOrder(c.getInt(c
                                .getColumnIndex(it_absoluteUserOrder)));
                        it
                                .setIsChecked(c.getInt(c.getColumnIndex(it_isChecked)) != 0);
                        it.setItemID(c.getInt(c.getColumnIndex(it_itemID)));
                        it.setItemTransactionType(c.getInt(c
                                .getColumnIndex(it_itemTransactionType)));
                        it.setLastModified(c.getLong(c
                                .getColumnIndex(it_lastModified)));
                        it.setName(c.getString(c.getColumnIndex(it_name)));
                        it.setNextItemName(c.getString(c
                                .getColumnIndex(it_nextItemName)));
                        it.setNote(c.getString(c.getColumnIndex(it_note)));
                        it.setParentCategoryArray(c.getString(c
                                .getColumnIndex(it_parentCategoryArray)));
                        it.setQty(c.getFloat(c.getColumnIndex(it_qty)));
                        it.setUnitOfMeasure(c.getString(c
                                .getColumnIndex(it_unitOfMeasure)));
                        // add to collection
                        retVal.add(it);
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception ex) {
            Logger.log("TransactionStore.getItemUpdatesForList "
                    + ex.getMessage(), 1);
        }
        Logger.log("TransactionStore.getItemUpdatesForList END ",
                0);
        return retVal;
    }

    // this method inserts a ListUpdate row in the transaction queue
    public static void insertListUpdateWithAddAction(ListUpdate lu, Context ctx) {
        // Puts the list update alone in its own transaction. An empty newest transaction is
        // reused, otherwise a new one is opened, and another empty transaction is opened after the
        // insert so later changes land behind it. For a newest id 5 that already holds list rows,
        // id 6 is added, the update is stored under 6 and id 7 is added; if 5 holds no list rows,
        // the update goes into 5 and 6 is added.
        Logger.log("TransactionStore.insertListUpdateWithAddAction START ",
                0);
        DataBaseHelper db = null;
        int transactionID;
        boolean isTransactionEmpty = false;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            db.beginTransaction();
            // get max transactionID
            transactionID = getMinAndMaxTransactionID(false,db);
            // The emptiness check runs only for a real id; with no transactions the id 0 forces a
            // new one below.
            if (transactionID > 0)
                isTransactionEmpty = isTransactionEmpty(transactionID, db);
            // check if current transaction is empty
            if ((transactionID == 0) || (!isTransactionEmpty)) {
                insertTransaction(db);
            }
            // save list insert in databse
            insertListUpdate(lu, db);
            // insert new empty transaction so that further updates
            // are saved in next transaction
            insertTransaction(db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log(
                    "TransactionStore.insertListUpdateWithAddAction "
                            + ex.getMessage(), 1);
        } finally {
            db.endTransaction();
            db.close();
        }
        Logger.log("TransactionStore.insertListUpdateWithAddAction END ",
                0);
    }

    // this method inserts a ListUpdate row in the transaction queue
    public static void insertListUpdate(ListUpdate lu, Context ctx) {
        // Appends the update to the newest transaction inside its own database transaction. Unlike
        // insertItemTransaction it creates no transaction when none exists, so the row is then
        // stored under transactionID 0.
        Logger.log("TransactionStore.insertListUpdate START ",
                0);
        DataBaseHelper db = null;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            db.beginTransaction();
            insertListUpdate(lu, db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log("TransactionStore.insertListUpdate " + ex.getMessage(),
                    1);
        } finally {
            db.endTransaction();
            db.close();
        }
        Logger.log("TransactionStore.insertListUpdate END ",
                0);
    }

    // this method updates listID in the transaction queue
    public static void updateListIDInQueue(long oldListID, long newListID, Context ctx) {
        // Moves a list throughout the queue: every ItemTransaction and ListUpdate row carrying
        // oldListID, in every transaction, gets newListID, with both tables changed in one
        // database transaction. Rows already holding newListID stay as they are, so both sets of
        // rows end up under that id.
        Logger.log("TransactionStore.updateListIDInQueue START ", 0);
        DataBaseHelper db = null;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            db.beginTransaction();
            //item transaction table
            ContentValues cv = new ContentValues();
            cv.put(it_listID, newListID);
            db.update(itemTransactionTableName, cv, it_listID + " = " + oldListID, null);
            //list Update table
            ContentValues itCv = new ContentValues();
            itCv.put(lu_listID, newListID);
            db.update(listUpdateTableName, itCv, lu_listID + " = " + oldListID, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log("TransactionStore.updateListIDInQueue " + ex.getMessage(),
                    1);
        } finally {
            db.endTransaction();
            db.close();
        }
        Logger.log("TransactionStore.updateListIDInQueue END ", 0);
    }

    // this method inserts a ListUpdate row in the transaction queue
    public static void insertListUpdate(ListUpdate lu, DataBaseHelper db) {
        // Writes one ListUpdate row into the newest transaction, read through the same helper so a
        // transaction the caller has just created is used. It does not look for an existing row of
        // the same list; insertItemTransaction does that before calling it.
        Logger.log("TransactionStore.insertListUpdate START ",
                0);
        try {
            int transactionID = getMinAndMaxTransactionID(false,db);
            ContentValues cv = new ContentValues();
            cv.put(lu_transactionID, transactionID);
            cv.put(lu_listID, lu.getListId());
            cv.put(lu_name, lu.getName());
            cv.put(lu_listUpdateType, lu.getListUpdateType());
            cv.put(lu_retailerID, lu.getRetailerId());
            cv.put(lu_locationID, lu.getLocationId());
            cv.put(lu_nextListName, lu.getNextListName());
            cv.put(lu_lastModified, lu.getLastModified());
            // insert in primary data base
            db.insert(listUpdateTableName, null, cv);
        } catch (Exception ex) {
            Logger.log("TransactionStore.insertListUpdate " + ex.getMessage(),
                    1);
        }
        Logger.log("TransactionStore.insertListUpdate END ",
                0);
    }

    // this method inserts a ItemTranascaction row in the transaction queue
    public static void insertItemTransaction(ListUpdate lu, ItemTransaction it,
                                             Context ctx) {
        // Records one item change in the newest transaction, creating one if the queue is empty,
        // and adds a ListUpdate row for the item's list there when none exists yet, so readers
        // reach the item through its list. Repeated changes to the same item are each kept as
        // separate rows.
        Logger.log("TransactionStore.insertItemTransaction START ",
                0);
        DataBaseHelper db = null;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            db.beginTransaction();
            ContentValues cv = null;
            int transactionID = getMinAndMaxTransactionID(false,db);
            if (transactionID == 0) {
                insertTransaction(db);
                // Reads the largest id again so the item goes into the transaction just created.
                transactionID = getMinAndMaxTransactionID(false,db);
            }
            if (!isListExistsInTransactionQueue(transactionID, lu
                    .getListId(), db))
                insertListUpdate(lu, db);
            // Put values in content values
            cv = new ContentValues();
            cv.put(it_transactionID, transactionID);
            cv.put(it_listID, lu.getListId());
            cv.put(it_itemID, it.getItemID());
            cv.put(it_itemTransactionType, it.getItemTransactionType());
            cv.put(it_name, it.getName());
            cv.put(it_qty, it.getQty());
            cv.put(it_unitOfMeasure, it.getUnitOfMeasure());
            cv.put(it_nextItemName, it.getNextItemName());
            cv.put(it_parentCategoryArray, it.getParentCategory());
            cv.put(it_isChecked, it.getIsChecked());
            cv.put(it_note, it.getNote());
            cv.put(it_lastModified, it.getLastModified());
            cv.put(it_absoluteUserOrder, it.getAbsoluteUserOrder());
            cv.put(it_absoluteStoreOrder, it.getAbsoluteStoreOrder());
            // insert in primary data base
            db.insert(itemTransactionTableName, null, cv);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log("TransactionStore.insertItemTransaction "
                    + ex.getMessage(), 1);
        } finally {
            db.endTransaction();
            db.close();
        }
        Logger.log("TransactionStore.insertItemTransaction END ",
                0);
    }

    // this method deletes the first transaction from the transaction queue
    public static void deleteFirstTransaction(Context ctx) {
        // Removes the oldest transaction from all three tables inside one database transaction,
        // pairing with getFirstUpdate. The minimum is looked up again here; since getFirstUpdate
        // only adds newer transactions, this is the one it returned unless another removal came in
        // between. With an empty TransactionNum table the id is 0, so only rows stored under 0 are
        // removed.
        Logger.log("TransactionStore.deleteFirstTransaction START ",
                0);
        DataBaseHelper db = null;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            db.beginTransaction();
            int transactionID = getMinAndMaxTransactionID(true,db);
            // Delete transaction numbers
            db.delete(transactionTableName, tr_transactionID + " = "
                    + transactionID, null);
            // Delete list updates for this transaction id
            db.delete(listUpdateTableName, lu_transactionID + " = "
                    + transactionID, null);
            // Delete item transactions for this transaction id
            db.delete(itemTransactionTableName, it_transactionID + " = "
                    + transactionID, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log("TransactionStore.deleteFirstTransaction "
                    + ex.getMessage(), 1);
        } finally {
            db.endTransaction();
            db.close();
        }
        Logger.log("TransactionStore.deleteFirstTransaction END ",
                0);
    }

    // this method deletes all transactions from the transaction queue
    public static void deleteAll(Context ctx) {
        // Empties all three tables in one database transaction, discarding every queued change;
        // getAllTransactions calls it after reading. Because TransactionNum is cleared too, the
        // next writer finds no transaction and has to create one again.
        Logger.log("TransactionStore.deleteAll START ",
                0);
        DataBaseHelper db = null;
        db = DataBaseHelper.getInstance(ctx);
        try {
            db.openDataBase();
            db.beginTransaction();

            // Delete transaction numbers
            db.delete(transactionTableName, null, null);
            // Delete all list updates
            db.delete(listUpdateTableName, null, null);
            // Delete all item transactions
            db.delete(itemTransactionTableName, null, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.log("TransactionStore.deleteAll "
                    + ex.getMessage(), 1);
        } finally {
            db.endTransaction();
            db.close();
        }
        Logger.log("TransactionStore.deleteAll END ",
                0);
    }
}
