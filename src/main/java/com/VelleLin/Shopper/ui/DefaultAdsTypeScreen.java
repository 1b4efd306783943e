/*
 * Picker that lets the user choose one DefaultAdsType from a fixed list of checkable cells and
 * returns the choice to the caller. onCreate reads the starting value from the SAVED_VALUE extra,
 * bindControls tags each cell with its type and checks the matching one, and registerListeners
 * then attaches one shared tap handler. Taps only update savedValue and the checkmark. The choice
 * goes back as RESULTING_VALUE with RESULT_OK when the user leaves through the back key or the
 * cancel button.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.ui.controls.FakeCheckableCell;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class DefaultAdsTypeScreen extends DontSleepManagerActivity {

	public static final String SAVED_VALUE = "saved_value";
	public static final String RESULTING_VALUE = "resulting_value";
	
	private ArrayList<FakeCheckableCell> allCells = new ArrayList<FakeCheckableCell>();
	/**
	 * Holds the current choice, which backPressed returns; it starts as AdsTypeDefault when no
	 * SAVED_VALUE extra is given.
	 */
	private DefaultAdsType savedValue = DefaultAdsType.AdsTypeDefault;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.default_ads_type_screen);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			if (extras.containsKey(SAVED_VALUE)) {
				int savedVal = extras.getInt(SAVED_VALUE);
				savedValue = DefaultAdsType.getEnum(savedVal);
			}
		}
		
		// bindControls must run first because it fills allCells, which registerListeners walks to
		// attach the cell listener.
		bindControls();
		registerListeners();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent("ENTER_DEFAULT_ADS_TYPE_SCREEN");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onBackPressed() 
	{
		// The system back key goes through backPressed, so the current choice is returned instead
		// of a plain cancel.
		backPressed();
	}
	
	private void bindControls() {
		FakeCheckableCell defaultCell = (FakeCheckableCell) findViewById(R.id.defaultServerCell);
		FakeCheckableCell smallBannerCell = (FakeCheckableCell) findViewById(R.id.bannerSmallAdsCell);
		FakeCheckableCell textCell = (FakeCheckableCell) findViewById(R.id.textAdsCell);
		FakeCheckableCell nativeListCell = (FakeCheckableCell) findViewById(R.id.nativeAdsCell);
		FakeCheckableCell bigBannerCell = (FakeCheckableCell) findViewById(R.id.bannerBigAdsCell);
		FakeCheckableCell noAdCell = (FakeCheckableCell) findViewById(R.id.noAdsCell);
		
		defaultCell.setTag(DefaultAdsType.AdsTypeDefault);
		smallBannerCell.setTag(DefaultAdsType.AdsTypeSmallBanner);
		textCell.setTag(DefaultAdsType.AdsTypeText);
		nativeListCell.setTag(DefaultAdsType.AdsTypeList);
		bigBannerCell.setTag(DefaultAdsType.AdsTypeBigBanner);
		noAdCell.setTag(DefaultAdsType.AdsTypeNone);
				
		allCells.add(defaultCell);
		allCells.add(smallBannerCell);
		allCells.add(textCell);
		allCells.add(nativeListCell);
		allCells.add(bigBannerCell);
		allCells.add(noAdCell);
		
		
		selectCellWithType(savedValue);
	}
	
	/**
	 * Clears every check, then checks only the first cell whose type equals the argument; for
	 * example, AdsTypeText leaves textCell as the only checked cell.
	 */
	private void selectCellWithType(DefaultAdsType type) {
		for (FakeCheckableCell currentCell : allCells) {
			if (currentCell != null) {
				currentCell.setIsChecked(false);
			}
		}
		
		for (FakeCheckableCell currentCell : allCells) {
			if (currentCell != null) {
				DefaultAdsType currentType = extractValueForCell(currentCell);
				if (currentType == type) {
					currentCell.setIsChecked(true);
					break;
				}
			}
		}
	}
	
	private DefaultAdsType extractValueForCell(FakeCheckableCell senderCell) {
		if (senderCell != null && senderCell.getTag() != null) {
			if (senderCell.getTag() instanceof DefaultAdsType) {
				return (DefaultAdsType)senderCell.getTag();
			}
		}
		
		// Falls back to savedValue for an untagged cell, so such a cell compares equal to the
		// current choice.
		return savedValue;
	}
	
	View.OnClickListener cellListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if (v != null) {
        		if (v instanceof FakeCheckableCell) {
        			DefaultAdsType type = extractValueForCell((FakeCheckableCell)v);
	        		savedValue = type;
	        		
	        		selectCellWithType(type);
        		}
        	}
        }
    };
    
	
	private void registerListeners() {
		ImageButton backButton = (ImageButton)findViewById(R.id.CancelButton);
		backButton.setOnClickListener(backListener);
		
		for (FakeCheckableCell currentCell : allCells) {
			if (currentCell != null) {
				currentCell.setOnClickListener(cellListener);
			}
		}
	}

	View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
        	backPressed();
        }
    };
    
    /**
     * Always reports RESULT_OK, so the caller saves savedValue even when the user changed nothing.
     */
    private void backPressed() {
    	Bundle data = new Bundle();
		data.putInt(RESULTING_VALUE, savedValue.getValue());
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(Activity.RESULT_OK, intent);
		finish();
    }
}
