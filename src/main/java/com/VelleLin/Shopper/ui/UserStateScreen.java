/*
 * Shows five checkable cells, each tagged with a UserStateType, and checks the one matching the
 * value in SettingsDal. Tapping a cell stores that type with SettingsDal.setUserStateType and
 * closes the screen, while Cancel closes it without saving.
 */
package com.VelleLin.Shopper.ui;

import android.os.Bundle;
import android.view.View;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.ui.controls.FakeCheckableCell;
import com.ValsaRel.common.beans.enums.UserStateType;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class UserStateScreen extends DontSleepManagerActivity{
	private ArrayList<FakeCheckableCell> allCells = new ArrayList<FakeCheckableCell>();
	/**
	 * Current selection, loaded from settings in onCreate, and used as the fallback type for a
	 * cell that has no tag.
	 */
	private UserStateType savedValue = UserStateType.UserStateSystem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_state);
		savedValue = SettingsDal.getUserStateType();
		bindControls();
		registerListeners();
	}
	
	 @Override
	 public void onStart() {
		 super.onStart();
		 FlurryAgent.onEvent("ENTER_WEB_SERVICE_SCREEN");
	 }

	@Override
	public void onStop() {
		super.onStop();
		 FlurryAgent.onEndSession(this);
	}
	 
	private void bindControls() {
		FakeCheckableCell stateSystemCell = (FakeCheckableCell) findViewById(R.id.stateSystemCell);
		FakeCheckableCell stateNewCell    = (FakeCheckableCell) findViewById(R.id.stateNewCell);
		FakeCheckableCell stateGrandfather1Cell = (FakeCheckableCell) findViewById(R.id.stateGrandfather1Cell);
		FakeCheckableCell stateGoldCell = (FakeCheckableCell) findViewById(R.id.stateGoldCell);
		FakeCheckableCell stateGrandfather2Cell = (FakeCheckableCell) findViewById(R.id.stateGrandfather2Cell);
		
		stateSystemCell.setTag(UserStateType.UserStateSystem);
		stateNewCell.setTag(UserStateType.UserStateNew);
		stateGrandfather1Cell.setTag(UserStateType.UserStateGrandfather1);
		stateGoldCell.setTag(UserStateType.UserStateGold);
		stateGrandfather2Cell.setTag(UserStateType.UserStateGrandfather2);
		
		allCells.add(stateSystemCell);
		allCells.add(stateNewCell);
		allCells.add(stateGrandfather1Cell);
		allCells.add(stateGoldCell);
		allCells.add(stateGrandfather2Cell);
		
		// Runs after allCells is filled, so the stored type's cell is checked on first display.
		selectCellWithType(savedValue);
	}
	
	/**
	 * Unchecks every cell, then checks only the first cell whose type equals the value, so at most
	 * one cell ends up checked.
	 */
	private void selectCellWithType(UserStateType value) {
		for (FakeCheckableCell cell: allCells) {
			if (cell != null) {
				cell.setIsChecked(false);
			}
		}
		for (FakeCheckableCell cell: allCells) {
			if (cell != null) {
				UserStateType thisType = extractValueForCell(cell);
				if (thisType == value) {
					cell.setIsChecked(true);
					return;
				}
			}
		}
	}
	
	private UserStateType extractValueForCell(FakeCheckableCell cell) {
		if (cell != null) {
			if (cell.getTag() != null && cell.getTag() instanceof UserStateType) {
				return (UserStateType)cell.getTag(); 
			}
		}
		// A cell without a UserStateType tag yields savedValue, so tapping it saves the current
		// type again.
		return savedValue;
	}
	
	View.OnClickListener cellListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null && v instanceof FakeCheckableCell) {
				UserStateType newUserType = extractValueForCell((FakeCheckableCell)v);
				savedValue = newUserType ;
				selectCellWithType(newUserType);
				setAndFinish(newUserType);		
			}
		}
	};	
	
	private void registerListeners() {
		findViewById(R.id.CancelButton).setOnClickListener(backListener);
		
		for (FakeCheckableCell cell: allCells) {
			if (cell != null) {
				cell.setOnClickListener(cellListener);
			}
		}
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};	
	
	private void setAndFinish(UserStateType newValue) {
		SettingsDal.setUserStateType(newValue);
		finish();
	}
}
