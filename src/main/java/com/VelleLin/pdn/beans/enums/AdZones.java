package com.VelleLin.pdn.beans.enums;

/**
 * These exact strings are the zone names, so renaming one renames the zone.
 */
public class AdZones
{
	//The names assigned to each of the banner ad zones.
	public static final String SearchBanner = "SearchBanner";
	public static final String BrowseBanner = "BrowseBanner";
	public static final String InList = "InList";
}
