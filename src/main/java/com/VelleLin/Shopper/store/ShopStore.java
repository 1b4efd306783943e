/*
 * Maps shop records between ShopLocalStore objects and rows of the ShopperStore table through
 * DataBaseHelper. Every read projects the columns in the order given by getShopColumnNamesArray.
 * shopObjectFromCursor rebuilds an object from a row by column position, and
 * contentValuesFromShopObject builds the values for inserts and updates. Deletion is normally a
 * flag in the deletedStore column, and a default shop (defaultStore=1) is inserted on demand by
 * some lookups when none exists. Overloads taking a Context open and close the shared helper
 * themselves, while overloads taking a DataBaseHelper use it as given and leave opening, closing
 * and transactions to the caller.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

public class ShopStore {

    /**
     * Table name used by every query, insert, update and delete in this class.
     */
    private static final String shopTableName = "ShopperStore";

    /**
     * Each column name is paired with an index that must equal the name's position in
     * getShopColumnNamesArray, because shopObjectFromCursor reads by position; for example
     * st_storeID_no is 3 because storeID is the fourth entry there.
     */
    private static final String st_id = "id";
    private static final int st_id_no = 0;

    private static final String st_retailerID = "retailerID";
    private static final int st_retailerID_no = 1;

    private static final String st_retailerName = "retailerName";
    private static final int st_retailerName_no = 2;

    private static final String st_storeID = "storeID";
    private static final int st_storeID_no = 3;

    private static final String st_zipCode = "zipCode";
    private static final int st_zipCode_no = 4;

    private static final String st_storeAddress = "storeAddress";
    private static final int st_storeAddress_no = 5;

    private static final String st_city = "city";
    private static final int st_city_no = 6;

    private static final String st_state = "state";
    private static final int st_state_no = 7;

    private static final String st_phoneNumber = "phoneNumber";
    private static final int st_phoneNumber_no = 8;

    private static final String st_longitude = "longitude";
    private static final int st_longitude_no = 9;

    private static final String st_latitude = "latitude";
    private static final int st_latitude_no = 10;

    private static final String st_haveSpecialsAvailable = "haveSpecialsAvailable";
    private static final int st_haveSpecialsAvailable_no = 11;

    private static final String st_storeName = "storeName";
    private static final int st_storeName_no = 12;

    private static final String st_distance = "distance";
    private static final int st_distance_no = 13;

    private static final String st_retailPartnerId = "retailPartnerId";
    private static final int st_retailPartnerId_no = 14;


    //value to identify, where this store source comes from
    private static final String st_storeSource = "storeSource";
    private static final int st_storeSource_no = 15;


    private static final String st_storeSourceId = "storeSourceId";
    private static final int st_storeSourceId_no = 16;

    private static final String st_deletedStore = "deletedStore";
    private static final int st_deletedStore_no = 17;

    private static final String st_defaultStore = "defaultStore";
    private static final int st_defaultStore_no = 18;

    private static final String st_externalStoreSourceId = "externalStoreSourceId";
    private static final int st_externalStoreSourceId_no = 19;


    /**
     * isUploaded, customCreated and isMatched, like deletedStore and defaultStore, are written as
     * 1 or 0 and read back as true only when the stored value is exactly 1.
     */
    private static final String st_isUploaded = "isUploaded";
    private static final int st_isUploaded_no = 20;

    private static final String st_customCreated = "customCreated";
    private static final int st_customCreated_no = 21;


    private static final String st_isMatched = "isMatched";
    private static final int st_isMatched_no = 22;

    private static final String st_originalLongitude = "originalLongitude";
    private static final int st_originalLongitude_no = 23;

    private static final String st_originalLatitude = "originalLatitude";
    private static final int st_originalLatitude_no = 24;

    //get all shops that are not deleted
    public static Vector<ShopLocalStore> getAllShops(Context masterContext) {

        Logger.log("ShopStore.getAllShops START ", 0);

        // Reads only the rows with deletedStore=0.
        Vector<ShopLocalStore> allShops = getAllShops(masterContext, false);

        if (allShops == null) {
            allShops = new Vector<ShopLocalStore>();
        }

        // The default shop is looked up, and inserted if missing, only when no undeleted shop was
        // found.
        if (allShops.size() == 0) {
            // The default lookup filters only on defaultStore, so the shop found here can be one
            // flagged deleted. It can also be null if creation failed, because insert errors are
            // only logged. Neither case is added.
            ShopLocalStore defaultShop = getDefaultShopWithCreation(masterContext);
            if (defaultShop != null && !defaultShop.isDeletedStore()) {
                allShops.add(defaultShop);
            }
        }

        //fill in a missing storeName of the first store from its retailer name
        if (allShops.size() > 0) {
            // Only the first shop is checked. For example, storeName "" and retailerName "Corner
            // Market" gives storeName "Corner Market", which is written back with updateShop so
            // later reads already have it. Any other shops keep the names they were read with.
            ShopLocalStore shop = allShops.get(0);
            if (shop != null) {
                if (shop.getStoreName() == null || shop.getStoreName().length() == 0) {
                    shop.setStoreName(shop.getRetailerName());
                    //update
                    updateShop(shop, masterContext);
                }
            }
        }

        Logger.log("ShopStore.getAllShops END ", 0);
        return allShops;
    }

    //get deleted shops, used for restore
    public static Vector<ShopLocalStore> getAllShopsForRestore(Context masterContext) {

        Logger.log("ShopStore.getAllShopsForRestore START ", 0);

        // Returns the rows with deletedStore=1 as read, possibly empty, with no default shop
        // creation and no store name fill-in.
        Vector<ShopLocalStore> allShops = getAllShops(masterContext, true);

        Logger.log("ShopStore.getAllShopsForRestore END ", 0);
        return allShops;
    }


    /**
     * The flag becomes the where clause, e.g. deleted=true gives "deletedStore=1". The result is
     * never null. On an exception it holds whatever rows were read before it, and the exception is
     * only logged.
     */
    protected static Vector<ShopLocalStore> getAllShops(Context masterContext, boolean deleted) {

        Logger.log("ShopStore.getAllShops(deleted = " + deleted + ") START ", 0);

        Vector<ShopLocalStore> allShops = new Vector<ShopLocalStore>();

        DataBaseHelper mdbHelper = DataBaseHelper.getInstance(masterContext);

        try {

            mdbHelper.openDataBase();

            String[] dbColumnNamesArray = getShopColumnNamesArray();

            Cursor objectsCursor = mdbHelper.executeQuery(shopTableName, dbColumnNamesArray,
                    st_deletedStore + "=" + (deleted ? 1 : 0), null, null, null, null);

            if (objectsCursor != null) {

                // On an empty cursor isAfterLast is already true after moveToFirst, so the loop
                // body never runs and the vector stays empty.
                objectsCursor.moveToFirst();

                while (!objectsCursor.isAfterLast()) {
                    allShops.add(shopObjectFromCursor(objectsCursor));
                    objectsCursor.moveToNext();
                }

                objectsCursor.close();
            }

        } catch (Exception e) {
            Logger.log("ShopStore.getAllShops " + e.getMessage(), 1);
        } finally {
            // Runs after success or error alike, so every call that opened the shared helper here
            // also closes it.
            mdbHelper.close();
        }

        Logger.log("ShopStore.getAllShops(deleted = " + deleted + ") END ", 0);

        return allShops;
    }

    /**
     * Builds a where clause such as "id=42" and returns the first matching row, or null when none
     * matches or the query fails.
     */
    public static ShopLocalStore getShopByID(long shopID, Context localContext) {

        Logger.log("ShopStore.getShopByID START", 0);

        ShopLocalStore shop = getSingleShopByCriteria(st_id + "=" + shopID, localContext);

        Logger.log("ShopStore.getShopByID END", 0);

        return shop;
    }

    /**
     * Same id lookup, but run on a helper the caller already has open; it is not opened or closed
     * here.
     */
    public static ShopLocalStore getShopByID(long ShopID, DataBaseHelper helper) {
        Logger.log("ShopStore.getShopByID START", 0);
        ShopLocalStore shop = getSingleShopByCriteria(st_id + "=" + ShopID, helper);
        Logger.log("ShopStore.getShopByID END", 0);
        return (shop);
    }

    /**
     * Matches the storeID column, not the row id. Several rows may share a storeID, and only the
     * first returned row is used; the default shop, for example, has storeID 1.
     */
    public static ShopLocalStore getShopByStoreID(long storeID, Context context) {

        Logger.log("ShopStore.getShopByStoreID START", 0);

        ShopLocalStore shop = getSingleShopByCriteria(st_storeID + "=" + storeID, context);

        Logger.log("ShopStore.getShopByStoreID END", 0);

        return shop;
    }


    public static ShopLocalStore getShopByStoreID(long storeID, DataBaseHelper helper) {

        Logger.log("ShopStore.getShopByStoreID START", 0);

        ShopLocalStore shop = getSingleShopByCriteria(st_storeID + "=" + storeID, helper);

        Logger.log("ShopStore.getShopByStoreID END", 0);

        return shop;
    }


    /**
     * Rewrites the row whose id is 1 with the default values. It only updates, so when no row has
     * id 1 nothing is changed and nothing is inserted.
     */
    public static void createDefaultStore(Context applicationContext) {

        Logger.log("ShopStore.createDefaultStore START ", 0);

        ShopLocalStore defaultShop = createdDefaultStoreObject();
        defaultShop.setId(1);
        updateShop(defaultShop, applicationContext);

        Logger.log("ShopStore.getDefaultShop END ", 0);

    }

    /**
     * Looks up without creating, so this can return null.
     */
    public static ShopLocalStore getDefaultShop(Context context) {

        Logger.log("ShopStore.getDefaultShop START ", 0);
        ShopLocalStore shop = getSingleShopByCriteria(st_defaultStore + "=1", context);
        Logger.log("ShopStore.getDefaultShop END ", 0);

        return shop;
    }

    /**
     * After inserting, the shop is read again so the returned object carries the id the database
     * assigned. If the insert failed, the error was only logged and the second lookup returns
     * null.
     */
    public static ShopLocalStore getDefaultShopWithCreation(Context context) {

        Logger.log("ShopStore.getDefaultShop START ", 0);

        ShopLocalStore shop = getSingleShopByCriteria(st_defaultStore + "=1", context);

        if (shop == null) {

            //create default shop
            createDefaultShop(context);

            shop = getSingleShopByCriteria(st_defaultStore + "=1", context);
        }

        Logger.log("ShopStore.getDefaultShop END ", 0);

        return shop;
    }

    /**
     * Unlike the Context overload with this name, this one inserts a default shop when none is
     * found. The insert runs on the caller's helper without a transaction of its own.
     */
    public static ShopLocalStore getDefaultShop(DataBaseHelper helper) {

        Logger.log("ShopStore.getDefaultShop START ", 0);

        ShopLocalStore shop = getSingleShopByCriteria(st_defaultStore + "=1", helper);

        if (shop == null) {

            //create default shop
            createDefaultShop(helper);

            shop = getSingleShopByCriteria(st_defaultStore + "=1", helper);
        }

        Logger.log("ShopStore.getDefaultShop END ", 0);

        return shop;
    }

    /**
     * Same query as getShopByStoreID, taking an int store id.
     */
    public static ShopLocalStore getStoreByStoreId(int storeId, Context context) {

        Logger.log("ShopStore.getStoreByStoreId START ", 0);

        ShopLocalStore shop = getSingleShopByCriteria(st_storeID + "=" + storeId, context);

        Logger.log("ShopStore.getStoreByStoreId END ", 0);

        return shop;
    }

    /**
     * Each call inserts another defaultStore=1 row, so callers look up the default shop first and
     * call this only when none is found.
     */
    protected static void createDefaultShop(Context masterContext) {

        Logger.log("ShopStore.createDefaultShop START ", 0);

        ShopLocalStore shopObject = createdDefaultStoreObject();
        insertShop(shopObject, masterContext);

        Logger.log("ShopStore.createDefaultShop END ", 0);

    }

    protected static void createDefaultShop(DataBaseHelper helper) {

        Logger.log("ShopStore.createDefaultShop START ", 0);

        ShopLocalStore shopObject = createdDefaultStoreObject();

        insertShop(shopObject, helper);

        Logger.log("ShopStore.createDefaultShop END ", 0);

    }

    /**
     * Only these fields are set, including storeID 1 and the default flag; every other field keeps
     * whatever a new ShopLocalStore holds.
     */
    protected static ShopLocalStore createdDefaultStoreObject() {
        ShopLocalStore defaultShop = new ShopLocalStore();
        defaultShop.setStoreName("Default Store");
        defaultShop.setRetailerName("Default Store");
        defaultShop.setDefaultStore(true);
        defaultShop.setStoreID(1);
        return defaultShop;
    }

    /**
     * queryWhere is raw SQL text with no bound arguments. No ordering is requested, so when
     * several rows match, the one returned is whichever the cursor yields first. Returns null when
     * nothing matches or the query throws.
     */
    protected static ShopLocalStore getSingleShopByCriteria(String queryWhere, Context masterContext) {

        Logger.log("ShopStore.getSingleShopByCriteria START ", 0);

        ShopLocalStore shop = null;

        DataBaseHelper mdbHelper = DataBaseHelper.getInstance(masterContext);

        try {

            mdbHelper.openDataBase();

            String[] dbColumnNamesArray = getShopColumnNamesArray();

            Cursor objectsCursor = mdbHelper.executeQuery(shopTableName, dbColumnNamesArray,
                    queryWhere, null, null, null, null);

            if (objectsCursor != null) {

                if (objectsCursor.getCount() > 0) {

                    objectsCursor.moveToFirst();

                    shop = shopObjectFromCursor(objectsCursor);
                }
                objectsCursor.close();
            }
        } catch (Exception e) {
            Logger.log("ShopStore.getSingleShopByCriteria " + e.getMessage(), 1);
        } finally {
            mdbHelper.close();
        }

        Logger.log("ShopStore.getSingleShopByCriteria END ", 0);

        return shop;
    }

    /**
     * Never calls openDataBase or close, so the caller must have the helper open for the whole
     * call and closes it afterwards.
     */
    protected static ShopLocalStore getSingleShopByCriteria(String queryWhere, DataBaseHelper helper) {

        Logger.log("ShopStore.getSingleShopByCriteria START ", 0);

        ShopLocalStore shop = null;

        try {

            String[] dbColumnNamesArray = getShopColumnNamesArray();

            Cursor objectsCursor = helper.executeQuery(shopTableName, dbColumnNamesArray,
                    queryWhere, null, null, null, null);

            if (objectsCursor != null) {
                if (objectsCursor.getCount() > 0) {
                    objectsCursor.moveToFirst();
                    shop = shopObjectFromCursor(objectsCursor);
                }
                objectsCursor.close();
            }
        } catch (Exception e) {
            Logger.log("ShopStore.getSingleShopByCriteria " + e.getMessage(), 1);
        }

        Logger.log("ShopStore.getSingleShopByCriteria END ", 0);

        return shop;
    }

    /**
     * The id column is not among the values, so the row gets its id from the database. The id
     * returned by insert is cast to int and stored in the passed object. An exception skips
     * setTransactionSuccessful before endTransaction runs in finally.
     */
    public static void insertShop(ShopLocalStore shopObject, Context applicationContext) {

        Logger.log("ShopStore.insertShop START ", 0);

        DataBaseHelper mdbHelper = DataBaseHelper.getInstance(applicationContext);

        try {
            mdbHelper.openDataBase();
            mdbHelper.beginTransaction();

            ContentValues shopCV = contentValuesFromShopObject(shopObject);

            long insertedId = mdbHelper.insert(shopTableName, null, shopCV);
            shopObject.setId((int) insertedId);

            mdbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("ShopStore.insertShop " + e.getMessage(), 1);
        } finally {
            mdbHelper.endTransaction();
            mdbHelper.close();
        }

        Logger.log("ShopStore.insertShop END ", 0);
    }

    /**
     * Returns the id from the insert, or -1 when an exception was caught. Unlike the Context
     * overload, it does not write the id back into the object.
     */
    public static long insertShop(ShopLocalStore shopToImport, DataBaseHelper mdbHelper) {

        Logger.log("ShopStore.insertShop START ", 0);

        long insertedId = -1;

        try {
            ContentValues contentValues = contentValuesFromShopObject(shopToImport);
            insertedId = mdbHelper.insert(shopTableName, null, contentValues);
        } catch (Exception e) {

            Logger.log("ShopStore.insertShop " + e.getMessage(), 1);
            Logger.log("ShopStore.insertShop END ", 0);

        }

        return insertedId;
    }

    /**
     * Removes the row by id instead of flagging it, so the shop cannot be brought back by
     * getAllShopsForRestore.
     */
    public static void deleteShopPermanently(ShopLocalStore shopObject, Context applicationContext) {

        Logger.log("ShopStore.deleteShop START ", 0);

        DataBaseHelper mdbHelper = DataBaseHelper.getInstance(applicationContext);

        try {
            mdbHelper.openDataBase();
            mdbHelper.beginTransaction();

            mdbHelper.delete(shopTableName, st_id + "=" + shopObject.getId(), null);
            mdbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("ShopStore.deleteShop " + e.getMessage(), 1);
        } finally {
            mdbHelper.endTransaction();
            mdbHelper.close();
        }

        Logger.log("ShopStore.deleteShop END ", 0);
    }

    /**
     * Sets the flag and rewrites the whole row, so any other unsaved changes on the object are
     * written too, and the shop moves from getAllShops to getAllShopsForRestore.
     */
    public static void deleteShop(ShopLocalStore shop, Context applicationContext) {

        shop.setDeletedStore(true);
        updateShop(shop, applicationContext);

    }

    /**
     * Clears the deleted flag and rewrites the whole row, which returns the shop to getAllShops.
     */
    public static void recoverShop(ShopLocalStore shop, Context applicationContext) {

        shop.setDeletedStore(false);
        updateShop(shop, applicationContext);

    }


    /**
     * Every shop, the default one included, is flagged as deleted. No row is removed, so all of
     * them stay available to getAllShopsForRestore.
     */
    public static void deleteAll(Context applicationContext) {

        Logger.log("ShopStore.deleteAll START ", 0);

        DataBaseHelper mdbHelper = DataBaseHelper.getInstance(applicationContext);

        try {
            mdbHelper.openDataBase();
            mdbHelper.beginTransaction();

            // Only the deletedStore column is in the values, and the null where clause applies the
            // update to every row in the table.
            ContentValues shopCV = new ContentValues();
            shopCV.put(st_deletedStore, 1);
            mdbHelper.update(shopTableName, shopCV, null, null);

            mdbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("ShopStore.deleteAll " + e.getMessage(), 1);
        } finally {
            mdbHelper.endTransaction();
            mdbHelper.close();
        }

        Logger.log("ShopStore.deleteAll END ", 0);
    }


    /**
     * Writes every column except id into the row with the object's id. When no row has that id,
     * the update changes nothing and no error is logged.
     */
    public static void updateShop(ShopLocalStore shopObject, Context applicationContext) {

        Logger.log("ShopStore.updateShop START ", 0);

        DataBaseHelper mdbHelper = DataBaseHelper.getInstance(applicationContext);

        try {

            mdbHelper.openDataBase();
            mdbHelper.beginTransaction();

            ContentValues shopCV = contentValuesFromShopObject(shopObject);
            mdbHelper.update(shopTableName, shopCV, st_id + "=" + shopObject.getId(), null);

            mdbHelper.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.log("ShopStore.updateShop " + e.getMessage(), 1);
        } finally {
            mdbHelper.endTransaction();
            mdbHelper.close();
        }

        Logger.log("ShopStore.updateShop END ", 0);
    }


    /**
     * The position of each name in this array is the index shopObjectFromCursor reads it from, so
     * the array and the _no constants must change together.
     */
    protected static String[] getShopColumnNamesArray() {

        return new String[]{st_id, st_retailerID, st_retailerName,
                st_storeID, st_zipCode,
                st_storeAddress, st_city,
                st_state, st_phoneNumber,
                st_longitude, st_latitude,
                st_haveSpecialsAvailable, st_storeName,
                st_distance, st_retailPartnerId,
                st_storeSource, st_storeSourceId, st_deletedStore, st_defaultStore,
                st_externalStoreSourceId, st_isUploaded, st_customCreated, st_isMatched,
                st_originalLongitude, st_originalLatitude};
    }


    /**
     * The cursor must already be on a row and must project the columns of getShopColumnNamesArray
     * in that order.
     */
    protected static ShopLocalStore shopObjectFromCursor(Cursor cursor) {

        ShopLocalStore shopObject = new ShopLocalStore();

        shopObject.setId(cursor.getInt(st_id_no));
        shopObject.setRetailerID(cursor.getInt(st_retailerID_no));
        shopObject.setRetailerName(cursor.getString(st_retailerName_no));
        shopObject.setStoreID(cursor.getInt(st_storeID_no));
        shopObject.setZipCode(cursor.getString(st_zipCode_no));

        shopObject.setStoreAddress(cursor.getString(st_storeAddress_no));
        shopObject.setCity(cursor.getString(st_city_no));
        shopObject.setState(cursor.getString(st_state_no));

        shopObject.setPhoneNumber(cursor.getString(st_phoneNumber_no));

        shopObject.setLongitude(cursor.getDouble(st_longitude_no));
        shopObject.setLatitude(cursor.getDouble(st_latitude_no));

        // Any nonzero value counts as true here, while the other flags below are true only when
        // they equal 1.
        shopObject.setHaveSpecialsAvailable(new Boolean(cursor.getInt(st_haveSpecialsAvailable_no) != 0));
        shopObject.setStoreName(cursor.getString(st_storeName_no));
        shopObject.setDistance(cursor.getFloat(st_distance_no));
        shopObject.setRetailerPartnerID(cursor.getInt(st_retailPartnerId_no));
        shopObject.setStoreSource(cursor.getString(st_storeSource_no));
        shopObject.setStoreSourceId(cursor.getString(st_storeSourceId_no));
        shopObject.setDeletedStore(cursor.getInt(st_deletedStore_no) == 1);
        shopObject.setDefaultStore(cursor.getInt(st_defaultStore_no) == 1);
        shopObject.setExternalStoreSourceId(cursor.getString(st_externalStoreSourceId_no));
        shopObject.setUploaded(cursor.getInt(st_isUploaded_no) == 1);
        shopObject.setCustomCreated(cursor.getInt(st_customCreated_no) == 1);
        shopObject.setIsMatched(cursor.getInt(st_isMatched_no) == 1);
        shopObject.setOriginalLongitude(cursor.getDouble(st_originalLongitude_no));
        shopObject.setOriginalLatitude(cursor.getDouble(st_originalLatitude_no));
        return shopObject;
    }

    /**
     * The id is left out, so updateShop never changes a row's id and inserts leave it to the
     * database.
     */
    protected static ContentValues contentValuesFromShopObject(ShopLocalStore shopObject) {

        ContentValues shopCV = new ContentValues();

        shopCV.put(st_retailerID, shopObject.getRetailerID());
        shopCV.put(st_retailerName, shopObject.getRetailerName());
        shopCV.put(st_storeID, shopObject.getStoreID());
        shopCV.put(st_zipCode, shopObject.getZipCode());
        shopCV.put(st_storeAddress, shopObject.getStoreAddress());
        shopCV.put(st_city, shopObject.getCity());
        shopCV.put(st_state, shopObject.getState());
        shopCV.put(st_phoneNumber, shopObject.getPhoneNumber());
        shopCV.put(st_longitude, shopObject.getLongitude());
        shopCV.put(st_latitude, shopObject.getLatitude());
        // The getter's value is stored as given; shopObjectFromCursor reads this column back as an
        // int.
        shopCV.put(st_haveSpecialsAvailable, shopObject.getHaveSpecialsAvailable());
        shopCV.put(st_storeName, shopObject.getStoreName());
        shopCV.put(st_distance, shopObject.getDistance());
        shopCV.put(st_retailPartnerId, shopObject.getRetailerPartnerID());
        shopCV.put(st_storeSource, shopObject.getStoreSource());
        shopCV.put(st_storeSourceId, shopObject.getStoreSourceId());
        shopCV.put(st_deletedStore, shopObject.isDeletedStore() ? 1 : 0);
        shopCV.put(st_defaultStore, shopObject.isDefaultStore() ? 1 : 0);
        shopCV.put(st_externalStoreSourceId, shopObject.getExternalStoreSourceId());
        shopCV.put(st_isUploaded, shopObject.isUploaded() ? 1 : 0);
        shopCV.put(st_customCreated, shopObject.customCreated() ? 1 : 0);
        shopCV.put(st_isMatched, shopObject.isMatched() ? 1 : 0);
        shopCV.put(st_originalLongitude, shopObject.getOriginalLongitude());
        shopCV.put(st_originalLatitude, shopObject.getOriginalLatitude());

        return shopCV;
    }

}
