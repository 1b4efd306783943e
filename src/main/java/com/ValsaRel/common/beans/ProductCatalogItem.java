package com.ValsaRel.common.beans;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;

import java.io.Serializable;

/**
 * An item that is uniquely identified inside the PC.
 * Each item can be uniquely identified by its catalogItemID and can be placed under a parent
 * category in the product catalog hierarchy.
 * 
 * 
 */
public class ProductCatalogItem implements com.ValsaRel.common.commonUtils.Comparable, Serializable {

	/**
	 * Keep this value fixed so previously serialized items stay readable.
	 */
	private static final long serialVersionUID = 2547336730966829694L;

	private int hierarchyLevel;
	private long catalogItemID;
	private long parentCatalogItemID;
	private String itemName;
	private boolean isSection;
	private double itemPrice;
	private String upc;
	private String brandName;
	private String unitOfMeasure;
	protected boolean favorite;
	private String itemPhotoId;
	private String itemNote;
	private UpcItemDetails upcItemDetails = null;
	/**
	 * Default rating for constructors that take none. The 14- and 9-argument constructors
	 * overwrite it.
	 */
	private int itemRating = -199;
	private boolean isDefaultCategory = false;
	private boolean isDefaultPCItem = false;

	private boolean isInvisible;
	
	public ProductCatalogItem() {
	}

	/**
	 * Create a ProductCatalogItem that may be an item or a category in the product catalog hierarchy
	 * 
	 * @param catalogItemID
	 * 			the globally unique catalog ID for this product catalog item
	 * @param isSection
	 * 			if this product catalog item is a category or not
	 * @param itemName
	 * 			the name of this product catalog item
	 * @param parentCatalogItemID
	 * 			the ID of this product catalog item's parent category in the product catalog hierarchy, zero if at the root
	 * @param itemPrice
	 * 			the price of this product catalog item
	 * @param upc
	 * 			the UPC of this product catalog
	 */
	public ProductCatalogItem(long catalogItemID, boolean isSection,
			String itemName, long parentCatalogItemID,
			double itemPrice, String upc, String brandName, String unitOfMeasure) {
		this.catalogItemID = catalogItemID;
		this.isSection = isSection;
		this.itemName = itemName;
		this.itemPrice = itemPrice;
		this.upc = upc;
		this.brandName = brandName;
		this.parentCatalogItemID = parentCatalogItemID;
		this.unitOfMeasure = unitOfMeasure;
	}
	
	/**
	 * Price stays 0 and the text fields stay null. The getters for upc, brand and unit return ""
	 * for null.
	 */
	public ProductCatalogItem(long catalogItemID, boolean isSection, String itemName, long parentCatalogItemID) {
		this.catalogItemID = catalogItemID;
		this.isSection = isSection;
		this.itemName = itemName;
		this.parentCatalogItemID = parentCatalogItemID;
	}
	
	/**
	 * Create a ProductCatalogItem that may be an item or a category in the product catalog hierarchy
	 * 
	 * @param catalogItemID
	 * 			the globally unique catalog ID for this product catalog item
	 * @param isSection
	 * 			if this product catalog item is a category or not
	 * @param itemName
	 * 			the name of this product catalog item
	 * @param parentCatalogItemID
	 * 			the ID of this product catalog item's parent category in the product catalog hierarchy, zero if at the root
	 * @param itemPrice
	 * 			the price of this product catalog item
	 * @param upc
	 * 			the UPC of this product catalog
	 */
	public ProductCatalogItem(long catalogItemID, boolean isSection, String itemName, long parentCatalogItemID,
			double itemPrice, String upc, boolean favorite, String itemPhotoId, int itemRating, String itemNote, String brandName,
			boolean isDefaultCategory, String unitOfMeasure, boolean isDefaultPCItem) {

		this.catalogItemID = catalogItemID;
		this.isSection = isSection;
		this.itemName = itemName;
		this.itemPrice = itemPrice;
		this.upc = upc;
		this.parentCatalogItemID = parentCatalogItemID;
		this.favorite = favorite;
		this.itemPhotoId = itemPhotoId;
		this.itemRating = itemRating; 
		this.itemNote = itemNote;
		this.brandName = brandName; 
		this.isDefaultCategory = isDefaultCategory;
		this.unitOfMeasure = unitOfMeasure;
		this.isDefaultPCItem = isDefaultPCItem;
	}
	
