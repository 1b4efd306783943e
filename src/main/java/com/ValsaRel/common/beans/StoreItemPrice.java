/*
 * Holds one serializable price record that ties a store ID and a product catalog ID to a price, an
 * integer tax value and five boolean tax flags. The flags can be set one at a time, or together
 * through a five-element array. The array order (taxRate, goodsTax, provincialTax, tax3, tax4) is
 * the same in the array constructor, getTaxes and setTaxes. The int tax field and the flags are
 * stored independently: no code here derives one from the other.
 */
package com.ValsaRel.common.beans;

import java.io.Serializable;

public class StoreItemPrice implements Serializable {

	private static final long	serialVersionUID	= -8556383133030907637L;

	protected long id;
	protected long storeID;
	protected long productCatalogID;
	protected double price;
	protected int tax;
	protected boolean taxRate;
	protected boolean goodsTax;
	protected boolean provincialTax;
	protected boolean tax3;
	protected boolean tax4;

	public StoreItemPrice() {

	}

	/**
	 * Leaves id at its default of 0 and every tax flag false, so the record carries no identity
	 * until setId is called.
	 */
	public StoreItemPrice(long storeID, long productCatalogID, double price) {
		this.storeID = storeID;
		this.productCatalogID = productCatalogID;
		this.price = price;
	}

	public StoreItemPrice(long id, long storeID, long productCatalogID, double price) {
		this.id = id;
		this.storeID = storeID;
		this.productCatalogID = productCatalogID;
		this.price = price;
	}

	/**
	 * taxes must hold at least five elements, or an ArrayIndexOutOfBoundsException is thrown;
	 * elements past index 4 are ignored and id stays 0.
	 */
	public StoreItemPrice(long storeID, long productCatalogID, double price, boolean[] taxes) {
		this.storeID = storeID;
		this.productCatalogID = productCatalogID;
		this.price = price;
		this.taxRate = taxes[0];
		this.goodsTax = taxes[1];
		this.provincialTax = taxes[2];
		this.tax3 = taxes[3];
		this.tax4 = taxes[4];
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getStoreID() {
		return storeID;
	}

	public void setStoreID(long storeID) {
		this.storeID = storeID;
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

	public int getTax() {
		return tax;
	}

	public void setTax(int tax) {
		this.tax = tax;
	}
	
	
	public boolean getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(boolean taxRate) {
		this.taxRate = taxRate;
	}

	public boolean getGoodsTax() {
		return goodsTax;
	}

	public void setGoodsTax(boolean goodsTax) {
		this.goodsTax = goodsTax;
	}


	public boolean getProvincialTax() {
		return provincialTax;
	}

	public void setProvincialTax(boolean provincialTax) {
		this.provincialTax = provincialTax;
	}

	public boolean getTax3() {
		return tax3;
	}

	public void setTax3(boolean tax3) {
		this.tax3 = tax3;
	}

	public boolean getTax4() {
		return tax4;
	}

	public void setTax4(boolean tax4) {
		this.tax4 = tax4;
	}


	/**
	 * Builds a new array on each call, so writing into the result does not change this object;
	 * pass it back through setTaxes to apply edits.
	 */
	public boolean[] getTaxes() {
		return new boolean[] {taxRate, goodsTax, provincialTax, tax3, tax4};
	}
	
	/**
	 * Same precondition as the array constructor: at least five elements, read in the order
	 * taxRate, goodsTax, provincialTax, tax3, tax4.
	 */
	public void setTaxes(boolean[] taxes) {
		this.taxRate = taxes[0];
		this.goodsTax = taxes[1];
		this.provincialTax = taxes[2];
		this.tax3 = taxes[3];
		this.tax4 = taxes[4];
	}

	@Override
	public String toString() {
		// The tax flags are left out, so two records that differ only in flags print the same.
		return "StoreItemPrice [id=" + id + ", storeID=" + storeID + ", productCatalogID="
				+ productCatalogID + ", price=" + price + ", tax=" + tax + "]";
	}
}
