/*
 * Full-screen popup activity that shows the gold membership text and sends the user onward.
 * Continue sends a temporary-account user to the login selection screen marked for purchases, and
 * any other user to the purchases screen. Both of those paths finish the popup once the new
 * activity has started, and cancel simply finishes it. A Flurry session is opened in onStart and
 * closed in onStop, so the two calls stay paired for each period the popup is visible.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class GoldMembershipPopup extends DontSleepManagerActivity {
	
	public GoldMembershipPopup(){
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.popup_gold_member_item_photo);
		// Stretches the window to the full screen width and height after the layout is set, so the
		// popup fills the screen.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		String boldtext = getResources().getString(R.string.goldMemebshipItemPhotoS2AText);
		TextView bolText = (TextView) this.findViewById(R.id.popup_text);
		bolText.setText(boldtext);
		
		
		// Must run after setContentView, because the buttons are looked up in the inflated layout
		// and findViewById would otherwise return null.
		this.setAllListeners();
	}
	
 
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	private void setAllListeners(){
		Button continueButton = (Button) this.findViewById(R.id.popup_continue_button);
		continueButton.setOnClickListener(continueListener);
		
		Button cancelButton = (Button) this.findViewById(R.id.popup_cancel_button);
		cancelButton.setOnClickListener(cancelListener);		
		
	}

	View.OnClickListener continueListener = new View.OnClickListener(){
		public void onClick(View arg0) {
			// A temporary account goes through login first; any other account goes straight to the
			// purchases screen and is logged as coming from this popup.
			if( UserInfoDal.isTempAccount()==true ){	
			// no gold member, temp user
			showSelectionLoginScreen(); 
			} 
			else { 
			FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_S2A_ITEM_PHOTO"); 
			openPurchasesScreen();
			}
		}
			
		
		private void showSelectionLoginScreen(){
			try {
				Intent intent = new Intent();
				intent.setClass(GoldMembershipPopup.this, LoginSelectionScreen.class);
							
				// CLEAR_TOP together with NEW_TASK brings an existing instance of the target
				// forward and removes the activities above it in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				Bundle bundle = new Bundle();
				
				bundle.putBoolean("purchases", true);	
				
				intent.putExtras(bundle);
				startActivity(intent);
				// finish only runs if startActivity returned normally; if either step throws, the
				// catch logs at level 1 and the popup stays open.
				finish();
			} catch(Exception e) {
				Logger.log("GoldMembershipPopup.showSelectionLoginScreen Exception" + e.getMessage(), 1);
				return;
			}	
		}
		
		private void openPurchasesScreen(){
			try {
				Intent intent = new Intent();
				intent.setClass(GoldMembershipPopup.this, PurchasesScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
				startActivity(intent);
				finish();			
			} catch(Exception e) {
				Logger.log("GoldMembershipPopup.openPurchasesScreen Exception" + e.getMessage(), 1);
				return;
			}	
		}		
	};
	
	View.OnClickListener cancelListener = new View.OnClickListener(){
		
		public void onClick(View arg0) {
			finish();
		}
	};	
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
    
    @Override
    public void onStop(){
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
    }	
	

}
