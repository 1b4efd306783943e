package com.ValsaRel.common.beans.enums;

/**
 * The value is what the database stores; the title tells the types apart in comparisons.
 */
public enum CouponType {

	NONE(0, "none"), CURRENCY(2, "currency"), PERCENT(1, "percent");

	private int value;
	private String title;

	CouponType(int value, String title) {
		this.value = value;
		this.title = title;
	}

	public int getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Any value not listed gives NONE.
	 */
	public static CouponType getCouponType(int value) {
		for (CouponType type : CouponType.values())
			if (type.value == value)
				return type;
		return NONE;
	}
}
