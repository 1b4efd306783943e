/*
 * Holds one shopping-list entry: its name, quantity and unit, ordering, check state, coupon fields
 * and catalog link. It is filled either by the JSON constructor or by parseFromA2l on an existing
 * instance, and the two read different keys and coupon encodings: the constructor maps the codes
 * "a" and "p" and takes expiry in seconds, while parseFromA2l takes enum names and expiry in
 * milliseconds. ToItemTransaction turns the object back into an ItemTransaction, re-encoding
 * coupon type as "a", "p" or "" and expiry as seconds. The dirty, deleted and beforeItemID fields
 * record pending local changes, and increaseQuantity writes each change through to DB2Dal at once.
 */
package com.ValsaRel.common.beans;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.UnitOfMeasureDal;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListItemObj implements EnhancedItem, com.ValsaRel.common.commonUtils.Comparable, Serializable{

	
	private static final long serialVersionUID = 6415651164840779331L;
	public ListItemObj() {}
	
	/**
	 * Sets LastModifiedOffline to the current epoch seconds; every other field keeps its default.
	 */
	public ListItemObj(long id, String name, String cat) {
		this.ID = id;
		this.Name = name;
		this.Category = cat;
		// getTime() gives milliseconds, so dividing by 1000 truncates to whole seconds, e.g.
		// 1700000000123 becomes 1700000000.
		this.LastModifiedOffline = (new Date().getTime()/1000);
	}
	
	
	private long ID = 0;
	public long listID = 0, locID = 0;
	/**
	 * LastModifiedOffline follows LastModified: setLastModified and the JSON constructor copy
	 * LastModified into it, and only setLastModifiedOffline or the lastModifiedOfflineItem key set
	 * it on its own.
	 */
	public long DateCreated, LastModified, LastModifiedOffline, CapturedOrder;
	public int AbsoluteUserOrder, AbsoluteStoreOrder;
	public int AbsoluteUserOrderTemp;
	/**
	 * setDirty(int) sets this and setDirty(true) resets it to 0.
	 */
	public int beforeItemID;
	private int itemRating;	
	public String Name, Category, Qualifier; 

	public float Quantity = 0;
	public String UnitOfMeasure, Note;
	private String upc = "";

	public double Price = 0;

	public boolean IsChecked = false;

	protected String brandName = "";
	private String nextListName;
	private int itemTransactionType;

	private String[] categoryList;

	private boolean isDeleted = false;	
	private boolean isDirty = false;

	protected String couponID;
	protected int couponSourceID;
	protected CouponType couponType = CouponType.NONE;
	protected float couponValue;
	protected Date couponExpiration;
	
	/**
	 * The structure-path lookups read this; both parsers reset it to -199.
	 */
	private long productCatalogID;
	
	/**
	 * Every key is optional, and a missing or null key leaves that field at its default. A
	 * JSONException is rethrown wrapped in a RuntimeException carrying its message; any other
	 * exception is logged and rethrown unchanged.
	 */
	public ListItemObj(JSONObject json, long listId) throws Exception {
		try {
			listID = listId;
			
			if ( !json.isNull("name") )
				Name = (String) json.get("name");

			 // This is read as an int and widened to long, while lastModified below is read
			 // directly as a long.
			 if (!json.isNull("dateCreated"))
				 DateCreated = (long) json.getInt("dateCreated");

		    // lastModified also seeds LastModifiedOffline. The lastModifiedOfflineItem key is
		    // checked afterwards, so when it is present it overrides that seed; keep the two
		    // checks in this order.
		    if ( !json.isNull("lastModified") ) {
				LastModified = json.getLong("lastModified");
				LastModifiedOffline = LastModified;
		    }

		    if ( !json.isNull("lastModifiedOfflineItem") )
				LastModifiedOffline = json.getLong("lastModifiedOfflineItem");

			
			if ( !json.isNull("isChecked") )
				IsChecked = json.getBoolean("isChecked");
			if ( !json.isNull("absoluteUserOrder") )
				AbsoluteUserOrder = json.getInt("absoluteUserOrder");
			if ( !json.isNull("absoluteStoreOrder") )
				AbsoluteStoreOrder = json.getInt("absoluteStoreOrder");
			// The value is read as a string and parsed. Any failure, e.g. "two", sets the quantity
			// to 0 instead of failing the whole item.
			if ( !json.isNull("quantity") ) {
				try {
					Quantity = Float.parseFloat(json.getString("quantity"));
				} catch ( Exception pe ) {
					Quantity = 0;
				}
			}
            if ( !json.isNull("couponSourceID") ) {
            	try {
            		this.couponSourceID = json.getInt("couponSourceID");
				} catch (Exception e) {
					this.couponSourceID = 0;
				}
            }
            // "" maps to NONE, "a" to CURRENCY and "p" to PERCENT. Any other string leaves
            // couponType as it was, which is NONE on a new object.
            if ( !json.isNull("couponType") ) {
            	String couponTypeString = json.getString("couponType");
            	if(couponTypeString.equals(""))
            		this.couponType = CouponType.NONE;
            	else if (couponTypeString.equals("a"))
            		this.couponType = CouponType.CURRENCY;
            	else if (couponTypeString.equals("p"))
            		this.couponType = CouponType.PERCENT;
	        }
            // The seconds value is scaled to milliseconds in long arithmetic before building the
            // Date, e.g. 1700000000 becomes 1700000000000. A read failure leaves the expiration
            // null.
            if ( !json.isNull("couponExpirationDate") ) { //epoch time in seconds
	             try {
	            	 this.couponExpiration = new Date(json.getLong("couponExpirationDate") * 1000);
	             } catch (Exception e) {
	            	 this.couponExpiration = null;
				}
            }
            if ( !json.isNull("couponID") )
            	couponID = (String) json.get("couponID");
            // The value is read as a double and narrowed to float.
            if ( !json.isNull("couponValue") )
            	couponValue = Double.valueOf(json.getDouble("couponValue")).floatValue();
			// This replaces categoryList with a new array sized to the JSON array, so an empty
			// JSON array gives a zero-length array, not null.
			if ( !json.isNull("parentCategoryArray") ) {
				JSONArray jarr = json.getJSONArray("parentCategoryArray");
				categoryList = new String[jarr.length()];
				for (int i = 0; i < jarr.length(); i++) {
					categoryList[i] = jarr.getString(i);
				}
			}
			// No key read here sets a catalog id, so items built from this JSON always carry -199.
			productCatalogID = -199;
			// "none" in any letter case becomes "". Any other unit is added to UnitOfMeasureDal,
			// with the same string used for both names. getUnitOfMeasure() reads the field that
			// was just assigned.
			if ( !json.isNull("unitOfMeasure") ) {
				UnitOfMeasure = (String) json.get("unitOfMeasure");
		        if ( getUnitOfMeasure().equalsIgnoreCase("none"))
		        	UnitOfMeasure = "";
	 	       else
	 	       		UnitOfMeasureDal.getInstance().add(new UnitOfMeasure(0, getUnitOfMeasure(), getUnitOfMeasure(), false));
			}
			if ( !json.isNull("note") )
				Note = (String) json.get("note");
			if ( !json.isNull("upcCode") )
				upc = (String) json.get("upcCode");
			if ( !json.isNull("brandName") )
				brandName = (String) json.get("brandName");
			
		} catch ( JSONException je ) {
			throw new RuntimeException("Error in ListItemObj constructor :" + je.getMessage());
		} catch ( Exception e ) {
			Logger.log("ERROR in ListItemObj.constructor parsing from JSON : " + e.getMessage(), 1);
			throw e;
		}
	}

	/**
	 * Updates this instance in place, so fields whose keys are absent keep their current values.
	 * Compared with the constructor, names are title-cased, coupon type is an enum name, expiry is
	 * in milliseconds and couponValue is read as an int. Error handling is the same as in the
	 * constructor.
	 */
	public void parseFromA2l(JSONObject json) throws Exception {
		try {

			if ( !json.isNull("itemName") ) {
			    // Title-cases each space-separated token and skips empty ones. For example, "
			    // green  apples" splits into "", "", "green", "", "apples" and becomes "Green
			    // Apples". Only the first character of each token changes, and the trailing space
			    // is trimmed.
			    String[] tokens = ((String) json.get("itemName")).split(" ");
			    StringBuffer sb = new StringBuffer();
			    for (int i = 0; i < tokens.length; i++) {
			    	if (tokens[i].trim().length() != 0) {
				    	sb.append(Character.toUpperCase(tokens[i].charAt(0)));
				    	sb.append(tokens[i].substring(1));
				    	sb.append(" ");
			    	}
			    }
			    this.Name = sb.toString().trim();
			}
						
            if ( !json.isNull("couponSourceID") ) {
            	try {
            		this.couponSourceID = json.getInt("couponSourceID");
				} catch (Exception e) {
					this.couponSourceID = 0;
				}
            }
            
			if ( !json.isNull("couponType") ) {
            	 //This is the enum name
	             try {
	            	 // An unknown name or a non-string value falls back to NONE.
	            	 this.couponType = CouponType.valueOf(json.getString("couponType"));
	             } catch (Exception e) {
	            	 this.couponType = CouponType.NONE;
				}
            }
			if ( !json.isNull("couponExpires") ) { //Long epoch time is in ms
	             try {
	            	 // The value is used as milliseconds with no scaling, unlike the constructor's
	            	 // seconds.
	            	 this.couponExpiration = new Date(json.getLong("couponExpires"));
	             } catch (Exception e) {
	            	 this.couponExpiration = null;
				}
            }
			if ( !json.isNull("couponValue") ) {
	             try {
	            	 // The value is read as an int and cast to float; any read failure gives 0.
	            	 this.couponValue = (float) json.getInt("couponValue");
	             } catch (Exception e) {
	            	 this.couponValue = 0;
				}
            }

			if ( !json.isNull("couponID") )
				couponID = json.getString("couponID");
			if ( !json.isNull("note") )
				Note = json.getString("note");
			// itemCount below also writes UnitOfMeasure and is read later, so it wins when both
			// keys are present.
			if ( !json.isNull("unitOfMeasure") )
				UnitOfMeasure = json.getString("unitOfMeasure");

			if ( !json.isNull("quantity") ) {
				try {
					Quantity = Float.parseFloat(json.getString("quantity"));
				} catch ( Exception pe ) {
					Quantity = 0;
				}
			}
			
			if ( !json.isNull("parentCategoryArray") ) {
				JSONArray jarr = json.getJSONArray("parentCategoryArray");
				categoryList = new String[jarr.length()];
				for (int i = 0; i < jarr.length(); i++) {
					categoryList[i] = jarr.getString(i);
				}
			}

			// This resets any previously set catalog id to the same sentinel the constructor uses.
			productCatalogID = -199;
			
            if ( !json.isNull("itemCount") )
				UnitOfMeasure = (String) json.get("itemCount");
			// Note is read a second time here with the same key, so the result matches the earlier
			// read.
			if ( !json.isNull("note") )
				Note = (String) json.get("note");
			if ( !json.isNull("upcCode") ) {
				upc = (String) json.get("upcCode");
			}
			if ( !json.isNull("brandName") )
				brandName = (String) json.get("brandName");
			
		} catch ( JSONException je ) {
			throw new RuntimeException("Error in ListItemObj constructor :" + je.getMessage());
		} catch ( Exception e ) {
			Logger.log("ERROR in ListItemObj.constructor parsing from JSON : " + e.getMessage(), 1);
			throw e;
		}
		
	}
	public long getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String aName) {
		this.Name = aName;
	}

	public String getUPC() {
		return this.upc;
	}

	public void setUPC(String upc) {
		this.upc = upc;
	}

	public String[] getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(String[] list) {
		categoryList = list;
	}

	public long getListID() {
		return listID;
	}

	public void setListID(long listID) {
		// A 0 id is only logged; it is still assigned.
		if (listID==0)
			Logger.log("SETTING TO 0",0);
		this.listID = listID;
	}

	public int getItemTransactionType() {
		return itemTransactionType;
	}

	public void setItemTransactionType(int itemTransactionType) {
		this.itemTransactionType = itemTransactionType;
	}

	public long getDateCreated() {
		return DateCreated;
	}

	public void setDateCreated(long dateCreated) {
		DateCreated = dateCreated;
	}

	public long getLastModified() {
		return LastModified;
	}

	public void setLastModified(long lastModified) {
		// This also overwrites LastModifiedOffline, so call setLastModifiedOffline afterwards if
		// the two must differ.
		LastModified = lastModified;
		LastModifiedOffline = lastModified;
	}

	public long getLastModifiedOffline() {
		return LastModifiedOffline;
	}

	public void setLastModifiedOffline(long last) {		
		LastModifiedOffline = last;  
	}

	public String getNextListName() {
		return nextListName;
	}

	public void setNextListName(String nextListName) {
		this.nextListName = nextListName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public float getQuantity() {
		return Quantity;
	}
	
	/**
	 * Returns "" for 0, integer text when the value is whole, and the float text otherwise, e.g.
	 * 3.0 gives "3" and 2.5 gives "2.5".
	 */
	public String getTextQuantity() {
		if (this.Quantity != 0) {
			int q = (int) this.Quantity;
					
			if (q == this.Quantity)
				return String.valueOf(q);
			else
				return String.valueOf(this.Quantity);
		} else
			return "";
	}

	public void setQuantity(float aQuantity) {
		Quantity = aQuantity;
	}

	/**
	 * From 0 the quantity jumps to 2; otherwise it rises by 1, e.g. 3 becomes 4.
	 */
	public void incrementQuantity() {
		increaseQuantity ( (this.Quantity == 0) ? 2 : 1 );
	}

	/**
	 * The field is updated first, then DB2Dal receives the delta, not the new total.
	 */
	public void increaseQuantity(float increaseBy) {
		Quantity = Quantity + increaseBy;
		DB2Dal.updateListItemQuantity(this, increaseBy);
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String Note) {
		this.Note = Note;
	}

	public String getUnitOfMeasure() {
		return UnitOfMeasure;
	}

	public void setUnitOfMeasure(String UnitOfMeasure) {
		this.UnitOfMeasure = UnitOfMeasure;
	}

	public String getCategory() {
		return Category;
	}

	public void setID(long listitemID) {
		this.ID = listitemID;
	}
	
	/**
	 * Marks the item dirty, which setChecked(false) does not do.
	 */
	public void uncheck() {		
		this.IsChecked = false;
		this.isDirty = true;
	}
	
	public boolean getChecked() {
		return this.IsChecked;
	}

	public void setProductCatalogID(long productCatalogID){
		this.productCatalogID = productCatalogID;
	}
	
	public long getProductCatalogID(){
		return productCatalogID;
	}

	public void setDeleted(boolean isDeleted){
		this.isDeleted = isDeleted;
	}

	public boolean getIsDeleted(){
		return this.isDeleted;
	}

	/**
	 * setDirty(true) clears beforeItemID to 0; setDirty(false) leaves it unchanged.
	 */
	public void setDirty(boolean flag){
		this.isDirty = flag;
		
		if(isDirty)
			this.beforeItemID = 0;
	}
	
	public boolean isDirty(){
		return this.isDirty;
	}
	
	
	
	/**
	 * Records the predecessor id. A later setDirty(true) would reset it to 0.
	 */
	public void setDirty(int before){
		this.isDirty = true;
		this.beforeItemID = before;
	}

	public void setChecked(boolean status) {
		if (status)
			this.IsChecked = true;
		else
			this.IsChecked = false;
	}
	
	public void setPrice(double price) {
		this.Price = price;
	}
	
	public double getPrice() {
		return this.Price;
	}

	public String displayValue() {
		return Name; 
	}

	/**
	 * The criteria is cast to ListItemObj, so any other type throws ClassCastException. It matches
	 * when the check states are equal.
	 */
	public boolean matchCriteria(Object criteria) {
		return ((ListItemObj) criteria).IsChecked == IsChecked;
	}

	public String getCouponID() {
		return couponID;
	}

	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}
	
	public int getCouponSourceID() {
		return this.couponSourceID;
	}


	public void setCouponSourceID(int couponSourceID) {
		this.couponSourceID = couponSourceID;
	}

	public CouponType getCouponType() {
		return this.couponType;
	}

	public void setCouponType(CouponType couponType) {
		this.couponType = couponType;
	}

	public float getCouponValue() {
		return this.couponValue;
	}

	public void setCouponValue(float couponValue) {
		this.couponValue = couponValue;
	}

	public Date getCouponExpiration() {
		return this.couponExpiration;
	}

	public void setCouponExpiration(Date couponExpiration) {
		this.couponExpiration = couponExpiration;
	}

	/**
	 * Fields not assigned here start at their defaults in the copy: LastModifiedOffline and Price
	 * are 0, categoryList, nextListName and couponID are null, couponType is NONE, and coupon
	 * value, source, expiration and itemRating are also not carried over.
	 */
	public ListItemObj clone() {		
		ListItemObj obj = new ListItemObj();
		obj.ID = this.ID;
		obj.listID = this.listID;
		obj.locID = this.locID;
		obj.Name = this.Name;
		obj.Category = this.Category;
		obj.Qualifier = this.Qualifier;
		obj.Quantity = this.Quantity;
		obj.CapturedOrder = this.CapturedOrder;
		obj.AbsoluteUserOrder = this.AbsoluteUserOrder;
		obj.AbsoluteStoreOrder = this.AbsoluteStoreOrder;
		obj.beforeItemID = beforeItemID;
		obj.IsChecked = this.IsChecked;
		obj.isDeleted = this.isDeleted;		
		obj.isDirty = this.isDirty;
		obj.itemTransactionType = this.itemTransactionType;
		obj.LastModified = this.LastModified;
		obj.DateCreated = this.DateCreated;
		obj.productCatalogID = productCatalogID;
		obj.UnitOfMeasure = this.UnitOfMeasure;
		obj.Note = this.Note;
		obj.upc = this.upc;
		obj.brandName = this.brandName;
		return obj;
	}

	@Override
	public String toString() {
		return "ListItemObj [ID=" + ID + ", listID=" + listID + ", locID="
				+ locID + ", DateCreated=" + DateCreated + ", LastModified="
				+ LastModified + ", AbsoluteUserOrder=" + AbsoluteUserOrder
				+ ", AbsoluteStoreOrder=" + AbsoluteStoreOrder + ", Quantity="
				+ Quantity + ", UnitOfMeasure=" + UnitOfMeasure
				+ ", productCatalogID=" + productCatalogID + ", Note=" + Note
				+ ", Name=" + Name + ", nextListName=" + nextListName
				+ ", itemTransactionType=" + itemTransactionType
				+ ", categoryList=" + Arrays.toString(categoryList)
				+ ", upcCode=" + upc + ", Category=" + Category
				+ ", Qualifier=" + Qualifier + ", CapturedOrder="
				+ CapturedOrder + ", beforeItemID=" + beforeItemID
				+ ", IsChecked=" + IsChecked + ", isDeleted=" + isDeleted
				+ ", isDirty=" + isDirty + ", couponID=" + couponID
				+ ", couponSourceID=" + couponSourceID + ", couponType="
				+ couponType + ", couponValue=" + couponValue
				+ ", couponExpiration=" + couponExpiration + "]";
	}

	/**
	 * Matches on the same listID and a case-insensitive name. The argument is cast to ListItemObj,
	 * and this item's name must be non-null.
	 */
	public boolean equalsByNameAndList(Object obj) {
	    if (obj != null)
	    	if ( ((listID == ((ListItemObj)obj).listID)) && (getName().equalsIgnoreCase(((ListItemObj)obj).getName())))
	    		return true;
	    return false;
	}

	/**
	 * A null own Name is replaced with "" permanently, and a null other name is compared as "".
	 * Names are compared upper-cased, so "milk" and "MILK" give 0 even though equals tells them
	 * apart.
	 */
	public int compareTo(Object o) {		
		if(Name==null){
			Name = "";
		}
		String otherName = ((ListItemObj) o).Name;
		return Name.toUpperCase().compareTo((otherName == null ? "" : otherName).toUpperCase());
	}
	


	/**
	 * The coupon type is mapped back to the constructor's codes by comparing titles, and the
	 * expiry is converted from milliseconds to seconds, with 0 when it is null. The structure path
	 * is looked up from productCatalogID at call time.
	 */
	public ItemTransaction ToItemTransaction() {
		String ct = this.couponType.getTitle();
		if(ct.equals(CouponType.NONE.getTitle()))
			ct = "";
		else if (ct.equals(CouponType.CURRENCY.getTitle()))
			ct = "a";
		else if (ct.equals(CouponType.PERCENT.getTitle()))
			ct = "p";
		
		long exp = 0;
		if(couponExpiration != null)
			exp = this.couponExpiration.getTime() / 1000;
		
		
		return new ItemTransaction(this.ID, this.listID, this.itemTransactionType, this.Name, this.Quantity, this.UnitOfMeasure, "", this.getStructurePath(), this.IsChecked, this.Note, this.LastModified, this.AbsoluteUserOrder, this.AbsoluteStoreOrder, ct, this.couponValue, exp, this.couponID, this.couponSourceID, this.upc, this.brandName);
	}

	/**
	 * Makes the same uncached lookup as getStructurePath.
	 */
	public String[]  getStructurePathCached() {
		return ProductCatalogDal.getStructurePathForCatalogID(productCatalogID);
	}
	
	public String[]  getStructurePath() {
		return ProductCatalogDal.getStructurePathForCatalogID(productCatalogID);
	}	

	public Vector getStructurePathInVector(){
		return ProductCatalogDal.getStructurePathForCatalogIDinVector(productCatalogID);
	}
	
	@Override
	public int hashCode() {
		// Hashes only Name, matching equals; a null Name contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((Name == null) ? 0 : Name.hashCode());
		return result;
	}

	/**
	 * Only the exact class and a case-sensitive Name are compared, so same-named items from
	 * different lists are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ListItemObj other = (ListItemObj) obj;
		if(this.Name == null ? other.getName() != null : !this.Name.equals(other.getName())){
			return false;
		}
		return true;
	}
	
	/**
	 * Reads and writes the same AbsoluteUserOrder field as the public field.
	 */
	public int getAbsoluteItemUserOrder()
	{
	return AbsoluteUserOrder;
	}

	public void setAbsoluteItemUserOrder(int absoluteUserOrder)
	{
	        this.AbsoluteUserOrder = absoluteUserOrder;
	}
	
	public void setItemRating(int aRating){
		itemRating = aRating;
	}
	public int getItemRating(){
		return itemRating;
	}
}
