/*
 * Abstract base for screens that sell gold membership: it shows the gold membership popup and
 * opens the purchases or login selection screens. Each subclass supplies the two dispatch methods,
 * which log the screen a purchase or login flow started from. The base calls the matching dispatch
 * method before it builds and starts the activity. Choosing continue in the popup opens the
 * purchases screen with automatic purchase requested, while cancel does nothing.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PopupGoldMemberItemPhotoListener;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public abstract class GoldMembershipRegularActivity extends DontSleepManagerActivity {
	
	/**
	 * Attached to every popup this class shows, so continue in the popup always asks the purchases
	 * screen to start buying right away.
	 */
	PopupGoldMemberItemPhotoListener popupGoldMemberItemPhotoListener = new PopupGoldMemberItemPhotoListener(){
		public void continueGoldMember() {
			openPurchasesScreen(true);			
		}

		public void cancelGoldMember() {
		}
	};

	protected void showSelectionLoginScreen(boolean goldSubscription){
		try {
			
			// The subclass event is sent first, so the source is logged even if building or
			// starting the intent fails afterwards.
			dispatchLoginSourceFlurryEvent();
			
			Intent intent = new Intent();
			intent.putExtra("GoToLogin", true);
			
			intent.putExtra("goldSubscription", goldSubscription);
			
			intent.setClass(this, LoginSelectionScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Logger.log(getClass().getSimpleName() +".showSelectionLoginScreen() Exception: " + e.getMessage() , 1);
		}
	}
	
	protected void openGoldMembershipPopup(String featureDescription){
		// Skips the popup while the activity is finishing, so no popup is shown over a closing
		// screen.
		if(!isFinishing()) {
			FlurryAgent.onEvent("SHOW_GOLD_MEMBER_POPUP");
			
			String boldtext;

			if (featureDescription == null) { 
				boldtext = getResources().getString(R.string.goldMembershipItemPhotoPopupText);	
			}
			else{
				String ss = getResources().getString(R.string.goldMembershipPartialPopupText);
		        // With a feature name, that name is substituted into the partial text through
		        // String.format; with null, the fixed item photo text is used instead.
		        boldtext = String.format(ss, featureDescription);
				
			}

			InfoPopupManager infoPopupManager = new InfoPopupManager();
			infoPopupManager.popupInit(this, 12, boldtext);
			infoPopupManager.setPopupGoldMemberItemPhotoListener(popupGoldMemberItemPhotoListener);
			infoPopupManager.popupShow();
		}
		
	}
	
	private void openPurchasesScreen(boolean startAutomatically){
		try {
			
			dispatchGoldSourceFlurryEvent();
			
			FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN");
			
			
			
			Intent intent = new Intent();
			intent.setClass(this, PurchasesScreen.class);
		
			// The extra is added only when true; openPurchasesScreen() leaves the key out entirely
			// rather than storing false.
			if (startAutomatically) {
				intent.putExtra("start_purchase_automatically", true);
			}
			
			// Started without finish, so this screen stays on the back stack beneath the purchases
			// screen.
			startActivity(intent);
		} catch (Exception e) {
			Logger.log(getClass().getSimpleName() +".openPurchasesScreen() Exception: " , 1);
		}	
	}
	
	protected abstract void dispatchGoldSourceFlurryEvent();
	protected abstract void dispatchLoginSourceFlurryEvent();
	
	protected void openPurchaseScreenAndBuy(){
		openPurchasesScreen(true);
	}
	
	protected void openPurchasesScreen(){
		openPurchasesScreen(false);
	}
	
	protected Drawable getGoldSupporterDrawableGrandfather1Premium() {
		return ShopperUtilities.getGoldSupporterDrawableGrandfather1Premium(this);
	}
	
	protected Drawable getGoldSupporterDrawableGrandfather2Premium() {
		return ShopperUtilities.getGoldSupporterDrawableGrandfather2Premium(this);
	}
	
	protected Drawable getGoldSupporterDrawableForSubscriberOnly() {
		return ShopperUtilities.getGoldSupporterDrawableForSubscriberOnly(this);
	}
	
	
}
