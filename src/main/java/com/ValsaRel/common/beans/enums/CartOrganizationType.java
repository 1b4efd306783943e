/*
 * Cart ordering modes mapped to stored integers; getEnum scans all constants and returns null for
 * an unknown value, e.g. 2.
 */
package com.ValsaRel.common.beans.enums;

public enum CartOrganizationType {

	AisleOrder(0), AlphaOrder(1);

	private int value;

	CartOrganizationType(int value) {
		this.value = value;
	}

	public static CartOrganizationType getEnum(int value) {
		for (CartOrganizationType en : CartOrganizationType.values())
			if (en.getValue() == value)
				return en;
		return null;
	}

	public int getValue() {
		return value;
	}

}
