/*
 * Pairs an item name with the names of the categories above it and renders the pair as a JSON
 * string.
 */
package com.ValsaRel.common.beans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorizedItem {
	String itemName;
	String[] parentCategoryArray;

	public CategorizedItem(String itemName, String[] parentCategoryArray) {
		this.itemName = itemName;
		this.parentCategoryArray = parentCategoryArray;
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
	
	/**
	 * Returns the text of a JSON object, not the object. Categories are copied into the array in
	 * their stored order, and parentCategoryArray must be non-null because its length is read
	 * directly. On a JSONException the trace is printed and whatever was added so far is still
	 * returned.
	 */
	public String toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("itemName", this.itemName);	
			JSONArray jsonArray = new JSONArray();
			for (int i=0; i<this.parentCategoryArray.length; i++){
				jsonArray.put(this.parentCategoryArray[i]);
			}
			jsonObject.put("parentCategoryArray", jsonArray);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
