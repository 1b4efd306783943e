/*
 * Builds DeviceInfo records from a readable device model, the OS release string and a UID that
 * SettingsStore reads through the PDN context. The usage and ads variants differ only in which
 * stored UID they read.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.DeviceInfo;
import com.VelleLin.pdn.store.SettingsStore;

public class DeviceInfoManager {
    public static DeviceInfo getUsageDeviceInfo() {
        String deviceName = DeviceInfoManager.getDeviceModel();
        String osVersion = android.os.Build.VERSION.RELEASE;
        String uid = SettingsStore.getUsageUID(PDN.getContext());
        return new DeviceInfo(deviceName, osVersion, uid);
    }

    public static DeviceInfo getAdsDeviceInfo() {
        String deviceName = DeviceInfoManager.getDeviceModel();
        String osVersion = android.os.Build.VERSION.RELEASE;

        String uid = SettingsStore.getAdsUID(PDN.getContext());
        return new DeviceInfo(deviceName, osVersion, uid);
    }

    /**
     * A model that already starts with the manufacturer string (a case-sensitive check) is
     * returned as is; otherwise the manufacturer and a space are prefixed. One maker, matched
     * ignoring case, is always written in fixed upper case. E.g. maker Acme and model X1 give
     * "Acme X1".
     */
    public static String getDeviceModel() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            if (manufacturer.equalsIgnoreCase("HTC")) {
                return "HTC " + model;
            }
            return manufacturer + " " + model;
        }
    }
}
