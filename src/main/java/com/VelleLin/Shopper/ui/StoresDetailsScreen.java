/*
 * Shows one store record held in shopLocalStore and lets the user view it, edit its name and
 * address, save, remove or recover it, and start actions such as calling, directions, custom or
 * shared aisle ordering, and matching the store against searched stores. onCreate loads the store
 * from the intent, either as a serialized object or by id through ShopDal, then builds the screen
 * through setLabelText, refreshUIVisibility, setAllListeners, bindControls and reconfigUI, and
 * starts a details fetch for stores that qualify. storesDetailsMode switches the layout between
 * view and edit. Most action buttons first call switchToNormalMode, so pending edits are saved, or
 * the action is stopped when the save fails. Background results (the details fetch, location
 * fixes, store mapping broadcasts) reach the UI through the hRefresh handler or by replacing
 * shopLocalStore, and results of launched screens come back in onActivityResult, keyed by request
 * code.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.VelleLin.Shopper.ListScreen;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.DialogLikeActivityListener;
import com.VelleLin.Shopper.listeners.MapStoreHelperListener;
import com.VelleLin.Shopper.listeners.PopupGoldMemberItemPhotoListener;
import com.VelleLin.Shopper.listeners.RemoveStoreListener;
import com.VelleLin.Shopper.managers.DialogLikeActivityHelper;
import com.VelleLin.Shopper.managers.DontSleepManagerMapActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.FakeCellWithIcon;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.MapStorePicker;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.webservice.GetStoreDetailsServiceCall;
import com.VelleLin.Shopper.webservice.requests.GetStoreDetailsRequest;
import com.VelleLin.pdn.PDNStoresAisleResultManager;
import com.VelleLin.pdn.common.PDNStores;
import com.VelleLin.pdn.listeners.PDNStoresAisleListener;
import com.VelleLin.pdn.ui.PDNStoresAisleOrderActivity;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.flurry.android.FlurryAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one store in shopLocalStore for the whole life of the screen; the static instance field
 * points at the live screen from onCreate until its own onDestroy.
 */
public class StoresDetailsScreen extends DontSleepManagerMapActivity { 

	/**
	 * Dialog ids for onCreateDialog. showDialog picks the case by id, so 0, 104 and 121 must stay
	 * distinct.
	 */
	private static final int DIALOG_GOOGLE_MAPS_NOT_ON_DEVICE = 0;
	/**
	 * Message codes that hRefresh.handleMessage switches on through msg.what. Each code picks one
	 * case, so the values must stay distinct from each other.
	 */
	public static final int refreshCompleteUI = 85;
	private static final int showNoMappingMatchesPopup = 93;
	private static final int hideProgressDialog = 94;
	private static final int showServerErrorDialog = 89;

	public static final int showProblemGettingLocation = 88;
	public static final int reconfigUI = 90;
	/**
	 * Passed to startLocationReceiving as the wait limit of each location request.
	 */
	protected static final long timeoutInterval = 30000;
	protected static final int INFO_PROBLEM_GETTING_LOCATION = 104;
	protected static final int INFO_PROBLEM_STORE_LOCATION = 121;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. The store picker uses
	 * the literal 202, so new codes must avoid 202 as well as 120 to 125.
	 */
	protected static final int EDIT_LOCATION_REQUEST_ID = 120;
	protected static final int GET_AISLE_ORDER_REQUEST_ID = 122;
	protected static final int GET_GOLD_FROM_AISLE_ORDER_REQUEST_ID = 123;
	private static final int GET_SAVED_ORDERS_PERMISSION_REQUEST_CODE = 124;

	/**
	 * Values of storesDetailsMode: 0 shows lytNormalDetails and 1 shows lytEditDetails.
	 */
	protected static final int STORES_DETAILS_VIEW_MODE = 0;
	protected static final int STORES_DETAILS_EDIT_MODE = 1;

	
	/**
	 * The store on display. onCreate sets it and updateUIAfterStoreMapping replaces it with a
	 * fresh copy from ShopDal; almost every method dereferences it, assuming onCreate found a
	 * store.
	 */
	private ShopLocalStore shopLocalStore = null;
	protected int storesDetailsMode = STORES_DETAILS_VIEW_MODE;
	/**
	 * The running details task, kept so cancelStoreDetailsCall can stop it. getStoreDetailsCall
	 * cancels the old one before it starts a new one, so at most one runs per screen.
	 */
	private GetStoreDetailsServiceCall getStoreDetailsServiceCall = null;
	/**
	 * Set true by the Allow button of the directions popup before a location fetch.
	 * gpsLocationInvokeListener reads it and clears it, and uses it to choose between opening
	 * directions and saving the fix as the store location.
	 */
	private boolean isDirections = false;
	private String hash = UUID.randomUUID().toString();
	/**
	 * Created lazily in startSelectStore and reused for later matches; onDestroy unregisters it
	 * and drops it.
	 */
	private MapStorePicker mapStorePicker = null;
	public static final int setPositionOnMap = 92;
	/**
	 * Registered in onCreate and unregistered in onDestroy. The calls must stay paired, because
	 * Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered.
	 */
	private StoreUpdatedReceiver storeUpdatedReceiver = new StoreUpdatedReceiver(); 
	private static final int MATCH_TO_STORE_PERMISSION_REQUEST_CODE = 125;

	
	/**
	 * Created the first time an aisle order preview is blocked, and cleared once the
	 * GET_GOLD_FROM_AISLE_ORDER_REQUEST_ID result arrives.
	 */
	private DialogLikeActivityHelper dialogLikeActivityHelper = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before any findViewById, because every layout method below looks up views in
        // this layout.
        this.setContentView(R.layout.stores_details_screen);

	   	// The extras must be present. The store comes either as a serialized object under
	   	// "ShopLocalStore" or, failing that, by its int id; getInt returns 0 when the id key is
	   	// missing too.
	   	Bundle extras = getIntent().getExtras();
	   	shopLocalStore = (ShopLocalStore)extras.getSerializable("ShopLocalStore");
	   	if (shopLocalStore == null) {
	   	    int shopId = extras.getInt("ShopLocalStoreId");
	   	    shopLocalStore = ShopDal.getShopByID(shopId);
	   	}
	   	// Defaults to false. bindControls reads it to show the switch-store button and hide the
	   	// add/remove layout.
	   	selectMode = extras.getBoolean("selectMode", false);

	   	// The store must be loaded before these calls, because each of them reads shopLocalStore.
	   	// setAllListeners picks the add/remove listener from the store's state at this moment
	   	// only.
	   	this.setLabelText();
	   	this.refreshUIVisibility();

	   	this.setAllListeners();
	   	this.bindControls();
	   	this.reconfigUI();
	   	
	   	// Published before the details fetch starts, so getInstance returns this screen while the
	   	// fetch is running.
	   	instance = StoresDetailsScreen.this;
	   	getStoreDetailsCall();
		
		Handler h=new Handler();
		// The Handler is created on the main thread, so checkApiVersion runs there about 100 ms
		// after onCreate returns.
		h.postDelayed(new Runnable(){ public void run() {checkApiVersion();} }, 100);
		

