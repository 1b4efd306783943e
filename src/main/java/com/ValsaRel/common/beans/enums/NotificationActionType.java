/*
 * Integer codes for notification actions, with fromString mapping an action string to one of them
 * by case-sensitive substring checks tried in a fixed order.
 */
package com.ValsaRel.common.beans.enums;

public class NotificationActionType {

	public static final int NotificationActionTypeNone = 0;
	public static final int NotificationActionTypeShare = 1;
	public static final int NotificationActionTypeUpdate = 2;
	public static final int NotificationActionTypeUnshare = 3;	
	public static final int NotificationActionTypeFeatureRecipe = 4;
	public static final int NotificationActionTypeInAppPurchase = 5;
	public static final int NotificationActionTypeStores = 7;
	public static final int NotificationActionTypeOpenScreen = 98;
	public static final int NotificationActionTypeWebURL = 99;

	private static String TYPE_NONE = "none";
	private static String TYPE_SHARE = "share";
	private static String TYPE_OPEN_SCREEN = "openScreen";
	private static String TYPE_UNSHARE = "unshare";
	private static String TYPE_UPDATE = "update";
	private static String TYPE_IN_APP_PURCHASE = "InAppPurchase";
	private static String TYPE_FEATURE_RECIPE = "featureRecipe";
	private static String TYPE_IN_WEB_URL = "WebURL";
	private static String TYPE_STORES = "stores";

	public static int fromString(String typeString) {

		// Returned unchanged, as 0, when no substring below matches.
		int type = NotificationActionType.NotificationActionTypeNone;

		// "unshare" contains "share", so it must not be taken for a share
		if (typeString.contains(TYPE_SHARE) && !typeString.contains(TYPE_UNSHARE)) {
			type = NotificationActionTypeShare;
		}
		else if (typeString.contains(TYPE_UPDATE)) {
			type = NotificationActionTypeUpdate;
		}
		else if (typeString.contains(TYPE_UNSHARE)) {
			// Reached for a string like "unshare" because the share test above excludes anything
			// containing unshare.
			type = NotificationActionTypeUnshare;
		}
		else if (typeString.contains(TYPE_FEATURE_RECIPE)) {
			type = NotificationActionTypeFeatureRecipe;
		}
		else if (typeString.contains(TYPE_IN_APP_PURCHASE)) {
			type = NotificationActionTypeInAppPurchase;
		}
		else if (typeString.contains(TYPE_IN_WEB_URL)) {
			type = NotificationActionTypeWebURL;
		}
		else if (typeString.contains(TYPE_STORES)) {
			type = NotificationActionTypeStores;
		}
		else if (typeString.contains(TYPE_OPEN_SCREEN)) {
			type = NotificationActionTypeOpenScreen;
		}
		// The first matching test wins; a null typeString throws NullPointerException at the first
		// contains call.
		return type;
	}

}
