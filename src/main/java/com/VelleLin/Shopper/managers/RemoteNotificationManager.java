/*
 * Connects the app to Parse push notifications and to the notification web services. Static
 * methods save the current Parse installation, report its installation and object IDs to a
 * device-info service, and fetch notification settings into a static vector shared by all
 * instances; both web calls run as background tasks. Instance methods need the constructor's
 * context, since they hand incoming intent URIs and pending notification screens to
 * DeepLinkingManager.
 */
package com.VelleLin.Shopper.managers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.VelleLin.Shopper.webservice.GetNotificationSettingsCall;
import com.VelleLin.Shopper.webservice.StoreDeviceInfoCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetNotificationSettingsRequest;
import com.VelleLin.Shopper.webservice.requests.StoreDeviceInfoRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import java.util.Vector;

public class RemoteNotificationManager {

    /**
     * The custom scheme must match exactly, while the http one is matched as a prefix, so https
     * also counts.
     */
    private static String HTTP_SCHEME = "http";
    private static String SHOPPER_APP_SCHEME = "myshopperapp";

    private Context mContext;
    /**
     * Static, so every instance and caller sees the same settings; it starts empty and is replaced
     * whole on each successful fetch, never merged.
     */
    private static Vector settingsArray = new Vector();

    public RemoteNotificationManager(Context context) {
        mContext = context;
    }

    public static void initParse() {
        // saveInBackground returns at once and saves the installation asynchronously.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }


    public static void makeNewParseObject(String tagName) {
        // Only writes a log line; no Parse object is created here.
        Logger.log("The Parse object has been made", 0);
    }



    public static void initTestParse(Context context) {
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }



    public static void makeTestPush() {
        ParseObject object = new ParseObject("Lolacat");
        object.put("name", "Test Name");
        // The log line is written right after the save is queued, before it completes.
        object.saveInBackground();
        Logger.log("The Parse object has been sent!!!!!!!!", 0);
    }

    /**
     * Returns true only when the data URI uses the app's custom scheme and DeepLinkingManager
     * accepts it. A null intent, missing data, no scheme, or an http or https URI all give false;
     * the http case is only logged.
     */
    public boolean parseIntent(Intent intent)
    {
        boolean newObject = false;
        if(intent !=null && intent.getData()!=null)
        {
            if(intent.getData().getScheme() != null)
            {
                String scheme = intent.getData().getScheme();
                if(scheme.contentEquals(SHOPPER_APP_SCHEME))
                {
                    Logger.log("RemoteNotificationManager.parseIntent - Shopper app scheme", 2);
                    DeepLinkingManager deepLinking = new DeepLinkingManager(mContext);
                    newObject = deepLinking.checkMyShopperUri(intent.getData());
                }
                else if(scheme.startsWith(HTTP_SCHEME))
                {
                    Logger.log("RemoteNotificationManager.parseIntent - HTTP scheme", 2);
                }
            }
            else {
                Logger.log("RemoteNotificationManager.parseIntent - received object without scheme", 2);
                newObject = false;
            }
        }
        return newObject;
    }

    public void checkParseNotificationScreen(Handler handler, int messageToHandler) {
        // With a null context nothing is checked and the handler gets no message from here.
        if (mContext != null) {
            DeepLinkingManager deepLinking = new DeepLinkingManager(mContext);
            deepLinking.checkParseNotificationScreen(handler, messageToHandler);
        }
    }

    public static void setStoreDeviceInfo() {

        // Both IDs come from the current Parse installation and are sent with the language code to
        // the device-info service.
        String channelID = ParseInstallation.getCurrentInstallation().getInstallationId();
        String deviceID = ParseInstallation.getCurrentInstallation().getObjectId();
        String languageCode = "";

        try {
            StoreDeviceInfoRequest storeDeviceInfoRequest = new StoreDeviceInfoRequest(deviceID, channelID, languageCode);
            // The listener ignores every outcome, so the report is fire-and-forget and a failure
            // is not retried.
            StoreDeviceInfoCall storeDeviceInfoCall = new StoreDeviceInfoCall(new InvokeListener() {
                @Override
                public void onCallSuccess(long id, Object object) {
                }

                @Override
                public void onCallNotSuccess(long id, String msg) {
                }

                @Override
                public void onCancel() {
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                storeDeviceInfoCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{storeDeviceInfoRequest});
            } else {
                storeDeviceInfoCall.execute(new BaseRequest[]{storeDeviceInfoRequest});
            }
        } catch(Exception e) {
            Logger.log("ERROR storeDeviceInfoCall : " + e.getMessage(), 1);
        }
    }

    public static void getNotificationSettings() {
        try {
            GetNotificationSettingsRequest getSettingsRequest = new GetNotificationSettingsRequest();
            GetNotificationSettingsCall notificationSettings = new GetNotificationSettingsCall(new InvokeListener() {
                @Override
                public void onCallSuccess(long id, Object object) {
                    // Assumes the call delivers a Vector; anything else throws ClassCastException
                    // inside this callback.
                    settingsArray = (Vector) object;
                }

                @Override
                public void onCallNotSuccess(long id, String msg) {
                }

                @Override
                public void onCancel() {
                }
            });

            // Same executor choice as setStoreDeviceInfo: the thread pool from API 11, plain
            // execute before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notificationSettings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{getSettingsRequest});
            } else {
                notificationSettings.execute(new BaseRequest[]{getSettingsRequest});
            }
        } catch (Exception e) {
            Logger.log("ERROR getNotificationSettings : " + e.getMessage(), 1);
        }

    }
}
