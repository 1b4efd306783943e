/*
 * Settings screen with three checkbox cells that control whether offers appear on the home, list
 * and item details screens. The cells are filled from SettingsDal in onCreate. They are written
 * back to SettingsDal when the user presses the cancel button or back, and the screen then
 * finishes. It extends the gold membership base and names itself as the source in both dispatch
 * events. It carries the same options menu as the other screens, which here can also be opened
 * from a context button.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.ui.controls.FakeCellWithCheckbox;
import com.ValsaRel.common.commonUtils.Defines;
import com.flurry.android.FlurryAgent;

public class InAppSettingsScreen extends GoldMembershipRegularActivity {
	
	private FakeCellWithCheckbox homeOffersCell;
	private FakeCellWithCheckbox listOffersCell;
	private FakeCellWithCheckbox itemDetailsOffersCell;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.inapp_settings_screen);	
		
		// The cells are looked up once, after the layout is set; later steps assume all three
		// exist in inapp_settings_screen.
		homeOffersCell = (FakeCellWithCheckbox)findViewById(R.id.homeOffersCell);
		listOffersCell = (FakeCellWithCheckbox)findViewById(R.id.listOffersCell);
		itemDetailsOffersCell = (FakeCellWithCheckbox)findViewById(R.id.itemDetailsOffersCell);
		
	
		registerListeners();
		// Runs after the cells are assigned, because it calls into each of them.
		populateCheckboxes();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//------flurry -------------------------------------------------
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_IN_APP_SETTINGS_SCREEN");
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void populateCheckboxes(){
	
		// Each cell starts from its stored flag, so reopening the screen shows what the last save
		// wrote.
		homeOffersCell.setIsCheckboxChecked(SettingsDal.getIsAllowedHomeScreenAds());
		listOffersCell.setIsCheckboxChecked(SettingsDal.getIsAllowedListScreenAds());
		itemDetailsOffersCell.setIsCheckboxChecked(SettingsDal.getIsAllowedItemDetailsScreenAds());
	
	}
	
	// ========================================================
	// ===================== MENU SECTION =====================
	// ========================================================
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handler is asked only when applyMenuChoice returns false.
		return this.applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	public boolean applyMenuChoice(MenuItem item) {
		
		final int HOME_ID = 0;
		final int CONTACT_SUPPORT_ID = 1;
		final int GO_SETTINGS_ID =2;

		Intent intent;
		// Id 0 goes home and id 1 opens ContactSupportMockActivity; id 2 returns true without
		// doing anything, so the superclass never receives it.
		switch (item.getItemId()) {
		
			case HOME_ID:
				showHomeScreen();
				return true;
			case CONTACT_SUPPORT_ID:
				intent = new Intent();
				intent.setClass(this, ContactSupportMockActivity.class);
				startActivity(intent);
				return true;
		
			case GO_SETTINGS_ID:
	
                return true;
				
			}
		return false;		
	}
	
	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			
			// CLEAR_TOP with NEW_TASK removes the activities above an existing HomeScreen; leaving
			// this way skips saveCheckboxesStates, so checkbox changes made since opening are not
			// stored.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void populateMenu(Menu menu) {
		final int GROUP_ID = 0;
		final int HOME_ID = 0;
		final int CONTACT_SUPPORT_ID = 1;
		
		menu.setQwertyMode(true);
		
		MenuItem homeItem = menu.add(GROUP_ID, HOME_ID, HOME_ID, getResources().getString(R.string.menuItemHome));
		homeItem.setAlphabeticShortcut('h');
		homeItem.setIcon(getResources().getDrawable(R.drawable.menu_home));

		
		MenuItem cssItem = menu.add(CONTACT_SUPPORT_ID, CONTACT_SUPPORT_ID, CONTACT_SUPPORT_ID, getResources().getString(R.string.menuItemCss));
		cssItem.setAlphabeticShortcut('c');		
		cssItem.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
		
	}
	
	// ===============================================
			// =================== LISTENERS =================
			// ===============================================
	
	private void registerListeners(){
		View cancelButton = this.findViewById(R.id.CancelButton);
		// The cancel button saves the checkboxes rather than discarding them: it runs the same
		// save-and-finish path as back.
		cancelButton.setOnClickListener(cancelListener);
		
		View contextButton = this.findViewById(R.id.contextButton);
		contextButton.setOnClickListener(contextMenuListener);
	}
	
	View.OnClickListener cancelListener = new View.OnClickListener(){
		public void onClick(View v) {
			saveCheckboxesStates();
		}	
	};
	
	View.OnClickListener contextMenuListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Opens the same options menu that populateMenu builds for the menu key.
			openOptionsMenu();
		}	
	};
	
	/**
	 * Overrides back without calling super; the screen still closes because saveCheckboxesStates
	 * ends with finish.
	 */
	public void onBackPressed() {
		saveCheckboxesStates();
	}
	
	private void saveCheckboxesStates(){
		// Each flag is read from its cell and stored separately; finish comes last so all three
		// values are written before the screen goes away.
		FlurryAgent.onEvent("SAVE_IN_APP_CONTROLS_SETTINGS");
		SettingsDal.setIsAllowedHomeScreenAds(homeOffersCell.getIsCheckboxChecked());
		SettingsDal.setIsAllowedListScreenAds(listOffersCell.getIsCheckboxChecked());
		SettingsDal.setIsAllowedItemDetailsScreenAds(itemDetailsOffersCell.getIsCheckboxChecked());
		finish();
	}

	@Override
	protected void dispatchGoldSourceFlurryEvent() {
		// Names this screen as the source when the base class opens the purchases screen.
		FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_IN_APP_SETTINGS_SCREEN");	
	}

	@Override
	protected void dispatchLoginSourceFlurryEvent() {
		FlurryAgent.onEvent("LOGIN_SELECTION_SCREEN_FROM_IN_APP_SETTINGS_SCREEN");	
	}

	
}
