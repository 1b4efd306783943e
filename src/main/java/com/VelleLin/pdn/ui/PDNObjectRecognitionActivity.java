/*
 * Activity whose onCreate only sets the recognition state to new and marks itself initialized.
 */
package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.os.Bundle;

public class PDNObjectRecognitionActivity extends Activity {

	private static final int SELECT_PICTURE = 100;

	private boolean isInit;

	ObjectRecognitionState objectRecognitionState;

	private final String TAG;

	public PDNObjectRecognitionActivity() {
		TAG = "PDN Snap2add";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		objectRecognitionState = ObjectRecognitionState.ObjectRecognitionStateNew;
		this.isInit = true;
	}

	public void initSlyce() {
	}

	/**
	 * Each recognition state carries an int code: -1 for new, 0 for in camera.
	 */
	private enum ObjectRecognitionState {
		ObjectRecognitionStateNew(-1),
		ObjectRecognitionStateInCamera(0);

		private int value;

		ObjectRecognitionState(int value)
		{
			this.value = value;
		}
	}
}
