/*
 * Shows and edits list-related settings: four checkbox cells, plus three value cells that
 * summarise the tax and organization settings and open their own screens. The checkboxes are
 * filled once in onCreate from the default SharedPreferences and SettingsDal. They are written
 * back only by saveValues, when the user leaves through the cancel button or the back key. The
 * value cells are refilled on every resume, so changes made on the sub-screens show when the user
 * returns. Gated controls open a gold membership popup for users who don't qualify.
 * isControlBindingFinished is set at the end of bindControls and cleared on pause, and it tells
 * processGoldButtonClick when to start enforcing that gate.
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
import com.VelleLin.Shopper.ui.controls.FakeCellWithCheckbox;
import com.VelleLin.Shopper.ui.controls.FakeCellWithValue;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.enums.CartOrganizationType;
import com.ValsaRel.common.beans.enums.ListOrganizationType;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class ListSettingsScreen extends GoldMembershipRegularActivity {
	/**
	 * Static reference to a live screen, readable by other classes through getInstance.
	 */
	private static ListSettingsScreen instance;
	
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			backPressed();
		}
	};
	
	/**
	 * The list item entry checkbox is gated: processGoldButtonClick decides whether the toggle
	 * stands, and which event is logged.
	 */
	CompoundButton.OnCheckedChangeListener listEntrylistener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			processGoldButtonClick(arg0, isChecked, "LIST_ENTRY_CHECKED", "LIST_ENTRY_UNCHECKED", getResources().getString(R.string.listItemEntryPopup));
		}
	};
	
	
	/**
	 * Not gated: any user may toggle the list badge. The change is only logged here and is
	 * persisted later by saveValues.
	 */
	CompoundButton.OnCheckedChangeListener listBadgeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			if (isChecked)
			{
				FlurryAgent.onEvent ("LIST_BADGE_CHECKED");
			}
			else
			{
				FlurryAgent.onEvent ("LIST_BADGE_UNCHECKED");
			}
			
		}
	};
		
	
	/**
	 * Taxes check only the subscription flag, while the two organization cells check the
	 * grandfathered-or-premium flag instead.
	 */
	View.OnClickListener calculateTaxesListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(SettingsDal.getIsSubscribedUser()){
				FlurryAgent.onEvent ("OPEN_CALCULATE_TAXES_SCREEN");
				showCalculateTaxesScreen(); 
			}
			else{
				openGoldMembershipPopup(getResources().getString(R.string.taxesPopup));	
			}
		}
	};
	
	View.OnClickListener defaultOrganizationListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(SettingsDal.getIsGrandfathered1OrPremiumCareUser()){
				FlurryAgent.onEvent("OPEN_DEFAULT_ORGANIZATION_SCREEN");
				showDefaultOrganizationSettingsScreen();
			}
			else{
				openGoldMembershipPopup(getResources().getString(R.string.selectListSortingPopup));
			}
		}
	};
	
	View.OnClickListener cartItemsOrganizationListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(SettingsDal.getIsGrandfathered1OrPremiumCareUser()){
				showCartItemsOrganizationSettingsScreen();
			}
			else{
				openGoldMembershipPopup(getResources().getString(R.string.selectListSortingPopup));
			}
		}
	};
	
	/**
	 * False until bindControls has finished, and cleared again in onPause. While it is false,
	 * processGoldButtonClick accepts checkbox changes without gating or logging them.
	 */
	private boolean isControlBindingFinished;
	
	CompoundButton.OnCheckedChangeListener cartItemsCrossedOfflistener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			
			processGoldButtonClick(arg0, isChecked, "CART_ITEMS_CROSSED_OFF_CHECKED", "CART_ITEMS_CROSSED_OFF_UNCHECKED", getResources().getString(R.string.showCartItemsCrossedOffPopup));
		}
	};
	
	
	CompoundButton.OnCheckedChangeListener guidingStarslistener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			if (isChecked)
			{
				FlurryAgent.onEvent("GUIDING_STARS_CHECKED");
			}
			else
			{
				FlurryAgent.onEvent("GUIDING_STARS_UNCHECKED");
			}
		}
	};
	
	@Override protected void dispatchGoldSourceFlurryEvent()
	{
		FlurryAgent.onEvent ("OPEN_PURCHASES_SCREEN_FROM_LIST_SETTINGS_SCREEN");
	}
	
	@Override protected void dispatchLoginSourceFlurryEvent()
	{
		FlurryAgent.onEvent ("LOGIN_SELECTION_SCREEN_FROM_LIST_SETTINGS_SCREEN");
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_settings_screen);
        
        // Listeners are attached before bindCheckBoxes loads the stored values. Any change event
        // from that loading arrives while isControlBindingFinished is still false, so the gated
        // listeners let it pass unchecked.
        registerListeners();
        
        // Set on every creation and cleared when that screen is destroyed, so getInstance returns
        // the most recently created screen, or null when it has been destroyed or none was created.
        instance = this;
        
        bindCheckBoxes();
    }
    
    public static ListSettingsScreen getInstance()
	{
		return instance;	
	}
    
    @Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onEvent("ENTER_LIST_SETTINGS_SCREEN");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Ends the analytics session whenever the screen stops, even though onStart only logs an
		// event.
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        // Refreshes the summary cells on each resume, so values changed on the taxes or
        // organization screens appear without recreating this one. This also sets
        // isControlBindingFinished, which turns on gating.
        bindControls();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Gating is switched off while the screen is paused and switched back on by bindControls
		// on the next resume.
		isControlBindingFinished = false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The reference is cleared only if it still points to this screen, so an instance created
		// later keeps its reference when an older one is destroyed.
		if (instance == this)
		{
			instance = null;
		}
	}
	
    @Override
	public void onBackPressed()
	{
		backPressed();		
	}

	private void bindControls()
	{
		// Taxes
		boolean calculateTaxes = SettingsDal.getCalculateTaxesFlag();
		boolean multipleTaxes = SettingsDal.getMultipleTaxesFlag();
		
		FakeCellWithValue fakeCell = (FakeCellWithValue)findViewById(R.id.calculateTaxesCell);
		
		if (fakeCell != null)
		{
			// Three cases decide the label. When taxes are off it shows "off", whatever
			// multipleTaxes holds. When taxes are on with a single tax it shows the rate from
			// SettingsDal with "%" appended. When both flags are true it shows "multiple".
			if(!calculateTaxes)
			{
				fakeCell.setValueText(getResources().getString(R.string.offString));
			}
			else if(calculateTaxes && !multipleTaxes)
			{
				//calculateTaxes=true && multipleTaxes=false
				fakeCell.setValueText(SettingsDal.getTaxRate() + "%");
			}
			else
			{
				// multipleTaxes=true
				fakeCell.setValueText(getResources().getString(R.string.multipleString));
			}
			
			// The supporter badge appears only for users who are not subscribed, which matches the
			// check in calculateTaxesListener.
			fakeCell.setCellTitleRightIcon(SettingsDal.getIsSubscribedUser() ? null : getResources().getDrawable(R.drawable.supporter_badge));
		}
		
		// Default Organization Settings
		ListOrganizationType listOrganizationType = SettingsDal.getShowAislesInList();
		String organizationTitle = ShopperUtilities.getStringForListOrganizationType(this, listOrganizationType);
		fakeCell = (FakeCellWithValue)findViewById(R.id.defaultOrganizationCell);
		if ( fakeCell != null )
		{
			fakeCell.setValueText( organizationTitle);
			fakeCell.setCellTitleRightIcon(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		// Cart Items Organization
		CartOrganizationType cartOrganisationInList = SettingsDal.getCartItemsOrganisationInList();
		organizationTitle = ShopperUtilities.getStringForCartOrganizationType(this, cartOrganisationInList);
		fakeCell = (FakeCellWithValue)findViewById(R.id.cartItemOrganizationCell);
		if ( fakeCell != null )
		{
			fakeCell.setValueText( organizationTitle);
			fakeCell.setCellTitleRightIcon(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		// Set last, after all three cells are filled.
		isControlBindingFinished = true;
	}
	
	private void bindCheckBoxes()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		FakeCellWithCheckbox	fakeCell = (FakeCellWithCheckbox)findViewById(R.id.listItemEntryCell);
		if (fakeCell != null)
		{
			// With no stored key, list item entry defaults to checked. The same holds for
			// "showCardsCrossed" below.
			fakeCell.setIsCheckboxChecked(prefs.getBoolean("listItemEntry", true));
			fakeCell.setCellTitleRightIcon(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		fakeCell = (FakeCellWithCheckbox)findViewById(R.id.listBadgeCell);
		if (fakeCell != null)
		{
			fakeCell.setIsCheckboxChecked(SettingsDal.getIsAllowedListBadge());
		}
		
		fakeCell = (FakeCellWithCheckbox)findViewById(R.id.cartCrossedCell);
		if (fakeCell != null)
		{
			fakeCell.setIsCheckboxChecked(prefs.getBoolean("showCardsCrossed", true));
			fakeCell.setCellTitleRightIcon(getGoldSupporterDrawableGrandfather1Premium());
		}
		
		fakeCell = (FakeCellWithCheckbox)findViewById(R.id.guidingStarsCell);
		if (fakeCell != null)
		{
			fakeCell.setIsCheckboxChecked(SettingsDal.getIsShowGuidingStarsEnable());
		}
	}
	
	/**
	 * Persists the four checkbox states. Two of them go to the default SharedPreferences under the
	 * same keys bindCheckBoxes reads, and two go through SettingsDal. Unlike the bind methods,
	 * this one does not null-check the cells.
	 */
	private void saveValues()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Gather the data from the UI elements
		FakeCellWithCheckbox listItemEntryCell = (FakeCellWithCheckbox)findViewById(R.id.listItemEntryCell);
		FakeCellWithCheckbox listBadgeCell = (FakeCellWithCheckbox)findViewById(R.id.listBadgeCell);
		FakeCellWithCheckbox cartCrossedCell = (FakeCellWithCheckbox)findViewById(R.id.cartCrossedCell);
		FakeCellWithCheckbox guidingStarsCell = (FakeCellWithCheckbox)findViewById(R.id.guidingStarsCell);
		// Save out all values
		editor.putBoolean("listItemEntry", listItemEntryCell.getIsCheckboxChecked());
		editor.putBoolean("showCardsCrossed", cartCrossedCell.getIsCheckboxChecked());
		// commit writes the preferences synchronously before the SettingsDal setters run. Its
		// boolean result is not examined.
		editor.commit();
		SettingsDal.setIsShowGuidingStarsEnable(guidingStarsCell.getIsCheckboxChecked());
		SettingsDal.setIsAllowedListBadge(listBadgeCell.getIsCheckboxChecked());
	}
	
	/**
	 * None of these lookups is null-checked, so the layout must contain every id used here, or
	 * onCreate throws.
	 */
	private void registerListeners()
	{	
		// Links from the cell with select lists
		findViewById(R.id.CancelButton).setOnClickListener(backListener);

		FakeCellWithCheckbox fakeCell = (FakeCellWithCheckbox)findViewById(R.id.listItemEntryCell);
		fakeCell.setOnCheckedChangeListener(listEntrylistener);
		
		fakeCell = (FakeCellWithCheckbox)findViewById(R.id.listBadgeCell);
		fakeCell.setOnCheckedChangeListener(listBadgeListener);
		
		findViewById(R.id.calculateTaxesCell).setOnClickListener(calculateTaxesListener);
		
		findViewById(R.id.defaultOrganizationCell).setOnClickListener(defaultOrganizationListener);
		
		findViewById(R.id.cartItemOrganizationCell).setOnClickListener(cartItemsOrganizationListener);
		
		fakeCell = (FakeCellWithCheckbox)findViewById(R.id.cartCrossedCell);
		fakeCell.setOnCheckedChangeListener(cartItemsCrossedOfflistener);
		
		fakeCell = (FakeCellWithCheckbox)findViewById(R.id.guidingStarsCell);
		fakeCell.setOnCheckedChangeListener(guidingStarslistener);
	}
	
	/**
	 * The cancel button and the system back key both come here. Either way the current checkbox
	 * states are saved before the screen closes, so no exit discards edits.
	 */
	private void backPressed()
	{
		saveValues();
		finish();
	}
	
	/**
	 * Called after the checkbox has already taken the new state isChecked. The box is first set
	 * back to its previous state. For qualifying users the event is logged and the new state is
	 * reapplied. Otherwise the box stays reverted and the popup opens. Example: a non-qualifying
	 * user taps an unchecked box, so isChecked is true. The box is reset to unchecked and stays
	 * that way, and the popup titled popupTitle is shown.
	 */
	private void processGoldButtonClick(CompoundButton arg0, boolean isChecked, String onCheckedEvent, String onUncheckedEvent, String popupTitle)
    {
    	if (! isControlBindingFinished)
    		return;
    	
    	arg0.setChecked(!isChecked);
    	
    	if (SettingsDal.getIsGrandfathered1OrPremiumCareUser())
    	{
    		if (isChecked)
    		{
    			FlurryAgent.onEvent (onCheckedEvent); 
    		}
    		else
    		{
    			FlurryAgent.onEvent (onUncheckedEvent); 
    		}
    		arg0.setChecked(isChecked);
    	}
    	else
    	{
    		openGoldMembershipPopup(popupTitle);
    	}
    	
    }
	
	/**
	 * If starting the activity throws, the exception is logged at level 1 and swallowed, and the
	 * user stays on this screen. The two methods below handle failure the same way.
	 */
	private void showCalculateTaxesScreen()
    {
    	try
        {
    		Intent myIntent = new Intent();
        	myIntent.setClass(this, CalculateTaxesScreen.class);
        	startActivity(myIntent); 
        }
    	catch( Exception e)
        {
        	Logger.log("ListSettingsScreen.showCalculateTaxesScreen Exception " + e.getMessage(), 1);
        	
        }
    }
	
	private void showDefaultOrganizationSettingsScreen()
    {
    	try
        {
    		Intent myIntent = new Intent();
        	myIntent.setClass(this, DefaultOrganizationSettingsScreen.class);
        	startActivity(myIntent); 
        }
    	catch( Exception e)
        {
        	Logger.log("ListSettingsScreen.showDefaultOrganizationSettingsScreen Exception " + e.getMessage(), 1);
        	
        }
    }
	
	private void showCartItemsOrganizationSettingsScreen()
    {
    	try
        {
    		Intent myIntent = new Intent();
        	myIntent.setClass(this, CartItemsOrganizationSettingsScreen.class);
        	startActivity(myIntent); 
        }
    	catch( Exception e)
        {
        	Logger.log("ListSettingsScreen.showCartItemsOrganizationSettingsScreen Exception " + e.getMessage(), 1);
        	
        }
    }
}
