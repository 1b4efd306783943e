/*
 * Carries one list-level change, stored as an int code from ListUpdateType, together with the
 * list's identity, retailer, location and a Vector of ItemTransaction objects, and serializes it
 * with toJSON. Items are appended with addItemTransaction and found by name with findItemIndex.
 * clone shares the same Vector, while cloneEmpty starts a new one; neither copies transactionId,
 * listType or listURL.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.beans.enums.ListUpdateType;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListUpdate {
	
	
	/**
	 * Creating the Vector here lets addItemTransaction and hasItemTransactions work at once. The
	 * full constructor stores whatever Vector it is given, and a null one makes both throw.
	 */
	public ListUpdate() {
		this.itemTransactionArray = new Vector();
	}
	
    /**
     * transactionId, listType and listURL are not parameters and stay at their defaults.
     */
    public ListUpdate(int updateType, long listId, long listUuid, String name, int retailerId, boolean isManaged, int locationId, String nextListName, Vector itemTransactionArray,
    		long lastModified) {
    	this.listUpdateType = updateType;
    	this.listId = listId;
    	this.name = name;
    	this.retailerId = retailerId;
    	this.isManaged = isManaged;
    	this.locationId = locationId;
    	this.nextListName = nextListName;
    	this.itemTransactionArray = itemTransactionArray;
    	this.listUuid = listUuid;
    	this.lastModified = lastModified;
    }
	
	public void setUpdateTypeAdd() {
		this.listUpdateType = ListUpdateType.Add;
	}
	
	public void setUpdateTypeDelete() {
		this.listUpdateType = ListUpdateType.Delete;
	}
	
	public void setUpdateTypeRename() {
		this.listUpdateType = ListUpdateType.Rename;
	}
	
	public void setUpdateTypeMove() {
		this.listUpdateType = ListUpdateType.Move;
	}
	
	public void setUpdateTypeunchanged() {
		this.listUpdateType = ListUpdateType.NoChange;
	}
	
	public void setListUpdateType(int aType) {
		this.listUpdateType = aType;
	}
	
	public int getListUpdateType() {
		return this.listUpdateType;
	}
	
	public void setListId(long listId) {
		this.listId = listId;
	}
	
	public long getListId() {
		return this.listId;
	}
	
	public void setListUuid(long aListUuid) {
		this.listUuid = aListUuid;
	}
	
	public long getListUuid() {
		return this.listUuid;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setRetailerId(int retailerId) {
		this.retailerId = retailerId;
	}
	
	public int getRetailerId() {
		return this.retailerId;
	}
	
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}
	
	public int getLocationId() {
		return this.locationId;
	}
	
	public boolean isManaged() {
		return this.isManaged;
	}
	
	public void setManaged(boolean managed) {
		this.isManaged = managed;
	}
	
	public void setNextListName(String name) {
		this.nextListName = name;
	}
	
	public String getNextListName() {
		return this.nextListName;
	}
	
	public void setItemTransactionArray(Vector itemTransactionArray) {
		this.itemTransactionArray = itemTransactionArray;
	}
	
	public boolean hasItemTransactions() {
		return (this.itemTransactionArray.size() > 0);
	}
	
	public Vector getItemTransactionArray() {
		return this.itemTransactionArray;
	}
	
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public long getLastModified() {
		return this.lastModified;
	}
	
	public long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	public int getListType() {
		return this.listType;
	}
	
	public void setListType(int listType) {
		this.listType = listType;
	}
	
	public String getListURL() {
		return this.listURL;
	}
	
	public void setListURL(String listURL) {
		this.listURL = listURL;
	}
	
	/**
	 * A negative id counts as new, e.g. -5 gives true, while 0 gives false.
	 */
	public boolean isNew() {
		return (this.listId < 0);
	}
	
	public void addItemTransaction(ItemTransaction anItemTransaction) {
		this.itemTransactionArray.addElement(anItemTransaction);
	}
	
	public ListUpdate clone() {
		// The copy shares this Vector, so adding a transaction to either object shows up in both.
		return new ListUpdate(this.listUpdateType, this.listId, this.listUuid, this.name, this.retailerId, this.isManaged, this.locationId, this.nextListName, this.itemTransactionArray, this.lastModified);
	}

	//Returns the index if the item is found and -1 if it is not.
	public int findItemIndex(String name) {
		for (int i = 0; i < this.itemTransactionArray.size(); i++) {
			ItemTransaction itemTx = (ItemTransaction)this.itemTransactionArray.elementAt(i);
			// Uses an exact, case-sensitive match and returns the first matching index.
			if (itemTx.getName().equals(name))
				return i;
		}
		return ITEM_NOT_FOUND;
	}
	
	//Use this to make a clone without the item transactions
	public ListUpdate cloneEmpty() {
		return new ListUpdate(this.listUpdateType, this.listId, this.listUuid, this.name, this.retailerId, this.isManaged, this.locationId, this.nextListName, new Vector(), this.lastModified);
	}
	
	/**
	 * A JSONException is only printed, and the partially built object is still returned as text.
	 * Each transaction's JSON string is parsed back into an object so it nests rather than
	 * appearing as a quoted string.
	 */
	public String toJSON() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("listUpdateType", this.listUpdateType);
			obj.put("listId", this.listId);
			// Written as a decimal string, so readers that parse numbers as doubles cannot lose
			// digits of large ids.
			obj.put("listUuid", Long.toString(this.listUuid));
			obj.put("name", this.name);
			obj.put("isManaged", this.isManaged);
			obj.put("retailerId", this.retailerId);
			obj.put("locationId", this.locationId);
			obj.put("nextListName", this.nextListName);
			obj.put("lastModified", this.lastModified);
			// A null URL is written as "".
			obj.put("listURL", (this.listURL != null ? this.listURL : ""));
			obj.put("listType", this.listType);
			
			JSONArray itemTxArray = new JSONArray();
			for (int i = 0; i < this.itemTransactionArray.size(); i++) {
				ItemTransaction tx = (ItemTransaction)this.itemTransactionArray.elementAt(i);
				itemTxArray.put(new JSONObject(tx.toJSON()));
			}
			obj.put("itemTransactionArray", itemTxArray);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		
		return obj.toString();
	}
	
	private int listUpdateType;
	private long listId;
	private String name;
	private int retailerId;
	private boolean isManaged;
	private int locationId;
	private String nextListName;
	private Vector itemTransactionArray;
	private long lastModified;
	private long transactionId;
	private long listUuid;
	private int listType;
	private String listURL;
	
	public static final int ITEM_NOT_FOUND = -1;

	
}
