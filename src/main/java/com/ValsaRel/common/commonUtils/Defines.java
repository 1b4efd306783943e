/*
 * Holds one static accessor returning a fixed analytics key string.
 */
package com.ValsaRel.common.commonUtils;

public class Defines {

	//event logging (analytics)
	public static String FLURRY_API_ID() {
		return "YOUR_FLURRY_API_KEY";
	}
}
