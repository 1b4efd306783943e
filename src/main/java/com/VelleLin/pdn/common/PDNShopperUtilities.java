/*
 * Static helpers that report device, locale, app version and advertising details. Build and Locale
 * values are read on each call. The Google advertising ID and limit-tracking flag are fetched on a
 * background thread by prepareGoogleAdvertisingID and kept in volatile fields for the getters.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.Build;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.store.SettingsStore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Locale;

public class PDNShopperUtilities {
    /**
     * volatile so the values written by the background thread are visible to callers on other
     * threads; the ID is null and the flag false until a fetch succeeds.
     */
    private static volatile String googleAdvertisingID;
    private static volatile boolean isLimitedAdTrackingEnabled;

    public static String osVersion() {
        // For example, release 9 with SDK 28 gives "9 (API 28)".
        return String.format("%s (API %s)", Build.VERSION.RELEASE, Build.VERSION.SDK);
    }

    public static String getPhoneLocalization() {
        return Locale.getDefault().getCountry();
    }

    public static String platform() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: with maker "Maker", model "Maker One" stays "Maker One" and
        // model "One" becomes "Maker One".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return String.format("%s %s", manufacturer, model);
        }
    }

    public static String shortAppVersionString(Context context) {
        return context.getResources().getString(R.string.appVersion);
    }

    public static String adUserId(Context context){
        return SettingsStore.getAdsUID(context);
    }

    public static String adsCookie(){
        return "";
    }

    public static void setAdsCookie(String _adsCookie) {
    }

    public static void prepareGoogleAdvertisingID(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each caught failure is swallowed and leaves both fields unchanged, so the
                // getters can keep returning null and false.
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    googleAdvertisingID = adInfo.getId();
                    isLimitedAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                } catch (IOException e) {
                } catch(GooglePlayServicesNotAvailableException e) {
                } catch(GooglePlayServicesRepairableException e) {
                } catch(NullPointerException e) {
                }
            }
        });
        thread.start();
    }

    public static String getGoogleAdvertisingID(){
        return googleAdvertisingID;
    }

    public static boolean isLimitedAdTrackingEnabled(){
        return isLimitedAdTrackingEnabled;
    }
}
