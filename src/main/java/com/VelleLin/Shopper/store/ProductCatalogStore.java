/*
 * Stores and reads the product catalog: one SQLite table of sections, which act as categories, and
 * items, linked into a tree by parent ID. A row whose parent ID is 0 sits at the top level. Most
 * reads build a column condition as a SQL string and pass it to getAllByCondition or
 * getOneByCondition, which run the query and turn each cursor row into a ProductCatalogItem. The
 * Context overloads get the shared DataBaseHelper, open it, delegate to the DataBaseHelper
 * overloads and close it in finally, logging and swallowing any exception. Writes run inside a
 * transaction that is marked successful only after every statement has run, and
 * updateProblematicItems repairs rows with missing names or self-referencing parents.
 */
package com.VelleLin.Shopper.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.ValsaRel.common.beans.ProductCatalog;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.collections.CategoryImages;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

public class ProductCatalogStore
{
	public static final String productCatalogTableName = "ProductCatalog";	
	/**
	 * Parent ID that marks a top-level entry; getStructurePathForCatalogID stops walking upward
	 * when it reaches it, and getAllTopLevelCategories filters on it.
	 */
	public static final long rootParentDirectory = 0;
	
	public static final String pc_catalogItemID = "catalogItemID";
	private static final String pc_parentCatalogItemID = "parentCatalogItemID";
	private static final String pc_itemName = "itemName";
    private static final String pc_isSection = "isSection";
    private static final String pc_itemPrice = "itemPrice"; 
    private static final String pc_UPC = "UPC"; 
    private static final String pc_brandName = "brandName";
    private static final String pc_isFavorite = "isFavorite";
    private static final String pc_itemPhotoId = "itemPhotoId";
    private static final String pc_itemRating = "itemRating";
    private static final String pc_itemNote = "itemNote";
    private static final String pc_isDefaultCategory = "isDefaultCategory";
    private static final String pc_UnitOfMeasure = "unitOfMeasure";
    private static final String pc_isDefaultPCItem = "isDefaultPCItem";
	
	/**
	 * Reads every row, sections and items alike, sorted by name. Returns null if the query gives
	 * no cursor or fails before the list exists, and an empty vector for an empty table. The
	 * database is opened here with globalOpenDatabase and is not closed by this method.
	 */
	public static Vector<ProductCatalogItem> getProductCatalog(Context context)
	 {
		Logger.log("ProductCatalogStore.getProductCatalog START ", 0);
		
		DataBaseHelper db = DataBaseHelper.getInstance(context); 
		ProductCatalogItem pci;
		Vector<ProductCatalogItem> productCatalog = null;
		Cursor cursor = null;
		
		try
		{
			db.globalOpenDatabase();
			String[] columns = new String[] {pc_catalogItemID, pc_parentCatalogItemID, pc_itemName, pc_isSection, pc_itemPrice, pc_UPC, pc_isFavorite,pc_itemPhotoId, pc_itemRating, pc_itemNote ,pc_brandName, pc_isDefaultCategory, pc_UnitOfMeasure, pc_isDefaultPCItem};
			cursor = db.executeQuery(productCatalogTableName, columns, null, null, null, null, pc_itemName + " ASC");
			if (cursor != null)
			{
				productCatalog = new Vector<ProductCatalogItem>();
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop body never runs.
				cursor.moveToFirst();
	            while(!cursor.isAfterLast() )
	            {
	            	// isSection counts any nonzero value as true, while the other flags count only
	            	// exactly 1 as true, so a stored 2 reads as a section but not as a favorite.
	            	pci = new ProductCatalogItem(cursor.getLong(cursor.getColumnIndex(pc_catalogItemID)),
										        	(cursor.getInt(cursor.getColumnIndex(pc_isSection)) != 0),
										        	cursor.getString(cursor.getColumnIndex(pc_itemName)),
										        	cursor.getLong(cursor.getColumnIndex(pc_parentCatalogItemID)),
							        				cursor.getDouble(cursor.getColumnIndex(pc_itemPrice)),
							        				cursor.getString(cursor.getColumnIndex(pc_UPC)),
							        				(cursor.getInt(cursor.getColumnIndex(pc_isFavorite)) == 1),
							        				cursor.getString(cursor.getColumnIndex(pc_itemPhotoId)),
							        				cursor.getInt(cursor.getColumnIndex(pc_itemRating)),
							        				cursor.getString(cursor.getColumnIndex(pc_itemNote)),
							        				cursor.getString(cursor.getColumnIndex(pc_brandName)),
							        				(cursor.getInt(cursor.getColumnIndex(pc_isDefaultCategory)) == 1),
							        				cursor.getString(cursor.getColumnIndex(pc_UnitOfMeasure)),
							        				(cursor.getInt(cursor.getColumnIndex(pc_isDefaultPCItem)) == 1));
	            	productCatalog.add(pci);
	                cursor.moveToNext();
	            }
	            cursor.close();
			}
		}
		catch(Exception ex)
		{		
			// An exception in the middle of the loop is only logged, and the rows built up to that
			// point are still returned.
			Logger.log("ProductCatalogStore.getProductCatalog " + ex.getMessage(), 1);
		}
		
		Logger.log("ProductCatalogStore.getProductCatalog END ", 0);	
		return productCatalog;
	 } 
	 
