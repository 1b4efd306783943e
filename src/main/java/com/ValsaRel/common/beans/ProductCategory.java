/*
 * Groups list items under one named category, keeping its IDs and an image ID. compareTo sorts
 * categories by name without regard to letter case.
 */
package com.ValsaRel.common.beans;

import java.io.Serializable;
import java.util.Vector;

/**
 * Organizes list items into category groups.
 * 
 * 
 */
public class ProductCategory implements com.ValsaRel.common.commonUtils.Comparable, Serializable{

	private long productCategoryID;
	private long rootCategoryID;
	private String productCategoryName;
	private String productCategoryImageID;
	private int itemPositionId = 0; 

	private Vector listOfItems;

	
	/**
	 * Starts with an empty Vector so that addItemToGroup works at once.
	 */
	public ProductCategory() {
		listOfItems = new Vector();
 	}
	
	/**
	 * Keeps the caller's Vector itself, so changes made by either side are seen by both. Passing
	 * null makes addItemToGroup throw NullPointerException.
	 */
	public ProductCategory(long productCategoryID, long rootCategoryID, Vector listOfItems, String productCategoryName, String productCategoryImageID) {
		this.productCategoryID = productCategoryID;
		this.listOfItems = listOfItems;
		this.rootCategoryID = rootCategoryID;
		this.productCategoryName = productCategoryName;
		this.productCategoryImageID = productCategoryImageID;
	}

	public void setProductCategoryID(long productCategoryID) {
		this.productCategoryID = productCategoryID;
	}
	
	public void setRootCategoryID(long rootCategoryID) {
		this.rootCategoryID = rootCategoryID;
	}
	
	public long getProductCategoryID() {
		return this.productCategoryID;
	}

	public long getRootCategoryID() {
		return this.rootCategoryID;
	}

	public String getCategoryName() {
		return this.productCategoryName;
	}

	public void setCategoryName(String productCategoryName) {
		this.productCategoryName = productCategoryName;
	}
	
	public void setListOfItems(Vector listOfItems) {
		this.listOfItems = listOfItems;
	}
	
	public Vector getListOfItems() {
		return listOfItems;
	}
	
	/**
	 * Appends at the end, so items stay in the order they were added.
	 */
	public void addItemToGroup(ListItemObj item) {
		listOfItems.addElement(item);
	}
	
	/**
	 * Compares the upper-cased names, so "apples" sorts before "Bread" ("APPLES" < "BREAD"). A
	 * null name on either side throws NullPointerException.
	 */
	public int compareTo(Object o) {
		ProductCategory other = (ProductCategory) o;
		return this.productCategoryName.toUpperCase().compareTo(other.productCategoryName.toUpperCase());
	}

	public String getProductCategoryImageID() {
		return productCategoryImageID;
	}

	public void setProductCategoryImageID(String productCategoryImageID) {
		this.productCategoryImageID = productCategoryImageID;
	}

	public int getItemPositionId() {
		return itemPositionId;
	}

	/**
	 * Defaults to 0 when never set.
	 */
	public void setItemPositionId(int itemPositionId) {
		this.itemPositionId = itemPositionId;
	}

}
