/*
 * Exposes the app's persisted settings through static methods, most of which fetch the application
 * context from ShopperApp and forward to SettingsStore. Entitlement checks combine those reads:
 * the stored UserStateType chooses between deriving the answer from stored upgrade and
 * subscription flags (UserStateSystem) and treating the state itself as a fixed override (any
 * other value). getCalculateTaxesFlag also depends on that subscription result, so tax behaviour
 * changes with user state. getSettings assembles a Settings bean from two stored service URLs.
 * isDelayedSleep is the one read that goes to the default SharedPreferences directly instead of
 * through SettingsStore.
 */
package com.VelleLin.Shopper.dal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.store.SettingsStore;
import com.ValsaRel.common.beans.Settings;
import com.ValsaRel.common.beans.enums.CartOrganizationType;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.beans.enums.FirstLoadingScreenType;
import com.ValsaRel.common.beans.enums.ListOrganizationType;
import com.ValsaRel.common.beans.enums.UserStateType;
import com.ValsaRel.common.beans.enums.UserStatusState;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;

/**
 * All members are static and the class keeps no fields; apart from the few methods that take a
 * Context, each call looks up ShopperApp.getContext() at the moment it runs.
 */
public class SettingsDal {

	/**
	 * Builds a new Settings on every call and fills only the service and usage URLs, each read
	 * fresh from the store; any other Settings fields stay at whatever its constructor sets.
	 */
	public static Settings getSettings()
	{
		Settings settings = new Settings();
		
		settings.setServiceURL(getWebService());
		settings.setUsageURL(getUsageService());
		
		return settings;
	}

	public static String getUsageService()
	{
		return SettingsStore.getUsageWebService(ShopperApp.getContext());
	}
	
	public static void setUsageService(String value)
	{
		SettingsStore.setUsageWebService(value, ShopperApp.getContext());
	}
	
	/**
	 * Unlike most accessors here, the usage UID pair takes the caller's Context instead of looking
	 * up ShopperApp's.
	 */
	public static String getUsageUID(Context ctx)
	{
		return SettingsStore.getUsageUID(ctx);
	}
	
	public static void setUsageUID(String value, Context ctx)
	{
		SettingsStore.setUsageUID(value, ctx);
	}
	
	
	public static String getAdsUID()
	{
		return SettingsStore.getAdsUID(ShopperApp.getContext());
	}
	
	public static void setAdsUID(String value)
	{
		SettingsStore.setAdsUID(value, ShopperApp.getContext());
	}
	
	
	
	public static ListOrganizationType getShowAislesInList()
	{
		return SettingsStore.getShowAislesInList(ShopperApp.getContext());
	}
	
	public static CartOrganizationType getCartItemsOrganisationInList()
	{
		return SettingsStore.getCartOrganisation(ShopperApp.getContext());
	}
	
	/**
	 * Both current-list accessors are static synchronized, so they lock the SettingsDal class and
	 * cannot run at the same time as each other. They do not serialize with the unsynchronized
	 * methods or with direct SettingsStore calls.
	 */
	public static synchronized void setCurrentListID(long listID)
	{
		SettingsStore.setCurrentListID(listID,ShopperApp.getContext());
	}

	public static synchronized long getCurrentListID()
	{
		return SettingsStore.getCurrentListID(ShopperApp.getContext());
	}
	
	public static FirstLoadingScreenType getStartupScreenSettings()
	{
		return SettingsStore.getStartupScreenSettings(ShopperApp.getContext());
	}
	
	public static boolean isShowIngredientsInfoNeed()
	{
		return SettingsStore.isShowIngredientsInfoNeed(ShopperApp.getContext());
	}
	
	public static boolean isShowStoresInfoNeed()
	{
		return SettingsStore.isShowStoresInfoNeed(ShopperApp.getContext());
	}
	
	public static boolean isShowStoresAisleShareInfoNeed()
	{
		return SettingsStore.isShowStoresAisleShareInfoNeed(ShopperApp.getContext());
	}
	
