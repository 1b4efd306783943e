package com.ValsaRel.common.synchronization;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.ValsaRel.common.beans.ListUpdate;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the listUpdateArray sent to the server from the next batch of pending local changes
 * (DB2Dal.getFirstUpdate). Taking the batch flags its rows, so it is called once per request.
 */
public class DataSync {

	public static JSONArray getRequestChangedDataJson() throws JSONException {
		Vector listUpdates = DB2Dal.getFirstUpdate();
		JSONArray listUpdateArray = new JSONArray();
		for (int i = 0; i < listUpdates.size(); i++) {
			ListUpdate listUpdate = (ListUpdate) listUpdates.elementAt(i);
			listUpdateArray.put(new JSONObject(listUpdate.toJSON()));
		}
		Logger.log("DataSync.getRequestChangedDataJson " + listUpdateArray.length() + " list updates", 0);
		return listUpdateArray;
	}

	public static String getRequestChangedData() {
		try {
			return getRequestChangedDataJson().toString();
		} catch (JSONException e) {
			Logger.log("Error in DataSync.getRequestChangedData : " + e.getMessage(), 1);
			return new JSONArray().toString();
		}
	}
}
