package com.VelleLin.pdn.dal;

import android.content.Context;

import com.VelleLin.pdn.beans.interfaces.IAdUsage;
import com.VelleLin.pdn.store.AdUsageStore;

import java.util.Vector;

/**
 * Data access layer for analytic records
 *
 */
public class AdUsageContainerDal {

	/**
	 * Get all records.
	 * Also delete all records from the store.
	 * @param context App's context
	 * @return records array
	 */
	public static Vector<IAdUsage> getAllWithDeleteFromStore(Context context) {
		// Reading and clearing happen in one store call, so any record needed later must be put
		// back with addImpressions.
		return AdUsageStore.getAdUsageReportsAndDeleteFromStore(context);
	}
	
	/**
	 * Add a data to the store.
	 * @param context App's context
	 * @param v Analytic data
	 */
	public static void addImpressions(Context context, Vector<IAdUsage> v) {
		// The whole vector goes to the store in one call; addImpression passes a single record.
		AdUsageStore.insertAdUsageReports(context, v);
	}
	
	/**
	 * Add a data to the store.
	 * @param context App's context
	 * @param adUsage Analytic data
	 */
	public static void addImpression(Context context, IAdUsage adUsage) {
		AdUsageStore.insertAdUsageReport(context, adUsage);
	}
	
	/**
	 * Check whether the store has records.
	 * @param context App's context
	 * @return the store's answer on whether records exist.
	 */
	public static boolean isExistsImpression(Context context) {
		// Only checks for records; unlike getAllWithDeleteFromStore, nothing is removed.
		return AdUsageStore.getAdUsageExists(context);
	}
	
	/**
	 * Delete all records from the store.
	 * @param context App's context
	 */
	public static void deleteAll(Context context) {
		AdUsageStore.deleteAll(context);
	}
}
