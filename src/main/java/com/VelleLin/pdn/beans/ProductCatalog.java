package com.VelleLin.pdn.beans;

import java.util.Vector;

/**
 * Catalog constants and the list of product categories.
 */
public class ProductCatalog   {

	public static final String uncategorizedGroup = "Uncategorized";
	public static final int success = 0;
	/**
	 * Error codes are negative, and success is 0.
	 */
	public static final int errorUpdateItemAlreadyExists = -101;
	public static final String errorUpdateItemAllreadyExistsMessage = "Cannot update item, item with same name already exists";
	public static final String errorAddItemAllreadyExists = "Cannot add item, item with same name already exists";
	public static final String errorItemExistsInSharedList = "Cannot delete item, item with same name exists in shared list.";
	public static final int errorUpdateItemExistsInSharedList = -102;
	public static final String errorUpdateItemExistsInSharedListMessage = "Cannot rename item, item with same name exists in shared list.";
	public static final String errorItemNotFoundInProductCatalog = "Cannot delete item, item not found in product catalog";
	public static final String productCatalogClassVersion = "0.23";
	public static final long rootParentDirectory = 0L;
	public static String CATEGORIES = "categories";
	public static String CATEGORY = "category";
	public static String SUBCATEGORY = "subCategory";
	public static String ITEM = "item";
	/**
	 * These special category IDs are negative and differ from each other and from
	 * rootParentDirectory (0).
	 */
	public static final long allItemsCategoryID = -99;
	public static final long remindersCategoryID = -98;
	public static final long ungroupedCategoryID=  -199;
	public static final long unsuccessfulCreation = -1;

	public static final long avoidSkipListInUpdate = -1;
			

	
	
	private Vector productCategoryList;





	/**
	 * Keeps the caller's Vector itself without copying, so later changes on either side are
	 * shared.
	 */
	public ProductCatalog (Vector productCategoryList) {
		super();
		this.productCategoryList = productCategoryList;


	}
	
	public Vector getProductCategoryList() {
		return this.productCategoryList;
	}
	
	/**
	 * Leaves the category list null, and getProductCategoryList then returns null.
	 */
	public ProductCatalog () {
		super();
	}

}
