/*
 * Keeps one shared, lazily loaded vector of units of measure and copies every add and remove into
 * the persistent store. getList fills the vector from the store on first use. The lookups scan it
 * while holding its lock. add gives a new unit an id one past the last element's id and rejects
 * blank names and names already present (ignoring case). validateUnits seeds the vector and the
 * store from a bundled catalog when the vector is empty. All callers share the single instance
 * from getInstance.
 */
package com.VelleLin.Shopper.dal;

import android.os.Handler;
import android.os.Message;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.managers.UnitsOfMeasureFactory;
import com.VelleLin.Shopper.store.UnitOfMeasureStore;
import com.ValsaRel.common.beans.UnitOfMeasure;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Vector;

public class UnitOfMeasureDal {
	
	public static final int MESSAGE_ADD = 0;
	public static final int MESSAGE_DELETE = 1;

	/**
	 * Created on the first getInstance call and reused after that, so every caller shares the same
	 * cached list.
	 */
	private static UnitOfMeasureDal instance;
	/**
	 * Stays null until getList first runs, then holds the loaded vector; validateUnits can later
	 * replace it with the seeded catalog.
	 */
	private Vector<UnitOfMeasure> list;

	private Handler handlerCreator;
	
	private UnitOfMeasureDal(){
		initHandler();
	}
	
	public void initHandler(){
		handlerCreator = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_ADD:
					break;
				case MESSAGE_DELETE:
					
					break;
				}
				
			}
		};
	}

	public static UnitOfMeasureDal getInstance() {
		if (instance == null)
			instance = new UnitOfMeasureDal();
		return instance;
	}

	/**
	 * The store is read only while list is null, so later calls return the same vector object and
	 * see every in-memory add and remove.
	 */
	public Vector<UnitOfMeasure> getList() {
		Logger.log("getList started", 0);
		if (list == null)
			list = UnitOfMeasureStore.getAllUOM(ShopperApp.getContext());
		return (list);
	}
	
	/**
	 * Scans in list order and returns the first unit whose id matches, or null when none does;
	 * with ids 1, 2, 5, asking for 5 returns the third element.
	 */
	public UnitOfMeasure getByID(long id) {
		Logger.log("getByID started", 0);
		
		UnitOfMeasure resultUOM = null;
		synchronized (getList()) {
			for (int i = 0; i < getList().size(); i ++) {
				if (getList().elementAt(i).getUomId() == id) {
					resultUOM = getList().elementAt(i);
					break;
				}
		        	
			}//for loop
		}//synchronized
		
		Logger.log("getByID ended", 0);
		return resultUOM;
	}
	
	/**
	 * ignoreCase chooses equalsIgnoreCase over equals, so a stored "Kg" matches "kg" only when
	 * ignoreCase is true; returns null when nothing matches.
	 */
	public UnitOfMeasure getByName(String name,boolean ignoreCase) {
		Logger.log("getByID started", 0);
		
		UnitOfMeasure resultUOM = null;
		synchronized (getList()) {
			for (int i = 0; i < getList().size(); i ++) {
				if (ignoreCase){
					
					if (getList().elementAt(i).getName().equalsIgnoreCase(name)){
						resultUOM = getList().elementAt(i);
						break;
					}
				}
				else
					if (getList().elementAt(i).getName().equals(name)){
						resultUOM = getList().elementAt(i);
						break;
					}
		        	
			}//for loop
		}//synchronized
		
		Logger.log("getByID ended", 0);
		return resultUOM;
	}
	
	/**
	 * Takes the id of the last element rather than searching for the maximum, so it relies on the
	 * vector being ordered by ascending id; with ids 1, 2, 5 it returns 5, and with an empty list
	 * it returns 0.
	 */
	private int getMaxID() {
		if (getList().size() > 0)
			return getList().lastElement().getUomId();
		else
			return 0;
	}
	
	public void add(UnitOfMeasure listObj) {
		
		// A null or empty name, or a name that matches an existing unit ignoring case, makes add
		// return with no change to the list or the store.
		if (listObj.getName() == null || listObj.getName().isEmpty() || getByName(listObj.getName(), true)!=null)
			return;
		

			// The id is set before the unit enters the list or the store, so the in-memory copy
			// and the stored row share it; for the ids 1, 2, 5 the new unit gets 6.
			listObj.setUomId(getMaxID() + 1);
			if(getList() != null){
				synchronized (getList()) {
					getList().add(listObj);
				}
			}
			Logger.log("add started", 0);
			UnitOfMeasureStore.insertUOM(
					listObj,
					ShopperApp.getContext());
	
			return;
		}
	
	
	/**
	 * Removes the given object from the cached vector by equals and then deletes it from the
	 * store.
	 */
	public void remove(UnitOfMeasure id) {
		
			if(getList() != null){
				synchronized (getList()) {
					getList().remove(id);
				}
			}
			Logger.log("add started", 0);
			UnitOfMeasureStore.delete(id,ShopperApp.getContext());

			return;
	}

	/**
	 * Runs only when the list is empty. If the catalog build throws, list keeps its old value. If
	 * insertList throws, list already holds the new catalog. Both failures are only logged, at
	 * level 1.
	 */
	public void validateUnits() {
		if(getList().size() == 0){
			try {
				
				list = UnitsOfMeasureFactory.getInstance().createInitialUOMCatalog("UnitsOfMeasure.xml", ShopperApp.getContext());
				UnitOfMeasureStore.insertList(list, ShopperApp.getContext());
			} catch (Exception e) {
				Logger.log("UnitOfMeasureDal error " + e.getMessage(), 1);
			}
		}
		
	}
	
}
