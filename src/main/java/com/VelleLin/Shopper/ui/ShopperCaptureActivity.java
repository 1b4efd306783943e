/*
 * Extends the ZXing barcode CaptureActivity with an extra button on its layout; pressing it sends
 * a broadcast whose action is the decimal text of a fixed long, then closes the scanner.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.VelleLin.Shopper.light.R;
import com.google.zxing.client.android.CaptureActivity;

public class ShopperCaptureActivity extends CaptureActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		// The content frame's first child is the scanner's inflated layout root, which the cast
		// requires to be a ViewGroup.
		root = (ViewGroup) root.getChildAt(0);

		// Snap2Add: the screen that opened the scanner gets the Snap2Add broadcast.
		Button snap2AddButton = new Button(this);
		snap2AddButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_snap2add));
		snap2AddButton.setText(R.string.home_snap2add_button);
		snap2AddButton.setTextColor(Color.WHITE);
		snap2AddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBroadcast(new Intent(String.valueOf(7123243849965210719L)));
				finish();
			}
		});
		// Appended after the existing children; where it shows depends on that root's layout type.
		root.addView(snap2AddButton);
	}

}
