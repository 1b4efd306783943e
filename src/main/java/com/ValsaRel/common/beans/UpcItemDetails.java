/*
 * Builds an item's UPC details from a JSON object using the keys ItemName, UpcCode,
 * ItemDecription, Category and NumberOfStars, and exposes them through getters.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for holding upc info for item based on the upc code.
 */
public class UpcItemDetails implements Serializable {

	private static final long	serialVersionUID	= -3727738028532672179L;

	private String				upcName;
	private String				upcCode;
	private String				upcDescription;
	private String				upcCategory;
	private int numOfStars;

	public UpcItemDetails(JSONObject upcItemJsonObject) {
		// getString throws on a missing key; the error is logged. Fields read before the failing
		// key keep their values, the rest stay null, and numOfStars stays 0.
		try {
			upcName = upcItemJsonObject.getString("ItemName");
			upcCode = upcItemJsonObject.getString("UpcCode");
			upcDescription = upcItemJsonObject.getString("ItemDecription");
			upcCategory = upcItemJsonObject.getString("Category");
			String numOfStarsStr = upcItemJsonObject.getString("NumberOfStars");
			// A null or empty star string stores -199 instead of parsing; a non-numeric string
			// throws NumberFormatException, which this catch does not handle.
			if(numOfStarsStr != null && !numOfStarsStr.isEmpty()){
				numOfStars = Integer.parseInt(numOfStarsStr);
			}else{
				numOfStars = -199;
			}
			
		} catch (JSONException e) {
			Logger.log("ItemInfo.constructor error " + e.getMessage(), 1);
		}
	}

	public String getUpcName() {
		return upcName;
	}

	public void setUpcName(String upcName) {
		this.upcName = upcName;
	}

	public String getUpcCode() {
		return upcCode;
	}

	public void setUpcCode(String upcCode) {
		this.upcCode = upcCode;
	}

	public String getUpcDescription() {
		return upcDescription;
	}

	public void setUpcDescription(String upcDescription) {
		this.upcDescription = upcDescription;
	}

	public String getUpcCategory() {
		return upcCategory;
	}

	public void setUpcCategory(String upcCategory) {
		this.upcCategory = upcCategory;
	}
	public int getNumOfStars() {
		return numOfStars;
	}
	@Override
	public String toString() {
		// numOfStars is not printed.
		return "UpcItemDetails [upcName=" + upcName + ", upcCode=" + upcCode + ", upcDescription="
				+ upcDescription + ", upcCategory=" + upcCategory + "]";
	}

}