	 /**
	  * Writes a whole catalog in a single transaction, one insert per entry, in the list's order.
	  * If any insert throws, setTransactionSuccessful is skipped, so endTransaction closes the
	  * transaction without marking it successful.
	  */
	 public static void insertProductCatalog(ProductCatalog productCatalog, Context context)
	 {
		Logger.log("ProductCatalogStore.insertProductCatalog START ", 0);
		
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues args;
		try 
    	{    		
			db.globalOpenDatabase();
			db.beginTransaction();

			Vector<ProductCatalogItem> productCategoryList = productCatalog.getProductCategoryList();
			for (int i = 0; i < productCategoryList.size(); i++)
    		{ 
				ProductCatalogItem catalogItem = productCategoryList.elementAt(i); 
				
				// Sections that have their own image are marked as default categories
				if(catalogItem.getIsSection() && (CategoryImages.getCategoryImage(catalogItem.getItemName()) != R.drawable.default_cat))
					catalogItem.setIsDefaultCategory(true);

				args = new ContentValues();
				args.put(pc_catalogItemID, catalogItem.getCatalogItemID());
				args.put(pc_parentCatalogItemID, catalogItem.getParentCatalogItemID());
				args.put(pc_itemName, catalogItem.getItemName());
				args.put(pc_isSection, catalogItem.getIsSection());
				args.put(pc_itemPrice, catalogItem.getItemPrice());
				args.put(pc_UPC, catalogItem.getUpc());
				args.put(pc_brandName, catalogItem.getBrandName());
				args.put(pc_isFavorite, catalogItem.isFavorite());
				args.put(pc_itemPhotoId, catalogItem.getItemPhotoId());
				args.put(pc_itemRating, catalogItem.getItemRating());
				args.put(pc_itemNote, catalogItem.getItemNote());
				args.put(pc_UnitOfMeasure, catalogItem.getUnitOfMeasure());
				args.put(pc_isDefaultPCItem, catalogItem.getIsDefaultPCItem());
				
				// The default category flag is stored only for sections
				if(catalogItem.getIsSection())
					args.put(pc_isDefaultCategory, catalogItem.getIsDefaultCategory());

				db.insert(productCatalogTableName, null, args);
    		}
            db.setTransactionSuccessful();
    	}
    	catch(Exception ex)
    	{
    		Logger.log("ProductCatalogStore.insertProductCatalog " + ex.getMessage(), 1);
    	}
    	finally 
    	{
        	db.endTransaction();
        	db.globalCloseDatabase();
        }
		Logger.log("ProductCatalogStore.insertProductCatalog END ", 0);
	 } 
	 
	 /**
	  * Sections at every depth, sorted by name.
	  */
	 public static Vector<ProductCatalogItem> getAllCategories(Context context)
	 {
		 return getAllByCondition(pc_isSection + "=1",true, context);
	 }
	 
	 /**
	  * Only sections whose parent is rootParentDirectory, so the condition reads "isSection=1 AND
	  * parentCatalogItemID=0".
	  */
	 public static Vector<ProductCatalogItem> getAllTopLevelCategories(Context context)
	 {
		 return getAllByCondition(pc_isSection + "=1 AND " + pc_parentCatalogItemID + "=" + rootParentDirectory,true, context);
	 }
	 
	 public static Vector<ProductCatalogItem> getAllItems(Context context)
	 {
		 return getAllByCondition(pc_isSection + "=0", true, context);
	 }

