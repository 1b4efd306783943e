/*
 * Holds three mutable static values shared across the process, all starting at zero.
 */
package com.VelleLin.Shopper.utils;

public class DeviceInfoDetails {
	public static int definedDisplayWidth;
	public static int definedDisplayHeight;
	public static long lastSyncAllList;
	
}
