package com.VelleLin.Shopper.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.ValsaRel.common.beans.enums.CartOrganizationType;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.beans.enums.FirstLoadingScreenType;
import com.ValsaRel.common.beans.enums.ListOrganizationType;
import com.ValsaRel.common.beans.enums.UserStateType;
import com.ValsaRel.common.beans.enums.UserStatusState;

import java.util.UUID;

/**
 * 
 * This is the Store for Settings. We are using the application Preferences.
 * 
 */
public class SettingsStore
{

	// /This name of the Preferences Store
	public static final String STORE_NAME = "SettingsStorage";
	/**
	 * Name of a second preferences file, separate from STORE_NAME. The tour flags and APP_VERSION
	 * live there, so a key of the same name in STORE_NAME is a different entry.
	 */
	public static final String TOUR_STORE_NAME = "TourScreen";

	// /The Key for the USAGE Web Service
	public static final String USAGE_SERVICE_URL = "UsageServiceURL";

	// /The Key for the Last Open Database Version
	public static final String DATABASE_VERSION = "DbVersion";

	// /The Key for the USAGE UID
	public static final String USAGE_UID = "ShopperUsageUID";

	/**
	 * Key for an ID kept separately from USAGE_UID. getAdsUID generates it on first read.
	 */
	public static final String ADS_UID = "ShopperADSUID";
	/**
	 * The Version of the app that we currently have saved in our local database
	 * the key to its setting
	 */
	public static final String CURRENTLY_SAVED_VERSION = "ShopperCurrentlySavedVersion";

	/**
	 * The Key for the Last Sync Date
	 */
	public static final String LAST_SYNC_DATE_PROPERTY = "LastSyncDateProperty";

	/**
	 * The Key for the Last Time Change TimeStamp ID
	 */
	public static final String USER_LAST_CHANGE_TIMESTAMP_ID = "UserLastChangeTimeStampID";

	public static final String USER_LAST_CHANGE_TIME_STAMP_ANALYTICS_ID = "UserLastChangeTimeAnalyticsID";

	/**
	 * The Key for the Currently logged in user's cart
	 */
	public static final String CURRENT_LISTID = "CurrentListID";

	/**
	 * The Key to indicate thats user is logged out
	 */
	public static final String IS_USER_LOGGED_OUT = "IsUserLoggedOut";

	/**
	 * The Key for checking whether user had been offered to upgrade
	 */
	public static final String TRIAL_ACCOUNT_UPGRADE_OPTION = "TrialAccountUpgradeOption";

	/**
	 * The Key for checking whether user had been Facebook option to upgrade
	 */
	public static final String FB_ACCOUNT_UPGRADE_OPTION = "FacebookAccountUpgradeOption";

	/**
	 * The Key for checking wether product catalog prices got assigned to items
	 * from local products
	 */
	public static final String PRODUCT_CATALOG_PRICE_OPTION = "ProductCatalogPriceOption";

	/**
	 * The Key for checking whether ShowIngredients Info is needs to show again
	 */
	public static final String SHOW_INGREDIENTS_INFO = "ShowIngredients";

	/**
	 * The Key for checking whether ShowReminders Info is needs to show again
	 */
	public static final String SHOW_REMINDERS_INFO = "ShowReminders";

	/**
	 * The Key for checking whether Show Stores Info is needs to show again
	 */
	public static final String SHOW_STORES_INFO = "ShowStores";

	/**
	 * The Key for checking whether Show Stores Aisle Share Info is needs to show
	 * again
	 */
	public static final String SHOW_STORES_AISLE_SHARE_INFO = "ShowStoresAisleShare";

	/**
	 * The Key for checking whether Show Stores Search Aisle Share Info is needs
	 * to show again
	 */
	public static final String SHOW_STORES_SEARCH_AISLE_SHARE_INFO = "ShowStoresSearchAisleShare";

	/**
	 * The Key for checking whether Browse Items Info is needs to show again
	 */
	public static final String SHOW_BROWSE_ITEMS_INFO = "BrowseItems";

	/**
	 * The Key for checking whether ShowReArrange Items Info is needs to show
	 * again
	 */
	public static final String SHOW_REARRANGE_ITEMS_INFO = "RearrangeItems";

	/**
	 * The Key for checking whether List Items Info is needs to show again
	 */
	public static final String SHOW_LIST_ITEMS_INFO = "ListItems";

	/**
	 * The Key for checking what number of app opens for a query for user's
	 * rating
	 */
	public static final String APP_OPEN_COUNT_FOR_RATING = "AppOpenCountForRating";

	/**
	 * The Key for checking TaxRate String value
	 */
	public static final String TAX_RATE_STRING = "TaxRateStringValue";

	/**
	 * The Key for checking whether CalculateTaxes Flag is set or not
	 */
	public static final String CALCULATE_TAXES = "CalculateTaxesFlag";

	/**
	 * The Key for checking whether Multiple Taxes Flag is set or not
	 */
	public static final String MULTIPLE_TAXES = "MultipleTaxesFlag";

	/**
	 * This is the Key for Goods Tax value.
	 */
	public static final String GOODS_TAX_STRING = "GoodsTaxStringValue";

	/**
	 * This is the Key for Provincial Tax value.
	 */
	public static final String PROVINCIAL_TAX_STRING = "ProvincialTaxStringValue";

	/**
	 * This is the Key for Tax3 value.
	 */
	public static final String TAX3_STRING = "Tax3StringValue";

	/**
	 * This is the Key for Tax4 value.
	 */
	public static final String TAX4_STRING = "Tax4StringValue";

	/**
	 * The Key for checking whether this is first time stores started not from
	 * LOI
	 */
	public static final String FIRST_TIME_STORES_STARTED = "FirstTimeStoresStarted";

	public static final int currentFirstTimeStoresStartedVersion = 0;

	/**
	 * The Key for checking whether this is first time stores started from LOI
	 */
	public static final String FIRST_TIME_STORES_STARTED_FROM_LOI = "FirstTimeStoresStartedFromLoi";

	public static final int currentFirstTimeStoresStartedFromLoiVersion = 0;

	public static final String RESET_TOUR_SCREEN = "ResetedTourScreen";

	public static final String WAS_TOUR_SCREEN = "WasTourScreen";

	public static final String SHARING_ADDRESS = "SharingAddress";

	public static final String PREMIUM_CARE_EXPIRATION = "PremiumCareExpirationInAppPurchase";

	public static final String HOME_ADS = "HomeAdsFlag";

	public static final String LIST_ADS = "ListAdsFlag";

	public static final String LIST_BADGE = "ListBadgeFlag";

	public static final String ITEM_DETAILS_ADS = "ItemDetailsAdsFlag";

	public static final String APP_VERSION = "AppVersion";

	public static final String LOADING_SCREEN_SETTINGS = "LOADING_SCREEN_SETTINGS";

	/**
	 * App open counts used for the rating query
	 */
	public static final int firstTimeAppOpenCount = 1;
	public static final int secondTimeAppOpenCount = 2;

