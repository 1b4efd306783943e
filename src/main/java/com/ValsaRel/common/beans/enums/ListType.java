/*
 * List kinds coded as powers of two (1, 2, 8, 16).
 */
package com.ValsaRel.common.beans.enums;

public class ListType {

	public static final int SimpleList = 1;
	public static final int Checklist = 2;
	public static final int Template = 8;
	public static final int Recipe = 16;

	/**
	 * 17 is 16 + 1, the Recipe and SimpleList bits together.
	 */
	public static final int ListTypeAll = 17;
}