		// Registered last, once the screen is fully bound, because the receiver's callback
		// rebuilds the UI.
		registerReceiver();
		PDNStores.uploadOrders();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The pending details call is cancelled so its success callback cannot refresh a destroyed
    	// screen. The instance reference is cleared only while it still points at this screen, so
    	// a newer StoresDetailsScreen that was created first keeps its reference.
    	this.cleanUpMemory();
    	if (mapStorePicker != null) mapStorePicker.unregisterReceiver();
    	mapStorePicker = null;
    	cancelStoreDetailsCall();
    	destroyReceiver();
    	if (instance == this) {
    		instance = null;
    	}
    }
    
	@Override
	protected void onStart()
	{
	   super.onStart();

	   // Opens an analytics session that onStop closes, so each start/stop pair counts as one
	   // session.
	   FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());	   
	}
    
    @Override
    protected void onResume() {
        super.onResume();

        setPositionOnMap();
	   	// Rebinds the labels on every return to the screen, so changes made to shopLocalStore
	   	// while another screen was on top, such as a new location from EditLocationScreen, show
	   	// up.
	   	this.bindControls();
    }

    @Override
    protected void onStop() {
        super.onStop();

		FlurryAgent.onEndSession(this);
    }
    
    @Override
    public void onBackPressed() {
    	// In edit mode, back tries to save and go back to view mode while staying on the screen.
    	// When the name is empty, the save fails, an alert is shown, and the screen stays in edit
    	// mode.
    	if(storesDetailsMode == STORES_DETAILS_EDIT_MODE) {
    		switchToNormalMode();
    	}
    	else {
    		FlurryAgent.onEvent("BACK_FROM_STORE_DETAILS");
    		super.onBackPressed();
    	}
    }
    private void processBackAction(){}

    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // setup static singleton
    public static StoresDetailsScreen getInstance() {
         // Returns the live screen, or null when none exists or the last one was destroyed.
         return instance;
    }
    /**
     * Static reference set in onCreate and cleared in onDestroy. Holding it outside that window
     * would keep a destroyed activity in memory.
     */
    public static StoresDetailsScreen instance = null;
	//////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	public Dialog onCreateDialog(int id) {
		// Builds one of three OK-only alerts by id. An unknown id, or an exception while building,
		// yields null. Managed dialogs are built once per id and then reused by showDialog.
		Dialog dialog = null;
		try {
	        switch(id)
	        {
		        case DIALOG_GOOGLE_MAPS_NOT_ON_DEVICE:
		        	dialog = getAlertDialog(getResources().getString(R.string.errorNoGoogleMapsSupport));
		            break;
		            
		        case INFO_PROBLEM_GETTING_LOCATION:
		        	dialog = getAlertDialog(getResources().getString(R.string.messageLocationCannotRetreive));

		            break;
		            
		        case INFO_PROBLEM_STORE_LOCATION:
		        	dialog = getAlertDialog(getResources().getString(R.string.messageStoreHasNotLocation));

		            break;
		            
	        }
 
		} catch(Exception e) {
		}
		return dialog;
	}

	private Dialog getAlertDialog(String alertMessage) {
		// Builds a full-screen, untitled custom alert with only the right button shown. Its OK
		// cancels the dialog, and setCancelable lets back close it as well.
		final Dialog dialog = new Dialog(StoresDetailsScreen.this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(alertMessage);			        		
		title.setText("");
		Button leftButton = (Button) dialog.findViewById(R.id.left_button);
		Button rightButton = (Button) dialog.findViewById(R.id.right_button);
		leftButton.setVisibility(View.GONE);
		rightButton.setText(getResources().getString(R.string.okButton));
		
		rightButton.setOnClickListener(new View.OnClickListener()
		{
		   public void onClick(View view) 
		   {
			   dialog.cancel();
		   }
		});		
		return dialog;
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
 		// Items are added on every call, and the ids 0 to 2 given by populateMenu are the ones
 		// applyMenuChoice switches on.
 		populateMenu(menu); 
 		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Returns true when applyMenuChoice handled the item; otherwise the superclass gets a
    	// chance to handle it.
    	return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
		
	public boolean applyMenuChoice(MenuItem item) {
		
        // Cases 0, 1 and 2 are the item ids added in populateMenu, so the two methods must change
        // together. Any other id returns false.
        switch (item.getItemId())
        {
            case 0:
        		FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORE_DETAILS_SCREEN");
        		showHomeScreen();
        		return true;
            case 1:
        		FlurryAgent.onEvent("CCS_FROM_STORE_DETAILS_SCREEN");
            	Intent intent = new Intent();
				intent.setClass(StoresDetailsScreen.this, ContactSupportMockActivity.class);
                startActivity(intent);
            	return true;
          
            case 2:
        		FlurryAgent.onEvent("INFO_FROM_STORE_DETAILS_SCREEN");
        		showInfo();
        		return true;
          
        }
        return false;
	}
	
	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(StoresDetailsScreen.this, HomeScreen.class);
		    // CLEAR_TOP brings an existing HomeScreen forward and finishes the activities above
		    // it, this one included, instead of stacking a new copy.
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void populateMenu(Menu menu) {
        // Qwerty mode makes the alphabetic shortcuts h, c and i work from a hardware keyboard.
        menu.setQwertyMode(true);
        
        // Group, item id and order are all the same number. The id is what applyMenuChoice
        // matches.
        MenuItem mnu1 = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
        mnu1.setAlphabeticShortcut('h');
        mnu1.setIcon(getResources().getDrawable(R.drawable.menu_home));

        MenuItem mnu2 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
        mnu2.setAlphabeticShortcut('c');
        mnu2.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

        MenuItem mnu3 = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
        mnu3.setAlphabeticShortcut('i');
        mnu3.setIcon(getResources().getDrawable(R.drawable.menu_info));
        
	}
	
    private void showInfo() {

    	// A popup is not attached to a window that is closing.
    	if (this.isFinishing())
			return;

        String infoText = getResources().getString(R.string.info_store_details_screen);

    	InfoPopupManager infoLayer = new InfoPopupManager();
    	infoLayer.popupInit(StoresDetailsScreen.this, 1, infoText);
    	infoLayer.popupShow();
    }	


	
    
	/**
	 * Builds the same OK-only alert as getAlertDialog, but is not used by onCreateDialog.
	 */
	private Dialog getDialog(String alertMessage) {
		final Dialog dialog = new Dialog(StoresDetailsScreen.this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(alertMessage);			        		
		title.setText("");
		Button leftButton = (Button) dialog.findViewById(R.id.left_button);
		Button rightButton = (Button) dialog.findViewById(R.id.right_button);
		leftButton.setVisibility(View.GONE);
		rightButton.setText(getResources().getString(R.string.okButton));
		
		rightButton.setOnClickListener(new View.OnClickListener()
		{
		   public void onClick(View view) 
		   {
			   dialog.cancel();
		   }
		});		
		return dialog;
	}

	

    
    
    // ====== service calls ==============================================================

	private void getStoreDetailsCall() {

	    try {
	    	// Only a store whose source equals "google", ignoring case, and that has a non-empty
	    	// source id gets a details fetch. Any other store skips the call without logging.
	    	if ((shopLocalStore != null) && (shopLocalStore.getStoreSourceId() != null) && (shopLocalStore.getStoreSourceId().length() > 0) && (shopLocalStore.getStoreSource() != null) && (shopLocalStore.getStoreSource().equalsIgnoreCase("google"))) {
	        	
	        	// Stops any earlier fetch, so two responses cannot update the same store.
	        	cancelStoreDetailsCall();

	        	getStoreDetailsServiceCall = new GetStoreDetailsServiceCall(new InvokeListener(){
	    			public void onCallSuccess(long radarPingId, Object object) {
	    				
	    				ShopLocalStore updateShopLocalStore = (ShopLocalStore) object;
	    				// Merges the fetched fields into the same object the screen holds, so
	    				// bindControls and reconfigUI see them without reloading from ShopDal.
	    				shopLocalStore.updateWithMissingStoreDetails(updateShopLocalStore);

	    				// Goes through hRefresh so that setLabelText, refreshUIVisibility,
	    				// bindControls and reconfigUI run on the handler's main-thread looper.
	    				hRefresh.sendEmptyMessage(refreshCompleteUI);
	    				
	    			}
	    			// Failure and cancel leave the stored details as they are, and the user is not
	    			// told.
	    			public void onCallNotSuccess(long radarPingId, String errorDescription) {
	    			}
	    			public void onCancel() {
	    			}
	    		});
	    		
	    		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
	    		// executor lets this fetch run alongside other AsyncTasks.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
	    			getStoreDetailsServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  new GetStoreDetailsRequest(shopLocalStore));
	    		} else { 
	    			getStoreDetailsServiceCall.execute(new GetStoreDetailsRequest(shopLocalStore));
	    		}
	    	}
	        
		} catch (Exception e) {
			Logger.log("StoreDetailsScreen.getStoreDetailsCall() " + e.getLocalizedMessage(), 1);
		}  

	}	
	

	private void cancelStoreDetailsCall() {

		if (getStoreDetailsServiceCall != null) {
			try {
				// cancel(true) may interrupt the running task. The field is cleared so a later
				// call starts fresh; with no task running this does nothing.
				getStoreDetailsServiceCall.cancel(true);
				getStoreDetailsServiceCall = null;
				
			} catch (Exception e) {
				Logger.log("StoreDetailsScreen.cancelStoreDetailsCall() " + e.getLocalizedMessage(), 1);
			}  
		}

	}	

    
	
	
	// ===== layout methods ===================================================================
	
    private void setLabelText() {
    	TextView storeDetailsText = (TextView)findViewById(R.id.TopTextInfo);
    	String name = getResources().getString(R.string.storeDetailsLabel);
    	storeDetailsText.setText(name); 
    }
    

    private void checkApiVersion() {
    	int apiLevel = Build.VERSION.SDK_INT;
	}
    

    
	protected void reconfigUI() {
		// Views for the current-location cell and the Directions button, whose state depends on
		// whether the store has coordinates.
		FakeCellWithIcon AddRemoveThisStoreButton = (FakeCellWithIcon)findViewById(R.id.useCurrentLocationBtn);
		View DirectionsButton = findViewById(R.id.DirectionsButton);

		// A store with coordinates gets the Directions button and, for sources other than
		// ShopLocal, Bing, GroceryServer and Google, the edit-location listener. A store without
		// coordinates gets the locate listener, which saves the device's current position as the
		// store's.
		if(shopLocalStore.hasCoordinates()) {
			DirectionsButton.setVisibility(View.VISIBLE);
			String storeSource = shopLocalStore.getStoreSource();
			
			if ((storeSource != null) && (storeSource.equalsIgnoreCase("ShopLocal") || storeSource.equalsIgnoreCase("Bing") || storeSource.equalsIgnoreCase("GroceryServer") || storeSource.equalsIgnoreCase("Google"))) {
				AddRemoveThisStoreButton.setVisibility(View.GONE);
			} else {
				AddRemoveThisStoreButton.setVisibility(View.GONE);
				AddRemoveThisStoreButton.setTitleText(getString(R.string.editLocation));
				AddRemoveThisStoreButton.setOnClickListener(editLocationListener);
			}
			
		} else {
			DirectionsButton.setVisibility(View.GONE);
			AddRemoveThisStoreButton.setVisibility(View.GONE);
			AddRemoveThisStoreButton.setTitleText(getString(R.string.useCurrentLocation));
			AddRemoveThisStoreButton.setOnClickListener(locateStoreListener);
		}
		
		TextView defaultStoreNoAisleSharingMessage = (TextView)findViewById(R.id.defaultStoreNoAisleSharingMessage);
		defaultStoreNoAisleSharingMessage.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
		
		View getAisleOrderButton = findViewById(R.id.GetAisleOrderButton);
		View mapToStoreSearchButton = findViewById(R.id.MapToStoreSearchButton);
		
		View storeDisclaimer = findViewById(R.id.storeDisclaimer);

		
		// A store that is not the default store shows the aisle order and match buttons. If it
		// came from a search it shows the disclaimer; otherwise it shows the no-sharing message.
		// The default store hides both buttons and shows only the message.
		if (shopLocalStore != null && !shopLocalStore.isDefaultStore()) {
			getAisleOrderButton.setVisibility(View.VISIBLE);
			mapToStoreSearchButton.setVisibility(View.VISIBLE);

			if (shopLocalStore.isStoreFromSearch()) {
				defaultStoreNoAisleSharingMessage.setVisibility(View.GONE);
				storeDisclaimer.setVisibility(View.VISIBLE);
			} else {
				defaultStoreNoAisleSharingMessage.setVisibility(View.VISIBLE);
				storeDisclaimer.setVisibility(View.GONE);
			}

		} else {
			getAisleOrderButton.setVisibility(View.GONE);
			mapToStoreSearchButton.setVisibility(View.GONE);

			defaultStoreNoAisleSharingMessage.setVisibility(View.VISIBLE);
			
			storeDisclaimer.setVisibility(View.GONE);
		}
		
	}
	
	private int dpToPixels(float dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts with the screen density and truncates. For example, 16 dp at density 2.0 gives
        // 32 px, and 10.3 dp at 1.5 gives 15 px after the cast drops .45.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	protected void refreshUIVisibility() {
		TextView Name = (TextView)findViewById(R.id.StoreNameLabel);

		EditText editName = (EditText)findViewById(R.id.StoreNameField);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		View lytNormal = findViewById(R.id.lytNormalDetails);
		
		View lytEdit = findViewById(R.id.lytEditDetails);
		
		// View mode hides the keyboard and shows the retailer name, falling back to the store name
		// when the retailer name is null or empty. Edit mode copies the store into the edit fields
		// and opens the keyboard on the name.
		if(storesDetailsMode == STORES_DETAILS_VIEW_MODE) {
			
			imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
			
			String name = shopLocalStore.getRetailerName();
			if (name == null || name.equals("") || name.length() == 0) {
				name = shopLocalStore.getStoreName();
			}
			Name.setText(name);
			
			lytNormal.setVisibility(View.VISIBLE);
			lytEdit.setVisibility(View.GONE);
			
			
		} else if(storesDetailsMode == STORES_DETAILS_EDIT_MODE) {
			if(editName != null){
				String name = shopLocalStore.getRetailerName();
				if (name == null || name.equals("") || name.length() == 0) {
					name = shopLocalStore.getStoreName();
				}
				editName.setText(name);
				editName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));

				// The field must have focus before showSoftInput, because the input method only
				// opens for a focused view.
				editName.requestFocus(0);
				imm.showSoftInput(editName, 0);
			}
			
			//address, city, state, zipcode, phone
			
			EditText address = (EditText)findViewById(R.id.StoreAddressField);
			if(address != null){
				// Address, zip code and phone are written only when the store has them, so an
				// absent value leaves whatever text the field already held. City and state are
				// always written.
				if(shopLocalStore.hasAddress()) {
					address.setText(shopLocalStore.getStoreAddress());
				}
				address.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
			}

			EditText city = (EditText)findViewById(R.id.StoreCityField);
			if(city != null){
				city.setText(shopLocalStore.getCity());
				city.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
			}

			EditText state = (EditText)findViewById(R.id.StoreStateField);
			if(state != null){
				state.setText(shopLocalStore.getState());
				state.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
			}
			
			EditText zipCode = (EditText)findViewById(R.id.StoreZipCodeField);
			if(zipCode != null){
				if(shopLocalStore.hasZipCode()) {
					zipCode.setText(shopLocalStore.getZipCode());
				}
				zipCode.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
			}
			
			EditText phoneNumber = (EditText)findViewById(R.id.StorePhoneNumberField);
			if(phoneNumber != null){
				if(shopLocalStore.hasPhoneNumber()) {
					phoneNumber.setText(shopLocalStore.getPhoneNumber());
				}
				phoneNumber.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
			}
			// Swaps the two layouts only after the fields are filled, so the edit layout never
			// appears half populated.
			lytNormal.setVisibility(View.GONE);
			lytEdit.setVisibility(View.VISIBLE);
		
		}
		
	}
	
	protected boolean updateStoreDetails() {
		EditText editName = (EditText)findViewById(R.id.StoreNameField);
		if(editName != null){
			// Checks the raw text. An empty name shows an alert, keeps edit mode by returning
			// false, and nothing is saved.
			if ((editName.getText() == null) || (editName.getText().toString().length() <= 0)) {
				final Dialog dialog = new Dialog(StoresDetailsScreen.this, R.style.full_screen_dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.custom_alert_dialog);
				TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
				TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
				String msg = getResources().getString(R.string.empty_store_name_field);
				text.setText(msg);			        		
				title.setText("");
				Button leftButton = (Button) dialog.findViewById(R.id.left_button);
				Button rightButton = (Button) dialog.findViewById(R.id.right_button);
				leftButton.setVisibility(View.GONE);
				rightButton.setText(getResources().getString(R.string.okButton));
				
				rightButton.setOnClickListener(new View.OnClickListener()
				{
				   public void onClick(View view) 
				   {
					   dialog.cancel();
				   }
				});		
				dialog.show();
				
				return false;
			} else {
	        	String storeName = editName.getText().toString().trim();
	        	// Trims the name and collapses runs of spaces into one. For example, "  Corner
	        	// Shop " becomes "Corner Shop". Tabs and other whitespace inside the name are
	        	// kept.
	        	storeName = storeName.replaceAll(" +", " ");
				
				shopLocalStore.setRetailerName(storeName);

				//address, city, state, zipCode, phone number
				
				EditText address = (EditText)findViewById(R.id.StoreAddressField);
				// Each remaining field is trimmed and stored even when it is empty, so clearing a
				// field in the editor clears the value on the store.
				if((address != null)  && (address.getText() != null)) {
					shopLocalStore.setStoreAddress(address.getText().toString().trim());
				}
				
				EditText city = (EditText)findViewById(R.id.StoreCityField);
				if((city != null) && (city.getText() != null)) {
					shopLocalStore.setCity(city.getText().toString().trim());
				}

				EditText state = (EditText)findViewById(R.id.StoreStateField);
				if((state != null) && (state.getText() != null)) {
					shopLocalStore.setState(state.getText().toString().trim());
				}
				
				EditText zipCode = (EditText)findViewById(R.id.StoreZipCodeField);
				if((zipCode != null) && (zipCode.getText() != null)) {
					shopLocalStore.setZipCode(zipCode.getText().toString().trim());
				}

				EditText phoneNumber = (EditText)findViewById(R.id.StorePhoneNumberField);
				if((phoneNumber != null) && (phoneNumber.getText() != null)) {
					shopLocalStore.setPhoneNumber(phoneNumber.getText().toString().trim());
				}
				
				FlurryAgent.onEvent("UPDATE_STORE");

				// Saves the edited store right away. Callers then only switch the layout back.
				ShopDal.updateShop(shopLocalStore);
				
				return true;
			}
		}

		// Reached only when the name field is missing from the layout; that counts as a failed
		// save.
		return false;
		
	}
	
	private void switchToEditMode() {
		// Only leaves view mode, so repeated taps on Edit do not refill the fields and overwrite
		// what the user typed.
		if(storesDetailsMode == STORES_DETAILS_VIEW_MODE) {
			storesDetailsMode = STORES_DETAILS_EDIT_MODE;
			refreshUIVisibility();
		}
	}

	
	private boolean switchToNormalMode() {
		boolean bSuccess = true;
		// Outside edit mode this returns true without saving, so callers go ahead at once. In edit
		// mode the save result decides both the mode switch and whether the caller's action runs.
		if(storesDetailsMode == STORES_DETAILS_EDIT_MODE) {
			bSuccess = updateStoreDetails();
			if(bSuccess) {
				storesDetailsMode = STORES_DETAILS_VIEW_MODE;
				// Rebinds the labels from the saved store before swapping the layout back, so the
				// view mode shows the edited values.
				bindControls();
				refreshUIVisibility();
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.StoreNameField)).getWindowToken(), 0);
			}
		}
		return bSuccess;
	}

	// ===== listener methods ============================================================
	
	private void setAllListeners() {
		ImageButton cancelButton = (ImageButton)findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancelListener);
		
		View callThisStoreButton = findViewById(R.id.CallThisStoreButton);
		callThisStoreButton.setOnClickListener(callThisStoreListener);
		
		View editButton = findViewById(R.id.EditButton);
		editButton.setOnClickListener(editStoreListener);
		
		ImageButton switchStoreButton = (ImageButton)findViewById(R.id.SwitchStoreButton);
		switchStoreButton.setOnClickListener(switchStoreListener);
		
		View directionsButton = findViewById(R.id.DirectionsButton);
		directionsButton.setOnClickListener(directionsListener);

        View customAisleButton = findViewById(R.id.CustomAisleButton);
        customAisleButton.setOnClickListener(customAisleListener);

        ImageButton contextMenu = (ImageButton)findViewById(R.id.contextButton);
        contextMenu.setOnClickListener(contextMenuListener);
        
        View aisleOrderButton = findViewById(R.id.GetAisleOrderButton);
        aisleOrderButton.setOnClickListener(getAisleOrderListener);

        View mapToStoreSearchButton = findViewById(R.id.MapToStoreSearchButton);
        mapToStoreSearchButton.setOnClickListener(mapToStoreSearchListener);
		
        View directionsShopHereButton = findViewById(R.id.shopHereButton);
        directionsShopHereButton.setOnClickListener(shopHereListener);
        
        LinearLayout mapViewClick = (LinearLayout)findViewById(R.id.mapLayout);
        mapViewClick.setOnClickListener(mapViewClickListener);

        // the default store has no add/remove action
        if(!shopLocalStore.isDefaultStore()) {
	        View addRemoveThisStoreButton = findViewById(R.id.AddRemoveThisStoreButton);
	        if(shopLocalStore.getId() > 0) {
		        if(shopLocalStore.isDeletedStore()) {
		        	addRemoveThisStoreButton.setOnClickListener(recoverThisStoreListener);		        	
		        } else {
		        	addRemoveThisStoreButton.setOnClickListener(removeThisStoreListener);
		        }
	        } else {
		        addRemoveThisStoreButton.setOnClickListener(addThisStoreListener);
	        }
        }
	}

	View.OnClickListener switchStoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
    		FlurryAgent.onEvent("SWITCH_THIS_STORE");

			try {
				Intent intent = new Intent();
				intent.setClass(StoresDetailsScreen.this, StoresMainScreen.class);
				Bundle extras = new Bundle();
				extras.putBoolean("selectMode", true);
				intent.putExtras(extras);
				
				// Opens the store list in select mode with request code 202. onActivityResult
				// closes this screen when a different store is picked.
				startActivityForResult(intent, 202);
				
			} catch (Exception e) {
				Logger.log("ListItemsScreen.setStoreListener error " + e.getMessage(), 1);
			}
			
		}
	};
	
	View.OnClickListener removeThisStoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens a confirmation dialog first; the store is removed only through
			// removeStoreListener.
			showRemoveStoreAlertDialog();

		}
	};	
	
	View.OnClickListener recoverThisStoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
    		FlurryAgent.onEvent("RECOVER_THIS_STORE");

			// Recovers the store and closes the screen, so the caller's list shows its new state.
			ShopDal.recoverStore(shopLocalStore);
			StoresDetailsScreen.this.finish();

		}
	};	
	

	View.OnClickListener addThisStoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Users who are not premium cannot save a store from a search. Everyone else gets it
			// saved and this screen closes with RESULT_OK and an empty intent.
			if (isUnsavedStoreFromSearchAndNewUser()) {
				openGoldMembershipPopup(getResources().getString(R.string.savingStoresStoreDetailsPopup));
			} else {
				addThisStore();
				Intent intent = new Intent();
			    setResult(Activity.RESULT_OK, intent);
	
				StoresDetailsScreen.this.finish();
			}
		}
	};	

	View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Goes through onBackPressed so the edit-mode save runs before the screen can close.
			StoresDetailsScreen.this.onBackPressed();

		}
	};	
	
	View.OnClickListener locateStoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			locateStore();
		}
	};
	
	View.OnClickListener editLocationListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("EDIT_LOCATION_OF_STORE");

			// Pending edits are saved first, and the map editor opens only if that save succeeded.
			if (switchToNormalMode()) {
				editLocationOnMap();
			}
		
		}
	};
	
	View.OnClickListener viewLocationListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("VIEW_LOCATION_OF_STORE");
			locateThisStore();
		
		}
	};
	
	View.OnClickListener directionsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("GET_DIRECTIONS_TO_STORE");
			
			// Locale.US keeps '.' as the decimal separator in %f on every device locale. For
			// example 40.7128 becomes "40.712800". z=16 sets the map zoom. The name is encoded all
			// but its spaces, so an '&' or '#' in it cannot cut off the coordinates.
			String url = String.format(Locale.US, "http://maps.google.com/maps?q=%s@%f,%f&z=16", Uri.encode(shopLocalStore.getStoreName(), " "), shopLocalStore.getLatitude(), shopLocalStore.getLongitude());
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	};
	
	View.OnClickListener customAisleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The store is saved before switching modes, so the catalog screen receives a store
			// that already exists in ShopDal.
			if (isUnsavedStoreFromSearchAndNewUser()) {
				openGoldMembershipPopup(getResources().getString(R.string.savingStoresStoreDetailsPopup));
			} else {
				FlurryAgent.onEvent("GO_TO_CUSTOM_AISLE_ORDER");
				
				addThisStore();
				
				if (switchToNormalMode()) {
					showCustomAisleOrder();
				}
			}
		}
	};
	
	View.OnClickListener callThisStoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Same gate and save as the other action buttons. callThisStore then does nothing for
			// a store without a phone number.
			if (isUnsavedStoreFromSearchAndNewUser()) {
				openGoldMembershipPopup(getResources().getString(R.string.savingStoresStoreDetailsPopup));
			} else {
				FlurryAgent.onEvent("CALL_THIS_STORE");

				addThisStore();
				
				if (switchToNormalMode()) {
					callThisStore();
				}	
			}
			
		}
	};
	
	View.OnClickListener mapViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the map area saves any edits and opens the full map screen, which needs the
			// store to have coordinates.
			if (switchToNormalMode()) {
				locateThisStore();	
			}
		}
	};
	
	
	
	View.OnClickListener editStoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("EDIT_THIS_STORE");

			switchToEditMode();
			
		}
	};
	
	View.OnClickListener showStoreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			addThisStore();

			showStoreOnMap();
		}
	};	
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openOptionsMenu();
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_STORES_DETAILS_SCREEN");
		}
	};
	
	View.OnClickListener getAisleOrderListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses a wider gate than the other buttons. Users who are not premium are blocked for
			// every custom store and for unsaved search stores. Allowed users go through a
			// fine-location permission step, and the flow continues in onActivityResult with
			// GET_SAVED_ORDERS_PERMISSION_REQUEST_CODE.
			if (isCustomStoreAndNewUser()) {
				openGoldMembershipPopup(getResources().getString(R.string.savingStoresStoreDetailsPopup));
			} else {
				addThisStore();
				
				if (switchToNormalMode()) {
					requestFineLocationPermissionWithCode(GET_SAVED_ORDERS_PERMISSION_REQUEST_CODE);
				}
			}
		}
	};
	
	View.OnClickListener mapToStoreSearchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The gate depends only on the user's tier, not on the store. After permission is
			// granted, onActivityResult runs matchStoreWithOriginal.
			if (!SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
				openGoldMembershipPopup(getResources().getString(R.string.savingStoresStoreDetailsPopup));
			} else {
				addThisStore();
				
				if (switchToNormalMode()) {
					requestFineLocationPermissionWithCode(MATCH_TO_STORE_PERMISSION_REQUEST_CODE);
				}
			}
		}
	};
	
	View.OnClickListener shopHereListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (isUnsavedStoreFromSearchAndNewUser()) {
				openGoldMembershipPopup(getResources().getString(R.string.savingStoresStoreDetailsPopup));
			} else {
				addThisStore();
				
				if (switchToNormalMode()) {
					showListScreen();
				}
			}
		}
	};
	
	/**
	 * Created during construction on the main thread, so every message runs on the UI thread. This
	 * makes it the route by which background callbacks change views.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				// Repeats onCreate's UI setup except the listeners, so it picks up fields merged
				// in by the details fetch or a reloaded store.
				case refreshCompleteUI :
					StoresDetailsScreen.this.setLabelText();
					StoresDetailsScreen.this.refreshUIVisibility();
				   	StoresDetailsScreen.this.bindControls();
					reconfigUI();

					break;	
					
				case showProblemGettingLocation: 
					showProblemGettingLocation();
					break;
					
				case reconfigUI:
					StoresDetailsScreen.this.reconfigUI();
					break;
					
				case showServerErrorDialog:
					showServerErrorDialog();
					break;
					
				case showNoMappingMatchesPopup:
					showNoMappingMatchesPopup();
					break;
					
				case hideProgressDialog:
					hideProgressDialog();
					break;
					
			}
						
 		}

		
	};
	
	
	// ===== location manager methods ============================================================
	
	InvokeListener gpsLocationInvokeListener = new InvokeListener() { 
		// On a fix: if isDirections is set, it is cleared and directions open from the current
		// position. Otherwise the fix is saved as the store's location and the UI is reconfigured.
		@Override 
		public void onCallSuccess(long radarPingId, Object object) {
			hideProgressDialog();
			
			if(isDirections) {
				isDirections = false;
				getDirections();
			}
			else {
				setCurrentLocation();
    			// Posted through the handler rather than called directly, because this callback
    			// may arrive off the UI thread.
    			hRefresh.sendEmptyMessage(StoresDetailsScreen.reconfigUI);
    			setPositionOnMap();				
			}
		}
		@Override
		public void onCallNotSuccess(long radarPingId, String errorDescription) {
			hideProgressDialog();
			// Falls back to the last known fix. Only when none exists is the location problem
			// dialog shown.
			if(setLocationToLastKnown()) {
    			hRefresh.sendEmptyMessage(reconfigUI);
			} else {
				hRefresh.sendEmptyMessage(showProblemGettingLocation); 
			}
		} 
		@Override
		public void onCancel() {
			// Cancel only removes the spinner; the store keeps its old location.
			hideProgressDialog();
		}
	};
	
	
    /**
     * Created by getShopperLocation or setLocationToLastKnown, and dropped after a fix is consumed
     * by setCurrentLocation or getDirections.
     */
    protected ShopperLocationManager shopperLocationManager;
	/**
	 * At most one spinner is shown at a time: showProgressDialog creates it only when this is
	 * null, and hideProgressDialog clears it.
	 */
	protected ProgressDialog progressDialog;
	protected boolean selectMode;
	private PDNStoresAisleListener pdnStoresAisleListener = new PDNStoresAisleListener() {
		
		@Override
		public void onTryingToShowPreview() {
			// When aisle ordering is not allowed, a preview attempt opens a purchase confirmation
			// screen, and a positive answer opens the purchases screen. The helper is reused until
			// GET_GOLD_FROM_AISLE_ORDER_REQUEST_ID comes back.
			boolean isFunctionalityAllowInsideTheActivity = ShopperUtilities.isStoresAisleOrderFunctionalityAllowed();

			if (!isFunctionalityAllowInsideTheActivity) {
				if (dialogLikeActivityHelper == null) {
					dialogLikeActivityHelper = new DialogLikeActivityHelper(StoresDetailsScreen.this, new DialogLikeActivityListener() {
						
						@Override
						public void onPositiveButtonPressed() {
							StoresDetailsScreen.this.openPurchasesScreen();
						}
						
						@Override
						public void onNegativeButtonPressed() {
						}
					});
				}
				Intent startActivity = dialogLikeActivityHelper.generateOpenIntentForGoldPurchasesConfirmation();
				
				startActivityForResult(startActivity, GET_GOLD_FROM_AISLE_ORDER_REQUEST_ID);
			}
		}
	};
	
	
	private void getShopperLocation() {
		try {
			// A new manager is made for each request. The listener is attached before receiving
			// starts, so no result can arrive without a listener.
			shopperLocationManager = new ShopperLocationManager(this);
			shopperLocationManager.invokeListenerFinished(gpsLocationInvokeListener);
			shopperLocationManager.startLocationReceiving(timeoutInterval);
		} catch (Exception e) {
			Logger.log("StoreSearchScreen.getShopperLocation() error " + e.getMessage(), 1);

			hideProgressDialog();

			showProblemGettingLocation();
		}
	}
	
    protected void updateStoreLocation(double longitude, double latitude) {
		// Longitude comes first in this signature, and every caller here passes it first. The
		// change is saved to ShopDal at once.
		shopLocalStore.setLongitude(longitude);
		shopLocalStore.setLatitude(latitude);
		
		ShopDal.updateShop(shopLocalStore);
		
	}

    
    protected void setCurrentLocation() {
    	if (shopperLocationManager != null) {
    		try {
	        	// Reads the fix, saves it as the store's location, stops updates, and drops the
	        	// manager. If anything throws, for example on a null fix, the exception is
	        	// swallowed, the store is unchanged, and the manager is kept.
	        	Location l = shopperLocationManager.getCurrentLocation();
	        	double longitude = l.getLongitude();
	        	double latitude = l.getLatitude();
	
	        	updateStoreLocation(longitude, latitude);

	        	shopperLocationManager.stopLocationReceiving();
	        	shopperLocationManager = null;
	        
    		} catch(Exception e) {
    			
    		}
    	}
    }

    protected boolean setLocationToLastKnown() {
    // Creates a manager on the application context if none exists. Returns false when the device
    // has no last known fix, and true after saving one.
    if(shopperLocationManager == null)
        	shopperLocationManager = new ShopperLocationManager(ShopperApp.getContext());
    	Location l = shopperLocationManager.getLastKnown();
    	if(l != null) {
    		double longitude = l.getLongitude();
    		double latitude = l.getLatitude();
    		
    		updateStoreLocation(longitude, latitude);
    		return true;
    	}
    	
    	return false;
    }
	
	
	private void locateStore() {
		FlurryAgent.onEvent("LOCATE_THIS_STORE");
		try {
			// The keyboard is closed before the spinner appears. A failure while starting shows
			// the location problem dialog instead of leaving the spinner up.
			hideSoftKeyboard();
			FlurryAgent.onEvent("SET_CURRENT_LOCATION_TO_CUSTOM_STORE");

			showProgressDialog(getResources().getString(R.string.message_retrieve_location_in_progress));
			getShopperLocation();		

		} catch (Exception e) {
			Logger.log("StoreSearchScreen.searchNearMeListener() error " + e.getMessage(), 1);

			hideProgressDialog();

			showProblemGettingLocation(); 
		}
	}
	
	private void requestFineLocationPermissionWithCode(int requestCode) {
		Intent permissionIntent = new Intent();
		permissionIntent.setClass(this, PermissionRequestMockActivity.class);
		Bundle b = new Bundle();
		// Permission is asked through PermissionRequestMockActivity, and a RESULT_OK from it,
		// matched in onActivityResult by request code, means the flow can continue.
		b.putString("permission_to_request", "android.permission.ACCESS_FINE_LOCATION");
		permissionIntent.putExtras(b);
		startActivityForResult(permissionIntent, requestCode);
	}
	
	/**
	 * Opens LoginSelectionScreen with "GoToLogin" set and the subscription flag passed on.
	 */
	private void showSelectionLoginScreen(boolean isGoldSubscription) {
		try {
			Intent intent = new Intent();
			intent.putExtra("GoToLogin", true); 
			intent.putExtra("goldSubscription", isGoldSubscription);
			intent.setClass(this, LoginSelectionScreen.class);
			startActivity(intent);
			
		} catch(Exception e) {
			Logger.log(getClass().getSimpleName() + ".showSelectionLoginScreen() Exception: " + e.getMessage(), 1);
		}
	}


	
	private void showStoresAisleOrder() {
		// For a store that is not the default store there are three paths. A google store without
		// an external id only triggers updateExternalSourceIDs. A store that is not from google is
		// mapped through matchStoreBasic(true). Any other store opens the aisle order screen.
		if (shopLocalStore != null && !shopLocalStore.isDefaultStore()) {
			if(ShopDal.isGoogleStoreWithoutExternalID(shopLocalStore)) {
				ShopDal.updateExternalSourceIDs();
			}

			else if (ShopDal.isNotGoogleStore(shopLocalStore)) {
				matchStoreBasic(true);
			} else {
				try {
					// The listener is registered before the screen opens and removed in
					// onActivityResult for GET_AISLE_ORDER_REQUEST_ID, whatever the result.
					PDNStoresAisleResultManager.getInstance().setListener(pdnStoresAisleListener);
					PDNStoresAisleResultManager.getInstance().setAllowShowPreview(ShopperUtilities.isStoresAisleOrderFunctionalityAllowed());
					
					FlurryAgent.onEvent("GET_AISLE_ORDER");

					Intent i = new Intent();
					i.setClass(StoresDetailsScreen.this, PDNStoresAisleOrderActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("input_store_parameter", shopLocalStore.toPDNStore());
					i.putExtras(b);
					
					startActivityForResult(i, GET_AISLE_ORDER_REQUEST_ID);			
				} catch (Exception e) {
					Logger.log(getClass().getSimpleName() + ".showStoresAisleOrder() Exception: " + e.getMessage(), 1);
				}
			}
		}
	}
	
	private void startSelectStore(double longitude, double latitude, boolean shouldMap) {
		
		if (mapStorePicker == null) {
			mapStorePicker = new MapStorePicker(this);
		}
		// The listener is replaced on each call. On success the screen refreshes with
		// shopLocalStore, whose id matches by definition, and any pending store aisles are
		// uploaded.
		mapStorePicker.setMapStorePickerListener(new MapStoreHelperListener() {
			
			@Override
			public void pdnMapStoreHelperDidSucceedForStore(ShopLocalStore toBeMapped,
					ArrayList<ShopLocalStore> stores) {
				updateUIAfterStoreMapping(shopLocalStore);
				ShopDal.uploadStoresAislesIfNeeded();
			}
			
			@Override
			public void pdnMapStoreHelperDidFinish() {
			}
			
			@Override
			public void pdnMapStoreHelperDidFailForStore(ShopLocalStore toBeMapped,
					Exception e) {
			}
			
			@Override
			public void pdnMapStoreHelperDidCancel() {
			}
		});
		
		mapStorePicker.mapStore(shopLocalStore, shouldMap);
	}
	
	private void matchStoreBasic(boolean shouldMap) {
		startSelectStore(shopLocalStore.getLongitude(), shopLocalStore.getLatitude(), shouldMap);
	}
	
	private void matchStoreWithOriginal() {
		// Uses the store's original coordinates when it has them, otherwise its current ones, and
		// passes shouldMap false in both cases.
		if (shopLocalStore.hasOriginalCoordinates()) {
			startSelectStore(shopLocalStore.getOriginalLongitude(), shopLocalStore.getOriginalLatitude(), false);
		} else {
			matchStoreBasic(false);
		}
	}
	
	private void showNoMappingMatchesPopup() {
		if (this.isFinishing())
			return;

		String infoText = getResources().getString(R.string.storeMappingNoResults);

		InfoPopupManager infoLayer = new InfoPopupManager();
		infoLayer.popupInit(StoresDetailsScreen.this, 1, infoText);
		infoLayer.popupShow();

	}
	
	private void showServerErrorDialog() {
		if (this.isFinishing())
			return;

		String infoText = getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection);
		
		InfoPopupManager infoLayer = new InfoPopupManager();
		infoLayer.popupInit(StoresDetailsScreen.this, 1, infoText);
		infoLayer.popupShow();
        
	}
	
	@Override
	protected void openGoldMembershipPopup(String listname) {
		if (this.isFinishing())
			return;

		String infoText = null;

		FlurryAgent.onEvent("SHOW_GOLD_MEMBER_POPUP");
		
		if (listname == null) {
			infoText = getResources().getString(R.string.goldMembershipItemPhotoPopupText);
		} else {
			infoText = String.format(getResources().getString(R.string.goldMembershipPartialPopupText), listname);
		}

    	InfoPopupManager infoLayer = new InfoPopupManager();
    	infoLayer.popupInit(StoresDetailsScreen.this, 12, infoText);
		infoLayer.setPopupGoldMemberItemPhotoListener(popupGoldMemberItemPhotoListener);
		infoLayer.popupShow(); 
	     
	}
	
	protected void openPurchasesScreen() {
   		try{ 
      		FlurryAgent.onEvent("GOLD_PURCHASE_FROM_STORE_DETAILS_SCREEN");

   			Intent intent = new Intent();
   			intent.setClass(StoresDetailsScreen.this, PurchasesScreen.class);
   			// Asks PurchasesScreen to start the purchase flow as soon as it opens.
   			intent.putExtra("start_purchase_automatically", true);
	  		startActivity(intent);  

	  	} catch (Exception e) {
	      	Logger.log(getClass().getSimpleName() + ".openPurchasesScreen() Exception: ", 1);
	    }		
	}


   // delegates --------------------------------------------------------------------------------

	public ShopLocalStore addThisStore() {
		// Returns ShopDal's record for the store, inserting it if needed. Action buttons call this
		// before leaving the screen so the next screen finds the store saved.
		return ShopDal.getOrInsertShop(shopLocalStore);
	}
	
	
	PopupGoldMemberItemPhotoListener popupGoldMemberItemPhotoListener = new PopupGoldMemberItemPhotoListener() {
			
		@Override
		public void continueGoldMember() {
			openPurchasesScreen();
		}
			
		@Override
		public void cancelGoldMember() {
		}
	};
	
	private void showListScreen() {
		try {
			
			Bundle extras = new Bundle();
			// Tells ListScreen that it was opened from store details.
			extras.putBoolean("isFromStoresDetailsScreen", true);
			
			Intent intent = new Intent();
			intent.setClass(StoresDetailsScreen.this, ListScreen.class);
			intent.putExtras(extras);
			startActivity(intent);
			
		} catch(Exception e) {
    		Logger.log("StoresDetailsScreen.showListScreen Exception" + e.getMessage(), 1);
		}
		
	}
	
	protected void editLocationOnMap() {
		try {
			FlurryAgent.onEvent("EDIT_LOCATION_FOR_CUSTOM_STORE");

			Intent intent = new Intent();
			intent.setClass(this, EditLocationScreen.class);
			Bundle b = new Bundle();
			if (shopLocalStore != null) {
				// Sends the retailer name and current coordinates. The edited position comes back
				// under request code EDIT_LOCATION_REQUEST_ID.
				b.putString("name", shopLocalStore.getRetailerName());
				b.putDouble("latitude", shopLocalStore.getLatitude());
				b.putDouble("longitude", shopLocalStore.getLongitude());
			}
			intent.putExtras(b);
			startActivityForResult(intent, EDIT_LOCATION_REQUEST_ID);			
		} catch (Exception e) {
			// Any failure to start the editor is reported with the maps-not-on-device dialog.
			showDialog(DIALOG_GOOGLE_MAPS_NOT_ON_DEVICE); 
		
			Logger.log("StoreDetailsScreen.locateThisStore() error " + e.getMessage(), 1);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == EDIT_LOCATION_REQUEST_ID) {
			if (resultCode == Activity.RESULT_OK) {
				// Missing extras default to 0. Longitude is passed first to match
				// updateStoreLocation.
				updateStoreLocation(data.getDoubleExtra("longitude", 0), data.getDoubleExtra("latitude", 0));
			}
		} else if (requestCode == 202) {
			if (resultCode == Activity.RESULT_OK) {
				final long storeId = data.getLongExtra("storeId", 0);
				// The screen closes only when a different store was picked, and passes its id to
				// its own caller. For example, with current id 7, picking 7 keeps the screen open,
				// while picking 9 finishes it with storeId 9. A missing id reads as 0.
				if (shopLocalStore.getId() != storeId) {
					Intent intent = new Intent();
					intent.putExtra("storeId", storeId);
				    setResult(Activity.RESULT_OK, intent);

					StoresDetailsScreen.this.finish();
				}
			}
		} else if (requestCode == GET_AISLE_ORDER_REQUEST_ID) {
			// Removed before any check, so the aisle result manager does not keep calling a
			// listener on this screen after its screen has closed.
			PDNStoresAisleResultManager.getInstance().removeListener(pdnStoresAisleListener);
			
			if (resultCode == Activity.RESULT_OK) {

				// Checked again on return. When the feature is not allowed, the chosen order is
				// not applied and the gold popup is shown instead.
				boolean isFunctionalityAllowInsideTheActivity = ShopperUtilities.isStoresAisleOrderFunctionalityAllowed();

				if (isFunctionalityAllowInsideTheActivity) {
					Bundle extras = data.getExtras();
					
					FlurryAgent.onEvent("AISLE_ORDER_SELECTED");
					
					if (extras != null && extras.containsKey("output_store_aisles_parameter") && shopLocalStore != null) {
						Serializable outputSerializable = extras.getSerializable("output_store_aisles_parameter");
						
						// The extra is applied as the new aisle order only when it is an
						// ArrayList. The elements are assumed to be strings without being checked.
						if (outputSerializable != null && outputSerializable instanceof ArrayList<?>) {
							@SuppressWarnings("unchecked")
							ArrayList<String> newAisleOrderList = (ArrayList<String>)outputSerializable;
							
							shopLocalStore.updateAisleOrder(newAisleOrderList);
						}
					}
				} else {
					openGoldMembershipPopup(getResources().getString(R.string.sharedAisleOrdersPopup));
				}
				
			} else {
				FlurryAgent.onEvent("AISLE_ORDER_CANCELED");
			}
		} else if (requestCode == GET_GOLD_FROM_AISLE_ORDER_REQUEST_ID) {
			if (dialogLikeActivityHelper != null) {
				// Lets the helper finish its own flow before it is dropped; the next blocked
				// preview creates a new one.
				dialogLikeActivityHelper.onFinished();
				
				dialogLikeActivityHelper = null;
			}
		} else if (requestCode == GET_SAVED_ORDERS_PERMISSION_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				showStoresAisleOrder();	
			}
		} else if (requestCode == MATCH_TO_STORE_PERMISSION_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				matchStoreWithOriginal();
			}
		}
	}

	public void cleanUpMemory() {
		

	}
	
	private void showProgressDialog(String message) {
		
		// A second call while a spinner is showing keeps the first one and its message.
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(StoresDetailsScreen.this, "", message, true);
			
		}
	}

	
	private void hideProgressDialog() {
		try {
			// With no spinner showing, this only clears the field.
			if(progressDialog != null)
				progressDialog.cancel();
			progressDialog = null;

		} catch(Exception e) {
			Logger.log("AddStoreScreen.hideProgressDialog() error " + e.getMessage(), 1);
		}
		
	}
	
	
	protected void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the name field's window token, which belongs to the whole window, so any open
		// keyboard closes.
		imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.StoreNameField)).getWindowToken(), 0);
	}
	


	
    private void bindControls() {
	   	TextView storeName = (TextView)findViewById(R.id.StoreNameLabel);
	   	// The name view is looked up first, but nothing is bound when there is no store.
	   	if (shopLocalStore == null) return;

	   	
	   	String addressStr = "";
	   	if(storeName != null) {
	   		storeName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
			String name = shopLocalStore.getRetailerName();
			if (name == null || name.equals("") || name.length() == 0) {
				name = shopLocalStore.getStoreName();
			}
	   		storeName.setText(name);
	   	}

	   	// Joins the parts with ", " and then drops the trailing two characters. For example, "12
	   	// Main St" and "Springfield, IL" become "12 Main St, Springfield, IL". With no parts the
	   	// string stays empty, its length of 0 is at most 2, and the address row is hidden.
	   	if(shopLocalStore.hasAddress()) {	
	   		addressStr += shopLocalStore.getStoreAddress() + ", ";
	   	} 
	   	if(shopLocalStore.hasFullCityState()) {
	   		addressStr += shopLocalStore.getFullCityState() + ", ";
	   	}
	   	
	   	if(addressStr == null || addressStr.trim().length() <= 2) {
   			findViewById(R.id.AddressLayout).setVisibility(View.GONE);
	   	}
	   	else {
		   	addressStr = addressStr.substring(0, addressStr.length() - 2);
	   		findViewById(R.id.AddressLayout).setVisibility(View.VISIBLE);
			TextView address = (TextView)findViewById(R.id.AddressLabel);
			if(address != null){
				address.setText(addressStr);
				address.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
				
			}
	   	}
	   	
		FakeCellWithIcon addRemoveShopLocalStoreImageButton = (FakeCellWithIcon)findViewById(R.id.AddRemoveThisStoreButton);
	   	View addRemoveShopLocalStoreImageLayout = findViewById(R.id.AddRemoveThisStoreLayout);
	   	
	   	ImageButton changeShopLocalStoreImageButton = (ImageButton)findViewById(R.id.SwitchStoreButton);
	   	ImageButton editButton = (ImageButton)findViewById(R.id.EditButton);
	   	FakeCellWithIcon phoneNumberButton = (FakeCellWithIcon)findViewById(R.id.CallThisStoreButton);

	   	View customAisleBtn = findViewById(R.id.CustomAisleButton);

	   	// The phone row and the call button are shown or hidden together, so the call action is
	   	// never offered without a number.
	   	if(shopLocalStore.hasPhoneNumber()) {	
	   		LinearLayout phoneNumberLayout = (LinearLayout)findViewById(R.id.PhoneNumberLayout);
	   		phoneNumberLayout.setVisibility(View.VISIBLE);
	   		phoneNumberButton.setVisibility(View.VISIBLE);
	   		
	   		TextView phoneNumber = (TextView)findViewById(R.id.PhoneNumberLabel);
	   		if(phoneNumber != null){
	   			phoneNumber.setText(shopLocalStore.getPhoneNumber());	   		
	   			phoneNumber.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
	   		}
	   	}
	   	else {
	   		LinearLayout phoneNumberLayout = (LinearLayout)findViewById(R.id.PhoneNumberLayout);
	   		phoneNumberLayout.setVisibility(View.GONE);
	   		phoneNumberButton.setVisibility(View.GONE);
	   	}
	   	
	   
	   	// The add/remove button's icon and title follow the store's state: deleted saved stores
	   	// get recover, other saved stores get remove, and unsaved stores (id 0) get save. The
	   	// default store hides the whole layout and the edit button. Every branch except a deleted
	   	// store shows the custom aisle button.
	   	if(!shopLocalStore.isDefaultStore()){
		    if(shopLocalStore.getId() > 0){
		    	if(shopLocalStore.isDeletedStore()) {
		        	addRemoveShopLocalStoreImageButton.setIconResourceId(R.drawable.store_edit_recover);
		        	addRemoveShopLocalStoreImageButton.setTitleText(getString(R.string.recoverThisStore));
		    	} else {
		            editButton.setVisibility(View.VISIBLE);
		            
		        	addRemoveShopLocalStoreImageButton.setIconResourceId(R.drawable.store_edit_removestore);
		        	addRemoveShopLocalStoreImageButton.setTitleText(getString(R.string.removeThisStore));
		        	customAisleBtn.setVisibility(View.VISIBLE);
		    	}
		    } else {
		    	editButton.setVisibility(View.GONE);
		    	
	        	addRemoveShopLocalStoreImageButton.setIconResourceId(R.drawable.store_edit_savestore);
	        	addRemoveShopLocalStoreImageButton.setTitleText(getString(R.string.saveToMyStores));
	        	customAisleBtn.setVisibility(View.VISIBLE);
		    }		    	
	   	}
	   	else {
	    	editButton.setVisibility(View.GONE);
	    	addRemoveShopLocalStoreImageLayout.setVisibility(View.GONE);
            customAisleBtn.setVisibility(View.VISIBLE);
	   	}
	   	
	   	// Select mode shows the switch button and always hides the add/remove layout, whatever the
	   	// store's state.
	   	if(selectMode) {
	   		changeShopLocalStoreImageButton.setVisibility(View.VISIBLE);
	   		addRemoveShopLocalStoreImageLayout.setVisibility(View.GONE);
	   	}
	   	else {
	   		changeShopLocalStoreImageButton.setVisibility(View.GONE);
   			if(!shopLocalStore.isDefaultStore()) {
   				addRemoveShopLocalStoreImageLayout.setVisibility(View.VISIBLE);
   			}
	   	}

	   	// An unsaved store that ShopDal already contains does not offer saving again.
	   	if (shopLocalStore.getId() == 0) {
	   		if (ShopDal.containsStore(shopLocalStore)) {
	   			addRemoveShopLocalStoreImageLayout.setVisibility(View.GONE);
	            customAisleBtn.setVisibility(View.VISIBLE);
	   		}
	   	}

	   	
		TextView disclaimer = (TextView)findViewById(R.id.storeDisclaimer);
		disclaimer.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
		
		FakeCellWithIcon directionsShopHereButton = (FakeCellWithIcon)findViewById(R.id.shopHereButton);
		FakeCellWithIcon getAisleOrderButton = (FakeCellWithIcon)findViewById(R.id.GetAisleOrderButton);
		FakeCellWithIcon mapToStoreSearchButton = (FakeCellWithIcon)findViewById(R.id.MapToStoreSearchButton);
		FakeCellWithIcon addCustomAisleButton = (FakeCellWithIcon)findViewById(R.id.CustomAisleButton);

		// Every action cell first gets the supporter badge or a transparent icon from the
		// unsaved-search-store gate. The aisle order and match cells are then reset by their own
		// subscription checks, so their icons depend only on those flags.
		int rightResourceIcon = android.R.color.transparent;

		if (isUnsavedStoreFromSearchAndNewUser()) {
			rightResourceIcon = R.drawable.supporter_badge;
		}
		directionsShopHereButton.setRightIconResourceId(rightResourceIcon);
        getAisleOrderButton.setRightIconResourceId(rightResourceIcon);
        mapToStoreSearchButton.setRightIconResourceId(rightResourceIcon);
        addCustomAisleButton.setRightIconResourceId(rightResourceIcon);
        phoneNumberButton.setRightIconResourceId(rightResourceIcon);
        addRemoveShopLocalStoreImageButton.setRightIconResourceId(rightResourceIcon);
        
        if (SettingsDal.getIsSubscribedUser()) {
        	getAisleOrderButton.setRightIconResourceId(android.R.color.transparent);
        } else {
            getAisleOrderButton.setRightIconResourceId(R.drawable.supporter_badge);
        } 
        
        if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
        	mapToStoreSearchButton.setRightIconResourceId(android.R.color.transparent);
        } else {
        	mapToStoreSearchButton.setRightIconResourceId(R.drawable.supporter_badge);
        }
	}
	
	
    private void showCustomAisleOrder() {
		try {
			Intent intent = new Intent();
			intent.setClass(StoresDetailsScreen.this, CatalogScreen.class);
			Bundle extras = new Bundle();
			extras.putBoolean("isFromStoresDetailsScreen", true);
			
			// Passes the store itself so the catalog screen can build its custom aisle order.
			extras.putSerializable("ShopLocalStore", shopLocalStore);
			intent.putExtras(extras);
			startActivity(intent);
			
		} catch(Exception e) {
    		Logger.log("StoresDetailsScreen.showCatalogScreen Exception" + e.getMessage(), 1);
		}
		
	} 	
	
	private void callThisStore() {
		if(shopLocalStore == null) return;
	
		if (!shopLocalStore.hasPhoneNumber()) return;
	
		try {
			// ACTION_DIAL only fills in the dialer and does not place the call, so no call
			// permission is needed.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopLocalStore.getPhoneNumber())));
	
		} catch (Exception e) {
			Logger.log("StoreDetailsScreen.callThisStore() error " + e.getMessage(), 1);
		}
	}
	
	private void setPositionOnMap() {
    	try {
    		// Returns when there is no store or it has no coordinates; any exception is logged.
    		if(shopLocalStore == null || !shopLocalStore.hasCoordinates()) return;

    	} catch (Exception e) {
     		Logger.log("GoogleMapsScreen.setPositionOnMap() error " + e.getMessage(), 1);
    	}  
    }	
	
	/**
	 * Needs a store with coordinates. A failure to open the map screen shows the
	 * maps-not-on-device dialog.
	 */
	private void locateThisStore() {
		if(shopLocalStore == null) return;
	    
		if (!shopLocalStore.hasCoordinates()) return;
	
		try {
			Intent intent = new Intent();
			intent.setClass(this, GoogleMapsScreen.class);
	       	Bundle b = new Bundle();
	    	b.putSerializable("ShopLocalStore", shopLocalStore);
	       	intent.putExtras(b);
			startActivity(intent);

		} catch (Exception e) {
			showDialog(DIALOG_GOOGLE_MAPS_NOT_ON_DEVICE); 
		
			Logger.log("StoreDetailsScreen.locateThisStore() error " + e.getMessage(), 1);
		}
		
	}
	
	private void showProblemGettingLocation() { 
		// Shown as a managed dialog, so it is built once through onCreateDialog and reused.
		showDialog(INFO_PROBLEM_GETTING_LOCATION);
	}
	

	
	
	
	private void showStoreOnMap() {
		if (shopLocalStore.hasCoordinates()) {
			Double lat = shopLocalStore.getLatitude();
			Double lon = shopLocalStore.getLongitude();
		    
	    	// Concatenating Double values uses Double.toString, which always writes '.' as the
	    	// decimal point. For example, q=40.7128,-74.006 with zoom level 12.
	    	startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + lat + "," + lon + "&z=12")));
		} else {
			showProblemStoreLocation();
		}
	}
	

	private void getDirections() {
		if (shopLocalStore.hasCoordinates()) {
			// Needs shopperLocationManager to be non-null. It is reached only from the fix
			// callback, after getShopperLocation has created the manager. The manager is then
			// stopped and dropped.
			Location l = shopperLocationManager.getCurrentLocation();
			Double myLat = l.getLatitude();
			Double myLon = l.getLongitude();
			shopperLocationManager.stopLocationReceiving();
			shopperLocationManager = null;

			Double storeLat = shopLocalStore.getLatitude();
			Double storeLon = shopLocalStore.getLongitude();
			// Builds a route from the current fix to the store. For example, saddr=40.71,-74.0 and
			// daddr=40.75,-73.98 open directions between those two points.
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + myLat + "," + myLon + "&daddr=" + storeLat + "," + storeLon)));
		} else {
			showProblemStoreLocation();
		}
	}


	public void showDirectionsPopup(final Activity activity) {
	    LinearLayout viewGroup = (LinearLayout) activity.findViewById(R.id.popup_directions);
	    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		
	    // Inflates the popup layout and shows it full screen at the center. setBackgroundDrawable
	    // lets a focusable PopupWindow close on back or on a touch outside it.
	    final View layout = layoutInflater.inflate(R.layout.popup_directions, viewGroup);
	   
	    final PopupWindow popup = new PopupWindow(activity);
	    popup.setContentView(layout);
	    popup.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
	    popup.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
	    popup.setFocusable(true);
	    popup.setBackgroundDrawable(new BitmapDrawable());
	    popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
	    
	    TextView textMessage = (TextView) layout.findViewById(R.id.popup_text);
	    textMessage.setText(getResources().getString(R.string.directions_message));
	    
	    Button btnAllow = (Button) layout.findViewById(R.id.popup_allow_button);
	    Button btnDontAllow = (Button) layout.findViewById(R.id.popup_dont_allow_button);
	    
	    btnAllow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A failure to dismiss is sent as an analytics event and does not stop the flow
				// that follows.
				try {
					popup.dismiss();
		        	  
				} catch (Exception e) {
					Map<String, String> FlurryParameters = new HashMap<String, String>();
					FlurryParameters.put("Name", "PopupCrash");
					FlurryParameters.put("id", "41");
					FlurryParameters.put("Error", e.getLocalizedMessage());
					FlurryAgent.onEvent("CRASH_BACK_TRACE", FlurryParameters);  
		        }
				
				
			    try {
			    	// Set before the fetch, so the fix callback opens directions instead of saving
			    	// the location. It is cleared again if starting the fetch fails.
			    	isDirections = true;
					hideSoftKeyboard();
					FlurryAgent.onEvent("SET_CURRENT_LOCATION_TO_CUSTOM_STORE");

					showProgressDialog(getResources().getString(R.string.message_retrieve_location_in_progress));
					getShopperLocation();		

				} catch (Exception e) {
			    	isDirections = false;

					Logger.log("StoreSearchScreen.searchNearMeListener() error " + e.getMessage(), 1);

					hideProgressDialog();

					showProblemGettingLocation(); 
				}			
			}
		});
	    
	    btnDontAllow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	try {
		    		popup.dismiss();
		    		
				} catch (Exception e) {
					Map<String, String> FlurryParameters = new HashMap<String, String>();
					FlurryParameters.put("Name", "PopupCrash");
					FlurryParameters.put("id", "41");
					FlurryParameters.put("Error", e.getLocalizedMessage());
					FlurryAgent.onEvent("CRASH_BACK_TRACE", FlurryParameters);  
		        }
		    	
		    	// Declining to use the current position sends the user to place the store by hand
		    	// on the map.
		    	editLocationOnMap();
			}
		});
	}
	
	private void showProblemStoreLocation() { 
		showDialog(INFO_PROBLEM_STORE_LOCATION);
	}

	protected void showRemoveStoreAlertDialog() {
		
		InfoPopupManager infoPopupManager = new InfoPopupManager();
		// The remove listener is attached after the dialog is built; only its onRemoveStore
		// deletes the store.
		infoPopupManager.removeStoreAlertDialog(this, shopLocalStore);
		infoPopupManager.setRemoveStoreListener(removeStoreListener);
	}
	
	RemoveStoreListener removeStoreListener = new RemoveStoreListener() {
		
		@Override
		public void onRemoveStore(ShopLocalStore store) {
			removeStore();
		}
	};
	
	
	private void removeStore() {
		FlurryAgent.onEvent("REMOVE_THIS_STORE");

		// Deletes the store and closes the screen, since nothing is left to show.
		ShopDal.deleteShop(shopLocalStore, true);
		StoresDetailsScreen.this.finish();

	}

	private class StoreUpdatedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Three actions are registered, but only ON_STORE_MAPPED is acted on. The extra must
			// be exactly a ShopLocalStore, and subclasses are rejected by the class equality
			// check.
			if (intent.getAction().equals("com.VelleLin.Shopper.utils.ON_STORE_MAPPED")) {
				Bundle extras = intent.getExtras();
				if (extras.containsKey("store_mapped")) {
					Object object = extras.getSerializable("store_mapped");
					if (object != null && object.getClass().equals(ShopLocalStore.class)) {
						ShopLocalStore storeUpdated = (ShopLocalStore)object;
						updateUIAfterStoreMapping(storeUpdated);
						ShopDal.uploadStoresAislesIfNeeded();
					}
				}
			}
		}
		
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.VelleLin.Shopper.ui.ON_STORE_SELECTED");
		intentFilter.addAction("com.VelleLin.Shopper.ui.ON_STORE_SELECTED_FROM_SEARCH");
		intentFilter.addAction("com.VelleLin.Shopper.utils.ON_STORE_MAPPED");

		// Registers on this activity's context, so the receiver must be unregistered in onDestroy.
		registerReceiver(storeUpdatedReceiver, intentFilter); 
	}
	
	private void destroyReceiver() {
		unregisterReceiver(storeUpdatedReceiver);
	}
	
	private boolean updateUIAfterStoreMapping(ShopLocalStore storeUpdated) {
		boolean isToProcess = false;
		// Acts only when the broadcast store has the same id as the one shown. The store is then
		// reloaded from ShopDal, a full refresh is queued after 100 ms, and details are fetched
		// again. Returns whether it acted.
		if (shopLocalStore != null && shopLocalStore.getId() == storeUpdated.getId()) {
			isToProcess = true;

			shopLocalStore = ShopDal.getShopByID(storeUpdated.getId());
			
			if(hRefresh != null) {
				hRefresh.sendEmptyMessageDelayed(refreshCompleteUI, 100);
			}
			
	   		getStoreDetailsCall();

		}
		
		return isToProcess;
	}
	
	private boolean isUnsavedStoreFromSearchAndNewUser() {
		// True only when all three hold: the user is not grandfathered or premium, the store came
		// from a search, and it is unsaved (id 0).
		return (!SettingsDal.getIsGrandfathered2OrPremiumCareUser() 
				&& shopLocalStore.isStoreFromSearch()
				&& shopLocalStore.getId() == 0);
	}
	
	private boolean isCustomStoreAndNewUser() {
		// For users who are not premium this is true for every store not from a search and for
		// unsaved search stores. For example, a saved search store with id 5 gives false, and a
		// custom store gives true whatever its id.
		return (!SettingsDal.getIsGrandfathered2OrPremiumCareUser() 
				&& (!shopLocalStore.isStoreFromSearch() 
						|| (shopLocalStore.isStoreFromSearch() && shopLocalStore.getId() == 0)));
	}
	

	/**
	 * The location flows get their permission answer through onActivityResult from
	 * PermissionRequestMockActivity, not through this callback.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
	}
}
