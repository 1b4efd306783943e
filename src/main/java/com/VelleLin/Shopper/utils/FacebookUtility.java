/*
 * Groups two Facebook helpers behind one lazily created instance: removing the stored access token
 * and expiry from a private preferences file, and classifying a Facebook exception. Only three
 * exact network messages, matched case-insensitively, map to ConnectionIssuesError; anything else
 * yields GeneralError, including a null exception or a null message.
 */
package com.VelleLin.Shopper.utils;

import android.content.SharedPreferences;

import com.VelleLin.Shopper.ShopperApp;
import com.ValsaRel.common.beans.enums.FacebookErrorType;
import com.facebook.FacebookException;

public class FacebookUtility {

    public static String FACEBOOK_STORAGE_KEY = "shopper_facebook";

    private static FacebookUtility instance = null;

    public static FacebookUtility getInstance() {
        if (instance == null)
            instance = new FacebookUtility();
        return instance;
    }

    private SharedPreferences mPrefs;

    private FacebookUtility() {

    }

    public void clearFBPreferences() {
        SharedPreferences.Editor editor = ShopperApp.getContext().getSharedPreferences(FACEBOOK_STORAGE_KEY, android.content.Context.MODE_PRIVATE).edit();
        editor.remove("access_token");
        editor.remove("access_expires");
        // commit writes synchronously, so both keys are gone from storage by the time this
        // returns.
        editor.commit();
    }

    public FacebookErrorType processFacebookException(FacebookException exception) {
        FacebookErrorType facebookErrorType = FacebookErrorType.GeneralError;
        if (exception != null && exception.getMessage() != null) {
            // Lowercasing lets input such as "NET::ERR_NAME_NOT_RESOLVED" match the lowercase
            // literals below.
            String lowerCaseError = exception.getMessage().toLowerCase();
            if (lowerCaseError.equals("net::err_internet_disconnected")
                    || lowerCaseError.equals("net::err_name_not_resolved")
                    || lowerCaseError.equals("connection_failure: connection_failure")) {
                facebookErrorType = FacebookErrorType.ConnectionIssuesError;
            }
        }

        return facebookErrorType;
    }
}
