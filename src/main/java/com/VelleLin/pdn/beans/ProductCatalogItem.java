/*
 * Holds one catalog tree entry, which is either a section or a product item with a price and UPC,
 * and links to its parent by id. A catalog item id of 0 means the entry is not yet saved, and a
 * parent id of 0 means it sits at the root. Constructors that take no id leave the id at 0.
 * compareTo orders sections ahead of items and then orders by name ignoring case, so a sorted list
 * shows sections first.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;

public class ProductCatalogItem implements Comparable, Serializable
{
	private static final long serialVersionUID = 2547336730966829694L;


    private boolean isSection;
    private String itemName;
    /**
     * Assigned only through setHierarchyLevel; no constructor sets it.
     */
    private int hierarchyLevel;
    private long parentCatalogItemID;
    private long catalogItemID;
    private double itemPrice;
    private String upc;
	protected boolean favorite;
	
	/**
	 * Builds the copy through the six-argument constructor, so the copy's hierarchyLevel and
	 * favorite take their defaults of 0 and false, not this item's values.
	 */
	public ProductCatalogItem clone(){
		return new ProductCatalogItem( this.catalogItemID, this.isSection, this.itemName, this.parentCatalogItemID, this.itemPrice, this.upc);
	}

    //To be used when creating new empty ProductCatalogItem
    public ProductCatalogItem()
    {
		
    }
    
    public ProductCatalogItem( long _catalogItemID, boolean isSection, String itemName, long parentID)
    {
    	catalogItemID = _catalogItemID;
        this.isSection = isSection;
        this.itemName = itemName;
        this.parentCatalogItemID = parentID;
        
        

    }
    
    public ProductCatalogItem( long _catalogItemID, boolean isSection, String itemName, long parentID, double price, String upc )
    {
    	catalogItemID = _catalogItemID;
        this.isSection = isSection;
        this.itemName = itemName;
        this.itemPrice = price;
        this.upc = upc;
        this.parentCatalogItemID = parentID;
        
        
    }

    public ProductCatalogItem( long _catalogItemID, boolean isSection, String itemName, long parentID, double price, String upc, boolean isFavorite )
    {
    	catalogItemID = _catalogItemID;
        this.isSection = isSection;
        this.itemName = itemName;
        this.itemPrice = price;
        this.upc = upc;
        this.parentCatalogItemID = parentID;
        this.favorite = isFavorite;
        
        
    }


    /**
     * Leaves catalogItemID at 0, so isItSaved returns false until setCatalogItemID assigns an id.
     */
    public ProductCatalogItem( boolean isSection, String itemName, long parentID, double price, String upc )
    {
        this.isSection = isSection;
        this.itemName = itemName;
        this.parentCatalogItemID = parentID;
        this.itemPrice = price;
        this.upc = upc;
    }


    public ProductCatalogItem( boolean isSection, String itemName )
    {
        this.isSection = isSection;
        this.itemName = itemName;
    }


    public String getItemName()
    {
        return itemName;
    }


    public double getItemPrice()
    {
        return itemPrice;
    }


    public String getUpc()
    {	
    	// A missing UPC and the literal text "null" both read back as an empty string, so callers
    	// get no null here.
    	if(upc == null || upc.equals("null"))
    		return "";
        return upc;
    }


    public void setCatalogItemID( long _catalogItemID)
    {
        this.catalogItemID = _catalogItemID;
    }
    
    public void setParentCatalogItemID( long _potentialParentId )
    {
        this.parentCatalogItemID = _potentialParentId;
    }


    public long getCatalogItemID()
    {
        return this.catalogItemID;
    }


    public int getHierarchyLevel()
    {
        return this.hierarchyLevel;
    }


    public void setHierarchyLevel( int _hierarchyLevel )
    {
        this.hierarchyLevel = _hierarchyLevel;
    }


    public long getParentCatalogItemID()
    {
        return this.parentCatalogItemID;
    }


    public boolean getIsParentRoot()
    {
        if( this.parentCatalogItemID == 0 )
            return true;

        return false;
    }


    public void setUpc( String _upc )
    {
        this.upc = _upc;
    }


    public void setItemPrice( double _itemPrice )
    {
        this.itemPrice = _itemPrice;
    }


    public void setItemName( String _itemName )
    {
        this.itemName = _itemName;
    }


    public boolean getIsSection()
    {
        return this.isSection;
    }

    
    public void setIsSection(boolean _isSection )
    {
    	this.isSection = _isSection;
    }

    public boolean getIsSameName( String _itemName )
    {
        // Matches ignoring case, so "Milk" matches "milk"; itemName must be non-null or this
        // throws NullPointerException.
        return this.itemName.equalsIgnoreCase( _itemName );
    }


    public boolean isItSaved()
    {
        if( this.catalogItemID == 0 )
            return false;

        return true;
    }

    
    public boolean isFavorite()
    {
        return favorite;
    }


	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int compareTo( Object _rvalue )
    {
        // Comparable is raw here, so passing anything other than a ProductCatalogItem throws
        // ClassCastException.
        ProductCatalogItem r = (ProductCatalogItem)_rvalue;

        // Support comparing sections and items.
        // Given two items of equivalent type, do an alphabetical comparison.
        // Otherwise sort sections above and before items...
        if( this.getIsSection() == r.getIsSection() )
        {
        	// Both names must be non-null. Example: items "banana" and "Apple" compare as "banana"
        	// against "apple", which is positive, so Apple sorts first.
        	return this.getItemName().toLowerCase().compareTo( r.getItemName().toLowerCase() );
        }
        
        //Sections always comes first
        if(this.getIsSection())
        	return -1;
        else
        	return 1;

        
    }
}
