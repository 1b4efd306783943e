package com.ValsaRel.common.beans;

import java.util.Vector;

/**
 * The object that contains the product categories.
 * 
 * 
 */
public class ProductCatalog {

	/**
	 * These negative IDs mark rows that are not real catalog entries. isDummyAisle recognises all
	 * of them except ungroupedCategoryID.
	 */
	public static final long emptyRowCatalogID = -92;
	public static final long aisleInfoID = -94;
	public static final long allItemsCategoryID = -99;
	public static final long favoritesCategoryID = -98;
	public static final long addAisleCategoryID = -97;
	public static final long addItemCategoryID = -96;
	public static final long downloadAisleOrderID = -95;
	/**
	 * This ID is excluded from isDummyAisle and is matched by getIsUncategorized instead.
	 */
	public static final long ungroupedCategoryID = -199;

	/**
	 * A parent ID of 0 means the item sits at the top level.
	 */
	public static final long rootParentDirectory = 0; //The main directory.

	public static final String uncategorizedGroup = "Uncategorized";

	/**
	 * Result codes: 0 is success and the negative values name the failure.
	 */
	public static final int success = 0;
	public static final int errorUpdateItemAlreadyExists = -101;
	public static final int errorUpdateItemExistsInSharedList = -102;

	public static final String errorAddItemAllreadyExists = "Cannot add item, item with same name already exists";
	public static final String errorUpdateItemAllreadyExistsMessage = "Cannot update item, item with same name already exists";

	public static final String errorItemNotFoundInProductCatalog = "Cannot delete item, item not found in product catalog";
	public static final String errorItemExistsInSharedList = "Cannot delete item, item with same name exists in shared list.";
	public static final String errorUpdateItemExistsInSharedListMessage = "Cannot rename item, item with same name exists in shared list.";
	
	/**
	 * Both sentinels are -1 but are separate names for separate uses.
	 */
	public static final long unsuccessfulCreation = -1;
	
	public static final long avoidSkipListInUpdate = -1;

	
 	public static String CATEGORIES = "categories";
	public static String 	INTEGER = "integer";

	public static String 	SUBCATEGORY = "subCategory";

	public static String 	CATEGORY = "category";

 	public static String 	KEY = "key";

	public static String 	ITEM = "item";

	public static String 	RATINGS = "ratings";
	
	public static final String productCatalogClassVersion = "0.23";

	private Vector productCategoryList;

	public ProductCatalog() {
	}

	public ProductCatalog(Vector productCategoryList) {
		this.productCategoryList = productCategoryList;
	}

	public Vector getProductCategoryList() {
		return productCategoryList;
	}
	
	/**
	 * True only for the seven placeholder IDs. Root (0) and ungroupedCategoryID return false.
	 */
	public static boolean isDummyAisle(long itemCatalogID) {
		if (itemCatalogID == allItemsCategoryID || itemCatalogID == favoritesCategoryID || itemCatalogID == addAisleCategoryID 
				|| itemCatalogID == addItemCategoryID || itemCatalogID == downloadAisleOrderID || itemCatalogID == aisleInfoID 
				|| itemCatalogID == emptyRowCatalogID) {
			return true;
		} else {
			return false;
		}
	}

}
