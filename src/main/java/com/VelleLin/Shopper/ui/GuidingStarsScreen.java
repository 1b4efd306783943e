/*
 * Information screen about Guiding Stars with a back button, a link to an in-app web page and an
 * options menu. The link starts ShopperWebPage with a page id in its extras. The menu offers Home,
 * which returns to HomeScreen, and Contact Support. Flurry events record entering the screen,
 * leaving it and following the link, all inside a session opened in onStart and closed in onStop.
 */
package com.VelleLin.Shopper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.ValsaRel.common.commonUtils.Defines;
import com.flurry.android.FlurryAgent;

public class GuidingStarsScreen extends DontSleepManagerActivity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guiding_stars_screen);		
		this.registerListeners();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		// Logged in onStart, so the enter event is sent each time the screen becomes visible
		// again, not only on first creation.
		FlurryAgent.onEvent("ENTER_GUIDINS_STARS_SCREEN");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	private void registerListeners(){
		ImageButton backButton = (ImageButton) this.findViewById(R.id.backButtonGuidingstars);
		backButton.setOnClickListener(backListener);
		
		TextView guidingStarsLink =(TextView) this.findViewById(R.id.guidingStarsLink);
		guidingStarsLink.setOnClickListener(openGuidingStarsWebListener);
	}
	
	View.OnClickListener backListener = new View.OnClickListener(){
		public void onClick(View arg0) {
			// The event is logged before finish so the back action is recorded as the screen
			// closes.
			FlurryAgent.onEvent("BACK_FROM_GUIDINS_STARS_SCREEN");
			GuidingStarsScreen.this.finish();
		}
	};
	
	View.OnClickListener openGuidingStarsWebListener = new View.OnClickListener(){

		public void onClick(View v) {
			openGuidingStarsWeb();
		}
	};
	
	private void openGuidingStarsWeb(){
		FlurryAgent.onEvent("GO_TO_GUIDING_STARS_WEB");
		try{
			Intent intent = new Intent();
			intent.setClass(this, ShopperWebPage.class);
			Bundle bundle =new Bundle();
			// web page id of the Guiding Stars page
			bundle.putInt("webPage", 13);
			intent.putExtras(bundle);
			// Started without finish, so going back from the web page returns here; a failure is
			// printed and the screen stays as it is.
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	// ========================================================
	// ===================== MENU SECTION =====================
	// ========================================================
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Short-circuit evaluation: the superclass handler runs only when applyMenuChoice did not
		// handle the item.
		return this.applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Maps item ids to actions and returns true when it consumed the selection; ids 0 and 1 match
	 * those given in populateMenu, and id 2 is consumed with no action.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		
		final int HOME_ID = 0;
		final int CONTACT_SUPPORT_ID = 1;
		final int GO_SETTINGS_ID =2;

		Intent intent;
		switch (item.getItemId()) {
		
			case HOME_ID:
				showHomeScreen();
				return true;
			case CONTACT_SUPPORT_ID:
				intent = new Intent();
				intent.setClass(this, ContactSupportMockActivity.class);
				startActivity(intent);
				return true;
		
			case GO_SETTINGS_ID:
	
                return true;
				
			}
		return false;		
	}
    
	
	private void showHomeScreen(){
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			
			// With CLEAR_TOP, the activities above an existing HomeScreen in the task are removed,
			// this screen among them.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void populateMenu(Menu menu) {
		final int GROUP_ID = 0;
		final int HOME_ID = 0;
		final int CONTACT_SUPPORT_ID = 1;
		
		menu.setQwertyMode(true);
		
		MenuItem homeItem = menu.add(GROUP_ID, HOME_ID, HOME_ID, getResources().getString(R.string.menuItemHome));
		homeItem.setAlphabeticShortcut('h');
		homeItem.setIcon(getResources().getDrawable(R.drawable.menu_home));

		
		// Home sits in group 0 and Contact Support in group 1, each with an order equal to its id,
		// so Home is listed first.
		MenuItem cssItem = menu.add(CONTACT_SUPPORT_ID, CONTACT_SUPPORT_ID, CONTACT_SUPPORT_ID, getResources().getString(R.string.menuItemCss));
		cssItem.setAlphabeticShortcut('c');		
		cssItem.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
		
	}
}