	/**
	 * Create a ProductCatalogItem based on some information about a UPC item
	 * 
	 * @param upcItemDetails
	 * 			the retrieved information about the UPC item
	 */
	public ProductCatalogItem(UpcItemDetails upcItemDetails) {
		// Only the UPC details are set. catalogItemID stays 0, so isItSaved() is false, and
		// itemName stays null.
		this.upcItemDetails = upcItemDetails;
	}
	
	/**
	 * Create a ProductCatalogItem that may be an item or a category in the product catalog hierarchy
	 * 
	 * @param isSection
	 * 			if this product catalog item is a category or not
	 * @param itemName
	 * 			the name of this product catalog item
	 */
	public ProductCatalogItem(boolean isSection, String itemName) {
		// No catalogItemID is given, so it stays 0 and the item counts as unsaved until
		// setCatalogItemID.
		this.isSection = isSection;
		this.itemName = itemName;
	}
	
	/**
	 * Create a ProductCatalogItem that may be an item or a category in the product catalog hierarchy
	 * @param isSection
	 * 			if this product catalog item is a category or not
	 * @param itemName
	 * 			the name of this product catalog item
	 */
	public ProductCatalogItem(boolean isSection, String itemName, long parentCatalogItemID,
			double itemPrice, String upc, String itemNote, String brandName,
			int itemRating, String unitOfMeasure) {

		this.isSection = isSection;
		this.itemName = itemName;
		this.parentCatalogItemID = parentCatalogItemID;
		this.itemPrice = itemPrice;
		this.upc = upc;
		this.itemNote = itemNote;
		this.brandName = brandName;
		this.itemRating = itemRating; 
		this.unitOfMeasure = unitOfMeasure;
	}

	public boolean isUpcItem() {
		return upcItemDetails != null;
	}
	
	public UpcItemDetails getUpcItemDetails(){
		return upcItemDetails;
	}
	
	public ProductCatalogItem clone() {
		// The copy goes through the 14-argument constructor, so hierarchyLevel, upcItemDetails and
		// isInvisible are not carried over. The copy gets level 0, no UPC details and is visible.
		ProductCatalogItem clonedProductCatalogItem = new ProductCatalogItem(catalogItemID, isSection, itemName, parentCatalogItemID, 
				itemPrice, upc, favorite, itemPhotoId, itemRating, itemNote, brandName,
				isDefaultCategory, unitOfMeasure, isDefaultPCItem);
		return clonedProductCatalogItem;
	}

	public String getItemNote() {
		return this.itemNote;
	}
	
	public void setItemNote(String itemNote) {
		this.itemNote = itemNote;
	}
	
	public int getItemRating() {
		return this.itemRating;
	}

	public void setItemRating(int itemRating) {
		this.itemRating = itemRating;
	}

	public String getItemName() {
		return itemName;
	}
	
	public double getItemPrice() {
		return itemPrice;
	}

	public String getUpc() {
		// Both Java null and the literal text "null" read as an empty string.
		if (upc == null || upc.equals("null")) {
			return "";
		}
			
		return upc;
	}
	
	public String getBrandName() {
		if (brandName == null || brandName.equals("null")) {
			return "";
		}
			
		return brandName;
	}
	
	public String getUnitOfMeasure() {
		if (unitOfMeasure == null || unitOfMeasure.equals("null")) {
			return "";
		}
			
		return unitOfMeasure;
	}
	
	/**
	 * Will retrieve the current list being edited and check if an item with this catalogID
	 * exists in it. If found then the name of the brand will be reteturned from the current list
	 * object, otherwise the name of the brand of the product catalog item.
	 */
	public String getBrandNameCurrentList() {
		// Starts with the catalog brand. If the current list holds an item with this catalog ID,
		// that item's brand replaces it.
		String brand = getBrandName();
		ListObj list = DB2Dal.getCurrentList();
		if (list != null) {
			ListItemObj item = list.getItemByCatalogID(getCatalogItemID());
			if (item != null) {
				brand = item.getBrandName();
			}
		}
		return brand;
	}
	
	public void setCatalogItemID(long catalogItemID) {
		this.catalogItemID = catalogItemID;
	}

	public long getCatalogItemID() {
		return catalogItemID;
	}

	public void setParentCatalogItemID(long parentCatalogItemID) {
		this.parentCatalogItemID = parentCatalogItemID;
	}
	
	public int getHierarchyLevel() {
		return hierarchyLevel;
	}

	public void setHierarchyLevel(int hierarchyLevel) {
		this.hierarchyLevel = hierarchyLevel;
	}

	public long getParentCatalogItemID() {
		return parentCatalogItemID;
	}

	public boolean getIsParentRoot() {
		// Root means parent ID 0, as defined by ProductCatalog.rootParentDirectory.
		return (parentCatalogItemID == ProductCatalog.rootParentDirectory);
	}
	
