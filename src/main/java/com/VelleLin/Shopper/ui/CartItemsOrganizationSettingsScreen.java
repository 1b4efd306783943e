/*
 * Lets the user choose how cart items are organized, alphabetically or by aisle, from two
 * checkable cells. onCreate builds the cells, checks the one matching the stored setting, then
 * wires click listeners; listeners reach only cells already in allCells, so building must come
 * first. Tapping a cell updates savedValue, re-checks the cells, saves the choice to default
 * shared preferences and closes the screen, while cancel closes without saving.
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
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.enums.CartOrganizationType;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class CartItemsOrganizationSettingsScreen extends DontSleepManagerActivity {

	/**
	 * Current choice; also the fallback when a cell carries no organization type tag.
	 */
	private CartOrganizationType savedValue;
	/**
	 * Cells in display order; selection and listener registration iterate this list, so a cell
	 * left out is never checked or clickable.
	 */
	private ArrayList<FakeCheckableCell> allCells = new ArrayList<FakeCheckableCell>();

	private FakeCheckableCell alphaOrderCell;
	private FakeCheckableCell aisleOrderCell;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_item_organization_screen);

		this.createInstances();
		savedValue = SettingsDal.getCartItemsOrganisationInList();
		this.selectCellWithType(savedValue);
		this.registerListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent("ENTER_CART_ITEMS_ORGANIZATION_SETTINGS_SCREEN");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/*
	 * Instances
	 */
	private void createInstances() {
		LinearLayout lytOrgs = (LinearLayout) this.findViewById(R.id.lytOrganizationValues);
		// Without the container no cells are created, allCells stays empty and nothing is ever
		// checked.
		if (lytOrgs != null) {
			// Alphabetical order:
			alphaOrderCell = new FakeCheckableCell(this);
			alphaOrderCell.setTitleText(ShopperUtilities.getStringForCartOrganizationType(this,
					CartOrganizationType.AlphaOrder));
			// The first cell hides its upper separator so no line sits above the top entry.
			alphaOrderCell.setIsUpperSeparatorVisible(false);
			// The tag carries the organization type that extractValueForCell reads back on
			// selection or tap.
			alphaOrderCell.setTag(CartOrganizationType.AlphaOrder);
			allCells.add(alphaOrderCell);
			lytOrgs.addView(alphaOrderCell);

			// Aisle order:
			aisleOrderCell = new FakeCheckableCell(this);
			aisleOrderCell.setTitleText(ShopperUtilities.getStringForCartOrganizationType(this,
					CartOrganizationType.AisleOrder));
			aisleOrderCell.setIsUpperSeparatorVisible(true);
			aisleOrderCell.setTag(CartOrganizationType.AisleOrder);
			allCells.add(aisleOrderCell);
			lytOrgs.addView(aisleOrderCell);
		}
	}

	/*
	 * Selection
	 */
	private void selectCellWithType(CartOrganizationType aValue) {
		// Clearing every check first leaves at most one cell checked.
		for (FakeCheckableCell cell : allCells) {
			if (cell != null) {
				cell.setIsChecked(false);
			}
		}

		for (FakeCheckableCell cell : allCells) {
			if (cell != null) {
				CartOrganizationType cellValue = this.extractValueForCell(cell);
				// Enum constants compare by identity; if aValue is null or matches no cell, all
				// cells stay unchecked.
				if (cellValue == aValue) {
					cell.setIsChecked(true);
					break;
				}
			}
		}
	}

	private CartOrganizationType extractValueForCell(FakeCheckableCell aFakeCheckable) {
		if (aFakeCheckable != null && aFakeCheckable.getTag() != null && aFakeCheckable.getTag() instanceof CartOrganizationType) {
			return (CartOrganizationType) aFakeCheckable.getTag();
		}
		// An untagged cell is treated as the currently chosen type.
		return savedValue;
	}

	/*
	 * Listeners:
	 */
	private void registerListeners() {
		View cancelButton = this.findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(backListener);

		for (FakeCheckableCell cell : allCells) {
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

	View.OnClickListener cellListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null && v instanceof FakeCheckableCell) {
				CartOrganizationType cartOrgType = extractValueForCell((FakeCheckableCell) v);
				// Must be set before saving, since saveValue reads this field rather than a
				// parameter.
				savedValue = cartOrgType;
				selectCellWithType(cartOrgType);
				saveValuesAndFinish();
			}
		}
	};

	private void saveValuesAndFinish() {
		this.saveValue();
		// close this activity
		finish();
	}

	private void saveValue() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ShopperApp.getContext());
		SharedPreferences.Editor prefEditor = pref.edit();
		// A type whose getValue() returns 2 is stored as the text "2".
		prefEditor.putString("cartItemsPresentation", Integer.toString(savedValue.getValue()));
		// commit writes synchronously, so the value is stored before finish() closes the activity.
		prefEditor.commit();
	}

}
