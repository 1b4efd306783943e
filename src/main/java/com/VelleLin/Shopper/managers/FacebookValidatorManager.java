/*
 * Asks a web service for the user's Facebook validation status on a background task and turns the
 * reply into one listener callback plus stored check dates and intervals. startValidating gates on
 * login and the validation interval, cancels any call still held, then starts a new call whose
 * success callback runs handleSuccess. handleSuccess branches on the user and token result codes,
 * consults the permission interval and the current Facebook access token, and always finishes by
 * saving the check time and both intervals from the reply.
 */
package com.VelleLin.Shopper.managers;

import android.os.AsyncTask;
import android.os.Build;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.listeners.FacebookValidatorListener;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.Shopper.webservice.GetFBStatusInfoCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetFBStatusInfoRequest;
import com.ValsaRel.common.beans.FacebookValidatorStatus;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.facebook.AccessToken;

public class FacebookValidatorManager {

    /**
     * Holds the last started call so the next startValidating can cancel it before making a fresh
     * one.
     */
    private GetFBStatusInfoCall getFBStatusInfoCall = null;
    /**
     * Stays null with the no-argument constructor, which is why every callback in handleSuccess is
     * null-checked; the stored dates and intervals are still written then.
     */
    private FacebookValidatorListener facebookValidatorListener = null;

    // Invoke listener
    private InvokeListener serviceInvokeListener = new InvokeListener() {

        @Override
        public void onCallSuccess(long requestId, Object object) {
            // The call is expected to deliver a FacebookValidatorStatus; any other object type
            // throws ClassCastException here.
            FacebookValidatorStatus fbValidatorStatus = (FacebookValidatorStatus)object;
            handleSuccess(fbValidatorStatus);
        }

        // Failures and cancellations notify no listener and leave every stored date and interval
        // unchanged.
        @Override
        public void onCallNotSuccess(long requestId, String errorCode) {
        }

        @Override
        public void onCancel() {
        }
    };

    public FacebookValidatorManager() {
    }

    public FacebookValidatorManager(FacebookValidatorListener fbValidatorListener) {
        facebookValidatorListener = fbValidatorListener;
    }

    public void startValidating() {
        if(!UserInfoDal.isUserLogged()){
            return; // do not validate facebook if user not logged
        }
        if (!Utility.isTimeForFBValidate()) {
            return; // do not validate facebook if interval is still in action
        }
        // cancel the previous call, if any
        if (getFBStatusInfoCall != null) {
            // cancel(true) asks the running task to stop and allows its thread to be interrupted;
            // the reference is then dropped before the new call is made.
            getFBStatusInfoCall.cancel(true);
            getFBStatusInfoCall = null;
        }
        try {
            GetFBStatusInfoRequest request = new GetFBStatusInfoRequest();
            getFBStatusInfoCall = new GetFBStatusInfoCall(serviceInvokeListener);
            // From API 11 the thread pool executor lets this call run in parallel instead of
            // waiting behind other tasks on the serial default; older versions fall back to
            // execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getFBStatusInfoCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{request});
            } else {
                getFBStatusInfoCall.execute(new BaseRequest[]{request});
            }
        } catch(Exception e) {
            Logger.log("FacebookValidatorManager.startValidating()", 1);
        }
    }

    private void handleSuccess(FacebookValidatorStatus fbValidatorStatus) {
        // Result codes are matched as exact pairs; a user code of 0 ends here whatever the token
        // code. Times are stored in whole seconds, e.g. 12,345,678 ms becomes 12,345.
        if(fbValidatorStatus.getFacebookUserValidatorResult() == 0) {
            SettingsDal.setFacebookValidationPermissionLastCheckedDate(System.currentTimeMillis() / 1000);
            if(facebookValidatorListener != null)
                facebookValidatorListener.onFacebookValidatorManagerResultNotConnected();
        } else if(fbValidatorStatus.getFacebookUserValidatorResult() == 2 && fbValidatorStatus.getFacebookTokenValidatorResult() == 1) {
            // Example: user 2, token 1, permission interval not yet due, current token present and
            // unexpired gives onFacebookValidatorManagerResultConnected; with no token it reports
            // ConnectWithoutPermission instead. The permission check date is refreshed only when
            // the permission callback fires.
            if(Utility.isTimeForFBRequestPermission()) {
                if(facebookValidatorListener != null)
                    facebookValidatorListener.onFacebookValidatorManagerResultConnectWithPermission();
                SettingsDal.setFacebookValidationPermissionLastCheckedDate(System.currentTimeMillis() / 1000);
            } else {
                if(isUserLoggedOnFB()) {
                    if(facebookValidatorListener != null)
                        facebookValidatorListener.onFacebookValidatorManagerResultConnected();
                } else {
                    if(facebookValidatorListener != null)
                        facebookValidatorListener.onFacebookValidatorManagerResultConnectWithoutPermission();
                }
            }
        } else if(fbValidatorStatus.getFacebookUserValidatorResult() == 2 && fbValidatorStatus.getFacebookTokenValidatorResult() == 0) {
            if(Utility.isTimeForFBRequestPermission()) {
                if(facebookValidatorListener != null)
                    facebookValidatorListener.onFacebookValidatorManagerResultConnectWithPermission();
                SettingsDal.setFacebookValidationPermissionLastCheckedDate(System.currentTimeMillis() / 1000);
            } else {
                if(facebookValidatorListener != null)
                    facebookValidatorListener.onFacebookValidatorManagerResultConnectWithoutPermission();
            }
        } else if(fbValidatorStatus.getFacebookUserValidatorResult() == 1 && fbValidatorStatus.getFacebookTokenValidatorResult() == 1) {
            SettingsDal.setFacebookValidationPermissionLastCheckedDate(System.currentTimeMillis() / 1000);
            if(isUserLoggedOnFB()) {
                if(facebookValidatorListener != null)
                    facebookValidatorListener.onFacebookValidatorManagerResultConnected();
            } else {
                if(facebookValidatorListener != null)
                    facebookValidatorListener.onFacebookValidatorManagerResultConnectWithPermission();
            }
        } else if(fbValidatorStatus.getFacebookUserValidatorResult() == 1 && fbValidatorStatus.getFacebookTokenValidatorResult() == 0) {
            SettingsDal.setFacebookValidationPermissionLastCheckedDate(System.currentTimeMillis() / 1000);
            if(facebookValidatorListener != null)
                facebookValidatorListener.onFacebookValidatorManagerResultConnectWithPermission();
        }

        // These three writes run after every branch, including code pairs that match none, such as
        // user 1 with token 2, which notify no listener.
        SettingsDal.setFacebookValidationLastCheckedDate(System.currentTimeMillis() / 1000);
        SettingsDal.setFacebookValidationInterval(fbValidatorStatus.getTokenValidatorInterval());
        SettingsDal.setFacebookValidationPermissionInterval(fbValidatorStatus.getTokenValidatorPermissionInterval());
    }

    private boolean isUserLoggedOnFB() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only for a current token that exists and has not expired; a null token counts as
        // logged out.
        return accessToken != null && !accessToken.isExpired();
    }
}
