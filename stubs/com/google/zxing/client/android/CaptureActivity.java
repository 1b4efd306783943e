// Stand-in for zxing's barcode scanner CaptureActivity (a camera device): it shows an empty preview, scans nothing and,
// when the user leaves it, returns no scan.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CaptureActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		setResult(RESULT_CANCELED);
	}
}
