/*
 * Builds a plain-text diagnostic report and opens an email chooser to send it to support. The
 * report covers the device, the app install, the stored user, data counts, settings, granted
 * permissions, locales and ad configuration. getEmailBody assembles it from many small getters
 * that read UserInfoDal, SettingsDal, DB2Dal, ShopDal, ProductCatalogDal and platform services.
 * Callers pass that text to emailClient or callEmailClient, which appends the user's city and
 * country and starts the chooser. Most getters substitute "", N/A, 0 or "null" when data is
 * missing.
 */
package com.VelleLin.Shopper.managers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.ValsaRel.common.beans.TransactionUpdate2;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.flurry.android.FlurryAgent;
import com.parse.ParseInstallation;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContactSupportManager {
	/**
	 * Subject for support requests; crash reports get emailSubjectCrashReport instead, chosen by
	 * isSupportRequest in callEmailClient.
	 */
	public static final String emailSubject = "Shopper Android Customer Support";
	public static final String emailSubjectCrashReport = "Shopper Crash Report";
	public static final String emailCallSupportSubject = "CSCALLEMAIL";
	public static final String emailAddress = "help@mail.example";

	/**
	 * Picks which opening prompt getEmailBody writes; stays false with the one-argument
	 * constructor.
	 */
	private boolean isCrashScreenReview = false;
	Context context;
	/**
	 * Created only inside callEmailClient, so getUserLocation returns an empty string if called
	 * before that.
	 */
	protected ShopperLocationManager shopperLocationManager;
	protected ProgressDialog progressDialog;

	public ContactSupportManager(Context context){
		this.context = context;
	}

	public ContactSupportManager(Context context, boolean isCrashScreenReview){
		this.context = context;
		this.isCrashScreenReview = isCrashScreenReview;
	}

	/**
	 * Writes one key= value line per fact after the prompt, in a fixed order, calling each getter
	 * afresh so the body reflects current state. When forHTTPRequest is true, newlines become <br
	 * /> and plus signs are escaped for use in an HTTP request.
	 */
	public String getEmailBody(boolean forHTTPRequest) {
		String message;
		
		if (isCrashScreenReview){
			message = "Please tell us what you were doing when Shopper exited:\n\n\n\n\n\n";
		}else{
			message = "Please explain in detail the problem or suggestion you have for Shopper Support Team.\n\n\n\n\n\n";
		}

		message += "udid= " +  getId() + "\n";
		message += "model= " +  getDeviceModel() + "\n";
		message += "Android os= " +  getOS() + "\n";
		message += "version= " +  getVersion() + "\n";
		message += "Build number: " +  getBuildNumber() + "\n";
		message += "AppVersion= " + getAppVersion()+ "\n";
		message += "email= " +  getEmail() + "\n";
		message += "userToken= " +  getUserToken() + "\n";
		message += "userName= " +  getUserName() + "\n";
		message += "facebookID= " +  getFacebookID() + "\n";
		message += "facebookEmail= " +  getFacebookEmail() + "\n";
		message += "facebookToken= " +  getFacebookToken() + "\n";
		message += "facebookTokenValue= " +  getFacebookTokenValue() + "\n";
		message += "lastSyncDate= " +  getLastSyncDate() + "\n";
		message += "lastListSyncDate= " +  getLastListSyncDate() + "\n";
		message += "itemTransactionCount= " +  getItemTransactionCount() + "\n";
		message += "listCount= " +  getListCount() + "\n";
		message += "recipeCount= " +  getRecipesCount() + "\n";
		message += "pcItemsCount= " +  getPcItemsCount() + "\n";
		message += "userID= " +  getUserID() + "\n";
		message += "numberOfStores= " + getNumOfStores() + "\n";	
		message += "ShopperLaunchScreenOption= " + getStartingScreen() + "\n";	
		message += "ShoppingListSortStylePreference= " + getListSort() + "\n";	
		message += "EnableActivityFeed= " + getIsActivityFeed() + "\n";	
		message += "pushNotification= " + getNotificationParameters() + "\n";	

		// Status and Identifier hold fixed identifier strings picked from settings flags, not
		// readable values.
		message += "Status= " + getUserSubscriptionStatus() + "\n";	
		message += "Identifier= " + getUserGrandfatheringStatus() + "\n";	
		
		message += "FirstInstallDate= " + getDBCreationDate() + "\n";
		message += "LastUpdateDate= " + getLastUpdateDate() + "\n";
		message += "CurrentDate= " + formatDate(new Date()) + "\n";
				
		// false counts hidden items with archive status taken into account; true ignores archive
		// status.
		message += "numberOfHiddenItemsInStores= " +  getNumberOfHiddenItemsInStores(false) + "\n";
		message += "numberOfHiddenItems= " +  getNumberOfHiddenItemsInStores(true) + "\n";

		// Each permission line is YES or NO from a runtime check; PContacts reflects GET_ACCOUNTS.
		message += "PCamera= " +  getPermissionCameraEnabled() + "\n";
		message += "PContacts= " +  getPermissionContactsEnabled() + "\n";
		message += "PLocation= " +  getPermissionLocationEnabled() + "\n";
		message += "PStorage= " +  getPermissionStorageEnabled() + "\n";
		message += "PPhone= " +  getPermissionTelephoneEnabled() + "\n";

        message += "SystemLocale= " +  getSystemLocale() + "\n";
        message += "AppLocale= " +  getAppLocale() + "\n";
        message += "KeyboardLocale= " +  getCurrentKeyboardLocale() + "\n";
		
		// With no stored user the value is 0, so this prints the epoch day in the device time zone
		// rather than a missing marker.
		message += "RegistrationDate=" + new SimpleDateFormat("dd-MM-yyyy").format(new Date(getRegistrationDate())) + "\n";
		message += "PDN1= " + formatSettingsForAppScreens() + "\n";

        if (forHTTPRequest){
			// The pattern tries \r\n before \n, so a CRLF pair becomes a single <br /> and leaves
			// no stray \r.
			message = message.replaceAll("(\r\n|\n)", "<br />");
			// A raw + decodes as a space under form or query encoding, so it is sent as %2B.
			message = message.replace("+","%2B");
		}
		return message;
	}

	/**
	 * Fixed platform label, not a version number; getVersion and getBuildNumber supply the real
	 * version and build.
	 */
	private String getAppVersion(){
		return "Android";
	}

	/**
	 * Passes straight through to callEmailClient.
	 */
	public void emailClient(String message, boolean isSupportRequest){

		callEmailClient(message, isSupportRequest);
	}

	public void callEmailClient(String message, boolean isSupportRequest){
		// Creating the location manager here is what lets getUserLocation return a place.
		shopperLocationManager = new ShopperLocationManager(context);

		// Appended here rather than in getEmailBody, so the HTTP form of the body carries no
		// location.
		message += "\n\nLocation: " + getUserLocation();

		// ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email; the
		// recipient goes in EXTRA_EMAIL.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress});

		if (isSupportRequest){
			i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		}else{
			i.putExtra(Intent.EXTRA_SUBJECT, emailSubjectCrashReport);
		}
		i.putExtra(Intent.EXTRA_TEXT, message);
		
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The platform refuses to start an activity from a non-Activity context without
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.chooseEmailClientTitle)));
		// The analytics event is recorded once the chooser is launched, whether or not anything is
		// sent.
		FlurryAgent.onEvent("ENTER_CCS_EMAIL");
	}

	/**
	 * Formats as year/month/day with 24-hour time in the default time zone; null prints the text
	 * "null".
	 */
	private String formatDate(Date date){
		if (date != null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			return formatter.format(date);
		}else{
			return "null";
		}
	}

	/**
	 * The platform ties this TelephonyManager call to READ_PHONE_STATE, which the PPhone line
	 * reports.
	 */
	private String getId(){
		String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return id;
	}

	private String getDeviceModel(){
		return android.os.Build.MODEL;
	}

	private String getOS(){
		return android.os.Build.VERSION.RELEASE;
	}

	private String getVersion(){
		return ShopperUtilities.getVersionName(context);
	}

	private String getBuildNumber(){
		return Integer.toString(ShopperUtilities.getVersionCode(context));
	}

	/**
	 * Empty string when no UserInfo is stored.
	 */
	private String getEmail(){
		String email = "";

		UserInfo userInfo = UserInfoDal.getUserInfo();
		if (userInfo != null){
			email = userInfo.getEmail();
		}

		return email;
	}
	/**
	 * Returns 0 when no user is stored, which getEmailBody formats as the epoch.
	 */
	private long getRegistrationDate(){
		long rDate = 0;
		UserInfo userInfo = UserInfoDal.getUserInfo();
		if (userInfo != null){
			rDate = userInfo.getDateCreated();
		}

		return rDate;
	}

	public static String getUserToken(){
		String userToken = "";
		UserInfo userInfo = UserInfoDal.getUserInfo();
		if (userInfo != null){
			userToken = userInfo.getToken();
		}

		return userToken;
	}

	public static String getUserName(){
		String userName = "";
		UserInfo userInfo = UserInfoDal.getUserInfo();
		if (userInfo != null){
			userName = userInfo.getUserName();
		}

		return userName;
	}

	/**
	 * A missing user and a missing ID both become "", so no null is printed here.
	 */
	public static String getFacebookID(){
		UserInfo userInfo = UserInfoDal.getUserInfo();
		String faceBookID = userInfo != null ? userInfo.getFacebookID() : null;
		if (faceBookID == null){
			faceBookID = "";
		}
		return faceBookID;
	}

	public static String getFacebookEmail(){
		UserInfo userInfo = UserInfoDal.getUserInfo();
		String facebookEmail = userInfo != null ? userInfo.getFacebookEmail() : null;
		if (facebookEmail == null){
			facebookEmail = "";
		}
		return facebookEmail;
	}

	/**
	 * Reports only whether a token exists: YES for a non-empty value, NO otherwise; the value
	 * itself gets its own line.
	 */
	public static String getFacebookToken(){
		String facebookTokenValue = getFacebookTokenValue();
		String facebookToken  = TextUtils.isEmpty(facebookTokenValue) ? "NO" : "YES";
		return facebookToken;
	}

	/**
	 * Null and empty both normalize to "", which is what getFacebookToken tests.
	 */
	public static String getFacebookTokenValue(){
		UserInfo userInfo = UserInfoDal.getUserInfo();
		String facebookTokenValue = userInfo != null ? userInfo.getFacebookAccessToken() : null;
		if (TextUtils.isEmpty(facebookTokenValue)){
			facebookTokenValue = "";
		}
		return facebookTokenValue;
	}

	/**
	 * A stored 0 still formats as a real date rather than "null", since the Date built here is
	 * never null.
	 */
	private String getLastSyncDate(){
		long date = SettingsDal.getLastSyncDate();

		return formatDate(new Date(date));
	}

	/**
	 * If DB2Dal returns null, formatDate prints "null".
	 */
	private String getLastListSyncDate(){
		Date date = DB2Dal.getLastListSyncDate();

		return formatDate(date);
	}

	public static int getItemTransactionCount(){
		return TransactionUpdate2.getItemTransactionCount();
	}

	/**
	 * Counts by fetching the full collection and taking its size.
	 */
	public static int getListCount(){
		 return DB2Dal.getLists().size();
	}

	public static int getRecipesCount(){
		 return DB2Dal.getRecipes().size();
	}

	public static int getPcItemsCount(){
		 return ProductCatalogDal.getAllItems().size();
	}

	public static long getUserID(){
		UserInfo userInfo = UserInfoDal.getUserInfo();
		return userInfo != null ? userInfo.getUserId() : 0;
	}

	private String getStartingScreen(){
		return ShopperUtilities.getStringForFirstLoadingScreenType(context, SettingsDal.getStartupScreenSettings());
	}

	private String getNumOfStores(){
		return String.valueOf(ShopDal.getStoreList().size());
	}

	/**
	 * Prints the setting's numeric value, not its name.
	 */
	private String getListSort(){
		return Integer.toString(SettingsDal.getShowAislesInList().getValue());
	}

	/**
	 * Read from default SharedPreferences under the key RSSFeed, false when unset.
	 */
	private String getIsActivityFeed(){
		return String.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("RSSFeed", false));
	}

	private String getNotificationParameters(){
		String id = ParseInstallation.getCurrentInstallation().getObjectId() + ";"
				+ ParseInstallation.getCurrentInstallation().getInstallationId();
		return id;
	}

	/**
	 * Reports the first install time; returns N/A below Gingerbread or on any of the caught lookup
	 * or reflection exceptions.
	 */
	private String getDBCreationDate() {
		String dt = "N/A";

		if  (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
			return dt;
		} else {
			try {
				PackageInfo packageInfo =
						context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

				// firstInstallTime is read by reflection for older SDK compatibility
				Field field = PackageInfo.class.getField("firstInstallTime");
				long timestamp = field.getLong(packageInfo);
				return  formatDate(new Date(timestamp));
			} catch (PackageManager.NameNotFoundException e) {
				return dt;
			} catch (IllegalArgumentException e) {
				return dt;
			} catch (IllegalAccessException e) {
				return dt;
			} catch (NoSuchFieldException e) {
				return dt;
			} catch (SecurityException e) {
				return dt;
			}
		}
	}

	/**
	 * Uses the installed APK file's modification time as the update time. It looks up the light
	 * package name first, then the full one, and returns N/A if neither is found.
	 */
	private String getLastUpdateDate(){
		String dateString = "N/A";
		ApplicationInfo ai = null;
		PackageManager pm = context.getPackageManager();
		try {
			ai = pm.getApplicationInfo("com.VelleLin.Shopper.light", 0);
		} catch (final PackageManager.NameNotFoundException e) { }

		if (ai == null){
			try {
				ai = pm.getApplicationInfo("com.VelleLin.Shopper", 0);
			} catch (final PackageManager.NameNotFoundException e) { }
		}

		if (ai != null) {
			final String appFile = ai.sourceDir;
			long timeStamp = new File(appFile).lastModified();
			dateString = formatDate(new Date(timeStamp));

		}
		return dateString;
	}

	/**
	 * Empty when the location manager does not exist yet or there is no last-known fix; otherwise
	 * city and country.
	 */
	private String getUserLocation(){
		if (shopperLocationManager == null) {
			return "";
		}
		String result = "";
		Location location = shopperLocationManager.getLastKnown();
		if (location != null) {
			result = shopperLocationManager.getCurrentCityAndCountry(location, context);
		}
		return result;
	}

	private int getNumberOfHiddenItemsInStores(boolean ignoreArchiveStatus){
		return ShopDal.getNumberOfHiddenItemsInStores(ignoreArchiveStatus);
	}

	/**
	 * Encodes the subscribed flag as one of two fixed identifier strings instead of true or false.
	 */
	private String getUserSubscriptionStatus(){
		String value = "";

		if (SettingsDal.getIsSubscribedUserSimple()){
			value = "685d3b31-e01d-41ab-9a5a-ccd3e06111b7";
		}else{
			value = "f7b92f70-a28f-11e4-89d3-123b93f75cba";
		}
		return value;
	}

	private String getUserGrandfatheringStatus(){
		String value = "";

		String part1 = SettingsDal.isOldUser1() ?  "7017f021-3bf2-42e0" : "20b94886-22ce-4d0a";
		// getIsOldUpgrade1 returns a Boolean; checking for null first makes a missing value count
		// as false instead of failing on unboxing.
		String part2 = ((SettingsDal.getIsOldUpgrade1()) != null && SettingsDal.getIsOldUpgrade1()) ? "9c7c-765ddbf5f184" : "8dd4-ce82bdb1679c";
		value = String.format("%s-%s", part1, part2);

		return value;
	}

	private String formatBool(boolean value) {
		return value ? "YES" : "NO";
	}

	/**
	 * Any result other than PERMISSION_GRANTED, including a denied app operation, reads as not
	 * granted.
	 */
	private boolean checkPermission(String permission) {
		int permCheck = PermissionChecker.checkSelfPermission(context, permission);
		boolean hasPermission = (permCheck == PackageManager.PERMISSION_GRANTED);
		return hasPermission;
	}
	
	@SuppressLint("InlinedApi")
	private String getPermissionCameraEnabled() {
		return formatBool(checkPermission(Manifest.permission.CAMERA));		
	}	

	@SuppressLint("InlinedApi")
	private String getPermissionContactsEnabled() {	
		return formatBool(checkPermission(Manifest.permission.GET_ACCOUNTS));		
	}
	
	@SuppressLint("InlinedApi")
	private String getPermissionLocationEnabled() {
		return formatBool(checkPermission(Manifest.permission.ACCESS_FINE_LOCATION));		
	}

	@SuppressLint("InlinedApi")
	private String getPermissionStorageEnabled() {
		return formatBool(checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE));		
	}
	
	@SuppressLint("InlinedApi")
	private String getPermissionTelephoneEnabled() {	
		return formatBool(checkPermission(Manifest.permission.READ_PHONE_STATE));		
	}

    /**
     * Locale values are wrapped in parentheses; any exception leaves N/A.
     */
    private String getSystemLocale() {
        String result = "N/A";

        try {
            Locale locale = Locale.getDefault();
            result = "(" + formatLocale(locale) + ")";
        } catch (Exception ex) {
        }

        return  result;
    }

    private String getAppLocale() {
        String result = "N/A";
        try {
            Resources resources = context.getResources();
            Configuration conf = resources.getConfiguration();
            // Takes the locale from the app's resource configuration, which can differ from the
            // system default above.
            Locale locale = conf.locale;
            result = "(" + formatLocale(locale) + ")";
        } catch (Exception ex) {
        }

        return  result;
    }

    private String getCurrentKeyboardLocale() {
        String result = "N/A";

        try {
            // An exception, such as when no input method subtype is active, leaves N/A; the
            // subtype's locale string is used whole as the Locale language.
            String current = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).getCurrentInputMethodSubtype().getLocale();
            Locale locale = new Locale(current);
            result = "(" + formatLocale(locale) + ")";
        } catch (Exception ex) {
        }

        return  result;
    }

    private String formatLocale(Locale locale) {
        if (locale != null){
            return locale.toString();
        }else{
            return "null";
        }
    }

    /**
     * Produces (screen:server\processed) from the ad types the server sent and after local
     * processing, both resolved through the screen's ad style; an exception in that work yields
     * (screen:ERROR).
     */
    private String formatSettingsForDefaultAdsScreen(DefaultAdsScreen type) {
		String str;
		try {
			PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(type);

			String serverType = ShopperUtilities.getShortStringForDefaultAdsType(context, ShopperUtilities.getServerAdsTypeForScreen(type, adStyle));
			String processedType = ShopperUtilities.getShortStringForDefaultAdsType(context, ShopperUtilities.getProcessedAdsTypeForScreen(type, adStyle));
			
			str = String.format("(%1$s:%2$s\\%3$s)", ShopperUtilities.getShortDescriptionForScreen(context, type), serverType, processedType);
		} catch (Exception ex) {
			str = String.format("(%1$s:ERROR)", ShopperUtilities.getShortDescriptionForScreen(context, type));			
		}

		return str;
	}

	private String formatSettingsForAppScreens() {
        // Joins seven screen entries with hyphens in a fixed order: LOI, ProductCatalog,
        // ProductSearch, ProductDetails, LOL, Home, Barcode.
        String result = String.format("%1$s-%2$s-%3$s-%4$s-%5$s-%6$s-%7$s", 
        		formatSettingsForDefaultAdsScreen(DefaultAdsScreen.AdsScreenLOI),
        		formatSettingsForDefaultAdsScreen(DefaultAdsScreen.AdsScreenProductCatalog),
        		formatSettingsForDefaultAdsScreen(DefaultAdsScreen.AdsScreenProductSearch),
        		formatSettingsForDefaultAdsScreen(DefaultAdsScreen.AdsScreenProductDetails),
        		formatSettingsForDefaultAdsScreen(DefaultAdsScreen.AdsScreenLOL),
        		formatSettingsForDefaultAdsScreen(DefaultAdsScreen.AdsScreenHome),
        		formatSettingsForDefaultAdsScreen(DefaultAdsScreen.AdsScreenBarcode));
        return  result;
    }

}
