/*
 * Carries one categorized item (id, name, parent category path, unit of measure and price), built
 * from a PDNAdKeyword or from explicit values. toJSON turns it into a JSON string under the keys
 * itemId, itemName, parentCategoryArray, itemUom and itemPrice.
 */
package com.VelleLin.pdn.beans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNCategorizedItem {
	private String itemId;
	private String itemName;
	private String[] parentCategoryArray;
	private String itemUom;
	private double itemPrice;
	
	/**
	 * The keyword's category array is stored by reference, not copied.
	 */
	public PDNCategorizedItem(PDNAdKeyword keyword) {
		this.itemId = keyword.getItemId();
		this.itemName = keyword.getItemName();
		this.parentCategoryArray = keyword.getCategoryName();
		this.itemUom = keyword.getUnitOfMeasure();
		this.itemPrice = keyword.getPrice();
	}

	public PDNCategorizedItem(String itemId, String itemName,
			String[] parentCategoryArray, String itemUom, double itemPrice) {
		super();
		this.itemId = itemId;
		this.itemName = itemName;
		this.parentCategoryArray = parentCategoryArray;
		this.itemUom = itemUom;
		this.itemPrice = itemPrice;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String[] getParentCategoryArray() {
		return parentCategoryArray;
	}

	public void setParentCategoryArray(String[] parentCategoryArray) {
		this.parentCategoryArray = parentCategoryArray;
	}

	public String getItemUom() {
		return itemUom;
	}

	public void setItemUom(String itemUom) {
		this.itemUom = itemUom;
	}

	public double getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(double itemPrice) {
		this.itemPrice = itemPrice;
	}
	
	/**
	 * parentCategoryArray must be non-null, because its length is read without a check, and the
	 * resulting exception is not caught here. A null field is left out of the output, because put
	 * with a null value removes the key. A NaN or infinite price makes put throw. That
	 * JSONException is caught and printed, and the partly filled object is still returned.
	 */
	public String toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("itemId", itemId);
			json.put("itemName", itemName);
			JSONArray array = new JSONArray();
			for (int idx = 0; idx < parentCategoryArray.length; idx++) {
				array.put(parentCategoryArray[idx]);
			}
			json.put("parentCategoryArray", array);
			json.put("itemUom", itemUom);
			json.put("itemPrice", itemPrice);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
