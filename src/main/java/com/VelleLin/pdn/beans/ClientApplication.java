package com.VelleLin.pdn.beans;

import android.content.Context;

import com.VelleLin.pdn.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents client application details (name of and its version).
 */
public class ClientApplication {
    /**
     * The name (type) of client application.
     */
    public static String applicationVersion = "android_standard";

    /**
     * Returns the version of client application.  
     * @param context Application or activity context.
     * @return Client application's version.
     */
    public static String applicationRelease(Context context) {
        // The version comes from the appVersion string resource, so it follows the app resources,
        // not this class.
        String releaseVersion = context.getResources().getString(
            R.string.appVersion);
        return releaseVersion;
    }

    /**
     * Forms JSONObject with application description.
     * @param context Application context.
     * @return JSON representation of application object.
     */
    public static JSONObject getInJSON(Context context) {
        JSONObject jsonVersion = new JSONObject();
        try {
            // applicationVersion is public, static and assignable, so a change by any caller
            // alters "product" for all later calls.
            jsonVersion.put("product", applicationVersion);
            jsonVersion.put("version", applicationRelease(context));
        } catch (JSONException e) {
            // On a JSON error, the partly filled object is still returned, never null.
            e.printStackTrace();
        }
        return jsonVersion;
    }
}
