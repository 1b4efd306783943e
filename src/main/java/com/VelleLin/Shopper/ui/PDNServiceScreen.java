/*
 * Lets the user pick which PDN service, production or QA, the app uses, storing the choice as
 * "PDNProd" or "PDNQA" through SettingsDal and switching PDN's debug flag to match. The screen
 * marks the stored choice with a check icon: onCreate hides both icons and then shows the one
 * matching the stored value. Each tap on a row calls setValue, which saves the choice and repeats
 * that hide-then-show refresh.
 */
package com.VelleLin.Shopper.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.VelleLin.PDN;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class PDNServiceScreen extends DontSleepManagerActivity {
	/**
	 * Row codes passed to setValue; only these two values store a known service name.
	 */
	private static final int prod=0;
	private static final int qa=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pdn_service_screen);
		
		clearCheckIcons();
		bindControls();
	    registerListeners();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent("ENTER_PDN_SERVICE_SCREEN");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private void clearCheckIcons(){
		((ImageView)this.findViewById(R.id.prodChecked)).setVisibility(View.GONE);
		((ImageView)this.findViewById(R.id.qaChecked)).setVisibility(View.GONE);		
	}
	
	private void bindControls() {	    
		// A stored value other than the two known names leaves both icons hidden.
		String pdnService=SettingsDal.getPdnService();
		if(pdnService.equals("PDNProd"))
			((ImageView)this.findViewById(R.id.prodChecked)).setVisibility(View.VISIBLE);
		else if(pdnService.equals("PDNQA"))
			((ImageView)this.findViewById(R.id.qaChecked)).setVisibility(View.VISIBLE);			
	}

	private void registerListeners()
	{	
		((ImageButton)this.findViewById(R.id.CancelButton)).setOnClickListener(this.backListener);
		((RelativeLayout)this.findViewById(R.id.prodLayout)).setOnClickListener(this.prodListener);
		((RelativeLayout)this.findViewById(R.id.qaLayout)).setOnClickListener(this.qaListener);
	}
	
	View.OnClickListener backListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			finish();	
		}
	};
	
	View.OnClickListener prodListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setValue(prod);			
		}
	};
	
	View.OnClickListener qaListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setValue(qa);
		}
	};
	
	private void setValue(int value)
	{
		String pdnService="";
		// QA turns PDN debug on and production turns it off; any other value stores an empty name
		// and leaves the debug flag unchanged.
		if(value==prod){
			PDN.setDebug(false);
			Logger.log("PDN.setDebug(false)", 0);
			pdnService="PDNProd";
		} else if(value==qa){
			PDN.setDebug(true);
			Logger.log("PDN.setDebug(true)", 0);
			pdnService="PDNQA";
		}
		
		SettingsDal.setPdnService(pdnService);	
		
		// Hiding both icons first removes the previous choice's check before the new one is shown.
		clearCheckIcons();
		bindControls();		
	}
}
