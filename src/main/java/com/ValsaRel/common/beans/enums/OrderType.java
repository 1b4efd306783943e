/*
 * Integer ordering codes 0, 2, 3 and 4; no constant takes 1.
 */
package com.ValsaRel.common.beans.enums;

public class OrderType {

	public static final int ORDER_TYPE_USER = 0;
	public static final int ORDER_TYPE_ALPHA = 2;
	public static final int ORDER_TYPE_LAST_MODIFIED = 4;
	public static final int ORDER_TYPE_AISLE = 3;
}
