package com.VelleLin.Shopper.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Barcode capture screen. Scanning behaviour comes from the ZXing CaptureActivity superclass.
 */
public class ShopperCaptureActivity extends CaptureActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		root = (ViewGroup) root.getChildAt(0);

	}

}
