/*
 * Stores per-store prices and tax flags for catalog items in the StoreItemPrice table. Methods
 * that take a Context open the shared helper and close it afterwards, and their writes each get
 * their own transaction. Methods that take a DataBaseHelper expect it to be open already and
 * neither open nor close it. Database failures are logged and not rethrown, so readers return null
 * or an empty or partial list, and writers just return. Rows map to StoreItemPrice beans by column
 * position, and assignOldPricesToDefaultStore moves older catalog and list prices into this table.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.StoreItemPrice;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.ArrayList;
import java.util.Vector;

public class ShopItemPriceStore {

	private static final String shopItemPriceTableName = "StoreItemPrice";

	/**
	 * Column names are paired with their positions in getItemPriceColumnNamesArray.
	 * itemPriceObjectFromCursor reads by these positions, so the two must stay in the same order.
	 */
	private static final String sip_id = "sip_id";
	private static final int sip_id_no = 0;
	private static final String sip_storeID = "storeID";
	private static final int sip_storeID_no = 1;
	public static final String sip_productCatalogID = "productCatalogID";
	private static final int sip_productCatalogID_no = 2;
	private static final String sip_price = "price";
	private static final int sip_price_no = 3;
	/**
	 * The tax column is read as an int. taxRate and the flag columns after it hold true or false
	 * values stored as 1 or 0.
	 */
	private static final String sip_tax = "tax";
	private static final int sip_tax_no = 4;
	private static final String sip_taxRate = "taxRate";
	private static final int sip_taxRate_no = 5;
	private static final String sip_goodsTax = "goodsTax";
	private static final int sip_goodsTax_no = 6;
	private static final String sip_provincialTax = "provincialTax";
	private static final int sip_provincialTax_no = 7;
	private static final String sip_tax3 = "tax3";
	private static final int sip_tax3_no = 8;
	private static final String sip_tax4 = "tax4";
	private static final int sip_tax4_no = 9;

	//-----------------PUBLIC INTERFACE METHODS--------------------------------------//
	
	public static ArrayList<StoreItemPrice> findAll(
			DataBaseHelper dataBaseHelper) {
		Logger.log("ShopItemPriceStore.findAll START ", 0);
		ArrayList<StoreItemPrice> itemPriceList = new ArrayList<StoreItemPrice>();
		StoreItemPrice price;
		try{
			// Queries the whole table with no filter. On an exception the list built so far is
			// returned, so callers cannot tell a failure from fewer rows.
			Cursor cursor = dataBaseHelper.executeQuery(shopItemPriceTableName, getItemPriceColumnNamesArray(), null, null, null, null, null);
			if(cursor!=null){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()){
					price = itemPriceObjectFromCursor(cursor);
					itemPriceList.add(price);
					cursor.moveToNext();
				}
				cursor.close();
			}	
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.findAll " + e.getMessage(), 1);
		}
		Logger.log("ShopItemPriceStore.findAll END ", 0);
		return itemPriceList;
	}
	
	public static StoreItemPrice getItemPriceById(long priceID, Context context) {
		Logger.log("ShopItemPriceStore.getItemPriceById START ", 0);
		// The criteria matches on sip_id. The helper returns the first matching row, or null.
		StoreItemPrice price = getSingleStoreItemPriceByCriteria(sip_id + "="+ priceID, context);	
		Logger.log("ShopItemPriceStore.getItemPriceById END ", 0);
		return price;
	}
	public static StoreItemPrice getItemPriceByStoreAndProdCatalogID(long shopID, long productCatalogID, Context context) {
		Logger.log("ShopItemPriceStore.getItemPriceByStoreAndProdCatalogID START", 0);
		StoreItemPrice price = getSingleStoreItemPriceByCriteria(sip_storeID + "=" + shopID 
				+ " AND " + sip_productCatalogID + "="+ productCatalogID, context);
		Logger.log("ShopItemPriceStore.getItemPriceByStoreAndProdCatalogID END", 0);
		return price;
	}

	/**
	 * Opens the shared helper, runs the WHERE criteria and returns the first matching row. It
	 * returns null when nothing matches or the query throws, and the finally block always closes
	 * the helper.
	 */
	protected static StoreItemPrice getSingleStoreItemPriceByCriteria(String criteria, Context context) {
		Logger.log("ShopItemPriceStore.getSingleStoreItemPriceByCriteria START ", 0);
		DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
		StoreItemPrice itemPrice = null;
		try{
			dataBaseHelper.openDataBase();
			Cursor cursor = dataBaseHelper.executeQuery(shopItemPriceTableName, getItemPriceColumnNamesArray(), criteria, null, null, null, null);
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					itemPrice = itemPriceObjectFromCursor(cursor);
				}
				cursor.close();
			}
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.getSingleStoreItemPriceByCriteria " + e.getMessage(), 1);
		}finally{
			dataBaseHelper.close();
		}
		Logger.log("ShopItemPriceStore.getSingleStoreItemPriceByCriteria END ", 0);
		return itemPrice;

	}
	
	/**
	 * Same lookup as the Context overload, but on a helper the caller keeps open, so it can run
	 * inside the caller's transaction. If several rows share the store and catalog IDs, only the
	 * first is returned.
	 */
	public static StoreItemPrice getItemPriceByStoreAndProdCatalogID(long shopID, long productCatalogID, DataBaseHelper dataBaseHelper) {
		Logger.log("ShopItemPriceStore.getItemPriceByStoreAndItemID START ", 0);
		StoreItemPrice itemPrice = null;
		try{
			Cursor cursor = dataBaseHelper.executeQuery(shopItemPriceTableName, getItemPriceColumnNamesArray(), sip_storeID + "=" + shopID 
					+ " AND " + sip_productCatalogID + "="+ productCatalogID, null, null, null, null);
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					itemPrice = itemPriceObjectFromCursor(cursor);
				}
				cursor.close();
			}
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.getItemPriceByStoreAndItemID " + e.getMessage(), 1);
		}
		Logger.log("ShopItemPriceStore.getItemPriceByStoreAndItemID END ", 0);
		return itemPrice;
	}

	public static ArrayList<StoreItemPrice> getItemPricesByStoreID(long shopID, Context context) {
		Logger.log("ShopItemPriceStore.getItemPriceByStoreID START ", 0);
		StoreItemPrice itemPrice;
		ArrayList<StoreItemPrice> itemPriceList = new ArrayList<StoreItemPrice>();
		DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
		try{
			dataBaseHelper.openDataBase();
			// Returns an empty list when the store has no prices, because moveToFirst on an empty
			// cursor leaves it after the last row.
			Cursor cursor = dataBaseHelper.executeQuery(shopItemPriceTableName, getItemPriceColumnNamesArray(), sip_storeID + "=" + shopID, null, null, null, null);
			if(cursor!=null){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()){
					itemPrice = itemPriceObjectFromCursor(cursor);
					itemPriceList.add(itemPrice);
					cursor.moveToNext();
				}

				cursor.close();
			}	
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.getItemPriceByStoreID " + e.getMessage(), 1);
		}finally{
			dataBaseHelper.close();
		}
		Logger.log("ShopItemPriceStore.getItemPriceByStoreID END ", 0);
		return itemPriceList;
	}

	public static void insertItemPrice(StoreItemPrice price, Context context) {
		Logger.log("ShopItemPriceStore.insertItemPrice START ", 0);

		DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
		try{
			dataBaseHelper.openDataBase();
			// The insert gets its own transaction. On failure the error is logged and the success
			// mark is skipped, so nothing is committed and the caller is not told.
			dataBaseHelper.beginTransaction();

			dataBaseHelper.insert(shopItemPriceTableName, null, ShopItemPriceStore.contentValuesFromItemPriceObject(price));

			//if all has gone well set the transaction to successful
			dataBaseHelper.setTransactionSuccessful();
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.insertItemPrice " + e.getMessage(), 1);
		}finally{
			dataBaseHelper.endTransaction();
			dataBaseHelper.close();
		}
		Logger.log("ShopItemPriceStore.insertItemPrice END ", 0);
	}

	/**
	 * Joins whatever transaction the caller has begun on the helper, and neither opens nor closes
	 * it; assignOldPricesToDefaultStore uses it for its bulk inserts. Exceptions are logged here,
	 * so the caller's loop goes on to the next price.
	 */
	public static void insertItemPrice(StoreItemPrice price, DataBaseHelper dataBaseHelper) {
		Logger.log("ShopItemPriceStore.insertItemPrice START ", 0);

		try{
			dataBaseHelper.insert(shopItemPriceTableName, null, ShopItemPriceStore.contentValuesFromItemPriceObject(price));
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.insertItemPrice " + e.getMessage(), 1);
		}
		Logger.log("ShopItemPriceStore.insertItemPrice END ", 0);
	}
	
	public static void updateOrInsertPrice(StoreItemPrice price, Context context) {
		Logger.log("ShopItemPriceStore.updateOrInsertPrice START ", 0);

		// Looks for an existing row with the same store and catalog ID. If one is found, the new
		// price and tax fields are copied onto it so its sip_id is kept and the row is updated in
		// place. For example, a price for store 3 and catalog item 7 that matches row 12
		// overwrites row 12 instead of adding a second row.
		StoreItemPrice existingPrice = ShopItemPriceStore.getItemPriceByStoreAndProdCatalogID(price.getStoreID(), price.getProductCatalogID(), context);
		if(existingPrice!=null){
			existingPrice.setPrice(price.getPrice());
			existingPrice.setTax(price.getTax());
			existingPrice.setTaxRate(price.getTaxRate());
			existingPrice.setGoodsTax(price.getGoodsTax());
			existingPrice.setProvincialTax(price.getProvincialTax());
			existingPrice.setTax3(price.getTax3());
			existingPrice.setTax4(price.getTax4());
			ShopItemPriceStore.updateItemPrice(existingPrice, context);
		}else{
			ShopItemPriceStore.insertItemPrice(price, context);
		}

		Logger.log("ShopItemPriceStore.updateOrInsertPrice END ", 0);
	}

	public static void updateItemPrice(StoreItemPrice price, Context context) {
		Logger.log("ShopItemPriceStore.updateItemPrice START ", 0);
		DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
		try{
			dataBaseHelper.openDataBase();
			dataBaseHelper.beginTransaction();

			// Matched by sip_id. The written values leave the id out, so only the store, catalog,
			// price and tax columns change.
			dataBaseHelper.update(shopItemPriceTableName, ShopItemPriceStore.contentValuesFromItemPriceObject(price), sip_id + "=" + price.getId(), null);

			//if all has gone well set the transaction to successful
			dataBaseHelper.setTransactionSuccessful();
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.updateItemPrice " + e.getMessage(), 1);
		}finally{
			dataBaseHelper.endTransaction();
			dataBaseHelper.close();
		}
		Logger.log("ShopItemPriceStore.updateItemPrice END ", 0);
	}

	public static void deleteItemPrice(StoreItemPrice price, Context context) {
		Logger.log("ShopItemPriceStore.deleteItemPrice START ", 0);
		DataBaseHelper dataBaseHelper=DataBaseHelper.getInstance(context);
		try{
			dataBaseHelper.openDataBase();
			dataBaseHelper.beginTransaction();
			// Only the price's id is used; its other fields are ignored.
			dataBaseHelper.delete(shopItemPriceTableName, ShopItemPriceStore.sip_id + "=" + price.getId(), null);
			//if all has gone well set the transaction to successful
			dataBaseHelper.setTransactionSuccessful();
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.deleteItemPrice " + e.getMessage(), 1);
		}finally{
			dataBaseHelper.endTransaction();
			dataBaseHelper.close();
		}
		Logger.log("ShopItemPriceStore.deleteItemPrice END ", 0);

	}

	/**
	 * 
	 * Moves the old catalog and list item prices into the store item price table.
	 * Each list whose item prices differ from the catalog prices gets a new shop named after the list,
	 * and its non-zero item prices are stored for that shop. All other lists are assigned to the default store.
	 * All non-zero catalog prices are stored for the default store.
	 */
	public static void assignOldPricesToDefaultStore(DataBaseHelper dataBaseHelper) {
		Logger.log("ShopItemPriceStore.assignOldPricesToDefaultStore START ", 0);
		// Uses the caller's helper without opening or closing it, but begins its own transaction
		// so that new shops, list updates and price inserts commit together. An exception skips
		// setTransactionSuccessful, and endTransaction then commits none of them.
		try{
			dataBaseHelper.beginTransaction();
			Vector<ProductCatalogItem> allPrices = ProductCatalogStore.getAllItems(dataBaseHelper);
			Vector<ListObj> lists = ListStore.getLists(dataBaseHelper);
			//If the default store has not been created it will be
			ShopLocalStore defaultStore = ShopDal.getDefaultShopWithCreation();
			long storeID;
			// Every list ends up linked to a store and updated, whether it got a new shop or the
			// default one.
			for(ListObj list : lists){
				if(areDifferentPrices(list.getListItems(), allPrices)){
					//Create a new shop
					ShopLocalStore shop = new ShopLocalStore(list.getName() + "-Store");
					storeID = ShopStore.insertShop(shop, dataBaseHelper);
					// The shop is read back by the ID the insert returned, so the list is linked
					// to the stored row.
					shop = ShopStore.getShopByID(storeID, dataBaseHelper);
					list.setStore(shop);
					//Insert the item prices of that list into that shop
					for(ListItemObj item : (Vector<ListItemObj>) list.getListItems()){
						// Zero prices are skipped, so only priced items get a row for the new
						// shop.
						if(item.getPrice()!=0){
							insertItemPrice(new StoreItemPrice(storeID,item.getProductCatalogID(), item.getPrice()), dataBaseHelper);
						}
					}
				}else{
					list.setStore(defaultStore);;
				}
				//Update the list
				ListStore.updateListDetails(list, dataBaseHelper);
			}

			//Insert all prices for the default store
			storeID = defaultStore.getId();
			// Catalog prices are stored for the default store even when some lists got their own
			// shop.
			for(ProductCatalogItem item : allPrices){
				if(item.getItemPrice()!=0){
					insertItemPrice(new StoreItemPrice(storeID, item.getCatalogItemID(), item.getItemPrice()), dataBaseHelper);
				}
			}
			//if all has gone well set the transaction to successful
			dataBaseHelper.setTransactionSuccessful();
		}catch(Exception e){
			Logger.log("ShopItemPriceStore.assignOldPricesToDefaultStore " + e.getMessage(), 1);
		}finally{
			dataBaseHelper.endTransaction();
		}

		Logger.log("ShopItemPriceStore.assignOldPricesToDefaultStore END ", 0);
	}

	/**
	 * Compares each list item with the catalog item of the same ID and returns true at the first
	 * price mismatch, comparing exactly with !=. List items with no catalog match are ignored. A
	 * null argument, or no mismatch, returns false. Example: a list item for catalog 5 priced
	 * 2.50, against catalog 5 priced 2.00, returns true. The nested loops scan the whole catalog
	 * for each list item.
	 */
	protected static boolean areDifferentPrices(
			Vector<ListItemObj> listItems, Vector<ProductCatalogItem> allPrices) {
		if(listItems!=null && allPrices!=null){
			for(ListItemObj listItem : listItems){
				for(ProductCatalogItem catalogItem : allPrices){
					if(catalogItem.getCatalogItemID()==listItem.getProductCatalogID()){
						if(listItem.getPrice()!=catalogItem.getItemPrice()){
							return true;
						}
					}
				}
			}

		}
		//If the method has got to here no different prices found so return false
		return false;

	}

	//---------------HELPER METHODS-------------------
	
	protected static String[] getItemPriceColumnNamesArray() {
		// The order here sets the column positions that itemPriceObjectFromCursor reads.
		return new String[]{sip_id, sip_storeID, sip_productCatalogID, sip_price, sip_tax, sip_taxRate, sip_goodsTax, sip_provincialTax, sip_tax3, sip_tax4};
	}

	protected static StoreItemPrice itemPriceObjectFromCursor(Cursor cursor) {
		StoreItemPrice item = new StoreItemPrice();

		item.setId(cursor.getLong(sip_id_no));
		item.setStoreID(cursor.getLong(sip_storeID_no));
		item.setProductCatalogID(cursor.getLong(sip_productCatalogID_no));
		item.setPrice(cursor.getFloat(sip_price_no));
		item.setTax(cursor.getInt(sip_tax_no));
		// Flags are stored as integers. Only 1 reads as true, so 0 or any other value gives false.
		int taxRate = cursor.getInt(sip_taxRate_no);
		boolean taxRateBool = (taxRate==1);
		item.setTaxRate(taxRateBool);
		int goodsTax = cursor.getInt(sip_goodsTax_no);
		boolean goodsTaxBool = (goodsTax==1);
		item.setGoodsTax(goodsTaxBool);
		int provinTax = cursor.getInt(sip_provincialTax_no);
		boolean provinTaxBool = (provinTax==1);
		item.setProvincialTax(provinTaxBool);
		int tax3 = cursor.getInt(sip_tax3_no);
		boolean tax3Bool = (tax3==1);
		item.setTax3(tax3Bool);
		int tax4 = cursor.getInt(sip_tax4_no);
		boolean tax4Bool = (tax4==1);
		item.setTax4(tax4Bool);


		return item;
	}

	/**
	 * sip_id is left out, so an update never changes a row's key. The flag values are read back
	 * with ==1 in itemPriceObjectFromCursor, so a true flag must be stored as 1.
	 */
	protected static ContentValues contentValuesFromItemPriceObject(StoreItemPrice item) {
		ContentValues values =  new ContentValues();
		values.put(sip_storeID, item.getStoreID());
		values.put(sip_productCatalogID, item.getProductCatalogID());
		values.put(sip_price, item.getPrice());
		values.put(sip_tax, item.getTax());
		values.put(sip_taxRate, item.getTaxRate());
		values.put(sip_goodsTax, item.getGoodsTax());
		values.put(sip_provincialTax, item.getProvincialTax());
		values.put(sip_tax3, item.getTax3());
		values.put(sip_tax4, item.getTax4());
		return values;
	}


}
