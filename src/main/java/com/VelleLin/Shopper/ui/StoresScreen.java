/*
 * Shows a list of shop stores and lets the user act on them, in one of four modes chosen from the
 * launch extras in onCreate. The storesScreenMode field drives every later step: which rows
 * setDataSource loads, which footer buttons and top bar are shown, which menus are built, and what
 * a row tap does. Basic and select modes list ShopDal.getStoreList(), recover mode lists
 * ShopDal.getAllShopsForRestore(), and map-store mode lists the stores passed in by the caller.
 * Row actions either open other screens, call ShopDal and then reload the list, hand the chosen
 * store id to a parent StoresMainScreen, or broadcast the chosen store and finish.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.RemoveStoreListener;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.threadcall.GetStoresNearLocationThread;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StoresScreen extends DontSleepManagerListActivity{

	/**
	 * Extras key under which the map-store selection broadcast carries the tapped ShopLocalStore.
	 */
	public static final String STORE_SELECTED_OUTPUT_PARAM = "store_selected";
	
	/**
	 * Message codes handled by hRefresh; they share an int space with the dialog ids below, so new
	 * codes must not collide with values hRefresh switches on.
	 */
	public static final int serverError = 91;
	public static final int noItemsToDisplay = 92;
	public static final int showListFooter = 95;
	public static final int hideListFooter = 94;
	public static final int showFromNextPage = 97;
	
	public static final int refreshTable = 99;
	public static final int showProblemGettingLocation = 88;
	
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog; each maps to one message
	 * string.
	 */
	public static final int ERROR_GETTING_STORES_FROM_SERVER = 101;
	public static final int INFO_STORENAME_NOT_ENTERED = 102;
	public static final int INFO_ZIPCODE_NOT_ENTERED = 103;
	public static final int INFO_PROBLEM_GETTING_LOCATION  = 104;
	
	public static final int INFO_NO_ITEMS_TO_DISPLAY_NOW  = 106;
	public static final int INFO_NO_ADDITIONAL_ITEMS  = 108;
	
	/**
	 * Stores supplied by the caller in map-store mode; setDataSource copies them into the list's
	 * rows.
	 */
	private ArrayList<ShopLocalStore> mapStoresList;
	public static final String ON_STORE_MAPPED = "com.VelleLin.Shopper.ui.ON_STORE_SELECTED";
	private ShopLocalStore localStoreForUpdate;
	
	/**
	 * True only when launched with "recoverModeFromStoreSettings"; it then makes an empty restore
	 * list close the screen instead of falling back to the info alert.
	 */
	private boolean recoverModeFromStoreSettings;
	
	private MyStoresAdapter myStoresAdapter = null;
	public static final int numberOfStores = 25;
	private GetStoresNearLocationThread getStoresNearLocation;
	
	public static final int SEARCH_STATE_NONE = 0;
	public static final int SEARCH_STATE_NAME = 1;
	public static final int SEARCH_STATE_NEAR_ME = 2;
	public static final int SEARCH_STATE_ZIP = 3;
	
	public static final int SEARCH_STATE_NAME_FILTERED = 0;
	public static final int SEARCH_STATE_NAME_NORMAL = 1;
	
	/**
	 * Screen modes held in storesScreenMode; the value is fixed in onCreate and read by almost
	 * every other method.
	 */
	protected final int STORES_SCREEN_BASIC_MODE = 0;
	protected final int STORES_SCREEN_RECOVER_MODE = 1;
	protected final int STORES_SCREEN_SELECT_MODE = 2;
	protected final int STORES_SCREEN_SELECT_MODE_MAP_STORE = 3; 
	
	/**
	 * Context menu item ids; onCreateContextMenu adds them and onContextItemSelected dispatches on
	 * them, so the two must stay in step.
	 */
	protected final int MENU_ITEM_ID_DETAILS = 0;
	protected final int MENU_ITEM_ID_REMOVE = 1;
	protected final int MENU_ITEM_ID_RECOVER = 2;
	protected final int MENU_ITEM_ID_DELETE_PERMANENTLY = 3;
	protected final int MENU_ITEM_ID_SELECT = 4;
	
	/**
	 * Options menu item ids shared by populateMenu and applyMenuChoice.
	 */
	protected final int OPTION_ADD_CUSTOM_STORE = 0;
	protected final int OPTION_RESTORE_DELETED_STORE = 1;
	protected final int OPTION_HOME = 2;
	protected final int OPTION_CUSTOMER_SUPPORT = 3;
	protected final int OPTION_INFO = 4;
	
	protected int storesScreenMode= STORES_SCREEN_BASIC_MODE;
	
	/**
	 * Keys of the intent extras read in onCreate and written in the map-store broadcast.
	 */
	public static final String STORES_SCREEN_SELECT_MODE_MAP_STORE_PARAM = "selectModeMapStore";
	public static final String STORES_SCREEN_MAP_STORES_LIST_PARAM = "mapStoreList";
	public static final String STORES_SCREEN_LOCAL_STORE_PARAM = "localStore";
	public static final String STORES_SCREEN_CALLERS_HASH_INPUT_PARAM = "callersHashInput";
	public static final String STORES_SCREEN_CALLERS_HASH_OUTPUT_PARAM = "callersHashOutput";
	
	private Handler uiHandler;
	 
	private ShopperLocationManager shopperLocationManager = null;
	private String callersHash = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.stores_screen);
		uiHandler = new Handler();
		
		// The mode checks run in this order and the first true flag wins, so a bundle carrying
		// both "selectMode" and "recoverModeFromStoreSettings" ends in select mode with
		// recoverModeFromStoreSettings left false. With no extras the screen stays in basic mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			if(bundle.getBoolean("recoverMode")){
				storesScreenMode = STORES_SCREEN_RECOVER_MODE;
			} else if(bundle.getBoolean("selectMode")){
				storesScreenMode = STORES_SCREEN_SELECT_MODE;
			} else if(bundle.getBoolean("recoverModeFromStoreSettings", false)){
				storesScreenMode = STORES_SCREEN_RECOVER_MODE;
				recoverModeFromStoreSettings = true;
			} else if(bundle.getBoolean(STORES_SCREEN_SELECT_MODE_MAP_STORE_PARAM)){
				storesScreenMode = STORES_SCREEN_SELECT_MODE_MAP_STORE;
				// The caller's hash is kept only to be echoed back unchanged in the selection
				// broadcast.
				mapStoresList = (ArrayList<ShopLocalStore>) bundle.getSerializable(STORES_SCREEN_MAP_STORES_LIST_PARAM);
				localStoreForUpdate = (ShopLocalStore) bundle.getSerializable(STORES_SCREEN_LOCAL_STORE_PARAM);
				callersHash = bundle.getString(STORES_SCREEN_CALLERS_HASH_INPUT_PARAM);
			}
		}
		
		// Must run after the mode is chosen, because it hides or wires the footer depending on
		// storesScreenMode.
		configFooterButtons();
		
		registerListeners();
		setDataSource();
	}
	
	@Override 
	protected void onResume(){
		super.onResume();
		
		// The adapter is rebuilt on every resume, so changes made on other screens (added, removed
		// or recovered stores) show when the user returns.
		setDataSource();
		configureUIComponents();
		
		hideKeyboard();
		// Rebuilding the adapter resets the list, so any saved list state from getListStatus() is
		// reapplied afterwards to restore the list position.
		Parcelable state = getListStatus();
		if(state != null){
			getListView().onRestoreInstanceState(state);
		}
		
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();

		//show message in case saved stores are empty
		if(recoverModeFromStoreSettings && 
			(ShopDal.getAllShopsForRestore() == null || ShopDal.getAllShopsForRestore().size() == 0)){
			
			showEmptyRecoverAlertDialog();
		} else {
			showInfoAlert();
		}
		
	}
	
	@Override
	public void onDestroy(){
		// Stops any location updates and interrupts any running stores lookup thread so neither
		// outlives the activity.
		super.onDestroy();
		stopLocationReceive();
		stopStoresReceive();
	}
	
	/**
	 * Shows the one-off info popup and returns whether it was requested. It returns false when the
	 * activity is finishing, in map-store mode (msg stays null), or when
	 * SettingsDal.isShowStoresInfoNeed() says no.
	 */
	private boolean showInfoAlert(){
		boolean showInfo = false;
		if(this.isFinishing() == false){
			String msg = null;
			
			if(storesScreenMode != STORES_SCREEN_SELECT_MODE_MAP_STORE){
				showInfo = SettingsDal.isShowStoresInfoNeed();
				msg = getResources().getString(R.string.storesScreenInfoMessage);
			}
			
			if(showInfo && msg != null){
				InfoPopupManager popupManager = new InfoPopupManager();
				popupManager.popupInit(this, 5, getResources().getString(R.string.storesScreenInfoTitle), msg);
				// The popup gets the UI handler so it can post back to this activity's thread.
				popupManager.setHandler(uiHandler);
				popupManager.popupShow();	
			}
			
		} 
		return showInfo;
	}
	
	/**
	 * Null-checked because shopperLocationManager is only set when location search is used; any
	 * exception while stopping is logged, not rethrown, so onDestroy always continues.
	 */
	private void stopLocationReceive(){
		try{
			if(shopperLocationManager != null){
				shopperLocationManager.stopLocationReceiving();
			}
		}catch(Exception e){
			Logger.log("StoreSearchScreen.onDestroy() error "+e.getMessage(), 1);
		}
	}
	
	/**
	 * Interrupts the background stores lookup if one was started; failures are logged and ignored.
	 */
	private void stopStoresReceive(){
		try{
			if(getStoresNearLocation != null){
				getStoresNearLocation.interrupt();
				}
		}catch(Exception e){
			Logger.log("StoreSearchScreen.stopStoresReceive() error "+e.getMessage(), 1);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session is opened here and closed in onStop, so the two calls stay paired over
		// the visible lifetime.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_STORES");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public Dialog onCreateDialog(int id){
		Dialog dialog = null;
		
		switch(id){
			case INFO_NO_ITEMS_TO_DISPLAY_NOW:
				try{
					dialog = getAlertDialog(getResources().getString(R.string.messageNoItemsToDisplayTryWithNew));
					} catch (Exception e) {
					}
				break; 
			case INFO_NO_ADDITIONAL_ITEMS:
				try{
					dialog = getAlertDialog(getResources().getString(R.string.messageNoAdditionalRetailersFound));
					} catch (Exception e) {
					}
				break; 
				
			case INFO_STORENAME_NOT_ENTERED:
				try{
					dialog = getAlertDialog(getResources().getString(R.string.messageStoreNameNotEntered));
				}catch(Exception e){
				}
				break;
			case INFO_ZIPCODE_NOT_ENTERED:
				try{
					dialog = getAlertDialog(getResources().getString(R.string.messageZipCodeNotEntered));
				}catch(Exception e){
				}
				break;
			case INFO_PROBLEM_GETTING_LOCATION:
				try{
					dialog = getAlertDialog(getResources().getString(R.string.messageLocationCannotRetreive));
				}catch(Exception e){
				}
				break;
			case ERROR_GETTING_STORES_FROM_SERVER:
				try{
					// This message comes from a resource class in another package, not from this
					// app's R.
					dialog = getAlertDialog(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
					} catch (Exception e) {
					}
				break;
		}
		return dialog;
	}

	/**
	 * Builds a cancelable one-button dialog from the shared custom_alert_dialog layout: the title
	 * is blanked, the left button hidden, and the right button labelled OK and wired to cancel the
	 * dialog.
	 */
	private Dialog getAlertDialog(String message){
		final Dialog customdialog = new Dialog(this, R.style.full_screen_dialog);
		customdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customdialog.setCancelable(true);
		customdialog.setContentView(R.layout.custom_alert_dialog);
		
		final TextView mess = (TextView) customdialog.findViewById(R.id.alert_dialog_text);
		final TextView title = (TextView) customdialog.findViewById(R.id.alert_dialog_title);
		mess.setText(message);
		title.setText("");
		final Button leftButton = (Button) customdialog.findViewById(R.id.left_button);
		final Button rightButton = (Button) customdialog.findViewById(R.id.right_button);
		
		leftButton.setVisibility(View.GONE);
		rightButton.setText(getResources().getString(R.string.okButton));
		
		rightButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				customdialog.cancel();
			}
		});
		
		return customdialog;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			if(v.getId() == getListView().getId()){
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				ShopLocalStore q = (ShopLocalStore) myStoresAdapter.getItem(info.position);
				if (q != null) {
					menu.setHeaderTitle(q.getRetailerName());

					if(storesScreenMode == STORES_SCREEN_BASIC_MODE){
						menu.add(0, MENU_ITEM_ID_DETAILS, 0, getResources().getString(R.string.showStoreDetails));
						if(q.isDefaultStore() == false){
							menu.add(0, MENU_ITEM_ID_REMOVE, 1, getResources().getString(R.string.removeStore));
						}
					} else if (storesScreenMode == STORES_SCREEN_RECOVER_MODE){
						menu.add(0, MENU_ITEM_ID_RECOVER, 2, getResources().getString(R.string.recoverStoreMenuItem));
						menu.add(0, MENU_ITEM_ID_DELETE_PERMANENTLY, 3, getResources().getString(R.string.deletePermanentlyStoreMenuItem));
					} else if (storesScreenMode == STORES_SCREEN_SELECT_MODE){
						menu.add(0, MENU_ITEM_ID_SELECT, 4, getResources().getString(R.string.selectStoreMenuItem));
					}
				
				}
			}
		}catch(Exception e){
			Logger.log("StoreSearchScreen.onCreateContextMenu() error "+e.getMessage(), 1);
		}
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        int menuItemIndex = item.getItemId();
	        ShopLocalStore q = (ShopLocalStore) myStoresAdapter.getItem(info.position);

	        if(q == null) return true;
	        
	        if(menuItemIndex == MENU_ITEM_ID_DETAILS){
	        	showStoresDetails(q);
	        } else if (menuItemIndex == MENU_ITEM_ID_REMOVE) {
	        	removeStore(q);
	        } else if (menuItemIndex == MENU_ITEM_ID_RECOVER){
	        	this.showRecoverAlertDialog(q);
	        } else if (menuItemIndex == MENU_ITEM_ID_DELETE_PERMANENTLY){
	        	this.showDeletePermanentlyAlertDialog(q);
	        } else if (menuItemIndex == MENU_ITEM_ID_SELECT){
	        	// Select passes the store's id to the parent screen rather than opening anything
	        	// here.
	        	setStoreToList(q.getId());
	        }

		}catch(Exception e){
			Logger.log("StoreSearchScreen.onContextItemSelected() error "+e.getMessage(), 1);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unhandled ids fall through to the base activity.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs the action for an options menu id built in populateMenu and returns true when it
	 * handled the id; any other id returns false so the caller can pass it on.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		int menuItemIndex = item.getItemId();
		switch (menuItemIndex) {
		case OPTION_ADD_CUSTOM_STORE:
			addCustomStore();
			return true;
		case OPTION_RESTORE_DELETED_STORE:
			this.restoreDeletedStore();
			return true;
		case OPTION_HOME:
			FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORES_SCREEN");
			showHomeScreen();
			return true;
		case OPTION_CUSTOMER_SUPPORT:
			FlurryAgent.onEvent("CCS_FROM_STORES_SCREEN");
			Intent ccsIntent = new Intent();
			ccsIntent.setClass(this, ContactSupportMockActivity.class);
			startActivity(ccsIntent);
			return true;
		case OPTION_INFO:
			FlurryAgent.onEvent("INFO_FROM_STORES_SCREEN");
			showInfo();
			return true;
		}
		return false;
	}
	
	private void showHomeScreen(){
		try {
			Intent i = new Intent();
			i.setClass(this, HomeScreen.class);
			// CLEAR_TOP removes the activities above an existing HomeScreen instance so the user
			// lands back on it instead of stacking a new copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(i);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the options menu. The add-store and restore items appear only in basic and select
	 * modes; home, support and info are always added. Each item uses its id as group and order, so
	 * they appear in id order, with a letter shortcut for qwerty keyboards.
	 */
	private void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		
		MenuItem mItem;
		if((storesScreenMode == STORES_SCREEN_BASIC_MODE) || 
				(storesScreenMode == STORES_SCREEN_SELECT_MODE)){
			mItem = menu.add(0, OPTION_ADD_CUSTOM_STORE, 0, getResources().getString(R.string.add_custom_store));
			mItem.setAlphabeticShortcut('a');
			mItem.setIcon(getResources().getDrawable(R.drawable.menu_add_store));
			
			mItem = menu.add(1, OPTION_RESTORE_DELETED_STORE, 1, getResources().getString(R.string.restoreDeletedStore));
			mItem.setAlphabeticShortcut('r');
			mItem.setIcon(getResources().getDrawable(R.drawable.menu_restore_purchases));
		}
		
		mItem = menu.add(2, OPTION_HOME, 2, getResources().getString(R.string.menuItemHome));
		mItem.setAlphabeticShortcut('h');
		mItem.setIcon(getResources().getDrawable(R.drawable.menu_home));
		
		mItem = menu.add(3, OPTION_CUSTOMER_SUPPORT, 3, getResources().getString(R.string.menuItemCss));
		mItem.setAlphabeticShortcut('c');
		mItem.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
	
		mItem = menu.add(4, OPTION_INFO, 4, getResources().getString(R.string.menuItemInfo));
		mItem.setAlphabeticShortcut('i');
		mItem.setIcon(getResources().getDrawable(R.drawable.menu_info));

	}
	
	/**
	 * Shows the help popup, with a different text in recover mode; skipped while the activity is
	 * finishing.
	 */
	private void showInfo(){
		if(this.isFinishing() == false){
			String infoMessage = getResources().getString(R.string.info_store_screen);
			if(storesScreenMode == STORES_SCREEN_RECOVER_MODE){
				infoMessage = getResources().getString(R.string.info_recover_store_screen);
			}
			
			InfoPopupManager popupManager = new InfoPopupManager();
			popupManager.popupInit(this, 1, infoMessage);
			popupManager.popupShow();
		}
	}
	
	protected void removeStore(ShopLocalStore q){
		// Stores with an id of zero or less are ignored. The confirm dialog is shown first and the
		// listener attached afterwards; removeStoreListener does the delete once the user
		// confirms.
		if(q.getId() > 0){
			InfoPopupManager d = new InfoPopupManager();
		    d.removeStoreAlertDialog(this, q);
		    d.setRemoveStoreListener(removeStoreListener);
		}
	}

	/**
	 * Called on confirmation of a remove: deletes the store through ShopDal and reloads the list
	 * so the row disappears.
	 */
	RemoveStoreListener removeStoreListener = new RemoveStoreListener() {
		@Override
		public void onRemoveStore(ShopLocalStore storeToRemove) { 
			FlurryAgent.onEvent("REMOVE_THIS_STORE");
			ShopDal.deleteShop(storeToRemove, true);
			StoresScreen.this.setDataSource();
    }};
    
    /**
     * Hides the soft keyboard using the list's window token, which belongs to this activity's
     * window.
     */
    private void hideKeyboard(){
    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(getListView().getWindowToken(), 0); 
    }
  
	private void showServerErrorDialog(){
		showDialog(ERROR_GETTING_STORES_FROM_SERVER);
    }
    
    private void showProblemGettingLocation(){
		showDialog(INFO_PROBLEM_GETTING_LOCATION);
    }
    
    /**
     * Main-thread handler that turns message codes into UI work: refreshTable reloads the list and
     * the other codes open the matching dialog. Codes it does not list are ignored.
     */
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case refreshTable:
        		setDataSource();
        		break;
        	case serverError:
        		showServerErrorDialog();
        		break;
        	case noItemsToDisplay:
        		showNoItemsToDisplay();
        		break;
        	case showProblemGettingLocation:
        		showProblemGettingLocation();
        		break;
        	}
        }
    };

    /**
     * Sets the bold font on the three footer buttons, then either hides the whole footer (recover
     * and map-store modes) or wires the buttons' click listeners (basic and select modes).
     */
    private void configFooterButtons(){
    	Button addCustomStore = (Button) findViewById(R.id.btn_add_custom_store);
		Button recoverStore = (Button) findViewById(R.id.btn_recover_store);
		Button searchStores = (Button) findViewById(R.id.btn_search_store);
		
		addCustomStore.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		recoverStore.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		searchStores.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		
		if((storesScreenMode != STORES_SCREEN_BASIC_MODE) 
				&& (storesScreenMode != STORES_SCREEN_SELECT_MODE)){
			
			//hide big footer
			View tmpView = findViewById(R.id.FooterButtons);
			
			if(tmpView != null){
				tmpView.setVisibility(View.GONE);
			}
			
			tmpView = findViewById(R.id.FooterShadow);
			if(tmpView != null){
				tmpView.setVisibility(View.GONE);
			}
			
			addCustomStore.setVisibility(View.GONE);
			recoverStore.setVisibility(View.GONE);
			searchStores.setVisibility(View.GONE);
			
		} else {
			addCustomStore.setOnClickListener(addCustomStoreListener);
			recoverStore.setOnClickListener(recoverStoresListener);
			searchStores.setOnClickListener(searchStoreListener);
		}

    }
    
	/**
	 * In recover and map-store modes it shows the top bar titled "recover" or "select" by mode. In
	 * every mode, when the screen is hosted inside a StoresMainScreen, it asks that parent to hide
	 * its refresh button.
	 */
	private void configureUIComponents(){
		
		if((storesScreenMode == STORES_SCREEN_RECOVER_MODE)
				|| (storesScreenMode == STORES_SCREEN_SELECT_MODE_MAP_STORE)){
			RelativeLayout topBar = (RelativeLayout) findViewById(R.id.TopBar);
			topBar.setVisibility(View.VISIBLE);
			
			TextView tmp = (TextView) findViewById(R.id.TopTextInfo);
			if(tmp != null){
				String topLabelText = getResources().getString(R.string.selectStoreTitle);
				if(storesScreenMode == STORES_SCREEN_RECOVER_MODE){
					topLabelText = getResources().getString(R.string.recoverStoreTitle);
				}
				tmp.setText(topLabelText);
			}
			
		} 
		
		Activity parentActivity = getParent();
		if(parentActivity != null && 
				parentActivity instanceof StoresMainScreen){
			((StoresMainScreen) parentActivity).hideRefreshStoresButton();
		}
	}
	
	/**
	 * Wires row taps, the back button and the context button, and registers the list for
	 * long-press context menus; runs once from onCreate.
	 */
	private void registerListeners(){
		ListView lv = getListView();
		lv.setItemsCanFocus(true);
		lv.setOnItemClickListener(new OnItemClickListener());
		
		ImageButton backButton = (ImageButton) findViewById(R.id.SimpleBackButton);
		backButton.setOnClickListener(backListener);
		
		ImageButton contextButton = (ImageButton) findViewById(R.id.contextButton);
		contextButton.setOnClickListener(contextMenuListener);
		registerForContextMenu(getListView());
	}
	
	/**
	 * Builds a fresh adapter over the rows for the current mode and installs it on the list. In
	 * map-store mode the caller's ArrayList is copied into a new Vector so the adapter never holds
	 * the caller's list. Any exception is logged, and the previous adapter stays in place.
	 */
	private void setDataSource() {
		Vector<ShopLocalStore> rowList = null;
		try {
			if(storesScreenMode == STORES_SCREEN_BASIC_MODE 
					|| storesScreenMode == STORES_SCREEN_SELECT_MODE){
				
				rowList = ShopDal.getStoreList();
			} else if (storesScreenMode == STORES_SCREEN_RECOVER_MODE){
				rowList = ShopDal.getAllShopsForRestore();
			} else if (storesScreenMode == STORES_SCREEN_SELECT_MODE_MAP_STORE){
				rowList = new Vector<ShopLocalStore>();
				for(ShopLocalStore mapStore: mapStoresList){
					rowList.addElement(mapStore);
				}
			}

			myStoresAdapter = new MyStoresAdapter(this, R.layout.store_list_row, rowList); 
			setListAdapter(myStoresAdapter);
			myStoresAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Logger.log("StoresScreen.setDataSource() error "+e.getMessage(), 1);
		}
	}

	private void showNoItemsToDisplay(){
    	showDialog(INFO_NO_ITEMS_TO_DISPLAY_NOW);
    }
	
	/**
	 * Closes this screen and returns to whatever launched it.
	 */
	View.OnClickListener backListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			FlurryAgent.onEvent("BACK_FROM_STORE_SCREEN");
			finish();
		}
	};
	
	View.OnClickListener recoverStoresListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			StoresScreen.this.restoreDeletedStore();
		}
	};
	
	/**
	 * Opens a recover-mode copy of this screen, or shows the empty-list dialog when ShopDal has
	 * nothing to restore (null or size 0).
	 */
	private void restoreDeletedStore(){
		FlurryAgent.onEvent("RESTORE_DELETED_STORE");
		if(ShopDal.getAllShopsForRestore() == null || ShopDal.getAllShopsForRestore().size() == 0){
			showEmptyRecoverAlertDialog();
		} else {
			showRecoverStores();
		}
    }
	
	View.OnClickListener searchStoreListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			showSearchStoreScreen();
		}
	};

	/**
	 * Relies on the StoresMainScreen instance returned by getInstance() to switch to the search
	 * view.
	 */
	public void showSearchStoreScreen() {
		StoresMainScreen smc = StoresMainScreen.getInstance();
		smc.showSearchStores();
	}
	
	/**
	 * Starts a new StoresScreen with "recoverMode" set, which onCreate turns into recover mode.
	 */
	private void showRecoverStores(){
    	try {
    		Intent i = new Intent(); 
			i.setClass(this, StoresScreen.class);
			 
			Bundle b = new Bundle();
			b.putBoolean("recoverMode", true);
	    	i.putExtras(b);
	    	
			startActivity(i);
	    	} catch (Exception e){
	    		Logger.log("StoresScreen.recoverStoresListener error "+e.getMessage(), 1);
	    	}
	    }

	/**
	 * The on-screen context button opens the same options menu as the hardware menu key.
	 */
	View.OnClickListener contextMenuListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			openOptionsMenu();
		}
	};
	
    View.OnClickListener addCustomStoreListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			addCustomStore();
		}

    };
    
    private void addCustomStore(){
    	FlurryAgent.onEvent("ADD_CUSTOM_STORE");
    	try {
    		Intent i = new Intent(); 
			i.setClass(this, AddStoreScreen.class);
	    	startActivity(i);
	    } catch (Exception e){
	    	Logger.log("StoresScreen.addCustomStoreListener error "+e.getMessage(), 1);
	    }
    }
    
    public void openOptionMenu() {
    }
    
    /**
     * Handles a row tap by mode: basic opens details, recover asks to confirm recovery, select
     * hands the store id to the parent, and map-store returns the store. Map-store replies by
     * broadcasting ON_STORE_MAPPED with the store and the caller's hash, then finishes. Exceptions
     * are logged.
     */
    private class OnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			try {
				ShopLocalStore q = (ShopLocalStore) myStoresAdapter.getItem(position);
				if(q == null) return;
				
				if(storesScreenMode == STORES_SCREEN_BASIC_MODE){
					showStoresDetails(q);
				} else if(storesScreenMode == STORES_SCREEN_RECOVER_MODE){
		        	showRecoverAlertDialog(q);
		        } else if(storesScreenMode == STORES_SCREEN_SELECT_MODE){
		        	FlurryAgent.onEvent("SET_STORE_TO_LIST");
		        	setStoreToList(q.getId());
		        } else if(storesScreenMode == STORES_SCREEN_SELECT_MODE_MAP_STORE){
		        	FlurryAgent.onEvent("SET_STORE_TO_LIST_MAP_LIST");
		        	Bundle extras = new Bundle();
		        	extras.putSerializable(STORE_SELECTED_OUTPUT_PARAM, q);
		        	extras.putString(STORES_SCREEN_CALLERS_HASH_OUTPUT_PARAM, callersHash);
					
					Intent intent = new Intent(ON_STORE_MAPPED);
					intent.putExtras(extras);
					sendBroadcast(intent);
		        	finish();
		        }

			} catch (Exception e) {
				Logger.log("StoreSearchScreen.OnItemClickListener() error "+e.getMessage(), 1);
			}
		}
	}
    
    /**
     * List adapter that draws each store row from the my_store_list_row layout; it inflates that
     * layout itself in getView instead of using the resource id passed to the constructor.
     */
    private class MyStoresAdapter  extends ArrayAdapter<ShopLocalStore>{
		private LayoutInflater inflater;
		
    	public MyStoresAdapter (Context context, int textViewResourceId, List<ShopLocalStore> stores) {
            super(context, textViewResourceId, stores);
            inflater = LayoutInflater.from(context); 

        }
    	
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled row views are reused as is, so every field that can vary is set on each
            // call to clear values left by an earlier row.
            if (view == null) {
            	view = inflater.inflate(R.layout.my_store_list_row, null); 
            } 
            
			try {
				ShopLocalStore q = (ShopLocalStore)getItem(position);
				if(q != null){
					
					TextView storeName = (TextView) view.findViewById(R.id.MyStoreName);
					TextView storeAddr = (TextView) view.findViewById(R.id.MyStoreAddress);
					TextView storeCity = (TextView) view.findViewById(R.id.MyStoreCity);
					
					storeName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
					storeAddr.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
					storeCity.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
					
					TextView distanceTextView = (TextView) view.findViewById(R.id.DistanceLabel);
					distanceTextView.setVisibility(View.GONE);

					// Falls back to the store name when the retailer name is null or empty; for
					// example a store with retailer "" and store name "Main St" shows "Main St".
					String nameToDisplay = q.getRetailerName();
					if(nameToDisplay == null || 
						nameToDisplay.equals("") || 
						nameToDisplay.length() == 0){
						
						nameToDisplay = q.getStoreName();
					}
					
					storeName.setText(nameToDisplay);

					String addrToDisplay = q.getStoreAddress();
					// An address that is null or empty hides its line so the row shrinks rather
					// than showing a blank line.
					if(addrToDisplay == null || q.getStoreAddress().equalsIgnoreCase("")){
						storeAddr.setVisibility(View.GONE);
					} else {
						storeAddr.setText(q.getStoreAddress());
						storeAddr.setVisibility(View.VISIBLE);
					}

					if(q.hasFullCityState() == false){
						storeCity.setVisibility(View.GONE);
					} else {
						storeCity.setText(q.getFullCityState());
						storeCity.setVisibility(View.VISIBLE);
					}
					
					ImageView imageView = (ImageView) view.findViewById(R.id.ExpandView);
					// The expand arrow is hidden in recover and map-store modes; only select mode
					// makes tapping it open the store's details.
					if(storesScreenMode ==  STORES_SCREEN_RECOVER_MODE
							|| (storesScreenMode == STORES_SCREEN_SELECT_MODE_MAP_STORE)){
						imageView.setVisibility(View.GONE);
					}
					
					if(storesScreenMode == STORES_SCREEN_SELECT_MODE){
						imageView.setOnClickListener(new StoreInfoListener(q));
					}

					ImageView iconView = (ImageView) view.findViewById(R.id.store_status_icon);
					if(iconView != null){
						// Only stores from search that are not the default store get the shareable
						// icon; others clear the image so a recycled view does not keep a previous
						// row's icon.
						if((q.isDefaultStore() == false 
								&& q.isStoreFromSearch() == true)){
							iconView.setImageResource(R.drawable.aisle_shareable_store);
						} else {
							iconView.setImageBitmap(null);
						}
					}
						
				}
			} catch (Exception e) {
				Logger.log("StoresScreen.getView "+e.getMessage(), 1);
			}
			
            return view;
        }

        /**
         * Uses the store's own id as the row id, so the list's item click and context menu ids are
         * store ids. Positions at or past the end return 0; for example with 3 rows, position 3
         * gives 0.
         */
        public long getItemId(int position) {
		        if (position < getCount()) {
		        	ShopLocalStore q = (ShopLocalStore) this.getItem(position);
		        return q.getId();
		        }else{
		        return 0;
		        }
	    }
    }

    /**
     * Passes the chosen id to the parent StoresMainScreen; when this screen is not hosted there,
     * nothing happens apart from the analytics event.
     */
    protected void setStoreToList(long retailerId) {
    	FlurryAgent.onEvent("SET_STORE_TO_LIST_STORES_SCREEN");
    	Activity parentActivity = getParent();
    	if(parentActivity != null && 
    			parentActivity instanceof StoresMainScreen){
    		
    		((StoresMainScreen) parentActivity).setStoreToList(retailerId);
    	}
    }

   	/**
   	 * Opens the details screen with the store's id under the "ShopLocalStoreId" extra; failures to
   	 * start it are logged.
   	 */
   	protected void showStoresDetails(ShopLocalStore q) {
		try {
			FlurryAgent.onEvent("SHOW_STORE_DETAILS");
			Intent i = new Intent(); 
			i.setClass(this, StoresDetailsScreen.class);
			 
			Bundle b = new Bundle();
			b.putInt("ShopLocalStoreId", q.getId());
	    	i.putExtras(b);
	    	
			startActivity(i);
		} catch (Exception e) {
			Logger.log("StoresScreen.showStoresDetails error "+e.getMessage(), 1);
		}
	}
   	
   	/**
   	 * Click listener bound to one row's store, so the expand arrow opens details for the store
   	 * that row showed when it was drawn.
   	 */
   	private class StoreInfoListener implements View.OnClickListener {
		private ShopLocalStore shopLocalStore;
		
		public StoreInfoListener(ShopLocalStore shopLocalStore){
			this.shopLocalStore = shopLocalStore;
		}
		
		@Override
		public void onClick(View v) {
			if(shopLocalStore != null){
				showStoresDetails(shopLocalStore);
			}
		}
	}

   	/**
   	 * Asks the user to confirm recovering a store, naming it by retailer name or, if that is
   	 * empty, by store name. On confirm it recovers the store through ShopDal, then closes the
   	 * screen if nothing is left to restore or reloads the list otherwise.
   	 */
   	protected void showRecoverAlertDialog(final ShopLocalStore q) {
   	
   		Dialog customdialog = new Dialog(this, R.style.full_screen_dialog);
		customdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customdialog.setCancelable(true);
		customdialog.setContentView(R.layout.custom_alert_dialog);
		
		final TextView mess = (TextView) customdialog.findViewById(R.id.alert_dialog_text);
		final TextView ttl = (TextView) customdialog.findViewById(R.id.alert_dialog_title);
		
		String nameToDisplay = q.getRetailerName();
		if(nameToDisplay == null || 
			nameToDisplay.equals("") || 
			nameToDisplay.length() == 0){
			nameToDisplay = q.getStoreName();
		}
		mess.setText(getString(R.string.recoverStoreMessage) + " " + nameToDisplay + "?");
		ttl.setText(R.string.recoverStoreTitle);
		
		final Button leftButton = (Button) customdialog.findViewById(R.id.left_button);
		final Button rightButton = (Button) customdialog.findViewById(R.id.right_button);
		final Dialog _customdialog = customdialog;
		
		leftButton.setText(getResources().getString(R.string.cancelButtonLabel));
		rightButton.setText(getResources().getString(R.string.recoverStoreButton));
		final ShopLocalStore shopp = q;
		
		leftButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				_customdialog.cancel();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The dialog is cancelled before the recover call, so it is already closed if
				// finish() then ends the activity.
				_customdialog.cancel();
				FlurryAgent.onEvent("RECOVER_THIS_STORE");
				
				ShopDal.recoverStore(shopp);
				if(ShopDal.getAllShopsForRestore() == null || ShopDal.getAllShopsForRestore().size() == 0)
					finish();
				else
					setDataSource();
			}
		});	
		
		customdialog.show();
    }
   	
   	/**
   	 * Same flow as the recover dialog, but the confirm button deletes the store permanently
   	 * through ShopDal, then finishes when the restore list is empty or reloads it otherwise.
   	 */
   	protected void showDeletePermanentlyAlertDialog(final ShopLocalStore q) {
   		final Dialog customdialog = new Dialog(this, R.style.full_screen_dialog);
		customdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customdialog.setCancelable(true);
		customdialog.setContentView(R.layout.custom_alert_dialog);
		
		final TextView mess = (TextView) customdialog.findViewById(R.id.alert_dialog_text);
		final TextView ttl = (TextView) customdialog.findViewById(R.id.alert_dialog_title);
		
		String nameToDisplay = q.getRetailerName();
		if(nameToDisplay == null || 
			nameToDisplay.equals("") || 
			nameToDisplay.length() == 0){
			nameToDisplay = q.getStoreName();
		}
		mess.setText(getString(R.string.deletePermanentlyStoreMessage) + " " + nameToDisplay + "?");
		ttl.setText(R.string.deletePermanentlyStoreTitle);
		
		final Button leftButton = (Button) customdialog.findViewById(R.id.left_button);
		final Button rightButton = (Button) customdialog.findViewById(R.id.right_button);
		final Dialog _customdialog = customdialog;
		
		leftButton.setText(getResources().getString(R.string.cancelButtonLabel));
		rightButton.setText(getResources().getString(R.string.deleteButton));
		final ShopLocalStore shopp = q;
		
		leftButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				_customdialog.cancel();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				_customdialog.cancel();
				FlurryAgent.onEvent("PERMANENTLY_DELETE_STORE");
				
				ShopDal.deleteShopPermanently(shopp);
				if(ShopDal.getAllShopsForRestore() == null || ShopDal.getAllShopsForRestore().size() == 0)
				finish();
				else
					setDataSource();
			}
		});
		
		customdialog.show();
    }
   	
   	/**
   	 * Tells the user there is nothing to restore, with a single button. Opened from store
   	 * settings, the button closes the screen since it has no rows to show; otherwise it goes on to
   	 * the info alert that onAttachedToWindow would have shown.
   	 */
   	protected void showEmptyRecoverAlertDialog() {
   		final Dialog customdialog = new Dialog(this, R.style.full_screen_dialog);
		customdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customdialog.setCancelable(true);
		customdialog.setContentView(R.layout.custom_alert_dialog);
		
		final TextView mess = (TextView) customdialog.findViewById(R.id.alert_dialog_text);
		final TextView ttl = (TextView) customdialog.findViewById(R.id.alert_dialog_title);
		
		mess.setText(getString(R.string.recoverStoreEmptyMessage));
		ttl.setText(R.string.recoverStoreEmptyTitle);
		
		final Button leftButton = (Button) customdialog.findViewById(R.id.left_button);
		final Button rightButton = (Button) customdialog.findViewById(R.id.right_button);
		final Dialog _customdialog = customdialog;
		
		leftButton.setVisibility(View.GONE);
		rightButton.setText(getResources().getString(R.string.recoverStoreEmptyButton));
		
		rightButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				_customdialog.cancel();

				if(recoverModeFromStoreSettings){
					finish();
				} else {
					showInfoAlert();
				}
			}
		});
		
		customdialog.show();
    }

}
