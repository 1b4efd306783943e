package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Adapted payload bean class. Holds list items information. Called for each ad payload from AdAdaptedAd class.  <br><br>
 */

public class PDNAdAdaptedPayload implements Serializable {
	/** Serial Version UID. */
	private static final long serialVersionUID = 783992357824754353L;
	
	/** List of AdAdaptedRichListItem */
    private ArrayList<PDNAdAdaptedRichListItem> richListItems;
	
    /**
     * Constructor.
     */
	public PDNAdAdaptedPayload(JSONObject jsonObject) throws Exception {
		// A missing or null "rich-list-items" leaves an empty list. A JSON error in any single
		// item fails the whole payload.
		try {
			richListItems = new ArrayList<PDNAdAdaptedRichListItem>();
			
			if( !jsonObject.isNull("rich-list-items") )
		    {
		    	JSONArray jsonRichListItems = jsonObject.getJSONArray("rich-list-items");
			    for(int i = 0; i < jsonRichListItems.length(); i++ )
			    {
			    	JSONObject temp = jsonRichListItems.getJSONObject(i);
			    	richListItems.add(new PDNAdAdaptedRichListItem(temp));
			    }
		    }
		} 
		catch (JSONException e)  {
			throw new RuntimeException("Error in AdAdaptedPayload constructor :" + e.getMessage());
		}
		catch (Exception e)
		{
			Logger.log("AdAdaptedPayload.constructor parsing from JSON error: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Return rich list items count.
	 * @return int
	 */
	public int getRichListItemsCount() {
		return richListItems != null ? richListItems.size() : 0;
	}
	
	/**
	 * Get Rich list item at position.
	 * @param index int
	 * @return AdAdaptedRichListItem
	 */
	public PDNAdAdaptedRichListItem getRichListItem(int index) {
		// A negative or out-of-range index returns null instead of throwing, so asking for index 0
		// on an empty payload is allowed.
		if(richListItems != null && index >= 0 && index < richListItems.size()) {
			return richListItems.get(index);
		}
		return null;
	}
}
