/*
 * User states coded 0 to 4.
 */
package com.ValsaRel.common.beans.enums;

public enum UserStateType {

	UserStateSystem(0), UserStateNew(1), UserStateGrandfather1(2), UserStateGold(3), UserStateGrandfather2(4);

	private int value;

	UserStateType(int value) {
		this.value = value;
	}

	/**
	 * Linear scan over values(); returns null when no constant has the code.
	 */
	public static UserStateType getEnum(int value) {
		for (UserStateType en : UserStateType.values())
			if (en.getValue() == value)
				return en;
		return null;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Maps codes 0 to 4 to "List 1" to "List 5", so the label number is the code plus one, e.g. 3
	 * gives "List 4".
	 */
	public String getName() {
		
		if (value == 0)
			return "List 1";
		else if (value == 1)
			return "List 2";
		else if (value == 2)
			return "List 3";
		else if (value == 3)
			return "List 4";
		else if (value == 4)
			return "List 5";
		return "";

	}

}
