/*
 * Loading screen that shows an indeterminate progress dialog with a "please wait" message for as
 * long as the activity is alive. It publishes itself through a static instance that is set in
 * onCreate and cleared in onDestroy, so getInstance returns null when no splash activity exists.
 */
package com.VelleLin.Shopper.ui;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.ValsaRel.common.commonUtils.Logger;

public class SplashScreen extends DontSleepManagerActivity{

	private static SplashScreen instance = null;
	// holds reference for progress bar dialog
	private ProgressDialog progressDialog = null;

	/**
	 * Returns null before onCreate and after onDestroy; callers have to check for that.
	 */
	public static SplashScreen getInstance(){
		return instance;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.splash_screen);

        instance = this;

        showProgressDialog(getResources().getString(R.string.messageLoadingPleaseWait));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // The instance is cleared before the dialog is dismissed, so getInstance already returns
        // null while the dialog is being closed.
        hideProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The null check stops a second dialog from being stacked on the first; the empty string gives
     * the dialog no title.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(SplashScreen.this, "", message, true);
        }
    }

    /**
     * Errors from cancel are logged and not rethrown, so onDestroy still completes; if cancel
     * throws, the field keeps its old reference.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();

            progressDialog = null;
        }
        catch (Exception e) {
        	Logger.log("SplashScreen.hideProgressDialog() error " + e.getMessage(), 1);
        }
    }
}
