/*
 * Map screen for one store. It reads a ShopLocalStore from the launching intent and puts the
 * retailer name in the top label, or the store name when the retailer name is empty. It also wires
 * the back button to close the screen. A Flurry session spans onStart to onStop.
 */
package com.VelleLin.Shopper.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerMapActivity;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class GoogleMapsScreen extends DontSleepManagerMapActivity {
	
	
	private ShopLocalStore shopLocalStore = null;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, because getExtras is used without a null check;
		// if the ShopLocalStore key is absent, the field stays null, which the label and map steps
		// both check for.
		shopLocalStore = (ShopLocalStore)bundle.getSerializable("ShopLocalStore");
		
		setContentView(R.layout.google_maps_screen);
		
		// These steps run after setContentView because the listener and label steps look up views
		// in this layout.
		registerListeners();
		setLabelText();
		setPositionOnMap();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanUpMemory();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
			super.onStart();
			FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	public void cleanUpMemory() {
		
	}
	
	private void setPositionOnMap(){
		try {
			
			if (shopLocalStore == null) {
				return;
			}
			
			
		} catch(Exception e) {
			Logger.log("GoogleMapsScreen.setPositionOnMap() error " + e.getMessage(), 1);
		}
	}
	
	private void setLabelText() {
		if(shopLocalStore != null){
			String retailerName = shopLocalStore.getRetailerName();
			// Example: a retailer name of Acme is shown as is, while a null or empty retailer name
			// falls back to the store name.
			if(retailerName != null && !retailerName.equals("") && retailerName.length() != 0){
				((TextView)findViewById(R.id.TopTextInfo)).setText(retailerName);
			}
			else{
				((TextView)findViewById(R.id.TopTextInfo)).setText(shopLocalStore != null ? shopLocalStore.getStoreName() : "");
			}
			
		}
	}
	
	private void registerListeners() {
		((ImageButton) findViewById(R.id.BackButton)).setOnClickListener(backListener);
	}
	
	View.OnClickListener backListener = new View.OnClickListener(){
		public void onClick(View v) {
			finish();
		}
	};

}
