/*
 * Shows a PDNSlyceObject in a tab host with a single Details tab run by DetailsTabActivity, and
 * lets the user add the object to a list. onCreate reads the object, an optional upcRating (-1
 * when absent) and an optional PDNButton title config, then builds the title, the tab and the
 * listeners. It also registers a receiver for title updates, which onDestroy unregisters. Adding
 * sets the object's flags, updates ImageRecognitionQueue, records stats and broadcasts
 * ON_ADD_TO_LIST when add-to-list info can be built.
 */
package com.VelleLin.pdn.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNButton;
import com.VelleLin.pdn.beans.PDNSlyceObject;
import com.VelleLin.pdn.common.ImageRecognitionQueue;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNStatsTransactionQueue;

public class PDNItemDetailsActivity extends TabActivity {


	protected final int TAB_DETAILS = 0;
	protected final int TAB_DEALS = 1;
	protected final int TAB_LOCAL = 2;
	protected final int TAB_REVIEWS = 3;
    private static final int MIDDLE_BUTTON_ID = 1000;
    /**
     * Default for upcRating when the extra is missing; it is passed on unchanged to the Details
     * tab.
     */
    private static final int noRating = -1;

	private static final String TAG = "PDNItemDetailsActivity";

	private PDNSlyceObject slyceObject;
    private int upcRating;
    
    public static final String MIDDLE_TITLE_BUTTON = "middle_title_button";
    
