/*
 * Shows a dialog-styled screen whose title, message, positive-button label, negative-button
 * visibility and font use come from optional intent extras. onCreate reads the extras into fields
 * and wires both buttons, and onResume then pushes those fields into the views each time the
 * screen returns to the foreground. Either button, or Back, ends the screen with a result code and
 * sends a matching broadcast, so receivers other than the caller can react too.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.utils.CustomFontsLoader;

public class DialogLikeActivity extends Activity{
	/**
	 * Extra keys read in onCreate; any key that is left out keeps the matching field's default.
	 */
	public static final String DIALOG_TITLE = "dialog_title";
	public static final String DIALOG_MESSAGE = "dialog_message";
	public static final String DIALOG_POSITIVE_BUTTON = "dialog_positive_button";
	public static final String DIALOG_SHOW_NEGATIVE_BUTTON = "dialog_show_negative_button";
	public static final String DIALOG_USE_CUSTOM_FONTS = "dialog_use_custom_fonts";

	/**
	 * Broadcast actions sent after the screen finishes, one per answer.
	 */
	public static final String ON_NEGATIVE_BUTTON_PRESSED = "com.VelleLin.Shopper.ui.ON_NEGATIVE_BUTTON_PRESSED";
	public static final String ON_POSITIVE_BUTTON_PRESSED = "com.VelleLin.Shopper.ui.ON_POSITIVE_BUTTON_PRESSED";

	private boolean isShowingNegativeButton;
	private boolean isUsingCustomFonts;
	private String popupTitleString = "";
	private String popupMessageString = "";
	private String popupPositiveButtonString = "";

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_like_activity);
		// Defaults used when there are no extras or a key is absent: the negative button is hidden
		// and custom fonts are on.
		isShowingNegativeButton = false;
		isUsingCustomFonts = true;

		// Get additional parameters
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(DIALOG_TITLE))
				popupTitleString = extras.getString(DIALOG_TITLE);
			if (extras.containsKey(DIALOG_MESSAGE))
				popupMessageString = extras.getString(DIALOG_MESSAGE);
			if (extras.containsKey(DIALOG_POSITIVE_BUTTON))
				popupPositiveButtonString = extras.getString(DIALOG_POSITIVE_BUTTON);
			if (extras.containsKey(DIALOG_SHOW_NEGATIVE_BUTTON))
				isShowingNegativeButton = extras.getBoolean(DIALOG_SHOW_NEGATIVE_BUTTON);
			if (extras.containsKey(DIALOG_USE_CUSTOM_FONTS))
				isUsingCustomFonts = extras.getBoolean(DIALOG_USE_CUSTOM_FONTS);
		}
		// Listeners are attached once here, while text, fonts and visibility are applied in
		// onResume.
		setAllListeners();
	}		

	@Override
	protected void onResume() {		
		super.onResume();
		bindControls();
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back counts as a negative answer, so the screen still returns RESULT_CANCELED and sends
		// the negative broadcast.
		sendNegativeResponse();
	}

	private void setAllListeners() {
		View negativeButton = findViewById(R.id.popup_negative_button);		
		negativeButton.setOnClickListener(negativeButtonListener);
		View positiveButton = findViewById(R.id.popup_positive_button);		
		positiveButton.setOnClickListener(positiveButtonListener);
	}		

	private void bindControls() {
		// Title
		TextView titleTextView = (TextView) findViewById(com.VelleLin.pdn.R.id.popup_title);
		if (titleTextView!=null) {
			if (isUsingCustomFonts)
				titleTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
			titleTextView.setText(popupTitleString);
		}
		//Message
		TextView messageTextView = (TextView) findViewById(R.id.popup_text);
		if (messageTextView!=null) {
			if (isUsingCustomFonts)
				messageTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
			messageTextView.setText(popupMessageString);
		}
		//Negative Button
		Button positiveButton = (Button) findViewById(R.id.popup_negative_button);
		if (positiveButton!=null) {
			if (isUsingCustomFonts)
				positiveButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
			// The view with id popup_negative_button is visible only when the show-negative extra
			// was true; GONE also removes it from the layout's spacing.
			positiveButton.setVisibility(isShowingNegativeButton ? View.VISIBLE : View.GONE);
		}				
		//Positive Button
		Button negativeButton = (Button) findViewById(R.id.popup_positive_button);
		if (negativeButton!=null) {
			if (isUsingCustomFonts)
				negativeButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
			// A null, empty or whitespace-only label leaves the layout's own button text in place;
			// for example "  " trims to length 0 and is skipped.
			if (popupPositiveButtonString!=null && popupPositiveButtonString.trim().length()>0) {
				negativeButton.setText(popupPositiveButtonString);
			}
		}				
	}



	View.OnClickListener negativeButtonListener = new View.OnClickListener() {				
		@Override
		public void onClick(View v) {		
			sendNegativeResponse();
		}		
	};

	private void sendNegativeResponse() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		// The result intent carries an empty bundle, so only the result code tells the caller
		// which answer was chosen.
		intent.putExtras(bundle);
		setResult(RESULT_CANCELED, intent);
		// finish only schedules the close, so the broadcast below is still sent.
		DialogLikeActivity.this.finish();
		sendBroadcast(new Intent(ON_NEGATIVE_BUTTON_PRESSED));
	}

	View.OnClickListener positiveButtonListener = new View.OnClickListener() {				
		@Override
		public void onClick(View v) {		
			sendPositiveResponse();
		}		
	};

	private void sendPositiveResponse() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// Same steps as the negative path, but with RESULT_OK and the positive broadcast action.
		setResult(RESULT_OK, intent);
		DialogLikeActivity.this.finish();
		sendBroadcast(new Intent(ON_POSITIVE_BUTTON_PRESSED));
	}

}
