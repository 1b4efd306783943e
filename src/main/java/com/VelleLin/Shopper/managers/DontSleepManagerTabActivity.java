package com.VelleLin.Shopper.managers;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.WindowManager;

import com.VelleLin.PDN;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.utils.DontSleep;
import com.ValsaRel.common.commonUtils.Logger;

/**
 * Don't let Device go to sleep when Activity which extends this Class is shown
 *
 * <p> Extends class <b>TabActivity</b>
 *
 */
public class DontSleepManagerTabActivity extends TabActivity {

	/**
	 * Needs to be executed when Activity is shown
	 *
	 * <p>Called on: <b>onCreate</b>, <b>onResume</b>, <b>onUserInteraction</b></p>
	 */
	protected void dontSleep() {
		// With delayed sleep on, the screen is kept on and resetTimer runs on every call,
		// including each user interaction. Otherwise the flag is cleared so an earlier setting
		// does not linger.
		if (checkForDelayedSleep()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			DontSleep.getInstance().resetTimer(getWindow());
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Check is delayed sleep turned on
	 *
	 * @return True - is on
	 */
	protected boolean checkForDelayedSleep() {
		return SettingsDal.isDelayedSleep(this);
	}

	/**
	 * Use super.onCreate(savedInstanceState);
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		dontSleep();
	}

	/**
	 * Use super.onUserInteraction();
	 */
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		dontSleep();
	}

	/**
	 * Use super.onResume();
	 */
	@Override
	protected void onResume(){
		super.onResume();

		dontSleep();

		// The saved intent is cleared only when PDN handles it, so an unhandled link is offered
		// again on the next resume.
		if(!ignoreDeepLink()){
			if(ShopperApp.getSavedIntent() != null){
				if(PDN.handleOpenURL(ShopperApp.getSavedIntent())){
					Logger.log("HomeScreen.onCreate -  Processed Add To List URI", 5);
					ShopperApp.setSavedIntent(null);
				}
				else{
					Logger.log("HomeScreen.onCreate -  We haven't handled deep link in PDN", 1);
				}
			}
		}
	}

	/**
	 * Subclasses return true to skip deep-link handling on resume.
	 */
	protected boolean ignoreDeepLink(){
		return false;
	}
}
