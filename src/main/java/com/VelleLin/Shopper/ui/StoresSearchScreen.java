/*
 * Runs an Android list screen that finds stores near the device's location or near a ZIP code,
 * fetches them page by page on a background thread, filters the loaded rows by typed text, and
 * acts on a tapped store according to the working mode read from the launching intent. A search
 * starts at the search field, the footer buttons, the options menu or the ZIP dialog. It reaches
 * searchByName, which sets up a GetStoresNearLocationThread. The result comes back in
 * getStoreInvokeListener, which hands list work to the hRefresh handler as messages. The handler
 * then rebuilds the adapter on the first page or notifies it on later pages. The shared state is
 * the result list, the filtered copy, currentPage, showMore, stateNameFiltered and the coordinates
 * copied from StoresCache, where -1E09F means no coordinate is known.
 */
package com.VelleLin.Shopper.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.cache.StoresCache;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.SearchStoreListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.StoreSearchFieldControl;
import com.VelleLin.Shopper.ui.controls.StoreSearchFieldControl.StoreSearchFieldControlOperation;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperLocationManager;
import com.VelleLin.Shopper.utils.WordCapitalize;
import com.VelleLin.Shopper.webservice.SetUserInfoCall;
import com.VelleLin.Shopper.webservice.requests.SetUserInfoRequest;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.GetStoresNearLocationThread;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoresSearchScreen extends GoldMembershipListActivity
{
    /**
     * Request code for the speech recognizer activity. onActivityResult matches it to read the
     * recognized words.
     */
    public final static int VOICE_ACTIVITY= 12;
    /**
     * Boolean extra that selects SELECT_WITH_ADD_MODE. onCreate reads the ONLY_SELECT flag after
     * this one, so when both are true the screen runs in ONLY_SELECT_MODE.
     */
    public static final String SELECT_WITH_ADD_MODE_INPUT_PARAMETER= "selectWithAddMode";
    public static final String ONLY_SELECT_MODE_INPUT_PARAMETER= "onlySelectMode";
    /**
     * Read only when the only-select flag is set. The value goes back under the output key inside
     * the broadcast that OnItemClickListener sends when a store is tapped.
     */
    public static final String STORES_SEARCH_SCREEN_CALLERS_HASH_INPUT_PARAM= "StoresSearchScreen.callersHashInput";
    public static final String STORES_SEARCH_SCREEN_CALLERS_HASH_OUTPUT_PARAM= "StoresSearchScreen.callersHashOutput";
    public static final String STORES_SEARCH_SCREEN_PREDEFINED_STORE_NAME_INPUT_PARAM= "StoresSearchScreen.predefinedStoreName";
    /**
     * Extra key under which the tapped ShopLocalStore travels in the ON_STORE_MAPPED_FROM_SEARCH
     * broadcast.
     */
    public static final String STORE_SELECTED_OUTPUT_PARAM= "StoresSearchScreen.store_selected";
    /**
     * Action of the broadcast sent when a store is tapped in ONLY_SELECT_MODE, right before the
     * activity finishes.
     */
    public static final String ON_STORE_MAPPED_FROM_SEARCH="com.VelleLin.Shopper.ui.ON_STORE_SELECTED_FROM_SEARCH";
    /**
     * Values of stateNameFiltered. With FILTERED, setDataSource wraps storeSearchResultsFiltered.
     * With NORMAL, it wraps storeSearchResultsList.
     */
    public final static int SEARCH_STATE_NAME_FILTERED = 0;
    public final static int SEARCH_STATE_NAME_NORMAL = 1;
    /**
     * Values of currentSearchType. searchByName only builds a request for NEAR_ME and ZIP, and
     * returns for any other value.
     */
    public static final int SEARCH_TYPE_NONE= 0;
    public static final int SEARCH_TYPE_NEAR_ME= 2;
    public static final int SEARCH_TYPE_ZIP= 3;
    /**
     * Store count per request, handed to the thread through setNumberOfStores.
     */
    public static final int numberOfStores = 25;
    
    /**
     * Request code for the permission activity started in updateClosestStoresData. When the screen
     * sits inside StoresMainScreen, that parent starts it and receives the result.
     */
    protected static final int SEARCH_AROUND_PERMISSION_REQUEST_CODE= 36101;
    
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds a dialog for each id that has a case
     * and returns null for the rest.
     */
    public static final int ERROR_GETTING_STORES_FROM_SERVER = 101;
    public static final int INFO_ZIP_CODE_NOT_ENTERED = 112;
    public static final int INFO_STORENAME_NOT_ENTERED = 102;
    public static final int INFO_NO_ITEMS_TO_DISPLAY_NOW = 106;
    public static final int INFO_NO_ADDITIONAL_ITEMS = 108;
    public static final int INFO_NO_CURRENT_LOCATION = 110;
    public static final int INFO_PROBLEM_GETTING_LOCATION = 104;
    
    /**
     * Request code for StoresDetailsScreen. A RESULT_OK reply switches a TabActivity parent to its
     * first tab.
     */
    public static final int SAVE_STORE_REQUEST = 302;

    /**
     * Compared with the list size in onCreate to set the first showMore value.
     */
    public static final int SEARCH_RESULTS_PAGE_SIZE = 20;// number of stores to display on page;
    /**
     * Name handed to AddStoreScreen by addStore. Only onTextChange assigns it.
     */
    private String addStoreName;
    /**
     * Latest background search. Each call to searchByName overwrites it.
     */
    private GetStoresNearLocationThread getStoresNearLocation;

    /**
     * Server results. The first page replaces the list; later pages are appended. In NORMAL state
     * the adapter wraps this exact list object.
     */
    private ArrayList<ShopLocalStore> storeSearchResultsList = new ArrayList<ShopLocalStore>();
    /**
     * Rebuilt from storeSearchResultsList on each showFilteredItems pass that has non-empty text.
     */
    private Vector<ShopLocalStore> storeSearchResultsFiltered = new Vector<ShopLocalStore>();
    private MyStoresAdapter listAdapter = null;
    /**
     * Timeout passed to ShopperLocationManager.startLocationReceiving.
     */
    private long gpsTimeoutInterval = 10000;
    /**
     * Last valid ZIP code accepted by the ZIP dialog. It is sent by ZIP searches and shown in the
     * footer and parent buttons.
     */
    private String zipCode = "";
    /**
     * Keyword of the last server search. showMoreStores reuses it so later pages match the first
     * one.
     */
    private String storeName = "";
    /**
     * -1E09F marks an unknown coordinate. populateCachedLocation overwrites both fields from
     * StoresCache before each search.
     */
    private float longitude = -1E09F;
    private float latitude = -1E09F;
    private int currentSearchType= SEARCH_TYPE_NEAR_ME;
    protected LinearLayout footerView;
    /**
     * When true, the footer shows the "search further" button; when false, it shows the
     * no-additional text.
     */
    private boolean showMore;
    private int stateNameFiltered = SEARCH_STATE_NAME_NORMAL;
    /**
     * One-based page of the running search. A value above 1 makes getStoreInvokeListener append
     * results instead of replacing them.
     */
    private int currentPage = 1;
    /**
     * Set in onCreate and cleared in stopLocationReceive during onDestroy. Both store-search
     * callbacks return at once while it is null.
     */
    private StoresSearchScreen instance = null;
    private ShopperLocationManager shopperLocationManager=null;
    /**
     * Flipped forward by showMoreListener and back when a later page arrives or fails, so each
     * showNext is paired with one showPrevious.
     */
    private ViewSwitcher switcher;
    protected StoresUpdatedReceiver storesUpdatedReceiver= new StoresUpdatedReceiver();
    private Handler uiHandler;
    /**
     * Set by getLocationForZipCodeSearch when reverse geocoding gives a country other than
     * "Canada". prepareForZipCodeSearch reads it once, resets it, and switches the ZIP field to
     * numeric input.
     */
    private boolean inputTypeText;
    private ActivityWorkingMode workingMode;
    /**
     * Null while no progress dialog is shown. showProgressDialog creates one only when this is
     * null, so at most one is open.
     */
    private ProgressDialog progressDialog= null;
    /**
     * Current text of the search field. searchStore reads it as the keyword and then clears it to
     * "".
     */
    private String searchText;
    
    //in this activity caller's hash is not used internally, but simply moved from input to output
    private String callersHash= null;
    
    //This field is only set in ONLY_SELECT_MODE from the input bundle
    private String predefinedStoreName= null;
    
    /**
     * Chosen once in onCreate from the intent extras. It decides the item-click action, the row
     * icon, the top bar and whether the add-store button can appear.
     */
    private enum ActivityWorkingMode
    {
        NORMAL_MODE,
    	SELECT_WITH_ADD_MODE,
    	ONLY_SELECT_MODE
    }
    
    /**
     * Registered in onCreate and unregistered in onDestroy for the two action strings built from
     * long constants in registerReceiver.
     */
    private class StoresUpdatedReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Both actions are registered in registerReceiver. The first also reloads the cached
			// coordinates, posted through hRefresh. The second only closes the progress dialog.
			if(intent.getAction().equals(String.valueOf(1438149320374557395L)))
			{
				hideProgressDialog();
				hRefresh.sendEmptyMessage(populateCachedLocation);
			}
			else if(intent.getAction().equals(String.valueOf(2725825792688008130L)))
			{
				hideProgressDialog();
			}	
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stores_search_screen);
        // Plain handler for the main thread. List updates go through hRefresh instead.
        uiHandler= new Handler();

        workingMode= ActivityWorkingMode.NORMAL_MODE;
        boolean isFromMapScreen= false;
        Intent intent= getIntent();
        if(intent != null)
        {
        	Bundle bundle= getIntent().getExtras();
        	if(bundle != null)
        	{
        		if(bundle.getBoolean(SELECT_WITH_ADD_MODE_INPUT_PARAMETER, false))
        		{
        			workingMode= ActivityWorkingMode.SELECT_WITH_ADD_MODE;
        		}
        		
        		// Only-select mode is the map-screen entry. It also supplies the caller hash and
        		// an optional predefined store name.
        		isFromMapScreen= bundle.getBoolean(ONLY_SELECT_MODE_INPUT_PARAMETER, false);
        		if(isFromMapScreen)
        		{
        			workingMode= ActivityWorkingMode.ONLY_SELECT_MODE;
            		callersHash= bundle.getString(STORES_SEARCH_SCREEN_CALLERS_HASH_INPUT_PARAM);
            		predefinedStoreName= bundle.getString(STORES_SEARCH_SCREEN_PREDEFINED_STORE_NAME_INPUT_PARAM);
            		// Presetting searchText makes the first searchStore call use the predefined
            		// name as its keyword.
            		searchText= predefinedStoreName;
        		}
        	}
        }
        switcher= new ViewSwitcher(this);
        // The footer must exist before registerListeners, which looks up AddAsCustomStoreButton
        // inside it.
        footerView= (LinearLayout)View.inflate(this, R.layout.store_buttons, null);

        // The footer is added before any adapter is set. setDataSource installs the adapter later.
        getListView().addFooterView(footerView);
        instance = this;
        registerListeners();
        registerReceiver();
        if(isFromMapScreen)
        {
        	// Only the map path loads results at creation. Other modes wait for a search action.
        	populateWithCachedStores();
        }
        // True only when the list holds exactly SEARCH_RESULTS_PAGE_SIZE stores. With 20 stores it
        // is true; with 0, 19 or 25 it is false.
        showMore = storeSearchResultsList.size() == StoresSearchScreen.SEARCH_RESULTS_PAGE_SIZE ? true:false;
        // Empty text hides the add-store button and makes the footer say "stores".
        updateFooterButtons("");
        // Runs after the listeners are in place. In only-select mode with a predefined name, it
        // posts refreshFiltered, which filters whatever the list holds when that message runs.
        configureSearchControl();
    }
    
    protected void populateWithCachedStores()
    {
		// Coordinates are loaded first, because the cached-store path shows rows without calling
		// searchByName.
		populateCachedLocation();
		
		// A new list object is assigned, so the current adapter keeps the old list until
		// setDataSource or the search result installs a new one.
		storeSearchResultsList= new ArrayList<ShopLocalStore>();
    	// Only-select mode always asks the server. Other modes show the StoresCache stores when
    	// there are any and search only when the cache is null or empty.
    	if(workingMode == ActivityWorkingMode.ONLY_SELECT_MODE)
    	{
			searchStore();
    	}
		else 
		if(StoresCache.getInstance().getCachedStores() != null && StoresCache.getInstance().getCachedStores().size() > 0)
		{
			storeSearchResultsList.addAll(StoresCache.getInstance().getCachedStores());
			setDataSource();
		}
		else
		{
			searchStore();
		}
    }
    
    protected void populateCachedLocation()
    {
		// Copies whatever StoresCache holds, including the -1E09F marker when no location has been
		// saved, so later searches see the latest cached position.
		longitude= StoresCache.getInstance().getLongitude();
		latitude= StoresCache.getInstance().getLatitude();
    }
    
	@Override
    protected void onResume()
    {
    	super.onResume();
    	// Runs on every resume, so the top bar and the parent's refresh button follow the current
    	// search type after a return from another screen.
    	configUI();
    	requestStoreSearchControlFocus();
        // getListStatus comes from the superclass. The scroll position is restored only when it
        // returns a saved state.
        Parcelable listStatus= getListStatus();
        if(listStatus != null)
        {
        	getListView().onRestoreInstanceState(listStatus);
        }
    }
    
    /**
     * Stops location updates, interrupts the running store request and unregisters the receiver
     * that onCreate registered.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stopping location first also clears instance, so a store request that finishes after
        // this point is dropped by its callback.
        stopLocationReceive();
        stopStoresReceive();
        unregisterReceiver(storesUpdatedReceiver);
    }
    
    @Override
    public void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	
    	showInfoAlert();
    }
    
    protected void configUI()
    {
    	// Only the map-select entry shows the top bar with the select-store title.
    	if(workingMode == ActivityWorkingMode.ONLY_SELECT_MODE)
    	{
        	View topBar= findViewById(R.id.TopBar);
        	topBar.setVisibility(View.VISIBLE);
        	
        	TextView topTextInfo= (TextView)findViewById(R.id.TopTextInfo);
        	if(topTextInfo != null)
        	{
        		topTextInfo.setText(getResources().getString(R.string.selectStoreTitle));
        	}
    	}
    	
		Activity parent= getParent();
		// When hosted in StoresMainScreen, the parent's refresh control matches the search type:
		// the plain refresh button for near-me, the ZIP variant labelled with zipCode for ZIP
		// searches.
		if(parent != null && parent instanceof StoresMainScreen)
		{
		    if(this.currentSearchType == StoresSearchScreen.SEARCH_TYPE_NEAR_ME)
		    {
				((StoresMainScreen)parent).showRefreshStoresButton();
		    }
		    else
		    if(this.currentSearchType == StoresSearchScreen.SEARCH_TYPE_ZIP)
		    {
		    	((StoresMainScreen)parent).showRefreshByZIPStoresButton(zipCode);
		    }
		}
    }
    
    private void configureSearchControl()
    {
    	StoreSearchFieldControl searchControl= (StoreSearchFieldControl)findViewById(R.id.storeSearchFieldControl);
    	if(searchControl != null)
    	{
        	switch(this.workingMode)
        	{
        		case ONLY_SELECT_MODE:
	        	{
	            	// Only-select mode offers just a search button on the field control.
	            	searchControl.setOperationType(StoreSearchFieldControlOperation.ONLY_SEARCH_BUTTON);
	            	if(predefinedStoreName != null && predefinedStoreName.trim().length() > 0)
	            	{
	            		searchControl.setText(predefinedStoreName);
	            		searchText= predefinedStoreName;
	            		// The filter is posted rather than called, so it runs after onCreate
	            		// returns and reads the searchText assigned here.
	            		hRefresh.sendEmptyMessage(refreshFiltered);
	            	}
	        	}
	        	break;
        		
        		default:
        		{
        			//nothing to do here
        		}
        	}
    	}
    }
    
    private void requestStoreSearchControlFocus()
    {
    	StoreSearchFieldControl searchControl= (StoreSearchFieldControl)findViewById(R.id.storeSearchFieldControl);
    	// Focusable flags are set before requestFocus; otherwise requestFocus on a non-focusable
    	// view has no effect.
    	searchControl.setFocusable(true);
    	searchControl.setFocusableInTouchMode(true);
    	searchControl.requestFocus();
    }
    
    private void registerReceiver()
    {
        // Both actions share one receiver, which tells them apart by action string in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(1438149320374557395L));
        filter.addAction(String.valueOf(2725825792688008130L));
        registerReceiver(storesUpdatedReceiver, filter);
    }
    
    private void stopLocationReceive()
    {
    	try
    	{
    		// The manager exists only after getShopperLocation has run, so the null check covers
    		// screens that never asked for a location.
    		if(shopperLocationManager != null)
    		{
    			shopperLocationManager.stopLocationReceiving();
    		}
    		instance= null;
		}
    	catch (Exception e)
    	{
    	    // Any failure is logged and not rethrown, so onDestroy continues with
    	    // stopStoresReceive and unregisterReceiver.
    	    Logger.log("StoreSearchScreen.onDestroy() error " + e.getMessage(), 1);
      	}
    }
    
    private void getShopperLocation()
    {
    	try
    	{
    	    // A previous manager is stopped before it is replaced, so this screen never leaves an
    	    // earlier one receiving updates.
    	    if(shopperLocationManager != null)
    	    {
    	        shopperLocationManager.stopLocationReceiving();
    	    }
    		// The application context is passed, not the activity, so the manager does not hold a
    		// reference to this screen.
    		shopperLocationManager= new ShopperLocationManager(ShopperApp.getContext());
            // The outcome arrives in gpsLocationInvokeListener, which starts a store search on
            // both success and failure.
            shopperLocationManager.invokeListenerFinished(gpsLocationInvokeListener);
            shopperLocationManager.startLocationReceiving(gpsTimeoutInterval);
    	}
    	catch (Exception e)
    	{
    	    Logger.log("StoresCache.getShopperLocation() error " + e.getMessage(), 1);
    	}
    }
    
    private void stopStoresReceive()
    {
    	try
    	{
    		if(getStoresNearLocation != null)
    		{
    			// Interrupts only the thread in getStoresNearLocation, which is the most recent
    			// search.
    			getStoresNearLocation.interrupt();
    		}
		}
    	catch (Exception e)
    	{
    	    Logger.log("StoreSearchScreen.stopStoresReceive() error " + e.getMessage(), 1);
      	}
    }
    
    /**
     * Bridges the location request to a store search. On success the fix is saved to StoresCache
     * and copied into the fields before searching. On failure the search still runs, and
     * searchByName opens the ZIP dialog when a near-me search has no coordinates.
     */
    InvokeListener gpsLocationInvokeListener = new InvokeListener()
    {
		@Override
		public void onCancel()
		{}
		
		@Override
		public void onCallSuccess(long where, Object result)
		{
            if(shopperLocationManager != null)
            {
                shopperLocationManager.stopLocationReceiving();
            }
            // Saving to StoresCache first lets populateCachedLocation, here and in searchByName,
            // read the new position.
            StoresCache.getInstance().storeLocation(shopperLocationManager.getCurrentLocation());
        	populateCachedLocation();
        	localStoresSearch();
		}
		
		@Override
		public void onCallNotSuccess(long where, String err)
		{
        	localStoresSearch();
		}
	};
    
    /**
     * Handles the store request's result. Page 1 replaces the list and posts refreshTable. A later
     * page appends on the handler and posts showFromNextPage. Both paths then may save the ZIP
     * code and refresh the footer.
     */
    InvokeListener getStoreInvokeListener = new InvokeListener()
    {
		@Override
		public void onCancel()
		{}
		
		@Override
		public void onCallSuccess(long where, Object result)
		{
			if(instance == null)
			{
				return;
			}

			try
			{
				hideProgressDialog();
	        	// The page token is read from a static field of the thread class. The text "null"
	        	// or an empty string turns showMore off; any other value turns it on.
	        	String pageToken= GetStoresNearLocationThread.pageToken;
	        	if(pageToken.equals("null") || (pageToken.length()== 0))
	        	{
	        		showMore = false;
	        	}
	        	else
	        	{
	        		showMore = true;
	        	}
	
	        	// A page number above 1 means the rows extend the list already shown, so the
	        	// adapter built for page 1 stays and is only notified.
	        	if(storeSearchResultsList != null && currentPage>1)
	        	{
	        		@SuppressWarnings("unchecked")
	        		final Vector<ShopLocalStore> v = (Vector<ShopLocalStore>)result;
	        		if(v != null && v.size()>0)
	        		{
	        			// Appended rows come from the unfiltered server list, so the screen leaves
	        			// filtered mode.
	        			stateNameFiltered = SEARCH_STATE_NAME_NORMAL;
	        			// The adapter wraps this list, so the rows are added on the main thread,
	        			// ahead of the showFromNextPage message that notifies it.
	        			hRefresh.post(new Runnable()
	        			{
	        				public void run()
	        				{
	        					storeSearchResultsList.addAll(storeSearchResultsList.size(),v);
	        				}
	        			});
	        		}
	        		else
	        		{
	        			hRefresh.sendEmptyMessage(showNoAdditionalRetailers);
	        		}
	        		// Sent even when the page was empty, so addItemsFromNextPage always flips the
	        		// switcher back.
	        		hRefresh.sendEmptyMessage(showFromNextPage);
	        	}
	        	else
	        	{
	        		stateNameFiltered = SEARCH_STATE_NAME_NORMAL;
	        		// A fresh list holds only the ShopLocalStore elements. For a Vector of three
	        		// stores and one null, three rows remain, because null fails instanceof. A
	        		// result that is not a Vector leaves the list empty.
	        		storeSearchResultsList = new ArrayList<ShopLocalStore>();
	        		
	        		if(result instanceof Vector)
	        		{
		        		for(Object o : (Vector<?>)result)
		        		{
		        			if(o instanceof ShopLocalStore)
		        			{
		        				storeSearchResultsList.add((ShopLocalStore)o);
		        			}
		        		}
	        		}
	        		// emptyStores becomes true when at least one store was parsed. Only then is
	        		// hideZipSearch sent.
	        		boolean emptyStores= false;
	        		if(storeSearchResultsList != null && storeSearchResultsList.size() > 0)
	        		{
	        			emptyStores= true;
	        		}
	        		
	        		if(emptyStores)
	        		{
	        			hRefresh.sendEmptyMessage(hideZipSearch);
	        		}
	        		
	        		// setDataSource runs on the handler and builds an adapter over the list object
	        		// assigned above.
	        		hRefresh.sendEmptyMessage(refreshTable);
	        	}
	        	
	        	// A ZIP code is saved only for non-temporary accounts, after a ZIP search that
	        	// returned stores, when the stored user has no ZIP yet. It is saved locally first,
	        	// and then updateUserZipCode sends it to the server through saveUserInfo.
	        	if(!UserInfoDal.isTempAccount())
	        	{	        	
		        	if(currentSearchType == SEARCH_TYPE_ZIP && result != null && ((Vector<?>)result).size() > 0)
		        	{
		        		UserInfo userInfo= UserInfoDal.getUserInfo();
		        		if(userInfo != null && (userInfo.getZipCode() == null || userInfo.getZipCode().isEmpty()))
		        		{
	            			userInfo.setZipCode(StoresSearchScreen.this.zipCode);
	            			UserInfoDal.SaveUserInfo(userInfo);
	            			hRefresh.sendEmptyMessage(updateUserZipCode);
		        		}
		        	}        		
	        	}//if(!UserInfoDal...
	        	// The footer is rebuilt on the handler using storeName, the keyword of this
	        	// search.
	        	hRefresh.sendEmptyMessage(updateFooterButtons);
			}
			catch(Exception e)
		    {
		    	Logger.log("StoreSearchScreen.onCallSuccess() error " + e.getMessage(), 1);
	         }
		}
		
		@Override
		public void onCallNotSuccess(long where, String err)
		{
			if(instance == null)
			{
				return;
			}
			
			hideProgressDialog();
	        // Goes through the handler, so the dialog and the switcher flip in
	        // showServerErrorDialog happen there.
	        hRefresh.sendEmptyMessage(serverError);			
		}
	};
	    
	/**
	 * Message codes for hRefresh.what. handleMessage acts on the codes in its switch and does
	 * nothing for the others.
	 */
	public static final int showProblemGettingLocation = 88;
	public static final int hideZipSearch = 89;
	public static final int serverError = 91;
	public static final int noItemsToDisplay = 92;
	public static final int showNoAdditionalRetailers = 93;
	public static final int hideListFooter = 94;
	public static final int showHideListFooter = 95;
	public static final int populateWithCache = 96;
	public static final int showFromNextPage = 97;
	public static final int refreshFiltered = 98;
	public static final int refreshTable = 99;
	public static final int populateCachedLocation = 115;
	public static final int updateFooterButtons = 117;
	public static final int updateUserZipCode = 118;
    /**
     * Created while the activity object is constructed, so it is bound to the main looper. List,
     * adapter and dialog changes from the search callbacks are funnelled through it. Messages and
     * runnables posted to it run in the order they were sent.
     */
    Handler hRefresh = new Handler() 
    {
		@Override
		public void handleMessage(Message message)
		{
			switch(message.what)
			{
				case serverError:
				{
					showServerErrorDialog();
					break;
				}
				
				case populateCachedLocation:
				{
					populateCachedLocation();
					break;
				}
				
				case updateFooterButtons:
				{
					// Uses storeName, the last searched keyword, not the live field text.
					StoresSearchScreen.this.updateFooterButtons(storeName);
					break;
				}
				
				case updateUserZipCode:
				{
					saveUserInfo();
					break;
				}
				
                case refreshFiltered:
                {
                	showFilteredItems();
                	break;
                }
				
                case refreshTable:
                {
                	setDataSource();
                	break;
                }
                
                case noItemsToDisplay:
                {
                	showNoItemsToDisplay();
                	break;
                }
                
                case showFromNextPage:
                {
                	addItemsFromNextPage();
                	break;
                }
                
                case populateWithCache:
                {
                	populateWithCachedStores();
                	break;
                }
			}
		}
    };
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Starts the analytics session paired with onEndSession in onStop.
    	FlurryAgent.onStartSession(this,Defines.FLURRY_API_ID());
    	
    	FlurryAgent.onEvent("ENTER_STORES_SEARCH_RESULTS");
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();    	
    	FlurryAgent.onEndSession(this);
    }
    
    @Override
    public Dialog onCreateDialog(int id)
    {
    	Dialog d= null;
    	
    	switch (id)
    	{
	    	case ERROR_GETTING_STORES_FROM_SERVER:
	    	{
	    		try
	    		{
					// The message text comes from a different R class than the rest of the screen.
					d= getAlertDialog(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
	    		}
	    		catch(Exception e)
	    		{
	    			// no dialog is shown on failure
	    		}
	    	}
	    	break;
	    	
	    	case INFO_ZIP_CODE_NOT_ENTERED:
	    	{
				try
				{
					d= getAlertDialog(getResources().getString(R.string.messageZipCodeNotEntered));
				}
				catch(Exception e)
				{
					// no dialog is shown on failure
				}
	    	}
	    	break;
	    	
	    	case INFO_STORENAME_NOT_ENTERED:
	    	{
				try
				{
					d= getAlertDialog(getResources().getString(R.string.messageStoreNameNotEntered));
				}
				catch(Exception e)
				{
					// no dialog is shown on failure
				}
	    	}
	    	break;
	    	
	    	case INFO_NO_CURRENT_LOCATION:
	    	{
				try
				{
					d= getAlertDialog(getResources().getString(R.string.messageNoCurrentLocation));
				}
				catch(Exception e)
				{
					// no dialog is shown on failure
				}
	    	}
	    	break;
	    	
        	case INFO_NO_ADDITIONAL_ITEMS:
        	{
				try
				{
					d= getAlertDialog(getResources().getString(R.string.messageNoAdditionalRetailersFound));
				}
				catch(Exception e)
				{
					// no dialog is shown on failure
				}
        	}
        	break;
        	
          	case INFO_NO_ITEMS_TO_DISPLAY_NOW:
          	{
				try
				{
					d= getAlertDialog(getResources().getString(R.string.messageNoItemsToDisplayTryWithNew));
				}
				catch(Exception e)
				{
					// no dialog is shown on failure
				}
          	}
          	break;
          	
            default:
        	{
        		//nothing to do here
        	}
    	}
    	return d;
    }
    
    private Dialog getAlertDialog (String message)
    {
		// Each dialog is built from the same full-screen layout with a single OK button.
		final Dialog dialog= new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
	
		TextView alertDialogText= (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView alertDialogTitle= (TextView) dialog.findViewById(R.id.alert_dialog_title);
		alertDialogText.setText(message);
		// The title is always blank; only the message body varies.
		alertDialogTitle.setText("");
		Button leftButton= (Button) dialog.findViewById(R.id.left_button);
		Button rightButton= (Button) dialog.findViewById(R.id.right_button);
		// The left button is hidden, leaving the right button as OK, which cancels the dialog.
		leftButton.setVisibility(View.GONE);
		rightButton.setText(getResources().getString(R.string.okButton));
		rightButton.setOnClickListener(new OnClickListener()
		{
			// Captures the dialog for the click handler.
			final Dialog ad = dialog;
			public void onClick(View arg0)
			{
				ad.cancel();
			}
		});	
	    dialog.setOnKeyListener(new OnKeyListener()
	    {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
	             // Back dismisses the dialog. If dismissal throws, the error goes to analytics as
	             // a PopupCrash event instead of crashing.
	             if (keyCode == KeyEvent.KEYCODE_BACK)
		            {
		            	try
		        		{
		            		dialog.dismiss();
		        		}
		            	catch (Exception ex)
		        		{
		        			Map<String, String> flurryArgs= new HashMap<String, String>();
		        			flurryArgs.put("Name", "PopupCrash");
		        			flurryArgs.put("id", "44");
		        			flurryArgs.put("Error", ex.getLocalizedMessage());
		        			FlurryAgent.onEvent("CRASH_BACK_TRACE", flurryArgs);
		
		        		}
		            }
		            // Returns true for every key, so the dialog consumes all key events, not only
		            // Back.
		            return true;
			}
		});
		return dialog;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
    	try
    	{
        	// Only long presses on the store list get a menu. Its header is the store name and it
        	// has one item, id 0, for details.
        	if(v.getId() == getListView().getId())
        	{
        		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        		ShopLocalStore retailer = listAdapter.getItem(info.position);
        		if(retailer != null)
        		{
        			menu.setHeaderTitle(retailer.getStoreName());
        			menu.add(0, 0, 0, getResources().getString(R.string.menuShowStoreDetails));
        		}
        		return;
        	}
    	}
    	catch(Exception e)
    	{
    		   Logger.log("StoreSearchScreen.onCreateContextMenu() error " + e.getMessage(), 1);
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	try
    	{
			// The menu info carries the adapter position of the long-pressed row. It is resolved
			// against the adapter that is current when the item is picked.
			AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
	        int itemId = item.getItemId();
	        
	        ShopLocalStore pRet = listAdapter.getItem(menuInfo.position);
	        if(pRet == null)
	        {
	        	return true;
	        }
	        
	        switch(itemId)
	        {
	            case 0:
	            {
	            	showStoresDetails(pRet);
	                 break;
	            }
	        }
    	}
    	catch(Exception e)
    	{
        	Logger.log("StoreSearchScreen.onContextItemSelected() error " + e.getMessage(), 1);
    	}
        // Returns true even when the lookup fails and the error is only logged, so the event never
        // reaches the superclass.
        return true;
    }
    
    private void showProgressDialog(String message)
    {
    	// A second call while a dialog is showing is ignored, and its message is never displayed.
    	if(progressDialog == null)
    	{
            progressDialog= ProgressDialog.show(this, "", message, true);    		
    	}
    }
    
    private void hideProgressDialog()
    {
    	try
    	{
    		if(progressDialog != null)
    		{
    			progressDialog.cancel();
    		}
    		// Cleared even when the dialog was null or cancel threw, so the next
    		// showProgressDialog can open a new one.
    		progressDialog= null;
    	}
        catch(Exception e)
        {
        	Logger.log("StoreSearchScreen.hideProgressDialog() error " + e.getMessage(), 1);
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void populateMenu(Menu menu)
	{
		// Qwerty mode makes the alphabetic shortcuts n, z, h, c and i active.
		menu.setQwertyMode(true);

		// Item ids 0 to 4, each in its own group, are matched by onOptionsItemSelected.
		MenuItem mi = menu.add(0, 0, 0, getResources().getString(R.string.menuItemSearchAround));
		mi.setAlphabeticShortcut('n');

		mi = menu.add(1, 1, 1, getResources().getString(R.string.menuItemSearchZip));
		mi.setAlphabeticShortcut('z');

		mi = menu.add(2, 2, 2, getResources().getString(R.string.menuItemHome));
		mi.setAlphabeticShortcut('h');
		mi.setIcon(this.getResources().getDrawable(R.drawable.menu_home));

		mi = menu.add(3, 3, 3, getResources().getString(R.string.menuItemCss));
		mi.setAlphabeticShortcut('c');
		mi.setIcon(this.getResources().getDrawable(R.drawable.menu_ccs));
		
		mi = menu.add(4, 4, 4, getResources().getString(R.string.menuItemInfo));
		mi.setAlphabeticShortcut('i');
		mi.setIcon(this.getResources().getDrawable(R.drawable.menu_info));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		    case 0:
			{
			    FlurryAgent.onEvent("SEARCH_STORE_AROUND_ME_STORES_SEARCH_SCREEN");
			    // Around-me only resets the screen for near-me mode and does not start a request.
			    prepareForNewSearch();
			    
				return true;
			}
		    	
		    case 1:
			{
			    FlurryAgent.onEvent("ZIPCODE_SEARCH_STORES_SEARCH_SCREEN");
			    // Reverse-geocodes the cached location before opening the ZIP dialog, to choose
			    // the field's input type.
			    getLocationForZipCodeSearch();
				return true;
			}
		    	
			case 2:
			{
				FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_STORES_SEARCH_SCREEN");
				showHomeScreen();
				return true;
			}
			
			case 4:
			{
				FlurryAgent.onEvent("INFO_FROM_STORES_SEARCH_SCREEN");
				showInfo();
				return true;
			}
			
			case 3:
			{
				FlurryAgent.onEvent("CCS_FROM_STORES_SEARCH_SCREEN");
				
	        	Intent intent = new Intent();
	    		intent.setClass(this, ContactSupportMockActivity.class);
	    		this.startActivity(intent);
	    		return true;
			}
		}
		return super.onOptionsItemSelected(item);		
	}
	
	private void showHomeScreen()
	{
		try
		{
			Intent intent = new Intent();
			intent.setClass(StoresSearchScreen.this, HomeScreen.class);
			// CLEAR_TOP removes the activities above an existing HomeScreen in the task, so Back
			// from home does not return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void showInfo()
	{
        // No popup is created once the activity is finishing.
        if(!isFinishing())
        {
			String description= getResources().getString(R.string.info_search_store_screen);

	        InfoPopupManager mgr= new InfoPopupManager();
	        mgr.popupInit(this, 1, description);
	        mgr.popupShow();
        }
	}
	
	private boolean showInfoAlert()
	{
        if(!isFinishing())
        {
        	if(workingMode == ActivityWorkingMode.ONLY_SELECT_MODE)
        	{
        	}
        }
        return false;
	}
	
	protected void prepareForNewSearch()
	{
        // Clears the results in place and hides the "search further" button. The footer is rebuilt
        // from the current field text, the keyboard is toggled after a delay, and the parent's
        // near-me refresh button appears.
        currentSearchType= SEARCH_TYPE_NEAR_ME;
	    storeSearchResultsList.clear();
	    showMore = false;
	    updateFooterButtons(searchText);
	    showVirtualKeyboard();
	    StoreSearchFieldControl view= (StoreSearchFieldControl)findViewById(R.id.storeSearchFieldControl);
	    view.setFocus();
	    showRefreshButton();
	}
	
	protected void getLocationForZipCodeSearch()
	{
		populateCachedLocation();
		
        // Geocoding runs when either coordinate differs from -1E09F. When both are still -1E09F,
        // the dialog keeps its layout input type.
        if(longitude != -1E09F || latitude != -1E09F)
        {
	        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
	        try
	        {
	            List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);
	            // Only the first address is checked. Any country name other than "Canada" selects
	            // numeric input; a missing name or list leaves it unchanged.
	            if (addresses != null && addresses.size() > 0 && addresses.get(0).getCountryName() != null && !addresses.get(0).getCountryName().equals("Canada")) 
	            {
	            	inputTypeText = true;
	            }

	        } catch (IOException e)
	        {
	                // A geocoder failure is printed, and the ZIP dialog still opens.
	                e.printStackTrace();
	        }  
        }
		prepareForZipCodeSearch();
	}
	
	protected void prepareForZipCodeSearch()
	{
		final Dialog dialog= new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.zip_code_dialog);
	
		final EditText input= (EditText) dialog.findViewById(R.id.zipCode);
		final TextView gpsMessage= (TextView) dialog.findViewById(R.id.gpsMessage);
		
		// The flag is reset once read, so a later dialog uses numeric input only if geocoding sets
		// it again.
		if (inputTypeText) 
		{
			inputTypeText = false;
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
	    }  
		
		// The GPS message is always hidden in this dialog.
		gpsMessage.setVisibility(View.GONE);
		final Button leftButton= (Button) dialog.findViewById(R.id.left_button);
		final Button rightButton= (Button) dialog.findViewById(R.id.right_button);
	
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
			}
		}); 
		
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{		
				// The dialog closes before validation, so bad input shows the ZIP-code dialog and
				// the user must reopen the ZIP search.
				dialog.cancel();
				String zipCodeText= input.getText().toString();
				if(zipCodeText == null || zipCodeText.length() == 0)
				{
					showZipCodeMandatory();
				}
				else
				{
					// The US form is tried first: "12345" and "12345-6789" match, while "1234"
					// does not.
					Pattern p= Pattern.compile("^\\d{5}(-\\d{4})?$");//US
					Matcher m= p.matcher(zipCodeText);
					if(!m.matches())
					{
						// The Canadian form is letter, digit, letter, optional spaces, digit,
						// letter, digit. The first letter must come from the listed set, and
						// either case is accepted, so "K1A 0B1" and "k1a0b1" match. Text matching
						// neither form returns without searching.
						p= Pattern.compile("^[ABCEGHJKLMNPRSTVXYabceghjklmnprstvxy]{1}\\d{1}[A-Za-z]{1} *\\d{1}[A-Za-z]{1}\\d{1}$");//Canada
						m= p.matcher(zipCodeText);
						if(!m.matches())
						{
							showZipCodeMandatory();
							return;
						}						
					}
					
					// A valid code switches the screen to ZIP mode before searching, so
					// searchByName sends the ZIP and the -1E09F coordinates.
					zipCode= zipCodeText;
					currentSearchType= SEARCH_TYPE_ZIP;
					showRefreshByZipButton(zipCodeText);
					updateFooterButtons(searchText);
					localStoresSearch();
				}
			}
		});
		
		// The keyboard toggle is scheduled 800 ms out, after the dialog has been shown.
		showVirtualKeyboard();
		dialog.show();
	}
	
	protected void showRefreshByZipButton(String zipCode)
	{
		Activity parent= getParent();
		// Only a StoresMainScreen parent has the ZIP refresh button; otherwise nothing is shown.
		if(parent != null && parent instanceof StoresMainScreen)
		{
			((StoresMainScreen)parent).showRefreshByZIPStoresButton(zipCode);
		}
	}
	
	protected void showRefreshButton()
	{
		Activity parent= getParent();
		if(parent != null && parent instanceof StoresMainScreen)
		{
			((StoresMainScreen)parent).showRefreshStoresButton();
		}
	}
	
    private void showServerErrorDialog()
    {
    	// Above page 1, showMoreListener flipped the switcher forward, so the error flips it back.
    	if(currentPage > 1)
    	{
    		switcher.showPrevious();
    	}
    	
		showDialog(ERROR_GETTING_STORES_FROM_SERVER);    	
    }
    
    private void showStoreNameMandatory()
    {
    	showDialog(INFO_STORENAME_NOT_ENTERED);
    }
    
    protected void showZipCodeMandatory()
    {
    	showDialog(INFO_ZIP_CODE_NOT_ENTERED);
    }
    
    private void showProblemGettingLocation()
    {
    	showDialog(INFO_PROBLEM_GETTING_LOCATION);
    }
    
    private void showNoAdditionalretailers()
    {
    	showDialog(INFO_NO_ADDITIONAL_ITEMS);
    }
    
    private void registerListeners()
    {
        ListView listView= getListView();
        // Lets focusable views inside rows, such as the info icon, receive focus and clicks.
        listView.setItemsCanFocus(true);

        listView.setOnItemClickListener(new OnItemClickListener());
        listView.setOnScrollListener(new OnScrollListener()
        {
        	// The input manager is fetched once when the scroll listener is created. Any scroll
        	// state change then hides the keyboard.
        	InputMethodManager imm = (InputMethodManager)getSystemService(
        		    INPUT_METHOD_SERVICE);
    		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    		{}
    		
    		public void onScrollStateChanged(AbsListView view, int scrollState)
    		{
    			imm.hideSoftInputFromWindow(getListView().getWindowToken(), 0);
    		}
        });
        
        StoreSearchFieldControl searchControl= (StoreSearchFieldControl)findViewById(R.id.storeSearchFieldControl);
        searchControl.setSearchStoreListener(searchStoreListener);
        
        Button addStore= (Button)footerView.findViewById(R.id.AddAsCustomStoreButton);
        addStore.setOnClickListener(addStoreListener);
        
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        
        View backButton= findViewById(R.id.SimpleBackButton);
        backButton.setOnClickListener(backListener);
        
        View contextButton= findViewById(R.id.contextButton);
        contextButton.setOnClickListener(contextMenuListener);   
    }
    
    /**
     * The top-bar context button opens the same options menu that populateMenu fills.
     */
    OnClickListener contextMenuListener= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openOptionsMenu();
		}
	};
	
	SearchStoreListener searchStoreListener= new SearchStoreListener()
	{
		@Override
		public void onVoiceClick()
		{
	        FlurryAgent.onEvent("START_VOICE_SEARCH_STORES");	        
	        PackageManager pm = getPackageManager();
	        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	        // Voice search starts only when at least one activity resolves the speech recognition
	        // intent; otherwise the tap does nothing beyond the analytics event.
	        if (activities.size() > 0) 
	        {
	            startVoiceRecognitionActivity();
	        }
		}
		
		@Override
		public void onTextChange(String searchText)
		{
			// Typing filters the loaded rows locally without a server call, and records the text
			// as the name for a custom store.
			StoresSearchScreen.this.searchText= searchText;
			addStoreName = searchText;
			// Set on every keystroke so the filtered footer offers a further search for the typed
			// text.
			showMore = true;
			hRefresh.sendEmptyMessage(refreshFiltered);
		}
		
		@Override
		public void onSearchClick(String searchText)
		{
	        FlurryAgent.onEvent("SEARCH_BUTTON_TAPPED_SEARCH_STORES_SCRREN");
	        StoresSearchScreen.this.searchText= searchText;
	        // A search tap sends the field text to the server as page 1.
	        searchStore();	        	        
		}
		
		@Override
		public void onCreateClick(String searchText)
		{
	        FlurryAgent.onEvent("CREATE_NEW_STORE_SEARCH_STORES_SCREEN");
	        // Trims and collapses runs of spaces, so "  Corner   Shop " becomes "Corner Shop"
	        // before it is stored as searchText.
	        searchText= searchText.trim().replaceAll(" +", " ");
	        StoresSearchScreen.this.searchText= searchText;
	        addStore();
		}
	};
		
    OnClickListener backListener= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			FlurryAgent.onEvent("BACK_FROM_STORE_SCREEN");
			// Back only finishes this activity and sends no result.
			finish();			
		}
	};
	
	OnClickListener addStoreListener= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
	        FlurryAgent.onEvent("ADD_CUSTOM_STORE");
	        addStore();
		}
	};
	
	/**
	 * Rebuilds the footer. With text "Shop", near-me mode and showMore true, the footer shows "Add
	 * Shop as a custom store" (hidden in only-select mode) and "Search further for Shop around
	 * here". In ZIP mode with zip 90210, the second reads "...around 90210". Empty or null text
	 * hides the add button and uses "stores".
	 */
	protected void updateFooterButtons(String searchText)
	{
		Context context= ShopperApp.getContext();
		Typeface typeface= CustomFontsLoader.getTypeface(context, CustomFontsLoader.BOLD);
		
		boolean showAddAsCustomStoreButton= false;
		String storesText= searchText;
		// The add button appears only for non-empty text and never in ONLY_SELECT_MODE.
		if(searchText != null && searchText.length() > 0)
		{
			showAddAsCustomStoreButton= true;
			if(workingMode == ActivityWorkingMode.ONLY_SELECT_MODE)
			{
				showAddAsCustomStoreButton= false;
			}
		}
		else
		{
			storesText= "stores";
		}
		
		Button addAsCustomStoreButton= (Button)footerView.findViewById(R.id.AddAsCustomStoreButton);
		if(addAsCustomStoreButton != null)
		{
			addAsCustomStoreButton.setText("Add " + searchText + " as a custom store");
			addAsCustomStoreButton.setVisibility(showAddAsCustomStoreButton? View.VISIBLE:View.GONE);
			addAsCustomStoreButton.setTypeface(typeface);
		}
		
		Button nextResultsForStoreButton= (Button)footerView.findViewById(R.id.NextResultsForStoreButton);
		TextView tv= (TextView)footerView.findViewById(R.id.noAdditionalText);
		
		if(nextResultsForStoreButton != null && tv != null)
		{
			nextResultsForStoreButton.setTypeface(typeface);
			tv.setTypeface(typeface);

			// Without more pages, the further-search button is hidden and the no-additional text
			// is shown.
			if(showMore)
			{
				nextResultsForStoreButton.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				
				if(this.currentSearchType == StoresSearchScreen.SEARCH_TYPE_NEAR_ME)
				{
					nextResultsForStoreButton.setText("Search further for " + storesText + " around here");
				}
				else
				if(this.currentSearchType == StoresSearchScreen.SEARCH_TYPE_ZIP)
				{
					nextResultsForStoreButton.setText("Search further for " + storesText + " around " + zipCode);
				}
				
				// The listener is chosen from the field, not the parameter. Pending field text
				// starts a new page-1 search for it; an empty field pages further through
				// storeName. searchStore clears the field, so after a search the button pages
				// further.
				if(this.searchText != null && this.searchText.length() > 0)
				{
					nextResultsForStoreButton.setOnClickListener(searchNameListener);
				}
				else
				{
					nextResultsForStoreButton.setOnClickListener(showMoreListener);
				}
			}
			else
			{
				nextResultsForStoreButton.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);

				nextResultsForStoreButton.setOnClickListener(searchNameListener);
			}
		}
	}
    
    /**
     * Pages further through the current keyword. Example: from page 1, a tap makes currentPage 2,
     * and searchByName requests page 2.
     */
    View.OnClickListener showMoreListener = new View.OnClickListener()
    {
		public void onClick(View view)
		{
			// The NORMAL adapter must be installed before paging, because new rows are appended to
			// storeSearchResultsList, not to the filtered copy.
			if(stateNameFiltered == SEARCH_STATE_NAME_FILTERED)
			{
				stateNameFiltered = SEARCH_STATE_NAME_NORMAL;
				setDataSource();
			}
			switcher.showNext();
			currentPage++;
			showMoreStores();
		}
	};
	
	OnClickListener searchNameListener= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
	        FlurryAgent.onEvent("SEARCH_STORE");
	        // Starts over from page 1 with whatever text is currently in searchText.
	        searchStore();
		}
	};
    
    private void setDataSource()
    {
        try
        {
        	if(storeSearchResultsList == null)
        	{
        	    return;
        	}
        	if(stateNameFiltered == SEARCH_STATE_NAME_NORMAL)
        	{
                // ArrayAdapter keeps the given list object itself, so rows appended later to
                // storeSearchResultsList appear after notifyDataSetChanged without a new adapter.
                // addItemsFromNextPage relies on this.
                listAdapter= new MyStoresAdapter(this, R.layout.store_list_row, storeSearchResultsList);
        	}
        	else
        	{
                listAdapter = new MyStoresAdapter(this, R.layout.store_list_row, storeSearchResultsFiltered);
        	}
            setListAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }
        catch(Exception e)
        {
            Logger.log("StoreSearchScreen.setDataSource() error " + e.getMessage(), 1);
        }
    }
    
    private void showFilteredItems()
    {
        try
        {
        	if(storeSearchResultsList == null)
        	{
        	    return;
        	}
        	// An empty name returns to the full list. Any other text keeps the rows whose retailer
        	// name or store name contains it, ignoring case.
        	String name = searchText;
        	if(name.equals(""))
        	{
        		stateNameFiltered = SEARCH_STATE_NAME_NORMAL;
        	}
        	else
        	{
    			stateNameFiltered = SEARCH_STATE_NAME_FILTERED;
    			storeSearchResultsFiltered = new Vector<ShopLocalStore>();
    			ShopLocalStore currentRet = null;
    			for(int i =0; i< storeSearchResultsList.size(); i++)
    			{
	        		try
	        		{
	        			currentRet= storeSearchResultsList.get(i);
	            		if(currentRet == null)
		        		{
		        			continue;
		        		}
	        			else if(currentRet.getRetailerName() != null && currentRet.getRetailerName().toLowerCase().contains(name.toLowerCase()))
	        			{
	            			storeSearchResultsFiltered.add(currentRet);
	        			}
	        			else if(currentRet.getStoreName() != null && currentRet.getStoreName().toLowerCase().contains(name.toLowerCase()))
	        			{
	            			storeSearchResultsFiltered.add(currentRet);
	        			}
	        		}
	        		catch(Exception e)
	        		{
	        		    // A bad row is logged and skipped; the loop goes on with the next index.
	        		    Logger.log("StoresSearchScreen.showFilteredItems() error " + e.getMessage(), 0);
	        		}       			
    			}
    			
        		// The footer is rebuilt with the filter text only in filtered mode.
        		updateFooterButtons(name);
        	}
            setDataSource();
        }
        catch(Exception e)
        {
            Logger.log("StoreSearchScreen.showFilteredItems() error " + e.getMessage(), 1);
        }
    }
    
    private void showNoItemsToDisplay()
    {
		showDialog(INFO_NO_ITEMS_TO_DISPLAY_NOW);
    }
    
    private void addItemsFromNextPage()
    {
    	try
    	{
			// The rows were already appended by the runnable posted ahead of this message, so
			// notifying the existing adapter is enough.
			listAdapter.notifyDataSetChanged();    		
    	}
    	catch(Exception e)
    	{
    	    Logger.log("StoreSearchScreen.addItemsFromNextPage() error " + e.getMessage(), 1);
    	}
    	finally
    	{	
    		// Runs even when notify throws, which undoes the showNext from showMoreListener.
    		switcher.showPrevious();
    	}

    }
    
    private void saveUserInfo()
    {
    	UserInfo ui= UserInfoDal.getUserInfo();
		// The request carries the saved user's token. With no saved user, both the token and the
		// user are null.
		String execution= ui != null ? ui.getToken():null;
        
        try 
        {
        	SetUserInfoRequest theRequest = new SetUserInfoRequest(execution, ui);
			SetUserInfoCall theCall = new SetUserInfoCall(setUserDataInvokeListener);

            // On Honeycomb and later, the call runs on the shared thread pool instead of the
            // serial default executor, so it does not wait behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
				theCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, theRequest);             	
            }
            else
            {
                theCall.execute(theRequest);
            }
		}
        catch (Exception e)
        {
        	Logger.log("StoresSearchScreen.saveUserInfo() exception" + e.getMessage(), 1);
        }
    }
    
    InvokeListener setUserDataInvokeListener = new InvokeListener()
    {
        // All three outcomes only log and close any progress dialog; the ZIP code stays saved
        // locally either way.
        public void onCallSuccess(long i, Object listener) 
        {
        	Logger.log("StoresSearchScreen setUserDataInvokeListener: succeed", 0);
        	hideProgressDialog();
        }

        public void onCallNotSuccess(long i, String method) 
        {
        	Logger.log("StoresSearchScreen setUserDataInvokeListener: not succeed", 1);
        	hideProgressDialog();
        }

        public void onCancel() 
        {
        	Logger.log("StoresSearchScreen setUserDataInvokeListener: canceled", 1);
        	hideProgressDialog();
        }
    };
    
    protected void updateClosestStoresData()
    {
		// The permission screen is started from the StoresMainScreen parent when there is one, so
		// the result with SEARCH_AROUND_PERMISSION_REQUEST_CODE goes to that parent, not to this
		// activity.
		Activity currentActivity= getCurrentActivity();
		Intent intent= new Intent();
		intent.setClass(currentActivity, PermissionRequestMockActivity.class);
		Bundle params= new Bundle();
		params.putString("permission_to_request", Manifest.permission.ACCESS_FINE_LOCATION);
		intent.putExtras(params);
		currentActivity.startActivityForResult(intent, SEARCH_AROUND_PERMISSION_REQUEST_CODE);
    }

    protected void reallyUpdateClosestStoresData()
    {
    	// The dialog stays open through the location fix. The search that follows calls
    	// showProgressDialog again as a no-op, and the store result closes it.
    	showProgressDialog(getResources().getString(R.string.messageGettingStoresInProcess));
    	getShopperLocation();
    }
    
    private Activity getCurrentActivity()
    {
    	Activity result= this;
    	
    	Activity parent= getParent();
    	if(parent != null && parent instanceof StoresMainScreen)
    	{
    		result= parent;
    	}
    	return result;
    }
    
    /**
     * Both the ZIP dialog and the location callbacks start their search here.
     */
    protected void localStoresSearch()
    {
    	searchStore();
    }
    
    private void startVoiceRecognitionActivity()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getResources().getString(R.string.voiceTextMessage));
        startActivityForResult(intent, VOICE_ACTIVITY);
    }
    
    private void searchStore()
    {
        try
        {
        	String name= this.searchText;
        	// The field text is consumed here. Afterwards the footer's further-search button pages
        	// through storeName instead of starting another page-1 search.
        	searchText= "";
            InputMethodManager imm = (InputMethodManager)getSystemService(
            INPUT_METHOD_SERVICE);
	
            imm.hideSoftInputFromWindow(((StoreSearchFieldControl)findViewById(R.id.storeSearchFieldControl)).getWindowToken(), 0);
  
        	// Each new search drops the local filter, so page-1 results show unfiltered.
        	stateNameFiltered = SEARCH_STATE_NAME_NORMAL;
			storeName = name;
	        searchByName(1);
			// Resets paging so the response takes the replace path in getStoreInvokeListener.
			// Later pages count up from here.
			currentPage= 1;
        }
        catch(Exception e)
        {
            Logger.log("StoreSearchScreen.searchNameListener() error " + e.getMessage(), 1);
            hideProgressDialog();
        }
    }
    
    private void addStore()
    {
    	// Opens AddStoreScreen with the name under the "storeName" extra. A null or empty name
    	// shows the store-name-required dialog.
    	if(addStoreName != null && (!addStoreName.equalsIgnoreCase("")))
    	{
	        Intent intent = new Intent();
			intent.setClass(StoresSearchScreen.this, AddStoreScreen.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("storeName", addStoreName);
			intent.putExtras(bundle);
			startActivity(intent);
    	}
    	else
    	{
    		// if store name is not entered , show empty name error message
    		showStoreNameMandatory();
    	}
    }
    
    private void showVirtualKeyboard()
    {
    	Timer timer= new Timer();
    	TimerTask task= new TimerTask()
        {
        	public void run()
        	{
        		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
        		if (inputManager != null)
        		{
        			// toggleSoftInput shows the keyboard when it is hidden and hides it when it is
        			// showing. It runs on the timer's thread after 800 ms.
        			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        		} 
        	}
        };
        timer.schedule(task, 800L);
    }
	
    private void showMoreStores()
    {
        // Paging always uses the unfiltered list, matching the append path in
        // getStoreInvokeListener.
        stateNameFiltered = SEARCH_STATE_NAME_NORMAL;
		searchByName(currentPage);
	}
	
	private void searchByName(int page)
	{
		try
		{
            // Coordinates are reloaded so a fix saved after the screen opened is used.
            populateCachedLocation();
	        // Near-me needs both coordinates. If either is still -1E09F, the ZIP dialog opens and
	        // no request is made.
	        if (currentSearchType == SEARCH_TYPE_NEAR_ME && (longitude == -1E09F || latitude == -1E09F))
	        {
	        	//no location known yet, fall back to a ZIP code search
	        	getLocationForZipCodeSearch();
	            return;
	        }
			
	        // Each search creates a new thread and overwrites the reference. stopStoresReceive can
	        // only interrupt the most recent one.
	        getStoresNearLocation= new GetStoresNearLocationThread();
	        if(currentSearchType == SEARCH_TYPE_NEAR_ME)
	        {
		        getStoresNearLocation.setLongitude(longitude);
		        getStoresNearLocation.setLatitude(latitude);
		        getStoresNearLocation.setZipCode(null);
	        }
	        else
	        if(currentSearchType == SEARCH_TYPE_ZIP)
	        {
	        	// ZIP searches send the code with both coordinates set to the unknown marker.
	        	getStoresNearLocation.setZipCode(zipCode);
	        	getStoresNearLocation.setLongitude(-1E09F);
	        	getStoresNearLocation.setLatitude(-1E09F);	        	
	        }
	        else
	        {
	        	//no valid search type, nothing to search
	        	return;
	        }
	        
	        FlurryAgent.onEvent("SEARCH_STORES_BY_NAME");
	        // The dialog opens before the thread starts, so a fast reply cannot try to close it
	        // before it exists.
	        showProgressDialog(getResources().getString(R.string.messageGettingStoresInProcess));
	        getStoresNearLocation.invokeListenerFinished(getStoreInvokeListener);
	        // Example: currentPage 3 from showMoreStores requests page 3 of storeName, asking for
	        // 25 stores within 40 miles.
	        getStoresNearLocation.setPage(page);
	        getStoresNearLocation.setNumberOfStores(StoresSearchScreen.numberOfStores);
	        getStoresNearLocation.setKeyword(storeName);
	        getStoresNearLocation.setRadiusMiles(40);//default radius is 40 miles
	        getStoresNearLocation.start();
		}
		catch (Exception e)
		{
            Logger.log("StoresSearchScreen.searchByName error " + e.getMessage(), 1);
		}
	}
	
    private void showStoresDetails(final ShopLocalStore shopLocalStore) 
    {
        try 
        {        	
        	FlurryAgent.onEvent("SHOW_STORE_DETAILS_SEARCH_STORES_SCREEN");
        	// The local database copy is preferred. When none exists, the search result itself is
        	// passed to the details screen.
        	ShopLocalStore shopFromDb= ShopDal.getShopByID(shopLocalStore.getId());
        	if(shopFromDb == null)
        	{
        		//stores not found by id are looked up by name, address and phone
        		shopFromDb= ShopDal.getShopByName(shopLocalStore.getStoreName(), shopLocalStore.getStoreAddress(), shopLocalStore.getPhoneNumber());
        		if(shopFromDb == null)
        		{
	        		shopFromDb= shopLocalStore;
        		}
        	}
                
            Intent selector = new Intent();
            selector.setClass(StoresSearchScreen.this, StoresDetailsScreen.class);
            Bundle bundle= new Bundle();
            bundle.putSerializable("ShopLocalStore", shopFromDb);
            selector.putExtras(bundle);
            // Started for a result so a RESULT_OK reply can switch the parent's tab in
            // onActivityResult.
            startActivityForResult(selector, SAVE_STORE_REQUEST);
        }
        catch(Exception e)
	    {
	        Logger.log("StoresSearchScreen.showStoresDetails error " + e.getMessage(), 1);
	    }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
    {       	
	    	if (requestCode == SAVE_STORE_REQUEST)
	    	{
		        // The tab switch happens only when the parent is a TabActivity.
		        if(resultCode == RESULT_OK && getParent() instanceof TabActivity)
		        {
		        	((TabActivity)getParent()).getTabHost().setCurrentTab(0);
		        }
	    	}
	    	else if(requestCode == VOICE_ACTIVITY && resultCode == RESULT_OK) 
			{
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first recognition match is used. It is capitalized, placed in the field
				// and used to filter the loaded rows locally; no server search starts.
				if(matches.size()>0)
				{
					String store = matches.get(0);
					store = WordCapitalize.capitalizeFirstLetters(store);
					StoreSearchFieldControl view= (StoreSearchFieldControl)findViewById(R.id.storeSearchFieldControl);
					view.setText(store);
			    	searchText= store;
		    		// showMore is false, so the footer hides the further-search button until the
		    		// next search result sets it.
		    		showMore = false;
					hRefresh.sendEmptyMessage(refreshFiltered);
				}
		        FlurryAgent.onEvent("VOICE_SEARCH");
		    }       
    }
    
    private void showStoresForRetailer(final ShopLocalStore shopLocalStore) 
    {
        try 
        {
            Intent selector = new Intent();
            selector.setClass(StoresSearchScreen.this, StoresForRetailerScreen.class);
            Bundle bundle= new Bundle();
            bundle.putSerializable("ShopLocalStore", shopLocalStore);
            // The detail screen receives the store together with the current coordinates and ZIP
            // code, so it can search around the same place.
            bundle.putFloat("Longitude", longitude);
            bundle.putFloat("Latitude", latitude);
            bundle.putString("ZipCode", zipCode);
            selector.putExtras(bundle);
            startActivity(selector);            
        }
        catch(Exception e)
	    {
	        Logger.log("StoresSearchScreen.showStoresDetails error " + e.getMessage(), 1);
	    }
    }

    /**
     * Renders result rows. getView always inflates my_store_list_row, whatever layout id the
     * constructor received.
     */
    private class MyStoresAdapter extends ArrayAdapter<ShopLocalStore>
    {
		private LayoutInflater inflater;
		private DecimalFormat distanceFormat;
		
		public MyStoresAdapter(Context context,int textViewResourceId, List<ShopLocalStore> objects)
		{
			super(context, textViewResourceId, objects);
			this.inflater = LayoutInflater.from(context);
			this.distanceFormat = (DecimalFormat)DecimalFormat.getInstance();
			// Keeps at least one integer digit and exactly one decimal: 3.456 prints as "3.5" and
			// 0.04 as "0.0". The separator follows the default locale.
			this.distanceFormat.applyPattern("#######0.0");
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused as they are. Fields that a row does not set keep the values
			// from the row that used the view before.
			if (convertView == null)
			{
				convertView= inflater.inflate(R.layout.my_store_list_row, null);
			}
			ShopLocalStore item= null;
			try
			{
				item= getItem(position);
				if(item != null)
				{
					TextView nameAddressCityTextView= (TextView)convertView.findViewById(R.id.MyStoreName);
					TextView addressTextView= (TextView)convertView.findViewById(R.id.MyStoreAddress);
					TextView cityStateTextView= (TextView)convertView.findViewById(R.id.MyStoreCity);
					TextView distance = (TextView) convertView.findViewById(R.id.DistanceLabel);
					
					nameAddressCityTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
					addressTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
					cityStateTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
					distance.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
					
					// The top line shows the retailer name, not the store name.
					nameAddressCityTextView.setText(item.getRetailerName());
					
				    if(item.getStoreAddress() != null && !item.getStoreAddress().equalsIgnoreCase(""))
				    {
				    	addressTextView.setText(item.getStoreAddress());
				    	addressTextView.setVisibility(View.VISIBLE);
				    }
				    else
				    {
				        addressTextView.setVisibility(View.GONE);
				    }
				    // The city and state line appears only when the store reports a full city and
				    // state.
				    if(!item.hasFullCityState())
				    {
				    	cityStateTextView.setVisibility(View.GONE);
				    }
				    else
				    {
				        cityStateTextView.setText(item.getFullCityState());
				        cityStateTextView.setVisibility(View.VISIBLE);
				    }
				    
		            // Example: a distance of 3.456 reads "3.5 miles".
		            distance.setText(distanceFormat.format(item.getDistance()) + " miles");
		            
		            ImageView storeInfoImageView= (ImageView)convertView.findViewById(R.id.ExpandView);
		            // In select-with-add mode the info icon opens details, so a tap on the rest of
		            // the row can select the store. In only-select mode the icon is hidden. In
		            // normal mode it is left as it is.
		            switch(workingMode)
		            {
		        		case SELECT_WITH_ADD_MODE:
			            {
			            	storeInfoImageView.setOnClickListener(new StoreInfoListener(item));
			            }
			            break;
			            
		        		case ONLY_SELECT_MODE:
			            {
			            	storeInfoImageView.setVisibility(View.GONE);
			            }
			            break;
			            
		        		default:
			            {
			            	//nothing to do here
			            }
		            }
		            
				}
			}
            catch(Exception e)
        	{
        		Logger.log("StoresScreen.getView " + e.getMessage(), 1);
        	}
			return convertView;
		}
    }
    
   	@Override
	protected void dispatchLoginSourceFlurryEvent()
	{
        //This is not supported in this activity
	}
    
 	@Override
	protected void dispatchGoldSourceFlurryEvent()
	{
 		//This is not supported in this activity
	}
    
    /**
     * Handles item click events
     */
    private class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener
    {
        /**
         * Handles a row tap by mode. Select-with-add saves the store for premium users, or else
         * opens the membership popup. Only-select broadcasts the store and closes the screen.
         * Normal mode opens the details screen.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	try
        	{
            	ShopLocalStore store= (ShopLocalStore)listAdapter.getItem(position);
        		if(store == null)
        		{
        			return;
        		}
        		switch(workingMode)
        		{
	        		case SELECT_WITH_ADD_MODE:
	                {
	    	        	if( SettingsDal.getIsGrandfathered2OrPremiumCareUser())
	    	        	{
			        		// The shop returned by the database layer supplies the id handed to
			        		// the parent's list.
			        		ShopLocalStore shop= addThisStore(store);
			        		FlurryAgent.onEvent("SET_STORE_TO_LIST");
			        		setStoreToList(shop.getId());
	    	        	}
	    	        	else
	    	        	{
	    	        		openGoldMembershipPopup(getResources().getString(R.string.savingStoresPopup));
	    	        	}
	                }
	    	        break;
	    	        
	        		case ONLY_SELECT_MODE:
	                {
	            		FlurryAgent.onEvent("SET_STORE_TO_LIST_MAP_LIST");
	                	Bundle bundleInputParams= new Bundle();
	                	bundleInputParams.putSerializable(STORE_SELECTED_OUTPUT_PARAM, store);
	                	bundleInputParams.putString(STORES_SEARCH_SCREEN_CALLERS_HASH_OUTPUT_PARAM, callersHash);
	                	Intent intent = new Intent(ON_STORE_MAPPED_FROM_SEARCH);
	                	intent.putExtras(bundleInputParams);
	                	// The caller identifies its reply through the hash copied from the input
	                	// extras. The screen finishes right after the broadcast.
	                	sendBroadcast(intent);
	                	finish();
	                }
	                break;
	                
	                default:
	                {
	                	showStoresDetails(store);
	                }
        		}
        	}
        	catch(Exception e)
            {
                Logger.log("StoreSearchScreen.OnItemClickListener() error " + e.getMessage(), 1);
            }        
        }
    }
    
    public void openOptionMenu()
    {
    	
    }

    protected void setStoreToList(long id)
    {
        FlurryAgent.onEvent("SET_STORE_TO_LIST_STORES_SEARCH_SCREEN");
        Activity parent= getParent();
        // Only a StoresMainScreen parent receives the id; with any other host the call only logs
        // the analytics event.
        if(parent != null && parent instanceof StoresMainScreen)
        {
        	((StoresMainScreen)parent).setStoreToList(id);
        }
    }
    
	public ShopLocalStore addThisStore(ShopLocalStore shop)
    {
		// Returns what ShopDal.getOrInsertShop gives back, not the argument. Callers use that
		// object's id.
		shop= ShopDal.getOrInsertShop(shop);
		
        return shop;
    }
	
	private class StoreInfoListener implements View.OnClickListener
	{
		/**
		 * Bound to one row's store when getView runs, so each icon opens details for its own row.
		 */
		private ShopLocalStore shopLocalStore;
		
		public StoreInfoListener(ShopLocalStore shopLocalStore)
		{
			this.shopLocalStore= shopLocalStore;
		}
		@Override
		public void onClick(View v)
		{
			if(shopLocalStore != null)
			{
				showStoresDetails(shopLocalStore);
			}
		}	
	};
}
