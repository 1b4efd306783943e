package com.VelleLin.pdn.beans;

/**
 * Keyword bean class.  <br><br>
 * The object of this class is used for ad targeting.
 * <ul>
 *  <li>Item Id is the exact ID used by the retailer to identify the item being keywords</li>
 *  <li>List of categories that can be used in the banner fill process</li>
 *  <li>Item name is the product name or SKU name</li>
 *  <li>Unit of Measure is the measure EACH, LB, DZ, PK, GAL, etc.</li>
 *  <li>Price - the price of the item</li>
 * </ul>
 * <br>
 * No validation of the bean fields is done. <br>
 */

public class PDNAdKeyword {
	/** Exact ID used by the retailer to identify the item */
	private String itemId;
	
	/** List of categories that can be used in the banner fill process */
    private String[] categoryName;					
    
    /** Item name is the product name or SKU name */
    private String itemName;
    
    /** Unit of Measure is the measure EACH, LB, DZ, PK, etc. */
    private String unitOfMeasure;
    
    /** Price of the item */
    private double price;
    
    /**
     * Constructor. Used primarily when no categories and price is available.
     * @param itemId String
     * @param itemName String
     */
    public PDNAdKeyword(String itemId, String itemName)
    {
    	// The short form gives the unset fields non-null defaults: an empty category array, an
    	// empty unit string and a price of 0.
    	this.itemName = itemName;
    	this.categoryName = new String[0];
    	this.itemId = itemId;
    	this.unitOfMeasure = "";
    	this.price = 0;
    }
    
    /**
     * A full constructor that includes item categories, price and unit of measurement.
     * @param itemId String
     * @param itemName String
     * @param categoryName String[]
     * @param unitOfMeasure String
     * @param price double
     */
    public PDNAdKeyword(String itemId, String itemName, String[] categoryName, String unitOfMeasure, double price)
    {
    	// Arguments are stored unchecked and uncopied. A null category array or unit stays null,
    	// and the caller's array is shared.
    	this.itemName = itemName;
    	this.categoryName = categoryName;
    	this.itemId = itemId;
    	this.unitOfMeasure = unitOfMeasure;
    	this.price = price;
    }
	
    /**
     * Get item name.
     * @return String
     */
	public String getItemName() {
		return itemName;
	}
	
	/**
     * Get categories.
     * @return String[]
     */
	public String[] getCategoryName() {
		// Returns the stored array itself, so changes made by the caller alter this keyword.
		return categoryName;
	}
	
	/**
     * Get item id.
     * @return String
     */
	public String getItemId() {
		return itemId;
	}
	
	/**
     * Get units of measure.
     * @return String
     */
	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}
	
	/**
     * Get unit price.
     * @return double
     */
	public double getPrice() {
		return price;
	}
}