    private PDNButton middleTitleButton = null;
    protected ButtonUpdatedReceiver buttonUpdatedReceiver = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.item_details_layout);
        
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	slyceObject = (PDNSlyceObject)extras.getSerializable("slyceObject");
        	upcRating = extras.getInt("upcRating", noRating);

        	//See if we have a bunch of middle buttons
        	if(extras.containsKey(MIDDLE_TITLE_BUTTON)) {
        		middleTitleButton = (PDNButton) extras.getSerializable(MIDDLE_TITLE_BUTTON);
        	}
        }

        setMiddleButton();
        
        //Setup tabs
        createTabs();

        //Setup listeners
        registerListeners();
        
        buttonUpdatedReceiver = new ButtonUpdatedReceiver();
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.VelleLin.pdn.ui.PDNCameraActivity.middle_title_button_updated");
		// Only the title-update action is delivered; onDestroy unregisters this receiver.
		registerAppReceiver(buttonUpdatedReceiver,filter);
    }	

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The RECEIVER_NOT_EXPORTED flag exists from API 33 and limits delivery to this app's
		// broadcasts; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Builds one Details tab whose content is DetailsTabActivity, handing it the object, the
	 * rating and a details flag in its extras.
	 */
	protected  void createTabs() {
		Resources res = getResources();
		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);

		//Start the activity for the details tab
		Intent tab = new Intent().setClass(this, DetailsTabActivity.class);
		//Add any extras
		Bundle d = new Bundle();
		d.putBoolean("details",true);
		d.putSerializable("slyceObject", slyceObject);
		d.putInt("upcRating", upcRating);
		tab.putExtras(d);
		tabHost.addTab( tabHost.newTabSpec("Details").setIndicator(createTabView(res.getString(R.string.detailsTabTitle))).setContent(tab));
		// Selects the only tab, so its content starts at once.
		tabHost.setCurrentTab(0);
		
	}
	
	
	/**
	 * Inflates the tab header and colours its title from a state list.
	 */
	protected View createTabView(final String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tabTitle);
		// Lets the title take its parent's pressed and selected state, which the ColorStateList
		// needs in order to change colour with the tab.
		tv.setDuplicateParentStateEnabled(true);
		ColorStateList colorStateList = getResources().getColorStateList(R.color.tab_text_color);
		tv.setTextColor(colorStateList);
		tv.setText(text);
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		//Cleanup the receiver
		if( buttonUpdatedReceiver != null ) {
			unregisterReceiver(buttonUpdatedReceiver);
			// Nulled after unregistering, so the check skips any second attempt.
			buttonUpdatedReceiver = null;
		}
		super.onDestroy();
	}
	
	private void registerListeners() {
		ImageButton button;
		button = (ImageButton) findViewById(R.id.itemDetailsScreenCancelButton);
		button.setOnClickListener(cancelButton);
		
		button = (ImageButton) findViewById(R.id.itemDetailsAddButton);
		button.setOnClickListener(addButton);
	}
	
	View.OnClickListener cancelButton = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		PDNItemDetailsActivity.this.finish();
    	}
    };
    
 
    View.OnClickListener addButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Shows a short toast, then adds the item.
        	Toast.makeText(PDNItemDetailsActivity.this, "Add button has been clicked", Toast.LENGTH_SHORT).show();
        	addItemToList();
        }
    };
   
    View.OnClickListener middleButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent("com.VelleLin.pdn.common.MIDDLE_TITLE_BUTTON_PRESSED_DEFAULT");
			sendBroadcast(intent);
		}
	};
    
    /**
     * Flags the object as added this session and added to a list, pushes it to
     * ImageRecognitionQueue, records the add in PDNStatsTransactionQueue and broadcasts
     * ON_ADD_TO_LIST. The flags are set first, so both queues and toAddToListInfo see the updated
     * object.
     */
    private void addItemToList() {
    	//Set the session added flag
    	slyceObject.setSessionAddedFlag(true);
    	//Set the added to list flag
    	slyceObject.setAddedToListFlag(true);
    	//Update the object in the recognition queue
    	ImageRecognitionQueue.getInstance().upgradeObjectAndStatus(slyceObject);
    	//Create the PDNAddToListInfo object
    	PDNAddToListInfo addToListInfo = slyceObject.toAddToListInfo();
    	// Stats are recorded even when no add-to-list info could be built.
    	PDNStatsTransactionQueue.getInstance().doRegisterAddToList(slyceObject);
    	
        // Without add-to-list info, no broadcast is sent.
        if(addToListInfo != null) {
            //Send the Add to List intent
           	Bundle extras = new Bundle();
        	extras.putSerializable("add_to_list_info", addToListInfo);
        	Intent intent = new Intent("com.VelleLin.pdn.common.ON_ADD_TO_LIST");
        	intent.putExtras(extras);
        	sendBroadcast(intent);
        }  
    	
    }
    
    /**
     * Rebuilds the centred title in this screen's top bar; with no config it falls back to the
     * emptyResultScreenTitle text in bold black 19 sp.
     */
    private void setMiddleButton() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.itemDetailsScreenTopBarLayout);
		if(layout != null) {
			
			//Remove the last button if it exists
			View oldMiddleButton = layout.findViewById(MIDDLE_BUTTON_ID);
			// Removing the view with the fixed id first keeps update broadcasts from stacking
			// titles.
			if(oldMiddleButton != null ) {
				layout.removeView(oldMiddleButton);
			}
			
			View middleTitleButtonView = null;
			if( middleTitleButton != null ) {
				middleTitleButtonView = middleTitleButton.createButton(this);
			} else {
				TextView middleTextButton = new TextView(this);
				middleTextButton.setText(R.string.emptyResultScreenTitle);
				
				middleTextButton.setTextColor(Color.BLACK);
				
				middleTextButton.setTypeface(Typeface.DEFAULT_BOLD);
				
				middleTextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19 );
				middleTitleButtonView = middleTextButton;
			}
						
			//Do the layout stuff for it 
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			middleTitleButtonView.setLayoutParams(params);
			//Really dig deep to center it
			params = (RelativeLayout.LayoutParams)middleTitleButtonView.getLayoutParams();			
			params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE); 
			middleTitleButtonView.setBackgroundColor(Color.TRANSPARENT);			
			middleTitleButtonView.setLayoutParams(params);
			// This id is what the next call looks up for removal.
			middleTitleButtonView.setId(MIDDLE_BUTTON_ID);
			middleTitleButtonView.setOnClickListener(middleButtonListener);
			layout.addView(middleTitleButtonView);
		}
	}
    
    /**
     * Replaces the title config and rebuilds the title only when the update action arrives with a
     * MIDDLE_TITLE_BUTTON extra; other broadcasts change nothing.
     */
    protected class ButtonUpdatedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("PDNItemDetailsActivityReceived button update");
			
			Bundle extras = intent.getExtras();
			String action = intent.getAction();
			if(extras != null && action.equals("com.VelleLin.pdn.ui.PDNCameraActivity.middle_title_button_updated")) {
				//Extract middle button config
				if(extras.containsKey(MIDDLE_TITLE_BUTTON)) {
					middleTitleButton = (PDNButton) extras.getSerializable(MIDDLE_TITLE_BUTTON);
					setMiddleButton();
				}
			}
		}
	}
}