	public static boolean isShowStoresSearchAisleShareInfoNeed()
	{
		return SettingsStore.isShowStoresSearchAisleShareInfoNeed(ShopperApp.getContext());
	}
	
	public static boolean isShowFavoritesInfoNeed()
	{
		return SettingsStore.isShowFavoritesInfoNeed(ShopperApp.getContext());
	}
	
	public static boolean isShowBrowseItemsInfoNeed()
	{
		return SettingsStore.isShowBrowseItemsInfoNeed(ShopperApp.getContext());
	}
	
	public static boolean isShowRearrangeAisleInfoNeed()
	{
		return SettingsStore.isShowRearrangeAisleInfoNeed(ShopperApp.getContext());
	}
	public static boolean isShowListItemsInfoNeed()
	{
		return SettingsStore.isShowListItemsInfoNeed(ShopperApp.getContext());
	}
	
	public static long getLastChangeTimeStamp()
	{
	   return SettingsStore.getLastChangeTimeStamp(ShopperApp.getContext());	
	}
	
	public static void setLastChangeTimeStamp(long lastChangeTimeStamp)
	{
		SettingsStore.setLastChangeTimeStamp(lastChangeTimeStamp,ShopperApp.getContext());
	}
	
	public static boolean isPricesUpdatedToPC()
	{
		return SettingsStore.isPricesUpdatedToPC(ShopperApp.getContext());
	}
	
	/**
	 * Takes no value; the store decides what it records, and isPricesUpdatedToPC reads it back.
	 */
	public static void setPricesUpdatedToPC()
	{
		SettingsStore.setPricesUpdatedToPC(ShopperApp.getContext());
	}
	
	public static boolean isTrialAccoutntOfferedToUpgrade() {
		return SettingsStore.isTrialAccoutntOfferedToUpgrade(ShopperApp.getContext());
	}

	public static void setTrialAccoutntOfferedToUpgrade(boolean trialAccoutntOrdferedToUpgrade) {
		SettingsStore.setTrialAccoutntOfferedToUpgrade(trialAccoutntOrdferedToUpgrade,ShopperApp.getContext());
	}
	
	public static boolean isFBAccountOfferedToUpgrade() {
		return SettingsStore.isFBAccountOfferedToUpgrade(ShopperApp.getContext());
	}

	public static void setFBAccountOfferedToUpgrade(boolean trialAccoutntOrdferedToUpgrade) {
		SettingsStore.setFBAccountOfferedToUpgrade(trialAccoutntOrdferedToUpgrade,ShopperApp.getContext());
	}
	
	public static long getLastSyncDate()
	{
		return SettingsStore.getLastSyncDate(ShopperApp.getContext());
	}
	
	public static void setLastSyncDate(long lastSyncDate)
	{
		SettingsStore.setLastSyncDate(lastSyncDate, ShopperApp.getContext());
	}
	
	
	public static long getFacebookValidationLastCheckedDate()
	{
		return SettingsStore.getFacebookValidationLastCheckedDate(ShopperApp.getContext());
	}
	
	public static void setFacebookValidationLastCheckedDate(long lastFacebookDate)
	{
		SettingsStore.setFacebookValidationLastCheckedDate(lastFacebookDate, ShopperApp.getContext());
	}
	
	public static long getFacebookValidationPermissionLastCheckedDate()
	{
		return SettingsStore.getFacebookValidationPermissionLastCheckedDate(ShopperApp.getContext());
	}
	
	public static void setFacebookValidationPermissionLastCheckedDate(long lastFacebookDate)
	{
		SettingsStore.setFacebookValidationPermissionLastCheckedDate(lastFacebookDate, ShopperApp.getContext());
	}
	
	public static int getFacebookValidationPermissionInterval()
	{
		return SettingsStore.getFacebookValidationPermissionInterval(ShopperApp.getContext());
	}
	
	public static void setFacebookValidationPermissionInterval(int facebookDays)
	{
		SettingsStore.setFacebookValidationPermissionInterval(facebookDays, ShopperApp.getContext());
	}
	
