/*
 * Builds a login result from a JSON reply: a token, a list name, type and URL, and one
 * PDNAddToListInfo per entry of the "itemList" array, kept in array order. Keys that are missing
 * or JSON null leave Java defaults. JSON errors are wrapped in a RuntimeException; other errors
 * are logged and rethrown.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNLoginInfo
{
    public PDNLoginInfo(JSONObject result) throws Exception
    {
        try
        {
            if (!result.isNull("token")) this.userToken = result.getString("token");
            if (!result.isNull("listName")) this.listName = result.getString("listName");
            if (!result.isNull("listType")) this.listType = result.getInt("listType");
            if (!result.isNull("listURL")) this.listURL = result.getString("listURL");

            if (!result.isNull("itemList"))
            {
                JSONArray items = result.getJSONArray("itemList");
                // An empty array leaves listOfItems empty. A failure on any element aborts the
                // whole constructor, so no partly built object reaches the caller.
                for (int i = 0; i != items.length(); i++)
                {
                    JSONObject item = items.getJSONObject(i);
                    // The list already exists at this point because Java runs field initializers,
                    // including listOfItems further down, before the constructor body, even though
                    // the declaration appears later in the file.
                    listOfItems.add(new PDNAddToListInfo(item, true));
                }
            }
        }
        catch (JSONException e)
        {
            // Callers see an unchecked exception carrying only the JSON error message, not the
            // original JSONException.
            throw new RuntimeException("Error in PDNLoginInfo constructor :" + e.getMessage());
        }
        catch (Exception e)
        {
            Logger.log("PDNLoginInfo.constructor parsing from JSON error: " + e.getMessage());
            throw e;
        }
    }

    private String userToken;
    public String getUserToken() {
        return userToken;
    }
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }


    private String listName;
    public String getListName() {
        return listName;
    }
    public void setListName(String listName) {
        this.listName = listName;
    }


    private int listType;
    public int getListType() {
        return listType;
    }
    public void setListType(int listType) {
        this.listType = listType;
    }


    private String listURL;
    public String getListURL() {
        return listURL;
    }
    public void setListURL(String listURL) {
        this.listURL = listURL;
    }


    /**
     * Starts empty rather than null, so the getter returns an empty list when the reply has no
     * "itemList". The getter hands out the live list, and the setter can replace it.
     */
    private ArrayList<PDNAddToListInfo> listOfItems = new ArrayList<PDNAddToListInfo>();
    public ArrayList<PDNAddToListInfo> getListOfItems() {
        return listOfItems;
    }
    public void setListOfItems(ArrayList<PDNAddToListInfo> listOfItems) {
        this.listOfItems = listOfItems;
    }
}
