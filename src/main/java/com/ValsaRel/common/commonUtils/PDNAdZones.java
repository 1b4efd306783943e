/*
 * Each constant is a plain string compared by value. Every value is its field's name with the
 * first letter capitalized, so a new zone should follow the same rule.
 */
package com.ValsaRel.common.commonUtils;

/**
 * App zone names handed to PDNAdSpec.setAppZone, one per screen and ad kind.
 */
public class PDNAdZones {

	/**
	 * The home screen has only this large zone.
	 */
	public static final String inHomeScreenLargeZone = "InHomeScreenLargeZone";
	/**
	 * The browse and search screens each have a banner zone and an in-list zone.
	 */
	public static final String inBrowseScreenBannerAdsScreenZone = "InBrowseScreenBannerAdsScreenZone";
	public static final String inBrowseScreenInListAdsScreenZone = "InBrowseScreenInListAdsScreenZone";
	public static final String inSearchScreenBannerAdsScreenZone = "InSearchScreenBannerAdsScreenZone";
	public static final String inSearchScreenInListAdsScreenZone = "InSearchScreenInListAdsScreenZone";
	/**
	 * The items list screen has four zones: text, banner, large banner and in-list.
	 */
	public static final String inListOfItemsTextAdsScreenZone = "InListOfItemsTextAdsScreenZone";
	public static final String inListOfItemsBannerAdsScreenZone = "InListOfItemsBannerAdsScreenZone";
	public static final String inListOfItemsBannerAdsLargeAdZone = "InListOfItemsBannerAdsLargeAdZone";
	public static final String inListOfItemsInListAdsScreenZone = "InListOfItemsInListAdsScreenZone";
	/**
	 * Item details has a screen zone, a large zone and an in-list zone.
	 */
	public static final String inItemDetailsScreenZone = "InItemDetailsScreenZone";
	/**
	 * Unlike its siblings, this field name already starts with a capital, and its value equals the
	 * name unchanged.
	 */
	public static final String InItemDetailsLargeZone = "InItemDetailsLargeZone";
	public static final String inItemDetailsInListAdsScreenZone = "InItemDetailsInListAdsScreenZone";
}
