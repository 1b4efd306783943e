/*
 * Runs the app's settings screen: it loads the preference tree from XML, attaches click and change
 * listeners to its entries, and sends most clicks to other activities after logging an analytics
 * event. The account and Facebook state at creation decide which entries are enabled, and a
 * broadcast receiver can enable the Facebook settings entry later. Logging out starts a remote
 * logout task, deletes local data, closes the other open screens and opens the login screen. Five
 * quick taps on the version entry add three service-selection lists, and helpers copy the database
 * file to and from external storage behind a progress dialog. The live instance sits in a static
 * field from onCreate to onDestroy.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.VelleLin.PDN;
import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.ListScreen;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UsageProfileDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.WriteReviewPopupListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.managers.RemoteNotificationManager;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.store.UserInfoStore;
import com.VelleLin.Shopper.store.base.DataBaseHelper;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.DontSleep;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.webservice.LogoutCall;
import com.VelleLin.Shopper.webservice.requests.LogoutRequest;
import com.VelleLin.pdn.common.PDNObjectRecognitionSettings;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * This screen manage settings of application
 */

public class PreferencesScreen extends PreferenceActivity {

    /**
     * Request code passed to startActivityForResult in loadFileList and matched in
     * onActivityResult; the two uses must stay equal or a picked folder is ignored.
     */
    static final int              PICK_FOLDER_REQUEST  = 1;

    /**
     * Message codes handled by hRefresh: 97 shows the progress dialog and 96 hides it. They only
     * need to differ from each other.
     */
    public static final int       showprogressdialog   = 97;
    public static final int       hideprogressdialog   = 96;

    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null whenever no
     * settings screen is alive and callers must check for it.
     */
    public static PreferencesScreen instance;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private PreferencesReceiver      preferencesReceiver;

    /**
     * Outer listener that logoutInvokeListener, logoutService and the Facebook error path forward
     * results to. Each use checks for null first, so when it is unset those results are dropped.
     */
    private InvokeListener           invokeListener;
    /**
     * Most recent logout task, kept so onDestroy can cancel it.
     */
    private LogoutCall               logoutCall;
    /**
     * Measures the tap window for the hidden service controls. It is created on the first tap and
     * set back to null by stopTimer; both of those run under the activity's monitor.
     */
    private Timer                 timer              = null;

    public long                   selectedList       = -1;

    /**
     * Path of the live database file: the copy source for a backup and the copy target for a
     * restore.
     */
    private String                databaseLocation   = "data/data/com.VelleLin.Shopper.light/databases/ShopperDB";
    /**
     * Backup folder under the external storage root. It ends with a slash so file names can be
     * appended directly, and it is also the starting folder handed to the folder picker.
     */
    private String                backupLocation     = Environment.getExternalStorageDirectory().getPath() + "/ShopperBackup/";
    /**
     * Set from the folder picker result before a restore and read by doRestore. dumpDatabaseToSD
     * also sets it, to the bare name of the new dump file, for its confirmation toast.
     */
    private String                selectedBackupPath;

    /**
     * Null when no progress dialog is shown; showProgressDialog stores the new dialog and
     * hideProgressDialog clears it.
     */
    private ProgressDialog        progressDialog     = null;

    /**
     * Built in setDataSource but not part of the XML tree; showServiceControls adds them to the
     * about category only after the tap gesture.
     */
    private ListPreference        webServicePreference = null;
    private ListPreference        pdnServicePreference = null;
    private ListPreference        adsServicePreference = null;
    /**
     * Stops showServiceControls from adding the same three entries again on later taps.
     */
    private boolean               isWebServiceAdded    = false;

    /**
     * Filled from intent extras. When either flag is set, onStart opens the matching sort dialog
     * at once, and the screen finishes as soon as that dialog is changed or canceled, returning
     * the user to where they came from.
     */
    protected boolean             backToLOLScreen = false;
    protected boolean             backToSavedRecipesScreen = false;

