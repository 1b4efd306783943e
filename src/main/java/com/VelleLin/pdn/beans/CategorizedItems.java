/*
 * Holds an array of categorized items and turns it into a JSON array.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorizedItems {

  private PDNCategorizedItem[] items;

  public CategorizedItems(PDNCategorizedItem[] items) {
    this.items = items;
  }

  public JSONArray getAllCategorizedItemsJSON() {
    JSONArray itemsJSONArray = new JSONArray();
    try {
      // Each item's JSON text is parsed back into an object. Null entries are logged and skipped,
      // and a parse failure ends the loop, returning the items added so far.
      for (int i = 0; i < this.items.length; i++) {
        if (this.items[i] !=null) {
          itemsJSONArray.put(new JSONObject(this.items[i].toJSON()));
        } else
          Logger.log("CategorizedItems.getAllCategorizedItemsJSON() CategorizedItem is null");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return itemsJSONArray;
  }

  public int count() {
    return this.items == null ? 0 : this.items.length;
  }
}
