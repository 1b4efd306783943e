/*
 * Shows and saves how shopping lists and recipes are sorted, with one check icon per group marking
 * the current choice. onCreate wires the row listeners, hides every icon and loads both stored
 * choices through bindControls. Each row click clears its group's icons and calls bindControls
 * with a fixed code, which changes only the in-memory field for that group. Both fields are
 * written to the default shared preferences only when the screen's back button or the system back
 * key runs saveValue, which then posts two global events.
 */
package com.VelleLin.Shopper.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.flurry.android.FlurryAgent;

public class SortListsSettingsScreen extends DontSleepManagerActivity {

	/**
	 * Sentinel passed to bindControls meaning "load the choice from preferences"; it lies outside
	 * the 0..3 sort codes, so it cannot be mistaken for a real choice.
	 */
	private static final int readFromStore = -9999;
	
	/**
	 * Sort codes 0..3 are stored as decimal strings; the recipe group uses these same four codes,
	 * so a stored "2" means creation date for either group.
	 */
	private static final int sortAlphabetic = 0;
	private static final int sortLastModified = 1;
	private static final int sortCreateDate = 2;
	private static final int sortManual = 3;
	
	private static final int sortAlphabeticRecipes = 4;
	private static final int sortLastModifiedRecipes = 5;
	private static final int sortCreateDateRecipes = 6;
	private static final int sortManualRecipes = 7;
	
