/*
 * Holds one store record and converts it both ways to the store service's JSON object. The JSON
 * constructor copies each key only when it is present and not null. The empty constructor plus the
 * setters build a record by hand. toJSON writes the same key names back, so a record that is read
 * and then rewritten keeps its keys. Several fields have names other than their keys (storeSource
 * to sourceID, externalStoreId to storePlaceID, userHash to userID), so a renamed key has to be
 * changed in both the constructor and toJSON.
 */
package com.VelleLin.pdn.beans;

import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's store as the PDN store services see it: where it comes from, where it is, its aisle
 * order and who sends it. Read from and written as the service's store object.
 */
public class PDNStoreInfo implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4172635098127634109L;

	private String sourceID;
	private String storeSourceID;
	private String storePlaceID;
	private String name;
	/**
	 * Stays 0.0 when the key is missing, and that cannot be told apart from a real coordinate of
	 * 0.
	 */
	private double latitude;
	private double longitude;
	private String storeAddress;
	private String city;
	private String state;
	private String zipCode;
	/**
	 * Aisle names in the store's order. It is null when listOfAisles is absent or null, and an
	 * empty list when the JSON array is empty.
	 */
	private ArrayList<String> arrayOrderList;
	private String userID;
	private String userName;

	public PDNStoreInfo() {
		super();
	}

	/**
	 * Every key is optional. isNull is true both for a missing key and for JSON null, so the field
	 * keeps its default (null, or 0). Coordinates may come as numbers or as numeric strings.
	 */
	public PDNStoreInfo(JSONObject inJson) throws Exception {
		try {
			if(!inJson.isNull("storeSource"))
				this.sourceID = inJson.getString("storeSource");

			if(!inJson.isNull("storeSourceId"))
				this.storeSourceID = inJson.getString("storeSourceId");

			if(!inJson.isNull("externalStoreId"))
				this.storePlaceID = inJson.getString("externalStoreId");

			if(!inJson.isNull("storeName"))
				this.name = inJson.getString("storeName");

			if(!inJson.isNull("latitude"))
				this.latitude = inJson.getDouble("latitude");

			if(!inJson.isNull("longitude"))
				this.longitude = inJson.getDouble("longitude");

			if(!inJson.isNull("storeAddress"))
				this.storeAddress = inJson.getString("storeAddress");

			if(!inJson.isNull("city"))
				this.city = inJson.getString("city");

			if(!inJson.isNull("state"))
				this.state = inJson.getString("state");

			if(!inJson.isNull("zipCode"))
				this.zipCode = inJson.getString("zipCode");

			if(!inJson.isNull("userHash"))
				this.userID = inJson.getString("userHash");

			if(!inJson.isNull("userName"))
				this.userName = inJson.getString("userName");

			// The list is created only here, so a missing key leaves it null rather than empty,
			// and toJSON then leaves listOfAisles out as well.
			if (!inJson.isNull("listOfAisles")) {
				this.arrayOrderList = new ArrayList<String>();
				JSONArray jElementlist = inJson.getJSONArray("listOfAisles");
				// Elements are added in array order, so element j of the JSON array becomes
				// position j of the aisle order.
				for(int j = 0; j < jElementlist.length(); j++)
					arrayOrderList.add(jElementlist.getString(j));
			}
		}
		catch(JSONException e)
		{
			// A JSONException, such as a latitude string that is not numeric, becomes an unchecked
			// RuntimeException that carries only its message.
			throw new RuntimeException("Error in PDNStoreInfo constructor :" + e.getMessage());
		} catch (Exception e) {
			// Any other exception is logged here and then rethrown unchanged to the caller.
			Logger.log("PDNStoreInfo.constructor parsing from JSON error: "+e.getMessage());
			throw e;
		}
	}

	/**
	 * The same keys the JSON constructor reads; null fields are left out.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("storeSource", sourceID);
		obj.put("storeSourceId", storeSourceID);
		obj.put("externalStoreId", storePlaceID);
		obj.put("storeName", name);
		// The coordinates are always written, as 0.0 when they were never set; org.json refuses a
		// NaN or infinite double with a JSONException.
		obj.put("latitude", latitude);
		obj.put("longitude", longitude);
		obj.put("storeAddress", storeAddress);
		obj.put("city", city);
		obj.put("state", state);
		obj.put("zipCode", zipCode);
		obj.put("userHash", userID);
		obj.put("userName", userName);
		if (arrayOrderList != null)
			obj.put("listOfAisles", new JSONArray(arrayOrderList));
		return obj;
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public String getStoreSourceID() {
		return storeSourceID;
	}

	public void setStoreSourceID(String storeSourceID) {
		this.storeSourceID = storeSourceID;
	}

	public String getStorePlaceID() {
		return storePlaceID;
	}

	public void setStorePlaceID(String storePlaceID) {
		this.storePlaceID = storePlaceID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public ArrayList<String> getArrayOrderList() {
		// Returns the stored list itself, so a caller's changes alter this record and what toJSON
		// writes next.
		return arrayOrderList;
	}

	public void setArrayOrderList(ArrayList<String> arrayOrderList) {
		this.arrayOrderList = arrayOrderList;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
