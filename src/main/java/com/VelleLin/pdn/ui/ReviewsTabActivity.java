/*
 * Displays only under_construction_layout and adds no data, listeners or other behavior.
 */
package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.os.Bundle;

import com.VelleLin.pdn.R;

public class ReviewsTabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.under_construction_layout);
	}
}
