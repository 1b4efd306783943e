/*
 * Runs a Facebook login asking for the public_profile and email read permissions, then finishes
 * and hands the outcome back to the activity that started it. The SDK returns the login result
 * through onActivityResult, which forwards it to the callback manager, whose callback picks one of
 * three codes for goBackToActivity.
 */
package com.VelleLin.Shopper.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookPublishRequestManager extends DontSleepManagerActivity
{
	private CallbackManager			callbackManager	= null;
	
	/**
	 * These codes go in the "result" extra; they are not Android result codes.
	 */
	private static final int REQUEST_PUBLISH_ACTIONS_SUCCEEDED = 122;
	private static final int REQUEST_PUBLISH_ACTIONS_CANCELED = 123;
	private static final int REQUEST_PUBLISH_ACTIONS_ERROR = 124;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				goBackToActivity(REQUEST_PUBLISH_ACTIONS_SUCCEEDED);
			}

			@Override
			public void onCancel()
			{
				goBackToActivity(REQUEST_PUBLISH_ACTIONS_CANCELED);
			}

			@Override
			public void onError(FacebookException exception)
			{
				goBackToActivity(REQUEST_PUBLISH_ACTIONS_ERROR);
			}
		});
	}
	
	private void goBackToActivity(int result)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", result);
		
		// The Android result is RESULT_OK even on cancel or error, so callers must read the
		// "result" extra to learn the outcome.
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the registered callback never fires and the activity never
		// finishes.
		if(callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
