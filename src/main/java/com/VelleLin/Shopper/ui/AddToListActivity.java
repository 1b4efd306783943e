/*
 * Decides what to do with an incoming launch or new intent that may carry an item name under
 * ADD_TO_LIST_ITEM_NAME. RemoteNotificationManager gets the intent first, and if it claims it,
 * nothing else runs. With a name, the name is shown in a DialogLikeActivity started for a result,
 * and this activity finishes once that dialog returns. Without a name, the intent is stored in
 * ShopperApp, and depending on app readiness, the stored user, the current list and whether
 * HomeScreen is running, this activity either starts Shopper and finishes, shows a login-choice
 * dialog, or just finishes.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.VelleLin.PDN;
import com.VelleLin.Shopper.Shopper;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.RemoteNotificationManager;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Logger;

public class AddToListActivity extends Activity {
	public static final String ADD_TO_LIST_ITEM_NAME = "addToListItemName";
	/**
	 * Used to start the dialog, to close an earlier one through finishActivity, and to match its
	 * result in onActivityResult.
	 */
	private static final int DIALOG_ACTIVITY_START_REQUEST = 101;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts empty, so a missing intent or missing extras fall into the no-name branch below.
		String ingredientName = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				ingredientName = b.getString(AddToListActivity.ADD_TO_LIST_ITEM_NAME);
			}
		}
		
		// -- Remote notification
		boolean isRemoteNotification = (new RemoteNotificationManager(this)).parseIntent(intent);
		// When the notification manager handles the intent, onCreate returns here without
		// finishing or showing a dialog.
		if (isRemoteNotification) {
			return;
		}
		
		
		if (TextUtils.isEmpty(ingredientName)) {
			
			// The app is not ready yet, so the intent is kept in ShopperApp before Shopper is
			// started and this activity closes.
			if (!ShopperApp.isAppReady()) {
				ShopperApp.setSavedIntent(getIntent());

				Intent shopperIntent = new Intent(this, Shopper.class);
				startActivity(shopperIntent);
				finish();
			}
			else {
				// -- check if user is logged in, and list exists.
				UserInfo user = UserInfoDal.getUserInfo();
				ListObj currentList = DB2Dal.getCurrentList();
				
				// Four cases: both missing starts Shopper; only the user missing shows a dialog
				// and keeps this activity open until its result; only the list missing finishes;
				// both present depends on HomeScreen.
				if (user == null && currentList == null) {					
					ShopperApp.setSavedIntent(getIntent());

					Intent shopperIntent = new Intent(this, Shopper.class);
					startActivity(shopperIntent);
					finish();
				}
				else if (user == null) {
					ShopperApp.setSavedIntent(getIntent());
					showAlert(getString(R.string.addToListTitle), getString(R.string.useExistingAccountOrUseTrialAccount));
				}
				else if (currentList == null) {
					ShopperApp.setSavedIntent(getIntent());
					finish();					
				}
				else {
					// A null instance means HomeScreen is not running, so Shopper is started;
					// otherwise this activity only closes.
					if (HomeScreen.getInstance() == null) {
						// -- home screen is not running, start the app
						ShopperApp.setSavedIntent(getIntent());
						
						Intent shopperIntent = new Intent(this, Shopper.class);
						startActivity(shopperIntent);
						finish();						
					}
					else {
						ShopperApp.setSavedIntent(getIntent());
						finish();
					}
				}
			}
		}
		else {
			showAlert(ingredientName);
		}
	}
	
    @Override protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Without setIntent, getIntent below would still return the intent this activity was first
    	// launched with.
    	setIntent(intent); // store it in case we need it later
    	
		String ingredientName = "";
		
		Intent i = getIntent();
		Bundle b = i.getExtras();
		
		if (b != null)
			ingredientName = b.getString(AddToListActivity.ADD_TO_LIST_ITEM_NAME);
		
		if (! TextUtils.isEmpty(ingredientName)) 
			showAlert(ingredientName);
    }	
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the dialog, OK or not, closes this activity; other request codes are
        // ignored.
        if (requestCode == DIALOG_ACTIVITY_START_REQUEST) {
            if (resultCode == RESULT_OK) {
            	finish();
            } else {
            	finish();
            }
        }    	
    }
	
    private void checkA2LImpression() {
    	if (getIntent() != null && getIntent().getData() != null) { 
    		if (PDN.handleOpenURL(getIntent()) == true) {
    			Logger.log("AddToListActivity.checkA2LImpression -  Processed Add To List URI", 5);
    		}
    		else {
    			Logger.log("AddToListActivity.checkA2LImpression -  We haven't handled deep link in PDN", 1);
    		}
    	}
    }
   
    
	/**
	 * Back does nothing here, so this activity closes only through finish, usually after the
	 * dialog returns.
	 */
	@Override public void onBackPressed() {
		return;
	}
	
	private void showAlert(String message) {   
		showAlert(getString(R.string.newAddToListItemAdded), message);
   }
    
	private void showAlert(String strTitle, String strMessage) {   
		// If the title or message is empty, no dialog is shown and this activity stays open.
		if (!TextUtils.isEmpty(strTitle)
				&& !TextUtils.isEmpty(strMessage)) {
			// Close the previous DialogLikeActivity
			finishActivity(DIALOG_ACTIVITY_START_REQUEST);

			Intent intent = new Intent();
			intent.setClass(this, DialogLikeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("dialog_title", strTitle);
			bundle.putString("dialog_message", strMessage);
			intent.putExtras(bundle);
			startActivityForResult(intent, DIALOG_ACTIVITY_START_REQUEST);
		}
   }

}
