/*
 * Fills the shared UsageProfile object in two stages. startNewSession records the start time, app
 * version, device details, locale, time zone and connection type. collectAllEndDetails later adds
 * the end time and counts of lists, list items and product catalog entries. The remaining methods
 * read, check or reset that same shared profile.
 */
package com.VelleLin.Shopper.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.UsageProfile;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class UsageProfileManager {
	/**
	 * Connection codes stored in internetConnection: one for Wi-Fi, one for mobile, and one for
	 * anything else, including no network.
	 */
	private static final String STRING_CONNECTION_WIFI = "1";
	private static final String STRING_CONNECTION_MOBILE = "2";
	private static final String STRING_CONNECTION_UNKNOWN = "0";
	
	
	public static void startNewSession()
	{
		UsageProfile currentUsageProfile = UsageProfile.getInstance();		
		try {
			// Seconds since the epoch, narrowed to int.
			currentUsageProfile.startTime = (int)(System.currentTimeMillis()/1000);
			currentUsageProfile.appVersion = ShopperUtilities.getVersionFormatted(ShopperApp.getContext());
			
			// get info about the device
			currentUsageProfile.hashID = DeviceInfoManager.getUsageDeviceInfo().deviceId;
			currentUsageProfile.model = DeviceInfoManager.getUsageDeviceInfo().platform;
			currentUsageProfile.systemVersion = DeviceInfoManager.getUsageDeviceInfo().osVersion; 
			currentUsageProfile.systemName = "Android";		
			
			currentUsageProfile.language  = Locale.getDefault().getDisplayLanguage();
			currentUsageProfile.region = Locale.getDefault().getDisplayCountry();
			currentUsageProfile.timeZone = TimeZone.getDefault().getDisplayName();
			ConnectivityManager conManager = (ConnectivityManager) 
					ShopperApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = null;
			String connectionType = STRING_CONNECTION_UNKNOWN;
			// With no active network, getActiveNetworkInfo returns null and the resulting
			// exception lands in the catch below, which keeps the unknown code. Other network
			// types fall through the switch unchanged.
			try {
				networkInfo = conManager.getActiveNetworkInfo();
				int networkTypeType = networkInfo.getType();
				switch (networkTypeType) {
					case ConnectivityManager.TYPE_MOBILE:
						connectionType = STRING_CONNECTION_MOBILE;
						break;
					case ConnectivityManager.TYPE_WIFI:
						connectionType = STRING_CONNECTION_WIFI;
						break;					
				}
			}
			catch (Exception e) {
				connectionType = STRING_CONNECTION_UNKNOWN;
			}
			currentUsageProfile.internetConnection = connectionType;
		} catch (Exception e) {
			// Any other failure is logged, and the profile keeps whatever fields were set before
			// it.
			Logger.log("UsageProfile error"+e, 1);
		}
		
	}
	
	public static void collectAllEndDetails()
	{
		// 99999 marks that no list has been seen yet and is turned back into 0 when there are no
		// lists. For example, lists with 3, 0 and 5 items give min 0, max 5 and sum 8.
		int minItems = 99999;
		int maxItems = 0;
		int sumItems = 0;
		
		UsageProfile currentUsageProfile = UsageProfile.getInstance();	
		Vector<ListObj> lists = DB2Dal.getLists();
		// Locks the lists vector while iterating over it.
		synchronized (lists) {
			for (int i = 0; i < lists.size(); i++) {
				Vector items = lists.elementAt(i).getListItems();
				if (minItems > items.size())
					minItems = items.size();
				if (maxItems < items.size())
					maxItems = items.size();
				sumItems += items.size();
			}
		}
		
		if (minItems == 99999)
			minItems = 0;
		
		// Fill the info
		currentUsageProfile.endTime = (int)(System.currentTimeMillis()/1000);
		currentUsageProfile.countLists = lists.size();
		currentUsageProfile.countMinListItems = minItems;
		currentUsageProfile.countMaxListItems = maxItems;
		currentUsageProfile.countSumListItems = sumItems;
		
		currentUsageProfile.countProductCatalogItems = ProductCatalogDal.getAllItems().size();
		currentUsageProfile.countProductCatalogGroups = ProductCatalogDal.getAllCategories().size();
		currentUsageProfile.countProductCatalogTopLevelGroups = ProductCatalogDal.getAllTopLevelCategories().size();
	}	
	
	public static UsageProfile getCurrentUsageProfile()
	{
		return UsageProfile.getInstance();
	}
	
	public static boolean isValidUsageProfile() {
		UsageProfile currentUsageProfile = getCurrentUsageProfile();
		return currentUsageProfile.isValid();
	}
	
	public static void invalidateUsageProfile()
	{
		// Clearing the profile is left entirely to UsageProfile.resetInstance.
		UsageProfile.resetInstance();
	}

}
