/*
 * Debug screen that shows the current service endpoints, user state, per-screen default ad types
 * and the debug-file flag, and opens sub-screens to change them. registerListeners runs once in
 * onCreate: it tags each ad cell with its DefaultAdsScreen and fills allAdsCells. bindControls
 * runs on every onResume and reads each displayed value back from SettingsDal, so changes made in
 * child screens appear on return. Tapping an ad cell stores that screen in selectedScreen and
 * starts DefaultAdsTypeScreen for a result, and onActivityResult writes the returned type for that
 * screen.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.ui.controls.FakeCellWithValue;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.beans.enums.UserStateType;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class DebugSettingsScreen extends DontSleepManagerActivity {

	/**
	 * Request code that lets onActivityResult recognise the ad-type picker's result; any other
	 * code falls to the default branch and is ignored.
	 */
	private static final int DEFAULT_ADS_TYPE_SELECTION_REQUEST = 1001;
	
	/**
	 * Screen whose ad type is being edited; it is set just before the picker opens and read when
	 * its result arrives, so it must keep its value between those two calls.
	 */
	private DefaultAdsScreen selectedScreen = null;
	/**
	 * Filled by registerListeners in onCreate and read by bindControls on each resume; both loops
	 * skip null entries left by a missing view.
	 */
	private ArrayList<FakeCellWithValue> allAdsCells = new ArrayList<FakeCellWithValue>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.debug_settings_screen);
		
		// Listeners and ad-cell tags are set once here, while values are filled in onResume so
		// they refresh each time the screen comes back to the front.
		registerListeners();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent("ENTER_DEBUG_SETTINGS_SCREEN");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(DebugSettingsScreen.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Rebinding on each resume picks up values changed in the child screens or through
		// onActivityResult, which Android delivers before onResume.
		bindControls();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case DEFAULT_ADS_TYPE_SELECTION_REQUEST : {

				// Only an OK result carrying the RESULTING_VALUE extra is saved; a cancel or a
				// missing extra leaves the stored type unchanged.
				if (resultCode == Activity.RESULT_OK) {
					Bundle extras = data.getExtras();
					if (extras != null && extras.containsKey(DefaultAdsTypeScreen.RESULTING_VALUE)) {
						int value = extras.getInt(DefaultAdsTypeScreen.RESULTING_VALUE);
						DefaultAdsType savedValue = DefaultAdsType.getEnum(value);
						
						// If no screen was recorded, the returned type is discarded rather than
						// stored.
						if (selectedScreen != null) {
							SettingsDal.setDefaultAdsTypeForScreen(savedValue, selectedScreen);
						}
					}
				}
				
				break;
			}
			default :
				break;

		}

	}
	
	private void bindControls()
	{
		FakeCellWithValue linkOneCell = (FakeCellWithValue) findViewById(R.id.linkOneCell);
		
		FakeCellWithValue linkTwoCell = (FakeCellWithValue) findViewById(R.id.linkTwoCell);
		
		FakeCellWithValue defaultUserStateCell =  (FakeCellWithValue) findViewById(R.id.defaultUserStateCell);
        
		String webServiceDisplayValue = SettingsDal.getWebService();
		String pdnServiceDisplayValue = SettingsDal.getPdnService();
		UserStateType userStatetypeDisplayValue = SettingsDal.getUserStateType();
		
		// Known service addresses are shown as short environment labels; any other value is
		// displayed as the raw string.
		if (webServiceDisplayValue.equals("https://services.app.example")) {
			webServiceDisplayValue = getResources().getString(R.string.prodLabel);
		} else if (webServiceDisplayValue.equals("http://qa.services.app.example")) {
			webServiceDisplayValue = getResources().getString(R.string.qaLabel);
		} else if (webServiceDisplayValue.equals("http://smoke.services.app.example")) {
			webServiceDisplayValue = getResources().getString(R.string.smLabel);
		} else if (webServiceDisplayValue.equals("http://clone.services.app.example")) {
			webServiceDisplayValue = getResources().getString(R.string.clLabel);
		}
		
		// The PDN service gets the same treatment: the two known names become labels and anything
		// else is shown unchanged.
		if (pdnServiceDisplayValue.equals("PDNProd")) {
			pdnServiceDisplayValue = getResources().getString(R.string.prodLabel);
		} else if (pdnServiceDisplayValue.equals("PDNQA")) {
			pdnServiceDisplayValue = getResources().getString(R.string.qaLabel);
		}

        linkOneCell.setValueText(webServiceDisplayValue);
        linkTwoCell.setValueText(pdnServiceDisplayValue);
        defaultUserStateCell.setValueText(userStatetypeDisplayValue.getName());
        
        // Each ad cell's tag gives its DefaultAdsScreen, and that screen's stored type is turned
        // into display text. For example, the home cell shows the text for
        // getDefaultAdsTypeForScreen(AdsScreenHome).
        for (FakeCellWithValue currentCell : allAdsCells) {
        	if (currentCell != null) {
        		currentCell.setValueText(ShopperUtilities.stringForDefaultAdsType(this, SettingsDal.getDefaultAdsTypeForScreen(extractValueForCell(currentCell))));
        	}
        }
        
        updateValueForDebugFileCell();
	}
	
	
	private void registerListeners()
	{
		ImageButton backButton = (ImageButton)findViewById(R.id.CancelButton);
		backButton.setOnClickListener(backListener);
		
		findViewById(R.id.linkOneCell).setOnClickListener(linkOneListener);
        findViewById(R.id.linkTwoCell).setOnClickListener(linkTwoListener);
        findViewById(R.id.linkFourCell).setOnClickListener(linkFourListener);
        findViewById(R.id.linkFiveCell).setOnClickListener(linkFiveListener);
        findViewById(R.id.defaultUserStateCell).setOnClickListener(defaultUserStateListener);
        findViewById(R.id.restoreDbCell).setOnClickListener(restoreDbListener);
        
        FakeCellWithValue defaultAdsTypeLOICell = (FakeCellWithValue) findViewById(R.id.defaultAdsTypeLOICell);
        FakeCellWithValue defaultAdsTypeProductCatalogCell = (FakeCellWithValue) findViewById(R.id.defaultAdsTypeProductCatalogCell);
        FakeCellWithValue defaultAdsTypeProductSearchCell = (FakeCellWithValue) findViewById(R.id.defaultAdsTypeProductSearchCell);
        FakeCellWithValue defaultAdsTypeProductDetailsCell = (FakeCellWithValue) findViewById(R.id.defaultAdsTypeProductDetailsCell);
        FakeCellWithValue defaultAdsTypeBarcodeScannerCell = (FakeCellWithValue) findViewById(R.id.defaultAdsTypeBarcodeScannerCell);
        FakeCellWithValue defaultAdsTypeHomeCell = (FakeCellWithValue) findViewById(R.id.defaultAdsTypeHomeCell);
        FakeCellWithValue defaultAdsTypeLOLCell = (FakeCellWithValue) findViewById(R.id.defaultAdsTypeLOLCell);
        
        // The tags record which DefaultAdsScreen each cell edits, and extractValueForCell reads
        // them back in both bindControls and adsCellListener.
        defaultAdsTypeLOICell.setTag(DefaultAdsScreen.AdsScreenLOI);
        defaultAdsTypeProductCatalogCell.setTag(DefaultAdsScreen.AdsScreenProductCatalog);
        defaultAdsTypeProductSearchCell.setTag(DefaultAdsScreen.AdsScreenProductSearch);
        defaultAdsTypeProductDetailsCell.setTag(DefaultAdsScreen.AdsScreenProductDetails);
        defaultAdsTypeBarcodeScannerCell.setTag(DefaultAdsScreen.AdsScreenBarcode);
        defaultAdsTypeHomeCell.setTag(DefaultAdsScreen.AdsScreenHome);
        defaultAdsTypeLOLCell.setTag(DefaultAdsScreen.AdsScreenLOL);
        
        allAdsCells.add(defaultAdsTypeLOICell);
        allAdsCells.add(defaultAdsTypeProductCatalogCell);
        allAdsCells.add(defaultAdsTypeProductSearchCell);
        allAdsCells.add(defaultAdsTypeProductDetailsCell);
        allAdsCells.add(defaultAdsTypeBarcodeScannerCell);
        allAdsCells.add(defaultAdsTypeHomeCell);
        allAdsCells.add(defaultAdsTypeLOLCell);
        
        // One shared listener serves all ad cells and tells them apart by tag, not by view id.
        for (FakeCellWithValue currentCell : allAdsCells) {
        	if (currentCell != null) {
        		currentCell.setOnClickListener(adsCellListener);
        	}
        }
        
	}
	
	/**
	 * Returns null for a null cell or for a tag that is not a DefaultAdsScreen; adsCellListener
	 * treats null as "do nothing".
	 */
	private DefaultAdsScreen extractValueForCell(FakeCellWithValue senderCell) {
		if (senderCell != null && senderCell.getTag() != null) {
			if (senderCell.getTag() instanceof DefaultAdsScreen) {
				return (DefaultAdsScreen)senderCell.getTag();
			}
		}
		return null;
	}
	
	/**
	 * Passes the operation name in the selected_operation extra; the backup and restore cells
	 * differ only in this string.
	 */
	private void doBackupOperation(String selectedOperation)
	{
		Intent showScreen = new Intent();
		showScreen.setClass(this, BackupHelperMockActivity.class);
		
		Bundle data = new Bundle();
		data.putString("selected_operation", selectedOperation);
		showScreen.putExtras(data);
		
		startActivity(showScreen);
	}
	
	private void showWebServiceScreen()
    {
		// A launch failure is logged instead of thrown, so a tap that cannot open the screen
		// leaves this one as it was.
		try
		{
			Intent showScreen = new Intent();
			showScreen.setClass(this, WebServiceScreen.class);
				
			startActivity(showScreen);
		}
		catch (Exception e)
		{
			Logger.log("DebugSettingsScreen.showWebServiceScreen Error: " + e.getMessage(), 1);
		}
    }

	private void showUserStateScreen()
    {
		try
		{
			Intent showScreen = new Intent();
			showScreen.setClass(this, UserStateScreen.class);
				
			startActivity(showScreen);
		}
		catch (Exception e)
		{
			Logger.log("DebugSettingsScreen.showWebServiceScreen Error: " + e.getMessage(), 1);
		}
    }

	
	private void showPdnServiceScreen()
    {
		try
		{
			Intent showScreen = new Intent();
			showScreen.setClass(this, PDNServiceScreen.class);
				
			startActivity(showScreen);
		}
		catch (Exception e)
		{
			Logger.log("DebugSettingsScreen.showPdnServiceScreen Error: " + e.getMessage(), 1);
		}
    }
	
	/**
	 * The parameter shadows the field, so this.selectedScreen is needed to keep the screen for
	 * onActivityResult.
	 */
	private void showDefaultAdsTypeScreen(DefaultAdsScreen selectedScreen) {
		try
		{
			this.selectedScreen = selectedScreen;
			
			// The stored type is passed as SAVED_VALUE so the picker opens with the current choice
			// checked.
			DefaultAdsType savedType = SettingsDal.getDefaultAdsTypeForScreen(selectedScreen);
			
			Intent showScreen = new Intent();
			showScreen.setClass(this, DefaultAdsTypeScreen.class);
			
			Bundle data = new Bundle();
			data.putInt(DefaultAdsTypeScreen.SAVED_VALUE, savedType.getValue());
			showScreen.putExtras(data);
			
			// Starting for a result routes the user's choice back through onActivityResult under
			// DEFAULT_ADS_TYPE_SELECTION_REQUEST.
			startActivityForResult(showScreen, DEFAULT_ADS_TYPE_SELECTION_REQUEST);
		}
		catch (Exception e)
		{
			Logger.log("DebugSettingsScreen.showDefaultAdsTypeScreen Error: " + e.getMessage(), 1);
		}
	}
	
	/**
	 * Flips the stored debug-file flag and redraws its cell at once, because the toggle opens no
	 * other screen and onResume will not run to refresh it.
	 */
	private void setCreationOfDebugFile() {
		SettingsDal.setCreateDebugFile(!SettingsDal.getCreateDebugFile());
		updateValueForDebugFileCell();
	}
	
	private void updateValueForDebugFileCell() {
		FakeCellWithValue linkFiveCell = (FakeCellWithValue) findViewById(R.id.linkFiveCell);
		
		// Shows yes or no from the stored flag; bindControls and the toggle both call this, so the
		// two paths display the same text.
		linkFiveCell.setValueText(getResources().getString(SettingsDal.getCreateDebugFile() ? R.string.stringYes : R.string.stringNo));
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener linkOneListener = new View.OnClickListener() {
        public void onClick(View v) {
        	FlurryAgent.onEvent("OPEN_WEB_SERVICE_SCREEN");
        	showWebServiceScreen();
        }
    };

    View.OnClickListener defaultUserStateListener = new View.OnClickListener() {
        public void onClick(View v) {
            showUserStateScreen();
        }
    };

    View.OnClickListener linkTwoListener = new View.OnClickListener() {
        public void onClick(View v) {
        	FlurryAgent.onEvent("OPEN_PDN_SERVICE_SCREEN");
        	showPdnServiceScreen();
        }
    };
    
    /**
     * Cells without a DefaultAdsScreen tag are ignored, so no event is logged and the picker does
     * not open.
     */
    View.OnClickListener adsCellListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		DefaultAdsScreen adsScreen = extractValueForCell((FakeCellWithValue)v);
    		if (adsScreen != null) {
    			FlurryAgent.onEvent("OPEN_DEFAULT_ADS_TYPE_SCREEN");
    			
    			showDefaultAdsTypeScreen(adsScreen);
    		}
    	}
    };
    
    View.OnClickListener linkFourListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		doBackupOperation("operation_backup");
    	}
    };

    View.OnClickListener linkFiveListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		setCreationOfDebugFile();
    	}
    };

	View.OnClickListener userCellStateListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
    
    View.OnClickListener restoreDbListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		doBackupOperation("operation_restore");
    	}
    };
}
