package com.VelleLin.Shopper.managers;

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
 * <p> Extends class <b>DontSleepManagerActivity</b>
 *
 */
public abstract class DontSleepManagerMapActivity extends DontSleepManagerActivity {

	/**
	 * Needs to be executed when Activity is shown
	 *
	 * <p>Called on: <b>onCreate</b>, <b>onResume</b>, <b>onUserInteraction</b></p>
	 */
	@Override
	protected void dontSleep() {
		// Same as the parent's body. Since the parent's onCreate, onUserInteraction and onResume
		// already call dontSleep, each of these runs it twice.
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
	@Override
	protected boolean checkForDelayedSleep() {
		return SettingsDal.isDelayedSleep(this);
	}

	/**
	 * Use super.onCreate(savedInstanceState);
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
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
	protected void onResume() {
		super.onResume();

		dontSleep();

		// This runs after the parent's onResume made the same check. A handled link is already
		// cleared so nothing happens, while an unhandled one is offered to PDN a second time.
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
	 * Overriding this in a subclass also turns off the parent's deep-link check, since both call
	 * it.
	 */
	@Override
	protected boolean ignoreDeepLink(){
		return false;
	}
}
