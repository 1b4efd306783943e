/*
 * String names of ad zones; each value equals its constant's name.
 */
package com.ValsaRel.common.beans.enums;

public class AdZones {
	
	public static final String BrowseBanner = "BrowseBanner";
	public static final String InList = "InList";
	public static final String SearchBanner = "SearchBanner";	
}
