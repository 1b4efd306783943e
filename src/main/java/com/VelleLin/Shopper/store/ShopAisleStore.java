/*
 * Reads and writes a store's aisle rows in the StoreAisle table. Reads join StoreAisle with
 * ProductCatalog so each aisle gets its name, and result rows are turned into ShopAisle beans by
 * column position. The batch update and insert methods open the shared database helper, wrap every
 * row in one transaction, and log then rethrow any failure as a RuntimeException. The single-row
 * methods take a helper that is already open and run inside the caller's transaction.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ShopAisle;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.ArrayList;

public class ShopAisleStore {

	private static final String shopAisleTableName = "StoreAisle";

	/**
	 * Each column name is paired with its position in a result row. The positions must match the
	 * column order of the SELECT in getAllAislesForShop and of getShopAisleColumnNamesArray,
	 * because rows are read by index.
	 */
	private static final String sa_storeAisleID = "storeAisleID";
	private static final int sa_storeAisleID_no = 0;
	private static final String sa_storeID = "storeID";
	private static final int sa_storeID_no = 1;
	private static final String sa_aisleID = "aisleID";
	private static final int sa_aisleID_no = 2;
	/**
	 * The aisle name comes from ProductCatalog through the join on aisleID and is never written
	 * back.
	 */
	private static final String pc_aisleName = "itemName";
	private static final int pc_aisleName_no = 3;
	private static final String sa_parentID = "parentID";
	private static final int sa_parentID_no = 4;
	private static final String sa_orderNo = "orderNo";
	private static final int sa_orderNo_no = 5;

	//--------------------PUBLIC INTERFACE METHODS---------------------------------//

	public ArrayList<ShopAisle> getAllAislesForShop(Context context, long storeID){
		Logger.log("ShopAisleStore.getAllAislesForShop(storeId = " + storeID + ") START ", 0);
		ShopAisle shopAisle;
		ArrayList<ShopAisle> allAisles = new ArrayList<ShopAisle>();

		DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
		try{
			dataBaseHelper.openDataBase();
			// The long store ID is concatenated into the WHERE clause as a plain number. Aisles
			// whose aisleID has no matching catalog item drop out of the join and are not
			// returned.
			String sql = "SELECT storeAisleID, storeID, aisleID, itemName, parentID, orderNo " +
					"FROM StoreAisle, ProductCatalog " +
					"WHERE aisleID=ProductCatalog.catalogItemID " +
					"AND storeID=" + storeID;

			Cursor cursor = dataBaseHelper.executeRawQuery(sql, null);

			if(cursor!=null){
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// is skipped and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()){
					shopAisle = shopAisleObjectFromCursor(cursor);
					allAisles.add(shopAisle);
					cursor.moveToNext();
				}
				cursor.close();
			}	

		}catch(Exception e){
			// Errors are logged and passed on to the caller, so no partial list is returned.
			Logger.log("ShopAisleStore.getAllAislesForShop " + e.getMessage(), 1);
			throw new RuntimeException(e);
		}finally{
			dataBaseHelper.close();
		}
		Logger.log("ShopAisleStore.getAllAislesForShop(storeId = " + storeID + ") END ", 0);
		return allAisles;
	}

	public  void updateShopAisles(Context context, ArrayList<ShopAisle> mActiveAisles) {
		Logger.log("ShopAisleStore.updateAisles START ", 0);

		DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
		try{
			dataBaseHelper.openDataBase();
			// All updates share one transaction. If any update throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back every update. The error is passed on to the caller.
			dataBaseHelper.beginTransaction();

			//Update all aisles in the aisle list
			for(ShopAisle aisle : mActiveAisles){
				updateAShopAisle(dataBaseHelper, aisle);
			}
			//if all has gone well set the transaction to successful
			dataBaseHelper.setTransactionSuccessful();
		}catch(Exception e){
			Logger.log("ShopAisleStore.updateAisles " + e.getMessage(), 1);
			throw new RuntimeException(e);
		}finally{
			dataBaseHelper.endTransaction();
			dataBaseHelper.close();
		}
		Logger.log("ShopAisleStore.updateAisles END ", 0);
	}

	/**
	 * Does not open the database or start a transaction; updateShopAisles calls it inside its own
	 * transaction. The row is matched by storeAisleID, which is left out of the written values, so
	 * the key itself never changes.
	 */
	public void updateAShopAisle(DataBaseHelper dataBaseHelper,
			ShopAisle aisle) {
		String where = sa_storeAisleID + "=" + aisle.getStoreAisleID();
		dataBaseHelper.update(shopAisleTableName, ShopAisleStore.contentValuesFromShopAisleObject(aisle), where, null);
	}

	public void insertShopAisles(Context context, ArrayList<ShopAisle> shopAisles){
		Logger.log("ShopAisleStore.insertAisles START ", 0);

		DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
		try{
			dataBaseHelper.openDataBase();
			dataBaseHelper.beginTransaction();

			//Insert all aisles in the list
			for(ShopAisle aisle : shopAisles){
				insertAShopAisle(dataBaseHelper, aisle);
			}

			//if all has gone well set the transaction to successful
			dataBaseHelper.setTransactionSuccessful();
		}catch(Exception e){
			Logger.log("ShopAisleStore.insertAisles " + e.getMessage(), 1);
			throw new RuntimeException(e);
		}finally{
			dataBaseHelper.endTransaction();
			dataBaseHelper.close();
		}
		Logger.log("ShopAisleStore.insertAisles END ", 0);
	}

	/**
	 * Like updateAShopAisle, this expects an open helper and runs inside the transaction of
	 * insertShopAisles. The bean's storeAisleID is not written.
	 */
	public void insertAShopAisle(DataBaseHelper dataBaseHelper,
			ShopAisle aisle) {
		dataBaseHelper.insert(shopAisleTableName, null, ShopAisleStore.contentValuesFromShopAisleObject(aisle));
	}

	protected static String[] getShopAisleColumnNamesArray() {
		return new String[]{sa_storeAisleID, sa_storeID, sa_aisleID, pc_aisleName, sa_parentID, sa_orderNo};
	}

	/**
	 * Reads by position, so the cursor must hold the six columns in the order of the SELECT in
	 * getAllAislesForShop.
	 */
	protected static ShopAisle shopAisleObjectFromCursor(Cursor cursor) {
		
		ShopAisle aisle = new ShopAisle();
		aisle.setStoreAisleID(cursor.getLong(sa_storeAisleID_no));
		aisle.setStoreID(cursor.getLong(sa_storeID_no));
		aisle.setAisleID(cursor.getLong(sa_aisleID_no));
		aisle.setAisleName(cursor.getString(pc_aisleName_no));
		aisle.setParentID(cursor.getLong(sa_parentID_no));
		aisle.setOrderNo(cursor.getInt(sa_orderNo_no));

		return aisle;
	}

	/**
	 * Only storeID, aisleID, parentID and orderNo are written. The key and the catalog-owned name
	 * are left out.
	 */
	protected static ContentValues contentValuesFromShopAisleObject(ShopAisle aisle) {
		ContentValues values =  new ContentValues();
		values.put(sa_storeID, aisle.getStoreID());
		values.put(sa_aisleID, aisle.getAisleID());
		values.put(sa_parentID, aisle.getParentID());
		values.put(sa_orderNo, aisle.getOrderNo());
		return values;
	}

}
