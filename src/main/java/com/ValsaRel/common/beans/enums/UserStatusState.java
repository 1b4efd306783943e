/*
 * User status values coded 0 to 2; getEnum returns the matching constant by linear scan, or null
 * for any other code.
 */
package com.ValsaRel.common.beans.enums;

public enum UserStatusState {

	StatusStateNew(0), StatusStateGrandfather1(1), StatusStateGrandfather2(2);

	private int value;

	UserStatusState(int value) {
		this.value = value;
	}

	public static UserStatusState getEnum(int value) {
		for (UserStatusState en : UserStatusState.values())
			if (en.getValue() == value)
				return en;
		return null;
	}

	public int getValue() {
		return value;
	}

}
