package com.VelleLin.Shopper.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PermissionHelperListener;

/**
 * Checks one permission at a time and drives the request flow. The listener hears about an
 * immediate grant or a denial through these dialogs. The result of the system request goes to the
 * activity's onRequestPermissionsResult, not here. Only camera, write storage, read phone state
 * and fine location are supported; any other permission throws.
 */
public class PermissionHelper {

    /**
     * The activity's onActivityResult gets this code on return from the app settings screen.
     * Nothing here checks the permission again afterwards.
     */
    private static final int APP_SETTINGS_REQUEST_CODE = 70701;

    private Activity _activity;
    private PermissionHelperListener _listener;
    private boolean _keepAskingIfBeingDenied;

    /**
     * A null listener is allowed; outcomes are then simply not reported.
     */
    public PermissionHelper(Activity activity, PermissionHelperListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("You must send a valid Activity as an argument");
        }

        _activity = activity;
        _listener = listener;
        _keepAskingIfBeingDenied = true;
    }

    /**
     * When false, a permission that was asked before and has no rationale to show is requested
     * again directly, instead of sending the user to app settings.
     */
    public void setKeepAskingIfBeingDenied(boolean keepAskingIfBeingDenied) {
        _keepAskingIfBeingDenied = keepAskingIfBeingDenied;
    }

    public void checkForPermission(final String permission, final int withRequestCode) {
        // If the permission is granted, the listener is called synchronously. Otherwise there are
        // three branches: a rationale dialog; a settings dialog when the permission was asked
        // before and the system offers no rationale, as after the user chose not to be asked
        // again; or a direct request.
        if (ContextCompat.checkSelfPermission(_activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // you do not have the permission you need to request it
            // (the request will depend on the context, for example you may need to display a dialog)

            // should we show an explanation first?
            if (ActivityCompat.shouldShowRequestPermissionRationale(_activity, permission)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                        builder.setTitle(R.string.permissionRequiredTitle);
                        builder.setMessage(getExplanationForPermission(permission));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                R.string.stringOk,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The request is counted before it is made, so later
                                        // checks know this permission has been asked at least
                                        // once.
                                        recordPermissionRequest(_activity, permission);

                                        //go ahead and request the permission to the user
                                        ActivityCompat.requestPermissions(_activity,
                                                new String[]{permission},
                                                withRequestCode);
                                    }
                                }
                        );
                        // Only cancelling reports a denial. The positive button leaves the outcome
                        // to the system request.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (_listener != null) {
                                    _listener.permissionDenied(permission, withRequestCode);
                                }
                            }
                        });

                        builder.show();
                    }
                });
            } else if (hasAlreadyAskedForPermission(_activity, permission) && _keepAskingIfBeingDenied) {
                //show an explanation to let the user go to the app settings to enable the permission

                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getExplanationForPermission returns a resource id. It is turned into
                        // text here and placed inside the manual-change message.
                        String stringToShow = String.format(_activity.getString(R.string.permissionManualChangeExplanation), _activity.getString(getExplanationForPermission(permission)));

                        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                        builder.setTitle(R.string.permissionRequiredTitle);
                        builder.setMessage(stringToShow);
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                R.string.permissionRequiredFromSettingsTitle,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //open the settings screen
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", _activity.getPackageName(), null);
                                        intent.setData(uri);
                                        _activity.startActivityForResult(intent, APP_SETTINGS_REQUEST_CODE);
                                    }
                                }
                        );
                        builder.setNegativeButton(
                                R.string.cancelButton,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (_listener != null) {
                                            _listener.permissionDenied(permission, withRequestCode);
                                        }
                                    }
                                }
                        );
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (_listener != null) {
                                    _listener.permissionDenied(permission, withRequestCode);
                                }
                            }
                        });

                        builder.show();
                    }
                });
            } else {
                // First request: it is counted so a later denial leads to the settings dialog.
                recordPermissionRequest(_activity, permission);

                //go ahead and request the permission to the user
                ActivityCompat.requestPermissions(_activity,
                        new String[]{permission},
                        withRequestCode);
            }
        } else {
            //permission has already been granted.  call listener
            if (_listener != null) {
                _listener.permissionGranted(permission, withRequestCode);
            }
        }
    }

    /**
     * Returns an String resource that contains details on why the user needs to enable a specific permission for the app
     * this must be updated as new permissions are requested
     * this method will throw exceptions for any permissions that do not have an explanation text resource available
     */
    private int getExplanationForPermission(String permission) {
        //validate permission value
        if ((permission == null) || (permission.trim().length() <= 0)) {
            throw new RuntimeException("Permission cannot be null or empty");
        }

        int result;

        if (permission.equals(Manifest.permission.CAMERA)) {
            result = R.string.permissionCameraRequestExplanation;
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result = R.string.permissionWriteStorageRequestExplanation;
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            result = R.string.permissionReadPhoneStateRequestExplanation;
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            result = R.string.permissionAccessLocationRequestExplanation;
        } else {
            // These four permissions must match those in getPreferencesStringForPermission.
            // Otherwise one method throws after the other has succeeded.
            throw new RuntimeException("You need to implement logic for the permission you are asking");
        }

        return result;
    }

    /**
     * Returns an string that can be used to store permission requests in Shared Preferences.  This is useful to determine if you should ask the user for that permission again or not
     * this method will throw exceptions for any permissions that are not supported
     */
    private String getPreferencesStringForPermission(String permission) {
        //validate permission value
        if ((permission == null) || (permission.trim().length() <= 0)) {
            throw new RuntimeException("Permission cannot be null or empty");
        }

        String result;

        if (permission.equals(Manifest.permission.CAMERA)) {
            // These are stored preference names. Renaming one loses its saved count, and users who
            // were already asked are then treated as never asked.
            result = "permissionCameraRequestedNumberOfTimes";
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result = "permissionWriteStorageRequestedNumberOfTimes";
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            result = "permissionReadPhoneStateRequestedNumberOfTimes";
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            result = "permissionAccessFineLocationRequestedNumberOfTimes";
        } else {
            throw new RuntimeException("You need to implement logic for the permission you are asking");
        }

        return result;
    }

    /**
     * Returns whether the app asked user for permission or not - this is useful to determine if we should continue asking or let the user know he denied a permission
     * this method will throw exceptions for any permissions that are not supported
     */
    private boolean hasAlreadyAskedForPermission(Context context, String permission) {
        //get preferences for requested permissions
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        //check whether the app has already requested this permission at least once
        int result = settings.getInt(getPreferencesStringForPermission(permission), 0);

        // Only zero versus positive matters here; the exact count is not used.
        return result > 0;
    }

    private void recordPermissionRequest(Context context, String permission) {
        //get preferences for requested permissions
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        //update the amount of times the permission has been requested
        SharedPreferences.Editor editor = settings.edit();
        String preferenceString = getPreferencesStringForPermission(permission);
        int permissionRequestCount = settings.getInt(preferenceString, 0);
        // The counter is incremented, and commit writes it synchronously.
        editor.putInt(preferenceString, permissionRequestCount + 1);
        //commit changes
        editor.commit();
    }
}