    /**
     * Called when the activity is first created. Initializes the view and query
     * the application database for data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// getBoolean without a default yields false when the extra is absent.
        	backToLOLScreen = extras.getBoolean("backToLOLScreen");
        	backToSavedRecipesScreen = extras.getBoolean("backToSavedRecipesScreen", false);
        }

        // Must run before bindDataSource, because every findPreference call there needs this tree;
        // without it those lookups return null and the listener setup throws.
        addPreferencesFromResource(R.xml.preferences_screen);
        bindDataSource();
        registerReceiver();

        // These checks run once per creation. Afterwards the only change is the receiver enabling
        // the Facebook settings entry.
        hideForNonRegisterUser();
        hideAccountDetails();
        hideFacebookSettings();

        instance = this;
        // Applies the keep-awake choice at creation. onUserInteraction and onResume call it again.
        dontSleep();
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Each touch or key press restarts the DontSleep countdown while the delayed-sleep setting
        // is on.
        dontSleep();
    }

    /**
     * Reads the "delayedSleep" setting. When it is on, the method sets FLAG_KEEP_SCREEN_ON and
     * restarts the DontSleep timer for this window; when it is off, it clears the flag so the
     * system's normal screen timeout applies.
     */
    protected void dontSleep() {
        if(checkForDelayedSleep()){
            this.getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            DontSleep.getInstance().resetTimer(this.getWindow());
        } else {
            this.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private boolean checkForDelayedSleep() {
        // A setting that was never saved counts as on.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("delayedSleep", true);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        dontSleep();
	}

    /**
     * Loads the Facebook user name, starts the Flurry session and, when
     * requested, opens the matching sort dialog.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The Graph request is asynchronous, so the Facebook entry's summary only changes after
        // the response arrives.
        this.getFBUserDetails();

        // The Flurry session opened here is closed in onStop, so the onEvent calls from the
        // listeners fall inside an open session.
        FlurryAgent
                .onStartSession(PreferencesScreen.this, Defines.FLURRY_API_ID());

        FlurryAgent.onEvent("ENTER_SETTINGS");
        
        // The else-if means that when both flags are set, only the lists sort dialog opens. The
        // casts require the XML entries to be SortListPreference instances, or they throw
        // ClassCastException.
        if (backToLOLScreen){
            SortListPreference listPref = (SortListPreference) findPreference("sortListsOption");
        	listPref.setOnDialogCanceledListener(sortListCanceledListener);
        	// Opens the sort dialog without a tap from the user; cancelling it reaches
        	// sortListCanceledListener, which finishes the screen.
        	listPref.show();
        }
        else if (backToSavedRecipesScreen){
            SortListPreference listPref = (SortListPreference) findPreference("sortRecipesOption");
            listPref.setOnDialogCanceledListener(sortRecipesCanceledListener);
        	listPref.show();
        }
       
    }

    /**
     * Ends the Flurry session.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cleared first, so other code stops getting this instance while it is being torn down.
        instance = null;
        destroyReceiver();
        // Cancels a logout call that is still running when the screen is destroyed without
        // finishing.
        if (!isFinishing()) {
            // After either logout path, finish() is called right after doLogout, so isFinishing()
            // is true there and the remote logout keeps running after the screen is gone.
            cancelLogoutCall();
        }
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static PreferencesScreen getInstance() {
        return instance;
    }


    /**
     * Does nothing when no logout was started. cancel(true) lets AsyncTask interrupt the task's
     * worker thread if it is running.
     */
    private void cancelLogoutCall() {
        if (logoutCall != null) {
            logoutCall.cancel(true);
        }
    }

    /**
     * Method is used to bind to the data source, update display data
     */
    private void bindDataSource() {

        setDataSource();
    }

    /**
     * Creating menu options
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the three items Home, Contact support and Info, with ids 0, 1 and 2, to the options
        // menu.
        populateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handling chosen menu
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 0 to 2 are handled locally, and any other id falls through to the superclass.
        return applyMenuChoice(item) || super.onOptionsItemSelected(item);
    }

    /**
     * This method handle the menu choice
     * 
     * @param item
     *            on which the menu was selected
     * @return true if successful
     */
    public boolean applyMenuChoice(MenuItem item) {

        // The cases must match the item ids passed as the second argument to menu.add in
        // populateMenu.
        switch (item.getItemId()) {

            case 0:
                showHomeScreen();

                return true;

            case 1:
                // Contacting CS
                emailClient();

                return true;

            case 2:
                showInfo();

                return true;

        }
        return false;
    }

    /**
     * This method populate the menu
     */

    private void populateMenu(Menu menu) {
        // Qwerty mode makes the alphabetic shortcuts h, c and i the active ones instead of numeric
        // keys.
        menu.setQwertyMode(true);

        // Menu Item Home
        MenuItem menuItem1 = menu.add(0, 0, 0, getResources().getString(
                R.string.menuItemHome));
        // Each item has its own group, and its order value equals its id, so the menu shows Home,
        // Contact support, Info in that order.
        menuItem1.setAlphabeticShortcut('h');
        menuItem1.setIcon(getResources().getDrawable(R.drawable.menu_home));

        // Menu Item Contact CS
        MenuItem menuItem2 = menu.add(1, 1, 1, getResources().getString(
                R.string.menuItemCss));
        menuItem2.setAlphabeticShortcut('c');
        menuItem2.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

        // Menu Item Info
        MenuItem menuItem3 = menu.add(2, 2, 2, getResources().getString(
                R.string.menuItemInfo));
        menuItem3.setAlphabeticShortcut('i');
        menuItem3.setIcon(getResources().getDrawable(R.drawable.menu_info));

    }

    private void showInfo() {
        // Skipped while the activity is finishing, so no popup is attached to a window that is
        // going away.
        if (!(this.isFinishing())) {
            String text = getResources().getString(R.string.info_preferences_screen);
            InfoPopupManager popup = new InfoPopupManager();
            popup.popupInit(this, 1, text);
            popup.popupShow();
        }
    }

    private void registerReceiver() {
        preferencesReceiver = new PreferencesReceiver();

        IntentFilter filter = new IntentFilter();
        // The action is the decimal text of a fixed long constant. PreferencesReceiver compares
        // against the same text, so both places must change together.
        filter.addAction(String.valueOf(-2527284134689622234L));

        registerReceiver(preferencesReceiver, filter);
    }

    private void destroyReceiver() {
        // Throws if registerReceiver never ran, which is why it is only reached from onDestroy
        // after onCreate registered it.
        unregisterReceiver(preferencesReceiver);
    }

    /**
     * Set the display to fit current screen content and settings
     */
    private void setDataSource() {
        // A null user means nobody is registered on this device, and the name label then shows an
        // empty summary.
        UserInfo userInfo = UserInfoStore.getUserInfo(this);

        String name = "";
        if (userInfo != null) {
            name = userInfo.getUserName();
        }

        // Setting the current user name
        findPreference("userNameLabel").setSummary(name);

        // Add Listener to the application version.
        final Preference applicationVersion = findPreference("applicationVersion");
        applicationVersion.setSummary(ShopperUtilities.getVersionName(this));
        // Taps on the version entry feed the five-tap gesture in listClickListener.
        applicationVersion.setOnPreferenceClickListener(listClickListener);

        // Add Listener to the contact support.
        final Preference contactSupport = findPreference("contactSupport");
        contactSupport.setOnPreferenceClickListener(contactSupportListener);

        // Purchases listener
        final Preference myPurchases = findPreference("purchases");
        myPurchases.setOnPreferenceClickListener(purchasesListener);

        // Add Listener to the credits.
        final Preference applicationCredits = findPreference("applicationCredits");
        applicationCredits.setOnPreferenceClickListener(this.creditsClickListener);

        // Add Listener to the write review.
        final Preference reviewPage = findPreference("reviewPage");
        reviewPage.setOnPreferenceClickListener(this.reviewPageListener);

        // Add Listener to the tell a friend.
        final Preference tellFriend = findPreference("tellFriend");
        tellFriend.setOnPreferenceClickListener(this.tellFriendListener);

        final Preference tour = findPreference("tour");
        tour.setOnPreferenceClickListener(this.tourListener);

        final Preference whatsNew = findPreference("whatsNew");
        whatsNew.setOnPreferenceClickListener(this.whatsNewListener);

        final Preference faq = findPreference("faq");
        faq.setOnPreferenceClickListener(this.faqListener);

        final Preference shopperWebPage = findPreference("shopperWebPage");
        shopperWebPage.setOnPreferenceClickListener(this.homePageListener);

        // Account Details
        final Preference accountDetails = findPreference("accountDetails");
        accountDetails.setOnPreferenceClickListener(this.accountDetailsListener);

        // Log out
        final Preference logOut = findPreference("logoutButton");
        logOut.setOnPreferenceClickListener(this.logoutListener);

        // The stored timestamp is treated as seconds since the epoch and scaled to milliseconds
        // for Date; for example, a stored value of 60 becomes 60000 ms.
        final Date lastChangeDate = new Date(SettingsDal
                .getLastChangeTimeStamp() * 1000);
        // Day-month-year with a 24-hour clock, using the device's default locale and time zone.
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss");

        findPreference("accLastChangedDate").setSummary(
                formatter.format(lastChangeDate));

        // Facebook Button
        final Preference fbConnect = findPreference("facebookSignInButton");
        fbConnect.setOnPreferenceClickListener(this.facebookConnectListener);

        // Facebook Settings
        final Preference facebookSettings = findPreference("facebookSettings");
        facebookSettings
                .setOnPreferenceClickListener(this.facebookSettingsListener);

        // Switch User
        final Preference switchUser = findPreference("switchUserButton");
        switchUser.setOnPreferenceClickListener(this.switchUserClickListener);

        Preference buildNumber = findPreference("buildNumber");

        final Preference notificationSettings = findPreference("notificationSettings");
        notificationSettings.setOnPreferenceClickListener(notificationSettingsListener);

        final Preference showGuidingStars = findPreference("showGuidingStars");
        showGuidingStars.setOnPreferenceClickListener(showGuidingStarsListener);

        final Preference resetPopups = findPreference("resetPopups");
        resetPopups.setOnPreferenceClickListener(resetPopupsListener);

        // Both sort entries get a change listener and a cancel listener; the two together let a
        // screen opened just for sorting close itself whether the user picks a value or backs out.
        final SortListPreference sortListsOption = (SortListPreference) findPreference("sortListsOption");
        sortListsOption.setOnPreferenceChangeListener(sortListChangeListener);
        sortListsOption.setOnDialogCanceledListener(sortListCanceledListener);
        
        final SortListPreference sortRecipesOption = (SortListPreference) findPreference("sortRecipesOption");
        sortRecipesOption.setOnPreferenceChangeListener(sortRecipesChangeListener);
        sortRecipesOption.setOnDialogCanceledListener(sortRecipesCanceledListener);

        final Preference calculateTaxes = findPreference("calculateTaxes");
        calculateTaxes.setOnPreferenceClickListener(calculateTaxesListener);

        final CheckBoxPreference autoAddPreference = (CheckBoxPreference) findPreference("snapToAddAutomatically");
        autoAddPreference
                .setOnPreferenceChangeListener(snap2AddChangeListener);
        
        // Created in code rather than in XML, so it is not part of the screen until
        // showServiceControls adds it. setValueIndex(0) preselects the first entry each time the
        // screen is built.
        webServicePreference = new ListPreference(this);
        webServicePreference.setKey("webServiceURL");
        webServicePreference.setTitle(getResources().getString(
                R.string.enviromentURL));
        webServicePreference.setSummary("Do not change this");
        webServicePreference.setEntries(getResources().getStringArray(
                R.array.webServiceWord));
        webServicePreference.setEntryValues(getResources().getStringArray(
                R.array.webServiceValue));
        webServicePreference.setValueIndex(0);
        
        // Same pattern as the web service list: its entries come from resource arrays, and the
        // change listener below maps the chosen value onto the PDN debug flag.
        pdnServicePreference = new ListPreference(this);
        pdnServicePreference.setKey("pdnServiceURL");
        pdnServicePreference.setTitle(getResources().getString(
                R.string.PDNEnviroment));
        pdnServicePreference.setSummary("Do not change this");
        pdnServicePreference.setEntries(getResources().getStringArray(
                R.array.pdnServiceWord));
        pdnServicePreference.setEntryValues(getResources().getStringArray(
                R.array.pdnServiceValue));
        pdnServicePreference.setValueIndex(0);
        
        // Third list shown by the gesture; it has no change listener, so choosing a value only
        // updates the preference itself.
        adsServicePreference = new ListPreference(this);
        adsServicePreference.setKey("defaultAdsType");
        adsServicePreference.setTitle(getResources().getString(
                R.string.defaultAdsTypeTitle));
        adsServicePreference.setSummary("Do not change this");
        adsServicePreference.setEntries(getResources().getStringArray(
                R.array.defaultAdsWord));
        adsServicePreference.setEntryValues(getResources().getStringArray(
                R.array.defaultAdsValue));
        adsServicePreference.setValueIndex(0);
        
        // The checkbox takes its state from PDNObjectRecognitionSettings and not from shared
        // preferences; snap2AddChangeListener writes changes back, keeping the two in step.
        autoAddPreference.setChecked(PDNObjectRecognitionSettings
                .getAutoAddOnFound());

        // Any choice logs the user out and closes the screen; returning true still lets the new
        // value be stored.
        webServicePreference
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {

                        doLogout();
                        finish();

                        return true;
                    }

                });
        
        pdnServicePreference
        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {

            	// Only the values "PDNProd" and "PDNQA" change the debug flag; any other value is
            	// stored but leaves the flag as it was.
            	if (newValue.equals("PDNProd")) {
            		PDN.setDebug(false);
            		Logger.log("PDN.setDebug(false)", 0);
            	}
            	else if (newValue.equals("PDNQA")) {
            		PDN.setDebug(true);
            		Logger.log("PDN.setDebug(true)", 0);
            	}

                return true;
            }

        });

        
        // A change to the item presentation posts a fixed global event id through
        // ApplicationManager, so other parts of the app that listen for it can react.
        final ListPreference listItemsPresentation = (ListPreference) findPreference("listItemsPresentation");
        listItemsPresentation
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {

                        ApplicationManager
                                .getApplicationManager()
                                .postGlobalEvent(845215295980432440L);

                        return true;
                    }
                });
    }

    /**
     * With no stored user, logout, switch-user and the Facebook button are disabled; with a user
     * they are enabled. Both branches set the state explicitly.
     */
    private void hideForNonRegisterUser() {
        UserInfo userInfo = UserInfoStore.getUserInfo(this);

        if (userInfo == null) {
            findPreference("logoutButton").setEnabled(false);
            findPreference("switchUserButton").setEnabled(false);
            findPreference("facebookSignInButton").setEnabled(false);
        } else {
            findPreference("logoutButton").setEnabled(true);
            findPreference("switchUserButton").setEnabled(true);
            findPreference("facebookSignInButton").setEnabled(true);
        }

    }

    /**
     * The Facebook settings entry is enabled only while an unexpired access token exists;
     * PreferencesReceiver can enable it later.
     */
    private void hideFacebookSettings() {
        boolean fbLoggedOn = isUserLoggedOnFB();

        if (!fbLoggedOn) {
            findPreference("facebookSettings").setEnabled(false);
        } else {
            findPreference("facebookSettings").setEnabled(true);
        }
    }

    /**
     * Temporary accounts cannot open account details.
     */
    private void hideAccountDetails() {
        boolean tempAccount = UserInfoDal.isTempAccount();

        if (tempAccount) {
            findPreference("accountDetails").setEnabled(false);
        } else {
            findPreference("accountDetails").setEnabled(true);
        }

    }

    /**
     * False when there is no current token or it has expired, and true otherwise.
     */
    private boolean isUserLoggedOnFB() {
        boolean retVal = true;

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired())
            retVal = false;

        return retVal;
    }

    /**
     * Sends an asynchronous Graph "me" request that asks only for the name field, and shows the
     * result as the Facebook entry's summary. It does nothing when there is no token.
     */
    private void getFBUserDetails() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {

                        public void onCompleted(JSONObject user,
                                GraphResponse response) {
                            // A null user object or a missing name field throws inside the try.
                            // The catch then stops the tap timer and reports code -99999 to
                            // invokeListener when one is set.
                            if (response != null) {
                                try {
                            		final String name = user.getString("name");
                                	// runOnUiThread puts the summary change on the UI thread,
                                	// whichever thread delivers the callback.
                                	runOnUiThread(new Runnable(){
										public void run() {
                                       		findPreference("facebookSignInButton").setSummary(name);
										}
                                	});
                                    
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    stopTimer();
                                    
                                    if (invokeListener!=null) {
                                        invokeListener.onCallNotSuccess(-99999, e.getMessage());
                                    }
                                    
                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "name");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Holds the same monitor as the tap listener, so resetting the count from the timer thread
     * cannot interleave with a tap. It cancels and drops the timer, ignores any failure while
     * doing so, and sets the count back to zero so the next tap starts a fresh window.
     */
    private synchronized void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }

        clicksNumber = 0;

    }

    /**
     * The first tap, with the count at 0, starts a Timer whose task first runs after 2500 ms. That
     * run calls stopTimer, which cancels the timer, so the 1 ms period never repeats. Taps 1 to 5
     * inside those 2.5 s reach the count of 5 and reveal the controls. If the window ends after
     * tap 3, the count returns to 0 and the next tap opens a new window.
     */
    Preference.OnPreferenceClickListener listClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {

            synchronized (PreferencesScreen.this) {
                if (clicksNumber == 0) {
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new ClearTimerClass(), 2500, 1);
                }

                clicksNumber++;

                // Five quick clicks reveal the service controls
                if (clicksNumber >= 5)
                    showServiceControls();
            }

            // Returning false tells the framework the click was not consumed; every click listener
            // here does the same.
            return false;
        }
    };

    /**
     * Appends the three service lists to the "aboutCategory" entry, which must be a
     * PreferenceCategory in the XML or the cast throws.
     */
    private void showServiceControls() {
        if (!(isWebServiceAdded)){ 
        	((PreferenceCategory) findPreference("aboutCategory"))
        	.addPreference(webServicePreference);
        	((PreferenceCategory) findPreference("aboutCategory"))
        	.addPreference(pdnServicePreference);
        	((PreferenceCategory) findPreference("aboutCategory"))
        	.addPreference(adsServicePreference);
        }
        isWebServiceAdded = true;
    }

    /**
     * Read and written only under the activity's monitor, in listClickListener and stopTimer.
     */
    public int        clicksNumber         = 0;

    View.OnClickListener HomeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Does the same as menu item 0.
            showHomeScreen();
        }
    };

    Preference.OnPreferenceClickListener contactSupportListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {

            FlurryAgent.onEvent("OPEN_CCS");

            // Contacting CS - same as menu option 1
            emailClient();

            return false;
        }
    };

    /**
     * A temporary account is sent to login selection first, with a purchases flag extra, instead
     * of to the purchases screen.
     */
    Preference.OnPreferenceClickListener purchasesListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {

            boolean isTemp = UserInfoDal.isTempAccount();

            if (isTemp)
                showSelectionLoginScreen();
            else {
                FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN");
                openPurchasesScreen();
            }
            return false;
        }
    };

    Preference.OnPreferenceClickListener reviewPageListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            openWriteReviewPopup();

            return false;
        }
    };

    Preference.OnPreferenceClickListener tellFriendListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("TELL_A_FRIEND_SCREEN");

            tellFriendScreen();

            return false;
        }
    };

    Preference.OnPreferenceClickListener tourListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("OPEN_TOUR_SCREEN");

            tourScreen();

            return false;
        }
    };

    Preference.OnPreferenceClickListener whatsNewListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("OPEN_WHATS_NEW_SCREEN");

            whatsNewScreen();

            return false;
        }
    };

    Preference.OnPreferenceClickListener faqListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("OPEN_FAQ_SCREEN");

            faqScreen();

            return false;
        }
    };

    Preference.OnPreferenceClickListener homePageListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("OPEN_SHOPPER_HOMEPAGE");

            doHomePage();

            return false;
        }
    };

    Preference.OnPreferenceClickListener dumpDatabaseListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {

            // The click and this Handler both run on the main thread, so the copy runs there as
            // well. The one-second delay lets the queued show message put the progress dialog on
            // screen before the copy holds the thread.
            hRefresh.sendEmptyMessage(showprogressdialog);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    dumpDatabaseToSD();
                }
            }, 1000);

            return false;
        }
    };

    /**
     * Created during construction on the main thread, so its messages are handled there whichever
     * thread sends them. Unknown message codes are ignored.
     */
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case showprogressdialog:
                    showProgressDialog(getResources()
                            .getString(R.string.messageLoadingPleaseWait));
                    break;

                case hideprogressdialog:
                    hideProgressDialog();
                    break;

            }

        }
    };

    Preference.OnPreferenceClickListener accountDetailsListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            // Opens the account details screen after logging the event.
            FlurryAgent.onEvent("ENTER_ACCOUNT_DETAILS_SCREEN");
            doEnterAccountScreen();

            return false;
        }
    };

    Preference.OnPreferenceClickListener logoutListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("LOGOUT_FROM_SHOPPER");

            // Only opens the confirmation dialog; the logout itself runs when the user confirms.
            doLogoutFromSystem();

            return false;
        }
    };

    Preference.OnPreferenceClickListener facebookConnectListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("CONNECT_TO_FACEBOOK_FROM_SETTINGS_SCREEN");

            // Passing true sends only the hideNotFacebookButton flag to the login selection
            // screen, without GoToLogin.
            doConnectToFacebook(true);

            return false;
        }
    };

    Preference.OnPreferenceClickListener facebookSettingsListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("OPEN_FACEBOOK_SETTINGS");

            facebookSettings();

            return false;
        }
    };

    Preference.OnPreferenceClickListener switchUserClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("SWITCH_SHOPPER_USER");

            doSwitchUser();

            return false;
        }
    };

    Preference.OnPreferenceClickListener notificationSettingsListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            // A temporary account is sent to the Facebook connect flow with false, which also sets
            // GoToLogin; a registered account opens the notification settings screen.
            boolean isTemp = UserInfoDal.isTempAccount();

            if (isTemp) {
                FlurryAgent.onEvent("CONNECT_TO_FACEBOOK_FROM_SETTINGS_SCREEN");

                doConnectToFacebook(false);
            } else {
                FlurryAgent.onEvent("OPEN_NOTIFICATION_SCREEN");

                showNotificationSettingsScreen();
            }

            return false;
        }
    };

    Preference.OnPreferenceClickListener showGuidingStarsListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            // Reads the stored guiding-stars flag and logs an on or off event for it; it writes no
            // setting itself.
            getShowHideGuidingStarsPref();

            return false;
        }
    };

    Preference.OnPreferenceClickListener resetPopupsListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("RESET_ALL_POPUPS");

            resetPopups();

            return false;
        }
    };

    /**
     * When the screen was opened only for list sorting, finish() sends the user back. finish()
     * only requests closing, so the global event is still posted and returning true still stores
     * the new value.
     */
    Preference.OnPreferenceChangeListener sortListChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference arg0, Object arg1) {
            FlurryAgent.onEvent("SORT_LIST_CHANGED");
            
        	if (backToLOLScreen)
            	finish();

            ApplicationManager.getApplicationManager().postGlobalEvent(919332064022569796L);
            return true;
        }
    };

    /**
     * Same flow for recipe sorting, with its own flag and a different event id.
     */
    Preference.OnPreferenceChangeListener sortRecipesChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference arg0, Object arg1) {
            FlurryAgent.onEvent("SORT_RECIPES_CHANGED");
            
        	if (backToSavedRecipesScreen)
            	finish();

            ApplicationManager.getApplicationManager().postGlobalEvent(919332064022569795L);
            return true;
        }
    };
    
    /**
     * Backing out of the sort dialog closes the screen only when it was opened for that dialog;
     * otherwise the user stays on the settings screen.
     */
    SortListPreference.OnDialogCanceledListener sortListCanceledListener = new SortListPreference.OnDialogCanceledListener() {
        
        @Override
        public void dialogCanceled() {
        	if (backToLOLScreen)
            	finish();
        }
    };

    SortListPreference.OnDialogCanceledListener sortRecipesCanceledListener = new SortListPreference.OnDialogCanceledListener() {
        
        @Override
        public void dialogCanceled() {
        	if (backToSavedRecipesScreen)
            	finish();
        }
    };


    
    /**
     * A CheckBoxPreference delivers its new value as a Boolean, which is passed straight to the
     * recognition settings.
     */
    Preference.OnPreferenceChangeListener snap2AddChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference arg0, Object arg1) {
            FlurryAgent.onEvent("SNAP_2_ADD_AUTOADD_CHANGED");
            PDNObjectRecognitionSettings
                    .setAutoAddOnFound((Boolean) arg1);

            return true;
        }
    };

    Preference.OnPreferenceClickListener creditsClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            showCreditsScreen();

            return false;
        }
    };

    Preference.OnPreferenceClickListener calculateTaxesListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference arg0) {
            FlurryAgent.onEvent("OPEN_CALCULATE_TAXES_SCREEN");

            showCalculateTaxesScreen();

            return false;
        }
    };

    /**
     * Not cancelable, so the user cannot dismiss it while a copy runs; it is shown only when the
     * activity is not finishing.
     */
    private void showProgressDialog(String message) {
        if (!(this.isFinishing())) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * When no dialog is stored, it only resets the field to null.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.hide();
        }

        progressDialog = null;
    }

    /**
     * Its run executes on the Timer's own thread, which is why stopTimer is synchronized.
     */
    private class ClearTimerClass extends TimerTask {

        public ClearTimerClass() {
        }

        @Override
        public void run() {

            stopTimer();

        }
    }

    /**
     * Asks the user to confirm logging out.
     */
    private void doLogoutFromSystem() {

        // Builds a custom two-button dialog. "No" on the green left button just cancels, and
        // because the dialog is cancelable, the back key does the same.
        final Dialog dlg = new Dialog(PreferencesScreen.this, R.style.full_screen_dialog);

        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true);
        dlg.setContentView(R.layout.custom_alert_dialog);

        TextView tvMessage = (TextView) dlg.findViewById(R.id.alert_dialog_text);
        TextView tvTitle = (TextView) dlg.findViewById(R.id.alert_dialog_title);

        tvMessage.setText(getResources().getString(
                R.string.messageConfirmationLogoutMessage));
        tvTitle.setText(getResources().getString(
                R.string.messageConfirmationLogout));

        Button leftButton = (Button) dlg.findViewById(R.id.left_button);
        Button rightButton = (Button) dlg.findViewById(R.id.right_button);

        leftButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.selector_popup_green));
        leftButton.setText(getResources().getString(
                R.string.stringNo));
        rightButton.setText(getResources().getString(
                R.string.stringYes));

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();

                // Runs the whole logout and then closes this screen; as a result, onDestroy leaves
                // the remote logout call running.
                doLogout();
                finish();
            }
        });
        dlg.show();
    }

    private void showSelectionLoginScreen() {
        try {
            // Starts login selection with a purchases extra, so the purchases flow can continue
            // after login; failures to start it are only logged.
            FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");

            Intent intent = new Intent();
            intent.putExtra("purchases", true);
            intent.setClass(this, LoginSelectionScreen.class);
            startActivity(intent);
        } catch (Exception e) {
            Logger.log("Shopper.showRegisterScreen Exception"
                    + e.getMessage(), 1);
        }
    }

    /**
     * Does nothing when a valid Facebook session exists. For example, a call with true sends
     * hideNotFacebookButton=true only, while a call with false sends hideNotFacebookButton=false
     * plus GoToLogin=true.
     */
    private void doConnectToFacebook(boolean hideNotificationButton) {
        boolean fbLoggedOn = isUserLoggedOnFB();

        if (!fbLoggedOn) {
            try {
                Intent intent = new Intent();
                intent.setClass(this, LoginSelectionScreen.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideNotFacebookButton",
                        hideNotificationButton);
                
                if (!hideNotificationButton)
                	bundle.putBoolean("GoToLogin", true);

                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                Logger.log("Shopper.facebookLogin Exception"
                        + e.getMessage(), 1);
            }
        }
    }

    private void doSwitchUser() {
        // Only opens the login screen; unlike doLogout, it deletes no local data.
        showLoginScreen();
    }

    private void openPurchasesScreen() {
        try {

            Intent intent = new Intent();
            intent.setClass(this, PurchasesScreen.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the rate-app popup with writeReviewPopupListener attached: the review choice opens the
     * market page and the contact choice opens the support screen.
     */
    private void openWriteReviewPopup() {

        if (!(this.isFinishing())) {
            InfoPopupManager popup = new InfoPopupManager();
            popup.popupInit(this, 3, getResources().getString(R.string.rateAppPopupMessage));

            this.setWriteReviewPopupListener(popup);

            popup.popupShow();
        }
    }

    /**
     * Related to listen to users button presses while using the popup
     */
    WriteReviewPopupListener writeReviewPopupListener = new WriteReviewPopupListener() {

        @Override
        public void writeReview() {
            FlurryAgent.onEvent("OPEN_REVIEW_PAGE");
            reviewPage();
        }

        @Override
        public void contactCs() {
            FlurryAgent.onEvent("OPEN_CCS");
            emailClient();
        }
    };


    private void setWriteReviewPopupListener(InfoPopupManager popup) {
        popup.setWriteCsPopupListener(writeReviewPopupListener);
    }

    /**
     * Like the other screen launchers here, it catches and prints any failure to start the
     * activity, so the settings screen stays open.
     */
    private void showNotificationSettingsScreen() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, NotificationSettingsScreen.class);
            startActivity(intent);        	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doEnterAccountScreen() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, AccountDetailsScreen.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCalculateTaxesScreen() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, CalculateTaxesScreen.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getShowHideGuidingStarsPref() {
        boolean value = SettingsDal.getIsShowGuidingStarsEnable();

        if (value)
            FlurryAgent.onEvent("GUIDING_STARS_TURNED_ON");
        else
            FlurryAgent.onEvent("GUIDING_STARS_TURNED_OFF");
    }

    /**
     * Resets the tour through SettingsDal and sets each listed key to 1 in the private
     * "SettingsStorage" preferences. The keys must match those read elsewhere character for
     * character. commit() writes synchronously, so the values are stored before the confirmation
     * popup appears.
     */
    private void resetPopups() {
        SettingsDal.setResetTourScreen();
        SharedPreferences pref = this.getSharedPreferences(
                "SettingsStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ShowIngredients", 1);
        editor.putInt("ShowStores", 1);
        editor.putInt("ShowReminders", 1);
        editor.putInt("BrowseItems", 1);
        editor.putInt("RearrangeItems", 1);
        editor.putInt("ListItems", 1);
        editor.putInt("HiddenAisle", 1);
        editor.putInt("GoldMemberInfo", 1);
        editor.putInt("GoldMemebershipInfo", 1);
        editor.commit();

        String message = this.getResources().getString(R.string.infoResetPopups);
        
        this.showPopup(message);
        
    }

    private void showPopup(String message) {
        if (!(this.isFinishing())) {
            InfoPopupManager popup = new InfoPopupManager();
            popup.popupInit(this, 1, message);
            popup.popupShow();
        }
    }

    /**
     * Logs the user out and removes all user data.
     */
    private void doLogout() {
        try {
            // Reads the token synchronously before UserInfoDal.deleteAll below, so the request
            // still carries it; moving this call later would send an empty token.
            this.logoutService();

            // Deletes lists and recipes, clears the push-notification id, and then removes user
            // info and the usage profile. Any exception skips every step after it and is only
            // logged.
            DB2Dal.deleteAll();
            DB2Dal.deleteAllRecipes(false);
            unregisterParse();
            UserInfoDal.deleteAll();
            UsageProfileDal.deleteAll();

            // Other screens are closed before the login screen starts, so the new login screen is
            // not finished along with a previous login instance.
            this.closeAllActiveScreens();
            this.showLoginScreen();

            // Resets the Facebook check dates to zero and logs out of the Facebook SDK, so the
            // next user starts with no Facebook state.
            SettingsDal.setFacebookValidationLastCheckedDate(0);
            SettingsDal.setFacebookValidationPermissionLastCheckedDate(0);
            this.callFacebookLogout(this);
            SettingsDal.setTrialAccoutntOfferedToUpgrade(false);

            // Fires a fixed application-manager event so other listeners learn about the logout.
            ShopperApplicationManager.FireApplicationManager(
                    -2527201637373033936L, 0, 0, null, null);

        } catch (Exception e) {
            Logger.log("PreferencesScreen.doLogout()" + e.getMessage(), 1);

        } finally {
            // Runs whether or not a step failed, reloading the store, list and transaction caches
            // from the emptied database so memory matches storage.
            ShopDal.cacheAllStores();
            DB2Dal.cacheAllLists();
            DB2Dal.cacheAllTransactions();
        }
    }

	/**
	 * Removes the "UniqueId" field from the Parse installation and saves it in the background.
	 * Device info is stored again only when the save succeeds; a failure is ignored.
	 */
	private void unregisterParse(){
		ParseInstallation installation = ParseInstallation
				.getCurrentInstallation();
		// Set the user field as blank
		installation.remove("UniqueId");

		installation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException arg0) {
				if(arg0 == null){
					RemoteNotificationManager.setStoreDeviceInfo();
				}
			}
		});
	}

    /**
     * The logout call runs only when a current access token exists.
     */
    private void callFacebookLogout(Context context) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
        	LoginManager.getInstance().logOut();
        }
    }

    /**
     * Opens the folder picker at the backup folder; the chosen path comes back through
     * onActivityResult.
     */
    private void loadFileList() {
        try {

            Intent intent = new Intent();
            intent.setClass(this, FolderLayout.class);

            Bundle bundle = new Bundle();
            bundle.putString("filePath", backupLocation);
            intent.putExtras(bundle);

            startActivityForResult(intent, PICK_FOLDER_REQUEST);
        } catch (Exception e) {
            Logger.log("HomeScreen.showSettingsScreen Exception"
                    + e.getMessage(), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored. With RESULT_OK, the picker is
        // expected to return a "filePath" extra.
        if (requestCode == PICK_FOLDER_REQUEST && resultCode == RESULT_OK) {
            // When local changes are still waiting to be sent, the user must confirm first,
            // because the restore overwrites them.
            if (DB2Dal.hasItemsForUpdate()) {
                selectedBackupPath = data.getStringExtra("filePath");

                showTransactionWarning();
            } else {
                selectedBackupPath = data.getStringExtra("filePath");

                hRefresh.sendEmptyMessage(showprogressdialog);

                // Same delay as for the dump: the progress dialog is shown before the main-thread
                // restore starts.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        doRestore();
                    }
                }, 1000);
            }

        }
    }

    /**
     * "Yes" starts the same delayed restore as the no-warning path. "No" or back leaves
     * selectedBackupPath set but restores nothing.
     */
    private void showTransactionWarning() {
        final Dialog dlg = new Dialog(PreferencesScreen.this, R.style.full_screen_dialog);

        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true);
        dlg.setContentView(R.layout.custom_alert_dialog);

        TextView tvMessage = (TextView) dlg.findViewById(R.id.alert_dialog_text);
        TextView tvTitle = (TextView) dlg.findViewById(R.id.alert_dialog_title);

        tvMessage.setText(getResources().getString(R.string.messageConfirmationTransactionMessage));
        tvTitle.setText(getResources().getString(R.string.messageConfirmationTransactionTitle));

        Button leftButton = (Button) dlg.findViewById(R.id.left_button);
        Button rightButton = (Button) dlg.findViewById(R.id.right_button);

        leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
        leftButton.setText(getResources().getString(R.string.stringNo));
        rightButton.setText(getResources().getString(R.string.stringYes));

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();

                hRefresh.sendEmptyMessage(showprogressdialog);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        doRestore();
                    }
                }, 1000);
            }
        });
        dlg.show();

    }

    private void doRestore() {
        if (selectedBackupPath != null && selectedBackupPath != "") {
            try {

                // Closes every database connection before its file is overwritten, and then
                // reloads the product catalog, reopens the database and rebuilds the list, recipe,
                // transaction and store caches from the restored data.
                DataBaseHelper.getInstance(this).globalCloseDatabase();
                this.restoreDumpDatabaseFromSD(selectedBackupPath);
                
                ProductCatalogDal.reCacheProductCatalog();
                
                DataBaseHelper.getInstance(this).globalOpenDatabase();

                DB2Dal.reCacheAllLists();
                DB2Dal.reCacheAllRecipes();
                DB2Dal.reCacheAllTransactions();
                
                ShopDal.reCacheAllStores();

            } catch (Exception ex) {

            } finally {
                // Exceptions from the restore are swallowed, and the dialog is hidden whether the
                // restore succeeded or failed.
                hRefresh.sendEmptyMessage(hideprogressdialog);
            }

        }
    }

    /**
     * Copies the live database file into the backup folder under a name made of month, day, year,
     * hour, minute and second joined by underscores, followed by "shopper_dump.db". The result is
     * reported through toasts.
     */
    private void dumpDatabaseToSD() {
        File oldFile = new File(databaseLocation);
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss_");
            String dateTxt = sdf.format(Calendar.getInstance().getTime());

            // Make sure that the dir exist here.
            File dirFile = new File(backupLocation);
            // mkdir creates only this last folder and relies on the external storage root already
            // existing.
            if (!dirFile.exists() || !dirFile.isDirectory())
                dirFile.mkdir();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Creating dump, please waith for confirmation",
                            Toast.LENGTH_LONG);

                    toast.show();
                }
            });

            // Holds only the file name, without its folder, for the success toast.
            selectedBackupPath = dateTxt + "shopper_dump.db";

            fis = new FileInputStream(oldFile);
            fos = new FileOutputStream(backupLocation + dateTxt + "shopper_dump.db");

            int data = 0;
            // read() returns one byte at a time as 0 to 255 and returns -1 at end of file, which
            // ends the loop.
            while ((data = fis.read()) != -1) {
                fos.write(data);
            }

            fos.flush();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "DB dump OK:" + selectedBackupPath,
                            Toast.LENGTH_LONG);
                    toast.show();
                    hRefresh.sendEmptyMessage(hideprogressdialog);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

            // On any failure, shows an error toast and hides the progress dialog, so the screen
            // does not stay blocked.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "DB dump ERROR", Toast.LENGTH_LONG);
                    toast.show();

                    hRefresh.sendEmptyMessage(hideprogressdialog);
                }
            });

        } finally {

            // Closes the output stream first, then the input; errors while closing are ignored.
            try {
                if (fos != null)
                    fos.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Uses restoreFileName as given, the full path returned by the picker, and overwrites the live
     * database file byte by byte. It shows toasts directly, so callers must be on the UI thread,
     * as doRestore is through the main-thread Handler.
     */
    private void restoreDumpDatabaseFromSD(String restoreFileName) {
        File oldFile = new File(restoreFileName);
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {

            Toast toast = Toast.makeText(getApplicationContext(),
                    "Restoring database, please wait for confirmation", Toast.LENGTH_LONG);
            toast.show();

            fis = new FileInputStream(oldFile);

            fos = new FileOutputStream(databaseLocation);

            int data = 0;
            while ((data = fis.read()) != -1) {
                fos.write(data);
            }
            fos.flush();
            toast = Toast.makeText(getApplicationContext(), "DB restored OK", Toast.LENGTH_LONG);
            
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();

            Toast toast = Toast.makeText(getApplicationContext(), "DB restored ERROR", Toast.LENGTH_LONG);
            toast.show();

        } finally {

            try {
                if (fos != null)
                    fos.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Call logout service to logout user
     */
    private void logoutService() {
        // Builds a LogoutRequest from the stored token, or from an empty string when there is no
        // user, and runs it as a LogoutCall. Results arrive in logoutInvokeListener.
        try {
            UserInfo userInfo = UserInfoDal.getUserInfo();

            String token = "";

            if (userInfo != null) {
                token = userInfo.getToken();
            }

            LogoutRequest logoutRequest = new LogoutRequest(token);

            logoutCall = new LogoutCall(logoutInvokeListener);

            // Executing the call to the SL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // Since Honeycomb, execute() runs tasks one at a time; the thread-pool executor
                // lets the logout run alongside other AsyncTasks.
                logoutCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logoutRequest);

            } else {
                logoutCall.execute(logoutRequest);
            }

        } catch (Exception e) {
            // Setup failures are reported with code -99999, the same code the Facebook error path
            // uses.
            if (invokeListener != null)
                invokeListener.onCallNotSuccess(-99999, e.getMessage());
        }
    }

    /**
     * Marks the user as logged out in SettingsStore only on success, then forwards success as code
     * 0 with an empty string. Failures and cancellations are forwarded unchanged.
     */
    private InvokeListener logoutInvokeListener = new InvokeListener() {

        @Override
        public void onCancel() {
            if (invokeListener != null)
                invokeListener.onCancel();
        }

        @Override
        public void onCallSuccess(long responseCode, Object result) {
            SettingsStore.setIsUserLoggedOut(true, PreferencesScreen.this);

            if (invokeListener != null)
                invokeListener.onCallSuccess(0, "");
        }

        @Override
        public void onCallNotSuccess(long responseCode, String result) {
            if (invokeListener != null)
                invokeListener.onCallNotSuccess(responseCode, result);
        }
    };

    /**
     * Each static getInstance may return null when that screen is not alive. Any exception from
     * finish() skips the screens after it and is then ignored.
     */
    private void closeAllActiveScreens() {

        LoginScreen loginScreen = LoginScreen.getInstance();
        ListScreen listScreen = ListScreen.getInstance();
        ListItemsScreen listItemsScreen = ListItemsScreen.getInstance();
        HomeScreen homeScreen = HomeScreen.getInstance();
        ListDetailsScreen detailsScreen = ListDetailsScreen.getInstance();

        try {

            if (listItemsScreen != null) {
                listItemsScreen.finish();
            }

            if (listScreen != null) {
                listScreen.finish();
            }

            if (loginScreen != null) {
                loginScreen.finish();
            }

            if (homeScreen != null) {
                homeScreen.finish();
            }

            if (detailsScreen != null) {
                detailsScreen.finish();
            }

        } catch (Exception e) {
            // Won't do anything
        }
    }

    private void showLoginScreen() {
        try {
            Intent intent = new Intent();

            intent.setClass(this, LoginScreen.class);
            startActivity(intent);

        } catch (Exception e) {
            Logger.log("PreferencesScreen.showLoginScreen Exception" + e.getMessage(),
                    1);
        }
    }

    /**
     * CLEAR_TOP closes the activities above an existing HomeScreen and brings it forward; NEW_TASK
     * lets the start succeed from this context.
     */
    private void showHomeScreen() {
        try {

            Intent intent = new Intent();
            intent.setClass(this, HomeScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the contact support screen, including the log file.
    public void emailClient() {

    	Intent contactMockIntent = new Intent();
    	
    	contactMockIntent.setClass(this, ContactSupportMockActivity.class);
    	
        Bundle bundle = new Bundle();
        bundle.putBoolean("include_log_file", true);
        contactMockIntent.putExtras(bundle);
        
        startActivity(contactMockIntent);
    }

    private void reviewPage() {
        FlurryAgent.onEvent("WRITE_A_REVIEW");
        // Points the market app at this app's own package. When no app can handle the URI,
        // startActivity throws and the exception is logged.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = null;
        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (Exception e) {
            Logger.log("PreferencesScreen.reviewPage Exception" + e.getMessage(), 1);
        }
    }

    private void showCreditsScreen() {
        try {
            FlurryAgent.onEvent("GO_TO_CREDITS_SCREEN");

            Intent intent = new Intent();
            intent.setClass(this, CreditsScreen.class);
            startActivity(intent);
        } catch (Exception e) {
            Logger.log("PreferencesScreen.showCreditsScreen Exception"
                    + e.getMessage(), 1);
        }
    }

    private void tellFriendScreen() {
        try {
            FlurryAgent.onEvent("TELL_A_FRIEND");

            Intent intent = new Intent();
            intent.setClass(this, TellFriendScreen.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each web-page launcher passes a number in "webPage" (tour 1, what's new 2, FAQ 3, home page
     * 4, Facebook settings 5), and ShopperWebPage picks its content from it, so these values must
     * stay in step with that screen.
     */
    private void tourScreen() {
        try {
            FlurryAgent.onEvent("GO_TO_SHOPPER_WEBPAGE");

            Intent intent = new Intent();
            intent.setClass(this, ShopperWebPage.class);
            Bundle bundle = new Bundle();
            bundle.putInt("webPage", 1);
            intent.putExtras(bundle);

            startActivity(intent);
        } catch (Exception e) {
            Logger.log("HomeScreen.showSettingsScreen Exception" + e.getMessage(), 1);
        }
    }

    private void whatsNewScreen() {
        try {
            FlurryAgent.onEvent("GO_TO_SHOPPER_WEBPAGE");

            Intent intent = new Intent();
            intent.setClass(this, ShopperWebPage.class);
            Bundle bundle = new Bundle();
            bundle.putInt("webPage", 2);
            intent.putExtras(bundle);

            startActivity(intent);
        } catch (Exception e) {
            Logger.log("HomeScreen.showSettingsScreen Exception"
                    + e.getMessage(), 1);
        }
    }

    private void faqScreen() {
        try {
            FlurryAgent.onEvent("GO_TO_SHOPPER_WEBPAGE");

            Intent intent = new Intent();
            intent.setClass(this, ShopperWebPage.class);
            Bundle bundle = new Bundle();
            bundle.putInt("webPage", 3);
            intent.putExtras(bundle);

            startActivity(intent);
        } catch (Exception e) {
            Logger.log("HomeScreen.showSettingsScreen Exception"
                    + e.getMessage(), 1);
        }
    }

    private void doHomePage() {
        try {
            FlurryAgent.onEvent("GO_TO_SHOPPER_WEBPAGE");

            Intent intent = new Intent();
            intent.setClass(this, ShopperWebPage.class);
            Bundle bundle = new Bundle();
            bundle.putInt("webPage", 4);
            intent.putExtras(bundle);

            startActivity(intent);
        } catch (Exception e) {
            Logger.log("HomeScreen.showSettingsScreen Exception"
                    + e.getMessage(), 1);
        }
    }

    private void facebookSettings() {
        try {
            FlurryAgent.onEvent("GO_TO_SHOPPER_WEBPAGE");

            Intent intent = new Intent();
            intent.setClass(this, ShopperWebPage.class);
            Bundle bundle = new Bundle();
            bundle.putInt("webPage", 5);
            intent.putExtras(bundle);

            startActivity(intent);
        } catch (Exception e) {
            Logger.log("HomeScreen.showSettingsScreen Exception" + e.getMessage(), 1);
        }
    }

    /**
     * Registered with no Handler, so onReceive runs on the main thread and can change the
     * preference directly. It enables the Facebook settings entry when its action arrives.
     */
    private class PreferencesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(String.valueOf(-2527284134689622234L))) {
                findPreference("facebookSettings").setEnabled(true);
            }
        }
    }
}
