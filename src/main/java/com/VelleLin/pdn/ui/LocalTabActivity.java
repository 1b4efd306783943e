/*
 * Tab screen that, when created, only shows the under-construction layout and holds no state or
 * logic.
 */
package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.os.Bundle;

import com.VelleLin.pdn.R;

public class LocalTabActivity extends Activity 
{
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.under_construction_layout);
	}
}