	 /**
	  * Takes an already open helper and leaves opening and closing it to the caller.
	  */
	 public static Vector<ProductCatalogItem> getAllItems(DataBaseHelper db)
	 {
		 return getAllByCondition(pc_isSection + "=0", true, db);
	 }
	 
	 /**
	  * Direct children only, both sections and items; deeper levels need one call per level.
	  */
	 public static Vector<ProductCatalogItem> getSubStructureForCatalogID(long catalogItemID, Context context)
	 {
		 return getAllByCondition(pc_parentCatalogItemID + "=" + catalogItemID,true, context);
	 }

	 public static Vector<ProductCatalogItem> getCategorySubStructureForCatalogID(long catalogItemID, Context context)
	 {
		 return getAllByCondition(pc_isSection + "=1 AND " + pc_parentCatalogItemID + "=" + catalogItemID,true,context);
	 }
	 
	 /**
	  * The prefix is quoted by sqlEscapeString, which doubles embedded single quotes, after "%"
	  * has been added. For example, "Mil" becomes 'Mil%' and matches "Milk". Any % or _ typed in
	  * the prefix still acts as a wildcard, and SQLite's LIKE ignores ASCII case by default.
	  */
	 public static Vector<ProductCatalogItem> searchForItems(String prefix, Context context)
	 {
		 return getAllByCondition(pc_isSection + "=0" + " AND " + pc_itemName + " LIKE " + DatabaseUtils.sqlEscapeString(prefix + "%"),true,context);
	 }
	 
	 public static Vector<ProductCatalogItem> getFavoriteItems(Context context)
	 {
		 return getAllByCondition(pc_isSection + "=0" + " AND " + pc_isFavorite + "=1",true,context);	 
	 }
	 
	 /**
	  * Returns the names of the ancestors of an entry, starting from its direct parent and moving
	  * up to the top-level section. The entry's own name is not included. For example, with entry
	  * 42 under 7, and 7 under 3, and 3 under 0, the result is [name of 7, name of 3]. An entry
	  * that sits directly under the root gives an empty vector.
	  */
	 public static Vector<String> getStructurePathForCatalogID(long itemCatalogID, Context context)
	 {
		Logger.log("ProductCatalogStore.getStructurePathForCatalogID START ", 0);
		
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		Vector<String> directoryStructure = new Vector<String>(); 
		ProductCatalogItem currentDirectory;
		long currentDirectoryID; 
		try 
    	{
			db.openDataBase();
			// If the ID is missing, getOneByCondition returns null, and the call on it throws. The
			// exception is caught below and the names gathered so far are returned.
			currentDirectory = getOneByCondition(pc_catalogItemID + "=" + itemCatalogID, db);
			currentDirectoryID = currentDirectory.getParentCatalogItemID();
			// The walk ends only when a parent chain reaches 0. An entry whose parent is its own
			// ID would keep it looping, which is the case step 3 of updateProblematicItems
			// rewrites.
			while(currentDirectoryID != rootParentDirectory )
			{
				// All lookups share the helper opened above rather than going through the Context
				// overload, which would close it after each lookup.
				currentDirectory = getOneByCondition(pc_catalogItemID + "=" + currentDirectoryID, db);
				currentDirectoryID = currentDirectory.getParentCatalogItemID();
				directoryStructure.addElement(currentDirectory.getItemName()); 
			}
    	}
    	catch(Exception ex)
    	{	
    		Logger.log("ProductCatalogStore.getStructurePathForCatalogID " + ex.getMessage(), 1);
			
    	}
    	finally 
    	{
        	 db.close();
        }
		
		Logger.log("ProductCatalogStore.getStructurePathForCatalogID END ", 0);	
		return directoryStructure;
	 }
	 
	 /**
	  * Wraps the DataBaseHelper overload with open and close. Any exception becomes a logged null
	  * result, so callers must tell null (failure) apart from an empty vector (no matches).
	  */
	 public static Vector<ProductCatalogItem> getAllByCondition(String condition, boolean sortAscending, Context context)
	 {	
		Logger.log("ProductCatalogStore.getAllByCondition START ", 0);
		
		DataBaseHelper db = DataBaseHelper.getInstance(context); 
		Vector<ProductCatalogItem> productCatalog = null;
		try
		{
			db.openDataBase();
			productCatalog = getAllByCondition(condition, sortAscending, db);
		}
		catch(Exception ex)
		{	
			Logger.log("ProductCatalogStore.getAllByCondition " + ex.getMessage(), 1);
			
		}
		finally
		{		
			db.close();
		}
		
		Logger.log("ProductCatalogStore.getAllByCondition END ", 0);	
		return productCatalog;
	 } 
	 
