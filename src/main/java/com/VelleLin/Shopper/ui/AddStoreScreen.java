/*
 * Builds a custom store from a form with a name, address, city, state, zip and phone number plus a
 * latitude and longitude, then saves it through ShopDal. The coordinates start at 0 and come from
 * one of three sources: a ShopperLocationManager fix, the device's last known location if that fix
 * fails, or EditLocationScreen through onActivityResult. Once a location is set, reconfigureUI
 * turns the same "use current location" cell into an "edit location" button. The location failure
 * path sends its UI work through the hRefresh Handler. Saving trims the name, rejects an empty one
 * with a dialog, and finishes the activity after ShopDal.addShop.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerMapActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.FakeCellWithIcon;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.flurry.android.FlurryAgent;

/**
 * AddStoreScreen is used to create a custom store (name, address and location)
 */
public class AddStoreScreen extends DontSleepManagerMapActivity {
	
	/**
	 * The request code passed to startActivityForResult for EditLocationScreen, and checked again
	 * in onActivityResult.
	 */
	protected static final int EDIT_LOCATION_REQUEST_ID = 120;
	
	/**
	 * Message codes for hRefresh, matched in handleMessage.
	 */
	public final static int reconfigUI = 90;
	public static final int showProblemGettingLocation = 88;
	public final static int setPositionOnMap = 92;
	
	/**
	 * Passed as the timeout to ShopperLocationManager.startLocationReceiving.
	 */
	protected static final long timeoutInterval = 30000;
	
	/**
	 * Dialog ids given to showDialog and built in onCreateDialog.
	 */
	protected static final int INFO_STORENAME_NOT_ENTERED = 102;
	protected static final int INFO_PROBLEM_GETTING_LOCATION = 104;
	protected static final int DIALOG_GOOGLE_MAPS_NOT_ON_DEVICE = 106;
	
	/**
	 * Kept equal to the name field's text by storeNameTextWatcher. addStore reads the field itself
	 * rather than this copy.
	 */
	protected String storeName;
	
	/**
	 * Both coordinates stay 0 until a location source sets them, and addStore saves whatever
	 * values they hold at that point.
	 */
	protected double latitude;
	protected double longitude;
	
