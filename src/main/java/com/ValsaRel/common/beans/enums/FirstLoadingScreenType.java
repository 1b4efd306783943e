/*
 * Choices of the first screen to load, coded 0 to 2; getEnum(3) or any other unknown code returns
 * null.
 */
package com.ValsaRel.common.beans.enums;

public enum FirstLoadingScreenType {

	FirstLoadHomeScreen(0), FirstLoadListsScreen(1), FirstLoadCurrentListScreen(2);

	private int value;

	FirstLoadingScreenType(int value) {
		this.value = value;
	}

	public static FirstLoadingScreenType getEnum(int value) {
		for (FirstLoadingScreenType en : FirstLoadingScreenType.values())
			if (en.getValue() == value)
				return en;
		return null;
	}

	public int getValue() {
		return value;
	}

}