	 /**
	  * The condition is dropped into the WHERE clause as raw SQL, so callers have to quote any
	  * text values themselves, as searchForItems does. A null condition selects every row. With
	  * sortAscending false no ORDER BY is sent and rows come back in the database's own order.
	  * Nothing is caught here; exceptions reach the caller.
	  */
	 public static Vector<ProductCatalogItem> getAllByCondition(String condition, boolean sortAscending, DataBaseHelper db)
	 {	
		Logger.log("ProductCatalogStore.getAllByCondition START ", 0);
		
		ProductCatalogItem pci;
		Vector<ProductCatalogItem> productCatalog = null;
		Cursor cursor = null;
		String[] columns = new String[] {pc_catalogItemID, pc_parentCatalogItemID, pc_itemName, pc_isSection, pc_itemPrice, pc_UPC, pc_isFavorite,pc_itemPhotoId, pc_itemRating , pc_itemNote, pc_brandName, pc_isDefaultCategory, pc_UnitOfMeasure, pc_isDefaultPCItem};	
		String sortOrder = null;
    	if(sortAscending)
    		sortOrder = pc_itemName + " ASC";	
		
		cursor = db.executeQuery(productCatalogTableName, columns, condition, null, null, null, sortOrder);
		if (cursor != null)
		{
			productCatalog = new Vector<ProductCatalogItem>();
			cursor.moveToFirst();
            while(!cursor.isAfterLast() )
            {
            	pci = new ProductCatalogItem(cursor.getLong(cursor.getColumnIndex(pc_catalogItemID)),
									        	(cursor.getInt(cursor.getColumnIndex(pc_isSection)) != 0),
									        	cursor.getString(cursor.getColumnIndex(pc_itemName)),
									        	cursor.getLong(cursor.getColumnIndex(pc_parentCatalogItemID)),
						        				cursor.getDouble(cursor.getColumnIndex(pc_itemPrice)),
						        				cursor.getString(cursor.getColumnIndex(pc_UPC)),
						        				(cursor.getInt(cursor.getColumnIndex(pc_isFavorite)) == 1),
						        				cursor.getString(cursor.getColumnIndex(pc_itemPhotoId)),
						        				cursor.getInt(cursor.getColumnIndex(pc_itemRating)),
						        				cursor.getString(cursor.getColumnIndex(pc_itemNote)),
						        				cursor.getString(cursor.getColumnIndex(pc_brandName)),
						        				(cursor.getInt(cursor.getColumnIndex(pc_isDefaultCategory)) == 1),
						        				cursor.getString(cursor.getColumnIndex(pc_UnitOfMeasure)),
						        				(cursor.getInt(cursor.getColumnIndex(pc_isDefaultPCItem)) == 1));
            	productCatalog.add(pci);
                cursor.moveToNext();
            }
            cursor.close();
		}
		
		Logger.log("ProductCatalogStore.getAllByCondition END ", 0);	
		
		return productCatalog;
	 } 
	 
	 /**
	  * Same open, delegate and close wrapper as the list version, returning null both when nothing
	  * matches and when the query fails.
	  */
	 public static ProductCatalogItem getOneByCondition(String condition, Context context)
	 {
		Logger.log("ProductCatalogStore.getOneByCondition START ", 0);
		
		DataBaseHelper db = DataBaseHelper.getInstance(context); 
		ProductCatalogItem pci = null;
		try
		{
			db.openDataBase();
			pci = getOneByCondition(condition, db);
		}
		catch(Exception ex)
		{	
			Logger.log("ProductCatalogStore.getOneByCondition " + ex.getMessage(), 1);
		}
		finally
		{	
			db.close();
		}
		
		Logger.log("ProductCatalogStore.getOneByCondition END ", 0);	
		return pci;
	 } 
	 
