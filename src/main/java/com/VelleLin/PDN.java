/*
 * Serves as the static entry point of the PDN library: `initialize` stores the application
 * context, records the partner ID, captures the screen size, starts five background queue
 * singletons and begins the mapping, location and IP lookups. The other static methods pass user
 * actions and match keys to their queues. `handleOpenURL` decodes a deep-link intent and passes
 * the result to the registered ad listener, sometimes opening a popup activity first. The
 * `context` and `listener` fields are shared state. Call `initialize` before `handleOpenURL`,
 * because the popup is launched with the stored context. Call `setDebug` before `initialize` if
 * the initialization log should show the TEST label.
 */
package com.VelleLin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNLoginInfo;
import com.VelleLin.pdn.beans.PDNMatchKey;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.DeviceInfoDetails;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNA2LImpressionQueue;
import com.VelleLin.pdn.common.PDNARTransactionQueue;
import com.VelleLin.pdn.common.PDNDeepLinkHandler;
import com.VelleLin.pdn.common.PDNExternalIPFinder;
import com.VelleLin.pdn.common.PDNLocationManager;
import com.VelleLin.pdn.common.PDNMappingManager;
import com.VelleLin.pdn.common.PDNMatchKeyTransactionQueue;
import com.VelleLin.pdn.common.PDNReportUserActionsQueue;
import com.VelleLin.pdn.common.PDNShopperUtilities;
import com.VelleLin.pdn.common.PDNSignalCacheQueue;
import com.VelleLin.pdn.common.PDNStatsTransactionQueue;
import com.VelleLin.pdn.common.PDNStoresStoreAisleOrderChangeQueue;
import com.VelleLin.pdn.dal.UserInfoDal;
import com.VelleLin.pdn.listeners.PDNAdListener;
import com.VelleLin.pdn.ui.AdPopupActivity;

import java.util.ArrayList;

/**
 * As a first step the application that wants to use PDN functionalities needs to initialize PDN
 * This should be done using the initialize
 */
public class PDN {

    /**
     * Within this class the flag only picks the TEST or PRODUCTION label in log messages; other
     * code can read it through isDebug.
     */
    private static boolean debug = false;
    /**
     * Null until initialize runs; showBannerInfo launches the popup activity with it.
     */
    private static Context context;
    /**
     * Null until setAdListener is called; without it handleOpenURL always returns false.
     */
    private static PDNAdListener listener;

    public static void initialize(Context ctx, String partnerId)
    {
        // All steps share one try block, so an exception at any step is logged and every later
        // step is skipped; for example, if reading the display metrics fails, none of the queue
        // threads are started.
        try {
            Logger.log(String.format("PDN version %s initializing with partner ID %s on %s environment", ctx.getResources().getString(R.string.appVersion), partnerId, debug ? "TEST" : "PRODUCTION"));
            // Stored so that getContext and showBannerInfo can reach it after this call returns.
            context = ctx;
            UserInfoDal.setPartnerId(context, partnerId);
            PDNShopperUtilities.prepareGoogleAdvertisingID(ctx);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // The full display size in pixels is kept in static fields for other library code to
            // read.
            DeviceInfoDetails.definedDisplayWidth = metrics.widthPixels;
            DeviceInfoDetails.definedDisplayHeight = metrics.heightPixels;
            // Each queue is a singleton, and start is called on the instance that getInstance
            // returns.
            PDNARTransactionQueue.getInstance().start(); // start ar transaction queue thread
            PDNStatsTransactionQueue.getInstance().start(); // start stats transaction queue thread
            PDNReportUserActionsQueue.getInstance().start(); // start user actions queue thread
            PDNA2LImpressionQueue.getInstance().start(); // start ads to lists impressions queue thread
            PDNStoresStoreAisleOrderChangeQueue.getInstance().start(); // start StoresStoreAisleOrderChangeQueue queue thread
            PDNMappingManager.getInstance().initialize(ctx);
            PDNLocationManager.getInstance().fetchLocation(null);
            PDNExternalIPFinder.getInstance().getLastIPAddress();
            Logger.log(String.format("PDN initialized"));
        }
        catch (Exception ex) {
            Logger.log(String.format("PDN initialization error: %s", ex.getMessage()));
        }
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        PDN.debug = debug;
        Logger.log(String.format("PDN environment switched to %s", debug ? "TEST" : "PRODUCTION"));
    }

    /**
     *
     * This method is used to register a user action when something interesting happens.
     * The action is queued for reporting and also cached.
     *
     * @param user the user action type you want to register
     */
    @Deprecated
    public static void addUserAction(PDNSignalName user, String productNumber, String expectedValue, String[] additionalInfoName, String additionalInfoValueAsString, String clipNumber, String additionalInfoValueAsStringForHTTPCall){
        // The same arguments go to two places: the reporting queue and the signal cache.
        PDNReportUserActionsQueue.getInstance().doRegisterUserAction(user, productNumber, expectedValue, additionalInfoName, additionalInfoValueAsString, clipNumber, additionalInfoValueAsStringForHTTPCall);
        PDNSignalCacheQueue.getInstance().cacheUserAction(user, productNumber, expectedValue, additionalInfoName, additionalInfoValueAsString, clipNumber, additionalInfoValueAsStringForHTTPCall);
    }

    /**
     *
     * Registers match keys for user information.
     */
    @Deprecated
    public static void setMatchKey(ArrayList<PDNMatchKey> keys)
    {
        PDNMatchKeyTransactionQueue.getInstance().doRegisterMatchKey(keys);
    }

    /**
     *
     * PDN will use the listener for notify events needed to be handled by the application.
     */
    public static void setAdListener(PDNAdListener listener)
    {
        PDN.listener = listener;
    }

    /**
     * Returns true only when a listener was notified; a null decode result or a missing listener
     * gives false, although an add-to-list popup may still have been shown.
     */
    public static boolean handleOpenURL(Intent intent) {
        Object decode = new PDNDeepLinkHandler().decodeUrl(intent);
        // The check uses exact class equality, so any other non-null result, including a subclass,
        // takes the add-to-list branch and is cast there.
        if (decode != null && decode.getClass().equals(PDNLoginInfo.class)) {
            PDNLoginInfo loginInfo = (PDNLoginInfo) decode;
            if (loginInfo != null && listener != null) {
                listener.onUserNeedToLogin(loginInfo);
                return true;
            }
        }
        else if (decode != null){
            PDNAddToListInfo atlInfo = (PDNAddToListInfo) decode;
            if (atlInfo != null && atlInfo.getUrl() != null
                    && atlInfo.getUrl().length() > 0) {
                // The popup opens before and apart from the listener check, so it appears even
                // when no listener is registered.
                showBannerInfo(atlInfo.getUrl());
            }
            if (atlInfo != null && listener != null) {
                listener.onAddToList(atlInfo);
                return true;
            }
        }

        return false;
    }

    /**
     * Any exception while building or starting the intent is caught and dropped, so a failed
     * launch is silent to the caller.
     */
    private static void showBannerInfo(String url) {
        try {
            Intent i = new Intent(context, AdPopupActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application context.
            if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The popup receives the URL, an empty action string, no add button and a fixed title
            // as intent extras under these keys.
            i.putExtra("url_to_load", url);
            i.putExtra("unique_action_string", "");
            i.putExtra("has_add_button", false);
            i.putExtra("ad_popup_title", "Item has been added");
            context.startActivity(i);
        } catch (Exception ex) {
        }
    }
}