	public static int getFacebookValidationInterval()
	{
		return SettingsStore.getFacebookValidationInterval(ShopperApp.getContext());
	}
	
	public static void setFacebookValidationInterval(int facebookDays)
	{
		SettingsStore.setFacebookValidationInterval(facebookDays, ShopperApp.getContext());
	}
	
	public static void setFavoritesTab(int tab)
	{
		SettingsStore.setFavoritesTab(tab,ShopperApp.getContext());
	}
	
	public static int getFavoritesTab()
	{
		return SettingsStore.getFavoritesTab(ShopperApp.getContext());
	}
	
	/**
	 * Scroll position and URL are written in one call but read back through the separate
	 * getLastRecipeScreen and getLastRecipeUrl.
	 */
	public static void setLastRecipe(int scrollID, String url)
	{
		SettingsStore.setLastRecipe(scrollID,url, ShopperApp.getContext());
	}
	
	public static int getLastRecipeScreen()
	{
		return SettingsStore.getLastRecipeScreen(ShopperApp.getContext());
	}
	
	public static String getLastRecipeUrl()
	{
		return SettingsStore.getLastRecipeUrl(ShopperApp.getContext());
	}
	
	public static void setStoresTab(int tab)
	{
		SettingsStore.setStoresTab(tab,ShopperApp.getContext());
	}
	
	public static int getStoresTab()
	{
		return SettingsStore.getStoresTab(ShopperApp.getContext());
	}
	
	public static boolean isFirstTimeStoresStarted()
	{
		return SettingsStore.isFirstTimeStoresStarted(ShopperApp.getContext());
	}
	
	public static boolean isFirstTimeStoresStartedFromLOI()
	{
		return SettingsStore.isFirstTimeStoresStartedFromLOI(ShopperApp.getContext());
	}
	
	/**
	 * Tour screen markers come as set/has/remove operations; hasResetTourScreen reports a marker
	 * until removeResetTourScreen clears it, while the "was tour" marker has no remove here.
	 */
	public static void setResetTourScreen() 
	{
		SettingsStore.setResetTourScreen(ShopperApp.getContext());
	}
	
	public static boolean hasResetTourScreen() 
	{
		return SettingsStore.hasResetTourScreen(ShopperApp.getContext());
	}
	
	public static void removeResetTourScreen() 
	{
		SettingsStore.removeResetTourScreen(ShopperApp.getContext());
	}	
	
	public static void setWasTourScreen() 
	{
		SettingsStore.setWasTourScreen(ShopperApp.getContext());
	}
	
	public static boolean hasWasTourScreen() 
	{
		return SettingsStore.hasWasTourScreen(ShopperApp.getContext());
	}	
	
	/**
	 * Reports whether a last sync date is stored at all, separately from getLastSyncDate, which
	 * always returns a long.
	 */
	public static boolean hasLastSyncDateProperty()
	{
		return SettingsStore.hasLastSyncDateProperty(ShopperApp.getContext());
	}
	
	public static String getAppVersion()
	{
		return SettingsStore.getAppVersion(ShopperApp.getContext());
	}
	
	public static void setAppVersion(String version)
	{
		SettingsStore.setAppVersion(ShopperApp.getContext(), version);
	}
	
	public static boolean hasAppVersion()
	{
		return SettingsStore.hasAppVersion(ShopperApp.getContext());
	}
	
	public static long getLastChangeTimeAnalytics()
	{
        return SettingsStore.getLastChangeTimeAnalytics(ShopperApp.getContext());
	}
	
	public static void setLastChangeTimeAnalytics(long lastChangeTimeAnalytics)
	{
		SettingsStore.setLastChangeTimeAnalytics(lastChangeTimeAnalytics,ShopperApp.getContext());
	}
	
	public static void setAppOpenCountForRating(int launchCount)
	{
	   SettingsStore.setAppOpenCountForRating(ShopperApp.getContext(), launchCount);
	}

	public static int getAppOpenCountForRating()
	{
	   return SettingsStore.getAppOpenCountForRating(ShopperApp.getContext());
	
	}
	