	 public static ProductCatalogItem getOneByCondition(String condition, DataBaseHelper db)
	 {
		Logger.log("ProductCatalogStore.getOneByCondition START ", 0);
		
		ProductCatalogItem pci = null;
		Cursor cursor = null;

		String[] columns = new String[] {pc_catalogItemID, pc_parentCatalogItemID, pc_itemName, pc_isSection, pc_itemPrice, pc_UPC, pc_isFavorite,pc_itemPhotoId, pc_itemRating, pc_itemNote, pc_brandName, pc_isDefaultCategory, pc_UnitOfMeasure, pc_isDefaultPCItem};
		// No sort order is given, so when several rows match, which one counts as "first" depends
		// on the database.
		cursor = db.executeQuery(productCatalogTableName, columns, condition, null, null,null, null);		
		if (cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst(); // return the first only
				pci = new ProductCatalogItem(cursor.getLong(cursor.getColumnIndex(pc_catalogItemID)),
					        	(cursor.getInt(cursor.getColumnIndex(pc_isSection)) != 0),
					        	cursor.getString(cursor.getColumnIndex(pc_itemName)),
					        	cursor.getLong(cursor.getColumnIndex(pc_parentCatalogItemID)),
						        cursor.getDouble(cursor.getColumnIndex(pc_itemPrice)),
								cursor.getString(cursor.getColumnIndex(pc_UPC)),
								(cursor.getInt(cursor.getColumnIndex(pc_isFavorite)) == 1),
								cursor.getString(cursor.getColumnIndex(pc_itemPhotoId)),
								cursor.getInt(cursor.getColumnIndex(pc_itemRating)),
								cursor.getString(cursor.getColumnIndex(pc_itemNote)),
								cursor.getString(cursor.getColumnIndex(pc_brandName)),
								(cursor.getInt(cursor.getColumnIndex(pc_isDefaultCategory)) == 1),
								cursor.getString(cursor.getColumnIndex(pc_UnitOfMeasure)),
								(cursor.getInt(cursor.getColumnIndex(pc_isDefaultPCItem)) == 1));
			}
            cursor.close();
		}
		
