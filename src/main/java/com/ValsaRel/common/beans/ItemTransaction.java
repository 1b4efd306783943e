/*
 * Carries one change to a shopping-list item: an int code for the kind of change, plus the item's
 * name, quantity, unit, categories, checked state, note, ordering, coupon and product details. The
 * long constructors fill the fields directly, and the setTransactionType methods set the code from
 * ItemTransactionType constants. clone copies the whole record, and toJSON writes a subset of the
 * fields as a JSON string. Parent categories can be set as an array or as a comma-separated
 * string, and are read back joined with commas.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.beans.enums.ItemTransactionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTransaction {

	/**
	 * Holds one of the ItemTransactionType constants set by the setTransactionType methods below,
	 * or any int passed to a constructor or setter.
	 */
	private int itemTransactionType;
	private String name;
	private float qty;
	private String unitOfMeasure;
	private String nextItemName;
	private String [] parentCategoryArray;
	private boolean isChecked;
	private String note;
	private long listID;
	private long itemID;
	private long lastModified;
	private int absoluteUserOrder;
	private int absoluteStoreOrder;
	/**
	 * No constructor sets transactionId; it is assigned only through the setters or copied by
	 * clone.
	 */
	private long transactionId;
	private String couponType;
	private float couponValue;
	private long couponExpiration;
	private String couponID;
	private int couponSourceID;
	private String upc;
	private String brandName;

	/**
	 * Leaves every field at its Java default: null objects, zero numbers and false isChecked.
	 */
	public ItemTransaction(){
	};

	/**
	 * Leaves the coupon fields at their defaults: null strings and zero value, expiration and
	 * source id.
	 */
	public ItemTransaction(long itemID, long listID, int itemTransactionType, String name, float qty, String unitOfMeasure, String nextItemName, String [] parentCategoryArray, boolean isChecked, String note, long lastModified, int absoluteUserOrder, int absoluteStoreOrder, String upc, String brandName){
		this.itemTransactionType = itemTransactionType;
		this.name = name;
		this.qty = qty;
		this.unitOfMeasure = unitOfMeasure;
		this.nextItemName = nextItemName;
		this.parentCategoryArray = parentCategoryArray;
		this.isChecked = isChecked;
		this.note = note;
		this.listID = listID;
		this.itemID = itemID;
		this.lastModified = lastModified;
		this.absoluteUserOrder = absoluteUserOrder;
		this.absoluteStoreOrder = absoluteStoreOrder;
        this.upc = upc;
        this.brandName = brandName;
	}

    /**
     * Stores parentCategoryArray by reference, so later changes to the caller's array show through
     * here.
     */
    public ItemTransaction(long itemID, long listID, int itemTransactionType, String name, float qty, String unitOfMeasure, String nextItemName, String [] parentCategoryArray, boolean isChecked, String note, long lastModified, int absoluteUserOrder, int absoluteStoreOrder, String couponType, float couponValue, long couponExpiration, String couponID, int couponSourceID, String upc, String bName){
		this.itemTransactionType = itemTransactionType;
		this.name = name;
		this.qty = qty;
		this.unitOfMeasure = unitOfMeasure;
		this.nextItemName = nextItemName;
		this.parentCategoryArray = parentCategoryArray;
		this.isChecked = isChecked;
		this.note = note;
		this.listID = listID;
		this.itemID = itemID;
		this.lastModified = lastModified;
		this.absoluteUserOrder = absoluteUserOrder;
		this.absoluteStoreOrder = absoluteStoreOrder;
        this.couponType = couponType;
        this.couponValue = couponValue;
        this.couponExpiration = couponExpiration;
        this.couponID = couponID;
        this.couponSourceID = couponSourceID;
        this.upc = upc;
        this.brandName = bName;
	}



	public void setCouponID(String couponID){
		this.couponID=couponID;
	}
	public String getCouponID(){
		return couponID;
	}
	public void setCouponSourceID(int couponSourceID){
		this.couponSourceID=couponSourceID;
	}
	public int getCouponSourceID(){
		return couponSourceID;
	}
	public void setCouponType(String couponType){
		this.couponType=couponType;
	}
	public String getCouponType(){
		return couponType;
	}

	public void setCouponValue(float couponValue){
		this.couponValue=couponValue;
	}
	public float getCouponValue(){
		return couponValue;
	}

	public void setCouponExpiration(long couponExpiration){
		this.couponExpiration=couponExpiration;
	}
	public long getCouponExpiration(){
		return couponExpiration;
	}

	public void setItemTransactionType(int itemTransactionType){
		this.itemTransactionType=itemTransactionType;
	}
	public int getItemTransactionType(){
		return itemTransactionType;
	}

	public void setName(String name){
		this.name=name;
	}
	public String getName(){
		return name;
	}

	public void setQty(float qty){
		this.qty=qty;
	}
	public float getQty(){
		return qty;
	}

	public void setNextItemName(String nextItemName){
		this.nextItemName=nextItemName;
	}
	public String getNextItemName(){
		return nextItemName;
	}

	public void setUnitOfMeasure(String unitOfMeasure){
		this.unitOfMeasure = unitOfMeasure;
	}
	public String getUnitOfMeasure(){
		return unitOfMeasure;
	}

	public void setNote(String note) {
		this.note = note;
	}
	public String getNote() {
		return note;
	}
	public long getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}
	/**
	 * Splits on every comma, so "Dairy,Milk" becomes two entries and "a,,b" keeps an empty middle
	 * entry; String.split drops trailing empty strings, and a null argument throws
	 * NullPointerException.
	 */
	public void setParentCategoryArray(String csParentCategoryArray){
		this.parentCategoryArray = csParentCategoryArray.split(",");
	}
	public void setParentCategoryArray(String [] parentCategoryArray){
		this.parentCategoryArray = parentCategoryArray;
	}
	public String[] getParentCategoryArray(){
		return parentCategoryArray;
	}
	/**
	 * Inverse of the string setter: ["Dairy","Milk"] joins to "Dairy,Milk", a null or empty array
	 * gives an empty string, and a null element is appended as "null".
	 */
	public String getParentCategory(){
		StringBuilder parentCategory=new StringBuilder();

		if(parentCategoryArray != null && parentCategoryArray.length > 0){
			for (int i=0;i<parentCategoryArray.length;i++){
				if(i>0)
					parentCategory.append(",");

				parentCategory.append(parentCategoryArray[i]);
			}
			return parentCategory.toString();
		}else
			return "";
	}
	public void setIsChecked(boolean isChecked){
		this.isChecked = isChecked;
	}
	public boolean getIsChecked(){
		return this.isChecked;
	}

	public void setTransactionId(int itemTransactionType){
		this.transactionId = itemTransactionType;
	}
	/**
	 * Each of these setters overwrites the type code with one ItemTransactionType constant and
	 * changes nothing else.
	 */
	public void setTransactionTypeAdd(){
		this.itemTransactionType = ItemTransactionType.Add;
	}
	public void setTransactionTypeDelete(){
		this.itemTransactionType = ItemTransactionType.Delete;
	}
	public void setTransactionTypeIncrementQuantity(){
		this.itemTransactionType = ItemTransactionType.IncrementQuantity;
	}
	public void setTransactionTypeMove(){
		this.itemTransactionType = ItemTransactionType.Move;
	}
	public void setTransactionTypeChecked(){
		this.itemTransactionType = ItemTransactionType.SetChecked;
	}
	public void setTransactionTypeOtherItemsAttribute(){
		this.itemTransactionType = ItemTransactionType.SetOtherItemsAttributes;
	}
	public void setTransactionTypeUnused(){
		this.itemTransactionType = ItemTransactionType.Unused;
	}
	public void setLastModified(long lastModified){
		this.lastModified = lastModified;
	}
	public long getLastModified(){
		return this.lastModified;
	}
	public void setAbsoluteUserOrder(int absoluteUserOrder){
		this.absoluteUserOrder = absoluteUserOrder;
	}
	public int getAbsoluteUserOrder(){
		return this.absoluteUserOrder;
	}
	public void setAbsoluteStoreOrder(int absoluteStoreOrder){
		this.absoluteStoreOrder = absoluteStoreOrder;
	}
	public int getAbsoluteStoreOrder(){
		return this.absoluteStoreOrder;
	}
	public void setItemID(long itemID){
		this.itemID = itemID;
	}
	public long getItemID(){
		return this.itemID;
	}
	public void setListID(long listID){
		this.listID = listID;
	}
	public long getListID(){
		return this.listID;
	}
	public void setUpc(String upc){
		this.upc = upc;
	}
	public String getUpc(){
		return this.upc;
	}
	public void setBrandName(String brandName){
		this.brandName = brandName;
	}
	public String getBrandName(){
		return this.brandName;
	}

	/**
	 * Passes every field to the full constructor, then copies transactionId separately because no
	 * constructor accepts it; the category array is shared with the original, not copied.
	 */
	public ItemTransaction clone(){
		ItemTransaction copy = new ItemTransaction(this.itemID, this.listID, this.itemTransactionType, this.name, this.qty, this.unitOfMeasure, this.nextItemName, this.parentCategoryArray, this.isChecked, this.note, this.lastModified, this.absoluteUserOrder, this.absoluteStoreOrder, this.couponType, this.couponValue, this.couponExpiration, this.couponID, this.couponSourceID, this.upc, this.brandName);
		copy.transactionId = this.transactionId;
		return copy;
	}

	/**
	 * Only part of the record is written: list and item ids, lastModified, both orders and
	 * transactionId are left out, and couponExpiration and upc appear under the keys
	 * couponExpirationDate and upcCode.
	 */
	public String toJSON(){
		JSONObject json = new JSONObject();

		try {
			json.put("itemTransactionType", itemTransactionType);
			json.put("name", name);
			// With org.json, putting a null value removes the key, so null strings such as name or
			// note are simply absent from the output.
			json.put("qty", qty);
			json.put("unitOfMeasure", unitOfMeasure);
			json.put("nextItemName", nextItemName);
			json.put("couponID", couponID);
			json.put("couponSourceID", couponSourceID);
			json.put("couponType", couponType);
			json.put("couponValue", couponValue);
			json.put("couponExpirationDate", couponExpiration);
			// An array whose first element is null is written as JSON null rather than as an
			// array, the same as a null array; e.g. [null, "Milk"] becomes null.
			if(parentCategoryArray != null && parentCategoryArray.length > 0 && parentCategoryArray[0] == null)
				json.put("parentCategoryArray", JSONObject.NULL);
			else if(parentCategoryArray != null){
				JSONArray parentArray = new JSONArray();
				for(int i=0; i<parentCategoryArray.length; i++)
					parentArray.put(parentCategoryArray[i]);

				json.put("parentCategoryArray", parentArray);
			}
			else
				json.put("parentCategoryArray", JSONObject.NULL);

			json.put("isChecked", isChecked);
			json.put("note", note);
			json.put("upcCode", upc);
			json.put("brandName", brandName);

		} catch (JSONException e) {
			// The exception is printed and the fields put so far are still returned as a string,
			// so the output may be partial.
			e.printStackTrace();
		}

		return json.toString();
	}
}
