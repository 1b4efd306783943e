/*
 * Builds a list object from a server update payload by copying fields from its "shopperListInfo"
 * object into the inherited list fields and turning each entry of "shopperListItemArray" into a
 * ListItemObj. Every key is optional, and a missing or JSON-null key leaves the inherited value
 * untouched. The constructor stamps lastSyncDate last, so the sync time is set only when parsing
 * finishes without an exception.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Placeholder for the list information that comes to the device from a server update.
 * 
 */
public class ListUpdateObj extends ListObj {

	
	public ListUpdateObj(JSONObject jsonObject) throws Exception {
		try {
			listItems = new Vector<ListItemObj>();
			
			// getJSONObject throws JSONException when "shopperListInfo" is missing, which becomes
			// the RuntimeException below.
			JSONObject jsonListObj = jsonObject.getJSONObject("shopperListInfo");
			
			if (!jsonListObj.isNull("listId")) {
				remoteListID = jsonListObj.getLong("listId");
			}
			if (!jsonListObj.isNull("listUuid")) {
				// listId must be set before the item loop, because each ListItemObj is built with
				// it.
				listId = jsonListObj.getLong("listUuid");
			}
			if (!jsonListObj.isNull("name")) {
				// A non-string "name" fails this cast with ClassCastException, which the generic
				// catch logs and rethrows.
				name = (String) jsonListObj.get("name");
			}
			if (!jsonListObj.isNull("userId")) {
				userId = jsonListObj.getInt("userId");
			}
			if (!jsonListObj.isNull("username")) {
				username = (String) jsonListObj.get("username");
			}
			if (!jsonListObj.isNull("dateCreated")) {
				dateCreated = jsonListObj.getLong("dateCreated");
			}
			if (!jsonListObj.isNull("lastModified")) {
				lastModified = jsonListObj.getLong("lastModified");
			}
			if (!jsonListObj.isNull("listType")) {
				listType = jsonListObj.getInt("listType");
			}
			if (!jsonListObj.isNull("sharedState")) {
				sharedState = jsonListObj.getInt("sharedState");
			}
			if (!jsonListObj.isNull("absoluteListUserOrder")) {
				absoluteListUserOrder = jsonListObj.getInt("absoluteListUserOrder");
			}
			if (!jsonListObj.isNull("retailerId")) {
				retailerId = jsonListObj.getInt("retailerId");
			}
			if (!jsonListObj.isNull("locationId")) {
				locationId = jsonListObj.getInt("locationId");
			}
			if (!jsonListObj.isNull("associatedChecklistId")) {
				associatedChecklistId = jsonListObj.getInt("associatedChecklistId");
			}
			if (!jsonListObj.isNull("uncheckedItemCount")) {
				uncheckedItemCount = jsonListObj.getInt("uncheckedItemCount");
			}
			
			// Without an item array, listItems stays the empty Vector created above.
			if (!jsonObject.isNull("shopperListItemArray")) {
				JSONArray items = jsonObject.getJSONArray("shopperListItemArray");
				int numberOfItems = items.length();

				for(int i=0;i<numberOfItems;i++) {
		    		JSONObject item = items.getJSONObject(i);
		    		ListItemObj itemObj = new ListItemObj(item, listId);
		    		listItems.addElement(itemObj);
				}
			}
			
			lastSyncDate = System.currentTimeMillis();
		} catch (JSONException jse) {
			// This RuntimeException is not caught by the next catch, so it is not logged.
			throw new RuntimeException( "Error in ListUpdateObj constructor :" + jse.getMessage());
		} catch (Exception e) {
			Logger.log("ERROR in ListUpdateObj.constructor parsing from JSON : " + e.getMessage(), 1);
			throw e;
		}
	}

    /*
     * True when the update carries no remote list ID.
     */
    public boolean isNewListInServerUpdate() {
    	// A payload with listId 0 or a negative value counts as new.
    	return remoteListID <= 0;
    }
	
	/**
	 * Returns this same object, not a copy.
	 */
	public ListObj getListRepresentation() {
		return this;
	}
}