	/**
	 * This is the key to store actual version time stamp for Hidden Aisle.
	 */
	public static final int currentHiddenAisleInfoVersion = 0;
	/**
	 * This is the key to store actual version time stamp for Gold Member.
	 */
	
	public static final int currentGoldeMemberInfoVersion = 0;

	public static final String SHOW_HIDDEN_AISLE_INFO = "HiddenAisle";
	
	public static final String SHOW_GOLD_MEMBER_INFO = "GoldMemberInfo";

	public static final String SHOW_GOLD_MEMBERSHIP_INFO = "GoldMemebershipInfo";
	
	public static final String SHOW_TRIAL_EXPIRE_INFO = "TrialExpire";

	public static final String PURCHASE_TRANSACTION_ID = "PurchaseTransactionId";

	public static final String PURCHASE_TOKEN = "PurchaseToken";

	public static final String IS_MULTIPLE_ITEMS = "IsMultipleItems";

	public static final String IS_OLD_UPGRADE_1 = "IsOldUpgrade";

	public static final String IS_OLD_UPGRADE_2 = "IsOldUpgrade2";
	
	public static final String USER_STATE_TYPE = "userStateType";

	public static final String SELECTED_REMINDERS_TAB_INDEX = "selected_reminders_tab_index";

	public static final String SELECTED_STORES_TAB_INDEX = "selected_stores_tab_index";

	public static final String SHOW_MULTIPLE_ENTRY_INFO = "MultipleEntry";

	public static final String SHOW_AISLES = "ShowAisle";

	public static final String SHOW_CHECK_ITEM_INFO = "ShowCheckItem";
	
	public static final String LAST_RECIPE_URL = "lastRecipeUrl";
	
	public static final String LAST_RECIPE_NAME = "lastRecipeName";
	
	public static final String LAST_SCREEN = "lastScreen";

	public static final String CREATE_DEBUG_FILE = "CreateDebugFile";
	
	public static final String FACEBOOK_VALIDATION_LAST_CHECKED_DATE = "FACEBOOK_VALIDATION_LAST_CHECKED_DATE";
	
	public static final String FACEBOOK_VALIDATION_PERMISSION_LAST_CHECKED_DATE = "FACEBOOK_VALIDATION_LAST_CHECKED_DATE";
	
	public static final String FACEBOOK_VALIDATION_INTERVAL = "FACEBOOK_VALIDATION_INTERVAL";
	
	public static final String FACEBOOK_VALIDATION_PERMISSION_INTERVAL = "FACEBOOK_VALIDATION_PERMISSION_INTERVAL";

	public static final String WEB_SERVICE_URL = "webServiceURL";
	
	public static final String PDN_SERVICE_URL = "pdnServiceURL";

	/**
	 * Shared default for every tax-rate getter. It is a String because the rates are stored as
	 * Strings.
	 */
	private static final String defaultTaxValue = "5";
	
	public static final int currentRemindersInfoVersion = 0;
	public static final int currentIngredientsInfoVersion = 0;
	public static final int currentListItemsInfoVersion = 0;
	public static final int currentRearrangeItemsInfoVersion = 0;
	public static final int currentBrowseItemsInfoVersion = 0;
	public static final int currentStoresInfoVersion = 0;
	public static final int currentStoresAisleShareInfoVersion = 0;
	public static final int currentStoresSearchAisleShareInfoVersion = 0;
	public static final int currentCheckItemInfoVersion = 0;
	public static final int currentMultipleEntryInfoVersion = 0;
	public static final int currentTrialPeriodExpiredInfoVersion = 0;
	public static final int currentGoldMembershipInfoVersion = 0;
	
	public static final String TEMPLATES_LOADED_CHECKED = "TemplateLoadedChecked";

	/**
	 * Returns our Usage Web Service
	 * 
	 * @param context
	 *            This is used for locating our Store
	 * @return A String pointing to our Web Service. Or the default one if none
	 *         has been set yet
	 */
	public static String getUsageWebService(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		// The fixed default address is returned only when no value was ever stored. A stored empty
		// string is returned as is.
		if (prefs.getString(USAGE_SERVICE_URL, null) != null)
		{
			return prefs.getString(USAGE_SERVICE_URL, null);
		}
		else
		{
			return "http://usage-info.listapp.example/v2/json.aspx";
		}
	}

