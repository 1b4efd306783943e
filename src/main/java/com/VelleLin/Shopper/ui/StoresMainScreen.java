/*
 * Hosts a two-tab store screen: the first tab runs StoresScreen and the second StoresSearchScreen,
 * each as an embedded activity started from an intent. onCreate reads an optional selectMode extra
 * into storesScreenMode before it builds the tabs, the label and the buttons, because all three
 * branch on that mode, and select mode is passed on to both tabs as extras. The title bar's
 * refresh and menu buttons act on whichever tab activity is current, and results from other
 * screens are routed the same way. A static instance lets other code reach the live screen, and
 * onPause records the selected tab in SettingsDal.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerTabActivity;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

public class StoresMainScreen extends DontSleepManagerTabActivity{
	
	/**
	 * storesScreenMode holds one of these values; onCreate switches to select mode when the
	 * launching intent carries selectMode=true.
	 */
	protected final int STORES_SCREEN_BASIC_MODE = 0;
	protected final int STORES_SCREEN_RECOVER_MODE = 1;
	protected final int STORES_SCREEN_SELECT_MODE = 2;
	
	/**
	 * These indexes match the order in which createTabs adds the tabs: My Stores first, Search
	 * second.
	 */
	protected final int TAB_MY_STORES = 0;
	protected final int TAB_SEARCH_STORES = 1;
	
	protected final String SELECTED_TAB_INDEX = "selected_tab_index";
	
	// Store screen mode:
	// 0 - basic mode
	// 1 - recover mode
	// 2 - select mode
	protected int storesScreenMode = STORES_SCREEN_BASIC_MODE;
	
	/**
	 * Holds the most recently created screen. It is null until onCreate has finished and again after onDestroy.
	 */
	public static StoresMainScreen instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    this.setContentView(R.layout.stores_main_screen);
	    
	    // With no extras, or with selectMode false or absent (getBoolean defaults to false), the
	    // screen stays in basic mode.
	    Bundle extras = getIntent().getExtras();
	    if (extras != null)
	    {
	    	boolean selectMode = extras.getBoolean("selectMode");
	    	if (selectMode)
	    		storesScreenMode = STORES_SCREEN_SELECT_MODE;
	    }
	    	    
	    // These steps read storesScreenMode, so they must run after the extras have been parsed.
	    createTabs();
		
		setLabelText();
		
		configureUI();
		
		registerListeners();
		
		instance = this;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	

	@Override 
	protected void onStart()  
	{  
	   super.onStart();  
	   // The Flurry session is opened in onStart and closed in onStop, so it covers the time the
	   // screen is visible.
	   FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());  
	}  
	 
	@Override 
	protected void onStop()  
	{  
	   super.onStop();  
	   FlurryAgent.onEndSession(this);  
	}
	
	@Override
	protected void onDestroy()
	{
		// The reference is cleared only if it still points here, so a newer screen created before
		// this one is destroyed keeps its reference.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// For this request code and a successful result, the search tab reloads nearby stores, but
		// only when it is the tab currently shown; otherwise nothing happens.
		if (requestCode == 36101) 
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				Activity currentActivity = getCurrentActivity();
				if (currentActivity instanceof StoresSearchScreen) 
				{
					StoresSearchScreen storesSearch = ((StoresSearchScreen)currentActivity);
					storesSearch.reallyUpdateClosestStoresData();
				}
			}
		}
	}
	
	public static StoresMainScreen getInstance()
	{
		return instance;
	}

	protected void createTabs()
	{
		Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	        // The first tab runs StoresScreen and gets selectMode=true in select mode.
	        intent = new Intent().setClass(this, StoresScreen.class);
	        if (storesScreenMode == STORES_SCREEN_SELECT_MODE)
	        {
	        	Bundle b = new Bundle();
	        	b.putBoolean("selectMode", true);
	        	intent.putExtras(b);
	        }
	        
	        spec = tabHost.newTabSpec("MyStores").setIndicator(createTabView(res.getString(R.string.store_tab_my_stores)))
	                      .setContent(intent);
	        tabHost.addTab(spec);

	        // In select mode the search tab gets a different key, selectWithAddMode.
	        intent = new Intent().setClass(this, StoresSearchScreen.class);
	        if (storesScreenMode == STORES_SCREEN_SELECT_MODE)
	        {
	        	Bundle b = new Bundle();
	        	b.putBoolean("selectWithAddMode", true);
	        	intent.putExtras(b);
	        }
	        
	        spec = tabHost.newTabSpec("Search").setIndicator(createTabView(res.getString(R.string.store_tab_search_stores)))
	                      .setContent(intent);
	        tabHost.addTab(spec);
	        
	     // Set current tab:
	        int tab = TAB_MY_STORES;
	        // Because && binds tighter than ||, the search tab is chosen on the first start of the
	        // stores screen in any mode, or when isFirstTimeStoresStartedFromLOI holds in select
	        // mode.
	        if (storesScreenMode == STORES_SCREEN_SELECT_MODE && SettingsDal.isFirstTimeStoresStartedFromLOI() || 
	        		SettingsDal.isFirstTimeStoresStarted())
	        {
	        	tab = TAB_SEARCH_STORES;
	        }
	        else
	        {
	        	// Otherwise the choice depends on how many stores are saved; see
	        	// getTabByShopNumber.
	        	tab = getTabByShopNumber();	          
	        }
	        
	        if ((tab == TAB_MY_STORES) || (tab == TAB_SEARCH_STORES))
				tabHost.setCurrentTab(tab);
	        
	        tabHost.requestLayout();
	}
	
	/**
	 * Dnamic creation of tab view from layout
	 *
	 */
	protected View createTabView(String tabText)
	{
		// The icon set is chosen by comparing the text with the two tab label strings, so the
		// caller must pass exactly one of them; any other text returns null instead of a view.
		Resources res = this.getResources();
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabView = inflater.inflate(R.layout.tab_favorite, null);

		TextView tvTitle = (TextView) tabView.findViewById(R.id.tabTitle);
		// Duplicating the parent's state lets the text color list follow the tab's selected state.
		tvTitle.setDuplicateParentStateEnabled(true);
		tvTitle.setTextColor(this.getResources().getColorStateList(R.color.tab_text_color));
		tvTitle.setText(tabText);

		ImageView img = (ImageView)tabView.findViewById(R.id.tabIcon);
		StateListDrawable icon = new StateListDrawable();
		
		if (tabText.equals(res.getString(R.string.store_tab_my_stores)))
		{
	        // The selected state shows the tapped icon; the negated state id matches any state
	        // that is not selected.
	        icon.addState(new int[] {android.R.attr.state_selected}, res.getDrawable(R.drawable.stores_icon_tapped));
	        icon.addState(new int[] {-android.R.attr.state_selected}, res.getDrawable(R.drawable.stores_icon));
	        
	        img.setImageDrawable(icon);
		}
		else if (tabText.equals(res.getString(R.string.store_tab_search_stores)))
		{
			icon.addState(new int[] {android.R.attr.state_selected}, res.getDrawable(R.drawable.search_icon_tab_tapped));
	        icon.addState(new int[] {-android.R.attr.state_selected}, res.getDrawable(R.drawable.search_icon_tab));
	        
	        img.setImageDrawable(icon);
		}
		else
			return null;

		return tabView;
	}
	
	protected void setLabelText()
	{
		TextView labelText = (TextView)findViewById(R.id.TopTextInfo);
		
		if (storesScreenMode != STORES_SCREEN_SELECT_MODE)
			labelText.setText(getResources().getString(R.string.stores_main_screen_label));
		else
			labelText.setText(getResources().getString(R.string.set_store));
	}

	 /**
	  * Shows the icon refresh button and hides the ZIP variant; each of the three show/hide
	  * methods sets both buttons, so at most one of the pair is visible.
	  */
	 protected void showRefreshStoresButton()
	 {
		 ImageButton refreshStoresButton = (ImageButton)findViewById(R.id.RefreshStoresButton);
		 refreshStoresButton.setVisibility(View.VISIBLE);
		 
		 Button refreshStoresButtonByZIP = (Button)findViewById(R.id.RefreshStoresButtonByZIP);
		 refreshStoresButtonByZIP.setVisibility(View.GONE);
	 }
	 
	 /**
	  * Shows the ZIP variant with the given code as its text; both buttons trigger the same
	  * refresh listener.
	  */
	 protected void showRefreshByZIPStoresButton(String zipCode)
	 {
		 ImageButton refreshStoresButton = (ImageButton)findViewById(R.id.RefreshStoresButton);
		 refreshStoresButton.setVisibility(View.GONE);
		 
		 Button refreshStoresButtonByZIP = (Button)findViewById(R.id.RefreshStoresButtonByZIP);
		 refreshStoresButtonByZIP.setVisibility(View.VISIBLE);
		 refreshStoresButtonByZIP.setText(zipCode);
	 }
	 
	 protected void hideRefreshStoresButton()
	 {
		 ImageButton refreshStoresButton = (ImageButton)findViewById(R.id.RefreshStoresButton);
		 refreshStoresButton.setVisibility(View.GONE);
		 
		 Button refreshStoresButtonByZIP = (Button)findViewById(R.id.RefreshStoresButtonByZIP);
		 refreshStoresButtonByZIP.setVisibility(View.GONE);
	 }
	 
	 protected void configureUI()
	 {
		 // Basic mode keeps the layout's defaults; select mode swaps BackButton for
		 // SimpleBackButton, and registerListeners wires both to backListener.
		 if (storesScreenMode != STORES_SCREEN_SELECT_MODE)
		 {
		 }
		 else
		 {
			 ImageButton backRecoverStoresButton = (ImageButton)findViewById(R.id.BackButton);
		 	 backRecoverStoresButton.setVisibility(View.GONE);
		 		
		 	 ImageButton simpleBackButton = (ImageButton)findViewById(R.id.SimpleBackButton);
		 	 simpleBackButton.setVisibility(View.VISIBLE);
		 }		
	 }
	 
	 /**
	  * Logs the event and closes without calling setResult, so a caller waiting for a result gets
	  * RESULT_CANCELED.
	  */
	 OnClickListener backListener = new OnClickListener()
	 {
		@Override
		public void onClick(View v) {
			
			FlurryAgent.onEvent("BACK_FROM_STORE_SCREEN");
			finish();
		}		 
	 };

	 /**
	  * Both refresh buttons land here; the refresh runs only when the current tab is a
	  * StoresSearchScreen, and on the other tab only the event is logged.
	  */
	 OnClickListener localStoresSearchListener = new OnClickListener()
	 {
		@Override
		public void onClick(View v) {
			
			FlurryAgent.onEvent("REFRESH_STORES");

			Activity currentActivity = getCurrentActivity();
			if (currentActivity instanceof StoresSearchScreen)
				((StoresSearchScreen)currentActivity).updateClosestStoresData();
		}		 
	 };
	 
	 /**
	  * Each view looked up here must exist in stores_main_screen, or setting its listener throws
	  * NullPointerException during onCreate.
	  */
	 protected void registerListeners()
	 {	 	  
		 ImageButton backButton = (ImageButton)findViewById(R.id.BackButton);
		 backButton.setOnClickListener(backListener);
		 
		 ImageButton simpleBackButton = (ImageButton)findViewById(R.id.SimpleBackButton);
		 simpleBackButton.setOnClickListener(backListener);
		 
		 ImageButton refreshStoresButton = (ImageButton)findViewById(R.id.RefreshStoresButton);
		 refreshStoresButton.setOnClickListener(localStoresSearchListener);
		 
		 Button refreshStoresButtonByZIP = (Button)findViewById(R.id.RefreshStoresButtonByZIP);
		 refreshStoresButtonByZIP.setOnClickListener(localStoresSearchListener);
		 
		 ImageButton storesContextMenuButton = (ImageButton)findViewById(R.id.contextButton);
	    	
		 storesContextMenuButton.setOnClickListener(contextMenuListener);		 	  
	 }
	 
	 OnClickListener contextMenuListener = new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	FlurryAgent.onEvent("OPTIONS_MENU_FROM_STORES_SCREEN");

	        	// The current tab's tag ("MyStores" or "Search") is also the id its embedded
	        	// activity was started under, so that activity can be fetched and asked to open
	        	// its options menu.
	        	TabHost tabHost = ((TabHost)findViewById(android.R.id.tabhost));
	        	String tabTag = tabHost.getCurrentTabTag();
	        	
	        	Activity tabActivity = StoresMainScreen.this.getLocalActivityManager().getActivity(tabTag);
	        	tabActivity.openOptionsMenu();
	        }
	    };
	    
	 /**
	  * Hands the chosen store id back to the caller under "storeId" with RESULT_OK and closes; a
	  * failure is only logged, and the screen stays open.
	  */
	 protected void setStoreToList(long id)
	 {
		 try
		 {
		       Intent in = new Intent();
		       in.putExtra("storeId", id);
		       setResult(Activity.RESULT_OK, in);

		       finish();
		 }
		 catch(Exception ex)
		 {
			  Logger.log("StoresScreen.setStoreToList() error " + ex.getMessage(), 1);
		 }
	 }
	 
	@Override
	protected void onPause()
	{
		// Saves the current tab index, 0 or 1, each time the screen leaves the foreground.
		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		int tab = tabHost.getCurrentTab();
		SettingsDal.setStoresTab(tab);
		
		super.onPause();
	}

	public void showSearchStores() 
	{
		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Index 1 is the search tab, the second tab added in createTabs.
		tabHost.setCurrentTab(1);
	}

	protected int getTabByShopNumber() {
		// More than one saved store opens My Stores; zero or one opens Search. Example: with 1
		// store, 1 > 1 is false, so the result is TAB_SEARCH_STORES.
		return ShopDal.getStoreList().size() > 1 ? TAB_MY_STORES : TAB_SEARCH_STORES;
	}
}
