/*
 * Runs the settings hub screen: each tapped cell logs a Flurry event and then starts a sub-screen,
 * a register screen or a purchases flow. Listeners are wired once in onCreate, while the
 * subscription section is rebound on every onResume, so it reflects purchases made in screens
 * opened from here. A static reference to the live screen is kept between onCreate and onDestroy
 * for other code to reach. An options menu with item ids 0, 1 and 2 is built by populateMenu and
 * dispatched by applyMenuChoice, so both must use the same ids.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.FakeCellWithValue;
import com.VelleLin.Shopper.utils.ActivityHelper;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

/**
 * Settings screen for the app
 */
public class SettingsScreen extends BaseCustomerSupportActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns the most recently created
	 * screen while it lives, else null.
	 */
	private static SettingsScreen instance = null;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before registerListeners, since findViewById returns null without
		// it and setOnClickListener would then throw.
		setContentView(R.layout.settings_screen_new);
		registerListeners();
		
		instance = this;
		
		// Check whether we should start the purchases screen.
		boolean shouldState = false;
		// Callers can pass the boolean extra goldSubscription to jump straight to the purchases
		// screen; with no extras or a false value the screen just shows itself.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			shouldState = bundle.getBoolean("goldSubscription", false);
		
		if (shouldState) {
			FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN");
			openPurchasesScreen();
		}
	}
	
	public static SettingsScreen getInstance() {
		return instance;
	}
	@Override protected void onDestroy() {
		// Clearing only when the field still points here keeps a newer SettingsScreen, created
		// before this one is destroyed, reachable through getInstance.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	public void onStart() {
		super.onStart();
		
		FlurryAgent.onEvent("ENTER_SETTINGS_SCREEN");
	}
	@Override public void onStop() {
		super.onStop();
		// Pairs with the Flurry events logged in onStart and the listeners, ending the analytics
		// session when the screen leaves view.
		FlurryAgent.onEndSession(this);
	}
	 /* (non-Javadoc)
    * @see android.app.Activity#onResume()
    */
   @Override public void onResume() {
   	super.onResume();
   	// Rebinding here rather than in onCreate refreshes the gold member section when the user
   	// returns from the purchases or register screens.
   	bindControls();
   }
   
   /**
    * Binds the UI controls to their propr data
    */
   private void bindControls(){
   	// bind subscription info
   	if (SettingsDal.getIsSubscribedUserSimple()){
   		// A subscribed user sees only purchasedLayout; everyone else sees goldMemberLayout, so
   		// exactly one of the two is visible after each bind.
   		findViewById(R.id.purchasedLayout).setVisibility(View.VISIBLE);   	
   		findViewById(R.id.goldMemberLayout).setVisibility(View.GONE);
   	} else {
   		findViewById(R.id.purchasedLayout).setVisibility(View.GONE);   	
   		findViewById(R.id.goldMemberLayout).setVisibility(View.VISIBLE);
   		FakeCellWithValue cell = (FakeCellWithValue)findViewById(R.id.goldMemberCell);
   		if (cell != null){
   			// For a non-subscriber the gold cell title switches on the trial state: once the trial
   			// has expired it shows the gold member text, otherwise the trial period label.
   			if (SettingsDal.isTrialPeriodExpired()){
	   			cell.setTitleText(getResources().getString(R.string.goldMemberButtonText));
   			} else {
   				cell.setTitleText(getResources().getString(R.string.trialPeriodLabel));
   			}
   		}
   	}
   	
   	// The grayed cell is disabled on every resume, so it never reacts to taps even if the layout
   	// marks it enabled.
   	View grayedCell = findViewById(R.id.goldMemberGrayedCell);
		if (grayedCell != null)
			grayedCell.setEnabled(false);
   }
	
	/**
	 * Regsiter the views listeners
	 */
	protected void registerListeners(){
		// The base class wires its own views first, then this screen's cells; every id looked up
		// here must exist in settings_screen_new or the call throws.
		super.registerListeners();
		findViewById(R.id.CancelButton).setOnClickListener(backListener);
		findViewById(R.id.contextButton).setOnClickListener(contextMenuListener);
		findViewById(R.id.goldMemberCell).setOnClickListener(goldMemberListener);
		
		findViewById(R.id.settingsAccountCell).setOnClickListener(accountListener);
		findViewById(R.id.settingsListCell).setOnClickListener(listListener);
		findViewById(R.id.settingsStoresCell).setOnClickListener(storesListener);
		findViewById(R.id.settingsAppearanceCell).setOnClickListener(appearanceListener);
		
		findViewById(R.id.settingsSupportCell).setOnClickListener(supportListener);
		findViewById(R.id.settingsPurchasesCell).setOnClickListener(purchasesListener);
		findViewById(R.id.settingsAboutCell).setOnClickListener(aboutListener);
		
		findViewById(R.id.inAppControlsCell).setOnClickListener(inAppControlsButtonListener);
	}
	
	
   /** Purchases button listener */
   View.OnClickListener purchasesListener = new View.OnClickListener() {
 		// Both this cell and a goldSubscription extra in onCreate log the same event and open the
 		// same purchases screen.
 		public void onClick(View v) {
 	    	FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN");
 			openPurchasesScreen();
 		}
 	};
     
 	/** Back button listener */
   View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			SettingsScreen.this.finish();			
		}
	};
	
	/** contextMenuListener button listener */
   View.OnClickListener contextMenuListener = new View.OnClickListener() {
		public void onClick(View v) {
	    	FlurryAgent.onEvent("OPTIONS_MENU_FROM_SETTINGS_SCREEN");
			openOptionsMenu();
		}
	};
	
	/** Account Settings button listener */
   View.OnClickListener accountListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.logEvent("GO_INTO_ACCOUNT_SETTINGS");
			
			// check whether we should register user / subscribe
			if (UserInfoDal.isTempAccountBasic() && SettingsDal.getIsSubscribedUser()){
				ActivityHelper.openRegisterScreen(SettingsScreen.this);
			} else {
				openAccountSettings();
			}
		}
	};
	
	/** List Settings button listener */
   View.OnClickListener listListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.logEvent("GO_INTO_LIST_SETTINGS");
			openListSettings();
		}
	};
	
	/** Stores Settings button listener */
   View.OnClickListener storesListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.logEvent("GO_INTO_STORES_SETTINGS");
			openStoresSettings();
		}
	};
	
	/** Appearance Settings button listener */
   View.OnClickListener appearanceListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.logEvent("GO_INTO_APPEARANCE_SETTINGS");
			openAppearanceSettings();
		}
	};
	
	/** Support button listener */
   View.OnClickListener supportListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.logEvent("GO_INTO_SUPPORT_SETTINGS");
			openSupportSettings();
		}
	};
	
	/** About button listener */
   View.OnClickListener aboutListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.logEvent("GO_INTO_ABOUT_SETTINGS");
			openAboutSettings();
		}
	};
	
	/** In-App Controls listener */
  View.OnClickListener inAppControlsButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("OPEN_IN_APP_CONTROLS_SCREEN");
			openInAPPControlScreen();
		}
	};
	
	/** Gold Member button listener */
   View.OnClickListener goldMemberListener = new View.OnClickListener() {
		// Unlike the purchases cell, this one calls openPurchaseScreenAndBuy, while logging the
		// same OPEN_PURCHASES_SCREEN event.
		public void onClick(View v) {
	    	FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN");
			openPurchaseScreenAndBuy();
		}
	};
	
	
	/**
	 * Opens the account settings screen
	 */
	private void openAccountSettings(){
		// Any exception from building or starting the intent, for example an activity missing from
		// the manifest, is logged and the user stays on this screen; the other open methods below
		// follow the same pattern.
		try {
			Intent intent = new Intent();
			intent.setClass(this, AccountDetailsScreen.class);
			this.startActivity(intent);
		} catch(Exception ex){
			Logger.log("SettingsScreen.openAccountSettings Exception "+ex.getMessage(), 1);
		}
	}
	/**
	 * Opens the list settings screen
	 */
	private void openListSettings(){
		try {
			Intent intent = new Intent();
			intent.setClass(this, ListSettingsScreen.class);
			this.startActivity(intent);
		} catch(Exception ex){
			Logger.log("SettingsScreen.openListSettings Exception "+ex.getMessage(), 1);
		}
	}
	/**
	 * Opens the stores settings screen
	 */
	private void openStoresSettings(){
		try {
			Intent intent = new Intent();
			intent.setClass(this, StoresSettingsScreen.class);
			this.startActivity(intent);
		} catch(Exception ex){
			Logger.log("SettingsScreen.openStoresSettings Exception "+ex.getMessage(), 1);
		}
	}
	/**
	 * Opens the appearance settings screen
	 */
	private void openAppearanceSettings(){
		try {
			Intent intent = new Intent();
			intent.setClass(this, AppearanceSettingsScreen.class);
			this.startActivity(intent);
		} catch(Exception ex){
			Logger.log("SettingsScreen.openAppearanceSettings Exception "+ex.getMessage(), 1);
		}
	}
	/**
	 * Opens the support settings screen
	 */
	private void openSupportSettings(){
		try {
			Intent intent = new Intent();
			intent.setClass(this, SupportScreen.class);
			this.startActivity(intent);
		} catch(Exception ex){
			Logger.log("SettingsScreen.openSupportSettings Exception "+ex.getMessage(), 1);
		}
	}
	/**
	 * Opens the about settings screen
	 */
	private void openAboutSettings(){
		try {
			Intent intent = new Intent();
			intent.setClass(this, AboutScreen.class);
			this.startActivity(intent);
		}catch(Exception ex){
			Logger.log("SettingsScreen.openAboutSettings Exception "+ex.getMessage(), 1);
		}
	}
	
	/**
	 * Opens the in-app control screen
	 */
	private void openInAPPControlScreen(){
		try {
			
			Intent intent = new Intent();
			intent.setClass(this, InAppSettingsScreen.class);
			this.startActivity(intent);
		} catch(Exception ex){
			// Unlike the other open methods, a failure here is only printed to the stack trace and
			// does not reach Logger.
			ex.printStackTrace();
		}
	}
	
	 /* (non-Javadoc)
    * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      populateMenu(menu);      
      return super.onCreateOptionsMenu(menu);
   }

   /* (non-Javadoc)
    * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      // Items this screen does not recognise fall through to the base implementation, since
      // applyMenuChoice returns false for them.
      return applyMenuChoice(item) || super.onOptionsItemSelected(item);
   }
	public boolean applyMenuChoice(MenuItem item) {
		
      // The cases must match the item ids given in populateMenu: choosing Info adds id 2, so case
      // 2 logs the event, shows the popup and returns true, and super is never called.
      switch (item.getItemId()) {      
        case 0:
			FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SETTINGS_SCREEN");        	
       	showHomeScreen();
       	return true;
       case 1:
			FlurryAgent.onEvent("CCS_FROM_SETTINGS_SCREEN");        	
          emailClient();
          return true;       
       	case 2:
				FlurryAgent.onEvent("INFO_FROM_SETTINGS_SCREEN");        	
       		showInfo();
       		return true;
       }
       return false;	
	}	
	
	private void populateMenu(Menu menu) {
		 // QWERTY mode makes the menu respond to the alphabetic shortcuts h, c and i set below.
		 menu.setQwertyMode(true);
	      
	      // Each item gets group, id and order equal to each other, so id 0 is Home, 1 is contact
	      // support and 2 is Info, in that display order.
	      MenuItem mnu1 = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
	      mnu1.setAlphabeticShortcut('h');
			Drawable icon = getResources().getDrawable(R.drawable.menu_home);
			mnu1.setIcon(icon);
	      MenuItem mnu2 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
	      mnu2.setAlphabeticShortcut('c');
			Drawable icon2 = getResources().getDrawable(R.drawable.menu_ccs);
			mnu2.setIcon(icon2);
			MenuItem mnu6 = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
	      mnu6.setAlphabeticShortcut('i');
	      Drawable icon6 = getResources().getDrawable(R.drawable.menu_info);
		  mnu6.setIcon(icon6);
		
	}
	
	private void showInfo() {
		// The popup is skipped once the activity is finishing, because a popup needs a live
		// activity window to attach to.
		if (isFinishing() == false) {
			String helpInfoMessage = getResources().getString(R.string.info_preferences_screen);
			InfoPopupManager infoPopup = new InfoPopupManager();
			infoPopup.popupInit(this, 1, helpInfoMessage);
			infoPopup.popupShow();
		}		
	}
	/**
	 * Opens the home screen
	 */
	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this , HomeScreen.class);
			// CLEAR_TOP finishes any activities stacked above an existing HomeScreen in the task,
			// so the user lands on it instead of a second copy; NEW_TASK is added alongside it.
			intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity (intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.VelleLin.Shopper.ui.BaseCustomerSupportActivity#emailClient()
	 */
	public void emailClient() {
		// Overrides the base contact action so the menu's contact item opens
		// ContactSupportMockActivity rather than a mail client directly.
		Intent sendIntent = new Intent();
		sendIntent.setClass(this, ContactSupportMockActivity.class);
		
		Bundle bundle = new Bundle();
		
		// The flag asks the contact screen to attach the app's log file; it travels as a boolean
		// extra under include_log_file.
		bundle.putBoolean("include_log_file", true);
		sendIntent.putExtras(bundle);
		startActivity(sendIntent);
	}
}
