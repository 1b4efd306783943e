/*
 * Ad screen identifiers with integer codes 0 to 6.
 */
package com.ValsaRel.common.beans.enums;

public enum DefaultAdsScreen {


	AdsScreenLOI(0), AdsScreenProductCatalog(1), AdsScreenProductSearch(2), 
	AdsScreenProductDetails(3), AdsScreenLOL(4), AdsScreenHome(5), AdsScreenBarcode(6);

	private int value;

	DefaultAdsScreen(int value) {
		this.value = value;
	}

	/**
	 * Linear scan over values(); returns the constant whose code matches, or null, e.g. getEnum(7)
	 * is null.
	 */
	public static DefaultAdsScreen getEnum(int value) {
		for (DefaultAdsScreen en : DefaultAdsScreen.values())
			if (en.getValue() == value)
				return en;
		return null;
	}

	public int getValue() {
		return value;
	}

}