		Logger.log("ProductCatalogStore.getOneByCondition END ", 0);	
		return pci;
	 } 
	 
	 /**
	  * COLLATE NOCASE makes the name comparison ignore case, so "milk" finds "Milk". Sections are
	  * excluded, so a category with the same name never matches.
	  */
	 public static ProductCatalogItem findItemByItemName(String itemName, Context context)
	 {
		 String condition = pc_itemName + "=" + DatabaseUtils.sqlEscapeString(itemName) + " COLLATE NOCASE AND " + pc_isSection + "=0";
		 return getOneByCondition(condition, context);
	 }

		 
	 /**
	  * Matches the UPC text exactly apart from case and returns only non-section rows.
	  */
	 public static ProductCatalogItem findItemByItemBarcode(String itemBarcode, Context context)
	 {
		 String condition = pc_UPC + "=" + DatabaseUtils.sqlEscapeString(itemBarcode) + " COLLATE NOCASE AND " + pc_isSection + "=0";
		 return getOneByCondition(condition,context);
	 }
	 
	 public static ProductCatalogItem findItemByID(long itemID, Context context)
	 {
		 return getOneByCondition(pc_catalogItemID + "=" + itemID, context);
	 }
	 
	 /**
	  * The name is matched only among sections directly under parentID, so the same category name
	  * can exist under different parents.
	  */
	 public static ProductCatalogItem findCategoryByCategoryName(long parentID, String categoryName, Context context)
	 {
		 String condition =  pc_itemName + "=" + DataBaseHelper.nativeSafeSQLString(categoryName) + " COLLATE NOCASE AND " + pc_isSection + "=1 AND " + pc_parentCatalogItemID + "=" + parentID;
		 return getOneByCondition(condition, context);
	 }
	 
	 /**
	  * Does two separate lookups, each opening and closing the database. Returns null when the
	  * item itself is missing; otherwise it returns whatever findItemByID gives for the parent's
	  * ID.
	  */
	 public static ProductCatalogItem getParentCategoryItem(long itemCatalogID, Context context)
	 {
		 ProductCatalogItem parentItem = null;
		 ProductCatalogItem item = ProductCatalogStore.findItemByID(itemCatalogID, context);
		 if(item != null)
			 parentItem = ProductCatalogStore.findItemByID(item.getParentCatalogItemID(), context);

		return parentItem;
	 }
	 
	 public static long getMinAndMaxCatalogID(Context context)
	 {
		Logger.log("ProductCatalogStore.getMinAndMaxCatalogID START ", 0);
		
		DataBaseHelper db = DataBaseHelper.getInstance(context); 
		long ID = 0;
		try
		{
			db.openDataBase();
			ID = getMinAndMaxCatalogID(db);
		}
		catch(Exception ex)
		{	
			Logger.log("ProductCatalogStore.getMinAndMaxCatalogID " + ex.getMessage(), 1);
		}
		finally
		{		
			db.close();
		}
		
		Logger.log("ProductCatalogStore.getMinAndMaxCatalogID END ", 0);	
		return ID;
	 } 
	 
	 /**
	  * Returns the largest catalogItemID by sorting IDs in descending order and reading the first
	  * row. On an empty table moveToFirst fails and getLong throws; the exception is logged and 0
	  * is returned.
	  */
	 public static long getMinAndMaxCatalogID(DataBaseHelper db)
	 {
		Logger.log("ProductCatalogStore.getMinAndMaxCatalogID START ", 0);
		
		long ID = 0;
		Cursor cursor = null;		
		try
		{
			String[] columns = new String[] {pc_catalogItemID};
			
			String sortCondition = pc_catalogItemID + " DESC";			
			cursor = db.executeQuery(productCatalogTableName, columns, null,null,null,null,sortCondition);
			if (cursor != null)
			{
				cursor.moveToFirst(); // return the first
				ID = cursor.getLong(0);		
	            cursor.close();
			}
		}
		catch(Exception ex)
		{	
			Logger.log("ProductCatalogStore.getMinAndMaxTransactionID " + ex.getMessage(), 1);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		Logger.log("ProductCatalogStore.getMinAndMaxCatalogID END ", 0);	
		return ID;
	 } 
	 
	 /**
	  * Inserts the item with the ID it already carries; no ID is generated here, and the same bean
	  * is returned unchanged. Unlike insertProductCatalog, the isDefaultCategory flag is written
	  * for items as well as sections, and nothing is derived from category images.
	  */
	 public static ProductCatalogItem insertProductCatalogItem(ProductCatalogItem item, Context context)
	 {
		Logger.log("ProductCatalogStore.insertProductCatalogItem START ", 0);
		
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues args;
		try 
    	{    		
			db.openDataBase();
			db.beginTransaction();

			args = new ContentValues();
			args.put(pc_catalogItemID, item.getCatalogItemID());
			args.put(pc_parentCatalogItemID, item.getParentCatalogItemID());
			args.put(pc_itemName, item.getItemName());
			args.put(pc_isSection, item.getIsSection());
			args.put(pc_itemPrice, item.getItemPrice());
			args.put(pc_UPC, item.getUpc());
			args.put(pc_isFavorite, item.isFavorite());
			args.put(pc_itemPhotoId, item.getItemPhotoId());
			args.put(pc_itemRating, item.getItemRating());
			args.put(pc_itemNote, item.getItemNote());
			args.put(pc_brandName, item.getBrandName());
			args.put(pc_isDefaultCategory, item.getIsDefaultCategory());
			args.put(pc_UnitOfMeasure, item.getUnitOfMeasure());
			args.put(pc_isDefaultPCItem, item.getIsDefaultPCItem());

			db.insert(productCatalogTableName, null, args);
			
            db.setTransactionSuccessful();
    	}
    	catch(Exception ex)
    	{	
    		Logger.log("ProductCatalogStore.insertProductCatalogItem " + ex.getMessage(), 1);
    	}
    	finally 
    	{
        	db.endTransaction();
        	db.close();
        }
		
		Logger.log("ProductCatalogStore.insertProductCatalogItem END ", 0);	
		return item;
	 } 
	 
	 /**
	  * Rewrites every column of the row whose ID matches the item. The ID is also written, with
	  * the same value used in the WHERE clause, so it stays the same. If no row has that ID,
	  * nothing changes.
	  */
	 public static void updateProductCatalogItem(ProductCatalogItem item, Context context)
	 {
		Logger.log("ProductCatalogStore.updateProductCatalogItem START ", 0);
		
		DataBaseHelper db = DataBaseHelper.getInstance(context); 
		ContentValues args;
		try 
    	{    		
			db.openDataBase();
			db.beginTransaction();
			
			args = new ContentValues();
			args.put(pc_catalogItemID, item.getCatalogItemID());
			args.put(pc_parentCatalogItemID, item.getParentCatalogItemID());
			args.put(pc_itemName, item.getItemName());
			args.put(pc_isSection, item.getIsSection());
			args.put(pc_itemPrice, item.getItemPrice());
			args.put(pc_UPC, item.getUpc());
			args.put(pc_isFavorite, item.isFavorite());
			args.put(pc_itemPhotoId, item.getItemPhotoId());
			args.put(pc_itemRating, item.getItemRating());
			args.put(pc_itemNote, item.getItemNote());
			args.put(pc_brandName, item.getBrandName());
			args.put(pc_isDefaultCategory, item.getIsDefaultCategory());
			args.put(pc_UnitOfMeasure, item.getUnitOfMeasure());
			args.put(pc_isDefaultPCItem, item.getIsDefaultPCItem());

			db.update(productCatalogTableName, args, pc_catalogItemID + " = " + item.getCatalogItemID(), null);
            db.setTransactionSuccessful();
    	}
    	catch(Exception ex)
    	{	
    		Logger.log("ProductCatalogStore.updateProductCatalogItem " + ex.getMessage(), 1);
    	}
    	finally 
    	{
        	db.endTransaction();
        	db.close();
        }
		
		Logger.log("ProductCatalogStore.updateProductCatalogItem END ", 0);	
	 } 

	 /**
	  * Uses globalOpenDatabase and globalCloseDatabase instead of openDataBase and close. Its
	  * values leave out itemPhotoId and itemNote, so those two columns keep what is already
	  * stored.
	  */
	 public static void updateProductCatalogItemGlobalDBOpen(ProductCatalogItem item, Context context)
	 {
		Logger.log("ProductCatalogStore.updateProductCatalogItemGlobalDBOpen START ", 0);

		DataBaseHelper db = DataBaseHelper.getInstance(context);
		ContentValues args;
		try
    	{
			db.globalOpenDatabase();
			db.beginTransaction();

			args = new ContentValues();
			args.put(pc_catalogItemID, item.getCatalogItemID());
			args.put(pc_parentCatalogItemID, item.getParentCatalogItemID());
			args.put(pc_itemName, item.getItemName());
			args.put(pc_isSection, item.getIsSection());
			args.put(pc_itemPrice, item.getItemPrice());
			args.put(pc_UPC, item.getUpc());
			args.put(pc_isFavorite, item.isFavorite());
			args.put(pc_brandName, item.getBrandName());
			args.put(pc_itemRating, item.getItemRating());
			args.put(pc_isDefaultCategory, item.getIsDefaultCategory());
			args.put(pc_UnitOfMeasure, item.getUnitOfMeasure());
			args.put(pc_isDefaultPCItem, item.getIsDefaultPCItem());

			db.update(productCatalogTableName, args, pc_catalogItemID + " = " + item.getCatalogItemID(), null);
            db.setTransactionSuccessful();
    	}
    	catch(Exception ex)
    	{
    		Logger.log("ProductCatalogStore.updateProductCatalogItemGlobalDBOpen " + ex.getMessage(), 1);
    	}
    	finally
    	{
        	db.endTransaction();
        	db.globalCloseDatabase();
        }

		Logger.log("ProductCatalogStore.updateProductCatalogItemGlobalDBOpen END ", 0);
	 }
	 /**
	  * Deletes only the row with the item's ID. Children that point to it through
	  * parentCatalogItemID are not touched here.
	  */
	 public static void deleteProductCatalogItem(ProductCatalogItem item, Context context)
	 {
		Logger.log("ProductCatalogStore.deleteProductCatalogItem START ", 0);

		DataBaseHelper db = DataBaseHelper.getInstance(context); 
		try 
    	{    		
			db.openDataBase();
			db.beginTransaction();
			
			db.delete(productCatalogTableName, pc_catalogItemID + " = " + item.getCatalogItemID(), null);
            db.setTransactionSuccessful();
    	}
    	catch(Exception ex)
    	{	
    		Logger.log("ProductCatalogStore.deleteProductCatalogItem " + ex.getMessage(), 1);
    	}
    	finally 
    	{
        	db.endTransaction();
        	db.close();
        }
		
		Logger.log("ProductCatalogStore.deleteProductCatalogItem END ", 0);	
	 } 
	
	 /**
	  * Fetches only the ID column, since the row count alone decides the result.
	  */
	 public static boolean hasItems(Context context) 
	 {
		Logger.log("ProductCatalogStore.hasItems START ", 0);		
		boolean hasItems = false;
		Cursor cursor = null;
		DataBaseHelper db = DataBaseHelper.getInstance(context);
		try 
    	{
			db.globalOpenDatabase();
			cursor = db.executeQuery(productCatalogTableName, new String[] {pc_catalogItemID}, null, null, null, null, null);
			if(cursor != null && cursor.getCount() > 0)
				hasItems = true;
			else
				hasItems = false;

			cursor.close();
		}
		catch(Exception ex)
		{
			Logger.log("ProductCatalogStore.hasItems " + ex.getMessage(), 1);		
			
		}
		finally  
    	{
        	db.globalCloseDatabase();
        }
		
		Logger.log("ProductCatalogStore.hasItems END ", 0);
		return hasItems;
	 }

	 /**
	  * Repairs the catalog in three steps inside one transaction, so a failure in any step leaves
	  * the transaction unmarked as successful. The order matters. Step 1 gives every row a name
	  * before step 2 looks rows up by name. Step 2 must read the self-parented sections before
	  * step 3 rewrites their parent IDs, because step 3 is what removes the condition that step 2
	  * selects on.
	  */
	 public static void updateProblematicItems(Context context) {

		Logger.log("ProductCatalogStore.updateProblematicItems START ", 0);

		DataBaseHelper dbh = DataBaseHelper.getInstance(context);

		try {
			dbh.globalOpenDatabase();
			dbh.beginTransaction();

			// 1. Items with null itemName.
			String sqlStatement = "UPDATE " + productCatalogTableName + " SET " + pc_itemName + " = ('Lost Item No' || CAST(" + pc_catalogItemID + " as text)) WHERE " + pc_itemName + " IS NULL;";
			dbh.executeRawQueryString(sqlStatement);

			// 2. Sections that are their own parent: point shopper list items to the plain item with the same name.
			Cursor c1 = null;
			Cursor c2 = null;
			// Selects sections whose parent ID equals their own ID.
			sqlStatement = "SELECT " + pc_catalogItemID + ", " + pc_itemName + " FROM " + productCatalogTableName + " WHERE " + pc_catalogItemID + " = " + pc_parentCatalogItemID  + " AND " + pc_isSection + " = 1;";
			c1 = dbh.executeRawQuery(sqlStatement, new String[]{});
			if(c1 != null){
				long dupItemID;
				long origItemID;
				String itemName;
				c1.moveToFirst();
				while(!c1.isAfterLast()){
					itemName = c1.getString(c1.getColumnIndex(pc_itemName));
					dupItemID = c1.getLong(c1.getColumnIndex(pc_catalogItemID));
					// Plain "=" with no COLLATE NOCASE, so the item name must match exactly,
					// including case. Only the first matching non-section row is used.
					sqlStatement = "SELECT " + pc_catalogItemID + ", " + pc_itemName + " FROM " + productCatalogTableName + " WHERE " + pc_itemName + " = " + DatabaseUtils.sqlEscapeString(itemName) + " AND " + pc_isSection + " = 0;";
					c2 = dbh.executeRawQuery(sqlStatement, new String[]{});
					if(c2 != null){
						c2.moveToFirst();
						if(!c2.isAfterLast()){
							origItemID = c2.getLong(c2.getColumnIndex(pc_catalogItemID));
							// Replace everywhere duplicated item ID with original item ID.
							String sqlUpdateIDsStatement = "UPDATE ShopperListItem SET productCatalogID = "
										+ Long.toString(origItemID)
										+ " WHERE productCatalogID = "
										+ Long.toString(dupItemID) + ";";
							dbh.executeRawQueryString(sqlUpdateIDsStatement);
						}
						c2.close();
					}
					c1.moveToNext();
				}
				c1.close();
			}

			// 3. Entries that are their own parent: sections move to the root, items get parent -199.
			sqlStatement = "UPDATE " + productCatalogTableName + " SET " + pc_parentCatalogItemID + " = " +
							"(CASE WHEN " + pc_isSection + " = 1 THEN "
							+ Long.toString(ProductCatalogStore.rootParentDirectory)
							+ " ELSE " + Long.toString(ProductCatalogStore.rootParentDirectory - 199)
							+ " END) "
							+ "WHERE " + pc_catalogItemID + " = " + pc_parentCatalogItemID + ";";
			dbh.executeRawQueryString(sqlStatement);

			dbh.setTransactionSuccessful();
			
		} catch (Exception ex) {
			Logger.log("ProductCatalogStore.updateProblematicItems " + ex.getMessage(), 1);
			
		} finally {
			dbh.endTransaction();
			dbh.globalCloseDatabase();
		}

		Logger.log("ProductCatalogStore.updateProblematicItems END ",	0);		
	}
	 

}
