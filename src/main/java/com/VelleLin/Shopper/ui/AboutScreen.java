/*
 * Shows the app's About screen with the formatted version number and taps that open the credits,
 * legal and privacy pages or close the screen. Taps on the logo are counted in clicksNumber. The
 * first tap starts a one-shot Timer, and when that timer fires on its own thread it clears the
 * count. Because the click handler and stopTimer both lock the activity instance, the UI thread
 * and the timer thread never change clicksNumber or timer at the same time.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.ui.controls.FakeCellWithValue;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public class AboutScreen extends DontSleepManagerActivity {
	
	/**
	 * Number of logo taps since the current window opened. It is read and written only while
	 * holding the activity's monitor, and stopTimer puts it back to 0.
	 */
	private int clicksNumber =  0;
	/**
	 * Non-null only while a tap-counting window is open; stopTimer cancels it and sets it back to
	 * null.
	 */
	private Timer timer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		bindControls();
		registerListeners();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A Flurry event is recorded every time the screen becomes visible, not only when it is
		// first created.
		FlurryAgent.onEvent("ENTER_ABOUT_SCREEN");
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		FlurryAgent.onEndSession(this);
	}
	
	private void bindControls() {
		FakeCellWithValue versionCell = (FakeCellWithValue)findViewById(R.id.versionCell);
		// The null check lets a layout that has no version cell still open.
		if(versionCell != null)
			versionCell.setValueText(ShopperUtilities.getVersionFormatted(this));
	}
	
	private void registerListeners() {
		findViewById(R.id.CancelButton).setOnClickListener(backListener);
		findViewById(R.id.creditsCell).setOnClickListener(creditsListener);
		findViewById(R.id.legalCell).setOnClickListener(legalListener);
		findViewById(R.id.logo).setOnClickListener(logoListener);
		findViewById(R.id.privacyCell).setOnClickListener(privacyListener);
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener creditsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showCreditsScreen();
		}
	};
	
	// Five taps on the logo within the timer window open the debug settings
	View.OnClickListener logoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This uses the same lock as the synchronized stopTimer, so a reset from the timer
			// thread can't fall between the check and the increment.
			synchronized (AboutScreen.this) {
			if (clicksNumber == 0) {
				// A zero count means no window is open, so this tap starts a new one.
				timer = new Timer();
		    	// The task first runs after a delay of 2500 ms. It cancels the timer on that first
		    	// run, so the 1 ms period never repeats. For example, taps at 0.0, 0.4, 0.8, 1.2
		    	// and 1.6 s reach 5 and open debug settings, while a fifth tap at 2.6 s comes
		    	// after the reset and counts as 1 again.
		    	timer.scheduleAtFixedRate(new ClearTimerClass(),
		    			2500L, 1L);
			}
			clicksNumber++;
			// The check is >= rather than ==, so a sixth or later tap inside the same window opens
			// the debug screen again.
			if (clicksNumber >= 5) {
				showDebugSettingsScreen();
			}
			}
		}
	};
	
	View.OnClickListener legalListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLegalScreen();
		}
	};
	
	View.OnClickListener privacyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPrivacyScreen();
		}
	};

	private class ClearTimerClass extends TimerTask {
		/**
		 * This runs on the Timer's own thread, not the UI thread.
		 */
		public void run() {
			stopTimer();
		}
	}
	
	private synchronized void stopTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			Logger.log("AboutScreen.stopTimer Exception" + e.getMessage(), 1);
		}
		// The count is cleared even if cancelling the timer threw, so the next tap always starts a
		// fresh window.
		clicksNumber = 0;
	}
	
	private void showCreditsScreen() {
		try {
			FlurryAgent.onEvent("GO_TO_CREDITS_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, CreditsScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("AboutScreen.showCreditsScreen Exception" + e.getMessage(), 1);
		}
	}
	
	private void showDebugSettingsScreen() {
		try {
			FlurryAgent.onEvent("GO_TO_DEBUG_SETTINGS_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, DebugSettingsScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("AboutScreen.showDebugSettingsScreen Exception" + e.getMessage(), 1);
		}
	}
	
	private void showLegalScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, ShopperWebPage.class);		
			Bundle bundle = new Bundle();
			// Apart from the log text, the only difference from showPrivacyScreen is the integer
			// put under the "webPage" key for ShopperWebPage.
			bundle.putInt("webPage", 15);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("AboutScreen.showLegalScreen Exception" + e.getMessage(), 1);
		}
	}
	
	private void showPrivacyScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, ShopperWebPage.class);		
			Bundle bundle = new Bundle();
			bundle.putInt("webPage", 16);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log("AboutScreen.showPrivacyScreen Exception" + e.getMessage(), 1);
		}
	}
}
