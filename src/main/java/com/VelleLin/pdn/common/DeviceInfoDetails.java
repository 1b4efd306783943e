/*
 * Process-wide static display size and last full-list sync time, each zero until something assigns
 * it.
 */
package com.VelleLin.pdn.common;

public class DeviceInfoDetails {
    public static int definedDisplayWidth;
    public static int definedDisplayHeight;
	public static long lastSyncAllList=0;
}
