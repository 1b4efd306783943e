/*
 * Parses one UPC item's details from JSON using fixed key names. Keys are read in declaration
 * order, and the first missing or mistyped key throws JSONException, which is logged and
 * swallowed. Fields read before that failure keep their values, and the rest stay null or 0.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PDNUpcItemDetails {

	private String targetName;
	private String upcName;
	private String upcCode;
	private String upcDescription;
	private String upcCategory;
	private String upcSource;
	private int upcRating;
	
	public String getTargetName() {
		return targetName;
	}
	
	public String getUpcName() {
		return upcName;
	}
	
	public String getUpcCode() {
		return upcCode;
	}
	public String getUpcDescription() {
		return upcDescription;
	}
	
	public String getUpcCategory() {
		return upcCategory;
	}
	
	public String getUpcSource() {
		return upcSource;
	}
		
	public int getUpcRating() {
		return upcRating;
	}
		
	public PDNUpcItemDetails(JSONObject inJSON) {
		try {
			this.targetName = inJSON.getString("TargetName");
			this.upcName = inJSON.getString("ItemName");
			this.upcCode = inJSON.getString("UpcCode");
			this.upcDescription = inJSON.getString("ItemDecription");
			this.upcCategory = inJSON.getString("Category");
			this.upcSource = inJSON.getString("Source");
			// A missing or non-numeric "NumberOfStars" throws here, leaving upcRating at 0 even
			// though the string fields were set.
			this.upcRating = inJSON.getInt("NumberOfStars");
			
			
			
		} catch (JSONException e) {
			Logger.log("PDNUpcItemDetails.constructor error: " + e.getMessage());	
		}
		
	}
}
