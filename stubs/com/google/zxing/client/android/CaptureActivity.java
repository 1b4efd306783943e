// Stand-in for zxing's barcode scanner CaptureActivity (a camera device): it scans nothing and returns no scan, unless its intent hands one in SCAN_RESULT.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CaptureActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));

		String handed = getIntent().getStringExtra("SCAN_RESULT");
		if (handed != null) {
			Intent result = new Intent();
			result.putExtra("SCAN_RESULT", handed);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
