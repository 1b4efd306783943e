/*
 * Builds two filtered lists of ItemInfo from JSON arrays, one from the mfu cluster and one from
 * the history cluster, keeping only entries whose name the product catalog lookup finds. The
 * constructor parses and filters each element, collects the survivors in a Vector, and copies them
 * into both an instance array and a static array. The Vector getters return fresh copies of the
 * instance arrays. The static getters return whatever the most recent construction stored, shared
 * by every instance.
 */
package com.ValsaRel.common.beans;

import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryItemInfo implements Serializable {
	private    ItemInfo[] mfuItemsArray;
	private ItemInfo[] historyItemsArray;
	/**
	 * Each constructor call with a non-null matching cluster replaces these static copies, so they
	 * hold the last parsed result and do not reflect later instance setter changes.
	 */
	private static ItemInfo[] historyItemsArrayStatic;
	private static ItemInfo[] mfuItemsArrayStatic;

	/**
	 * A bad element, whether a JSON error or a failing catalog lookup, is logged and skipped while
	 * the loop goes on. A null cluster leaves its arrays null, while an empty one yields a
	 * zero-length array.
	 */
	public HistoryItemInfo(JSONArray mfuCluster, JSONArray historyCluster) {
		int i;
		Vector mfuItemsVector = null;
		Vector historyItemsVector = null;
		if (mfuCluster != null) {
			mfuItemsVector = new Vector<ItemInfo>();
			for (i = 0; i < mfuCluster.length(); i++) {
				try {
					JSONObject tempJSON = mfuCluster.getJSONObject(i);
					ItemInfo temp = new ItemInfo(tempJSON);
						// Only the mfu loop skips empty names; e.g. three entries, one with an
						// empty name and one absent from the catalog, give an mfu array of length
						// 1.
						if (!temp.getName().equalsIgnoreCase("")){
						try {
							if (ProductCatalogDal.findItemByItemName(temp.getName())!=null) {
								mfuItemsVector.addElement(temp);
							} 
						} catch (Exception e) {
							//error could be safely ignored  
							Logger.log("HistoryItemInfo.constructor error with pc " + e.getMessage(), 1);
						}
					}					
				} catch (JSONException e) {
					//error could be safely ignored  
					Logger.log("HistoryItemInfo.constructor error " + e.getMessage(), 1);
				}
			}
		}
		if (historyCluster != null) {
			historyItemsVector = new Vector<ItemInfo>();
			for (i = 0; i < historyCluster.length(); i++) {
				try {
					JSONObject tempJSON = historyCluster.getJSONObject(i);
					ItemInfo temp = new ItemInfo(tempJSON);
					try {
						if (ProductCatalogDal.findItemByItemName(temp.getName())!=null) {
							// Unlike the mfu list, history entries are de-duplicated by
							// Vector.contains, which uses ItemInfo's equals, keeping the first
							// occurrence in input order.
							if (!historyItemsVector.contains(temp))
								historyItemsVector.addElement(temp);
						}
					} catch (Exception e) {
						//error could be safely ignored  
						Logger.log("HistoryItemInfo.constructor historyIItemsVector error with pc " + e.getMessage(), 1);
					}

				} catch (JSONException e) {
					//error could be safely ignored  
					Logger.log("HistoryItemInfo.constructor error " + e.getMessage(), 1);
				}
			}
		}
		if (mfuItemsVector != null) {
			mfuItemsArray = new ItemInfo[mfuItemsVector.size()];
			mfuItemsVector.copyInto(mfuItemsArray);
			mfuItemsArrayStatic = new ItemInfo[mfuItemsVector.size()];
			mfuItemsVector.copyInto(mfuItemsArrayStatic);
		}
		if (historyItemsVector != null) {
			historyItemsArray = new ItemInfo[historyItemsVector.size()];
			historyItemsVector.copyInto(historyItemsArray);  
			historyItemsArrayStatic = new ItemInfo[historyItemsVector.size()];
			historyItemsVector.copyInto(historyItemsArrayStatic);  
		}
	}
	
	/**
	 * Returns a new Vector on each call, so adding to or removing from it leaves the array
	 * unchanged, though the ItemInfo elements are shared; null if the array was never built.
	 */
	public Vector getMfuItemsVector() {
		if (this.mfuItemsArray == null) {
			return null;
		}
		Vector tmpItemInfoVector = new Vector();
		for (int i = 0; i < this.mfuItemsArray.length; i++) {
			tmpItemInfoVector.addElement(this.mfuItemsArray[i]);
		}
		return tmpItemInfoVector;
	}

	public Vector getHistoryItemsVector() {
		if (this.historyItemsArray == null) {
			return null;
		}
		Vector tmpItemInfoVector = new Vector();
		for (int i = 0; i < this.historyItemsArray.length; i++) {
			tmpItemInfoVector.addElement(this.historyItemsArray[i]);
		}
		return tmpItemInfoVector;
	}
	public ItemInfo[] getMfuItemsArray() {
		return mfuItemsArray;
		}
	
	public void setMfuItemsArray(ItemInfo[] mfuItemsArray) {
		this.mfuItemsArray = mfuItemsArray;
	}
	
	public ItemInfo[] getHistoryItemsArray() {
		return historyItemsArray;
	}
	
	public void setHistoryItemsArray(ItemInfo[] historyItemsArray) {
	this.historyItemsArray = historyItemsArray;

	}
	public static ItemInfo[] getHistoryItem() {
		return historyItemsArrayStatic;
	}
	public static ItemInfo[] getMfuItem() {
		return mfuItemsArrayStatic;
	}
}
