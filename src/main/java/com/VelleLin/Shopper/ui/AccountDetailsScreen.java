package com.VelleLin.Shopper.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.ListScreen;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.cache.StoresCache;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UsageProfileDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PopupBasicListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.managers.RemoteNotificationManager;
import com.VelleLin.Shopper.store.SettingsStore;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.webservice.GetUserInfoCall;
import com.VelleLin.Shopper.webservice.LogoutCall;
import com.VelleLin.Shopper.webservice.SetUserInfoCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetUserInfoRequest;
import com.VelleLin.Shopper.webservice.requests.LogoutRequest;
import com.VelleLin.Shopper.webservice.requests.SetUserInfoRequest;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.ImageDownloader;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * AccountDetailsScreen is Java Class for the Account Details Screen UI Screen.
 * 
 */
public class AccountDetailsScreen extends GoldMembershipRegularActivity {
    
    // Invoke mechanism fields
    private InvokeListener      invokeListener;
    /**
     * The errorAccountUpdated value is the message code for hRefresh. DISMISS_WINDOW and
     * KEEP_WINDOW travel in arg1 and decide whether the screen closes after the error popup.
     */
    private static final int    errorAccountUpdated = 100;
    private static final int    DISMISS_WINDOW      = 0;
    private static final int    KEEP_WINDOW         = 1;
    private GetUserInfoCall     getUserInfoCall;
    private SetUserInfoCall     setUserInfoCall;
    /**
     * Set only by the keep-device button of the mismatch dialog. It forces saveUserInfo to send
     * even unchanged data.
     */
    private boolean             isSaveOperationForced;
    
    private Spinner             spinner             = null;
    private ProgressDialog      progressDialog      = null;
    private InfoPopupManager    infoPopupManager = null;
    
    private boolean isLoginBeforeNotificationSettings;
    
    private static AccountDetailsScreen instance = null;
    
    
    
