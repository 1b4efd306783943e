/*
 * Ad display kinds with integer codes 0 to 4, plus AdsTypeNone at 99.
 */
package com.ValsaRel.common.beans.enums;

public enum DefaultAdsType {

	AdsTypeDefault(0), AdsTypeSmallBanner(1), AdsTypeText(2), AdsTypeList(3), 
	AdsTypeBigBanner(4), AdsTypeNone(99);

	private int value;

	DefaultAdsType(int value) {
		this.value = value;
	}

	/**
	 * Returns null for any code without a constant, such as 5 through 98.
	 */
	public static DefaultAdsType getEnum(int value) {
		for (DefaultAdsType en : DefaultAdsType.values())
			if (en.getValue() == value)
				return en;
		return null;
	}

	public int getValue() {
		return value;
	}

}
