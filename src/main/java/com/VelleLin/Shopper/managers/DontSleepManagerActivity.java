/*
 * Base Activity that applies the delayed-sleep setting and replays a saved deep link. Each call to
 * onCreate, onResume and onUserInteraction re-reads the setting. When it is on, the screen is kept
 * on and the window is handed to the shared DontSleep instance; when it is off, the keep-on flag
 * is cleared. onResume also passes ShopperApp's saved intent to PDN.handleOpenURL unless
 * ignoreDeepLink returns true. The gold membership popup's continue button opens PurchasesScreen.
 */
package com.VelleLin.Shopper.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.VelleLin.PDN;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PopupGoldMemberItemPhotoListener;
import com.VelleLin.Shopper.ui.PurchasesScreen;
import com.VelleLin.Shopper.utils.DontSleep;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

/**
 * Don't let Device go to sleep when Activity which extends this Class is shown
 *
 * <p> Extends class <b>Activity</b>
 *
 */
public abstract class DontSleepManagerActivity extends Activity {

	/**
	 * Needs to be executed when Activity is shown
	 *
	 * <p>Called on: <b>onCreate</b>, <b>onResume</b>, <b>onUserInteraction</b></p>
	 */
	protected void dontSleep() {
		if (checkForDelayedSleep()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Runs on every user interaction as well as on create and resume, so DontSleep
			// receives this window again each time.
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

		if(!ignoreDeepLink()){
			if(ShopperApp.getSavedIntent() != null){
				// The saved intent is cleared only when it is handled, so an unhandled one is
				// tried again on every later resume of a screen that makes this check.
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
	 * Use super.onPause();
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void openGoldMembershipPopup(String customText){
		if(!isFinishing()){
			FlurryAgent.onEvent("SHOW_GOLD_MEMBER_POPUP");

			String messageText;

			// A null customText uses the item-photo text; otherwise customText fills the format
			// slot of the partial popup text.
			if(customText == null){
				messageText = getResources().getString(R.string.goldMembershipItemPhotoPopupText);
			}
			else{
				messageText = String.format(getResources().getString(R.string.goldMembershipPartialPopupText), customText);
			}

			InfoPopupManager popupManager = new InfoPopupManager();
			popupManager.popupInit(this, 12, messageText);
			popupManager.setPopupGoldMemberItemPhotoListener(popupGoldMemberItemPhotoListener);
			popupManager.popupShow();
		}
	}

	private void openPurchasesScreen(){
		try{
			Intent i = new Intent();
			i.setClass(this, PurchasesScreen.class);
			// Sets the start_purchase_automatically extra to true. Any exception from
			// startActivity is printed and ignored, which leaves the user on this screen.
			i.putExtra("start_purchase_automatically", true);
			startActivity(i);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses return true to stop onResume from consuming the saved deep link.
	 */
	protected boolean ignoreDeepLink(){
		return false;
	}

	PopupGoldMemberItemPhotoListener popupGoldMemberItemPhotoListener = new PopupGoldMemberItemPhotoListener(){
		@Override
		public void continueGoldMember(){
			FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_ITEM_DETAILS_ITEM_PHOTO");
			openPurchasesScreen();
		}

		@Override
		public void cancelGoldMember(){
		}
	};
}
