/*
 * Holds an item name and its ad unit, read from a JSON object in which a missing or null key
 * leaves the matching field null.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemTargetedAd implements Serializable {

	private static final long serialVersionUID = 607211602767781356L;
	private String itemName = null;
	private AdUnitInfo adUnitInfo = null;

	public ItemTargetedAd(JSONObject serializedItemTargetedAd)  throws Exception{
    	try{
    		if(!serializedItemTargetedAd.isNull("itemName"))
    			this.itemName = serializedItemTargetedAd.getString("itemName");

    		// AdUnitInfo parses the nested object itself, and its non-JSON exceptions reach the
    		// generic catch below.
    		if(!serializedItemTargetedAd.isNull("adUnitInfo"))
    			this.adUnitInfo = new AdUnitInfo(serializedItemTargetedAd.getJSONObject("adUnitInfo"));
    	}
		catch(JSONException je){
   			// JSON errors are rethrown unchecked without logging; any other failure, including a
   			// null argument, is logged and rethrown as is.
   			throw new RuntimeException("Error in ListItemObj constructor :" + je.getMessage());
   		}
   		catch(Exception e){
   			Logger.log("ERROR in ListItemObj.constructor parsing from JSON : "+ e.getMessage(), 1);
   			throw e;
   		}
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public AdUnitInfo getAdUnitInfo() {
		return adUnitInfo;
	}

	public void setAdUnitInfo(AdUnitInfo adUnitInfo) {
		this.adUnitInfo = adUnitInfo;
	}
}