	/**
	 * Current choices, held in memory between clicks and persisted only by saveValue; bindControls
	 * sets them in onCreate before any click can happen.
	 */
	private int selectedOptionLists;
	private int selectedOptionRecipes;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sort_lists_settings);
        registerListeners();
        // Icons start hidden because bindControls only shows the matching icon and never hides the
        // others.
        clearCheckIconsLists();
        clearCheckIconsRecipes();
        // Loads both groups from storage; a missing key falls back to "0", so a first run marks
        // alphabetic in both groups.
        bindControls(readFromStore, true, true);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	FlurryAgent.onEvent("ENTER_SORT_LISTS_SETTINGS_SCREEN");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
        
    private void clearCheckIconsLists(){
    	ImageView checkedIcon = (ImageView)findViewById(R.id.alphabeticChecked);
    	checkedIcon.setVisibility(View.GONE);
    	
    	checkedIcon = (ImageView)findViewById(R.id.creationDateChecked);
    	checkedIcon.setVisibility(View.GONE);
    	
    	checkedIcon = (ImageView)findViewById(R.id.lastModifiedChecked);
    	checkedIcon.setVisibility(View.GONE);
    	
    	checkedIcon = (ImageView)findViewById(R.id.manualChecked);
    	checkedIcon.setVisibility(View.GONE);
    }
    
    private void clearCheckIconsRecipes(){
    	ImageView checkedIcon = (ImageView)findViewById(R.id.recipesAlphabeticChecked);
    	checkedIcon.setVisibility(View.GONE);
    	
    	checkedIcon = (ImageView)findViewById(R.id.recipesCreationDateChecked);
    	checkedIcon.setVisibility(View.GONE);
    	
    	checkedIcon = (ImageView)findViewById(R.id.recipesLastModifiedChecked);
    	checkedIcon.setVisibility(View.GONE);
    	
    	checkedIcon = (ImageView)findViewById(R.id.recipesManualChecked);
    	checkedIcon.setVisibility(View.GONE);
    }
    
    /**
     * Sets the selected code for each enabled group, either from preferences (readFromStore) or
     * from whichOption, then makes that code's icon visible. Callers must hide the group's icons
     * first. A code outside 0..3 leaves every icon in that group hidden, and a stored value that
     * is not a number makes Integer.parseInt throw.
     */
    private void bindControls(int whichOption, boolean doLists, boolean doRecipes) {
 
        SharedPreferences currentPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView checkedIcon;
        if(doLists){
        	// Example: on first launch with no saved key, getString returns "0", parseInt gives 0,
        	// and the alphabetic icon is shown.
        	if(whichOption == readFromStore){
        		selectedOptionLists = Integer.parseInt(currentPref.getString("sortListsOption", Integer.toString(SortListsSettingsScreen.sortAlphabetic)));
        	} else {
        		selectedOptionLists = whichOption;
        	}
        	
        	if (selectedOptionLists == SortListsSettingsScreen.sortAlphabetic) {
        		checkedIcon = (ImageView)findViewById(R.id.alphabeticChecked);
        		checkedIcon.setVisibility(View.VISIBLE);
        	} else if (selectedOptionLists == SortListsSettingsScreen.sortCreateDate) {
        		checkedIcon = (ImageView)findViewById(R.id.creationDateChecked);
        		checkedIcon.setVisibility(View.VISIBLE);
        	} else if (selectedOptionLists == SortListsSettingsScreen.sortLastModified) {
        		checkedIcon = (ImageView)findViewById(R.id.lastModifiedChecked);
        		checkedIcon.setVisibility(View.VISIBLE);
        	} else if (selectedOptionLists == SortListsSettingsScreen.sortManual) {
        		checkedIcon = (ImageView)findViewById(R.id.manualChecked);
        		checkedIcon.setVisibility(View.VISIBLE);
        	}
        }
        
        // Recipe choices are read from their own key, so lists and recipes can be set
        // independently.
        if(doRecipes){
        	if(whichOption == readFromStore){
        		selectedOptionRecipes = Integer.parseInt(currentPref.getString("sortRecipesOption", Integer.toString(SortListsSettingsScreen.sortAlphabetic)));
        	} else {
        		selectedOptionRecipes = whichOption;
        	}
 
        	if (selectedOptionRecipes == SortListsSettingsScreen.sortAlphabetic) {
        		checkedIcon = (ImageView)findViewById(R.id.recipesAlphabeticChecked);
        		checkedIcon.setVisibility(View.VISIBLE);
        	} else if (selectedOptionRecipes == SortListsSettingsScreen.sortCreateDate) {
        		checkedIcon = (ImageView)findViewById(R.id.recipesCreationDateChecked);
        		checkedIcon.setVisibility(View.VISIBLE);
        	} else if (selectedOptionRecipes == SortListsSettingsScreen.sortLastModified) {
        		checkedIcon = (ImageView)findViewById(R.id.recipesLastModifiedChecked);
        		checkedIcon.setVisibility(View.VISIBLE);
        	} else if (selectedOptionRecipes == SortListsSettingsScreen.sortManual) {
        		checkedIcon = (ImageView)findViewById(R.id.recipesManualChecked);
        		checkedIcon.setVisibility(View.VISIBLE);
        	}
        }
    }
    
    //register the event listeners
    private void registerListeners() {
    	ImageButton backButton = (ImageButton) findViewById(R.id.CancelButton);
        backButton.setOnClickListener(backListener);
        
        RelativeLayout alphabeticLayout = (RelativeLayout) findViewById(R.id.alphabeticLayout);
        alphabeticLayout.setOnClickListener(alphabeticListListener);
        
        RelativeLayout creationDateLayout = (RelativeLayout) findViewById(R.id.creationDateLayout);
        creationDateLayout.setOnClickListener(creationDateListListener);
        
        RelativeLayout lastModifiedLayout = (RelativeLayout) findViewById(R.id.lastModifiedLayout);
        lastModifiedLayout.setOnClickListener(lastModifiedListListener);
        
        RelativeLayout manualLayout = (RelativeLayout) findViewById(R.id.manualLayout);
        manualLayout.setOnClickListener(manualListListener);
        
        RelativeLayout alphabeticRecipesLayout = (RelativeLayout) findViewById(R.id.recipesAlphabeticLayout);
        alphabeticRecipesLayout.setOnClickListener(alphabeticRecipeListener);
        
        RelativeLayout creationDateRecipesLayout = (RelativeLayout) findViewById(R.id.recipesCreationDateLayout);
        creationDateRecipesLayout.setOnClickListener(creationDateRecipeListener);
        
        RelativeLayout lastModifiedRecipesLayout = (RelativeLayout) findViewById(R.id.recipesLastModifiedLayout);
        lastModifiedRecipesLayout.setOnClickListener(lastModifiedRecipeListener);
        
        RelativeLayout manualRecipesLayout = (RelativeLayout) findViewById(R.id.recipesManualLayout);
        manualRecipesLayout.setOnClickListener(manualRecipeListener);
    }
       
    //listener for back button
    View.OnClickListener backListener = new View.OnClickListener() {
	        public void onClick(View v){
	        	saveValue();
	        	finish();
	        }
    };
    
    
    View.OnClickListener alphabeticListListener = new View.OnClickListener() {
        public void onClick(View v){
        	setAlphaSortList();
        }
    };
    
    View.OnClickListener creationDateListListener = new View.OnClickListener() {
	        public void onClick(View v){
	        	setCreationDateSortList();
	        }
    };
    
    View.OnClickListener lastModifiedListListener = new View.OnClickListener() {
	        public void onClick(View v){
	        	setLastModifiedSortList();
	        }
    };
    
    View.OnClickListener manualListListener = new View.OnClickListener() {
	        public void onClick(View v){
	        	setManualSortList();
	        }
    };
    
    View.OnClickListener alphabeticRecipeListener = new View.OnClickListener() {
        public void onClick(View v){
        	setAlphaSortRecipe();
        }	
	};
	
	View.OnClickListener creationDateRecipeListener= new View.OnClickListener() {
        public void onClick(View v){
        	setCreationDateSortRecipe();
        }	
	};
	
	View.OnClickListener lastModifiedRecipeListener = new View.OnClickListener() {
        public void onClick(View v){
        	setLastModifiedSortRecipe();
    	}	
	};
	
	View.OnClickListener manualRecipeListener = new View.OnClickListener() {
        public void onClick(View v){
        	setManualSortRecipe();
    	}	
	};
	
   
    /**
     * The system back key follows the same save path as the on-screen button; it saves before the
     * superclass finishes the activity.
     */
    @Override
	public void onBackPressed() {
		saveValue();
		super.onBackPressed();
	}
        
    /**
     * Each setter clears only its own group, so picking a list sort leaves the recipe check mark
     * as it is; for example, setCreationDateSortList sets selectedOptionLists to 2 and shows
     * creationDateChecked.
     */
    private void setAlphaSortList(){
    	clearCheckIconsLists();
    	bindControls((sortAlphabetic), true, false);
    }
    
    private void setCreationDateSortList(){
    	clearCheckIconsLists();
    	bindControls((sortCreateDate), true, false);
    }
    
    private void setLastModifiedSortList(){
    	clearCheckIconsLists();
    	bindControls((sortLastModified), true, false);
    }
    
    private void setManualSortList(){
    	clearCheckIconsLists();
    	bindControls((sortManual), true, false);
    }
    
    /**
     * The recipe setters pass doLists false, so selectedOptionLists is not touched.
     */
    private void setAlphaSortRecipe(){
    	clearCheckIconsRecipes();
    	bindControls((sortAlphabetic), false, true);
    }
    
    private void setCreationDateSortRecipe(){
    	clearCheckIconsRecipes();
    	bindControls((sortCreateDate), false, true);
    }
    
    private void setLastModifiedSortRecipe(){
    	clearCheckIconsRecipes();
    	bindControls((sortLastModified), false, true);
    }
    
    private void setManualSortRecipe(){
    	clearCheckIconsRecipes();
    	bindControls((sortManual), false, true);
    }
    
    /**
     * Writes both choices together, even if only one was changed, using the same keys that
     * bindControls reads.
     */
    private void saveValue() {
	    Context context = ShopperApp.getContext();
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor prefEditor = prefs.edit();
	    prefEditor.putString("sortListsOption", Integer.toString(selectedOptionLists));
	    prefEditor.putString("sortRecipesOption", Integer.toString(selectedOptionRecipes));
	    // commit writes synchronously, so the new values are already stored when the events below
	    // are posted.
	    prefEditor.commit();
	    ApplicationManager.getApplicationManager().postGlobalEvent(919332064022569796L);
	    ApplicationManager.getApplicationManager().postGlobalEvent(919332064022569795L);
	}
}