	/**
	 * Tax values are stored and returned as strings, and nothing here parses them.
	 */
	public static void setTaxRate(String taxRate)
	{
		SettingsStore.setTaxRateString(taxRate, ShopperApp.getContext());
	}

	public static String getTaxRate()
	{
		return SettingsStore.getTaxRateString(ShopperApp.getContext());
	}
	
	public static void setCalculateTaxesFlag(boolean flag) {

		SettingsStore.setCalculateTaxesFlag(flag, ShopperApp.getContext());
	}
	
	/**
	 * Setting the flag does not guarantee reading it back as true. For example, with the stored
	 * flag true and user state UserStateGrandfather1, getIsSubscribedUser is false, so this
	 * returns false.
	 */
	public static boolean getCalculateTaxesFlag()
	{
		return SettingsStore.getCalculateTaxesFlag(ShopperApp.getContext()) && getIsSubscribedUser();
	}
	
	public static void setMultipleTaxesFlag(boolean flag) {

		SettingsStore.setMultipleTaxesFlag(flag, ShopperApp.getContext());
	}
	
	public static boolean getMultipleTaxesFlag()
	{
		return SettingsStore.getMultipleTaxesFlag(ShopperApp.getContext());
	}
	
	public static void setGoodsTax(String tax1)
	{
		SettingsStore.setGoodsTaxString(tax1, ShopperApp.getContext());
	}
	
	public static String getGoodsTax()
	{
		return SettingsStore.getGoodsTaxString(ShopperApp.getContext());
	}
	
	public static void setProvincialTax(String tax)
	{
		SettingsStore.setProvincialTaxString(tax, ShopperApp.getContext());
	}
	
	public static String getProvincialTax()
	{
		return SettingsStore.getProvincialTaxString(ShopperApp.getContext());
	}
	
	public static void setTax3(String tax3)
	{
		SettingsStore.setTax3String(tax3, ShopperApp.getContext());
	}
	
	public static String getTax3()
	{
		return SettingsStore.getTax3String(ShopperApp.getContext());
	}
	
	public static void setTax4(String tax4)
	{
		SettingsStore.setTax4String(tax4, ShopperApp.getContext());
	}
	
	public static String getTax4()
	{
		return SettingsStore.getTax4String(ShopperApp.getContext());
	}
	
	public static String getSharingAddress()
	{
		return SettingsStore.getSharingAddress(ShopperApp.getContext());
	}

	public static void setSharingAddress(String sharingAddress)
	{
		SettingsStore.setSharingAddress(sharingAddress, ShopperApp.getContext());
	}
	
	/**
	 * In UserStateSystem, a stored upgrade flag of true wins; if it is false or null, the answer
	 * comes from UserInfoDal.isOldUser. Any other state counts only when it is exactly
	 * UserStateGrandfather1, so UserStateGrandfather2 gives false here.
	 */
	public static boolean getIsGrandfathered1User()
	{
		UserStateType userStateType = SettingsDal.getUserStateType();
		if (userStateType == UserStateType.UserStateSystem)
		{
			// The null test comes before unboxing the Boolean, so a missing stored value falls
			// through to isOldUser1 instead of throwing. The store is read twice here.
			if (SettingsDal.getIsOldUpgrade1() != null && SettingsDal.getIsOldUpgrade1()) 
			{
				return true;
			}
			else
			{
				return isOldUser1();
			}
		}
		else
		{
			return  (userStateType == UserStateType.UserStateGrandfather1);
		}
	}
	
	/**
	 * Wider than the tier-1 check: in override mode, both Grandfather1 and Grandfather2 states
	 * count. In UserStateSystem, a stored status of either grandfather value counts; anything
	 * else, including null, falls back to UserInfoDal.isGrandfathered2ServerUpgrade.
	 */
	public static boolean getIsGrandfathered2User()
	{
		UserStateType userStateType = SettingsDal.getUserStateType();
		if (userStateType == UserStateType.UserStateSystem)
		{	
			UserStatusState dbValue = SettingsDal.getIsOldUpgrade2();
			// Reference comparison of enum values is null-safe, so a null dbValue simply fails
			// both tests.
			if (dbValue == UserStatusState.StatusStateGrandfather1 || dbValue == UserStatusState.StatusStateGrandfather2)
			{
				return true;
			}
			else
			{
				return isOldUser2();
			}
		}
		else
		{
			return  (userStateType == UserStateType.UserStateGrandfather1 || userStateType == UserStateType.UserStateGrandfather2);
		}
	}
	
