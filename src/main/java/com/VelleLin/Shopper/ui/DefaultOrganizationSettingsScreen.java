/*
 * Settings screen for the default ordering of list items, shown as a single-choice list of four
 * checkable cells created in code. onCreate builds the cells, checks the one matching
 * SettingsDal.getShowAislesInList and then attaches listeners. That order matters because the
 * later steps walk allCells. Tapping a cell records its ListOrganizationType, writes it to the
 * default shared preferences, posts a global event and closes the screen; the cancel button closes
 * without saving.
 */
package com.VelleLin.Shopper.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.ui.controls.FakeCheckableCell;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.enums.ListOrganizationType;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class DefaultOrganizationSettingsScreen extends DontSleepManagerActivity {

	/**
	 * These cells are kept as fields, but after creation they are reached only through allCells
	 * and their tags.
	 */
	private FakeCheckableCell alphaOrderCell, aisleOrderCell, manualOrderCell, lastModifiedOrderCell;
	private ListOrganizationType savedValue;
	private ArrayList<FakeCheckableCell> allCells = new ArrayList<FakeCheckableCell>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.default_organization_settings);
		
		createInstances();
		
		savedValue = SettingsDal.getShowAislesInList();
		
		selectCellWithType(savedValue);
		
		registerListeners();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent("ENTER_DEFAULT_ORGANIZATION_SETTINGS_SCREEN");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void createInstances()
	{
		LinearLayout organizationValuesLayout = (LinearLayout) findViewById(R.id.lytOrganizationValues);
		
		// If the container view is missing, no cells are made and allCells stays empty, so the
		// screen shows no choices and never saves.
		if (organizationValuesLayout != null)
		{
			alphaOrderCell = new FakeCheckableCell(this);
			alphaOrderCell.setTitleText(ShopperUtilities.getStringForListOrganizationType(this , ListOrganizationType.AlphaOrder));
			// Only the first cell hides its upper separator, so separators appear between cells
			// but not above the list.
			alphaOrderCell.setIsUpperSeparatorVisible(false);
			// The tag holds the ListOrganizationType that extractValueForCell returns when this
			// cell is tapped.
			alphaOrderCell.setTag(ListOrganizationType.AlphaOrder);
			allCells.add(alphaOrderCell);
			organizationValuesLayout.addView(alphaOrderCell);
			
			aisleOrderCell = new FakeCheckableCell(this);
			aisleOrderCell.setTitleText(ShopperUtilities.getStringForListOrganizationType(this , ListOrganizationType.AisleOrder));
			aisleOrderCell.setIsUpperSeparatorVisible(true);
			aisleOrderCell.setTag(ListOrganizationType.AisleOrder);
			allCells.add(aisleOrderCell);
			organizationValuesLayout.addView(aisleOrderCell);

			manualOrderCell = new FakeCheckableCell(this);
			manualOrderCell.setTitleText(ShopperUtilities.getStringForListOrganizationType(this , ListOrganizationType.ManualOrder));
			manualOrderCell.setIsUpperSeparatorVisible(true);
			manualOrderCell.setTag(ListOrganizationType.ManualOrder);
			allCells.add(manualOrderCell);
			organizationValuesLayout.addView(manualOrderCell);
			
			lastModifiedOrderCell = new FakeCheckableCell(this);
			lastModifiedOrderCell.setTitleText(ShopperUtilities.getStringForListOrganizationType(this , ListOrganizationType.LastModifiedOrder));
			lastModifiedOrderCell.setIsUpperSeparatorVisible(true);
			lastModifiedOrderCell.setTag(ListOrganizationType.LastModifiedOrder);
			allCells.add(lastModifiedOrderCell);
			organizationValuesLayout.addView(lastModifiedOrderCell);
		}
	}
	
	/**
	 * Unchecks all cells, then checks the first one whose tag equals type; a type with no matching
	 * cell leaves nothing checked.
	 */
	private void selectCellWithType(ListOrganizationType type)
	{
		for (FakeCheckableCell currentCell : allCells)
		{
			if (currentCell != null)
			{
				currentCell.setIsChecked(false);
			}
		}
		
		for (FakeCheckableCell currentCell : allCells)
		{
			if (currentCell != null)
			{
				ListOrganizationType currentType = extractValueForCell(currentCell);
				if (currentType == type)
				{
					currentCell.setIsChecked(true);
					break;
				}
			}
		}
	}
	
	private ListOrganizationType extractValueForCell(FakeCheckableCell senderCell)
	{
		if (senderCell != null && senderCell.getTag() != null)
		{
			if (senderCell.getTag() instanceof ListOrganizationType)
			{
				return (ListOrganizationType)senderCell.getTag();
			}
		}
			
		// Falls back to savedValue when the tag is missing or of another type, so such a tap keeps
		// the current setting.
		return savedValue;
	}
	
	View.OnClickListener cellListener = new View.OnClickListener()
	{
        public void onClick(View v)
        {
        	if (v != null)
        	{
        		if (v instanceof FakeCheckableCell)
        		{
        			ListOrganizationType type = extractValueForCell((FakeCheckableCell)v);
	        		savedValue = type;
	        		
	        		selectCellWithType(type);
	        		// A tap both saves and closes the screen, so there is no separate confirm
	        		// step.
	        		saveValuesAndFinish();

        		}
        	}
        }
    };
    
	
	private void registerListeners()
	{
		View cancelButton = findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(backListener);
		
		for (FakeCheckableCell currentCell : allCells)
		{
			if (currentCell != null)
			{
				currentCell.setOnClickListener(cellListener);
			}
		}
	}

	View.OnClickListener backListener = new View.OnClickListener()
	{
        public void onClick(View v)
        {
    		// Closes without calling saveValue, so the stored setting stays as it was.
    		finish();
        }
    };
    
    private void saveValuesAndFinish()
    {
    	saveValue();
    	finish();
    }
    
    private void saveValue()
    {
    	SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(ShopperApp.getContext()).edit();
		
		// The enum's integer value is stored as a decimal string under the listItemsPresentation
		// key.
		String defaultOrganization = Integer.toString(savedValue.getValue());
		settings.putString("listItemsPresentation", defaultOrganization);

		// commit writes synchronously, so the new value is stored before the global event below is
		// posted.
		settings.commit();
		
		// let the rest of the app know the list presentation changed
		ApplicationManager.getApplicationManager().postGlobalEvent(845215295980432440L);
    	
    }
}
