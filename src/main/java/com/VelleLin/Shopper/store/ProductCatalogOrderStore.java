/*
 * Stores the display order and visibility of catalog items for each store in the
 * ProductCatalogOrder table through the shared DataBaseHelper. Reads return rows sorted by
 * ascending orderNumber, for every store or for one storeID, mapped to ProductCatalogItemOrder
 * objects. insertProductCatalogOrderList replaces a store's whole ordering by first calling
 * deleteProductCatalogItems and then inserting the new rows. There are also single inserts and
 * deletions by store or by catalog item. Each method opens and closes the database itself and logs
 * exceptions instead of throwing them, so a failed read returns whatever rows were gathered so
 * far, possibly none.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

public class ProductCatalogOrderStore {
	private static final String productCatalogOrderTableName = "ProductCatalogOrder";
	private static final String pco_productCatalogOrderID = "productCatalogOrderID";
	private static final String pco_catalogItemID = "catalogItemID";
	private static final String pco_orderNumber = "orderNumber";
	private static final String pco_storeID = "storeID";
	private static final String pco_isInvisible = "isInvisible";
	
	public static Vector<ProductCatalogItemOrder> getAllProductCatalogOrders(Context appContext)
	{
		Logger.log("ProductCatalogOrderStore.getProductCatalog START ", 0);
		
		// Created before the query, so callers get an empty vector rather than null when there are
		// no rows or the query fails.
		Vector<ProductCatalogItemOrder> vecProductCatalogs = new Vector<ProductCatalogItemOrder>();
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		String[] selectColumnslist= {pco_productCatalogOrderID,pco_catalogItemID,pco_orderNumber,pco_storeID,pco_isInvisible};
		try
		{
			dbThreadSafetyObj.openDataBase();
			// Sorting by orderNumber ascending makes the vector's index order the display order.
			Cursor resultSetForItems = dbThreadSafetyObj.executeQuery(productCatalogOrderTableName, selectColumnslist, null, null, null,null, pco_orderNumber+" ASC");
			if(resultSetForItems != null)
			{
				
				resultSetForItems.moveToFirst();
				while(!resultSetForItems.isAfterLast())
				{
					// Columns are looked up by name, so the order of the select list does not
					// matter. isInvisible is true only when the stored integer is exactly 1, so 0
					// or 2 both read as false.
					ProductCatalogItemOrder productCatalogOrder = new ProductCatalogItemOrder(resultSetForItems.getLong(resultSetForItems.getColumnIndex(pco_productCatalogOrderID)),
							resultSetForItems.getLong(resultSetForItems.getColumnIndex(pco_catalogItemID)),
							resultSetForItems.getInt(resultSetForItems.getColumnIndex(pco_orderNumber)),
							resultSetForItems.getLong(resultSetForItems.getColumnIndex(pco_storeID)),
							resultSetForItems.getInt(resultSetForItems.getColumnIndex(pco_isInvisible))==1 ? true : false);
					vecProductCatalogs.add(productCatalogOrder);
					resultSetForItems.moveToNext();
				}
				resultSetForItems.close();
			}
		}
		catch(Exception e)
		{
			Logger.log("ProductCatalogOrderStore.getProductCatalog "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.close();
		}
		Logger.log("ProductCatalogOrderStore.getProductCatalog END ", 0);
		return vecProductCatalogs;
	}
	
	public static Vector<ProductCatalogItemOrder> getProductCatalogOrders(int storeID, Context appContext)
	{
		Logger.log("ProductCatalogOrderStore.getProductCatalog START ", 0);
		
		Vector<ProductCatalogItemOrder> vecProductCatalogs = new Vector<ProductCatalogItemOrder>();
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		String[] selectColumnslist= {pco_productCatalogOrderID,pco_catalogItemID,pco_orderNumber,pco_storeID,pco_isInvisible};
		try
		{
			dbThreadSafetyObj.openDataBase();
			// Uses the same mapping as getAllProductCatalogOrders, limited to rows whose storeID
			// equals the argument; a store with no rows gives an empty vector.
			Cursor resultSetForItems = dbThreadSafetyObj.executeQuery(productCatalogOrderTableName, selectColumnslist, pco_storeID + " = "+storeID, null, null,null, pco_orderNumber+" ASC");
			if(resultSetForItems != null)
			{
				
				resultSetForItems.moveToFirst();
				while(!resultSetForItems.isAfterLast())
				{
					ProductCatalogItemOrder productCatalogOrder = new ProductCatalogItemOrder(resultSetForItems.getLong(resultSetForItems.getColumnIndex(pco_productCatalogOrderID)),
							resultSetForItems.getLong(resultSetForItems.getColumnIndex(pco_catalogItemID)),
							resultSetForItems.getInt(resultSetForItems.getColumnIndex(pco_orderNumber)),
							resultSetForItems.getLong(resultSetForItems.getColumnIndex(pco_storeID)),
							resultSetForItems.getInt(resultSetForItems.getColumnIndex(pco_isInvisible))==1 ? true : false);
					vecProductCatalogs.add(productCatalogOrder);
					resultSetForItems.moveToNext();
				}
				resultSetForItems.close();
			}
		}
		catch(Exception e)
		{
			Logger.log("ProductCatalogOrderStore.getProductCatalog "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.close();
		}
		Logger.log("ProductCatalogOrderStore.getProductCatalog END ", 0);
		return vecProductCatalogs;
	}
	
	public static void insertProductCatalogOrderList(Vector<ProductCatalogItemOrder> productCatalogOrders, int storeID, Context appContext)
	{
		Logger.log("ProductCatalogOrderStore.insertProductCatalog START ", 0);
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		boolean transactionBegun = false;
		try
		{
			// The old rows for storeID are deleted through deleteProductCatalogItems, in a
			// separate transaction that ends before the insert transaction below begins.
			deleteProductCatalogItems(storeID, appContext);
			dbThreadSafetyObj.openDataBase();
			dbThreadSafetyObj.beginTransaction();
			// Set only after beginTransaction succeeds, so the finally block ends a transaction
			// only when one was started.
			transactionBegun = true;
			// A null vector throws here, and the exception is logged without the transaction being
			// marked successful.
			for(int i =0; i< productCatalogOrders.size(); i++)
			{
				ProductCatalogItemOrder productCatalogOrder = productCatalogOrders.elementAt(i);

				ContentValues productCatalog_content = new ContentValues();
				productCatalog_content.put(pco_catalogItemID, productCatalogOrder.getCatalogItemID());			
				productCatalog_content.put(pco_orderNumber, productCatalogOrder.getOrderNumber());
				// The storeID argument is written for every row, replacing whatever storeID each
				// item object carries.
				productCatalog_content.put(pco_storeID, storeID);
				productCatalog_content.put(pco_isInvisible, productCatalogOrder.getIsInvisible());
				dbThreadSafetyObj.insert(productCatalogOrderTableName,null,productCatalog_content);
			}
			// Reached only when every insert succeeded; otherwise endTransaction discards the
			// inserts.
			dbThreadSafetyObj.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Logger.log("ProductCatalogOrderStore.insertProductCatalog "+e.getMessage(), 1);
		}
		finally
		{
			if(transactionBegun)
				dbThreadSafetyObj.endTransaction();
			dbThreadSafetyObj.close();
		}
		Logger.log("ProductCatalogOrderStore.insertProductCatalog END ", 0);
	}
	
	public static void insertProductCatalogOrder(ProductCatalogItemOrder productCatalogOrder, Context appContext)
	{
		Logger.log("ProductCatalogOrderStore.insertProductCatalog START ", 0);
		
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		try
		{
			dbThreadSafetyObj.openDataBase();
			dbThreadSafetyObj.beginTransaction();
				
				
			// Unlike the list insert, the storeID here comes from the item object itself, and the
			// ID column is not written.
			ContentValues productCatalog_content = new ContentValues();
			productCatalog_content.put(pco_catalogItemID, productCatalogOrder.getCatalogItemID());			
			productCatalog_content.put(pco_orderNumber, productCatalogOrder.getOrderNumber());
			productCatalog_content.put(pco_storeID, productCatalogOrder.getStoreID());
			productCatalog_content.put(pco_isInvisible, productCatalogOrder.getIsInvisible());
			dbThreadSafetyObj.insert(productCatalogOrderTableName,null,productCatalog_content);
				
			dbThreadSafetyObj.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Logger.log("ProductCatalogOrderStore.insertProductCatalog "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.endTransaction();
			dbThreadSafetyObj.close();
		}
		Logger.log("ProductCatalogOrderStore.insertProductCatalog END ", 0);
	}

	public static void deleteProductCatalogItems(int storeID,Context appContext)
	{
		
		Logger.log("ProductCatalogOrderStore.deleteProductCatalogItem START ", 0);
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		try
		{
			dbThreadSafetyObj.openDataBase();
			dbThreadSafetyObj.beginTransaction();
			
			// Removes only the rows with this storeID, so other stores' orderings stay untouched.
			dbThreadSafetyObj.delete(productCatalogOrderTableName, pco_storeID + " = "+storeID, null);
			
			dbThreadSafetyObj.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Logger.log("ProductCatalogOrderStore.deleteProductCatalogItem "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.endTransaction();
			dbThreadSafetyObj.close();
		}
		Logger.log("ProductCatalogOrderStore.deleteProductCatalogItem END ", 0);
		
	}
	
	public static void deleteProductCatalogItemOrderForAllStores(Context appContext, long catalogItemID)
	{
		Logger.log("ProductCatalogOrderStore.deleteProductCatalogItemOrderForAllStores START ", 0);
		DataBaseHelper dbThreadSafetyObj=DataBaseHelper.getInstance(appContext);
		try
		{
			dbThreadSafetyObj.openDataBase();
			dbThreadSafetyObj.beginTransaction();
			// Matches on catalogItemID alone, so the item's row is removed from every store's
			// ordering.
			dbThreadSafetyObj.delete(productCatalogOrderTableName, pco_catalogItemID + " = "+catalogItemID, null);
			dbThreadSafetyObj.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Logger.log("ProductCatalogOrderStore.deleteProductCatalogItemOrderForAllStores "+e.getMessage(), 1);
		}
		finally
		{
			dbThreadSafetyObj.endTransaction();
			dbThreadSafetyObj.close();
		}
		Logger.log("ProductCatalogOrderStore.deleteProductCatalogItemOrderForAllStores END ", 0);
		
	}
}
