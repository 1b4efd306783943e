/*
 * Static pass-throughs that send usage-profile reads, inserts and deletes to the store with the
 * application context and hold no state of their own.
 */
package com.VelleLin.Shopper.dal;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.store.UsageProfileStore;
import com.ValsaRel.common.beans.UsageProfile;

import java.util.Vector;

public class UsageProfileDal {
	
	public static void removeUsageProfile(UsageProfile u){
		UsageProfileStore.deleteUsageProfile(u, ShopperApp.getContext());
	}
	
	/**
	 * Each call reads the store again; nothing is cached here.
	 */
	public static Vector<UsageProfile> getAllUsageProfile(){
		return UsageProfileStore.getUsageProfiles(ShopperApp.getContext());
	}
	
	public static void insertUsageProfile(UsageProfile u){
		UsageProfileStore.insertUsageProfile(u, ShopperApp.getContext());
	}
	
	public static void deleteAll(){
		UsageProfileStore.deleteAll(ShopperApp.getContext());
	}

}