	/**
	 * Either path grants access. getIsSubscribedUser reads the user state again, so the state is
	 * read once per sub-check.
	 */
	public static boolean getIsGrandfathered1OrPremiumCareUser()
	{
		return getIsGrandfathered1User() || getIsSubscribedUser();
	}
	
	public static boolean getIsGrandfathered2OrPremiumCareUser()
	{
		return getIsGrandfathered2User() || getIsSubscribedUser();
	}
	
	/**
	 * Same result shape as getIsSubscribedUser but without the trial-period check: in
	 * UserStateSystem it is just the stored subscription flag, otherwise true only for
	 * UserStateGold.
	 */
	public static boolean getIsSubscribedUserSimple()
	{
		  UserStateType userStateType = SettingsDal.getUserStateType(); 	  
		  if (userStateType == UserStateType.UserStateSystem)
		  {
			  return SettingsStore.getIsSubscribedUser(ShopperApp.getContext());
		  }
		  else
		  {
			  return userStateType == UserStateType.UserStateGold;
		  }
	}
	
	/**
	 * In UserStateSystem the trial check runs first. Because isTrialPeriodExpired returns true,
	 * the result is the stored subscription flag, the same as getIsSubscribedUserSimple. In any
	 * other state only UserStateGold counts.
	 */
	public static boolean getIsSubscribedUser()
	{
	  UserStateType userStateType = SettingsDal.getUserStateType(); 	  
	  if (userStateType == UserStateType.UserStateSystem)
	  {
		  // Both values are read before branching, so the store is queried even on the path that
		  // does not use the flag.
		  boolean trialPeriodExpired = isTrialPeriodExpired();
		  boolean isSubscribedUser = SettingsStore.getIsSubscribedUser(ShopperApp.getContext());
		  if (!trialPeriodExpired)
		  {
			  return true;
		  }
		  else
		  {
			  return isSubscribedUser;
		  }
	  }
	  else
	  {
		  return userStateType == UserStateType.UserStateGold;
	  }
	  
	
	}
	
	/**
	 * Stores the subscription by a time value, then calls
	 * ShopperApplicationManager.FireApplicationManager with a fixed code and zero or null
	 * arguments. The call comes after the write, so its handling runs once the new value has been
	 * handed to the store.
	 */
	public static void setIsSubscribedUser(long time)
	{
		SettingsStore.setIsSubscribedUser(time, ShopperApp.getContext());	
		ShopperApplicationManager.FireApplicationManager(-2527284134689622239L,0,0,null,null);	
	}
	
	public static boolean getIsAllowedHomeScreenAds()
	{
       return SettingsStore.getIsAllowedHomeScreenAds(ShopperApp.getContext());
	}
	
	public static void setIsAllowedHomeScreenAds(boolean isAllowedHomeScreenAds)
	{
		SettingsStore.setIsAllowedHomeScreenAds(isAllowedHomeScreenAds,ShopperApp.getContext());
	}
	
	public static boolean getIsAllowedListScreenAds()
	{
       return SettingsStore.getIsAllowedListScreenAds(ShopperApp.getContext());
	}
	
	public static void setIsAllowedListScreenAds(boolean isAllowedListScreenAds)
	{
		SettingsStore.setIsAllowedListScreenAds(isAllowedListScreenAds,ShopperApp.getContext());
	}
	
	public static boolean getIsAllowedItemDetailsScreenAds()
	{
       return SettingsStore.getIsAllowedItemDetailsScreenAds(ShopperApp.getContext());
	}
	
