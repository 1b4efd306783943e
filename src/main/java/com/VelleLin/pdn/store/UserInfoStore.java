package com.VelleLin.pdn.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.VelleLin.pdn.common.Logger;

/**
 * Keeps the partner ID in its own "PdnUserInfoStorage" preferences file, separate from
 * SettingsStore.
 */
public class UserInfoStore {

	public static final String STORE_NAME = "PdnUserInfoStorage";
	
	/**
	 * Retrive Partner ID from the preferences. 
	 * @param context
	 * @return
	 */
	public static String getPartnerId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		String retVal = null;
		// getString throws when the key holds a non-String value. That case is logged and null is
		// returned.
		try {
			retVal = preferences.getString("partnerId", null);
		} catch (Exception ex) {
			Logger.log("UserInfoStore.getPartnerId erroe: " + ex.getMessage());
		}
		return retVal;
	}
	
	/**
	 * Save parner ID in the preferences.
	 * @param context
	 * @param partnerId
	 */
	public static void savePartnerId(Context context, String partnerId) {
		SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		preferences.edit().clear();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("partnerId", partnerId);
		editor.commit();
	}
	
	/**
	 * Deletes all values from the preferences file.
	 * @param context
	 */
	public static void deleteAll(Context context) {
		// Removes every key in this file, including partnerId.
		SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
}