    // Create an anonymous implementation of OnClickListener
    View.OnClickListener backButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            backProcessing();
        }
    };
    
    View.OnClickListener fullNameListener = new View.OnClickListener() {
        public void onClick(View v) {
            EditText editText = (EditText)findViewById(R.id.fullName);
            getFocusAndShowSoftKeyboard(editText);
        }
    };
    
    View.OnClickListener emailListener = new View.OnClickListener() {
        public void onClick(View v) {
            EditText editText = (EditText)findViewById(R.id.email);
            // Basic temporary accounts get an explanation instead of the keyboard, so their email
            // cannot be edited from here.
            if (UserInfoDal.isTempAccountBasic()) {
                ShopperUtilities.showAlertDialog(AccountDetailsScreen.this, 
                        getResources().getString(R.string.errorOnlyRegUsersCanChangeEmailText),
                        getResources().getString(R.string.errorOnlyRegUsersCanChangeEmailTitle));
            } else {
                getFocusAndShowSoftKeyboard(editText);
            }
        }
    };
    
    View.OnClickListener zipListener = new View.OnClickListener() {
        public void onClick(View v) {
            EditText editText = (EditText)findViewById(R.id.zip);
            validateZipValue(editText);
        }
    };
    
    View.OnTouchListener editZipListenr = new View.OnTouchListener() {
     
        public boolean onTouch(View v, MotionEvent event) {
            EditText editText = (EditText)findViewById(R.id.zip);
            validateZipValue(editText);
            // Returning false lets the touch continue to normal focus and cursor handling.
            return false;
        }
    };
    
    View.OnClickListener forgotPassListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The forgot-password screen opens when either the account email or the Facebook email
            // is non-empty. Otherwise the no-email dialog is shown first.
            UserInfo userInfo = UserInfoDal.getUserInfo();      
            String email = null;
            if (userInfo != null) {
                email = userInfo.getEmail();
                String facebookEmail = userInfo.getFacebookEmail();
                if (email != null && email.length() != 0) {    
                    FlurryAgent.onEvent("GO_TO_FROGOT_PASSWORD_SCREEN");      
                    showForgotPassScreen();
                } else if (facebookEmail != null && facebookEmail.length() != 0){
                    FlurryAgent.onEvent("GO_TO_FROGOT_PASSWORD_SCREEN");
                    showForgotPassScreen();
                } else {
                    getNoEmailDialog();
                }     
            } else {
                getNoEmailDialog();
            }   
            
        }
    };
    
    View.OnClickListener switchAccountListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.onEvent("SWITCH_SHOPPER_USER");
            doSwitchUser();
        }
    };
    
    View.OnClickListener facebookSettingsListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.onEvent("OPEN_FACEBOOK_SETTINGS");
            facebookSettings();
        }
    };
    
    View.OnClickListener facebookLoginListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.onEvent("CONNECT_TO_FACEBOOK_FROM_SETTINGS_SCREEN");
            doConnectToFacebook(true);
        }
    };
    
    View.OnClickListener notificationSettingsListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Temporary accounts are first sent to log in. The flag makes onResume rebind the
            // screen when they return.
            if (UserInfoDal.isTempAccount()) {
                FlurryAgent.onEvent("CONNECT_TO_FACEBOOK_FROM_SETTINGS_SCREEN");
                doConnectToFacebook(false);
                isLoginBeforeNotificationSettings = true;
            } else {
                FlurryAgent.onEvent("OPEN_NOTIFICATION_SCREEN");
                showNotificationSettingsScreen();
            }
        }
    };
    
    View.OnClickListener logoutListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.onEvent("LOGOUT_FROM_SHOPPER");
            doLogoutFromSystem();
        }
    };
    
    View.OnClickListener goldMemberListener = new View.OnClickListener() {
        public void onClick(View v) {
            openPurchaseScreenAndBuy();
        }
    };
    
    View.OnClickListener goldFeaturesListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.onEvent("OPEN_LIST_OF_GOLD_FETURES_WEBPAGE");
            showListOfGoldFeaturesWebpage();
        }
    };
    
    
    private AdapterView.OnItemSelectedListener OnCatSpinnerCL = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int id, long selectedId) {
        // The selected item's view is child 0 of the spinner. It is restyled on every selection
        // because the adapter creates it without this colour, size and font.
        TextView txt = (TextView) parent.getChildAt(0);
        if (txt != null)
        {
            txt.setTextColor(getResources().getColor(R.color.SpinnerColor));
            txt.setTextSize(20.0f);
            Typeface myTypeface;
            myTypeface = CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0);
            txt.setTypeface(myTypeface);   
        }
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
   
    // Handle Return of Web Service
    private InvokeListener logoutInvokeListener = new InvokeListener() {
        public void onCancel() {
            if(invokeListener != null)
                invokeListener.onCancel();
        }
        public void onCallSuccess(long methodCode, Object object) {
            // Logout was successful
            SettingsStore.setIsUserLoggedOut(true, AccountDetailsScreen.this);
            if (invokeListener != null) invokeListener.onCallSuccess(0, "");
        }

        public void onCallNotSuccess(long errorCode, String errorMessage) {
            
            if (invokeListener != null) {
                invokeListener.onCallNotSuccess(errorCode, errorMessage);
            }
            
            return;
        } 
    }; 
    
    private long timeout = 10000; // 10 sec
    /**
     * Java runs field initializers in text order, so timeout must stay declared above this line.
     * If it moved below, the timer would be built with 0. The timer ticks every second, but only
     * onFinish does any work.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(timeout, 1000L) {
     
        @Override
        public void onTick(long arg0) {
        }
        
        @Override
        public void onFinish() {
            // The timer only acts when the save call is still pending, so a reply that has already
            // arrived is left alone. A timed-out save is cancelled with interruption and reported
            // with DISMISS_WINDOW, so the screen closes once the popup is dismissed.
            if (setUserInfoCall.getStatus() != AsyncTask.Status.FINISHED) {
                setUserInfoCall.cancel(true);
                hideProgressDialog();
                
                String errorMessage = String.format("%s\n\n%s",
                        getString(com.VelleLin.pdn.R.string.errorServiceConnection),
                        getString(R.string.accountDataWasNotSaved));
                
                sendErrorMessage(errorMessage, DISMISS_WINDOW);
            }
        }
    };
    
    
    /**
     * Holds the edited record between saveUserInfo and the success callback that writes it
     * locally.
     */
    private UserInfo userInfo;
    // Handle Return Data from Server (OnUserSave/ReceiveInfo - SetUserInfoCall class)
    InvokeListener setUserDataInvokeListener = new InvokeListener() {
        // A cancelled save is treated like a finished one: the timer stops and the screen closes
        // without an error popup.
        public void onCancel() {
            Logger.log("AccountDetailsScreen setUserDataInvokeListener: canceled", 1);
            countDownTimer.cancel();
            onFinish();    
        }
        public void onCallSuccess(long methodCode, Object object) {
            Logger.log("AccountDetailsScreen setUserDataInvokeListener: succeed", 0);
            countDownTimer.cancel();
            // Save new user info to database (cache)
            UserInfoDal.SaveUserInfo(userInfo);
            onFinish();
            
            return;
        }
        public void onCallNotSuccess(long errorCode, String errorMessage) {
            int windowMode = DISMISS_WINDOW;
            countDownTimer.cancel();
            
            // A blank or missing server message is replaced by the generic connection text, and
            // the screen closes after the popup. A message from the server keeps the screen open
            // (KEEP_WINDOW) so the user can correct the fields.
            if (errorMessage == null || errorMessage.trim().equals("")) {
                errorMessage = String.format("%s\n\n%s",
                        getString(com.VelleLin.pdn.R.string.errorServiceConnection),
                        getString(R.string.accountDataWasNotSaved));
            } else {
                windowMode = KEEP_WINDOW;
            }

            Logger.log("AccountDetailsScreen setUserDataInvokeListener: not succeed", 1);
            hideProgressDialog();
            // The error goes through hRefresh rather than straight to the popup. This callback may
            // not run on the main thread.
            sendErrorMessage(errorMessage, windowMode);
            return;
        } 
    };
    
    /************ Handle Mandatory Pop-up ********************/   
    Handler hRefresh = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case errorAccountUpdated:
                    showMandatoryErrorPopup((String)msg.obj, msg.arg1 == DISMISS_WINDOW);
                    break; 
            }
        }
    };
    
    private InvokeListener getUserDataInvokeListener = new InvokeListener() {
        
        @Override
        public void onCancel() { }
        
        @Override
        public void onCallSuccess(long methodCode, Object object) {
            // With no token there is no server copy to compare, so nothing is shown.
            String userToken = getUserToken();
            
            if (userToken == null || userToken.length() == 0) { return; }
            
            final UserInfo newUserInfo = (UserInfo)object;
            UserInfo userInfo = UserInfoDal.getUserInfo();
            
            String messageTemplate = "";
            
            // Check if user's data was changed
            if ((newUserInfo != null) && (userInfo != null) &&
                    (userInfo.getUserName().contentEquals(newUserInfo.getUserName()))) {
                if (!(userInfo.getFirstName().contentEquals(newUserInfo.getFirstName()))
                        || !TextUtils.equals(userInfo.getEmail(), newUserInfo.getEmail())
                        || !(userInfo.getZipCode().contentEquals(newUserInfo.getZipCode()))
                        || !(userInfo.getGender().contentEquals(newUserInfo.getGender()))
                        || !(userInfo.getAge() == newUserInfo.getAge())) {
                    
                    // Each message part is formatted with the server value first and the local
                    // value second. Only the fields that differ are appended.
                    if (!(userInfo.getFirstName().contentEquals(newUserInfo.getFirstName()))) {
                        messageTemplate = messageTemplate.concat(
                                String.format(getString(R.string.updateUserInfoDialogMessageName),
                                        newUserInfo.getFirstName(), userInfo.getFirstName()));
                    }
                    
                    if (!TextUtils.equals(userInfo.getEmail(), newUserInfo.getEmail())) {
                        messageTemplate = messageTemplate.concat(
                                String.format(getString(R.string.updateUserInfoDialogMessageEmail),
                                        newUserInfo.getEmail(), userInfo.getEmail()));
                    }
                    
                    if (!(userInfo.getZipCode().contentEquals(newUserInfo.getZipCode()))) {
                        messageTemplate = messageTemplate.concat(
                                String.format(getString(R.string.updateUserInfoDialogMessageZipCode),
                                        newUserInfo.getZipCode(), userInfo.getZipCode()));
                    }
                    
                    if (!(userInfo.getGender().contentEquals(newUserInfo.getGender()))) {
                        messageTemplate = messageTemplate.concat(
                                String.format(getString(R.string.updateUserInfoDialogMessageGender),
                                        newUserInfo.getGender(), userInfo.getGender()));
                    }
                    
                    if (!(userInfo.getAge() == newUserInfo.getAge())) {
                        messageTemplate = messageTemplate.concat(
                                String.format(getString(R.string.updateUserInfoDialogMessageAge),
                                newUserInfo.getAge(), userInfo.getAge()));
                    } 
                } else {
                    // User's data was not changed
                    return;
                }
            } else {
                // Nothing to compare with
                return;
            }
            
            final String finalMessage = 
                    String.format(getString(R.string.updateUserInfoDialogMessage), messageTemplate);
            
            // Show message
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder appMsg = new AlertDialog.Builder(AccountDetailsScreen.this);
                    appMsg.setTitle(R.string.updateUserInfoDialogTitle);
                    appMsg.setMessage(finalMessage);
                    appMsg.setCancelable(true);
                    
                    // Choosing the server copy only refills the controls. The change is sent back
                    // to the server by the normal save on leaving the screen, if equalsCustom then
                    // reports a difference.
                    appMsg.setPositiveButton(R.string.updateUserInfoUpdateToServerButtonTitle, 
                            new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int which) {
                            // Update User's fields
                            updateControlsWithUserInfo(newUserInfo);
                        }
                    });
                    
                    appMsg.setNegativeButton(R.string.updateUserInfoKeepDeviceButtonTitle, 
                            new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int which) {
                            // Save all data from EditText fields
                            isSaveOperationForced = true;
                        }
                    });
                    appMsg.show();
                }
            });
        }
        
        @Override
        public void onCallNotSuccess(long errorCode, String errorMessage) { }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters. The spinner adapter must exist before bindControls
        // selects an index, and mImageLoader must exist before setUserImage downloads into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_details_screen);
        mImageLoader = new ImageDownloader();
        populateGender();
        registerListeners();
        // getInstance hands out the most recently created screen.
        instance = this;
        bindControls();
        getUserData();
    }
    
    public static AccountDetailsScreen getInstance() {
        return instance;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // This is set when a temporary account tapped notification settings and was sent to log
        // in. On return, the whole screen is rebound for the possibly changed account.
        if (isLoginBeforeNotificationSettings) {
            isLoginBeforeNotificationSettings = false;
            bindControls();
        }
        // This runs after bindControls and overrides the visibility it gave the Facebook rows. The
        // final state depends only on the account type and the current Facebook token.
        bindFacebookControls();
    }
    
    @Override
    public void onStart() {
        // The analytics session opened here is closed in onStop.
        super.onStart();
        FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
    }
    
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps its onFinish from touching the call and dialogs after
        // the activity is destroyed.
        countDownTimer.cancel();
        
        hideProgressDialog();
        if (instance == this) instance = null;
    }
    
    @Override
    public void onBackPressed() {
        
        // popup alert
        if (infoPopupManager != null) {
            // Back is passed on to backProcessing only when popupClose() returns false. Otherwise
            // the press is used up by the open popup.
            if(!infoPopupManager.popupClose())
                backProcessing();
        } else {
            backProcessing();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    private void registerListeners() {
        ImageButton backButton = (ImageButton)findViewById(R.id.BackButton);
        backButton.setOnClickListener(backButtonListener);
        
        RelativeLayout fullNameRelativeLayout = (RelativeLayout)findViewById(R.id.fullNameLayout);
        fullNameRelativeLayout.setOnClickListener(fullNameListener);
        
        RelativeLayout emailRelativeLayout = (RelativeLayout)findViewById(R.id.emailLayout);
        emailRelativeLayout.setOnClickListener(emailListener);
        
        EditText emailEditText = (EditText)findViewById(R.id.email);
        emailEditText.setOnClickListener(emailListener);
        
        RelativeLayout zipRelativeLayout = (RelativeLayout)findViewById(R.id.zipLayout);
        zipRelativeLayout.setOnClickListener(zipListener);
        
        RelativeLayout loginRelativeLayout = (RelativeLayout)findViewById(R.id.signInLayout);
        loginRelativeLayout.setOnClickListener(switchAccountListener);
        
        RelativeLayout forgotPassRelativeLayout = (RelativeLayout)findViewById(R.id.forgotPassLayout);
        forgotPassRelativeLayout.setOnClickListener(forgotPassListener);
        
        RelativeLayout switchAccountRelativeLayout = (RelativeLayout)findViewById(R.id.switchAccountLayout);
        switchAccountRelativeLayout.setOnClickListener(switchAccountListener);
        
        RelativeLayout facebookSettingsRelativeLayout = (RelativeLayout)findViewById(R.id.facebookSettingsLayout);
        facebookSettingsRelativeLayout.setOnClickListener(facebookSettingsListener);
        
        RelativeLayout facebookLoginRelativeLayout = (RelativeLayout)findViewById(R.id.facebookLoginLayout);
        facebookLoginRelativeLayout.setOnClickListener(facebookLoginListener);
        
        RelativeLayout notificationSettingsRelativeLayout = (RelativeLayout)findViewById(R.id.notificationSettingsLayout);
        notificationSettingsRelativeLayout.setOnClickListener(notificationSettingsListener);
        
        RelativeLayout logoutRelativeLayout = (RelativeLayout)findViewById(R.id.logoutLayout);
        logoutRelativeLayout.setOnClickListener(logoutListener);
        
        RelativeLayout goldMemberRelativeLayout = (RelativeLayout)findViewById(R.id.goldMemeberLayout);
        goldMemberRelativeLayout.setOnClickListener(goldMemberListener);
        
        RelativeLayout listOfGoldFeturesLayout = (RelativeLayout)findViewById(R.id.listOfGoldFeturesLayout);
        listOfGoldFeturesLayout.setOnClickListener(goldFeaturesListener);
    }
    
    private void showListOfGoldFeaturesWebpage() {
        try  {
            Intent switchActivityIntent = new Intent();
            switchActivityIntent.setClass(this, ShopperWebPage.class);
            Bundle bundle = new Bundle();
            bundle.putInt("webPage", 14);
            switchActivityIntent.putExtras(bundle);
            startActivity(switchActivityIntent);
        } catch (Exception e) {
            Logger.log("AccountDetailsScreen.showListOfGoldFeaturesWebpage Exception" + e.getMessage(), 1);
        }
    }
    
    private boolean emptyEmailCheck() {
        EditText edit = (EditText) findViewById(R.id.email);
        String email = edit.getText().toString();
        
        // An empty email field returns true.
        if (email == null || email.length() == 0) { return true; }
        
        return false;
    }
    
    private boolean zipCodeValidation() {
        EditText edit = (EditText) findViewById(R.id.zip);
        String postalZip = edit.getText().toString();
        
        if (postalZip == null || postalZip.length() == 0) 
        { return true; }
        else if (Pattern.matches("^\\d{5}(-\\d{4})?$", postalZip)) 
        { return true; }
        else if (Pattern.matches("^[ABCEGHJKLMNPRSTVXYabceghjklmnprstvxy]{1}\\d{1}[A-Za-z]{1} *\\d{1}[A-Za-z]{1}\\d{1}$", postalZip)){
            return true;
        }
        
        return false;
    }
    
    private void showMandatoryErrorPopup(String errorMessage)
    {
        showMandatoryErrorPopup(errorMessage, false);
    }
    /************ Handle Mandatory Pop-up ********************/ 
    private void showMandatoryErrorPopup(String errorMessage, final boolean shouldFinishActivity)
    {
        infoPopupManager = new InfoPopupManager();
        infoPopupManager.popupInit(this, 1, errorMessage);
        
        infoPopupManager.setPopupBasicListener(new PopupBasicListener() {
            
            @Override
            public void onDismissed() {
                // Clearing the manager on dismissal makes onBackPressed go back to normal back
                // processing.
                infoPopupManager = null;
                if(shouldFinishActivity)
                    finish();
            }
        });
        
        infoPopupManager.popupShow();
        
    }
    
    private void getNoEmailDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_alert_dialog); // custom_alert_dialog is layout xml

        TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
        TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
        
        text.setText(getResources().getString(R.string.noEmailAlert));
        title.setText("");
        
        Button leftButton = (Button) dialog.findViewById(R.id.left_button);
        Button rightButton = (Button) dialog.findViewById(R.id.right_button);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(getResources().getString(R.string.okButton));
        
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // OK on the no-email dialog still opens the forgot-password screen.
                showForgotPassScreen();
                dialog.cancel();
            }
        });
        
        dialog.show();
    }
    
    private void showForgotPassScreen() {
        try {
            Intent switchActivityIntent = new Intent();
            switchActivityIntent.setClass(this, ForgotPasswordScreen.class);
            startActivity(switchActivityIntent);
        } catch (Exception e) {
            Logger.log("AccountDetailsScreen.showForgotPassScreen Exception" + e.getMessage(), 1);
        }
    }
    
    private void doSwitchUser() {
        try {
            Intent switchActivityIntent = new Intent();
            switchActivityIntent.setClass(this, LoginScreen.class);
            startActivity(switchActivityIntent);
        } catch (Exception e) {
            Logger.log("AccountDetailsScreen.doSwitchUser Exception" + e.getMessage(), 1);
        }
    }
    
    private void facebookSettings() {
        try {
            FlurryAgent.onEvent("GO_TO_SHOPPER_WEBPAGE");
            Intent switchActivityIntent = new Intent();
            switchActivityIntent.setClass(this, ShopperWebPage.class);
            Bundle bundle = new Bundle();
            bundle.putInt("webPage", 5);
            switchActivityIntent.putExtras(bundle);
            startActivity(switchActivityIntent);
            
        } catch (Exception e) {
            Logger.log("AccountDetailsScreen.showSettingsScreen Exception" + e.getMessage(), 1);
        }
    }
    
    private void doConnectToFacebook(boolean hideNotFacebookButton) {
        // Nothing happens when a valid Facebook token already exists.
        if (!isUserLoggedOnFB()) {
            try {
                Intent switchActivityIntent = new Intent();
                switchActivityIntent.setClass(this, LoginSelectionScreen.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideNotFacebookButton", hideNotFacebookButton);
                // When the non-Facebook button stays visible, the login screen also receives
                // "GoToLogin".
                if (!hideNotFacebookButton) {
                    bundle.putBoolean("GoToLogin", true);
                }
                switchActivityIntent.putExtras(bundle);
                startActivity(switchActivityIntent);
            } catch (Exception e) {
                Logger.log("AccountDetailsScreen.facebookLogin Exception" + e.getMessage(), 1);
            }
        }
    }
    
    private boolean isUserLoggedOnFB() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as not logged in.
        if (accessToken != null && !accessToken.isExpired()) {
            return true;
        } else {
            return false;
        }
    }
    
    private void showNotificationSettingsScreen() {
        try {
            Intent switchActivityIntent = new Intent();
            switchActivityIntent.setClass(this, NotificationSettingsScreen.class);
            startActivity(switchActivityIntent);
        } catch (Exception e) {
            Logger.log("AccountDetailsScreen.showNotificationSettingsScreen Exception" + e.getMessage(), 1);
        }
    }
    
    private void doLogoutFromSystem() {
        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_alert_dialog); // custom_alert_dialog is layout xml
        
        TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
        TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
        
        text.setText(getResources().getString(R.string.messageConfirmationLogoutMessage));
        title.setText(getResources().getString(R.string.messageConfirmationLogout));
        
        Button leftButton = (Button) dialog.findViewById(R.id.left_button);
        Button rightButton = (Button) dialog.findViewById(R.id.right_button);
        leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
        leftButton.setText(getResources().getString(R.string.stringNo));
        rightButton.setText(getResources().getString(R.string.stringYes));
        
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            // Yes closes the dialog, runs the full logout and then closes this screen. No only
            // closes the dialog.
            public void onClick(View v) {
                dialog.cancel();
                doLogout();
                finish();
            }
        });  
        dialog.show();
    }
    
    private void doLogout() {
        try {
            // The logout request has to go out first. getUserToken reads the token from
            // UserInfoDal, and UserInfoDal.deleteAll below erases it.
            logoutService();
            // Delete local data
            DB2Dal.deleteAll();
            DB2Dal.deleteAllRecipes(false);
            
            // unregister parse
            unregisterParse();
            
            // Delete user info
            UserInfoDal.deleteAll();   
            
            // Delete USAGE Profile
            UsageProfileDal.deleteAll();
            
            // close all active activities
            closeAllActiveScreens();
            
            
            // go to Login screen
            showLoginScreen();
            
            // Resetting these check dates to 0 clears the Facebook validation state that was kept
            // for the previous user.
            SettingsDal.setFacebookValidationLastCheckedDate(0L);
            SettingsDal.setFacebookValidationPermissionLastCheckedDate(0L);
            callFacebookLogout(AccountDetailsScreen.this);
            
            SettingsDal.setTrialAccoutntOfferedToUpgrade(false);
            ShopperApplicationManager.FireApplicationManager(-2527201637373033936L, 0, 0, null, null);
            SettingsDal.setLastChangeTimeStamp(0L);
            
            // reset subscription state
            SettingsDal.setIsSubscribedUser(0L);
            
        } catch (Exception e) {
            Logger.log("PreferencesScreen.doLogout()" + e.getMessage(), 1);
        } finally {
            ShopDal.cacheAllStores();
            DB2Dal.cacheAllLists();        
            
            // Refresh Cache and Load all Cached Data
            DB2Dal.cacheAllTransactions();
        }
    }
    
    private void logoutService() {
        try {
            String userToken = getUserToken();
            LogoutRequest logoutRequest = new LogoutRequest(userToken);
            
            logoutCall = new LogoutCall(logoutInvokeListener);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                logoutCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{logoutRequest});
            else
                logoutCall.execute(new BaseRequest[]{logoutRequest});                
            
        } catch (Exception e) {
            // Errors while building or starting the logout call are reported with code -99999 to
            // invokeListener, if one is set.
            if(invokeListener != null)
                invokeListener.onCallNotSuccess(-99999L, e.getMessage());
        }
    }
    
    private LogoutCall logoutCall;
    
    private void unregisterParse() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("UniqueId");
        // The installation save runs in the background. Device info is stored again only after a
        // successful save, and a failed save is ignored.
        installation.saveInBackground(new SaveCallback() {
            
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // saved
                    RemoteNotificationManager.setStoreDeviceInfo();
                }
            }
        });
    }
    
    /**
     * Each screen that still has an instance is finished. Exceptions are swallowed so the rest of
     * the logout continues.
     */
    private void closeAllActiveScreens() {
        LoginScreen loginScreen = LoginScreen.getInstance();
        ListScreen listScreen = ListScreen.getInstance();
        ListItemsScreen listItemsScreen = ListItemsScreen.getInstance();
        HomeScreen homeScreen = HomeScreen.getInstance();
        ListDetailsScreen listDetailsScreen = ListDetailsScreen.getInstance();
        SettingsScreen settingsScreen = SettingsScreen.getInstance();
        
        try {
            if (listItemsScreen != null) { listItemsScreen.finish(); }
            if (listScreen != null) { listScreen.finish(); }
            if (loginScreen != null) { loginScreen.finish(); }
            if (homeScreen != null) { homeScreen.finish(); }
            if (listDetailsScreen != null) { listDetailsScreen.finish(); }
            if (settingsScreen != null) { settingsScreen.finish(); }
        } catch (Exception e) { }
    }
    
    private void showLoginScreen() {
        try {
            Intent switchActivityIntent = new Intent();
            switchActivityIntent.setClass(this, LoginScreen.class);
            startActivity(switchActivityIntent);
        } catch (Exception e) {
            Logger.log("AccountDetailsScreen.showLoginScreen Exception" + e.getMessage(), 1);
        }
    }
    
    private void callFacebookLogout(Context context) {
        // The Facebook logout runs only when a current token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }
    
    private void validateZipValue(EditText editZip) {
        if (editZip == null) return;
        
        double clientLon = StoresCache.getInstance().getLongitude();
        double clientLat = StoresCache.getInstance().getLatitude();
        
        // The geocoder is skipped when both cached coordinates equal -1000000000. The keyboard is
        // still shown.
        if ( !(clientLon == -1000000000 && clientLat == -1000000000) ) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> address = geocoder.getFromLocation(clientLat, clientLon, 1);
                
                if (address != null && address.size() > 0) {
                    String countryName = address.get(0).getCountryName();
                    // Only a first result outside "Canada" switches the field to numeric input.
                    // For Canada the input type is left unchanged, so letters stay possible.
                    if (countryName != null && !countryName.equals("Canada")) {
                        editZip.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        getFocusAndShowSoftKeyboard(editZip);
    }
    
    private void getFocusAndShowSoftKeyboard(EditText editText) {
        if (editText == null) return;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
    
    
    private void populateGender() {
        // Spinner Drop down elements
        String[] genderArray = new String[] {"Skip", "Male", "Female"  };
        
        spinner = (Spinner) findViewById(R.id.genderSpinner);
        spinner.setOnItemSelectedListener(OnCatSpinnerCL);
        // Create adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, genderArray);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        // Assign the adapter to the spinner
            
        spinner.setAdapter(adapter);
    }
    
    private void bindFacebookControls() {
        RelativeLayout facebookSettingsRelativeLayout = (RelativeLayout)findViewById(R.id.facebookSettingsLayout);
        View separatorFive = (View)findViewById(R.id.separatorFive);
        RelativeLayout facebookStatusLayout = (RelativeLayout)findViewById(R.id.facebookStatusLayout);
        View separatorFiveOne = (View)findViewById(R.id.separatorFiveOne);
        RelativeLayout facebookLoginLayout = (RelativeLayout)findViewById(R.id.facebookLoginLayout);
        View separatorSix = (View)findViewById(R.id.separatorSix);
        
        // There are three states. Temporary accounts hide every Facebook row. A valid token shows
        // the settings and status rows and fetches the name. Otherwise, only the connect row is
        // shown.
        if (UserInfoDal.isTempAccount()) {
            facebookSettingsRelativeLayout.setVisibility(View.GONE);
            separatorFive.setVisibility(View.GONE);
            facebookStatusLayout.setVisibility(View.GONE);
            separatorFiveOne.setVisibility(View.GONE);
            facebookLoginLayout.setVisibility(View.GONE);
            separatorSix.setVisibility(View.GONE);
        } else {
            if (isUserLoggedOnFB()) {
                facebookSettingsRelativeLayout.setVisibility(View.VISIBLE);
                separatorFive.setVisibility(View.VISIBLE);
                facebookStatusLayout.setVisibility(View.VISIBLE);
                separatorFiveOne.setVisibility(View.VISIBLE);
                facebookLoginLayout.setVisibility(View.GONE);
                separatorSix.setVisibility(View.GONE);
                getFBUserDetails();
                
            } else {
                facebookSettingsRelativeLayout.setVisibility(View.GONE);
                separatorFive.setVisibility(View.GONE);
                facebookStatusLayout.setVisibility(View.GONE);
                separatorFiveOne.setVisibility(View.GONE);
                facebookLoginLayout.setVisibility(View.VISIBLE);
                separatorSix.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    private void bindControls() {
        // Handing Gold member and trial period access levels
        View goldMemeberSeparator2 = (View)findViewById(R.id.goldMemeberSeparator2);
        View purchasedLayout = findViewById(R.id.purchasedLayout);
        RelativeLayout goldMemeberRelativeLayout = (RelativeLayout)findViewById(R.id.goldMemeberLayout);
        RelativeLayout listOfGoldFeturesRelativeLayout = (RelativeLayout)findViewById(R.id.listOfGoldFeturesLayout);
        
        // Subscribed users see the purchased row instead of the buy and features rows. For
        // non-subscribers, the buy row's label depends on whether the trial has expired.
        if (SettingsDal.getIsSubscribedUserSimple()) {
            goldMemeberSeparator2.setVisibility(View.GONE);
            purchasedLayout.setVisibility(View.VISIBLE);
            goldMemeberRelativeLayout.setVisibility(View.GONE);
            listOfGoldFeturesRelativeLayout.setVisibility(View.GONE);
        } else {
            goldMemeberSeparator2.setVisibility(View.VISIBLE);
            purchasedLayout.setVisibility(View.GONE);
            goldMemeberRelativeLayout.setVisibility(View.VISIBLE);
            listOfGoldFeturesRelativeLayout.setVisibility(View.VISIBLE);
            
            if (SettingsDal.isTrialPeriodExpired()) {
                TextView purchaseText = (TextView)findViewById(R.id.goldMemeberLabel);
                purchaseText.setText(getResources().getString(R.string.goldMemberButtonText));
            } else {
                TextView purchaseText = (TextView)findViewById(R.id.goldMemeberLabel);
                purchaseText.setText(getResources().getString(R.string.trialPeriodLabel));
            }
        }
        
        // Handing Temp and Reg user access levels
        RelativeLayout imageRelativeLayout = (RelativeLayout)findViewById(R.id.imageLayout);
        RelativeLayout dataRelativeLayout = (RelativeLayout)findViewById(R.id.dataLayout);
        View graySeparator = (View)findViewById(R.id.graySeparator);
        RelativeLayout signInRelativeLayout = (RelativeLayout)findViewById(R.id.signInLayout);
        View separatorOneOne = (View)findViewById(R.id.separatorOneOne);
        RelativeLayout forgotPassRelativeLayout = (RelativeLayout)findViewById(R.id.forgotPassLayout);
        View separatorTwo = (View)findViewById(R.id.separatorTwo);
        RelativeLayout switchAccountRelativeLayout = (RelativeLayout)findViewById(R.id.switchAccountLayout);
        View separatorThree = (View)findViewById(R.id.separatorThree);

        RelativeLayout facebookSettingsRelativeLayout = (RelativeLayout)findViewById(R.id.facebookSettingsLayout);
        View separatorFive = (View)findViewById(R.id.separatorFive);
        RelativeLayout facebookLoginLayout = (RelativeLayout)findViewById(R.id.facebookLoginLayout);
        View separatorSix = (View)findViewById(R.id.separatorSix);
        
        RelativeLayout notificationSettingsLayout = (RelativeLayout)findViewById(R.id.notificationSettingsLayout);
        View separatorSeven = (View)findViewById(R.id.separatorSeven);
        
        RelativeLayout logoutLayout = (RelativeLayout)findViewById(R.id.logoutLayout);
        View separatorEight = (View)findViewById(R.id.separatorEight);
        View separatorNine = (View)findViewById(R.id.separatorNine);
        RelativeLayout changeDataLayout = (RelativeLayout)findViewById(R.id.changeDateLayout);
        View separatorTen = (View)findViewById(R.id.separatorTen);
        
        TextView explanationTextLabel = (TextView)findViewById(R.id.explanationTextLabel);
        ImageView logo = (ImageView)findViewById(R.id.logo);
        
        // Temporary accounts hide profile data and account-management rows and show the
        // explanation text and logo. Registered users get the reverse, and their fields are filled
        // from the local record.
        if (UserInfoDal.isTempAccount()) {
            imageRelativeLayout.setVisibility(View.GONE);
            dataRelativeLayout.setVisibility(View.GONE);
            graySeparator.setVisibility(View.GONE);
            forgotPassRelativeLayout.setVisibility(View.GONE);
            separatorTwo.setVisibility(View.GONE);
            switchAccountRelativeLayout.setVisibility(View.GONE);
            separatorThree.setVisibility(View.GONE);
            facebookSettingsRelativeLayout.setVisibility(View.GONE);
            separatorFive.setVisibility(View.GONE);
            notificationSettingsLayout.setVisibility(View.VISIBLE);
            separatorSeven.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            separatorEight.setVisibility(View.VISIBLE);
            separatorNine.setVisibility(View.GONE);
            changeDataLayout.setVisibility(View.GONE);
            separatorTen.setVisibility(View.GONE);
            
            explanationTextLabel.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
        } else {
            imageRelativeLayout.setVisibility(View.VISIBLE);
            dataRelativeLayout.setVisibility(View.VISIBLE);
            graySeparator.setVisibility(View.VISIBLE);
            signInRelativeLayout.setVisibility(View.GONE);
            separatorOneOne.setVisibility(View.GONE);
            forgotPassRelativeLayout.setVisibility(View.VISIBLE);
            separatorTwo.setVisibility(View.VISIBLE);
            switchAccountRelativeLayout.setVisibility(View.VISIBLE);
            separatorThree.setVisibility(View.VISIBLE);
            facebookLoginLayout.setVisibility(View.VISIBLE);
            separatorSix.setVisibility(View.VISIBLE);
            notificationSettingsLayout.setVisibility(View.VISIBLE);
            separatorSeven.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            separatorNine.setVisibility(View.VISIBLE);
            changeDataLayout.setVisibility(View.VISIBLE);
            separatorTen.setVisibility(View.VISIBLE);
            
            explanationTextLabel.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            
            TextView textView = (TextView)findViewById(R.id.userName);        
            Typeface myTypeface;
            myTypeface = CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1);
            textView.setTypeface(myTypeface);
            
            updateControlsWithUserInfo(UserInfoDal.getUserInfo());
        }
    }
    
    /**
     * userInfo is dereferenced without a check, so the caller must pass a non-null record. Missing
     * views are skipped one by one.
     */
    private void updateControlsWithUserInfo(UserInfo userInfo) {
        TextView userNameTextView = (TextView)findViewById(R.id.userName);
        if (null != userNameTextView) { userNameTextView.setText(userInfo.getUserName()); }
        
        EditText fullNameEditText = (EditText)findViewById(R.id.fullName);
        if (null != fullNameEditText) { fullNameEditText.setText(userInfo.getFirstName()); }
        
        EditText emailEditText = (EditText)findViewById(R.id.email);
        if (null != emailEditText) { emailEditText.setText(userInfo.getEmail()); }
        
        EditText zipEditText = (EditText)findViewById(R.id.zip);
        if (null != zipEditText) { zipEditText.setText(userInfo.getZipCode()); }
        
        Spinner genderSpinner = (Spinner)findViewById(R.id.genderSpinner);
        if (null != genderSpinner) {
            String gender = userInfo.getGender();
            if (null != gender) {
                // Stored "M" maps to index 1 and "F" to index 2. Anything else, including null,
                // selects "Skip". This mirrors the mapping in saveUserInfo.
                if (gender.equals("M")) {
                    genderSpinner.setSelection(1);
                } else if (gender.equals("F")) {
                    genderSpinner.setSelection(2);
                } else {
                    genderSpinner.setSelection(0);
                }
            } else {
                genderSpinner.setSelection(0);
            }
        }
        
        setUserImage(userInfo);
        
        // Set date for the last change
        TextView changeDateLabelTextView = (TextView)findViewById(R.id.changeDateLabel);
        if (null != changeDateLabelTextView) {
            // The timestamp is stored in seconds and multiplied by 1000 for Date. For example, 90
            // becomes 90000 ms. A value of 0 shows the "never" text, which is also what doLogout
            // resets it to.
            long timestamp = SettingsDal.getLastChangeTimeStamp();
            
            if (timestamp == 0) {
                changeDateLabelTextView.setText(getResources().getString(R.string.lastChangedDate)
                        + " " + getResources().getString(R.string.neverText));
            } else {
                Date date = new Date(timestamp * 1000);
                // The date is formatted in the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                changeDateLabelTextView.setText(getResources().getString(R.string.lastChangedDate)
                        + " " + sdf.format(date));
            }
        }
    }
    
    private void getFBUserDetails() {
        
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        
        if (accessToken == null) return; 
        // Only the "name" field is requested. The label is updated on the UI thread because the
        // callback may arrive on another thread.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                
                if (response != null) {
                    try {
                        final String name = object.getString("name");
                        
                        runOnUiThread(new Runnable() {                
                            @Override
                            public void run() {
                                TextView facebookNameTextView = (TextView)findViewById(R.id.facebookStatusLabel);
                                facebookNameTextView.setText(name);                
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failures to read the name are passed to invokeListener with code -99999
                        // when one is set. Otherwise they are only printed.
                        if (invokeListener != null) {
                            invokeListener.onCallNotSuccess(-99999L, e.getMessage());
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
    
    private ImageDownloader mImageLoader;
    
    private void setUserImage(UserInfo userInfo) {
        String userFacebookId;
        if (userInfo.getFacebookID() != null) {
            userFacebookId = userInfo.getFacebookID();
        } else {
            userFacebookId = "";
        }
        
        // No picture is requested when the Facebook ID is null or empty.
        if (userFacebookId.length() == 0) return;
        ImageView userImage = (ImageView)findViewById(R.id.userImage);
        
        // The 100 by 100 profile picture is loaded into the image view by mImageLoader.
        String facebookUrl = "http://graph.facebook.com/" + userFacebookId + "/picture?width=100&height=100";
        
        mImageLoader.download(facebookUrl, userImage);
    }
    
    private void saveUserInfo() {
        EditText fullNameEditText = (EditText)findViewById(R.id.fullName);
        EditText emailEditText = (EditText)findViewById(R.id.email);
        EditText zipEditText = (EditText)findViewById(R.id.zip);
        
        // Spinner position 0 ("Skip") saves an empty gender. "Male" and "Female" are stored as "M"
        // and "F". This must stay in step with populateGender's array order and the index mapping
        // in updateControlsWithUserInfo.
        String gender = "";
        if (spinner.getSelectedItemPosition() != 0) {
            gender = spinner.getSelectedItem().toString().trim();
        }
        
        if (!gender.isEmpty() ) {
          if (gender.equals("Male")) {
                gender = "M";
            } else if (gender.equals("Female")) {
                gender = "F";
            }
        }
        
        String fullName = fullNameEditText.getText().toString().trim();
        
        userInfo = UserInfoDal.getUserInfo();
        userInfo.setFirstName(fullName);
        // The whole name is kept in the first name field, and the last name is always cleared.
        userInfo.setLastName("");
        userInfo.setEmail(emailEditText.getText().toString().trim());
        userInfo.setZipCode(zipEditText.getText().toString().trim());
        userInfo.setGender(gender);
        
        // Do not save if data was not changed
        UserInfo userInfoLocal = UserInfoDal.getUserInfo();
        // Unless forced from the dialog, no request is sent when equalsCustom finds no difference,
        // and the screen closes at once.
        if (userInfo.equalsCustom(userInfoLocal) && !isSaveOperationForced) {
            onFinish();
        } else {            
            try {
                showProgressDialog(getResources().getString(R.string.messageEditingUserAccount));
                SetUserInfoRequest saveUserDataRequest = new SetUserInfoRequest(getUserToken(), userInfo);
                setUserInfoCall = new SetUserInfoCall(setUserDataInvokeListener);
                
                // The timer starts before the request runs, so the 10 second limit covers the
                // whole call. setUserInfoCall must already be assigned at this point, because the
                // timer's onFinish reads it.
                countDownTimer.start();
                // From Honeycomb on, AsyncTask.execute runs tasks one at a time. The thread pool
                // executor lets this call run alongside other tasks. The same pattern is used for
                // the logout and get-user-info calls.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    setUserInfoCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{saveUserDataRequest});
                else
                    setUserInfoCall.execute(new BaseRequest[]{saveUserDataRequest});                
                
            } catch (Exception e) {
                Logger.log("AccountDetailsScreen.saveUserInfo() exception" + e.getMessage(), 1);
            }
        }
        
    }
    
    private void sendErrorMessage(String errorMessage, int windowMode) {
        Message msg;

        msg = new Message();
        msg.what = errorAccountUpdated;
        msg.obj = errorMessage;
        msg.arg1 = windowMode;
        hRefresh.sendMessage(msg);
    }
    
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                getString(R.string.cancelButtonLabel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The Cancel button only cancels the async call. It neither stops the
                        // timer nor closes the screen here.
                        setUserInfoCall.cancel(true);
                    }
                });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back while the progress dialog is showing closes the whole activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                    return false;
            }
        });
        progressDialog.show();
    }
    
    private void hideProgressDialog() {
        // This is safe to call when no dialog exists. The field is always cleared, so a later show
        // creates a new dialog.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
        
        progressDialog = null;
    }
    
    private void hideKeyboardIfShowed() {
        final View activityRootView = findViewById(R.id.mainLayout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            
            @Override
            public void onGlobalLayout() {
                // The keyboard is assumed to be open when the main layout is more than 100 pixels
                // shorter than the root view.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    hideKeyboard();
                }
           }
        });
    }
    
    private void hideKeyboard() {
        ShopperUtilities.hideKeyboard(this);
    }
    
    private void backProcessing() {
        hideProgressDialog();
        FlurryAgent.onEvent("BACK_FROM_ACCOUNT_DETAILS_SCREEN");
        
        // Temporary accounts leave without saving. Registered users go through validation and
        // save, and the screen closes from the save result, not here.
        if (UserInfoDal.isTempAccount()) {
            hideKeyboardIfShowed(); 
            finish();       
        } else {
            hideKeyboard(); 
            saveProcessing();
        }
    }
    
    private void saveProcessing() {
        // When the zip code is invalid, the popup is shown without finishing, so the user stays on
        // the screen to fix it.
        if (zipCodeValidation()) {
            saveUserInfo();
            FlurryAgent.onEvent("UPLOAD_NEW_INFO_ACCOUNT_DETAILS_SCREEN");
        } else {
            showMandatoryErrorPopup(getResources().getString(R.string.messageZipCodeNotEntered));
        }
    }
    
    private void onFinish() {
        hideProgressDialog();
        hideKeyboard();
        finish();
    }
    
    /**
     * Return the stored user token, or an empty string if there is no user info
     */
    private String getUserToken() {
        UserInfo userInfo = UserInfoDal.getUserInfo();
        String userToken;
        if (userInfo != null) {
            userToken = userInfo.getToken(); 
        } else {
            userToken = "";
        }
        return userToken;
    } 
    
    /**
     * Requests the user's info from the server to compare it with the local copy
     */
    public void getUserData() {
        // Any failure while starting the request is ignored. The screen then simply shows the
        // local data.
        try {
            GetUserInfoRequest getUserInfoRequest;
            
            String userToken = getUserToken();
            
            // Get user info from server
            getUserInfoRequest = new GetUserInfoRequest(userToken);
            getUserInfoCall = new GetUserInfoCall(getUserDataInvokeListener);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getUserInfoCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{getUserInfoRequest});
            else
                getUserInfoCall.execute(new BaseRequest[]{getUserInfoRequest});            
            
        } catch (Exception e) { }
    }
    
    
    
    /**
     * This screen sends no gold-source or login-source analytics events.
     */
    @Override
    protected void dispatchGoldSourceFlurryEvent() {
        // nothing       
    }
    @Override
    protected void dispatchLoginSourceFlurryEvent() {
        // nothing        
    }
}
