/*
 * Static helpers for the shopping app's screens: they choose an ad type and ad zone for each
 * screen, turn settings enums into localized labels, and check catalog items against the app's
 * lists. The catalog checks read data through DB2Dal and ProductCatalogDal, and the ad type choice
 * reads SettingsDal. The rest builds and shows a one-button alert dialog, picks a preferred email
 * account, reads the package version, shows or hides the supporter badge, hides the keyboard and
 * checks connectivity. No state is kept between calls, so the methods can be called in any order.
 */
package com.VelleLin.Shopper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.VelleLin.pdn.common.PDNAdsSettings;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.UserShortDetails;
import com.ValsaRel.common.beans.enums.CartOrganizationType;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.beans.enums.FirstLoadingScreenType;
import com.ValsaRel.common.beans.enums.ListOrganizationType;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.PDNAdZones;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ShopperUtilities {

	/**
	 * The per-screen setting from SettingsDal wins unless it is AdsTypeDefault, which hands the
	 * choice to the PDN style. For example, a setting of AdsTypeDefault with PDNAdStyleInList
	 * gives AdsTypeList, while a setting of AdsTypeText stays AdsTypeText whatever the style.
	 */
	public static DefaultAdsType getProcessedAdsTypeForScreen(
                                                              DefaultAdsScreen screenType,
                                                              PDNAdStyle adStyle) {
		DefaultAdsType defaultAdType = SettingsDal
				.getDefaultAdsTypeForScreen(screenType);
		if (defaultAdType == DefaultAdsType.AdsTypeDefault) {
			defaultAdType = getDefaultAdsTypeBasedOnPdnAdStyle(adStyle);
		}
		return defaultAdType;
	}

	/**
	 * The result depends only on adStyle, and screenType is not read.
	 */
	public static DefaultAdsType getServerAdsTypeForScreen(
                                                           DefaultAdsScreen screenType,
                                                           PDNAdStyle adStyle) {
		return getDefaultAdsTypeBasedOnPdnAdStyle(adStyle);
	}
	
	/**
	 * Any style not matched below, including null, leaves the starting value AdsTypeNone.
	 */
	public static DefaultAdsType getDefaultAdsTypeBasedOnPdnAdStyle(
                                                                    PDNAdStyle adStyle) {
		DefaultAdsType defaultAdType = DefaultAdsType.AdsTypeNone;
		if (adStyle == PDNAdStyle.PDNAdStyleInText) {
			defaultAdType = DefaultAdsType.AdsTypeText;
		} else if (adStyle == PDNAdStyle.PDNAdStyleInList) {
			defaultAdType = DefaultAdsType.AdsTypeList;
		} else if (adStyle == PDNAdStyle.PDNAdStyleInSmallBanner) {
			defaultAdType = DefaultAdsType.AdsTypeSmallBanner;
		} else if (adStyle == PDNAdStyle.PDNAdStyleInBigBanner) {
			defaultAdType = DefaultAdsType.AdsTypeBigBanner;
		} else if (adStyle == PDNAdStyle.PDNAdStyleNoBanner) {
			defaultAdType = DefaultAdsType.AdsTypeNone;
		}
		return (defaultAdType);
	}

	/**
	 * The barcode screen and any screen not listed get the empty zone "". Home, LOL, catalog and
	 * search screens all share the browse-screen zone.
	 */
	public static String getZoneForScreen(DefaultAdsScreen screenType) {
		String zone = "";
		switch (screenType) {
		case AdsScreenBarcode:
			break;
		case AdsScreenHome:
			zone = PDNAdZones.inBrowseScreenInListAdsScreenZone;
			break;
		case AdsScreenLOI:
			zone = PDNAdZones.inListOfItemsInListAdsScreenZone;
			break;
		case AdsScreenLOL:
			zone = PDNAdZones.inBrowseScreenInListAdsScreenZone;
			break;
		case AdsScreenProductCatalog:
			zone = PDNAdZones.inBrowseScreenInListAdsScreenZone;
			break;
		case AdsScreenProductDetails:
			zone = PDNAdZones.inItemDetailsInListAdsScreenZone;
			break;
		case AdsScreenProductSearch:
			zone = PDNAdZones.inBrowseScreenInListAdsScreenZone;
			break;
		default:
		}
		return zone;
	}

	/**
	 * Returns "N/A" for screens with no case here. The ProductSearch case has no break, but it
	 * only falls into an empty default, so its title is kept.
	 */
	public static String getShortDescriptionForScreen(Context context,
                                                      DefaultAdsScreen screenType) {
		String shortDescription = "N/A";
		switch (screenType) {
		case AdsScreenBarcode:
			shortDescription = context.getResources().getString(
					R.string.defaultAdsTypeBarcodeScannerShortTitle);
			break;
		case AdsScreenHome:
			shortDescription = context.getResources().getString(
					R.string.defaultAdsTypeHomeShortTitle);
			break;
		case AdsScreenLOI:
			shortDescription = context.getResources().getString(
					R.string.defaultAdsTypeLOIShortTitle);
			break;
		case AdsScreenLOL:
			shortDescription = context.getResources().getString(
					R.string.defaultAdsTypeLOLShortTitle);
			break;
		case AdsScreenProductCatalog:
			shortDescription = context.getResources().getString(
					R.string.defaultAdsTypeProductCatalogShortTitle);
			break;
		case AdsScreenProductDetails:
			shortDescription = context.getResources().getString(
					R.string.defaultAdsTypeProductDetailsShortTitle);
			break;
		case AdsScreenProductSearch:
			shortDescription = context.getResources().getString(
					R.string.defaultAdsTypeProductSearchShortTitle);
		default:
		}
		return shortDescription;
	}

	/**
	 * The style comes from the PDN settings for this screen's zone, so a screen mapped to "" gets
	 * whatever PDNAdsSettings returns for that empty zone.
	 */
	public static PDNAdStyle getAdStyleForScreen(DefaultAdsScreen screenType) {
		return PDNAdsSettings
				.getAdStyleForZone(getZoneForScreen(screenType));
	}

	/**
	 * Returns null when context is null or the type is unmatched. The short variant below returns
	 * "N/A" in those cases instead, so callers must handle null here.
	 */
	public static String stringForDefaultAdsType(Context context,
                                                 DefaultAdsType defaultAdsType) {
		if (context != null) {
			switch (defaultAdsType) {
			case AdsTypeBigBanner:
				return context.getResources().getString(
						R.string.bannerBigAdsWord);
			case AdsTypeDefault:
				return context.getResources().getString(
						R.string.defaultAdsWord);
			case AdsTypeList:
				return context.getResources().getString(
						R.string.nativeListAdsWord);
			case AdsTypeNone:
				return context.getResources()
						.getString(R.string.noAdsWord);
			case AdsTypeSmallBanner:
				return context.getResources().getString(
						R.string.bannerSmallAdsWord);
			case AdsTypeText:
				return context.getResources()
						.getString(R.string.textAdsWord);
			default:
				return null;
			}
		}
		return null;
	}
	
	public static String getShortStringForDefaultAdsType(Context context,
                                                         DefaultAdsType defaultAdsType) {
		String result = "N/A";
		if (context != null) {
			switch (defaultAdsType) {
			case AdsTypeBigBanner:
				result = context.getResources().getString(
						R.string.bannerBigAdsShort);
				break;
			case AdsTypeDefault:
				result = context.getResources()
						.getString(R.string.defaultAdsShort);
				break;
			case AdsTypeList:
				result = context.getResources().getString(
						R.string.nativeListAdsShort);
				break;
			case AdsTypeNone:
				result = context.getResources().getString(
						R.string.noAdsShort);
				break;
			case AdsTypeSmallBanner:
				result = context.getResources().getString(
						R.string.bannerSmallAdsShort);
				break;
			case AdsTypeText:
				result = context.getResources().getString(
						R.string.textAdsShort);
				break;
			default:
				break;
			}			
		}
		return result;
	}

	public static String getStringForListOrganizationType(Context context,
                                                          ListOrganizationType listOrgType) {
		String listTypeTitle = "N/A";
		if (context != null) {
			switch (listOrgType) {
			case AisleOrder:
				listTypeTitle = context.getResources().getString(
						R.string.aisleOrderTitle);
				break;
			case AlphaOrder:
				listTypeTitle = context.getResources().getString(
						R.string.alphabeticTitle);
				break;
			case ManualOrder:
				listTypeTitle = context.getResources().getString(
						R.string.manualOrderTitle);
				break;
			case LastModifiedOrder:
				listTypeTitle = context.getResources().getString(
						R.string.lastModifiedTitle);
				break;
			default:
				return listTypeTitle;
			}
		}
		return listTypeTitle;
	}

	/**
	 * Only AisleOrder and AlphaOrder have labels, and every other cart type gives "N/A".
	 * AlphaOrder falls into default, which just breaks, so its label is kept.
	 */
	public static String getStringForCartOrganizationType(Context context,
                                                          CartOrganizationType cartOrgType) {
		String result = "N/A";
		if (context != null) {
			switch (cartOrgType) {
			case AisleOrder:
				result = context.getResources().getString(
						R.string.aisleOrderTitle);
				break;
			case AlphaOrder:
				result = context.getResources().getString(
						R.string.alphabeticTitle);
			default:
				break;
			}
		}
		return result;
	}

	public static String getStringForFirstLoadingScreenType(Context context,
                                                            FirstLoadingScreenType firstLoadingScreenType) {
		String result = "N/A";
		if (context != null) {
			switch (firstLoadingScreenType) {
			case FirstLoadCurrentListScreen:
				result = context.getResources().getString(
						R.string.currentListLabel);
				break;
			case FirstLoadHomeScreen:
				result = context.getResources().getString(
						R.string.homeScreenLabel);
				break;
			case FirstLoadListsScreen:
				result = context.getResources().getString(
						R.string.listsLabel);
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Lists are matched by item name, not ID, so an item with a null or empty name is never
	 * restricted. A non-owned list counts unless its shared state is 4 and it is unmanaged. For
	 * example, a shared list in state 4 that is managed counts, and the same list unmanaged is
	 * skipped.
	 */
	public static boolean isItemOnSomeNonEditableSharedList(ProductCatalogItem item) {
		boolean result = false;
		if ((item != null) && (item.getItemName() != null)
				&& (!item.getItemName().isEmpty())) {
			for (ListObj list : DB2Dal.getLists()) {
				if (list.isInList(item.getItemName())) {
					// item from aisle found on some list, now
					// check if this list is owned list or not
					if (list.isOwnedList()) {
						continue;
					}
					// shared state 4 only counts when the list is managed
					if ((list.getSharedState() != 4)
                            || (list.getIsManaged())) {
                        result = true;
						break;
                    }
				}
			}
		}
		return result;
	}

	/**
	 * Walks the section tree depth first through ProductCatalogDal and stops at the first
	 * restricted leaf or sub-section. Input that is not a section, or a section with no children,
	 * gives false.
	 */
	public static boolean doesAisleContainsAnyRestrictedItem(ProductCatalogItem item) {
		boolean result = false;
		if ((item != null) && (item.getIsSection())) {
			Vector<ProductCatalogItem> allItems = ProductCatalogDal
					.getSubStructureForCatalogID(item.getCatalogItemID());
			if ((allItems != null) && (allItems.size() > 0)) {
				for (ProductCatalogItem subItem : allItems) {
					if (subItem.getIsSection()) {
						boolean isRestrictedChild = doesAisleContainsAnyRestrictedItem(subItem);
						if (isRestrictedChild) {
							result = true;
							break;
						}
					} else {
						boolean isRestrictedItem = isItemOnSomeNonEditableSharedList(subItem);
						if (isRestrictedItem) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing for a null context.
	 */
	public static void showAlertDialog(Context context, String text,
			String title) {
		if (context != null) {
			Dialog dialog = getAlertDialog(context, text, title);
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	/**
	 * Same dialog with an empty title.
	 */
	public static Dialog getAlertDialog(Context context, String text) {
		return getAlertDialog(context, text, "");
	}

	/**
	 * The dialog has one button: the left button is hidden and the right one reads OK and cancels
	 * the dialog. Null text or title is shown as an empty string. The caller must still call
	 * show(), and a null context gives null.
	 */
	public static Dialog getAlertDialog(Context context, String text,
			String title) {
		if (context != null) {
			final Dialog dialog = new Dialog(context,
					R.style.full_screen_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.custom_alert_dialog);
			TextView dialogTextView = (TextView) dialog
					.findViewById(R.id.alert_dialog_text);
			TextView dialogTitleView = (TextView) dialog
					.findViewById(R.id.alert_dialog_title);
			if (text != null) {
				dialogTextView.setText(text);
			} else {
				dialogTextView.setText("");
			}
			if (title != null) {
				dialogTitleView.setText(title);
			} else {
				dialogTitleView.setText("");
			}
			Button leftButton = ((Button) dialog
					.findViewById(R.id.left_button));
			Button rightButton = (Button) dialog
					.findViewById(R.id.right_button);
			leftButton.setVisibility(View.GONE);
			rightButton.setText(context.getResources().getString(
					R.string.stringOk));

			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			return dialog;
		}
		return null;
	}

	/**
	 * Null or empty input is rejected before the platform email pattern is applied, and that
	 * pattern must match the whole string.
	 */
	public static boolean isValidEmailAddress(CharSequence emailToValidate) {
		if (TextUtils.isEmpty(emailToValidate)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(emailToValidate).matches();
		}
	}
	
	public static String getGoogleEmailIfExist(List<String> emailsOnDevice) {
		String finalEmailAddressToReturn = "";
		if (emailsOnDevice != null && emailsOnDevice.size() > 0) {				
			for (String email : emailsOnDevice) {
				if (isValidEmailAddress(email)) {
					if (email.contains("@gmail.com")) {
						finalEmailAddressToReturn = email;
						break;
					} else {
						if (TextUtils.isEmpty(finalEmailAddressToReturn)) {
							finalEmailAddressToReturn = email;
						}
					}
				}
			}	
		}	
		return finalEmailAddressToReturn;
	}
	
	/**
	 * Same preference as getGoogleEmailIfExist, but applied to account records: null entries and
	 * invalid emails are skipped, and the result is null when nothing qualifies.
	 */
	public static UserShortDetails getGoogleAccountDetails(List<UserShortDetails> accountsOnDevice) {
		UserShortDetails finalDetailsAddressToReturn = null;
		if (accountsOnDevice != null && accountsOnDevice.size() > 0) {				
			for (UserShortDetails details : accountsOnDevice) {
				if (details != null) {
					if (isValidEmailAddress(details.getEmail())) {
						if (details.getEmail().contains("@gmail.com")) {
							finalDetailsAddressToReturn = details;
							break;
						} else {
							if (finalDetailsAddressToReturn == null) {
								finalDetailsAddressToReturn = details;
							}
						}
					}
				}
			}	
		}	
		return finalDetailsAddressToReturn;
	}	

	/**
	 * Always returns a new empty list, so getGoogleEmailIfExist gives "" when fed its result.
	 */
	public static List<String> getEmailAccountsOnDevice() {
		List<String> emailsOnDevice = new ArrayList<String>();
		return (emailsOnDevice);
	}
	
	/**
	 * Checks the item and then its ancestors one by one, stopping at the first invisible one, at a
	 * null parent, or after 10 items. Because count is tested before it is incremented, at most
	 * the item plus 9 ancestors are checked; a hidden 11th level reports false. The item itself
	 * must not be null.
	 */
	public static boolean isItemOrParentsHidden(ProductCatalogItem item) {
		boolean result = false;
		ProductCatalogItem currentItem = item;
		int count = 0;
		while (true) {
			if ((count >= 10) || (result)) {
				break; // hopefully there is no structure with more than
						// 10 levels and we don't want to get into
						// infinite cycle :-(
			}
			count += 1;
			if (currentItem.getIsInvisible()) {
				result = true;
			}
			currentItem = ProductCatalogDal.getParentCategoryItem(currentItem
					.getCatalogItemID());
			if (currentItem == null) {
				break;
			}
		}
		return result;
	}

	/**
	 * Any failure, such as the package not being found, is swallowed and returns "".
	 */
	public static String getVersionName(Context context) {
		String result = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			result = info.versionName;
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Failures are swallowed and return 0.
	 */
	public static int getVersionCode(Context context) {
		int result = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			result = info.versionCode;
		} catch (Exception ex) {
		}
		return result;
	}
	
	/**
	 * For example, name "2.1" with code 21 gives "2.1 (21)". If both lookups fail, the result is "
	 * (0)".
	 */
	public static String getVersionFormatted(Context context) {
		return String.format("%s (%d)", getVersionName(context), getVersionCode(context));
	}

	/**
	 * IDs -97 and -96 are fixed for any item. IDs -92, -98 and -95 count only when the item is a
	 * parent root, and a null item is never fixed.
	 */
	public static boolean isFixedListItem(ProductCatalogItem item) {
		boolean result = false;
		if (item != null) {
			long itemId = item.getCatalogItemID();
			if ((itemId == -97L)
					|| (itemId == -96L)
					|| (item.getIsParentRoot() && (itemId == -92L))
					|| (item.getIsParentRoot() && (itemId == -98L))
					|| (item.getIsParentRoot() && (itemId == -95L))) {
				result = true;
			}
		}
		return result;
	}	

	/**
	 * Only the ID is set on a fresh item, so the parent-root cases depend on that new item's
	 * default value for getIsParentRoot.
	 */
	public static boolean isFixedCatalogItemId(long catalogItemId) {
		ProductCatalogItem item = new ProductCatalogItem();
		item.setCatalogItemID(catalogItemId);
		return isFixedListItem(item);
	}

	/**
	 * The badge is returned only while the Grandfathered1-or-premium flag is false. Otherwise, or
	 * for a null context, the result is null, so callers must handle null.
	 */
	public static Drawable getGoldSupporterDrawableGrandfather1Premium(Context context) {
		Drawable result = null;
		if (context != null) {
			if (!SettingsDal.getIsGrandfathered1OrPremiumCareUser()) {
				result = context.getResources().getDrawable(R.drawable.supporter_badge);
			}
		}
		return result;
	}	
	
	/**
	 * Same as above, but gated on the Grandfathered2-or-premium flag.
	 */
	public static Drawable getGoldSupporterDrawableGrandfather2Premium(Context context) {
		Drawable result = null;
		if (context != null) {
			if (!SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
				result = context.getResources().getDrawable(R.drawable.supporter_badge);
			}
		}
		return result;
	}
	/**
	 * Gated on the subscribed-user flag alone.
	 */
	public static Drawable getGoldSupporterDrawableForSubscriberOnly(Context context) {
		Drawable result = null;
		if (context != null) {
			if (!SettingsDal.getIsSubscribedUser()) {
				result = context.getResources().getDrawable(R.drawable.supporter_badge);
			}
		}
		return result;
	}
	
	public static boolean isStoresAisleOrderFunctionalityAllowed() {
		return SettingsDal.getIsSubscribedUser();
	}	
	
	/**
	 * Needs a focused view for its window token, so it does nothing when no view has focus. Any
	 * exception is logged at level 1 rather than thrown.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			if ((activity != null) && (activity.getCurrentFocus() != null)) {		     
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
		catch (Exception ex) {
			Logger.log("ShopperUtilities.hideKeyboard() error: " + ex.getMessage(), 1);
		}
	}	
	
    /**
     * True when any network whose type name is WIFI or MOBILE (case-insensitive) reports
     * connected. Networks with other type names are ignored, and context must not be null.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = conMan.getAllNetworkInfo();
        for (NetworkInfo netInf : netInfo) {
            if (netInf.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInf.isConnected()) {
                    wifiAvailable = true;
                }
            }
            if (netInf.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInf.isConnected()) {
                    mobileAvailable = true;
                }
            }
        }

        if (wifiAvailable || mobileAvailable) {
            result = true;
        }
        return result;
    }
}
