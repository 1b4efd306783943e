/*
 * Runs the appearance settings screen: two checkbox cells backed by the default SharedPreferences
 * keys "RSSFeed" and "delayedSleep", a starting-screen cell whose text comes from SettingsDal, a
 * sort-lists cell, and a reset-popups row. The listeners are attached first, then the cells are
 * filled from stored values. Changes to the checkboxes, the starting screen and the sort lists
 * pass through a membership check, SettingsDal.getIsGrandfathered1OrPremiumCareUser, and
 * non-members get openGoldMembershipPopup. The checkbox states are written back on Cancel, on
 * system back and before the sort-lists screen opens. The isControlBindingFinished flag, cleared
 * in onPause and set by each bind method, decides whether checkbox callbacks act.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.FakeCellWithCheckbox;
import com.VelleLin.Shopper.ui.controls.FakeCellWithValue;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.enums.FirstLoadingScreenType;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class AppearanceSettingsScreen extends GoldMembershipRegularActivity {
	/**
	 * False by default and after onPause; set by bindControls and bindStartingScreen. While it is
	 * false, both checkbox listeners return at once, so any callback fired while cells are being
	 * filled is ignored.
	 */
	private boolean isControlBindingFinished;	
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	private static AppearanceSettingsScreen instance;
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			backPressed();
		}
	};
	
	/**
	 * Members open StartingScreen; everyone else gets the membership popup with the
	 * starting-screen text.
	 */
	View.OnClickListener startingScreenListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			if (SettingsDal.getIsGrandfathered1OrPremiumCareUser() == true) {
				FlurryAgent.onEvent("OPEN_STARTING_SCREEN_SETTINGS");
				showStartingScreen();
			}
			else {
				openGoldMembershipPopup(getResources().getString(R.string.selectAStartingScreenPopup));
			}
		}		
	};
	
	CompoundButton.OnCheckedChangeListener activityFeedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override public void onCheckedChanged(CompoundButton box, boolean isChecked) {
			// -- prevent from selection until control is bound
			if (isControlBindingFinished == false)
				return;
			
			
			// -- restore checkbox current value
			box.setChecked(!isChecked);
			
			
			// -- on gold membership tap
			if (SettingsDal.getIsGrandfathered1OrPremiumCareUser() == true) {
				if (isChecked == true) {
					FlurryAgent.onEvent("ACTIVITY_FEED_CHECKED");
				}
				else {
					FlurryAgent.onEvent("ACTIVITY_FEED_UNCHECKED");
				}
				
				box.setChecked(isChecked);
			}
			else {
				openGoldMembershipPopup(null);
			}
		}	
	};
	
	// -- Delayed Sleep
	CompoundButton.OnCheckedChangeListener delayedSleepListener = new CompoundButton.OnCheckedChangeListener() {
		@Override public void onCheckedChanged(CompoundButton box, boolean isChecked) {
			// -- prevent from selection until control is bound
			if (isControlBindingFinished == false)
				return;
			
			
			// -- restore checkbox current value
			box.setChecked(!isChecked);
			
			
			// -- on gold membership tap
			if (SettingsDal.getIsGrandfathered1OrPremiumCareUser() == true) {
				if (isChecked == true) {
					FlurryAgent.onEvent("DELAYED_SLEEP_CHECKED");
				}
				else {
					FlurryAgent.onEvent("DELAYED_SLEEP_UNCHECKED");
				}
				
				box.setChecked(isChecked);
			}
			else {
				openGoldMembershipPopup(getResources().getString(R.string.enableDelayedSleepPopup));
			}
		}	
	};
	
	View.OnClickListener sortListListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// Saved before the membership check, so the checkbox states are stored whether or not
			// the sort-lists screen opens.
			saveValues();
			
			if (SettingsDal.getIsGrandfathered1OrPremiumCareUser() == true) {
				FlurryAgent.onEvent("OPEN_SORT_LISTS_SETTINGS_SCREEN");
				showSortListsScreen();
			}
			else {
				openGoldMembershipPopup(getResources().getString(R.string.selectListsSortingPopup));
			}
		}		
	};
	
	View.OnClickListener resetPopupsListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			FlurryAgent.onEvent("RESET_ALL_POPUPS");
			resetPopups();
		}
	};
	
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appearance_settings_screen);

		// Listeners are attached before bindControls, while the binding flag is still false.
		registerListeners();
		
		instance = this;
		bindControls();
	}
	
	public static AppearanceSettingsScreen getInstance() {
		return instance;
	}

	
	@Override public void onStart() {
		super.onStart();
		
		FlurryAgent.onEvent("ENTER_APPEARANCE_SETTINGS_SCREEN");
	}
	
	@Override public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override public void onResume() {
		super.onResume();
		// The starting-screen setting is read again each time the screen comes to the foreground,
		// so the cell shows the current value on return from StartingScreen; this also sets the
		// binding flag again after onPause cleared it.
		bindStartingScreen();
	}
	
	@Override public void onPause() {
		super.onPause();
		isControlBindingFinished = false;
	}
	
	@Override public void onDestroy() {
		// Cleared only when it still points to this activity, so a newer instance's reference is
		// not dropped.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
		
	@Override public void onBackPressed() {
		backPressed();
	}
	
	private void bindControls() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		FakeCellWithCheckbox fakeCell = (FakeCellWithCheckbox)findViewById(R.id.activityFeedCell);
		if (fakeCell != null) {
			// An absent key reads as false, so a first visit shows both checkboxes unchecked.
			fakeCell.setIsCheckboxChecked(settings.getBoolean("RSSFeed", false));
			fakeCell.setCellTitleRightIcon(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		// -- Delayed Sleep
		FakeCellWithCheckbox fakeCellSleep = (FakeCellWithCheckbox)findViewById(R.id.delayedSleepCell);
		if (fakeCellSleep != null) {
			fakeCellSleep.setIsCheckboxChecked(settings.getBoolean("delayedSleep", false));
			fakeCellSleep.setCellTitleRightIcon(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		FakeCellWithValue sortListsCell = (FakeCellWithValue)findViewById(R.id.sortListsCell);
		if (sortListsCell != null) {
			sortListsCell.setCellTitleRightIcon(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		isControlBindingFinished = true;
	}
	
	private void bindStartingScreen() {
		FirstLoadingScreenType startupScreenType = SettingsDal.getStartupScreenSettings();
		String text = ShopperUtilities.getStringForFirstLoadingScreenType(this, startupScreenType);
		
		FakeCellWithValue fakeCell = (FakeCellWithValue)findViewById(R.id.startingScreenCell);
		if (fakeCell != null) {
			fakeCell.setValueText(text);
			fakeCell.setCellTitleRightIcon(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		isControlBindingFinished = true;
	}
	
	/**
	 * Writes the same keys bindControls reads, synchronously through commit. Both cells must exist
	 * in the layout, since the findViewById results are used without a null check.
	 */
	private void saveValues() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		
		FakeCellWithCheckbox activityFeedCheckbox = (FakeCellWithCheckbox)findViewById(R.id.activityFeedCell);
		FakeCellWithCheckbox delayedSleepCheckbox = (FakeCellWithCheckbox)findViewById(R.id.delayedSleepCell);
		
		editor.putBoolean("RSSFeed", activityFeedCheckbox.getIsCheckboxChecked());
		editor.putBoolean("delayedSleep", delayedSleepCheckbox.getIsCheckboxChecked());
		editor.commit();
	}
	
	/**
	 * Every view looked up here must exist in appearance_settings_screen, as each is used without
	 * a null check.
	 */
	private void registerListeners() {
		View cancelButton = findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(this.backListener);
		
		findViewById(R.id.startingScreenCell).setOnClickListener(startingScreenListener);
		
		FakeCellWithCheckbox activityFeedCheckbox = (FakeCellWithCheckbox)findViewById(R.id.activityFeedCell);
		activityFeedCheckbox.setOnCheckedChangeListener(activityFeedListener);
		
		// -- Delayed Sleep
		FakeCellWithCheckbox delayedSleepCheckbox = (FakeCellWithCheckbox)findViewById(R.id.delayedSleepCell);
		delayedSleepCheckbox.setOnCheckedChangeListener(delayedSleepListener);
		
		findViewById(R.id.sortListsCell).setOnClickListener(sortListListener);
		
		findViewById(R.id.resetPopupsLayout).setOnClickListener(resetPopupsListener);
	}
	
	/**
	 * Both the Cancel button and system back come here, so leaving by either route stores the
	 * checkbox states.
	 */
	private void backPressed() {
		saveValues();
		finish();
	}
	
	private void showStartingScreen() {
		// A failure to start the activity is logged at level 1 instead of crashing the settings
		// screen.
		try {
			Intent intent = new Intent();
			intent.setClass(this, StartingScreen.class);
			startActivity(intent);
		}
		catch (Exception e) {
			Logger.log("AppearanceSettingsScreen.showStartingScreen Exception " + e.getMessage(), 1);
		}
	}
	
	private void showSortListsScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, SortListsSettingsScreen.class);
			startActivity(intent);
		}
		catch (Exception e) {
			Logger.log("AppearanceSettingsScreen.showSortListsScreen Exception " + e.getMessage(), 1);
		}
	}
	
	private void resetPopups () {
    	// Besides the tour-screen reset in SettingsDal, 1 is written under each popup key in the
    	// "SettingsStorage" preferences (mode 0, private) and committed before the confirmation
    	// popup is shown.
    	SettingsDal.setResetTourScreen();

    	SharedPreferences sp = this.getSharedPreferences("SettingsStorage", 0);
    	SharedPreferences.Editor editor = sp.edit();
    	
    	editor.putInt("ShowIngredients", 1);
	    editor.putInt("ShowStores", 1);
	    editor.putInt("ShowStoresAisleShare", 1);  
	    editor.putInt("ShowStoresSearchAisleShare", 1);
	    editor.putInt("ShowReminders", 1);
	    editor.putInt("BrowseItems", 1);
	    editor.putInt("RearrangeItems", 1);
	    editor.putInt("ListItems", 1);
	    editor.putInt("HiddenAisle", 1);
    	editor.putInt("GoldMemberInfo", 1);
    	editor.putInt("GoldMemebershipInfo", 1);
    	editor.putInt("ShowCheckItem", 1);
    	editor.putInt("MultipleEntry", 1);
	    editor.commit();
	    
	    showPopup(getResources().getString(R.string.infoResetPopups));
	}
	
	private void showPopup(String message) {
		// No popup is shown while the activity is finishing.
		if (this.isFinishing() == false) {
			InfoPopupManager ip = new InfoPopupManager();
			ip.popupInit(this, 1, message);
			ip.popupShow();
		}
	}
	
	//-- Source of event call
	@Override
	protected void dispatchGoldSourceFlurryEvent() {
		FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_APPEARANCE_SCREEN");
	}
	
	@Override
	protected void dispatchLoginSourceFlurryEvent() {
		FlurryAgent.onEvent("LOGIN_SELECTION_SCREEN_FROM_APPEARANCE_SCREEN");
	}
}
