/*
 * Base list activity for screens that offer gold membership. It shows a gold membership popup and,
 * if the user continues, opens the purchases screen with purchasing started automatically. It can
 * also open the login selection screen. Subclasses supply the two Flurry events fired before each
 * of those navigations, and two helpers return gold supporter drawables from ShopperUtilities.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PopupGoldMemberItemPhotoListener;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public abstract class GoldMembershipListActivity extends DontSleepManagerListActivity{
	
	/**
	 * Opens the login selection screen with the GoToLogin extra and the gold flag; any failure
	 * while starting it is logged instead of thrown.
	 */
	protected void showSelectionLoginScreen(boolean gold){
		try {
			dispatchLoginSourceFlurryEvent();
			Intent loginIntent = new Intent();
			loginIntent.putExtra("GoToLogin", true);
			loginIntent.putExtra("goldSubscription", gold);
			loginIntent.setClass(this, LoginSelectionScreen.class);
			this.startActivity(loginIntent);
		} catch (Exception ex) {
			Logger.log(this.getClass().getSimpleName() + ".showSelectionLoginScreen() Exception: " + ex.getMessage(), 1);
		}
	}	
	
	/**
	 * A null itemName uses the generic item-photo text; otherwise the name is inserted into the
	 * partial popup text. Nothing is shown while the activity is finishing.
	 */
	@Override
	protected void openGoldMembershipPopup(String itemName) {
		if (!isFinishing()) {
			FlurryAgent.onEvent("SHOW_GOLD_MEMBER_POPUP");
			
			String text = null;
			if(itemName == null){
				text = getResources().getString(R.string.goldMembershipItemPhotoPopupText);
			}else{
				text = String.format(getResources().getString(R.string.goldMembershipPartialPopupText), itemName);
			}
			
			InfoPopupManager popupManager = new InfoPopupManager();
			popupManager.popupInit(this, 12, text);
			popupManager.setPopupGoldMemberItemPhotoListener(popupGoldMemberItemPhotoListener);
			popupManager.popupShow();
		}
	}
	
	PopupGoldMemberItemPhotoListener popupGoldMemberItemPhotoListener = new PopupGoldMemberItemPhotoListener() {
		public void continueGoldMember() {
			// Continuing from the popup leads straight to the purchases screen.
			openPurchasesScreen();
		}
		public void cancelGoldMember() {
			
		}
	};
	
	protected void openPurchasesScreen(){
		try {
			dispatchGoldSourceFlurryEvent();
			Intent itemIntent = new Intent();
			itemIntent.setClass(this, PurchasesScreen.class);
			// This extra tells the purchases screen to start a purchase as soon as it opens.
			itemIntent.putExtra("start_purchase_automatically", true);
			this.startActivity(itemIntent);
		} catch (Exception ex) {
			Logger.log(this.getClass().getSimpleName() + ".openPurchasesScreen() Exception: " , 1);
		}
	}

	/**
	 * Called before the login screen opens.
	 */
	protected abstract void dispatchLoginSourceFlurryEvent();
	
	/**
	 * Called before the purchases screen opens.
	 */
	protected abstract void dispatchGoldSourceFlurryEvent();
	
	//*** image getter **********************************************************************************************
	protected Drawable getGoldSupporterDrawableGrandfather1Premium(){
		return ShopperUtilities.getGoldSupporterDrawableGrandfather1Premium(this);
	}
	
	protected Drawable getGoldSupporterDrawableGrandfather2Premium(){
		return ShopperUtilities.getGoldSupporterDrawableGrandfather2Premium(this);
	}
	//*** end image getter ******************************************************************************************
}
