/*
 * Error categories with codes 0 to 3; getEnum returns the matching constant by linear scan, or
 * null when none matches.
 */
package com.ValsaRel.common.beans.enums;

public enum FacebookErrorType {

	GeneralError(0), FatalError(1), NonFatalError(2), ConnectionIssuesError(3);

	private int value;

	FacebookErrorType(int value) {
		this.value = value;
	}

	public static FacebookErrorType getEnum(int value) {
		for (FacebookErrorType en : FacebookErrorType.values())
			if (en.getValue() == value)
				return en;
		return null;
	}

	public int getValue() {
		return value;
	}

}
