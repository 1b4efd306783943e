package com.VelleLin.pdn.dal;

import android.content.Context;

import com.VelleLin.pdn.beans.Settings;
import com.VelleLin.pdn.store.SettingsStore;

import java.util.Hashtable;

/**
 * Work with settings
 *
 */
public class SettingsDal {

	/**
	 * Get settings
	 * @param context App's context
	 * @return Settings
	 */
	public static Settings getSettings(Context context) {
		// Builds a new Settings on each call, filled only with the service and usage URLs read
		// from the store; other fields are left as the constructor sets them.
		Settings settings = new Settings();
		settings.setServiceURL(SettingsStore.getWebService(context));
		settings.setUsageURL(SettingsStore.getUsageWebService(context));
		
		return settings;
	}
	
	/**
	 * Get the server URL
	 * @param context App's context
	 * @return WebService URL
	 */
	public static String getWebService(Context context) {
		// Same store value that getSettings puts into the service URL, without building a
		// Settings.
		return SettingsStore.getWebService(context);
	}
	
	/**
	 * Get the analytic server URL
	 * @param context App's context
	 * @return Analytic service URL
	 */
	public static String getUsageService(Context context) {
		// Reads the same store value as the usage URL in getSettings.
		return SettingsStore.getUsageWebService(context);
	}

	/**
	 * Get the state of the flag "IsGoogle"
	 * @param context App's context
	 * @return the state of the flag
	 */
	public static boolean getIsGoogleCatalog(Context context) {
		return SettingsStore.getIsGoogleCatalog(context);
	}
	
	/**
	 * Set the state of the flag "IsGoogle"
	 * @param context App's context
	 * @param isGoogle the state of the flag
	 */
	public static void setIsGoogleCatalog(Context context, boolean isGoogle) {		
		SettingsStore.setIsGoogleCatalog(context, isGoogle);		
	}
	
	/**
	 * Get the state of the flag "IsAdditionalData"
	 * @param context App's context
	 * @return the state of the flag
	 */
	public static boolean getIsAdditionalData(Context context) {
		return SettingsStore.getIsAdditionalData(context);
	}
	
	/**
	 * Set the state of the flag "IsAdditionalData"
	 * @param context App's context
	 * @param isAdditionalData
	 */
	public static void setIsAdditionalData(Context context, boolean isAdditionalData) {
		SettingsStore.setIsAdditionalData(context, isAdditionalData);		
	}
	
	/**
	 * Show or not the message if the camera screen was opened.
	 * @param context App's context
	 * @return Show or not the message.
	 */
	public static boolean isShowCameraScreenInfoNeed(Context context) {
		// This class has no setter for this flag; it is only read here.
		return SettingsStore.isShowCameraScreenInfoNeed(context);
	}
	
	/**
	 * Show or not the message if the history screen was opened.
	 * @param context App's context
	 * @return Show or not the message.
	 */
	public static boolean isHistoryScreenInfoNeed(Context context) {
		// Also only read through this class.
		return SettingsStore.isHistoryScreenInfoNeed(context);
	}

	/**
	 * Get the state of the flag "IsAutoAddOnFound"
	 * @param context App's context
	 * @return the state of the flag
	 */
	public static boolean getAutoAddOnFound(Context context) {
		// The getter name drops "Item", but it reads the value that setAutoAddItemOnFound writes.
		return SettingsStore.getAutoAddItemOnFound(context);
	}
	
	/**
	 * Set the state of the flag "IsAutoAddOnFound"
	 * @param context App's context
	 * @param isAutoAddOnFound
	 */
	public static void setAutoAddItemOnFound(Context context, boolean isAutoAddOnFound) {
		SettingsStore.setAutoAddItemOnFound(context, isAutoAddOnFound);		
	}
	
	/**
	 * Get the purchase hashing string key
	 * @param context App's context
	 * @return Purchase hashing key.
	 */
	public static String getPurchaseHashString(Context context) {
		return SettingsStore.getPurchaseHashString(context);
	}
	
	/**
	 * Set the purchase hashing string key
	 * @param context App's context
	 * @param purchaseHashString Hashing key.
	 */
	public static void setPurchaseHashString(Context context, String purchaseHashString) {
		// Stored as given; this class neither hashes nor checks the key.
		SettingsStore.setPurchaseHashString(context, purchaseHashString);
	}
	
	/**
	 * Get the state of the flag IsAllowedHomeScreenAds
	 * @param context App's context
	 * @return the state of the flag
	 */
	public static boolean getIsAllowedSnap2AddAds(Context context) {
		// Snap2Add and HomeScreenAds name the same stored flag; this getter and the setter below
		// use the HomeScreenAds store methods.
		return SettingsStore.getIsAllowedHomeScreenAds(context);
	}
	
	/**
	 * Set the state of the flag IsAllowedHomeScreenAds
	 * @param context App's context
	 * @param isAllowedSnap2AddAds the state of the flag
	 */
	public static void setIsAllowedSnap2AddAds(Context context, boolean isAllowedSnap2AddAds) {
		// The store takes the flag before the context, the reverse of this method's parameter
		// order.
		SettingsStore.setIsAllowedHomeScreenAds(isAllowedSnap2AddAds, context);
	}
	
