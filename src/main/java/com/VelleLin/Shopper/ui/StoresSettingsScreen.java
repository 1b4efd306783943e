/*
 * Shows the store settings screen: its cancel button closes it, and its recover-store cell opens
 * StoresScreen with recoverModeFromStoreSettings set to true. onStart logs an entry event and
 * onStop ends the Flurry session.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class StoresSettingsScreen extends DontSleepManagerActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.stores_settings_screen);
	    	    
	    registerListeners();
	}
	
	@Override 
	public void onStart()  
	{  
	   super.onStart();  
	   FlurryAgent.onEvent("ENTER_STORE_SETTINGS_SCREEN");
	}
	 
	@Override 
	public void onStop()  
	{  
	   super.onStop();  
	   FlurryAgent.onEndSession(this);  
	}
	 
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	OnClickListener backListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			finish();
		}		
	};
	
	OnClickListener recoverStoreListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("OPEN_STORE_RECOVERY_SCREEN_FROM_STORE_SETTIGS");
			
			showRecoverStoreScreen();
		}
	};
	
	/**
	 * Both views must exist in stores_settings_screen, because a missing one would make onCreate
	 * throw.
	 */
	private void registerListeners()
	{
		View backButton = findViewById(R.id.CancelButton);
		backButton.setOnClickListener(backListener);
		
		View recoverStoreCell = findViewById(R.id.recoverStoreCell);
		recoverStoreCell.setOnClickListener(recoverStoreListener);
	}
	
	/**
	 * StoresScreen is started on top of this screen, not for a result; a failure to start is
	 * logged and the settings screen stays as it is.
	 */
	private void showRecoverStoreScreen()
	{
		try
		{
				Intent settingsScreenIntent = new Intent();
				settingsScreenIntent.setClass(this, StoresScreen.class);
				
				Bundle extras = new Bundle();
				extras.putBoolean("recoverModeFromStoreSettings", true);
				settingsScreenIntent.putExtras(extras);

				startActivity(settingsScreenIntent);
		}
		catch(Exception ex)
		{
			 Logger.log("StoresSettingsScreen.showRecoverStoreScreen Exception " + ex.getMessage(), 1);
		}
	}
}