	protected ProgressDialog progressDialog;
	protected ShopperLocationManager shopperLocationManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_store_screen);
		configureUI();
		setAllListeners();
		setPredefinedData();
		setFonts();
	}
	
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates it, here
	 * the activity's, so messages sent from callbacks run there.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case showProblemGettingLocation:
				showProblemGettingLocation();
				break;
			case reconfigUI:
				reconfigureUI();
				break;
			case setPositionOnMap:
				setPositionOnMap();
				break;
			}
		}
	};
	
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
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as the user backing out of EditLocationScreen, leaves the current
		// coordinates unchanged; an extra that is missing reads as 0.
		if((requestCode == EDIT_LOCATION_REQUEST_ID) && (resultCode == RESULT_OK)) {			
			latitude = data.getDoubleExtra("latitude", 0);
			longitude = data.getDoubleExtra("longitude", 0);
        }
	}	
	
	 /** Provides a hook for populating your menu. */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 populateMenu(menu);	 
		 return (super.onCreateOptionsMenu(menu));
	 }

	/** Provides a hook for menu item selection. */
	 @Override public boolean onOptionsItemSelected(MenuItem item) {
		 return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	 }
	 
	 /**
	  * The ids 0, 1 and 2 here must match those given to menu.add in populateMenu, otherwise items
	  * fall through and return false.
	  */
	 public boolean applyMenuChoice(MenuItem item) {
		 switch(item.getItemId()) {
		 case 0:
			 showHomeScreen();
			 return true;
		 case 1:
			 Intent intent = new Intent();
			 intent.setClass(this, ContactSupportMockActivity.class);
			 startActivity(intent);
			 return true;
		 case 2:
			 showInfo();
			 return true;
		 }
		 return false;
	 }

	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			// CLEAR_TOP together with NEW_TASK takes the user back to HomeScreen and removes the
			// activities stacked above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	 
	private void populateMenu(Menu menu) {
		 menu.setQwertyMode(true);

		 // The group, id and order are all equal for each item, and the id is what applyMenuChoice
		 // switches on.
		 MenuItem menuItem1 =
			 menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
		 menuItem1.setAlphabeticShortcut('h');
		 menuItem1.setIcon(getResources().getDrawable(R.drawable.menu_home));

		 MenuItem menuItem5 =
			 menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		 menuItem5.setAlphabeticShortcut('c');
		 menuItem5.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

		 MenuItem menuItem6 =
			 menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
		 menuItem6.setAlphabeticShortcut('i');
		 menuItem6.setIcon(getResources().getDrawable(R.drawable.menu_info));
	 }
	
	private void showInfo() {
		if(!isFinishing()) {
			String infoText = getResources().getString(R.string.info_add_custom_store_screen);
			InfoPopupManager popup = new InfoPopupManager();
			popup.popupInit(this, 1,
					infoText);
			popup.popupShow();
		}
	}
	
	/**
	 * Each of these views is dereferenced without a null check, so the layout must contain all of
	 * them.
	 */
	private void setAllListeners() {
		ImageButton cancelButton = (ImageButton)findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(cancelListener);
		ImageButton saveButton = (ImageButton)findViewById(R.id.SaveButton);
		saveButton.setOnClickListener(saveListener);
		EditText storeNameField = (EditText)findViewById(R.id.StoreNameField);
		storeNameField.addTextChangedListener(storeNameTextWatcher);
		findViewById(R.id.useCurrentLocationBtn).setOnClickListener(locateStoreListener);
		ImageButton contextMenuButton = (ImageButton)findViewById(R.id.contextButton);
		contextMenuButton.setOnClickListener(contextMenuListener);
	}
	
	/**
	 * This runs after setAllListeners, so setText also fires storeNameTextWatcher and a prefilled
	 * name reaches storeName. A missing or empty "storeName" extra leaves the field blank.
	 */
	protected void setPredefinedData() {
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			String storeTitle = extras.getString("storeName");
			if(storeTitle != null && storeTitle.length() > 0) {
				EditText storeNameField = (EditText)findViewById(R.id.StoreNameField);
				storeNameField.setText(storeTitle);
			}
		}
	}
	
	private void setFonts() {
		// Each field is null-checked and styled only if the layout contains it.
		EditText storeNameField = (EditText)findViewById(R.id.StoreNameField);
		if(storeNameField != null)			
			storeNameField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		EditText storeAddressField = (EditText)findViewById(R.id.StoreAddressField);
		if(storeAddressField != null)
			storeAddressField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		EditText storeCityField = (EditText)findViewById(R.id.StoreCityField);
		if(storeCityField != null)
			storeCityField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		EditText storeStateField = (EditText)findViewById(R.id.StoreStateField);
		if(storeStateField != null)
			storeStateField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		EditText storeZipCodeField = (EditText)findViewById(R.id.StoreZipCodeField);
		if(storeZipCodeField != null)
			storeZipCodeField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		EditText storePhoneNumberField = (EditText)findViewById(R.id.StorePhoneNumberField);
		if(storePhoneNumberField != null)
			storePhoneNumberField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
	}
	
	//------------------------------------------------------------------------------
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("BACK_TO_STORES_SCREEN");
			finish();
		}
	};
	
	View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("SAVE_STORE");
			addStore();
		}
	};
	
	TextWatcher storeNameTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// The whole current text is copied on every edit, so storeName always mirrors the
			// field.
			storeName = s.toString();
		}
	};
	
	View.OnClickListener locateStoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
		    	// The order matters: the keyboard is hidden and the progress dialog shown before
		    	// the location request starts, and the listener hides the dialog when it finishes.
		    	hideSoftKeyboard();
		    	FlurryAgent.onEvent("SET_CURRENT_LOCATION_TO_CUSTOM_STORE");
		    	showProgressDialog(getResources().getString(R.string.message_retrieve_location_in_progress));
		    	getShopperLocation();
			} catch (Exception e) {
	    		Logger.log("StoreSearchScreen.searchNearMeListener() error " + e.getMessage(), 1);
	    		// If starting the lookup throws, the spinner is taken down and the failure dialog
	    		// shown, the same as a failed lookup.
	    		hideProgressDialog();
	    		showProblemGettingLocation();
	    	}
		}	
	};
	
	View.OnClickListener editLocationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("EDIT_LOCATION_OF_STORE");
			editLocationOnMap();
		}
	};
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
            openOptionsMenu();
        }
    };
	
	InvokeListener gpsLocationInvokeListener = new InvokeListener() {
		@Override
		public void onCallSuccess(long tId, Object object) { 
			hideProgressDialog();
			setCurrentLocation();
			reconfigureUI();
			setPositionOnMap();
		}

		@Override
		public void onCallNotSuccess(long tId, String error) { 
			hideProgressDialog();
			// If the fresh fix fails, the last known location is tried. Only when that also fails
			// is the user told, and each path's UI work goes through hRefresh.
			boolean isLocationSet = setLocationToLastKnown();
			if(isLocationSet) {
				hRefresh.sendEmptyMessage(reconfigUI);
				hRefresh.sendEmptyMessage(setPositionOnMap);
			}
			else {
				hRefresh.sendEmptyMessage(showProblemGettingLocation);
			}			
		}

		@Override
		public void onCancel() {
			hideProgressDialog();
		}
	};

	protected void addStore() {
		hideSoftKeyboard();
		EditText storeNameField = (EditText)findViewById(R.id.StoreNameField);	
		if(storeNameField != null) {
			// Trimming and collapsing runs of spaces turns "  Corner   Shop " into "Corner Shop",
			// and a name made only of spaces becomes "" and is rejected.
			String enteredStoreName = storeNameField.getText().toString().trim();
			enteredStoreName = enteredStoreName.replaceAll(" +", " ");
			if(enteredStoreName != null && enteredStoreName.length() != 0) {
				// The cleaned name is used both as the store name and as the retailer name.
				ShopLocalStore enteredStore = new ShopLocalStore(enteredStoreName);
				enteredStore.setRetailerName(enteredStoreName);
				EditText storeAddressField = (EditText)findViewById(R.id.StoreAddressField);
				// Optional fields are stored trimmed and may be empty strings.
				if(storeAddressField != null && storeAddressField.getText() != null) {
					enteredStore.setStoreAddress(storeAddressField.getText().toString().trim());
				}
				EditText storeCityField = (EditText)findViewById(R.id.StoreCityField);
				if(storeCityField != null && storeCityField.getText() != null) {
					enteredStore.setCity(storeCityField.getText().toString().trim());
				}
				EditText storeStateField = (EditText)findViewById(R.id.StoreStateField);
				if(storeStateField != null && storeStateField.getText() != null) {
					enteredStore.setState(storeStateField.getText().toString().trim());
				}
				EditText storeZipCodeField = (EditText)findViewById(R.id.StoreZipCodeField);
				if(storeZipCodeField != null && storeZipCodeField.getText() != null) {
					enteredStore.setZipCode(storeZipCodeField.getText().toString().trim());
				}
				EditText storePhoneNumberField = (EditText)findViewById(R.id.StorePhoneNumberField);
				if(storePhoneNumberField != null && storePhoneNumberField.getText() != null) {
					enteredStore.setPhoneNumber(storePhoneNumberField.getText().toString().trim());
				}
				enteredStore.setLatitude(latitude);
				enteredStore.setLongitude(longitude);
				// The id comes from ShopDal before the store is added, and both flags are set to
				// true for every store made here.
				enteredStore.setStoreID(ShopDal.getFirstAvailableStoreID());
				enteredStore.setUploaded(true);
				enteredStore.setCustomCreated(true);
				ShopDal.addShop(enteredStore);
				// The activity closes only after a successful save; an empty name keeps the form
				// open with a dialog.
				finish();
			}		
			else {
				showDialog(INFO_STORENAME_NOT_ENTERED);
			}
		}
	}
	
	private void getShopperLocation() {
    	try {
    		// Each tap creates a new manager and replaces the field. The callback is attached
    		// before receiving starts.
    		shopperLocationManager = new ShopperLocationManager(this);
    		shopperLocationManager.invokeListenerFinished(gpsLocationInvokeListener);      				
    		shopperLocationManager.startLocationReceiving(timeoutInterval);
    	} catch (Exception e) {
    		Logger.log("StoreSearchScreen.getShopperLocation() error " + e.getMessage(), 1);
    		hideProgressDialog();
    		showProblemGettingLocation();
    	}
    }
	
	@Override
	public Dialog onCreateDialog(int id) {
		// Dialogs created here are cached by the activity per id. An unknown id, or a failed
		// string lookup, returns null.
		Dialog dialog = null;
		switch (id) {
		case INFO_STORENAME_NOT_ENTERED:
			try {
				String infoMsg = getResources().getString(R.string.messageStoreNameNotEntered);
				dialog = getAlertDialog(infoMsg);
			} catch (Exception e) {
			}
			break;
		case INFO_PROBLEM_GETTING_LOCATION:
			try {
				String infoMessage = getResources().getString(R.string.messageLocationCannotRetreive);
				dialog = getAlertDialog(infoMessage);
			} catch (Exception e) {
			}
			break;
		case DIALOG_GOOGLE_MAPS_NOT_ON_DEVICE:
			try {
				String infoMessage = getResources().getString(R.string.errorNoGoogleMapsSupport);					
				dialog = getAlertDialog(infoMessage);
			} catch (Exception e) {
			}
			break;
		}
		return dialog;
	}

	private Dialog getAlertDialog(String dialogMessage) {
		final Dialog dialog;
		// Every message uses this one-button layout: the title is blanked, the left button hidden,
		// and OK only cancels the dialog.
		dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView alertDialogText = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView alertDialogTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		alertDialogText.setText(dialogMessage);
		alertDialogTitle.setText("");
		Button leftButton = (Button)dialog.findViewById(R.id.left_button);
	    Button rightButton = (Button)dialog.findViewById(R.id.right_button);
	    leftButton.setVisibility(View.GONE);
	    rightButton.setText(getResources().getString(R.string.okButton));
	    rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
	    });
		return dialog;
	}
	
	protected void editLocationOnMap() {
		try {				
			EditText storeNameField = (EditText)findViewById(R.id.StoreNameField);	
			if(storeNameField != null && storeNameField.getText() != null) {
				// This local value shadows the storeName field and is read straight from the
				// EditText.
				String storeName = storeNameField.getText().toString();
				FlurryAgent.onEvent("EDIT_LOCATION_FOR_CUSTOM_STORE");
			    Intent customStoreLocationOnMapIntent = new Intent();
			    customStoreLocationOnMapIntent.setClass(AddStoreScreen.this, EditLocationScreen.class);		
			    Bundle b = new Bundle();
				b.putString("name", storeName);
				// The current coordinates, possibly still 0, are sent so EditLocationScreen starts
				// from them; its result comes back through onActivityResult.
				b.putDouble("latitude", latitude);
				b.putDouble("longitude", longitude);
				customStoreLocationOnMapIntent.putExtras(b);
			    startActivityForResult(customStoreLocationOnMapIntent, EDIT_LOCATION_REQUEST_ID);
			}
		} catch (Exception e) {
			// Any failure to build or start the map screen is reported with the dialog about maps
			// support.
			showDialog(DIALOG_GOOGLE_MAPS_NOT_ON_DEVICE);
			Logger.log("StoreDetailsScreen.locateThisStore() error " + e.getMessage(), 1);
		}	    
	}
	
	private void showProgressDialog(String message) {
		// Only one progress dialog exists at a time, and a second call while one is showing keeps
		// the first message.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "",
					message, true);
		}
	}

	private void hideProgressDialog() {
		try {
			if (progressDialog != null) {					
				progressDialog.cancel();
			}
			// The field is cleared even when there was no dialog, so the next showProgressDialog
			// creates a new one.
			progressDialog = null;
		} catch (Exception e) {
			Logger.log("AddStoreScreen.hideProgressDialog() error " + e.getMessage(), 1);
		}
	}
	
	protected void hideSoftKeyboard() {
	    try {
	    	// Without a focused view there is no window token to pass, so the keyboard is left
	    	// alone.
	    	if(this.getCurrentFocus() != null) {
	    		InputMethodManager inputManager =
	    			(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    		inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
	    			0);
	    	}
	    } catch (Exception e) {
	    	Logger.log("AddStoreScreen.hideKeyboard() error: " + e.getMessage(), 1);
	    }  
	}
	
	protected void setCurrentLocation() {
    	try {
    		if (shopperLocationManager != null) {
				Location shopperLocation = shopperLocationManager.getCurrentLocation();
				// A null fix leaves the coordinates as they were and keeps the manager running;
				// only a real fix stops receiving and drops the manager.
				if(shopperLocation != null) {					
					this.longitude = shopperLocation.getLongitude();
					this.latitude = shopperLocation.getLatitude();
					shopperLocationManager.stopLocationReceiving();
					shopperLocationManager = null;
				}		
			}
		} catch (Exception e) {}
    }
	
	protected boolean setLocationToLastKnown() {
    	try {
			Criteria criteria = new Criteria();
			// Fine accuracy at low power, with no altitude or bearing. Passing true to
			// getBestProvider considers only enabled providers.
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			LocationManager locationManager = (LocationManager)
			this.getSystemService(Context.LOCATION_SERVICE);
			Location lKnown = locationManager.getLastKnownLocation(	locationManager.getBestProvider(criteria, true) );
			// Returns true only when a cached location exists, and any exception is logged and
			// reported as false.
			if(lKnown != null) {
				this.longitude = lKnown.getLongitude();
				this.latitude= lKnown.getLatitude();
				return true;
			}	
		} catch (Exception e) {
			Logger.log("setLocationToLastKnown() " + e.getLocalizedMessage(), 1);
		}
		return false;
    }
	
	private void configureUI() {
		// If the shared layout has a Done button, it is hidden on this screen.
		View doneButton = findViewById(R.id.DoneButton);
		if(doneButton != null) {
			doneButton.setVisibility(View.GONE);
		}
	}
	
	protected void reconfigureUI() {
		// The "use current location" cell is reused. Its title and listener are swapped, so later
		// taps open EditLocationScreen instead of looking up the location again.
		FakeCellWithIcon editLocationBtn = (FakeCellWithIcon)findViewById(R.id.useCurrentLocationBtn);
		if(editLocationBtn != null) {
			editLocationBtn.setTitleText(getString(R.string.editLocation));
			editLocationBtn.setOnClickListener(editLocationListener);
		}
	}
	
	private void showProblemGettingLocation() {
		showDialog(INFO_PROBLEM_GETTING_LOCATION);
	}
	
	private void setPositionOnMap() {
		
	}
}
