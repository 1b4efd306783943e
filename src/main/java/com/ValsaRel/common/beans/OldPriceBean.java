/*
 * Pairs a product catalog ID with a price; the no-argument constructor leaves both at zero until
 * the setters run.
 */
package com.ValsaRel.common.beans;

/**
 * A simple map for store the oldprice and the respective productID.
 * 
 * 
 */
public class OldPriceBean {

	protected long productCatalogID;
	protected double price;

	public OldPriceBean() {
	}

	public OldPriceBean(long productCatalogID, double price) {
		this.productCatalogID = productCatalogID;
		this.price = price;
	}

	public long getProductCatalogID() {
		return productCatalogID;
	}

	public void setProductCatalogID(long productCatalogID) {
		this.productCatalogID = productCatalogID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
