package com.VelleLin.pdn.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.VelleLin.PDN;
import com.VelleLin.pdn.common.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Static accessors over the private "SettingsStorage" preferences file. Ads flags live in a
 * separate serialized file, and getWebService reads the default shared preferences instead.
 */
public class SettingsStore {
	private static final String TAG = "PDNAdsSettingsFileName";
	public static final String USAGE_SERVICE_URL = "UsageServiceURL";
	public static final String USAGE_UID = "ShopperUsageUID";
	public static final String ADS_UID = "ShopperADSUID";
	public static final String DATABASE_VERSION = "DbVersion";
	public static final String IS_GOOGLE_CATALOG = "IsGoogleCatalog";
	public static final String IS_ADDITIONAL_DATA = "IsAdditionalData";
	public static final String STORE_NAME = "SettingsStorage";
	public static final String CAMERA_SCREEN_INFO = "CameraScreenInfo";
	public static final String SHOW_HISTORY_INFO = "HistoryInfo"; 
	public static final String IS_AUTO_ADD_ON_ITEM_FOUND = "PDNIsAutoAddOnItemFound";
	public static final String PDN_PURCHASE_HASH_STRING_KEY = "PDNPurchaseHashStringKey";
	public static final String SNAP2ADD_ADS = "Snapp2AddAdsFlag";
	
	public static final String PDN_EMAIL_HASHED	= "PDNEmailHashed";
	public static final String PDN_PHONE_HASHED = "PDNPhoneHashed";
	public static final String PDN_FACEBOOK_ID_HASHED = "PDNFacebookIDHashed";
	public static final String PDN_TWITTER_ID_HASHED = "PDNTwitterIDHashed";
	public static final String PDN_USER_NAME = "PDNUserName";
	
	public static final String PDN_USER_ID = "PDNUserID";
	
	private static final String PDNAdsSettingsFileName = "PDNAdsSettingsFileName.dat";
	
	private static final String PDN_AD_STYLES_SERVER_KEY = "PDNAdStylesServerKey";
	
	private static final String PDN_AD_DISPLAY_TIME_KEY = "PDNAdDisplayTimeKey";
	/**
	 * Default passed to getInt so that "never written" can be told apart from real stored values
	 * such as 0 and 1.
	 */
	public static final int NULL_VALUE_INT = -99999999;
	/**
	 * isHistoryScreenInfoNeed compares the stored value with this one. Changing it makes the
	 * history info show once more.
	 */
	public static final int currentHistoryScreenInfoVersion = 0;
	public static final int cameraScreenInfoVersion = 1;

	/**
	 * Getting usage service url from settings
	 * @param context
	 * @return
	 */
	public static String getUsageWebService(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		// Falls back to the built-in URL whenever no usage URL is stored.
		return settings.getString(USAGE_SERVICE_URL, null) != null ? settings.getString(USAGE_SERVICE_URL, null) : "http://usage.vendor.example/v2/json.aspx";
	}
	
