package com.VelleLin.Shopper.dal;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.store.AdUsageStore;

import java.util.Vector;

/**
 * Static pass-throughs to AdUsageStore that supply the application context.
 */
public class AdUsageContainerDal {
	/**
	 * Returns whatever AdUsageStore.getAdUsageReports gives for the application context.
	 */
	public static Vector<String> getAllWithDeleteFromStore() {
		Vector<String> usages = AdUsageStore.getAdUsageReports(ShopperApp.getContext());
		return usages;
	}

	public static void addImpressions(Vector<String> impressions) {
		AdUsageStore.insertAdUsageReports(ShopperApp.getContext(), impressions);
	}

	public static void addImpression(String impression) {
		AdUsageStore.insertAdUsageReport(ShopperApp.getContext(), impression);
	}
	
	public static boolean isExistsImpression() {
		return AdUsageStore.getAdUsageExists(ShopperApp.getContext());
	}
	public static void deleteAll() {
		AdUsageStore.deleteAll(ShopperApp.getContext());
	}
}