	/**
	 * Get email hashing
	 * @param context App's context
	 * @return Hash.
	 */
	public static String getEmailHashed(Context context) {
		return SettingsStore.getEmailHashed(context);
	}
	
	/**
	 * Set email hashing
	 * @param context App's context
	 * @param emailHashed Hash.
	 */
	public static void setEmailHashed(Context context, String emailHashed) {
		// Passed through as given; this class does no hashing itself.
		SettingsStore.setEmailHashed(context, emailHashed);
	}
	
	/**
	 * Get phone hashing
	 * @param context App's context
	 * @return Hash.
	 */
	public static String getPhoneHashed(Context context) {
		return SettingsStore.getPhoneHashed(context);
	}
	
	/**
	 * Set phone hashing
	 * @param context App's context
	 * @param phoneHashed Hash.
	 */
	public static void setPhoneHashed(Context context, String phoneHashed) {
		// Passed through unchanged, like the other hashed values.
		SettingsStore.setPhoneHashed(context, phoneHashed);
	}
	
	/**
	 * Get facebook account id hashing
	 * @param context App's context.
	 * @return Hash.
	 */
	public static String getFacebookIDHashed(Context context) {
		return SettingsStore.getFacebookIDHashed(context);
	}
	
	/**
	 * Set facebook account id hashing
	 * @param context App's context
	 * @param facebookIdHashed Hash.
	 */
	public static void setFacebookIDHashed(Context context, String facebookIdHashed) {
		SettingsStore.setFacebookIDHashed(context, facebookIdHashed);
	}
	
	/**
	 * Get twitter id hashing
	 * @param context App's context.
	 * @return Hash.
	 */
	public static String getTwitterIDHashed(Context context){
		return SettingsStore.getTwitterIDHashed(context);
	}
	
	/**
	 * Set twitter id hashing
	 * @param context App's context
	 * @param twitterIdHashed Hash
	 */
	public static void setTwitterIDHashed(Context context, String twitterIdHashed){
		SettingsStore.setTwitterIDHashed(context, twitterIdHashed);
	}
	
	/**
	 * Get user name of current user
	 * @param context App's context
	 * @return User name.
	 */
	public static String getUserName(Context context) {
		return SettingsStore.getUserName(context);
	}
	
	/**
	 * Set user name of current user
	 * @param context App's context
	 * @param userName User name.
	 */
	public static void setUserName(Context context, String userName) {
		SettingsStore.setUserName(context, userName);
	}
	
	/**
	 * Get user id of current user
	 * @param context App's context
	 * @return User id.
	 */
	public static int getUserID(Context context) {
		return SettingsStore.getUserID(context);
	}
	
	/**
	 * Set user id of current user
	 * @param context App's context
	 * @param userID User id.
	 */
	public static void setUserID(Context context, int userID) {
		SettingsStore.setUserID(context, userID);
	}

	/**
	 * Set ad sizes settings
	 * @param context App's context
	 * @param adsSettings Ad size settings
	 */
	public static void setAdsSettings(Context context, Hashtable<String, Integer> adsSettings) {
		// The table maps string keys to integer ad size settings and is handed to the store in one
		// call.
		SettingsStore.setAdsSettings(context, adsSettings);
	}
	
	/**
	 * Get ad sizes settings
	 * @param context App's context
	 * @return Ad sizes settings
	 */
	public static Hashtable<String, Integer> getAdsSettings(Context context) {
		return SettingsStore.getAdsSettings(context);
	}
	
	/**
	 * Get the ad styles server setting
	 * @param context App's context
	 * @return ad styles server
	 */
	public static String getAdStylesServer(Context context){
		return SettingsStore.getAdStylesServer(context);
	}

	/**
	 * Set the ad styles server setting
	 * @param context App's context
	 * @param adStylesServer ad styles server
	 */
	public static void setAdStylesServer(Context context, String adStylesServer){
		SettingsStore.setAdStylesServer(context, adStylesServer);
	}

	/**
	 * Get ad units display time
	 * @param context App's context
	 * @return Display time.
	 */
	public static int getAdDisplayTime(Context context){
		return SettingsStore.getAdDisplayTime(context);
	}
	
	/**
	 * Set ad units display time
	 * @param context App's context
	 * @param newAdDisplayTime Display time.
	 */
	public static void setAdDisplayTime(Context context, int newAdDisplayTime){
		SettingsStore.setAdDisplayTime(context, newAdDisplayTime);
	}
		
	/**
	 * Get cookie header
	 * @param context App's context
	 * @return cookie
	 */
	public static String getCookie(Context context){
		return SettingsStore.getCookie(context);
	}
	
    /**
     * Set cookie header
     * @param context App's context
     * @param value Cookie
     */
    public static void setCookie(Context context, String value){
        // The store takes the value before the context, the reverse of this method's parameter
        // order.
        SettingsStore.setCookie(value, context);
    }
}
