/*
 * Launcher activity that shows the splash layout with a progress dialog, starts the subscription
 * check, and decides which screen opens first. For a stored user, onCreate also refreshes the
 * Parse installation and reads any push payload from the launch intent into static fields of
 * ParseNotificationReceiver. It records the screen size in DeviceInfoDetails. The login decision
 * starts in validateLogin, either at once when ShopperApp.isAppReady() is true or later when
 * ApplicationLoadedReceiver gets its broadcast. From there, ShopperLoginManager results come back
 * through loginListener, which opens the home, login or welcome screen and finishes this activity.
 * Listeners and the receiver registered in onCreate are released in onDestroy.
 */
package com.VelleLin.Shopper;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.GoldSubscriptionManagerListener;
import com.VelleLin.Shopper.listeners.ParseNotificationReceiver;
import com.VelleLin.Shopper.listeners.ShopperLoginListener;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.RemoteNotificationManager;
import com.VelleLin.Shopper.managers.ShopperLoginManager;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.LoginScreen;
import com.VelleLin.Shopper.ui.SplashScreen;
import com.VelleLin.Shopper.ui.WelcomeScreen;
import com.VelleLin.Shopper.utils.DeviceInfoDetails;
import com.VelleLin.Shopper.utils.GoldSubscriptionManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.UserShortDetails;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Shopper extends DontSleepManagerActivity {

    /**
     * Created once so that the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private ApplicationLoadedReceiver applicationLoadedReceiver = new ApplicationLoadedReceiver();
    /**
     * Null means no dialog is showing; showProgressDialog and hideProgressDialog keep it that way
     * so at most one dialog is open.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Reset on each onEmailsChecked, then set to the first account, or for result 6 to the account
     * ShopperUtilities.getGoogleAccountDetails picks.
     */
    private UserShortDetails selectedAccount = null;

    /**
     * Only reacts after checkSubscription reports: a Flurry event is logged when the user is
     * subscribed, and errors are ignored.
     */
    private GoldSubscriptionManagerListener goldSubscriptionListener = new GoldSubscriptionManagerListener() {
        @Override
        public void onSubscriptionProcessed() {
            if (SettingsDal.getIsSubscribedUser()) {
                FlurryAgent.onEvent("APP_STARTED_BY_GOLD_MEMBER");
            }
        }


        @Override
        public void onSubscriptionError() {
        }
    };
    /**
     * Each callback either opens a screen, which also finishes this activity, or hands off to
     * another ShopperLoginManager call.
     */
    private ShopperLoginListener loginListener = new ShopperLoginListener() {
        @Override
        public void onEmailFound(String email) {
            Shopper.this.showWelcomeScreen(email);
        }


        @Override
        public void onNoEmailFound() {
            Shopper.this.showLoginScreen();
        }


        // Cases, by result code: 0 with accounts and no stored user picks the only account
        // automatically, or lists several on the login screen. With a stored user, any non-empty
        // list goes to the login screen. Result 0 with no accounts, and every code other than 0
        // and 6, generates an account when no user is stored, else refreshes the stored user by
        // token. Result 6 generates an account or re-saves the current info.
        @Override
        public void onEmailsChecked(List<UserShortDetails> availableAccounts, long result, String errorMessage) {
            UserInfo userInfo = UserInfoDal.getUserInfo();

            selectedAccount = null;
            if (result == 0L) {
                if (availableAccounts != null && availableAccounts.size() > 0) {
                    selectedAccount = availableAccounts.get(0);

                    if (userInfo == null) {
                        if (availableAccounts.size() > 1) {  // We have more than one account to select
                            showLoginScreen(availableAccounts);  // Open login screen
                        }
                        else {  // Automatically choose the only available account
                            ShopperLoginManager.getInstance().getUserData(selectedAccount.getToken());
                        }
                    }
                    else {
                        showLoginScreen(availableAccounts);  //Open login screen
                    }
                }
                else {
                    if (userInfo == null) {
                        ShopperLoginManager.getInstance().doAutogenerateAccount();
                    }
                    else {
                        ShopperLoginManager.getInstance().getUserData(UserInfoDal.getUserToken());
                    }
                }
            }
            else if (result == 6L) {
                // For result 6 the selection comes from getGoogleAccountDetails, not index 0, and
                // a null or empty list leaves it null.
                if (availableAccounts != null && availableAccounts.size() > 0) {
                    selectedAccount = ShopperUtilities.getGoogleAccountDetails(availableAccounts);
                }

                if (userInfo == null) {
                    ShopperLoginManager.getInstance().doAutogenerateAccount();  // No user account yet, so autogenerate one
                }
                else {
                    ShopperLoginManager.getInstance().saveUserInfo(null);  // otherwise we will keep using the current user info
                }
            }
            else {
                if (userInfo == null) {
                    ShopperLoginManager.getInstance().doAutogenerateAccount();
                }
                else {
                    ShopperLoginManager.getInstance().getUserData(UserInfoDal.getUserToken());
                }
            }
        }


        @Override
        public void onGettingUserDataCompleted(UserInfo userInfo, long result, String errorMessage) {
            // Success clears the logged-out flag and saves the info. Failure still reaches home
            // when a user is already stored locally, and falls back to login only when none is.
            if (result == 0L) {
                SettingsStore.setIsUserLoggedOut(false, Shopper.this);
                ShopperLoginManager.getInstance().saveUserInfo(null);
            }
            else if (UserInfoDal.getUserInfo() != null) {
                showHomeScreen();
            }
            else {
                showLoginScreen();
            }
        }


        @Override
        public void onSettingUserDataCompleted(UserInfo userInfo, long result, String errorMessage) {
            // Success leads to home, and any other result to the login screen.
            if (result == 0L) {
                showHomeScreen();
            }
            else {
                showLoginScreen();
            }
        }


        @Override
        public void onAutogenerateAccount(boolean autogenerateUserStatus, long result, String errorMessage) {
            // A successful autogeneration opens nothing here; only a non-zero result sends the
            // user to login.
            if (result != 0L) {
                showLoginScreen();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // The dialog stays up until onDestroy calls hideProgressDialog, which happens once a
        // started screen finishes this activity.
        showProgressDialog(getResources().getString(R.string.messageLoadingPleaseWait));
        // The listener is added before checkSubscription so it is in place before the check can
        // report.
        GoldSubscriptionManager.getInstance().addListener(goldSubscriptionListener);   // ask for subscription data
        GoldSubscriptionManager.getInstance().checkSubscription();
        // Must be registered before validateLogin runs below, because the manager calls it
        // triggers report through this listener.
        ShopperLoginManager.getInstance().addListener(loginListener);
        SettingsDal.setAppOpenCountForRating(-99);

        // For already logged in user we update device info on parse server
        if (UserInfoDal.getUserInfo() != null) {
            // Observe device unique id
            String deviceUniqueId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceUniqueId == null)	// use another method for devices that don't have unique id
            {
                TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceUniqueId = tm.getDeviceId();
            }

            ParseAnalytics.trackAppOpenedInBackground(getIntent());
            final ParseInstallation deviceInfo = ParseInstallation.getCurrentInstallation(); // save device unique id
            // The id is stored under the key UniqueId; saveEventually lets Parse keep the save
            // pending and send it when it can.
            deviceInfo.put("UniqueId", deviceUniqueId);
            deviceInfo.saveEventually(new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    // A successful save is reported to RemoteNotificationManager; errors other
                    // than OBJECT_NOT_FOUND are ignored.
                    if (e == null) {
                        RemoteNotificationManager.setStoreDeviceInfo();
                    }
                    else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        // The installation is unknown to the server, so drop it
                        String deviceUniqueId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        ParseInstallation deviceInfo = ParseInstallation.getCurrentInstallation();
                        deviceInfo.put("UniqueId", deviceUniqueId);
                        deviceInfo.deleteEventually();
                    }
                }
            });
        }

        // Runs for every launch, logged in or not.
        UserInfoDal.updateCrashlytics();

        // Must run before the check below, because it is what sets
        // ParseNotificationReceiver.isNewNotification.
        getNotificationData();
        // A relaunch that only brings the existing task to the front, with no new push payload,
        // finishes at once and leaves the current screens as they were. With a fresh payload,
        // startup continues.
        if (!ParseNotificationReceiver.isNewNotification && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setLocationCriteria();    // set location criteria
        setScreenResolution();    // get the device screen resolution
        // Registered before the isAppReady check, so a ready broadcast sent from now on still
        // reaches validateLogin.
        registerReceiver();        // register reciver

        ShopperApp shopperApp = (ShopperApp) getApplication();
        // The flag on the application object is set on the first launch in the process and left
        // true afterwards.
        if (!shopperApp.desktopIconCreated) {
            shopperApp.desktopIconCreated = true;
        }
        // If the app data is already loaded, the login decision runs now; otherwise it waits for
        // ApplicationLoadedReceiver.
        if (ShopperApp.isAppReady()) {
            validateLogin();
            shopperApp.updateStoreAisles();
        }
    }

    /**
     * Reuses an open dialog, so a second call keeps the first message. The empty title and
     * indeterminate style come from ProgressDialog.show.
     */
    private void showProgressDialog(String messageLoadingPleaseWait) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", messageLoadingPleaseWait, true);
        }
    }

    private void hideProgressDialog() {
        // Called from onDestroy, so a failure to cancel is logged instead of thrown, and the field
        // is left as it was.
        try {
            if (progressDialog != null) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                progressDialog = null;
            }
        }
        catch (Exception e) {
            Logger.log("Shopper.hideProgressDialog() error " + e.getMessage(), 1);
        }
    }

    /**
     * Gives Flurry coarse, low-power location criteria and turns on its capture of uncaught
     * exceptions; called once from onCreate.
     */
    private void setLocationCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setSpeedRequired(false);
        FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.setLocationCriteria(criteria);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Reads the push payload only for a stored user. It parses the JSON string in the
     * com.parse.Data extra and copies each known key into a static field of
     * ParseNotificationReceiver; unknown keys are only logged.
     */
    private void getNotificationData() {
        if (UserInfoDal.getUserInfo() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String message = extras.getString("com.parse.Data");
                if (message != null) {
                    // Cleared first so fields from an earlier push don't mix with this one; for
                    // example {"alert":"Hi","objectId":12} leaves the other fields at their
                    // cleared values.
                    ParseNotificationReceiver.clearNotificationParams();

                    try {
                        JSONObject json = new JSONObject(message.toString());
                        Iterator<String> itr = json.keys();
                        while (itr.hasNext()) {
                            String key = itr.next();
                            if (key.equals("alert")) {
                                ParseNotificationReceiver.parseMessage = json.getString(key);
                            }
                            else if (key.equals("objectId")) {
                                ParseNotificationReceiver.listId = json.getLong(key);
                            }
                            else if (key.equals("settingsToCheck")) {
                                ParseNotificationReceiver.settingsToCheck = json.getInt(key);
                            }
                            else if (key.equals("objectType")) {
                                ParseNotificationReceiver.objectType = json.getInt(key);
                            }
                            else if (key.equals("objectAction")) {
                                ParseNotificationReceiver.objectAction = json.getInt(key);
                            }
                            else if (key.equals("webURL")) {
                                ParseNotificationReceiver.webURL = json.getString(key);
                            }

                            Logger.log("Shopper.getNotificationData(), ..." + key + " => " + json.getString(key), 0);
                        }

                        // Set only when every key was read. A JSONException, such as a non-numeric
                        // objectId, leaves the flag unset while fields copied before the error
                        // keep their values.
                        ParseNotificationReceiver.isNewNotification = true;
                    }
                    catch (JSONException e) {
                        Logger.log("Shopper.getNotificationData() ERROR: " + e, 1);
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of this activity is one
        // Flurry session.
        FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
    }


    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dialog and receiver, and detaches from the singleton managers so they stop
        // calling back into this finished activity.
        hideProgressDialog();
        destroyReceiver();
        GoldSubscriptionManager.getInstance().removeListener(goldSubscriptionListener);
        ShopperLoginManager.getInstance().removeListener(loginListener);
    }

    /**
     * Inner class so that the broadcast can call validateLogin on this activity instance.
     */
    private class ApplicationLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is the decimal text of a fixed long. It must match the one added in
            // registerReceiver, or this receiver never fires and validateLogin runs only from the
            // isAppReady path in onCreate.
            if (intent.getAction().equals(String.valueOf(-8553297141579943789L))) {
                // application data is loaded, ready to start
                validateLogin();
            }
        }
    }


    /**
     * A registration failure is only logged; the later unregister in destroyReceiver then fails
     * too, and that is logged the same way.
     */
    private void registerReceiver() {
        try {
            IntentFilter iff = new IntentFilter();
            iff.addAction(String.valueOf(-8553297141579943789L));
            registerReceiver(applicationLoadedReceiver, iff);
        }
        catch (Exception e) {
            Logger.log("Shopper.registerReceiver Exception" + e.getMessage(), 1);
        }
    }


    private void destroyReceiver() {
        try {
            this.unregisterReceiver(applicationLoadedReceiver);
        }
        catch (Exception e) {
            Logger.log("Shopper.destroyReceiver Exception" + e.getMessage(), 1);
        }
    }


    /**
     * With a stored user, home is always shown. A temporary account with no email that was not
     * logged out fetches its data with the device's Google email when one exists. Other stored
     * users refresh by token. Without a stored user, the device emails are validated and the
     * outcome arrives in onEmailsChecked.
     */
    private void validateLogin() {
        UserInfo userInfo = UserInfoDal.getUserInfo();

        if (userInfo != null) {
            if (UserInfoDal.isTempAccount() && TextUtils.isEmpty(userInfo.getEmail()) && !SettingsStore.isUserLoggedOut(Shopper.this)) {
                String selectedEmail = ShopperUtilities.getGoogleEmailIfExist(ShopperUtilities.getEmailAccountsOnDevice());
                if (!TextUtils.isEmpty(selectedEmail)) {
                    ShopperLoginManager.getInstance().getUserData(userInfo.getToken(), selectedEmail);
                    showHomeScreen();
                }
                else {
                    showHomeScreen();
                }
            }
            else {
                ShopperLoginManager.getInstance().getUserData(UserInfoDal.getUserToken());
                showHomeScreen();
            }
        }
        else {
            ShopperLoginManager.getInstance().validateEmailsOnDevice();
        }
    }


    /**
     * Takes the full physical size on API 17 and up, calls the hidden raw-size methods by
     * reflection on API 13 to 16, and uses getMetrics, which can exclude system bars, below that.
     * Width and height stay 0 if the reflective calls throw one of the caught exceptions.
     */
    private void setScreenResolution() {
        int width = 0, height = 0;
        Display display = getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            height = realMetrics.heightPixels;
            width = realMetrics.widthPixels;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Raw display size is only reachable through hidden methods here
            Method mGetRawH = null;
            Method mGetRawW = null;

            try {
                mGetRawW = Display.class.getMethod("getRawWidth");
                mGetRawH = Display.class.getMethod("getRawHeight");
            }
            catch (SecurityException e) {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            try {
                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;
        }

        // Stored in static fields of DeviceInfoDetails, so the size is shared with other code.
        DeviceInfoDetails.definedDisplayHeight = height;
        DeviceInfoDetails.definedDisplayWidth = width;
    }


    /**
     * CLEAR_TOP with NEW_TASK clears activities above an existing home screen. The two startup
     * extras are set on every call from here, and finish removes this activity from the back
     * stack.
     */
    private void showHomeScreen() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, HomeScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showStartupScreen", true);
            bundle.putBoolean("isInitialStartup", true);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
        catch (Exception e) {
            Logger.log("Shopper.showListScreen Exception" + e.getMessage(), 1);
        }
    }


    private void showWelcomeScreen(String email) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, WelcomeScreen.class);
            // A null email starts the welcome screen without the extra.
            if (email != null) {
                intent.putExtra("email", email);
            }

            startActivity(intent);
            finish();
        }
        catch (Exception e) {
            Logger.log("Shopper.showListScreen Exception" + e.getMessage(), 1);
        }
    }


    /**
     * A null list starts the login screen with no user_list extra. A non-null list is cast to
     * Serializable so it can travel as an intent extra; finish removes this activity.
     */
    private void showLoginScreen(List<UserShortDetails> availableAccounts) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, LoginScreen.class);
            if (availableAccounts != null) {
                intent.putExtra("user_list", (Serializable) availableAccounts);
            }

            startActivity(intent);
            finish();
        }
        catch (Exception e) {
            Logger.log("Shopper.showListScreen Exception" + e.getMessage(), 1);
        }
    }


    private void showLoginScreen() {
        // Used where no account list is available.
        showLoginScreen(null);
    }


    /**
     * Unlike the other screen methods, this one does not finish this activity, and it skips the
     * extra for an empty list as well as a null one.
     */
    private void showSplashScreen(List<UserShortDetails> availableAccounts) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, SplashScreen.class);

            if (availableAccounts != null && availableAccounts.size() > 0) {
                intent.putExtra("user_list", (Serializable) availableAccounts);
            }

            startActivity(intent);
        }
        catch (Exception e) {
            Logger.log("Shopper.showListScreen Exception" + e.getMessage(), 1);
        }
    }


    private void hideSplashScreen() {
        try {
            if (SplashScreen.getInstance() != null) {
                SplashScreen.getInstance().finish();
            }
        }
        catch (Exception e) {
            Logger.log("Shopper.showListScreen Exception" + e.getMessage(), 1);
        }
        finally {
            // In finally, so the login decision still runs when finishing the splash screen
            // throws.
            validateLogin();
        }
    }


    @Override
    protected boolean ignoreDeepLink() {
        return true;
    }
}