	public static void setIsAllowedItemDetailsScreenAds(boolean isAllowedItemDetailsScreenAds)
	{
		SettingsStore.setIsAllowedItemDetailsScreenAds(isAllowedItemDetailsScreenAds,ShopperApp.getContext());
	}
	
	public static boolean getIsAllowedListBadge()
	{
       return SettingsStore.getIsAllowedListBadge(ShopperApp.getContext());
	}
	
	public static void setIsAllowedListBadge(boolean isAllowedListBadge)
	{
		SettingsStore.setIsAllowedListBadge(isAllowedListBadge,ShopperApp.getContext());
	}
	
	public static String getWebService()
	{
		return SettingsStore.getWebService(ShopperApp.getContext());
	}
	
	/**
	 * Maps the configured web service URL to a short environment label by exact string match. Any
	 * URL that differs even slightly, such as one with a trailing slash, yields "N/A". Java's
	 * switch on a String throws NullPointerException if getWebService returns null.
	 */
	public static String getWebServiceShortened()
	{
        String urlWebService = getWebService();

        // Stays the answer whenever no case matches, since the switch has no default branch.
        String result = "N/A";
        switch (urlWebService){
            case "https://services.grocery.example":
                result = "PROD";
                break;
            case "http://qa.services.grocery.example":
                result = "QA";
                break;
            case "http://smoke.services.grocery.example":
                result = "SMOKE";
                break;
        }
        return result;
    }
	
	public static void setWebService(String url)
	{
		SettingsStore.setWebService(ShopperApp.getContext(), url);
	}
	
	public static String getPdnService()
	{
		return SettingsStore.getPdnService(ShopperApp.getContext());
	}
	
	public static void setPdnService(String url)
	{
		SettingsStore.setPdnService(ShopperApp.getContext(), url);
	}
	
	public static boolean isShowHiddenAisleInfoNeed()
	{
		return SettingsStore.isShowHiddenAisleInfoNeed(ShopperApp.getContext());
	}
	
	public static boolean isShowGoldMemberInfoNeed() 
	{
	    return SettingsStore.isShowGoldMemberInfoNeed(ShopperApp.getContext());
	}
	
	public static boolean isGoldMembershipInfoNeed() 
	{
	    return SettingsStore.isGoldMembershipInfoNeed(ShopperApp.getContext());
	}
	
