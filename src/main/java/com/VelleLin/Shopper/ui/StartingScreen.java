/*
 * Lets the user pick which screen the app opens on. It builds three checkable cells, each tagged
 * with a FirstLoadingScreenType, checks the one matching the stored setting, and saves the new
 * choice and closes as soon as a cell is tapped. savedValue holds the current choice and is also
 * the fallback for cells without a valid tag.
 */
package com.VelleLin.Shopper.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.ui.controls.FakeCheckableCell;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.enums.FirstLoadingScreenType;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class StartingScreen extends DontSleepManagerActivity {

	private FakeCheckableCell homeScreenCell;
	private FakeCheckableCell currentListsScreenCell;
	private FakeCheckableCell listsScreenCell;
	
	/**
	 * Filled by createInstances; it stays empty if the layout container is not found, and then
	 * selection and listeners do nothing.
	 */
	private ArrayList<FakeCheckableCell> allCells=new ArrayList<FakeCheckableCell>();
	
	/**
	 * Starts as the value loaded from SettingsDal in onCreate and is replaced by each tapped
	 * cell's type; saveValue writes this field.
	 */
	private FirstLoadingScreenType savedValue;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.starting_screen_settings);
        // The cells must exist before selectCellWithType and registerListeners loop over allCells.
        createInstances();
        savedValue = SettingsDal.getStartupScreenSettings();
        selectCellWithType(savedValue);
        registerListeners();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	FlurryAgent.onEvent("ENTER_STARTING_SCREEN_SETTINGS");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    private void createInstances(){
    	LinearLayout lytOrganizationValues = (LinearLayout)findViewById(R.id.lytOrganizationValues);
    	if (lytOrganizationValues != null) {
    		//Home screen
    		homeScreenCell = new FakeCheckableCell(this);
    		homeScreenCell.setTitleText(ShopperUtilities.getStringForFirstLoadingScreenType(this, FirstLoadingScreenType.FirstLoadHomeScreen));
    		// Only the first cell hides its upper separator, so no line appears above the top of
    		// the list.
    		homeScreenCell.setIsUpperSeparatorVisible(false);
    		homeScreenCell.setTag(FirstLoadingScreenType.FirstLoadHomeScreen);
    		allCells.add(homeScreenCell);
    		lytOrganizationValues.addView(homeScreenCell);
    		//Current lists
    		currentListsScreenCell = new FakeCheckableCell(this);
    		currentListsScreenCell.setTitleText(ShopperUtilities.getStringForFirstLoadingScreenType(this, FirstLoadingScreenType.FirstLoadCurrentListScreen));
    		currentListsScreenCell.setIsUpperSeparatorVisible(true);
    		currentListsScreenCell.setTag(FirstLoadingScreenType.FirstLoadCurrentListScreen);
    		allCells.add(currentListsScreenCell);
    		lytOrganizationValues.addView(currentListsScreenCell);
    		//All lists
    		listsScreenCell = new FakeCheckableCell(this);
    		listsScreenCell.setTitleText(ShopperUtilities.getStringForFirstLoadingScreenType(this, FirstLoadingScreenType.FirstLoadListsScreen));
    		listsScreenCell.setIsUpperSeparatorVisible(true);
    		listsScreenCell.setTag(FirstLoadingScreenType.FirstLoadListsScreen);
    		allCells.add(listsScreenCell);
    		lytOrganizationValues.addView(listsScreenCell);
    	}
    }
    
    /**
     * Unchecks every cell and then checks the first cell whose type equals theType; if no cell
     * matches, all stay unchecked.
     */
    private void selectCellWithType(FirstLoadingScreenType theType){
    	for (FakeCheckableCell aCell : allCells) {
			if (aCell != null) {
				aCell.setIsChecked(false);
			}
		}
    	for (FakeCheckableCell aCell : allCells) {
			if (aCell != null && (extractValueForCell(aCell) == theType)) {
				aCell.setIsChecked(true);
				break;
			}
		}
    }
    
    /**
     * Returns the cell's tag when it is a FirstLoadingScreenType and savedValue otherwise; for a
     * null cell or a cell without a tag, this keeps the current choice instead of returning null.
     */
    private FirstLoadingScreenType extractValueForCell(FakeCheckableCell theCell){
    	FirstLoadingScreenType returnValue = savedValue;
    	if (theCell != null && theCell.getTag() != null && theCell.getTag() instanceof FirstLoadingScreenType) {
			returnValue = (FirstLoadingScreenType)theCell.getTag();
		}
    	return returnValue;
    }
    
    //register the event listeners
    private void registerListeners() {
    	ImageButton backButton = (ImageButton) findViewById(R.id.CancelButton);
        backButton.setOnClickListener(backListener);
        
        for (FakeCheckableCell aCell : allCells) {
			if (aCell != null) {
				aCell.setOnClickListener(cellListener);
			}
		}
    }
       
    //listener for back button
    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v){
        	finish();
        }
    };

    //listener for the organization cells 
    View.OnClickListener cellListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if (v != null && v instanceof FakeCheckableCell) {
        		FirstLoadingScreenType theValue = extractValueForCell((FakeCheckableCell)v);
        		// The field is updated before saving, because saveValue writes savedValue and not
        		// the value passed here.
        		savedValue = theValue;
        		selectCellWithType(theValue);
				saveValuesAndFinish();
        	}
        }
    };

    private void saveValuesAndFinish(){
    	saveValue();
    	finish();
    }
    
    private void saveValue() {
	    Context context = ShopperApp.getContext();
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor prefEditor = prefs.edit();
	    // Stores the enum's numeric value as a string under "startingScreen", then commits
	    // synchronously before posting the global event.
	    prefEditor.putString("startingScreen", Integer.toString(savedValue.getValue()));
	    prefEditor.commit();
	    ApplicationManager.getApplicationManager().postGlobalEvent(845215295980432440L);
	}
}
