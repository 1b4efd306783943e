/*
 * Loads the tax flags and up to four rates from SettingsDal into checkboxes and text fields, shows
 * or hides the rate fields as the boxes change, and writes everything back in onPause.
 * bindControls runs once after loading and again on each checkbox click, so visibility follows the
 * current check state. A rate that does not parse as a number is skipped on save, leaving the
 * stored value as it was.
 */
package com.VelleLin.Shopper.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.flurry.android.FlurryAgent;

/**
 * Tax settings: whether to calculate taxes, one tax rate or several (goods, provincial, tax 3,
 * tax 4). The first rate is the goods tax when several are used. Saved when the screen is left.
 */
public class CalculateTaxesScreen extends DontSleepManagerActivity {

	private CheckBox calculateTaxesCheckbox;
	private CheckBox multipleTaxesCheckbox;
	private EditText taxRateEdit;
	private EditText provincialTaxEdit;
	private EditText tax3Edit;
	private EditText tax4Edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculate_taxes_screen);

		calculateTaxesCheckbox = (CheckBox) findViewById(R.id.calculateTaxesCheckbox);
		multipleTaxesCheckbox = (CheckBox) findViewById(R.id.multipleTaxesCheckbox);
		taxRateEdit = (EditText) findViewById(R.id.taxRateEdit);
		provincialTaxEdit = (EditText) findViewById(R.id.provincialTaxEdit);
		tax3Edit = (EditText) findViewById(R.id.tax3Edit);
		tax4Edit = (EditText) findViewById(R.id.tax4Edit);

		// setChecked does not fire the click listeners attached below, which is why bindControls
		// is called at the end of onCreate.
		calculateTaxesCheckbox.setChecked(SettingsDal.getCalculateTaxesFlag());
		multipleTaxesCheckbox.setChecked(SettingsDal.getMultipleTaxesFlag());
		taxRateEdit.setText(SettingsDal.getTaxRate());
		provincialTaxEdit.setText(SettingsDal.getProvincialTax());
		tax3Edit.setText(SettingsDal.getTax3());
		tax4Edit.setText(SettingsDal.getTax4());

		calculateTaxesCheckbox.setOnClickListener(calculateTaxesListener);
		multipleTaxesCheckbox.setOnClickListener(multipleTaxesListener);
		findViewById(R.id.BackButton).setOnClickListener(backListener);
		bindControls();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent("ENTER_TAX_RATE_SCREEN");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here rather than in backListener also covers leaving the screen by any other
		// route.
		saveTaxes();
	}

	View.OnClickListener calculateTaxesListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The click has already toggled the box, so isChecked reports the new state.
			FlurryAgent.onEvent(calculateTaxesCheckbox.isChecked() ? "CALCULATE_TAXES_CHECKED" : "CALCULATE_TAXES_UNCHECKED");
			bindControls();
		}
	};

	View.OnClickListener multipleTaxesListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent(multipleTaxesCheckbox.isChecked() ? "MULTIPLE_TAXES_CHECKED" : "MULTIPLE_TAXES_UNCHECKED");
			bindControls();
		}
	};

	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * The rates show only while taxes are calculated; the extra rates only for multiple taxes.
	 */
	private void bindControls() {
		boolean calculate = calculateTaxesCheckbox.isChecked();
		// The extra rates need both boxes: with calculate unchecked and multiple checked both
		// layouts are GONE, yet the multiple flag is still saved as checked.
		int multipleVisibility = (calculate && multipleTaxesCheckbox.isChecked()) ? View.VISIBLE : View.GONE;
		findViewById(R.id.taxRatesLayout).setVisibility(calculate ? View.VISIBLE : View.GONE);
		findViewById(R.id.multipleTaxesLayout).setVisibility(multipleVisibility);
	}

	private void saveTaxes() {
		// Flags are saved unconditionally; only the rates are filtered.
		SettingsDal.setCalculateTaxesFlag(calculateTaxesCheckbox.isChecked());
		SettingsDal.setMultipleTaxesFlag(multipleTaxesCheckbox.isChecked());
		// Rates are read back with Double.parseDouble, so only numbers are stored.
		if (isRate(taxRateEdit))
			SettingsDal.setTaxRate(taxRateEdit.getText().toString().trim());
		if (isRate(provincialTaxEdit))
			SettingsDal.setProvincialTax(provincialTaxEdit.getText().toString().trim());
		if (isRate(tax3Edit))
			SettingsDal.setTax3(tax3Edit.getText().toString().trim());
		if (isRate(tax4Edit))
			SettingsDal.setTax4(tax4Edit.getText().toString().trim());
	}

	private boolean isRate(EditText edit) {
		try {
			// The same trim is used on save, so " 12.5 " counts as a rate and is stored as "12.5";
			// an empty field throws NumberFormatException and is not saved.
			Double.parseDouble(edit.getText().toString().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