	/**
	 * Setting usage service url to settings
	 * @param webService
	 * @param context
	 */
	public static void setUsageWebService(String webService, Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USAGE_SERVICE_URL, webService);
		editor.commit();
	}

    private static final String PDN_COOKIE_KEY = "PDNCookie"; 

    /**
     * Methos return cookie from the store
     * @param context
     * @return
     */
    public static String getCookie(Context context) {
            SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);             
            // Returns "" rather than null when no cookie is stored.
            return settings.getString(PDN_COOKIE_KEY, null) != null ? settings.getString(PDN_COOKIE_KEY, null) : "";
    }
    
    /**
     * Method stores cookie
     * @param cookie
     * @param context
     */
    public static void setCookie(String cookie, Context context) {
            SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);             
            SharedPreferences.Editor editor = settings.edit();
            
            editor.putString(PDN_COOKIE_KEY, cookie);
            editor.commit();
    }
	/**
	 * Getting current version from settings
	 * @param context
	 * @return
	 */
	public static String getDatabaseVersion(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		String databaseVersion = ""; 		
		// Never null: an absent version reads as "".
		databaseVersion = settings.getString(DATABASE_VERSION, null) != null ? settings.getString(DATABASE_VERSION, "") : "";
		return databaseVersion;
	}
	
	/**
	 * Setting current version to settings
	 * @param version
	 * @param context
	 */
	public static void setDatabaseVersion(String version, Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DATABASE_VERSION, version);
		editor.commit();
	}
	
	/**
	 * Getting usage UID for usage service
	 * @param context
	 * @return
	 */
	public static String getUsageUID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		String usageUID = ""; 		
		usageUID = settings.getString(USAGE_UID, null) != null ? settings.getString(USAGE_UID, "") : "";
		if (usageUID == "") {
			// On first use, a random UUID with its four dashes removed (36 - 4 = 32 hex
			// characters) is generated and stored, so later calls return the same ID.
			usageUID = UUID.randomUUID().toString().replace("-","");
			SettingsStore.setUsageUID(usageUID, context);
		}		
		return usageUID;
	}
	
	/**
	 * Setting usage UID for usage service
	 * @param usageUID
	 * @param context
	 */
	public static void setUsageUID(String usageUID, Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USAGE_UID, usageUID);
		editor.commit();
	}
	
	/**
	 * Getting ADS UID
	 * @param context
	 * @return
	 */
	public static String getAdsUID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		String adsUID = ""; 		
		adsUID = settings.getString(ADS_UID, null) != null ? settings.getString(ADS_UID, "") : "";
		if (adsUID == "") {
			// Generated and stored the same way as the usage UID, but independently, so the two
			// IDs differ.
			adsUID = UUID.randomUUID().toString().replace("-","");
			SettingsStore.setAdsUID(adsUID, context);
		}		
		return adsUID;
	}
	
	/**
	 * Setting ADS UID
	 * @param adsUID
	 * @param context
	 */
	public static void setAdsUID(String adsUID, Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ADS_UID, adsUID);
		editor.commit();
	}
	
	/**
	 * Getting IsGoogleCatalog
	 * @param context
	 * @return
	 */
	public static boolean getIsGoogleCatalog(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		boolean isGoogleCatalog = false; 		
		isGoogleCatalog = settings.getBoolean(IS_GOOGLE_CATALOG, false);		
		return isGoogleCatalog;
	}
	
	/**
	 * Setting IsGoogleCatalog
	 * @param isGoogleCatalog
	 * @param context
	 */
	public static void setIsGoogleCatalog(Context context, boolean isGoogleCatalog) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_GOOGLE_CATALOG, isGoogleCatalog);
		editor.commit();
	}
	
	/**
	 * Getting IsAddtionalData
	 * @param context
	 * @return
	 */
	public static boolean getIsAdditionalData(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		boolean isAdditionalData = false; 		
		isAdditionalData = settings.getBoolean(IS_ADDITIONAL_DATA, false);		
		return isAdditionalData;
	}
	
	/**
	 * Setting IsAdditionalData
	 * @param isAdditionalData
	 * @param context
	 */
	public static void setIsAdditionalData(Context context, boolean isAdditionalData) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_ADDITIONAL_DATA, isAdditionalData);
		editor.commit();
	}
	
	/**
	 * Checking whether show camera screen. 
	 * @param context
	 * @return
	 */
	
	public static boolean isShowCameraScreenInfoNeed(Context context) {
		// Stored value works as a call counter. The first call stores 0 and returns false. The
		// second reads 0, stores 1 and returns false. The third reads 1, stores 2 and returns
		// true. Every later call reads 2 and returns false, so this is true exactly once.
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		int cameraScreenVersion = settings.getInt(CAMERA_SCREEN_INFO, NULL_VALUE_INT);
		if (cameraScreenVersion == NULL_VALUE_INT) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(CAMERA_SCREEN_INFO, 0);
			editor.commit();
		}
		else
		if (cameraScreenVersion == 0 || cameraScreenVersion == 1) {
			boolean isNeedToShow = cameraScreenVersion == 1 ? true : false;
			cameraScreenVersion++;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(CAMERA_SCREEN_INFO, cameraScreenVersion);
			editor.commit();
			return isNeedToShow;			
		}
		return false;
	}
	
	/**
	 * Checking whether show history screen.
	 * @param context
	 * @return
	 */	
	public static boolean isHistoryScreenInfoNeed(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		int historyScreenVersion = settings.getInt(SHOW_HISTORY_INFO, NULL_VALUE_INT);
		boolean isNeedToShow = false;
		// Any stored value other than the current version, including the first-run sentinel,
		// returns true once and stores the current version. With version 0, the first call is true
		// and every later call is false.
		if (historyScreenVersion != currentHistoryScreenInfoVersion) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(SHOW_HISTORY_INFO, currentHistoryScreenInfoVersion);
			editor.commit();
			isNeedToShow = true;
		}
		return isNeedToShow;
	}


	public static String getWebService(Context context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the default shared preferences under "webServiceURL", not STORE_NAME. Debug builds
		// default to the QA host.
		String defaultValue = PDN.isDebug() ? "http://qa.api.vendor.example" : "https://api.vendor.example";
		return pref.getString("webServiceURL", defaultValue);
	}
	
	/**
	 * Getting auto add items on found flag
	 * @param context
	 * @return
	 */
	public static boolean getAutoAddItemOnFound(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		return settings.getBoolean(IS_AUTO_ADD_ON_ITEM_FOUND, false);
	}
	
	/**
	 * Setting auto add items on found flag
	 * @param autoAddItem auto add items on found flag
	 * @param context
	 */
	public static void setAutoAddItemOnFound(Context context, boolean autoAddItem) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_AUTO_ADD_ON_ITEM_FOUND, autoAddItem);
		editor.commit();
	}
	
	/**
	 * Retrieving the purchase hash string from settings
	 * @param context
	 * @return
	 */
	public static String getPurchaseHashString (Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Returns "" when unset, unlike the hashed-identity getters, which return null.
		return settings.getString(PDN_PURCHASE_HASH_STRING_KEY, "");
	}
	
	/**
	 * Storing the purchase hash string in settings
	 * @param context
	 */
	public static void setPurchaseHashString(Context context, String newString) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PDN_PURCHASE_HASH_STRING_KEY, newString);
		editor.commit();
	}
	
	
    /**
     * Getting homescreen ads settings
     * @param context
     * @return
     */
    public static boolean getIsAllowedHomeScreenAds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);                              
        // Defaults to true: home-screen ads count as allowed until a false value is stored.
        return settings.getBoolean(SNAP2ADD_ADS, true);
    }
    
    /**
     * Methos sets home screen ads flag
     * @param isAllowedAds
     * @param context
     */
    public static void setIsAllowedHomeScreenAds(boolean isAllowedAds, Context context) {
            SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(SNAP2ADD_ADS, isAllowedAds);
            editor.commit();
            
    }

    /**
     * Returns hashed email of the user saved in settings.   
     * @param context
     * @return
     */
    public static String getEmailHashed (Context context) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Null when no value is stored. The phone, Facebook, Twitter and user-name getters follow
        // the same rule.
        return settings.getString(PDN_EMAIL_HASHED, null);
    }

    /**
     * Saves in settings the hash of the email registered by user.
     * @param context
     * @param hashedEmail
     */
    public static void setEmailHashed(Context context, String hashedEmail) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);     
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PDN_EMAIL_HASHED, hashedEmail);
        editor.commit();
    }

    /**
     * Returns hashed phone of the user saved in settings.   
     * @param context
     * @return
     */
    public static String getPhoneHashed (Context context) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return settings.getString(PDN_PHONE_HASHED, null);
    }

    /**
     * Saves in settings the hash of the phone registered by user.
     * @param context
     * @param hashedPhone
     */
    public static void setPhoneHashed(Context context, String hashedPhone) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);     
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PDN_PHONE_HASHED, hashedPhone);
        editor.commit();
    }

    /**
     * Returns hashed FacebookID of the user saved in settings.   
     * @param context
     * @return
     */
    public static String getFacebookIDHashed (Context context) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return settings.getString(PDN_FACEBOOK_ID_HASHED, null);
    }

    /**
     * Saves in settings the hash of the FacebookID registered by user.
     * @param context
     * @param hashedFacebookID
     */
    public static void setFacebookIDHashed(Context context, String hashedFacebookID) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);     
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PDN_FACEBOOK_ID_HASHED, hashedFacebookID);
        editor.commit();
    }

    /**
     * Returns hashed TwitterID of the user saved in settings.   
     * @param context
     * @return
     */
    public static String getTwitterIDHashed (Context context) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return settings.getString(PDN_TWITTER_ID_HASHED, null);
    }

    /**
     * Saves in settings the hash of the TwitterID registered by user.
     * @param context
     * @param hashedTwitterID
     */
    public static void setTwitterIDHashed(Context context, String hashedTwitterID) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);     
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PDN_TWITTER_ID_HASHED, hashedTwitterID);
        editor.commit();
    }

    /**
     * Returns the name of the user saved in settings.   
     * @param context
     * @return
     */
    public static String getUserName (Context context) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return settings.getString(PDN_USER_NAME, null);
    }

    /**
     * Saves in settings the name of the user.
     * @param context
     * @param userName
     */
    public static void setUserName(Context context, String userName) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);    
        SharedPreferences.Editor editor = settings.edit();
        
        
        editor.putString(PDN_USER_NAME, userName);
        editor.commit();        
    }


    /**
     * Returns UserID of the user saved in settings.   
     * @param context
     * @return
     */
    public static int getUserID (Context context) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no user ID is stored.
        return settings.getInt(PDN_USER_ID, -1);
    }

    /**
     * Saves in settings the UserID of the user.
     * @param context
     * @param userID
     */
    public static void setUserID(Context context, int userID) {
        SharedPreferences settings = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);    
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PDN_USER_ID, userID);
        editor.commit();        
    }
	
	/**
	 * Setting ADS Flags settings
	 * @param context
	 * @param adsSettings
	 */
	public static void setAdsSettings(Context context, Hashtable<String, Integer> adsSettings) {
		// Writes the whole table with Java serialization into an app-private file, replacing any
		// earlier contents. Failures are logged, not thrown.
		try {
			FileOutputStream fileOut = context.openFileOutput(PDNAdsSettingsFileName, Context.MODE_PRIVATE);
			try {
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(adsSettings);
			objectOut.close();
			}
			finally {
				fileOut.close();
			}
		}
		catch (FileNotFoundException ex){
			ex.printStackTrace();
			Logger.log(String.format("%s.setAdsSettings() FileNotFound error: %s", new Object[] {TAG, ex.getMessage()}));
		}
		catch (IOException ex){
			ex.printStackTrace();
			Logger.log(String.format("%s.setAdsSettings() IO error: %s", new Object[] {TAG, ex.getMessage()}));
		}
		catch (Exception ex){
			Logger.log(String.format("%s.setAdsSettings() error: %s", new Object[] {TAG, ex.getMessage()}));
		}
	}
	
	/**
	 * Getting ADS Flags settings
	 * @param context
	 * @return the stored settings, or null if none are stored
	 */
	@SuppressWarnings("unchecked")
	public static Hashtable<String, Integer> getAdsSettings(Context context) {
		Hashtable<String, Integer> adsSettings = null;
		
		try {
			// A missing file returns null without logging. A read failure, or contents that are
			// not a Hashtable (the cast throws, caught below), also returns null but is logged.
			if (context.getFileStreamPath(PDNAdsSettingsFileName).exists()) {
			FileInputStream fileIn = context.openFileInput(PDNAdsSettingsFileName);
			try {
			ObjectInputStream objectIn = new ObjectInputStream(fileIn);
			adsSettings = (Hashtable<String, Integer>)objectIn.readObject();
			objectIn.close();
			}
			finally {
				fileIn.close();
			}
			}
		}
		catch (FileNotFoundException ex){
			ex.printStackTrace();
			Logger.log(String.format("%s.getAdsSettings() FileNotFound error: %s", new Object[] {TAG, ex.getMessage()}));
		}
		catch (IOException ex){
			ex.printStackTrace();
			Logger.log(String.format("%s.getAdsSettings() IO error: %s", new Object[] {TAG, ex.getMessage()}));
		}
		catch (ClassNotFoundException ex){
			ex.printStackTrace();
			Logger.log(String.format("%s.getAdsSettings() ClassNotFound error: %s",new Object[]{ TAG, ex.getMessage()}));
		}
		catch (Exception ex){
			Logger.log(String.format("%s.getAdsSettings() error: %s", new Object[] {TAG, ex.getMessage()}));
		}
		
		return adsSettings;
	}
	
    
	/**
	 * Getting AdStyles server address
	 * 
	 * @param context
	 * @return
	 */
	public static String getAdStylesServer (Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		return settings.getString(PDN_AD_STYLES_SERVER_KEY, null);
	}
	
	/**
	 * Setting AdStyles server address
	 * 
	 * @param context
	 * @param adStylesServer
	 */
	public static void setAdStylesServer(Context context, String adStylesServer) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PDN_AD_STYLES_SERVER_KEY, adStylesServer);
		editor.commit();
	}
	
	
	/**
	 * Getting PopUp Ad display time from settings
	 * @param context
	 * @return Default=0
	 */
	public static int getAdDisplayTime (Context context) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		// Returns 0 when no display time is stored.
		return settings.getInt(PDN_AD_DISPLAY_TIME_KEY, 0);
	}
	
	/**
	 * Setting PopUp Ad display time to settings
	 */
	public static void setAdDisplayTime(Context context, int adDisplayTime) {
		SharedPreferences settings = context.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PDN_AD_DISPLAY_TIME_KEY, adDisplayTime);
		editor.commit();
	}
	
}
