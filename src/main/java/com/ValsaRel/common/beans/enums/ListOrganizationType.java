/*
 * List ordering modes coded 0 to 3; getEnum scans values() and returns null for unmatched codes
 * such as 4.
 */
package com.ValsaRel.common.beans.enums;

public enum ListOrganizationType {

	AisleOrder(0), AlphaOrder(1), ManualOrder(2), LastModifiedOrder(3);

	private int value;

	ListOrganizationType(int value) {
		this.value = value;
	}

	public static ListOrganizationType getEnum(int value) {
		for (ListOrganizationType en : ListOrganizationType.values())
			if (en.getValue() == value)
				return en;
		return null;
	}

	public int getValue() {
		return value;
	}

}
