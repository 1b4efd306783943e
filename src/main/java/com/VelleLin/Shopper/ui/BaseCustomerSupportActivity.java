/*
 * Wires two support cells. One opens the contact-support screen with the log file included. The
 * other works only for subscribed users: it asks for phone-state permission, reports the call to
 * the server and copies the support phone number to the clipboard. Unsubscribed users get the
 * membership popup instead. The permission result can arrive through PermissionHelperListener or
 * through onRequestPermissionsResult, and both paths lead to the same call step.
 */
package com.VelleLin.Shopper.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PermissionHelperListener;
import com.VelleLin.Shopper.managers.ContactSupportManager;
import com.VelleLin.Shopper.utils.PermissionHelper;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.SendCSMailThread;
import com.flurry.android.FlurryAgent;

public class BaseCustomerSupportActivity extends GoldMembershipRegularActivity
{

    /**
     * A new instance is created on each sendEmailToServer call; getUserLocation returns an empty
     * string while this is still null.
     */
    protected ShopperLocationManager shopperLocationManager = null;
    /**
     * Shared by the permission check and onRequestPermissionsResult, so both recognise the
     * call-support request.
     */
    private static final int CALL_CS_PERMISSION_REQUEST_CODE = 99802;

    /**
     * Must be called after a layout containing both cells is set; a missing view would make
     * setOnClickListener fail on null.
     */
    protected void registerListeners()
    {
        View contactSupportCell = findViewById(R.id.contactSupportCell);
        contactSupportCell.setOnClickListener(contactSupportListener);

        View callActivityCell = findViewById(R.id.callCustomerSupportCell);
        callActivityCell.setOnClickListener(callCustomerSupportListener);
    }

    View.OnClickListener contactSupportListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            reallyContactSupport();
        }
    };

    View.OnClickListener callCustomerSupportListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Only subscribed users reach the permission check; others see the membership popup.
            if(SettingsDal.getIsSubscribedUser())
            {
                PermissionHelper helper = new PermissionHelper(BaseCustomerSupportActivity.this, permissionHelperListener);
                helper.checkForPermission(android.Manifest.permission.READ_PHONE_STATE, CALL_CS_PERMISSION_REQUEST_CODE);
            }
            else
            {
                openGoldMembershipPopup(getResources().getString(R.string.callCustomerSupportPopup));
            }
        }
    };

    /**
     * A grant with the matching code runs the call step; a denial does nothing, so the user simply
     * stays on the screen.
     */
    private PermissionHelperListener permissionHelperListener = new PermissionHelperListener()
    {
        @Override
        public void permissionGranted(String permission, int requestCode)
        {
            if(requestCode == CALL_CS_PERMISSION_REQUEST_CODE)
            {
                reallyCallCustomerSupport();
            }
        }

        @Override
        public void permissionDenied(String permission, int requestCode)
        {

        }
    };

    private void reallyContactSupport()
    {
        FlurryAgent.onEvent("OPEN_CCS");

        emailClient();
    }

    /**
     * Logs an analytics event, reports the call to the server in the background, then copies the
     * support number to the clipboard and confirms with a toast. No call is placed here.
     */
    private void reallyCallCustomerSupport()
    {
        FlurryAgent.onEvent("CALL_CUSTOMER_SUPPORT");

        sendEmailToServer();

        ClipboardManager myClipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("text", "+15555550100");
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ccsPhoneCopy), Toast.LENGTH_SHORT).show();

    }

    /**
     * Starts ContactSupportMockActivity and asks it to include the log file.
     */
    public void emailClient()
    {
        Intent intent = new Intent();
        intent.setClass(this, ContactSupportMockActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("include_log_file", true);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * The mail is sent with an empty token when no user is stored. The location text follows two
     * newlines and is empty when no last known location exists. The send runs on SendCSMailThread
     * and reports to sendCSMailListener; only an exception while creating or starting the thread
     * is logged.
     */
    protected void sendEmailToServer()
    {
        UserInfo userInfo = UserInfoDal.getUserInfo();
        String userToken = "";
        if (userInfo != null)
        {
            userToken = userInfo.getToken();
        }

        ContactSupportManager contactSupportManager = new ContactSupportManager(this);
        shopperLocationManager = new ShopperLocationManager(this);

        String emailBody = contactSupportManager.getEmailBody(true);
        String locationString = "\n\nLocation: " + this.getUserLocation();
        emailBody += locationString;

        try
        {
            SendCSMailThread send = new SendCSMailThread(userToken, "CSCALLEMAIL", emailBody);
            send.invokeListenerFinished(sendCSMailListener);
            send.start();

        }
        catch (Exception ex)
        {
            Logger.log("SupportScreen.sendEmailToServer error " + ex.getMessage(), 1);
        }
    }

    /**
     * The outcome of the server mail is ignored in every case.
     */
    protected InvokeListener sendCSMailListener = new InvokeListener()
    {
        @Override
        public void onCallSuccess(long id, Object result)
        {
        }

        @Override
        public void onCallNotSuccess(long id, String message)
        {
        }

        @Override
        public void onCancel()
        {

        }
    };

    /**
     * Logs an analytics event, then opens LoginSelectionScreen with the purchases flag set; a
     * failure to start it is only logged.
     */
    protected void showSelectionLoginScreen()
    {
        try
        {
            FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");
            Intent intent = new Intent();
            intent.putExtra("purchases", true);
            intent.setClass(this, LoginSelectionScreen.class);
            startActivity(intent);
        }
        catch (Exception ex)
        {
            Logger.log("SettingsScreen.showSelectionLoginScreen Exception" + ex.getMessage(), 1);
        }
    }

    /**
     * Returns the city and country of the last known location, or an empty string when no location
     * manager exists yet or no location is known.
     */
    public String getUserLocation()
    {
        String result = "";

        if(shopperLocationManager == null)
        {
            return result;
        }

        Location currentLocation = shopperLocationManager.getLastKnown();
        if(currentLocation != null)
        {
            result = shopperLocationManager.getCurrentCityAndCountry(currentLocation, this);
        }

        return result;
    }

    /**
     * Supplies the event names this screen logs through the superclass hooks.
     */
    @Override
    protected void dispatchGoldSourceFlurryEvent()
    {
        FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_CALL_CUSTOMER_SUPPORT");
    }

    @Override
    protected void dispatchLoginSourceFlurryEvent()
    {
        FlurryAgent.onEvent("OPEN_LOGIN_SELECTION_SCREEN_FROM_CALL_CUSTOMER_SUPPORT");
    }

    /**
     * Handles the answer from the system permission dialog. Only the first grant result is
     * checked, and an empty result array, as from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == CALL_CS_PERMISSION_REQUEST_CODE)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                reallyCallCustomerSupport();
            }
        }
    }
}
