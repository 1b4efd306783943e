/*
 * Records where one catalog item is placed in one store's ordering and whether it is hidden there.
 * Only storeID and isInvisible can change after construction.
 */
package com.ValsaRel.common.beans;

/**
 * The order of an item in the ProductCatalog for a store.
 * 
 * 
 */
public class ProductCatalogItemOrder {

	private long catalogItemID;
	private long productCatalogOrderID;
	private int orderNumber;
	private long storeID;

	private boolean isInvisible;

	public ProductCatalogItemOrder() {
	}

	/**
	 * The order ID comes first here, before the catalog item ID, which is the reverse of the field
	 * order above, so callers must not swap the two longs.
	 */
	public ProductCatalogItemOrder(long productCatalogOrderID, long catalogItemID,
			int orderNumber, long storeID, boolean isInvisible) {

		this.productCatalogOrderID = productCatalogOrderID;
		this.catalogItemID = catalogItemID;
		this.orderNumber = orderNumber;
		this.storeID = storeID;
		this.isInvisible = isInvisible;
	}

	public long getProductCatalogOrderID() {
		return productCatalogOrderID;
	}

	public long getCatalogItemID() {
		return catalogItemID;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public long getStoreID() {
		return this.storeID;
	}

	public void setStoreID(long storeID) {
		this.storeID = storeID;
	}

	public boolean getIsInvisible() {
		return isInvisible;
	}

	public void setIsInvisible(boolean isInvisible) {
		this.isInvisible = isInvisible;
	}


}