	/**
	 * Sets our Usage Web Service
	 * 
	 * @param webService
	 *            This is a URL pointing to the Usage Web Service
	 * @param context
	 *            The context is used for locating the Store
	 */
	public static void setUsageWebService(String webService, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USAGE_SERVICE_URL, webService);
		// commit writes synchronously to storage before returning. Its boolean result is not
		// checked here.
		editor.commit();

	}

	/**
	 * Returns our Last Known Database Version
	 * 
	 * @param context
	 *            This is used for locating our Store
	 * @return A String containing our last open database version
	 */
	public static String getDatabaseVersion(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		if (prefs.getString(DATABASE_VERSION, null) != null)
		{
			// Returns an empty string rather than null when no version was ever stored.
			return prefs.getString(DATABASE_VERSION, "");
		}
		else
		{
			return "";
		}
	}

	/**
	 * Sets our Last known database version
	 * 
	 * @param version
	 *            A string representing our last known database version
	 * @param context
	 *            This is used for locating our Store
	 */
	public static void setDatabaseVersion(String version, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(DATABASE_VERSION, version);
		editor.commit();
	}

	/**
	 * Returns our User ID. If one doesn't currently exist, then setsup a new
	 * one.
	 * 
	 * @param context
	 *            This is used for locating the store
	 * @return A String containing the user's ID
	 */
	public static String getUsageUID(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		String UID = "";

		if (prefs.getString(USAGE_UID, null) != null)
		{
			UID = prefs.getString(USAGE_UID, "");
		}

		// A stored empty string is handled like a missing key and replaced with a new ID.
		if ("".equals(UID))
		{
			// UUID.toString gives 36 characters with four dashes. Removing them leaves 32
			// hexadecimal characters.
			UID = UUID.randomUUID().toString().replace("-", "");
			// Persisted at once, so later calls return this same ID rather than a fresh random
			// one.
			setUsageUID(UID, context);
		}

		return UID;
	}

	/**
	 * Returns our Ads ID. If one doesn't currently exist, then setsup a new
	 * one.
	 * 
	 * @param context
	 *            This is used for locating the store
	 * @return A String containing the Ads ID
	 */
	public static String getAdsUID(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		String UID = "";

		if (prefs.getString(ADS_UID, null) != null)
		{
			UID = prefs.getString(ADS_UID, "");
		}

		if ("".equals(UID))
		{
			// Generated independently of the usage UID, so the ads ID and usage ID differ. Like
			// the usage UID, it is 32 hex characters and persisted on first read.
			UID = UUID.randomUUID().toString().replace("-", "");
			setAdsUID(UID, context);
		}

		return UID;
	}

	/**
	 * This sets the User ID
	 * 
	 * @param UID
	 *            Our ID of the user
	 * @param context
	 *            This is used for locating the store
	 */
	public static void setUsageUID(String UID, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USAGE_UID, UID);
		editor.commit();
	}

	/**
	 * This sets the Ads ID
	 * 
	 * @param UID
	 *            Our Ads ID
	 * @param context
	 *            This is used for locating the store
	 */
	public static void setAdsUID(String UID, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ADS_UID, UID);
		editor.commit();
	}

	/**
	 * Returns the ID of the currently logged in user's cart. If it hasn't been
	 * set yet, we return as -999999999
	 * 
	 * @param context
	 *            This is used for locating our store
	 * @return A long value delegating the ID of the Currently Open List
	 */
	public static long getCurrentListID(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		// -999999999 means no list is set. A stored value equal to -999999999 cannot be told apart
		// from unset.
		if (prefs.getLong(CURRENT_LISTID, -999999999) != -999999999)
		{
			return prefs.getLong(CURRENT_LISTID, -999999999);
		}
		else
		{
			return -999999999;
		}
	}

	/**
	 * Returns true at most once for SHOW_INGREDIENTS_INFO. A missing key reads as the -99999999
	 * sentinel, which is nonzero, so a fresh install gets true. The method then stores 0 and every
	 * later call returns false. Any other stored nonzero value also counts as "not yet shown".
	 * Calling this just to check the state uses up the flag, so call it only where the info is
	 * really displayed.
	 */
	public static boolean isShowIngredientsInfoNeed(Context context)
	{
		boolean showIngs = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(SHOW_INGREDIENTS_INFO, -99999999) != -99999999)
		{
			value = prefs.getInt(SHOW_INGREDIENTS_INFO, -99999999);
		}

		// Writing 0 here is what makes the next call return false. Only the exact value 0
		// suppresses the info.
		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_INGREDIENTS_INFO, 0);
			editor.commit();

			showIngs = true;
		}

		return showIngs;
	}

	/**
	 * One-shot flag on SHOW_REMINDERS_INFO, despite the method name. True once, then stored as 0.
	 */
	public static boolean isShowFavoritesInfoNeed(Context context)
	{
		boolean showFavs = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(SHOW_REMINDERS_INFO, -99999999) != -99999999)
		{
			value = prefs.getInt(SHOW_REMINDERS_INFO, -99999999);
		}

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_REMINDERS_INFO, 0);
			editor.commit();

			showFavs = true;
		}

		return showFavs;
	}

	/**
	 * One-shot flag on SHOW_STORES_INFO. True once, then stored as 0.
	 */
	public static boolean isShowStoresInfoNeed(Context context)
	{
		boolean showStores = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(SHOW_STORES_INFO, -99999999) != -99999999)
		{
			value = prefs.getInt(SHOW_STORES_INFO, -99999999);
		}

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_STORES_INFO, 0);
			editor.commit();

			showStores = true;
		}

		return showStores;
	}

	/**
	 * One-shot flag. A missing key reads as -99999999 (nonzero), so the first call returns true
	 * and stores 0.
	 */
	public static boolean isShowStoresAisleShareInfoNeed(Context context)
	{
		boolean showStoresAisleShareInfo = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = prefs.getInt(SHOW_STORES_AISLE_SHARE_INFO, -99999999);
		if (value == -99999999)
			value = -99999999;

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_STORES_AISLE_SHARE_INFO, 0);
			editor.commit();

			showStoresAisleShareInfo = true;
		}

		return showStoresAisleShareInfo;
	}

	/**
	 * One-shot flag on SHOW_STORES_SEARCH_AISLE_SHARE_INFO. True once, then stored as 0.
	 */
	public static boolean isShowStoresSearchAisleShareInfoNeed(Context context)
	{
		boolean showStoresSearchAisleShareInfo = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = prefs.getInt(SHOW_STORES_SEARCH_AISLE_SHARE_INFO,
				-99999999);
		if (value == -99999999)
			value = -99999999;

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_STORES_SEARCH_AISLE_SHARE_INFO, 0);
			editor.commit();

			showStoresSearchAisleShareInfo = true;
		}

		return showStoresSearchAisleShareInfo;
	}

	/**
	 * One-shot flag on SHOW_BROWSE_ITEMS_INFO. True once, then stored as 0.
	 */
	public static boolean isShowBrowseItemsInfoNeed(Context context)
	{
		boolean showBrowseItemsInfo = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(SHOW_BROWSE_ITEMS_INFO, -99999999) != -99999999)
		{
			value = prefs.getInt(SHOW_BROWSE_ITEMS_INFO, -99999999);
		}

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_BROWSE_ITEMS_INFO, 0);
			editor.commit();

			showBrowseItemsInfo = true;
		}

		return showBrowseItemsInfo;
	}

	/**
	 * One-shot flag on SHOW_REARRANGE_ITEMS_INFO. True once, then stored as 0.
	 */
	public static boolean isShowRearrangeAisleInfoNeed(Context context)
	{
		boolean showRearrangeItemsInfo = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(SHOW_REARRANGE_ITEMS_INFO, -99999999) != -99999999)
		{
			value = prefs.getInt(SHOW_REARRANGE_ITEMS_INFO, -99999999);
		}

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_REARRANGE_ITEMS_INFO, 0);
			editor.commit();

			showRearrangeItemsInfo = true;
		}

		return showRearrangeItemsInfo;
	}

	/**
	 * One-shot flag on SHOW_LIST_ITEMS_INFO. True once, then stored as 0.
	 */
	public static boolean isShowListItemsInfoNeed(Context context)
	{
		boolean showListItemsInfo = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(SHOW_LIST_ITEMS_INFO, -99999999) != -99999999)
		{
			value = prefs.getInt(SHOW_LIST_ITEMS_INFO, -99999999);
		}

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_LIST_ITEMS_INFO, 0);
			editor.commit();

			showListItemsInfo = true;
		}

		return showListItemsInfo;
	}

	/**
	 * This sets the ID to our Current List
	 * 
	 * @param listID
	 *            The Long Value representing our list
	 * @param context
	 *            This is used for locating our store
	 */
	public static void setCurrentListID(long listID, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(CURRENT_LISTID, listID);
		editor.commit();
	}

	/**
	 * This returns our currently stored Web Service
	 * 
	 * @param context
	 *            This is used for locating our store
	 * @return A String representing the Web Service storing Our Service
	 */
	public static String getWebService(Context context)
	{
		// This reads the default preferences file, not STORE_NAME. The literal key must stay equal
		// to WEB_SERVICE_URL, which setWebService writes.
		SharedPreferences SharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// WEB_SERVICE_URL
		String webServiceUrl = "https://services.listapp.example";
		return SharedPreferences.getString("webServiceURL", webServiceUrl);
	}

	/**
	 * This sets our Webservice
	 * 
	 * @param context
	 *            This is used for locating our store
	 * @param value
	 *            A String representing our Web Service
	 */
	public static void setWebService(Context context, String value)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(WEB_SERVICE_URL, value);
		editor.commit();
	}

	/**
	 * This returns our currently stored Pdn data
	 * 
	 * @param context
	 *            This is used for locating our store
	 * @return A String representing the Pdn Service 
	 */
	public static String getPdnService(Context context)
	{
		// Also uses the default preferences file. The literal key must stay equal to
		// PDN_SERVICE_URL, which setPdnService writes.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		String pdnServiceUrl = "PDNProd";
		return sharedPreferences.getString("pdnServiceURL", pdnServiceUrl);
	}

	/**
	 * This sets our Pdn Service
	 * 
	 * @param context
	 *            This is used for locating our store
	 * @param value
	 *            A String representing our Pdn Service
	 */
	public static void setPdnService(Context context, String value)
	{
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PDN_SERVICE_URL, value);
		editor.commit();
	}
	
	/**
	 * Returns the setting indicating what screen to load when the application
	 * starts. If it doesn't exist, we return the Home Screen as default
	 * 
	 * @param context
	 *            The context is used for locating the Store
	 * @return The Settings
	 */
	public static FirstLoadingScreenType getStartupScreenSettings(
			Context context)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The value is kept as a String in the default preferences and parsed here. A stored value
		// that is not an integer makes Integer.parseInt throw NumberFormatException. When unset,
		// FirstLoadHomeScreen's numeric value is used as text.
		int resultValue = Integer.parseInt(settings.getString("startingScreen",
				String.valueOf(FirstLoadingScreenType.FirstLoadHomeScreen
						.getValue())));

		FirstLoadingScreenType settingsValue = FirstLoadingScreenType
				.getEnum(resultValue);

		return settingsValue;
	}

	/**
	 * Returns the Current setting for Showing Aisles within a List
	 * 
	 * @param context
	 *            This is used for locating our store
	 * @return A ListOrganizationTypeEnum representing our curret choice
	 */
	public static ListOrganizationType getShowAislesInList(Context context)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Stored as a String and parsed. "0" is used when unset, and a non-numeric value throws
		// NumberFormatException.
		ListOrganizationType listOrganization = ListOrganizationType
				.getEnum(Integer.parseInt(settings.getString(
						"listItemsPresentation", "0")));
		return listOrganization;
	}

	/**
	 * Returns the currenct setting pertaining to our cart organisation
	 * preference
	 * 
	 * @param context
	 *            This is used for locating our Store
	 * @return A CartOrganizationType representing anm item in the enum list.
	 */
	public static CartOrganizationType getCartOrganisation(Context context)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Same String-to-int rule as the list setting. "0" is used when unset.
		CartOrganizationType cartOrganization = CartOrganizationType
				.getEnum(Integer.parseInt(settings.getString(
						"cartItemsPresentation", "0")));
		return cartOrganization;
	}

	/**
	 * Returns Last Time Change Time Stamp ID
	 * 
	 * @param context
	 * @return Long value of Last TimeStamp
	 */
	public static long getLastChangeTimeStamp(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		// Returns 0 when unset, so a stored 0 and a missing value look the same.
		if ((prefs.getLong(USER_LAST_CHANGE_TIMESTAMP_ID, 0)) != 0)
		{
			return prefs.getLong(USER_LAST_CHANGE_TIMESTAMP_ID, 0);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Save Last Time Change Time Stamp ID
	 * 
	 * @param LastCartID
	 * @param context
	 */
	public static void setLastChangeTimeStamp(long LastCartID, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(USER_LAST_CHANGE_TIMESTAMP_ID, LastCartID);
		editor.commit();
	}

	/**
	 * This checks whether prices that we set for items from local PC were
	 * assigned to items or not. If not - we assign later upon Web Server
	 * respond
	 * 
	 * @param context
	 * @return boolean value of PC price update option
	 */
	public static boolean isPricesUpdatedToPC(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		boolean pcOption = false;
		// Stays false until setPricesUpdatedToPC runs. This class offers no way to set it back to
		// false.
		if ((prefs.getBoolean(PRODUCT_CATALOG_PRICE_OPTION, false)) != false)
		{
			pcOption = prefs.getBoolean(PRODUCT_CATALOG_PRICE_OPTION, false);
		}

		return pcOption;
	}

	/**
	 * This is to set rule of updating pc price to get true
	 * 
	 * @param context
	 */
	public static void setPricesUpdatedToPC(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PRODUCT_CATALOG_PRICE_OPTION, true);
		editor.commit();
	}

	/**
	 * This checks whether trial account had been offered to upgrade or not
	 * 
	 * @param context
	 * @return boolean value of trial account upgrade option
	 */
	public static boolean isTrialAccoutntOfferedToUpgrade(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		if ((prefs.getBoolean(TRIAL_ACCOUNT_UPGRADE_OPTION, false)) != false)
		{
			return prefs.getBoolean(TRIAL_ACCOUNT_UPGRADE_OPTION, false);
		}
		else
			return false;

	}

	/**
	 * This is to set rule to check if trial account was offered to upgrade or
	 * not
	 * 
	 * @param context
	 */
	public static void setTrialAccoutntOfferedToUpgrade(boolean val,
			Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(TRIAL_ACCOUNT_UPGRADE_OPTION, val);
		editor.commit();
	}

	/**
	 * This checks whether Facebook upgrade option had been offered to user or
	 * not
	 * 
	 * @param context
	 * @return boolean value of FB user upgrade option
	 */
	public static boolean isFBAccountOfferedToUpgrade(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		if ((prefs.getBoolean(FB_ACCOUNT_UPGRADE_OPTION, false)) != false)
		{
			return prefs.getBoolean(FB_ACCOUNT_UPGRADE_OPTION, false);
		}
		else
			return false;

	}

	/**
	 * This is to set rule to check if Facebook account in trial version was
	 * offered to upgrade or not
	 * 
	 * @param context
	 */
	public static void setFBAccountOfferedToUpgrade(boolean val, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(FB_ACCOUNT_UPGRADE_OPTION, val);
		editor.commit();
	}

	/**
	 * This returns last sync date
	 *
	 * @return Long value of last sync date set from server
	 */
	public static long getLastSyncDate(Context context)
	{

		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Returns 0 when never synced. hasLastSyncDateProperty tells a stored 0 from a missing
		// key.
		return prefs.getLong(LAST_SYNC_DATE_PROPERTY, 0);

	}

	/**
	 * This is to set last sync date
	 *
	 * @param date
	 * @param context
	 */
	public static void setLastSyncDate(long date, Context context)
	{

		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(LAST_SYNC_DATE_PROPERTY, date);
		editor.commit();

	}

	/**
	 * This returns last facebook date checked
	 *
	 * @return Long value of last facebook date check (facebook perrmissions)
	 */
	public static long getFacebookValidationPermissionLastCheckedDate(Context context)
	{

		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(FACEBOOK_VALIDATION_LAST_CHECKED_DATE, 0);

	}

	/**
	 * This is to set last facebook date checked(facebook permissions)
	 *
	 * @param date
	 * @param context
	 */
	public static void setFacebookValidationPermissionLastCheckedDate(long date, Context context)
	{

		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(FACEBOOK_VALIDATION_LAST_CHECKED_DATE, date);
		editor.commit();

	}


	/**
	 * This returns last facebook date checked
	 *
	 * @return Long value of last facebook date check (facebook access token )
	 */
	public static long getFacebookValidationLastCheckedDate(Context context)
	{

		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(FACEBOOK_VALIDATION_PERMISSION_LAST_CHECKED_DATE, 0);

	}

	/**
	 * This is to set last facebook date checked (facebook access token)
	 *
	 * @param date
	 * @param context
	 */
	public static void setFacebookValidationLastCheckedDate(long date, Context context)
	{

		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(FACEBOOK_VALIDATION_PERMISSION_LAST_CHECKED_DATE, date);
		editor.commit();

	}

	/**
	 * This returns facebook permission validation interval in days
	 *
	 * @param context
	 * @return int interval
	 */
	public static int getFacebookValidationPermissionInterval(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Defaults to 60 days when never set.
		return prefs.getInt(FACEBOOK_VALIDATION_PERMISSION_INTERVAL, 60);
	}

	/**
	 * This sets facebook permission validation interval in days
	 *
	 * @param interval
	 * @param context
	 */
	public static void setFacebookValidationPermissionInterval(int interval, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(FACEBOOK_VALIDATION_PERMISSION_INTERVAL, interval);
		editor.commit();
	}

	/**
	 * This returns facebook validation interval in days
	 *
	 * @param context
	 * @return int interval
	 */
	public static int getFacebookValidationInterval(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Defaults to 2 days when never set.
		return prefs.getInt(FACEBOOK_VALIDATION_INTERVAL, 2);
	}

	/**
	 * This sets facebook validation interval in days
	 *
	 * @param interval
	 * @param context
	 */
	public static void setFacebookValidationInterval(int interval, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(FACEBOOK_VALIDATION_INTERVAL, interval);
		editor.commit();
	}

	/**
	 * 
	 * @param selectedTab
	 * @param context
	 */
	public static void setFavoritesTab(int selectedTab, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SELECTED_REMINDERS_TAB_INDEX, selectedTab);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static int getFavoritesTab(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Tab index 0 when nothing was saved.
		return prefs.getInt(SELECTED_REMINDERS_TAB_INDEX, 0);
	}

	/**
	 * 
	 * @param screen
	 * @param url
	 * @param context
	 */
	public static void setLastRecipe(int screen, String url, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Screen and URL are written in one commit, so they update together. LAST_RECIPE_NAME is
		// separate and is written by setLastRecipeName.
		editor.putInt(LAST_SCREEN, screen);
		editor.putString(LAST_RECIPE_URL, url);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static int getLastRecipeScreen(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// 0 when no recipe screen was saved.
		return prefs.getInt(LAST_SCREEN, 0);
	}

	/**
	 * 
	 * @param context
	 */
	public static String getLastRecipeUrl(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Empty string, not null, when unset.
		return prefs.getString(LAST_RECIPE_URL, "");
	}

	/**
	 * 
	 * @param selectedTab
	 * @param context
	 */
	public static void setStoresTab(int selectedTab, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SELECTED_STORES_TAB_INDEX, selectedTab);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static int getStoresTab(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Tab index 0 when nothing was saved.
		return prefs.getInt(SELECTED_STORES_TAB_INDEX, 0);
	}

	/**
	 * One-shot flag with the same rule as the info methods: true on the first call while the key
	 * is missing or nonzero, then stored as 0. It is also cleared by
	 * isFirstTimeStoresStartedFromLOI.
	 */
	public static boolean isFirstTimeStoresStarted(Context context)
	{
		boolean firstTimeStoresStarted = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(FIRST_TIME_STORES_STARTED, -99999999) != -99999999)
		{
			value = prefs.getInt(FIRST_TIME_STORES_STARTED, -99999999);
		}

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(FIRST_TIME_STORES_STARTED, 0);
			editor.commit();

			firstTimeStoresStarted = true;
		}

		return firstTimeStoresStarted;
	}

	/**
	 * One-shot flag. True while the LOI key is missing or nonzero, then both store flags are set
	 * to 0.
	 */
	public static boolean isFirstTimeStoresStartedFromLOI(Context context)
	{
		boolean firstTimeStoresStartedFromLOI = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(FIRST_TIME_STORES_STARTED_FROM_LOI, -99999999) != -99999999)
		{
			value = prefs.getInt(FIRST_TIME_STORES_STARTED_FROM_LOI, -99999999);
		}

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(FIRST_TIME_STORES_STARTED_FROM_LOI, 0);
			// Also clears FIRST_TIME_STORES_STARTED. Once the LOI variant has fired,
			// isFirstTimeStoresStarted returns false as well. The reverse does not happen:
			// isFirstTimeStoresStarted leaves the LOI key alone.
			editor.putInt(FIRST_TIME_STORES_STARTED, 0);
			editor.commit();

			firstTimeStoresStartedFromLOI = true;
		}

		return firstTimeStoresStartedFromLOI;
	}

	/**
	 * 
	 * @param context
	 */
	public static void setResetTourScreen(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(TOUR_STORE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(RESET_TOUR_SCREEN, true);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static boolean hasResetTourScreen(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(TOUR_STORE_NAME,
				Context.MODE_PRIVATE);

		// Only the key's presence is tested and the stored boolean is ignored. Clearing requires
		// removing the key, as removeResetTourScreen does.
		return prefs.contains(RESET_TOUR_SCREEN);
	}

	/**
	 * 
	 * @param context
	 */
	public static void removeResetTourScreen(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(TOUR_STORE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(RESET_TOUR_SCREEN);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static void setWasTourScreen(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(TOUR_STORE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(WAS_TOUR_SCREEN, true);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static boolean hasWasTourScreen(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(TOUR_STORE_NAME,
				Context.MODE_PRIVATE);

		// Presence-only check. Nothing in this class removes WAS_TOUR_SCREEN, so once set it reads
		// true from here on.
		return prefs.contains(WAS_TOUR_SCREEN);
	}

	public static boolean hasLastSyncDateProperty(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		// Presence check, independent of the stored value. It is true even when 0 was saved.
		return prefs.contains(LAST_SYNC_DATE_PROPERTY);
	}

	public static String getAppVersion(Context context)
	{
		// Read from the tour file, not STORE_NAME. Returns null when no version was ever stored.
		SharedPreferences prefs = context.getSharedPreferences(TOUR_STORE_NAME,
				Context.MODE_PRIVATE);

		if (prefs.getString(APP_VERSION, null) != null)
		{
			return prefs.getString(APP_VERSION, null);
		}
		else
		{
			return null;
		}
	}

	public static void setAppVersion(Context context, String appVersion)
	{
		SharedPreferences prefs = context.getSharedPreferences(TOUR_STORE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(APP_VERSION, appVersion);
		editor.commit();
	}

	public static boolean hasAppVersion(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(TOUR_STORE_NAME,
				Context.MODE_PRIVATE);

		return prefs.contains(APP_VERSION);
	}

	/**
	 * Returns Last Time Change Time Stamp ID
	 * 
	 * @param context
	 * @return Long value of Last TimeStamp
	 */
	public static long getLastChangeTimeAnalytics(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		// Returns 0 when unset, the same as a stored 0.
		if ((prefs.getLong(USER_LAST_CHANGE_TIME_STAMP_ANALYTICS_ID, 0)) != 0)
		{
			return prefs.getLong(USER_LAST_CHANGE_TIME_STAMP_ANALYTICS_ID, 0);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Save Last Time Change Time Stamp ID
	 * 
	 * @param changeTime
	 * @param context
	 */

	public static void setLastChangeTimeAnalytics(long changeTime,
			Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(USER_LAST_CHANGE_TIME_STAMP_ANALYTICS_ID, changeTime);
		editor.commit();
	}

	/**
	 * Save Query Option
	 * 
	 * @param context
	 * @param queryValue
	 *            -99 increments the stored count, any other value is stored
	 *            as is
	 */

	public static void setAppOpenCountForRating(Context context, int queryValue)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		int result = -99999999;
		if (prefs.getInt(APP_OPEN_COUNT_FOR_RATING, -99999999) != -99999999)
		{
			result = prefs.getInt(APP_OPEN_COUNT_FOR_RATING, -99999999);
		}

		// -99 means "count one more app open". Any other value is stored directly.
		if (queryValue == -99)
		{
			// Absent key: the count starts at firstTimeAppOpenCount (1), not at 0.
			if (result == -99999999)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(APP_OPEN_COUNT_FOR_RATING, firstTimeAppOpenCount);
				editor.commit();
			}
			else
			{
				// Only counts 0 through 4 are incremented, so repeated -99 calls saturate at 5.
				// For example, unset goes to 1, 2, 3, 4, 5 and then stays 5. A stored negative
				// value, other than the sentinel, is never changed by -99 calls.
				if (result >= 0 && result < 5)
				{
					SharedPreferences.Editor editor = prefs.edit();
					result = result + 1;
					editor.putInt(APP_OPEN_COUNT_FOR_RATING, result);
					editor.commit();
				}
			}
		}
		else
		{
			// Overwrites the count outright. Storing a value of 5 or more, or a negative one,
			// stops further increments.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(APP_OPEN_COUNT_FOR_RATING, queryValue);
			editor.commit();
		}
	}

	/**
	 * App Open Count
	 * 
	 * @param context
	 */

	public static int getAppOpenCountForRating(Context context)
	{
		int result = 0;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		// Returns 0 when never set, whereas the setter treats an unset count as the -99999999
		// sentinel and starts it at 1.
		result = prefs.getInt(APP_OPEN_COUNT_FOR_RATING, 0);

		return result;
	}

	/**
	 * 
	 * @param taxRate
	 * @param context
	 */
	public static void setTaxRateString(String taxRate, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TAX_RATE_STRING, taxRate);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static String getTaxRateString(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Falls back to defaultTaxValue ("5") when unset. Rates are kept as Strings, so callers
		// must parse them.
		return prefs.getString(TAX_RATE_STRING, defaultTaxValue);
	}

	/**
	 * 
	 * @param IsCalculateTaxes
	 * @param context
	 */
	public static void setCalculateTaxesFlag(boolean IsCalculateTaxes,
			Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CALCULATE_TAXES, IsCalculateTaxes);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static boolean getCalculateTaxesFlag(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// False when never set.
		return prefs.getBoolean(CALCULATE_TAXES, false);
	}

	/**
	 * 
	 * @param IsMultipleTaxes
	 * @param context
	 */
	public static void setMultipleTaxesFlag(boolean IsMultipleTaxes,
			Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(MULTIPLE_TAXES, IsMultipleTaxes);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static boolean getMultipleTaxesFlag(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// False when never set.
		return prefs.getBoolean(MULTIPLE_TAXES, false);
	}

	/**
	 * Save Goods Tax rate
	 * 
	 * @param tax
	 * @param context
	 */
	public static void setGoodsTaxString(String tax, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(GOODS_TAX_STRING, tax);
		editor.commit();
	}

	/**
	 * Returns Goods Tax rate
	 * 
	 * @param context
	 */
	public static String getGoodsTaxString(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(GOODS_TAX_STRING, defaultTaxValue);
	}

	/**
	 * Save Provincial Tax rate
	 * 
	 * @param tax
	 * @param context
	 */
	public static void setProvincialTaxString(String tax, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROVINCIAL_TAX_STRING, tax);
		editor.commit();
	}

	/**
	 * Returns Provincial Tax rate
	 * 
	 * @param context
	 */
	public static String getProvincialTaxString(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(PROVINCIAL_TAX_STRING, defaultTaxValue);
	}

	/**
	 * Save tax3 rate
	 * 
	 * @param tax
	 * @param context
	 */
	public static void setTax3String(String tax, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TAX3_STRING, tax);
		editor.commit();
	}

	/**
	 * Returns tax3 rate
	 * 
	 * @param context
	 */
	public static String getTax3String(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(TAX3_STRING, defaultTaxValue);
	}

	/**
	 * Save tax4 rate
	 * 
	 * @param tax
	 * @param context
	 */
	public static void setTax4String(String tax, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TAX4_STRING, tax);
		editor.commit();
	}

	/**
	 * Returns tax4 rate
	 * 
	 * @param context
	 */
	public static String getTax4String(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(TAX4_STRING, defaultTaxValue);
	}

	/**
	 * 
	 * @param context
	 */
	public static String getSharingAddress(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		// Returns null when no address was saved.
		if (prefs.getString(SHARING_ADDRESS, null) != null)
		{
			return prefs.getString(SHARING_ADDRESS, null);
		}
		else
		{
			return null;
		}
	}

	/**
	 * 
	 * @param address
	 * @param context
	 */
	public static void setSharingAddress(String address, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SHARING_ADDRESS, address);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */

	public static boolean getIsSubscribedUser(Context context)
	{
		long premiumCareExpiration = 0;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		premiumCareExpiration = prefs.getLong(PREMIUM_CARE_EXPIRATION, 0);

		// The expiration is compared with System.currentTimeMillis, so it holds epoch
		// milliseconds. 0 (never set) or a negative value means not subscribed. A positive value
		// counts only strictly before that instant.
		if (premiumCareExpiration > 0
				&& System.currentTimeMillis() < premiumCareExpiration)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Saves the Premium Care Expiration time
	 * 
	 * @param premiumCareExpiration
	 * @param context
	 */

	public static void setIsSubscribedUser(long premiumCareExpiration,
			Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREMIUM_CARE_EXPIRATION, premiumCareExpiration);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */

	public static boolean getIsAllowedHomeScreenAds(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// False until the home-screen ads flag is explicitly saved.
		return prefs.getBoolean(HOME_ADS, false);
	}

	/**
	 * 
	 * @param IsAllowedHomeScreenAds
	 * @param context
	 */

	public static void setIsAllowedHomeScreenAds(
			boolean IsAllowedHomeScreenAds, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(HOME_ADS, IsAllowedHomeScreenAds);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */

	public static boolean getIsAllowedListScreenAds(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(LIST_ADS, false);
	}

	/**
	 * 
	 * @param IsAllowedListScreenAds
	 * @param context
	 */

	public static void setIsAllowedListScreenAds(
			boolean IsAllowedListScreenAds, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(LIST_ADS, IsAllowedListScreenAds);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */

	public static boolean getIsAllowedItemDetailsScreenAds(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(ITEM_DETAILS_ADS, false);
	}

	/**
	 * 
	 * @param IsAllowedItemDetailsScreenAds
	 * @param context
	 */

	public static void setIsAllowedItemDetailsScreenAds(
			boolean IsAllowedItemDetailsScreenAds, Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ITEM_DETAILS_ADS, IsAllowedItemDetailsScreenAds);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */

	public static boolean getIsAllowedListBadge(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Defaults to true when unset, unlike the ads flags, which default to false.
		return prefs.getBoolean(LIST_BADGE, true);
	}

	/**
	 * 
	 * @param IsAllowedListBadge
	 * @param context
	 */

	public static void setIsAllowedListBadge(boolean IsAllowedListBadge,
			Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(LIST_BADGE, IsAllowedListBadge);
		editor.commit();
	}

	/**
	 * One-shot flag. A missing or nonzero value returns true, and 0 is stored so the next call
	 * returns false.
	 */
	public static boolean isShowHiddenAisleInfoNeed(Context context)
	{
		boolean showHiddenAisleInfo = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int currentValue = -99999999;
		if (prefs.getInt(SHOW_HIDDEN_AISLE_INFO, -99999999) != -99999999)
		{
			currentValue = prefs.getInt(SHOW_HIDDEN_AISLE_INFO, -99999999);
		}

		if (currentValue != 0)
		{
			// mark as shown so the info is not displayed again
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_HIDDEN_AISLE_INFO, 0);
			editor.commit();

			showHiddenAisleInfo = true;
		}

		return showHiddenAisleInfo;
	}
	
	/**
	 * One-shot flag on SHOW_GOLD_MEMBER_INFO, a different key from SHOW_GOLD_MEMBERSHIP_INFO.
	 */
	public static boolean isShowGoldMemberInfoNeed(Context context)
	{
		boolean showGoldMember = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int currentValue = -99999999;
		if (prefs.getInt(SHOW_GOLD_MEMBER_INFO, -99999999) != -99999999)
		{
			currentValue = prefs.getInt(SHOW_GOLD_MEMBER_INFO, -99999999);
		}

		if (currentValue != 0)
		{
			// mark as shown so the info is not displayed again
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_GOLD_MEMBER_INFO, 0);
			editor.commit();

			showGoldMember = true;
		}

		return showGoldMember;
	}
	
	public static void setPurchaseToken(String purchaseToken, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PURCHASE_TOKEN, purchaseToken);
		editor.commit();
	}

	public static String getPurchaseToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Returns null when no token was saved.
		return prefs.getString(PURCHASE_TOKEN, null) != null ? prefs.getString(PURCHASE_TOKEN, null) : null;
	}

	public static void setPurchaseTransactionId(String orderId, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PURCHASE_TRANSACTION_ID, orderId);
		editor.commit();
	}

	public static String getPurchaseTransactionId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Returns null when no transaction ID was saved.
		return prefs.getString(PURCHASE_TRANSACTION_ID, null) != null ? prefs.getString(PURCHASE_TRANSACTION_ID, null) : null;
	}

	/**
	 * One-shot flag on SHOW_GOLD_MEMBERSHIP_INFO. Independent of isShowGoldMemberInfoNeed.
	 */
	public static boolean isGoldMembershipInfoNeed(Context context)
	{
		boolean showGoldMembership = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int currentValue = -99999999;
		if (prefs.getInt(SHOW_GOLD_MEMBERSHIP_INFO, -99999999) != -99999999)
		{
			currentValue = prefs.getInt(SHOW_GOLD_MEMBERSHIP_INFO, -99999999);
		}

		if (currentValue != 0)
		{
			// mark as shown so the info is not displayed again
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_GOLD_MEMBERSHIP_INFO, 0);
			editor.commit();

			showGoldMembership = true;
		}

		return showGoldMembership;
	}
	
	/**
	 * One-shot flag on SHOW_TRIAL_EXPIRE_INFO. True once, then stored as 0.
	 */
	public static boolean isTrialPeriodExpiredInfoNeed(Context context)
	{
		boolean showTrialPeriodExpired = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int currentValue = -99999999;
		if (prefs.getInt(SHOW_TRIAL_EXPIRE_INFO, -99999999) != -99999999)
		{
			currentValue = prefs.getInt(SHOW_TRIAL_EXPIRE_INFO, -99999999);
		}

		if (currentValue != 0)
		{
			// mark as shown so the info is not displayed again
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_TRIAL_EXPIRE_INFO, 0);
			editor.commit();

			showTrialPeriodExpired = true;
		}

		return showTrialPeriodExpired;
	}

	/**
	 * 
	 * @param context
	 * @param screen
	 */
	public static DefaultAdsType getDefaultAdsTypeForScreen(Context context,
			DefaultAdsScreen screen)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Uses the default preferences file. AdsTypeDefault's value is used when nothing was saved
		// for the screen.
		int defaultTypeValue = settings.getInt(getAdsTypeKeyForScreen(screen),
				DefaultAdsType.AdsTypeDefault.getValue());

		return DefaultAdsType.getEnum(defaultTypeValue);
	}

	/**
	 * 
	 * @param context
	 * @param type
	 * @param screen
	 */
	public static void setDefaultAdsTypeForScreen(Context context,
			DefaultAdsType type, DefaultAdsScreen screen)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getAdsTypeKeyForScreen(screen), type.getValue());
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static UserStateType getUserStateType(Context context)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// 0 is passed to UserStateType.getEnum when nothing was saved.
		int userStateType = prefs.getInt(USER_STATE_TYPE, 0);

		return UserStateType.getEnum(userStateType);
	}

	/**
	 * 
	 * @param context
	 * @param userStateType
	 */
	public static void setUserStateType(Context context, UserStateType userStateType)
	{
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as the enum's int value. Changing the enum values changes how saved states are
		// read back.
		editor.putInt(USER_STATE_TYPE, userStateType.getValue());
		editor.commit();
	}

	/**
	 * 
	 * @param screen
	 */
	private static String getAdsTypeKeyForScreen(DefaultAdsScreen screen)
	{
		// These key strings are persisted in the default preferences. Changing one, including the
		// mixed "DefaultAdsType"/"DefaultAdsScreen" prefixes, leaves the earlier saved choice
		// unread. A screen without a case returns null. A null screen throws NullPointerException
		// in the switch.
		switch (screen)
		{
		case AdsScreenLOI:
			return "DefaultAdsTypeLOI";
		case AdsScreenProductCatalog:
			return "DefaultAdsTypeProductCatalog";
		case AdsScreenProductSearch:
			return "DefaultAdsTypeProductSearch";
		case AdsScreenProductDetails:
			return "DefaultAdsTypeProductDetails";
		case AdsScreenLOL:
			return "DefaultAdsScreenLOL";
			
		case AdsScreenHome:
			return "DefaultAdsScreenHome";
			
		case AdsScreenBarcode:
			return "DefaultAdsScreenBarcode";

		default:
			return null;
		}
	}
	
	/**
	 * 
	 * @param isOldUpgrade
	 * @param context
	 */
	public static void setIsOldUpgrade1(Boolean isOldUpgrade, Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Passing null removes the key, so getIsOldUpgrade1 returns null again. This keeps the
		// setting three-valued.
		if(isOldUpgrade != null)
		{
			editor.putBoolean(IS_OLD_UPGRADE_1, isOldUpgrade);
		}
		else
		{
			editor.remove(IS_OLD_UPGRADE_1);
		}
		
		editor.commit();
	}
	
	/**
	 * 
	 * @param context
	 * @return null if the value has never been set
	 */
	public static Boolean getIsOldUpgrade1(Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		
		Boolean result = null;
		
		// Three states: null if the key is absent, otherwise the stored boolean. The false default
		// passed to getBoolean is never used, because contains was checked first.
		if(prefs.contains(IS_OLD_UPGRADE_1))
		{
			result = prefs.getBoolean(IS_OLD_UPGRADE_1, false);
		}
		
		return result;
	}
	
	public static boolean hasOldUpgrade2(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		
		return prefs.contains(IS_OLD_UPGRADE_2);
	}
	
	/**
	 * 
	 * @param userStatusState
	 * @param context
	 */
	public static void setIsOldUpgrade2(UserStatusState userStatusState, Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Stored as the enum's int value and read back through UserStatusState.getEnum.
		editor.putInt(IS_OLD_UPGRADE_2, userStatusState.getValue());
		
		editor.commit();
	}
	
	/**
	 * 
	 * @param context
	 */
	public static UserStatusState getIsOldUpgrade2(Context context) 
	{
		UserStatusState result = UserStatusState.StatusStateNew;
		
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		
		// Returns StatusStateNew when the key was never written. Use hasOldUpgrade2 to tell "never
		// set" from a stored StatusStateNew.
		if(prefs.contains(IS_OLD_UPGRADE_2))
		{
			result = UserStatusState.getEnum(prefs.getInt(IS_OLD_UPGRADE_2, UserStatusState.StatusStateNew.getValue()));
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param context
	 */
	public static int getShopperCurrentlySavedVersion(Context context) 
	{
		// 0 when no version was ever saved.
		int resultValue = 0;
		
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		
		if(prefs.contains(CURRENTLY_SAVED_VERSION))
		{
			resultValue = prefs.getInt(CURRENTLY_SAVED_VERSION, 0);
		}
		
		return resultValue;
	}
	
	
	/**
	 * 
	 * @param version
	 * @param context
	 */
	public static void setShopperCurrentlySavedVersion(int version, Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(CURRENTLY_SAVED_VERSION, version);
		
		editor.commit();
	}
	
	/**
	 * 
	 * @param context
	 */
	public static Boolean getIsMultipleItems(Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		
		// False when never set.
		return prefs.getBoolean(IS_MULTIPLE_ITEMS, false);
	}
	
	
	/**
	 * 
	 * @param isMultipleItems
	 * @param context
	 */
	public static void setIsMultipleItems(boolean isMultipleItems, Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(IS_MULTIPLE_ITEMS, isMultipleItems);
		
		editor.commit();
	}
	
	/**
	 * 
	 * @param context
	 */
	public static boolean getIsShowGuidingStarsEnable(Context context) 
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		boolean isShowGuidingStars = settings.getBoolean("showGuidingStars", false);
		
		// For users SettingsDal reports as grandfathered, the default becomes true. An explicitly
		// stored value wins in both cases, so this only changes behaviour before the user has
		// saved a choice.
		if(SettingsDal.getIsGrandfathered1User()){
			isShowGuidingStars = settings.getBoolean("showGuidingStars", true);
		}
		
		return isShowGuidingStars;
	}
	
	/**
	 * 
	 * @param isEnable
	 * @param context
	 */
	public static void setIsShowGuidingStarsEnable(boolean isEnable, Context context) 
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("showGuidingStars", isEnable);
		
		editor.commit();
	}
	
	/**
	 * 
	 * @param context
	 */
	public static boolean isShowCheckItemInfoNeed(Context context) 
	{
		boolean showCheckItemInfo = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

		int value = -99999999;
		if (prefs.getInt(SHOW_CHECK_ITEM_INFO, -99999999) != -99999999)
		{
			value = prefs.getInt(SHOW_CHECK_ITEM_INFO, -99999999);
		}

		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SHOW_CHECK_ITEM_INFO, 0);
			editor.commit();

			showCheckItemInfo = true;
		}

		return showCheckItemInfo;
	}
	
	/**
	 * 
	 * @param name
	 * @param context
	 */
	public static void setLastRecipeName(String name, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LAST_RECIPE_NAME, name);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 */
	public static String getLastRecipeName(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		// Empty string when no name was saved.
		return prefs.getString(LAST_RECIPE_NAME, "");
	}
	
	/**
	 * One-shot, like the other info flags: true while SHOW_MULTIPLE_ENTRY_INFO is missing or
	 * nonzero, after which it is stored as 0.
	 */
	public static boolean isMultipleEntryInfoNeed(Context context)
	{
		boolean showIngs = false;
		SharedPreferences prefs = context
				.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		int value = -99999999;
		if (prefs.getInt(SHOW_MULTIPLE_ENTRY_INFO, -99999999) != -99999999)
		{
			value = prefs.getInt(SHOW_MULTIPLE_ENTRY_INFO, -99999999);
		}
		if (value != 0)
		{
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt(SHOW_MULTIPLE_ENTRY_INFO, 0);
			editor.commit();

			showIngs = true;
		}
		return showIngs;
	}
	
	/**
	 * 
	 * @param context
	 */
	public static boolean getCreateDebugFile(Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		
		// False when never set.
		return prefs.getBoolean(CREATE_DEBUG_FILE, false);
	}
	
	
	/**
	 * 
	 * @param value
	 * @param context
	 */
	public static void setCreateDebugFile(boolean value, Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(CREATE_DEBUG_FILE, value);
		
		editor.commit();
	}
	
	/**
	 * 
	 * @param context
	 */
	public static boolean isUserLoggedOut(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		
		// False when never set.
		return prefs.getBoolean(IS_USER_LOGGED_OUT, false);
	}
	
	/**
	 * 
	 * @param isLoggedOut
	 * @param context
	 */
	public static void setIsUserLoggedOut(boolean isLoggedOut, Context context) 
	{
		SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(IS_USER_LOGGED_OUT, isLoggedOut);
		
		editor.commit();
	}
	
}
