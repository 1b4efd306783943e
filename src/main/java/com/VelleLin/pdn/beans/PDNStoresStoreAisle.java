/*
 * Holds one user's aisle record for a store, parsed from a JSON object with a fixed set of keys.
 * Each key that is missing or JSON null leaves its field at the Java default (null, 0 or 0L). The
 * aisle list is always created, so it is empty rather than null when the JSON has none.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNStoresStoreAisle implements Serializable {

	private static final long serialVersionUID = 6723981267238912901L;

	/**
	 * Filled from the JSON key "userName", whose capitalization differs from the field name.
	 */
	private String username;
	private String storePlaceId;
	private int numberOfUsage;
	private String storeSourceId;
	private String sourceId;
	private String userHash;
	private long dateCreated;
	private String partnerId;
	private String historyUsage;
	private int numberOfChanges;
	private ArrayList<String> listOfAisles;
	
	public ArrayList<String> getListOfAisles() {
		return listOfAisles;
	}

	public void setListOfAisles(ArrayList<String> listOfAisles) {
		this.listOfAisles = listOfAisles;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStorePlaceId() {
		return storePlaceId;
	}

	public void setStorePlaceId(String storePlaceId) {
		this.storePlaceId = storePlaceId;
	}

	public int getNumberOfUsage() {
		return numberOfUsage;
	}

	public void setNumberOfUsage(int numberOfUsage) {
		this.numberOfUsage = numberOfUsage;
	}

	public String getStoreSourceId() {
		return storeSourceId;
	}

	public void setStoreSourceId(String storeSourceId) {
		this.storeSourceId = storeSourceId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getUserHash() {
		return userHash;
	}

	public void setUserHash(String userHash) {
		this.userHash = userHash;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getHistoryUsage() {
		return historyUsage;
	}

	public void setHistoryUsage(String historyUsage) {
		this.historyUsage = historyUsage;
	}

	public int getNumberOfChanges() {
		return numberOfChanges;
	}

	public void setNumberOfChanges(int numberOfChanges) {
		this.numberOfChanges = numberOfChanges;
	}

	
	/**
	 * isNull is true both for absent keys and for explicit JSON nulls, so either case skips the
	 * assignment.
	 */
	public PDNStoresStoreAisle(JSONObject inJson) throws Exception {
		try {
			// Created before any parsing, so a failure partway through never leaves a half-built
			// list from an earlier object.
			this.listOfAisles = new ArrayList<String>();
			if(!inJson.isNull("userName"))
				this.username = inJson.getString("userName");
			
			if(!inJson.isNull("storePlaceId"))
				this.storePlaceId = inJson.getString("storePlaceId");
			
			if(!inJson.isNull("numberOfUsage"))
				this.numberOfUsage = inJson.getInt("numberOfUsage");
			
			if(!inJson.isNull("storeSourceId"))
				this.storeSourceId = inJson.getString("storeSourceId");
			
			if(!inJson.isNull("sourceId"))
				this.sourceId = inJson.getString("sourceId");
						
			if(!inJson.isNull("userHash"))
				this.userHash = inJson.getString("userHash");
			
			if(!inJson.isNull("dateCreated"))
				this.dateCreated = inJson.getLong("dateCreated");
				
			if(!inJson.isNull("partnerId"))
				this.partnerId = inJson.getString("partnerId");
			
			if(!inJson.isNull("historyUsage"))
				this.historyUsage = inJson.getString("historyUsage");
			
			
			if(!inJson.isNull("numberOfChanges"))
				this.numberOfChanges = inJson.getInt("numberOfChanges");
			
			if (!inJson.isNull("listOfAisles")) {
				JSONArray jElementlist = inJson.getJSONArray("listOfAisles");
				// Copies the array elements in order; a non-string element can make getString
				// throw, which goes to the JSONException handler below.
				for(int j = 0; j < jElementlist.length(); j++)
				 {
					String element = jElementlist.getString(j);
					
					listOfAisles.add(element);
				}
			}
		}
		catch(JSONException e)
		{
			throw new RuntimeException("Error in PDNStoresStoreAisle constructor :" + e.getMessage());
		} catch (Exception e) {
			Logger.log("PDNStoresStoreAisle.constructor parsing from JSON error: "+e.getMessage());
			throw e;
		}
				
	}
}