	/**
	 * Retruns the name of the aisle to which the product belongs and all its grand fathers.
	 * So this will help find all category names under which this item is hiding.
	 */
	public String[] getCategoriesFlattened() {
		return ProductCatalogDal.getStructurePathForCatalogID(this.catalogItemID);
	}
	
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}
	
	public void setUpc(String upc) {
		this.upc = upc;
	}

	public void setItemPrice(double itemPrice) {
		this.itemPrice = itemPrice;
	}	
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public boolean getIsSection() {
		return isSection;
	}

	/**
	 * Returns true if it is the uncategorized category.
	 */
	public boolean getIsUncategorized(){
		// Matches only ungroupedCategoryID (-199).
		return (catalogItemID == ProductCatalog.ungroupedCategoryID);
	}
	
	public void setIsSection(boolean isSection) {
		this.isSection = isSection;
	}
	
	public boolean getIsSameName(String name) {
		// Case-insensitive. Requires a non-null itemName.
		return this.itemName.equalsIgnoreCase(name);
	}
	
	public boolean isItSaved() {
		// 0 means no ID has been assigned yet. Negative placeholder IDs count as saved.
		return (catalogItemID != 0);
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getItemPhotoId() {
		return this.itemPhotoId;
	}
	
	public void setItemPhotoId(String itemPhotoId) {
		this.itemPhotoId = itemPhotoId;
	}

	public boolean getIsDefaultCategory() {
		return isDefaultCategory;
	}

	public void setIsDefaultCategory(boolean isDefaultCategory) {
		this.isDefaultCategory = isDefaultCategory;
	}	
	
	public boolean getIsDefaultPCItem() {
		return isDefaultPCItem;
	}

	public void setIsDefaultPCItem(boolean isDefaultPCItem) {
		this.isDefaultPCItem = isDefaultPCItem;
	}
	
	/**
	 * Sections always sort before items. Within each kind, names compare case-insensitively. For
	 * example, section "Zucchini" comes before item "apple", and item "Apple" ties with "apple".
	 * Both names must be non-null, and o must be a ProductCatalogItem.
	 */
	public int compareTo(Object o) {
		ProductCatalogItem other = (ProductCatalogItem) o;
		if ( this.getIsSection() == other.getIsSection()) { //Both sections or both items.
			return this.getItemName().toLowerCase().compareTo(other.getItemName().toLowerCase());
		} else {
			if (this.getIsSection()) { //Group ALWAYS sorted before the items.
				return -1; 
			} else {
				return 1;
			}
		}
	}

	/**
	 * Return an essential information about the object.
	 */
	public String toString() {
		return "ProductCatalogItem [hierarchyLevel=" + hierarchyLevel
				+ ", catalogItemID=" + catalogItemID
				+ ", parentCatalogItemID=" + parentCatalogItemID
				+ ", itemName=" + itemName + ", isSection=" + isSection
				+ ", itemPrice=" + itemPrice + ", upc=" + upc + "brandName="+brandName + "upcItemDetails="+ upcItemDetails +"]";
	}

	/**
	 * If it is hidden from  users.
	 */
	public void setIsInvisible(boolean isInvisible) {
		this.isInvisible = isInvisible;
	}

	/**
	 * If it is hidden from the users.
	 */
	public boolean getIsInvisible() {
		return isInvisible;
	}
	
	public String getSubAislesFlattened() {
		String str = getSubAislesFlattened(getCatalogItemID());
		// Drops the trailing ", ". For example, "Dairy, Milk, " becomes "Dairy, Milk", and an
		// empty result stays "".
		return  (str.length() > 2) ? str.substring(0, str.length() - 2) : str;
	}

	/**
	 * Lists sub-sections depth-first: each name is followed by its own sub-sections, and items are
	 * skipped. The section check uses this object at every level, so a non-section always yields
	 * "". The hierarchy must have no cycles, or the recursion never ends.
	 */
	private String getSubAislesFlattened(long parentID) {
		String str = "";
		if (getIsSection()) {
			for (ProductCatalogItem subSec : ProductCatalogDal.getSubStructureForCatalogID(parentID)) {
				if (subSec.getIsSection()) {
					String sub = getSubAislesFlattened(subSec.getCatalogItemID());
					//Append subs and the comma
					str = str + subSec.getItemName() + ", " + sub;
				}
			}
		}
		return str;
	}
	
	public boolean isDummyAisle() {
		return ProductCatalog.isDummyAisle(catalogItemID);
	}
}
