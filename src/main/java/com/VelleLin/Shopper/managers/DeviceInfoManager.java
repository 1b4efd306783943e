/*
 * Builds DeviceInfo records from the device codename and the Android release string, paired with
 * either the usage UID or the ads UID stored in SettingsStore.
 */
package com.VelleLin.Shopper.managers;

import android.os.Build;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.store.SettingsStore;
import com.ValsaRel.common.beans.DeviceInfo;

public class DeviceInfoManager {

    public static DeviceInfo getUsageDeviceInfo(){
        String deviceTitle = Build.DEVICE;
        String deviceVersion = Build.VERSION.RELEASE;
        // Read through ShopperApp's application context, so callers need not supply a Context.
        String usageUID = SettingsStore.getUsageUID(ShopperApp.getContext());

        return new DeviceInfo(deviceTitle, deviceVersion, usageUID);
    }

    public static DeviceInfo getAdsDeviceInfo(){
        String deviceTitle = Build.DEVICE;
        String deviceVersion = Build.VERSION.RELEASE;
        String adsUID = SettingsStore.getAdsUID(ShopperApp.getContext());

        return new DeviceInfo(deviceTitle, deviceVersion, adsUID);
    }
}