	/**
	 * Reads the "delayedSleep" boolean from the default SharedPreferences of the given context,
	 * giving false when the key is absent; this value never passes through SettingsStore.
	 */
	public static boolean isDelayedSleep(Context ctx) 
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		return preferences.getBoolean("delayedSleep", false);
	}
	
	public static boolean isTrialPeriodExpiredInfoNeed()
	{
		return SettingsStore.isTrialPeriodExpiredInfoNeed(ShopperApp.getContext());
	}
	
	/**
	 * The ads type is stored per DefaultAdsScreen, so each screen value has its own entry, written
	 * by setDefaultAdsTypeForScreen.
	 */
	public static DefaultAdsType getDefaultAdsTypeForScreen(DefaultAdsScreen defaultAdsScreen)
	{
		return SettingsStore.getDefaultAdsTypeForScreen(ShopperApp.getContext(), defaultAdsScreen);
	}
	
	public static void setDefaultAdsTypeForScreen(DefaultAdsType defaultAdsType, DefaultAdsScreen defaultAdsScreen)
	{
		SettingsStore.setDefaultAdsTypeForScreen(ShopperApp.getContext(), defaultAdsType, defaultAdsScreen);
	}

	
	/**
	 * This value decides how the entitlement methods above behave. UserStateSystem makes them
	 * derive results from stored flags, and any other value is taken as the answer directly.
	 */
	public static UserStateType getUserStateType()
	{
		return SettingsStore.getUserStateType(ShopperApp.getContext());
	}
	
	public static void setUserStateType(UserStateType userStateType)
	{
		SettingsStore.setUserStateType(ShopperApp.getContext(), userStateType);
	}
	
	/**
	 * Returns a boxed Boolean, which getIsGrandfathered1User checks for null before unboxing; the
	 * setter also accepts a boxed value.
	 */
	public static Boolean getIsOldUpgrade1()
	{
		return SettingsStore.getIsOldUpgrade1(ShopperApp.getContext());
	}
	
	public static void setIsOldUpgrade1(Boolean value)
	{
		SettingsStore.setIsOldUpgrade1(value, ShopperApp.getContext());
	}
	
	/**
	 * A presence test for the tier-2 status, separate from getIsOldUpgrade2, whose result the
	 * grandfather check compares against two enum values.
	 */
	public static boolean hasOldUpgrade2()
	{
		return SettingsStore.hasOldUpgrade2(ShopperApp.getContext());
	}
	
	public static UserStatusState getIsOldUpgrade2()
	{
		return SettingsStore.getIsOldUpgrade2(ShopperApp.getContext());
	}
	
	public static void setIsOldUpgrade2(UserStatusState isOldUpgrade2)
	{
		SettingsStore.setIsOldUpgrade2(isOldUpgrade2, ShopperApp.getContext());
	}
	
	public static int getShopperCurrentlySavedVersion()
	{
		return SettingsStore.getShopperCurrentlySavedVersion(ShopperApp.getContext());
	}
	
	public static void setShopperCurrentlySavedVersion(int version)
	{
		SettingsStore.setShopperCurrentlySavedVersion(version, ShopperApp.getContext());
	}
	
	/**
	 * Fallback used by getIsGrandfathered1User when the stored tier-1 flag is not true; the result
	 * comes from UserInfoDal, not the settings store.
	 */
	public static boolean isOldUser1() 
	{
		return UserInfoDal.isOldUser();
	}
	
	/**
	 * Fallback used by getIsGrandfathered2User when the stored tier-2 status is neither
	 * grandfather value.
	 */
	public static boolean isOldUser2() 
	{
		return UserInfoDal.isGrandfathered2ServerUpgrade();
	}
	
	/**
	 * Returns the constant true without reading any setting, which makes getIsSubscribedUser rely
	 * on the stored subscription flag in UserStateSystem.
	 */
	public static boolean isTrialPeriodExpired()
	{
		return true;
	}
	
	public static Boolean getIsMultipleItems()
	{
		return SettingsStore.getIsMultipleItems(ShopperApp.getContext());
	}
	
	/**
	 * The setter takes a primitive boolean, while getIsMultipleItems returns a boxed Boolean.
	 */
	public static void setIsMultipleItems(boolean isMultipleItems)
    {
		SettingsStore.setIsMultipleItems(isMultipleItems, ShopperApp.getContext());
	}
	
	public static boolean getIsShowGuidingStarsEnable()
	{
		return SettingsStore.getIsShowGuidingStarsEnable(ShopperApp.getContext());
	}
	
	public static void setIsShowGuidingStarsEnable(boolean isShowGuidingStarsEnable)
	{
		SettingsStore.setIsShowGuidingStarsEnable(isShowGuidingStarsEnable, ShopperApp.getContext());
	}
	
	public static boolean isShowCheckItemInfoNeed()
	{
		return SettingsStore.isShowCheckItemInfoNeed(ShopperApp.getContext());
	}
	
	public static void setLastRecipeName(String mRecipeName)
	{
		SettingsStore.setLastRecipeName(mRecipeName, ShopperApp.getContext());
	}
	
	public static String getLastRecipeName()
	{
		return SettingsStore.getLastRecipeName(ShopperApp.getContext());
	}
	
	public static boolean isMultipleEntryInfoNeed()
	{
		return SettingsStore.isMultipleEntryInfoNeed(ShopperApp.getContext());
	}
	
	/**
	 * Read and written through SettingsStore like the other flags; nothing in this class acts on
	 * the value.
	 */
	public static boolean getCreateDebugFile()
	{
		return SettingsStore.getCreateDebugFile(ShopperApp.getContext());
	}
	
	public static void setCreateDebugFile(boolean createDebugFile)
	{
		SettingsStore.setCreateDebugFile(createDebugFile, ShopperApp.getContext());
	}
}
