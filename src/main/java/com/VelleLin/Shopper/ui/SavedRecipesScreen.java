/*
 * Shows the user's saved recipes as a list that can be filtered and sorted, and opens a chosen
 * recipe's page in a WebView on the same screen. Recipes come from DB2Dal into recipeArray, which
 * refreshDataSource filters by searchWord and sorts by the stored sort option. ListRecipesAdapter
 * reads that shared vector directly and fills each row's details from allRecipesCache, fetching
 * missing entries in the background. Broadcasts, search input, voice results and cache replies all
 * post to the hRefresh handler, which reloads and redraws the list. Tapping a row builds the
 * recipe URL into recipeUrl and posts openUrl, which swaps the list views for the WebView; back
 * presses walk the web history and then swap back.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.SearchRecipeListener;
import com.VelleLin.Shopper.listeners.WebViewListener;
import com.VelleLin.Shopper.managers.A2ListManager;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.controls.RecipeSearchFieldControl;
import com.VelleLin.Shopper.ui.controls.WebViewControl;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.WordCapitalize;
import com.VelleLin.Shopper.webservice.GetRecipeCache;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.ValsaRel.common.beans.ClientApplication;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.RecipeCache;
import com.ValsaRel.common.beans.TransactionUpdate2;
import com.ValsaRel.common.beans.UserActionsReportUrlExpand;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.imageLoader.ImageLoader;
import com.ValsaRel.common.synchronization.Synchronize;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Inherits openGoldMembershipPopup, getListStatus and the two dispatch...SourceFlurryEvent hooks
 * from GoldMembershipListActivity, and serves as the swipe-to-refresh listener registered in
 * onCreate.
 */
public class SavedRecipesScreen extends GoldMembershipListActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Dialog id handled by onCreateDialog. It shares the value 1 with SAVED_RECIPES_SCREEN, but
	 * the two are used in unrelated places.
	 */
	private static final int DIALOG_WEB_PROBLEM						= 1;
    /**
     * Screen code that saveLastRecipe stores with the last opened recipe. deleteRecipe compares
     * against it before clearing that record.
     */
    private static final int SAVED_RECIPES_SCREEN					= 1;
    /**
     * Request code for the speech recognizer. onActivityResult acts only on results that carry it.
     */
    public static final int VOICE_ACTIVITY							= 2;
    private static boolean fromSavedRecipes = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageLoader mImageLoader;
	public static final int INFO_NO_ITEMS_TO_DISPLAY_NOW 			= 95;
	private ProgressDialog progressDialog;
	/**
	 * These views are static so the static hideWebviewField can toggle them. Each onCreate
	 * replaces them with the newest activity's views.
	 */
	private static RecipeSearchFieldControl recipeSearchBar;
	private static View listLayout;
	private static View lineUnderList;
	private static LinearLayout progressBar;
    	
    /**
     * Static and shared with webViewBack and hideWebView. onDestroy detaches it from its parent
     * and destroys it.
     */
    static WebView webView;
    /**
     * Holds the first URL loaded by openUrl. onPageFinished clears the history when that page
     * finishes, so back from it hides the web view instead of stepping to an earlier page.
     */
    private String currentUrl;
    /**
     * Set by the row click listener and read later by openUrl when the posted message is handled,
     * so the click has to come first.
     */
    private String recipeUrl;
    /**
     * Cached by readSortOption: 0 by name, 1 by last modified, 2 by creation, 3 manual order. Any
     * other value leaves the rows in database order.
     */
    private int sortOption;
    private String URL = "";
    /**
     * True when the launching intent asks to reopen the last viewed recipe. It also stops onResume
     * from giving focus to the search field.
     */
    private boolean isLastRecipe = false;
	
	private ListRecipesAdapter listAdapter = null;
	/**
	 * Shared list model. refreshDataSource replaces it, the adapter reads it, and moveItem
	 * reorders it in place.
	 */
	private Vector<ListObj> recipeArray = new Vector<ListObj>();
	private RecipeUpdatedReceiver recipeUpdateReceiver = new RecipeUpdatedReceiver();
	
	public static final int openUrl 				= 94;;
	public static final int refreshValue 			= 93;
	public static final int msgNoItemsToDisplay		= 96;
	public static final int msgRefreshTable 		= 99;
	
	private static SavedRecipesScreen instance;
	
	/**
	 * -99999 means no flags have been captured yet. getView records the first bound row's paint
	 * flags here and reapplies them to every row.
	 */
	private int basePaintFlags = -99999;
	/**
	 * Search text handed to another tab through getSearchedText when a search is submitted.
	 */
	private static String searchedText;	
	
	/**
	 * Live filter text. While it is empty, refreshDataSource skips filtering and shows every
	 * recipe.
	 */
	protected String searchWord = "";
    
    /**
     * Recipe details keyed by the int hash of a recipe URL. getView reads it and
     * recipeCacheInvokeListener fills it.
     */
    protected Hashtable<Integer, RecipeCache> allRecipesCache = new Hashtable<Integer, RecipeCache>();
    
    private int lastHitTestResult = 0;

	// move and edit feature
	private final int STATE_NORMAL					= 0;
	private final int STATE_EDIT					= 1; 
	/**
	 * STATE_EDIT shows the up and down arrows and blocks row and icon clicks. Only showEditState
	 * sets it, and only under manual sort.
	 */
	private int currentState						= STATE_NORMAL;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_recipes_screen);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorScheme(R.color.progressBarColorOne,
                R.color.progressBarColorTwo,
                R.color.progressBarColorThree,
                R.color.progressBarColorFour);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // 370 is the pull distance the support widget needs before it calls onRefresh.
        mSwipeRefreshLayout.setDistanceToTriggerSync(370);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mImageLoader = new ImageLoader(this);
		
		instance = this;

		boolean isRefreshActivity  = false;
		// A missing extras bundle leaves both flags false, so the list is shown.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			isLastRecipe = b.getBoolean("isLastRecipe");
			isRefreshActivity = b.getBoolean("Refresh Saved Recipe Screen");
		}
		
		// views are looked up on every start, a refresh included
		webView = (WebView) findViewById(R.id.MyRecipesWebView);

		listLayout = findViewById(R.id.swipe_container);
		lineUnderList = findViewById(R.id.LineUnderList);
		recipeSearchBar = (RecipeSearchFieldControl) findViewById(R.id.recipesSearchFieldControl);
		progressBar = (LinearLayout) findViewById(R.id.progressbarLayout);
		
		// hideWebviewField uses the static views found above.
		hideWebviewField(); 

		// A refresh request wins over isLastRecipe, so the list is shown instead of the last
		// recipe page.
		if (isRefreshActivity) {
			isLastRecipe = false;
			RecipesScreen.setHomeButtonMyRecipes();
		}

		if (isLastRecipe) {
			// Opens the web view on the stored URL before the list loads. The list is still built
			// behind it.
			openLastRecipeUrl(SettingsDal.getLastRecipeUrl());
		}

		// The detail cache is emptied so rows fetch fresh details. The list is then loaded and
		// sorted before the adapter is built, and listeners and the receiver are attached last.
		allRecipesCache.clear();
		refreshDataSource();
		setDataSource();
		registerListeners();
		registerReceiver();
		
		instance = this;
	}
	
	/**
	 * Static entry point that returns from the web view to the list and restores the home button.
	 */
	public static void hideWebView() {
		hideWebviewField();
    	RecipesScreen.setHomeButtonMyRecipes();
	}
	public void startRecipesRefresh() {
		showRefreshIndicator();
	}
	
	private void showRefreshIndicator() {
		mSwipeRefreshLayout.setRefreshing(true);
	}
	
	private void hideRefreshIndicator() {
        mSwipeRefreshLayout.setRefreshing(false);
	}
	
	public static SavedRecipesScreen getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skipped when the last recipe is reopened, so the search field does not take focus over
		// the web page.
		if (!isLastRecipe) {
			requestRecipeSearchControlFocus();
		}

		// Restores the list scroll position kept by the base class, when one exists.
		Parcelable state = getListStatus();
		if (state != null) {
			getListView().onRestoreInstanceState(state);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
		    // The WebView is removed from its parent before it is destroyed. Both steps log
		    // failures and carry on, so the receiver is still unregistered.
		    final ViewGroup vg  = ((ViewGroup)webView.getParent());
		    if (vg != null) {
		        vg.removeView(webView);
		    }
		} catch(Exception e2) {
			Logger.log("SavedRecipesScreen.onDestroy() error" + e2.getLocalizedMessage(), 1);
		}
		
		try {
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearView();
			webView.freeMemory();
			webView.destroy();
		} catch(Exception e3) {
			Logger.log("SavedRecipesScreen.onDestroy() error" + e3.getLocalizedMessage(), 1);
		}
		
		// Pairs with registerReceiver in onCreate.
		destroyReceiver();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_MY_RECIPES");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		// Hides the spinner before pausing so it is not left showing.
		hideRefreshIndicator();
		super.onPause();
	}
	
	@Override 
	public void onBackPressed() {
		
		// if the opened web page has its own history, go back there first
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else if (webView != null && webView.getVisibility() != View.GONE ) {
			 try {
				 webView.clearView();
			 } catch (Exception e) {
				 Logger.log("SavedRecipesScreen.onBackPressed " + e.getLocalizedMessage(), 1);
			 }
			 try {
				 hideWebviewField();
			     RecipesScreen.setHomeButtonMyRecipes();
			 } catch (Exception e) {
				 Logger.log("SavedRecipesScreen.onBackPressed " + e.getLocalizedMessage(), 1);
			 }
		 } else {
			 super.onBackPressed();
		 }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,  View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Only the recipe list gets a context menu. Item id 0 here is matched by case 0 in
		// onContextItemSelected.
		if(v.getId() == getListView().getId())
		{
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		    ListObj recipe = (ListObj)listAdapter.getItem(info.position);
			// getItem returns null for a position out of range, and no menu is built in that case.
			if (recipe == null) {
		    	return;
		    }
		    
	        // header
			menu.setHeaderTitle(recipe.getName());
	
			// delete recipe
	        menu.add(0, 0, 0, getResources().getString(R.string.menuDeleteRecipe));
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		int menuItemIndex = item.getItemId();
		ListObj recipe = (ListObj)listAdapter.getItem(info.position);
	    if (recipe == null) {
	    	return true;
	    }
	    
		switch (menuItemIndex) {
		case 0:
			deleteRecipe(recipe);
			break;
		}
		return true;
	}

	/**
	 * Removes the recipe from the database, then from the in-memory list, then from the detail
	 * cache.
	 */
	private void deleteRecipe(ListObj recipe) {

		FlurryAgent.onEvent("DELETE_RECIPE");
		
		DB2Dal.deleteList(recipe);
		listAdapter.remove(recipe);
		String recipeUrl = recipe.getListURL();
		// A null URL uses the empty string, so the cache key matches the one getView used for the
		// same row.
		if (recipeUrl == null) {
			recipeUrl = "";
		}
		allRecipesCache.remove(recipeUrl.hashCode());
		
		// The stored last recipe is forgotten only when its URL contains this recipe's URL and it
		// was saved from this screen. A last recipe saved from another screen stays.
		if (recipe.getListURL() != null && SettingsDal.getLastRecipeUrl().contains(recipe.getListURL())){
			if (SettingsDal.getLastRecipeScreen() == SAVED_RECIPES_SCREEN){
				SettingsDal.setLastRecipe(SAVED_RECIPES_SCREEN, null);
				SettingsDal.setLastRecipeName("");
			}
		}
	}
	
	private void showSortRecipesSettingsScreen() {
		try {
			Intent i = new Intent();
			i.setClass(SavedRecipesScreen.this, SortListsSettingsScreen.class);
			startActivity(i);
		} catch (Exception e) {
			Logger.log("SavedRecipeScreen.showSortListsScreen Exception "+e.getMessage(), 1);
		}
	}
	
	/**
	 * Leaves edit mode. notifyDataSetChanged makes getView redraw the rows with the arrows hidden.
	 */
	private void showNormalState() {
		currentState = STATE_NORMAL;
		showBottomMenu(false);
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * Edit mode is entered only under manual order (3). Otherwise the menu choice does nothing,
	 * which matches the greyed item built by populateMenu.
	 */
	private void showEditState() {
		readSortOption();
		if (sortOption == 3) {
			currentState = STATE_EDIT;
			showBottomMenu(true);
			listAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Called after each arrow move. When readSortOption reports a value other than 3, it writes
	 * "3" under the sortListsOption key.
	 */
	private void setSortOptionToManual() {
		// change sort option if needed
		readSortOption();
		if (sortOption != 3) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SavedRecipesScreen.this);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putString("sortListsOption", Integer.toString(3));
			editor.commit(); 
		}
	}
	
	private void showBottomMenu(boolean needToShow) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.recipesNavigationMenu);
		
		if (needToShow) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes the search field focusable in touch mode first, since requestFocus would have no
	 * effect otherwise.
	 */
	private void requestRecipeSearchControlFocus() {
		RecipeSearchFieldControl listsSearchFieldControl = (RecipeSearchFieldControl) findViewById(R.id.recipesSearchFieldControl);
		listsSearchFieldControl.setFocusable(true);
		listsSearchFieldControl.setFocusableInTouchMode(true);
		listsSearchFieldControl.requestFocus();				
	}

	/**
	 * Clears and rebuilds the whole menu each time it opens, so the rearrange item's enabled state
	 * follows the current sort option.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			
		hideRefreshIndicator();
		menu.clear();
		populateMenu(menu);
		return(super.onPrepareOptionsMenu(menu));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// applyMenuChoice returns false for unknown ids, which passes them to the base class.
		return(applyMenuChoice(item) ||
				super.onOptionsItemSelected(item));
	}
	
    /**
     * Item ids match those given in populateMenu: 0 home, 1 support, 2 info, 3 rearrange, 4 sort,
     * 5 refresh. Each handled id returns true.
     */
    public boolean applyMenuChoice(MenuItem item) {
        switch (item.getItemId()) {
			case 0:
				// goto Home screen
				FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_SAVED_RECIPES_SCREEN");
				showHomeScreen();
				return(true);
				
			case 1:
				FlurryAgent.onEvent("CCS_FROM_SAVED_RECIPES_SCREEN");
				// goto Contact Customer Service screen
				Intent intent = new Intent();
				intent.setClass(this, ContactSupportMockActivity.class);
				startActivity(intent);
				return(true);
				
	        case 2:
	        	FlurryAgent.onEvent("INFO_FROM_SAVED_RECIPES_SCREEN");
	        	showInfo(getResources().getString(R.string.info_my_recipes_tab));
	        	return true;

	        case 3:
	        	FlurryAgent.onEvent("EDIT_MODE_SAVED_RECIPES_SCREEN");
	        	showEditState();
		        return(true);

	        case 4:
	        	// Sorting needs grandfathered or premium status. Other users get the membership
	        	// popup instead.
	        	if (SettingsDal.getIsGrandfathered1OrPremiumCareUser())
	        	{
	        		FlurryAgent.onEvent("SORT_RECIPES_SAVED_RECIPES_SCREEN");
	        		showSortRecipesSettingsScreen();
	        	}
	        	else
	        	{
	        		openGoldMembershipPopup(getResources().getString(R.string.selectListsSortingPopup));
	        	}
	        	
	        	return(true);
	        case 5:
	        	FlurryAgent.onEvent("REFRESH_LISTS_SAVED_RECIPES_SCREEN");
	        	syncAllLists();
	        	return(true);

		}
        	
	    return(false);
    }

	private void showHomeScreen() {
		try {
			Intent i = new Intent();
			i.setClass(this, HomeScreen.class);
			// CLEAR_TOP brings an existing HomeScreen forward and closes the activities above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each item gets its own group, and its id equals its order. setQwertyMode makes the
	 * alphabetic shortcuts active.
	 */
	private void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		
		MenuItem homeItem = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
		homeItem.setAlphabeticShortcut('h');
		homeItem.setIcon(getResources().getDrawable(R.drawable.menu_home));

		MenuItem callSupportItem = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		callSupportItem.setAlphabeticShortcut('c');
		callSupportItem.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
				
        MenuItem infoItem = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
        infoItem.setAlphabeticShortcut('i');
        infoItem.setIcon(getResources().getDrawable(R.drawable.menu_info));

        MenuItem editModeItem = menu.add(3, 3, 3, getResources().getString(R.string.menuItemRearrange));
        Drawable editDrawable = getResources().getDrawable(R.drawable.menu_edit);
        readSortOption();
        if (sortOption == 3) {
        	editModeItem.setEnabled(true);
        } else { // change color, disable it
        	// mutate() gives this drawable its own state, so the grey filter does not tint other
        	// uses of the same resource.
        	editDrawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        	editModeItem.setEnabled(false);
			SpannableString spanString = new SpannableString(getResources().getString(R.string.menuItemRearrange));
			spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spanString.length(), 0);
			editModeItem.setTitle(spanString);
        }
        editModeItem.setIcon(editDrawable);
        
        MenuItem sortListsItem = menu.add(4, 4, 4, getResources().getString(R.string.menuItemSortRecipes));
        sortListsItem.setAlphabeticShortcut('t');
        sortListsItem.setIcon(getResources().getDrawable(R.drawable.menu_sort_list));

        MenuItem refreshItem = menu.add(5, 5, 5, getResources().getString(R.string.menuItemRefresh));
        refreshItem.setAlphabeticShortcut('r');
        refreshItem.setIcon(getResources().getDrawable(R.drawable.menu_refresh));
    }
	
	private void showInfo(String infoText) {
		// Skipped while the activity is finishing, so no popup attaches to a closing window.
		if (!isFinishing()) {
			InfoPopupManager infoMan = new InfoPopupManager();
			infoMan.popupInit(this, 1, infoText);
			infoMan.popupShow();
		}
	}
	
	private void syncAllLists() {
		new RefreshDialogLists(this).show();
	}

	/**
	 * Has to run after onCreate has set webView, because the touch listener is attached to it.
	 */
	private void registerListeners() {
		RecipeSearchFieldControl searchField = (RecipeSearchFieldControl)findViewById(R.id.recipesSearchFieldControl);
		searchField.setsearchRecipeListener(searchRecipeListener);
		
		WebViewControl wvc = (WebViewControl) findViewById(R.id.MyRecipesWebView);
		wvc.setWebViewListener(webViewListener);
		
		Button doneButton = (Button) findViewById(R.id.DoneButton);
		doneButton.setOnClickListener(doneListener);
		
		ListView listView = getListView();
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new OnItemClickListener());
		
		// when user scroll the list, we want to hide virtual keyboard from the screen
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Any change of scroll state, including the start of a drag, hides the soft keyboard.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getListView().getWindowToken(), 0);
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		registerForContextMenu(getListView());
		
        // remember the type of the last touched element in the web view
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Records the type of element under the touch. Returning false lets the WebView
				// handle the touch as usual.
				WebView.HitTestResult result = ((WebView)view).getHitTestResult();
				if (result != null) {
		            lastHitTestResult = result.getType();
		        }
				return false;
			}
		});
		
	}

	/**
	 * Listens for six app-defined actions whose names are the decimal strings of these numbers.
	 * RecipeUpdatedReceiver compares against the same values, so both places have to change
	 * together.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(String.valueOf(521947117000235613L));
		intentFilter.addAction(String.valueOf(919332064022569795L));
		intentFilter.addAction(String.valueOf(611757636215925389L));
		intentFilter.addAction(String.valueOf(687401774181798042L));
		intentFilter.addAction(String.valueOf(445123066755120223L));
		intentFilter.addAction(String.valueOf(445123066755119967L));
		registerReceiver(recipeUpdateReceiver, intentFilter);
	}
	
	/**
	 * Of the six actions, two hide the spinner and reload, two only reload, and two only hide the
	 * spinner. Reloads go through hRefresh, so the list is rebuilt on the handler's thread.
	 */
	private class RecipeUpdatedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(String.valueOf(521947117000235613L))) {
				Logger.log("RecipeUpdated INVOKED", 0);
				hideRefreshIndicator();
				hRefresh.sendEmptyMessage(refreshValue);
			} else if (intent.getAction().equals(String.valueOf(919332064022569795L))) {
				Logger.log("SortRecipesChanged INVOKED", 0);
				hRefresh.sendEmptyMessage(refreshValue);
			} else if (intent.getAction().equals(String.valueOf(611757636215925389L))){
				Logger.log("ListsSynchronized INVOKED", 0);
				hideRefreshIndicator();
				hRefresh.sendEmptyMessage(refreshValue);
			} else if (intent.getAction().equals(String.valueOf(687401774181798042L))){
				hideRefreshIndicator();
			} else if (intent.getAction().equals(String.valueOf(445123066755120223L))){
				Logger.log("ListItemsUpdated INVOKED", 0);
				hRefresh.sendEmptyMessage(refreshValue);
			} else if (intent.getAction().equals(String.valueOf(445123066755119967L))){
				hideRefreshIndicator();
			}
		}
	}

	private void destroyReceiver() {
		unregisterReceiver(recipeUpdateReceiver);
	}
	
	public void hideKeyboard () {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the web view's window token, which still works while the web view is hidden.
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}
	
	/**
	 * Returns the text saved by onSearchClick. It is null until a search is made and "" after
	 * clearSearchedText.
	 */
	public static String getSearchedText() {
		return searchedText;
	}
	
	public static void clearSearchedText() {
		searchedText = "";
	}
	
	private void showNoItemsToShowDialog() {
		showDialog(INFO_NO_ITEMS_TO_DISPLAY_NOW);
	}
	
	/**
	 * Used by showDialog. Any id other than the two handled here returns null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
        case DIALOG_WEB_PROBLEM:
        	dialog = getAlertDialog(getResources().getString(R.string.errorInternetConnection));
        	break;
        case   INFO_NO_ITEMS_TO_DISPLAY_NOW:
        	dialog = getAlertDialog(getResources().getString(R.string.messageNoItemsToDisplay));
        	break;
        default:
                dialog = null;
		}
		return dialog;
	}

	private SearchRecipeListener searchRecipeListener = new SearchRecipeListener() {
		public void onTextChange(String str) {
			hideRefreshIndicator();
			// Each text change updates the filter and posts a reload, which filters afresh from
			// the database.
			searchWord = str;
			hRefresh.sendEmptyMessage(refreshValue);
		}

		public void onSearchClick(String str) {
			FlurryAgent.onEvent("SEARCH_RECIPE");
			hideRefreshIndicator();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			FlurryAgent.onEvent("SEARCH_MY_RECIPES");
			searchedText = str;
			// switch to search tab
		    final TabActivity activity = (TabActivity)getParent();
		    activity.getTabHost().setCurrentTab(2);
		}

		public void onVoiceClick() {
			FlurryAgent.onEvent("START_VOICE_SEARCH_MY_RECIPES");
			hideRefreshIndicator();
			PackageManager pm = getPackageManager();
			  List<ResolveInfo> activities = pm.queryIntentActivities(
			    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			  // Voice search starts only when an installed activity handles speech recognition.
			  // Otherwise the tap does nothing.
			  if (activities.size() > 0) {
				  startVoiceRecognitionActivity();
			   } 

		}

		public void onSearchFieldTapped() {
			hideRefreshIndicator();
		}
	
	};

	private WebViewListener webViewListener = new WebViewListener() {
		
		@Override
		public void onScrollChanged() {
		}
	};
	
	private View.OnClickListener doneListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
    		FlurryAgent.onEvent("BACK_TO_NORMAL_MODE_SEARCH_RECIPE");
    		// Leaves edit mode and hides the bottom menu that holds this button.
    		showNormalState();
		}
	};
	
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getResources().getString(R.string.voiceTextMessage));
		// The result comes back to onActivityResult with VOICE_ACTIVITY as the request code.
		startActivityForResult(intent, VOICE_ACTIVITY);
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first result in the recognizer's list is capitalized and used both as the field text
		// and as the filter.
		if (requestCode == VOICE_ACTIVITY && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) { 
		        String str = WordCapitalize.capitalizeFirstLetters(matches.get(0));
		        RecipeSearchFieldControl searchField = (RecipeSearchFieldControl)findViewById(R.id.recipesSearchFieldControl);
		        searchField.setText(str);
		        searchWord = str;
				hRefresh.sendEmptyMessage(refreshValue);
			}
			FlurryAgent.onEvent("VOICE_SEARCH");
		}
	}

	/**
	 * Both OK and the back key finish the whole activity, not just the dialog. Back also dismisses
	 * the dialog and reports a dismiss failure to Flurry.
	 */
	private Dialog getAlertDialog(String message) {
		Dialog dialog;
		
		// custom dialog
		final Dialog alertDialog = new Dialog(this, R.style.full_screen_dialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setCancelable(true);
		alertDialog.setContentView(R.layout.custom_alert_dialog);
		TextView alertTextView = (TextView) alertDialog.findViewById(R.id.alert_dialog_text);
		TextView alertTitleView = (TextView) alertDialog.findViewById(R.id.alert_dialog_title);
		alertTextView.setText(message);
		alertTitleView.setText("");
		
		Button leftButton = (Button)alertDialog.findViewById(R.id.left_button);
		Button rightButton = (Button)alertDialog.findViewById(R.id.right_button);
		
		leftButton.setVisibility(View.GONE);
		rightButton.setText(getResources().getString(R.string.okButton));

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				finish();
			}
		});
		
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    if (keyCode == KeyEvent.KEYCODE_BACK) {
			    	finish();
			    	
			    	try {
			    		dialog.dismiss();
			    	} catch (Exception e) {
			        	Map<String, String> map = new HashMap<String, String>();
			      		 map.put("Name", "PopupCrash");
						 map.put("id", "26");
						 map.put("Error", e.getLocalizedMessage() );
					     FlurryAgent.onEvent("CRASH_BACK_TRACE",map);
			    	}
			    	        
			    }
			    return true; // pretend we've processed it
			}
		});
		
		dialog = alertDialog;
		
		return(dialog);
	}
	/**
	 * Builds a new adapter over the current recipeArray. The adapter reads that field on every
	 * call, so later refreshes need only notifyDataSetChanged.
	 */
	private void setDataSource() {
		if (recipeArray == null) {
			return;
		}
		listAdapter = new ListRecipesAdapter(this, R.layout.my_recipe_row);
		setListAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		registerForContextMenu(getListView());
	}

	/**
	 * Always reloads from the database, then filters when searchWord is set, then sorts by the
	 * stored option. Collections.sort is stable, so rows with equal keys keep their database
	 * order.
	 */
	private void refreshDataSource() {
		recipeArray = DB2Dal.getRecipes();
		if (!searchWord.equals("")) {
			recipeArray = filterRecipes();
		}
		
		// sort list
		readSortOption();
		switch (sortOption) {
			case 0:
				Collections.sort(recipeArray, new AlphaComparator());
				break;
			case 1:
				Collections.sort(recipeArray, new LastModifiedComparator());
				break;
			case 2:
				Collections.sort(recipeArray, new CreatedComparator());
				break;
			case 3:
				Collections.sort(recipeArray, new AbsoluteOrderComparator());
				break;
		}
	}
	
	private void readSortOption() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SavedRecipesScreen.this);
		// The value is stored as a string, and a missing value reads as 0 (by name). A value that
		// is not a number would throw NumberFormatException here.
		sortOption = Integer.parseInt(prefs.getString("sortRecipesOption", Integer.toString(0)));
	}
	
	/**
	 * Keeps a recipe when its name matches searchWord or, failing that, when any of its items'
	 * names match. The break after an item match adds each recipe at most once.
	 */
	protected Vector<ListObj> filterRecipes() {
		if (recipeArray == null) {
			return null;
		}
		
		Vector<ListObj> copyOfList = new Vector<ListObj>();
		for (ListObj recipe : recipeArray) {
			if (filterByName(recipe.getName(), searchWord)) {
				copyOfList.add(recipe);
			} else {
				// if we did not find match through Recipe title
				// let's look at items
				if (recipe.getListItems() != null) {
					for (Object o : recipe.getListItems()) {
						// Entries that are not ListItemObj are skipped rather than cast.
						if (!(o instanceof ListItemObj)) {
							continue;
						}
						ListItemObj loi = (ListItemObj)o;
						if (filterByName(loi.getName(), searchWord)) {
							copyOfList.add(recipe);
							break;
						}
					}
				}
			}
		}
		
		return copyOfList;	
	}

	/**
	 * The match ignores case. Example: for the name "Chicken Soup" and the text "sou", the
	 * whole-name prefix fails, but the word "soup" matches. For "ick", both prefix checks fail and
	 * contains finds it.
	 */
	protected boolean filterByName(String fullName, String charText) {
		
		charText = charText.toLowerCase();
		
		// convert to all lower letters because inserting word may contain upper letters
		fullName = fullName.toLowerCase();
		
		// will match starting from first word
		if (fullName.startsWith(charText)) {
			return true;
		}
		
		// will compare for new starts (space)
		String[] nameSplit = fullName.split(" ");
		for (int zz = 0; zz < nameSplit.length; zz++) {
			if (nameSplit[zz].startsWith(charText)) {
				return true;
			}
		}
		if (fullName.contains(charText)) {
			return true;
		} 
		
		return false;
	}
	
	private void openIngredientsScreen(ListObj list) {
	    FlurryAgent.onEvent("ADD_INGREDIENTS");
		Intent i = new Intent();
		i.setClass(SavedRecipesScreen.this, IngredientsScreen.class);
		Bundle b = new Bundle();
		b.putSerializable("recipe", list);
		i.putExtras(b);
		startActivity(i);
	}
	
    /**
     * Returns the URL's authority: the host, plus any port and any user info. A URL with host h
     * and port 8080 gives "h:8080". Throws MalformedURLException for text that is not a URL.
     */
    private String ParseUrl(String s) throws MalformedURLException
    {

        URL aURL = new URL(s);
        return aURL.getAuthority();
        
    }
    
    /**
     * Static, so it can be called without an instance. Once the history is used up, it blanks and
     * hides the web view and restores the home button.
     */
    public static void webViewBack() {
		FlurryAgent.onEvent("GO_BACK_SAVED_RECIPES_SCREEN");

		 if (webView.canGoBack()) {
			 webView.goBack();
		 } else {
			 webView.clearView();
			 hideWebviewField();
		     RecipesScreen.setHomeButtonMyRecipes();
		 }
    }
    
    /**
     * Runs from hRefresh after a row click has set recipeUrl. It appends the user-action
     * parameters and keeps the result in currentUrl for onPageFinished.
     */
    private void openUrl() {
    	showWebviewField();
    	
    	recipeUrl += UserActionsReportUrlExpand.getUserActionUrlExpand();
        currentUrl = recipeUrl;
	    WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
	    
	    webSettings.setUseWideViewPort(true);
	    
        // API 11 and later expose setDisplayZoomControls directly. The Runnable is run at once on
        // this thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final WebSettings webSettingsFinal = webSettings;
            Runnable myRun = new Runnable() {
                @Override
                public void run() {
                   webSettingsFinal.setDisplayZoomControls(true);
                }
            };
            myRun.run();
        } else {
        	ZoomButtonsController zoom_control = null;
        	// older versions expose the zoom controller only through reflection
        	try {
				// Passing null as the varargs array calls the method with no arguments. Any
				// reflection failure leaves zoom_control null, and the controls are left as they
				// are.
				zoom_control = (ZoomButtonsController)webView.getClass().getMethod("getZoomButtonsController").invoke(webView,null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

            if (zoom_control != null)
        	   zoom_control.getContainer().setVisibility(View.VISIBLE);
        }
		
	    // The cache and old content are cleared before the new page loads, so nothing from the
	    // previous recipe remains.
	    webView.setVisibility(View.VISIBLE);
     	webView.clearCache(true);
     	webView.clearView();
	    webView.requestFocus();

	    webView.setWebViewClient(new android.webkit.WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Links with this scheme carry a recipe to save. Returning true keeps the WebView
				// from navigating to them.
				if (url.startsWith("myshopperandroidwebapi:")) {
					// Temporary accounts get the membership popup instead of a save.
					if (UserInfoDal.isTempAccount()){
						openGoldMembershipPopup(null);
						return true;
					}
					FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
					ListObj newRecipe = A2ListManager.parseA2LMessage(url);
					if (newRecipe == null) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("Problematic recipe URL", url);
				    	FlurryAgent.logEvent("BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED", map);
						showInfo(getResources().getString(R.string.error_recipe_added));
						return true;
					}
					
					// The insert result is read three ways: 0 as already stored, -1 as failure,
					// and any other value as success. Success shows a confirmation, posts a global
					// event and, for non-subscribers, reports the ingredients.
					long insertedId = DB2Dal.insertRecipe(newRecipe);
					if(insertedId != -1 && insertedId != 0){
						showInfo(getResources().getString(R.string.info_recipe_added));
						ApplicationManager.getApplicationManager().postGlobalEvent(-9053744768810050639L, 0, 0, new Long(-1), this);
						
						if (!SettingsDal.getIsSubscribedUser()) {
							sendUserAction(newRecipe);
						}
					}else if(insertedId == 0){
						showInfo(getResources().getString(R.string.recipe_already_stored));
					}else{
						showInfo(getResources().getString(R.string.error_recipe_added));
					}
					return true;
				} else  if (url.startsWith("mailto:")) {
					// The token part is cut out of a mailto link. Example:
					// "mailto:x?body=hi%26usertoken=T.mailto&s=1" splits into "mailto:x?body=hi"
					// and "=T.mailto&s=1"; the second splits into "=T" and "&s=1", giving
					// "mailto:x?body=hi&s=1".
					if (url.indexOf("%26usertoken") >= 0) {
						String mailSplit[] = url.split("%26usertoken");
						String emailSplit[] = mailSplit[1].split(".mailto");
						url = mailSplit[0] + (emailSplit.length > 1 ? emailSplit[1] : "");
					}
					Uri uri = Uri.parse(url);
					Intent i= new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					return true;
				} 
				return false;
			}
			
			// A page whose URL contains the sharing path is stored as the last recipe, so a later
			// launch with isLastRecipe can reopen it.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LinearLayout progressBar = (LinearLayout) findViewById(R.id.progressbarLayout);
				progressBar.setVisibility(View.VISIBLE);
				
				if (url.contains("sharing/index.php?")){
					saveLastRecipe(url);
				}
				
			}

			public void onPageFinished(WebView view, String url) {
				LinearLayout progressBar = (LinearLayout) findViewById(R.id.progressbarLayout);
				progressBar.setVisibility(View.GONE);
		    	 // Clearing the history when a data page or the first recipe page finishes leaves
		    	 // canGoBack false there. Back then hides the web view instead of stepping to an
		    	 // earlier page.
		    	 if (url.contains("data:text/html")) {
		    		 webView.clearHistory();
		    	 }
				
				if (currentUrl.equals(url)) {
					webView.clearHistory();
				}
			}
			
		    @Override
		    public void onReceivedError(WebView view, int errorCode,
		                String description, String failingUrl) {
		           
		            // Only lookup, timeout and connection errors are handled. Loading stops, a
		            // blank page replaces the failed one, and the error dialog appears, whose OK
		            // closes the activity.
		            switch(errorCode) {
		            case ERROR_HOST_LOOKUP: 
		            case ERROR_TIMEOUT: 
		            case ERROR_CONNECT: 
		                       hideProgressDialog();
		                       try {
		                    	   view.stopLoading();
		                       } catch(Exception ec) {
		                    	   
		                       }
		                       try {
		                    	   view.clearView();
		                       } catch(Exception ec) {
		                    	   
		                       }
		                       
		                       webView.loadData(Uri.encode("<html></html>"), "text/html", "UTF-8");
		                       showDialog(DIALOG_WEB_PROBLEM);
		                       break; 
		            }
		            
		    }
	
		});
 
	    webView.loadUrl(recipeUrl);
    	RecipesScreen.setBackButtonMyRecipes();
	}

    private void showSelectionLoginScreen() {
		try {
			Intent i = new Intent();
			i.putExtra("GoToLogin", true);
			i.setClass(SavedRecipesScreen.this, LoginSelectionScreen.class);
			startActivity(i);
		} catch (Exception e) {
			Logger.log("SavedRecipesScreen.showSelectionLoginScreen Exception" + e.getMessage(), 1);
		}
	}

    /**
     * Pressing back while this dialog is up stops loading, closes the dialog and finishes the
     * activity.
     */
    private void showProgressDialog(String message) {
		progressDialog = ProgressDialog.show(this, "", message, true);
		
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			     
				if( keyCode == KeyEvent.KEYCODE_BACK ) {
					webView.stopLoading();
					hideProgressDialog();
					finish();
					return(true);
			     }
			     return(false);
			}
		});
	}

	/**
	 * When no dialog is showing, it only resets the field, so the error handlers can call it
	 * whether or not a dialog is up.
	 */
	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = null;
	}
	private void saveLastRecipe(String url){
		// Tags the URL with this screen's code, which deleteRecipe checks.
		SettingsDal.setLastRecipe(SAVED_RECIPES_SCREEN, url);
	}
	
	/**
	 * Inverse of hideWebviewField: hides the search bar, list and separator and shows the WebView
	 * with its progress bar.
	 */
	private void showWebviewField(){
		recipeSearchBar.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);

		lineUnderList.setVisibility(View.GONE);

		webView.setVisibility(View.VISIBLE);
	    
	    progressBar.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Static so webViewBack and hideWebView can call it without an instance. It acts on the views
	 * stored by the last onCreate.
	 */
	private static void hideWebviewField(){
	    recipeSearchBar.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.VISIBLE);
		lineUnderList.setVisibility(View.VISIBLE);

		webView.setVisibility(View.GONE);

	    progressBar.setVisibility(View.GONE);
	}

	/**
	 * Created with no Looper, so it runs on the thread that constructs the activity, and every
	 * list reload passes through it. A failed reload is printed, and the list keeps its old
	 * contents.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refreshValue:
				try {
					refreshDataSource();
					listAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case openUrl:
				openUrl();
				break;
			case msgNoItemsToDisplay:
				showNoItemsToShowDialog();
				break;
			// msgRefreshTable builds a new adapter instead of notifying the current one.
			case msgRefreshTable:
				setDataSource();
			}
		}
	};

	
	/**
	 * Toggles the soft keyboard 800 ms later from a Timer thread. HIDE_IMPLICIT_ONLY is passed as
	 * the toggle's hide flag.
	 */
	private void showVirtualKeyboard(){
		Timer timer = new Timer();
        timer.schedule(new TimerTask() {
               public void run() {
                      InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                      if(inputMgr != null)
                      	inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
               }
        }, 800);
	}

	/**
	 * Ignored in edit mode. For a row with a URL, the URL is extended with the user token, app
	 * version, screen size and fixed page options, then opening is posted to hRefresh, so openUrl
	 * reads recipeUrl after this returns.
	 */
	private class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int which,
				long id) {

			try {
				
				hideRefreshIndicator();
				
				if (recipeArray == null || currentState == STATE_EDIT) {
					return;
				}
				
				String userToken = UserInfoDal.getUserInfo().getToken();
				// Display.getWidth and getHeight give the window size in pixels. For example, 720
				// and 1280 become size=720x1280.
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				
				ListObj listObj = (ListObj)listAdapter.getItem(which);
				recipeUrl = listObj.getListURL();
				// A missing or empty URL shows an alert instead of opening a page.
				if (recipeUrl == null || recipeUrl.length() == 0) {
					showRecipeWithoutDetailsAlert();
				} else {
					recipeUrl += "&usertoken=" + userToken + "&product=" + ClientApplication.applicationVersion + "&version=10.5.22&size=" + width + "x" + height + "&device=iPhone%20Simulator&firmware=6.1&noHeaders=false&skin=&recipeMenu=false";

					SettingsDal.setLastRecipeName(listObj.getName());
					FlurryAgent.onEvent("OPEN_RECIPE_DETAILS_IN_MY_RECIPES_TAB");
					hRefresh.sendEmptyMessage(openUrl);
				}
			} catch (Exception e) {
				Logger.log("FriendsEveryoneTab.OnItemClickListener.onItemClick() error " + e.getMessage(), 1);
			}
		}
	}

	/**
	 * Holds the row position given when the row was bound. Outside edit mode, tapping the icon
	 * opens the ingredients screen for that recipe.
	 */
	public class AddIngredientsClickListener implements View.OnClickListener {
		int position = 0;

		AddIngredientsClickListener(int pos) {
			position = pos;
        }

        @Override
        public void onClick(View v) {
    		hideRefreshIndicator();

            if (currentState == STATE_EDIT) {
            	return;
            }
            
			ListObj list = (ListObj) listAdapter.getItem(position);
			if (list != null) {
				openIngredientsScreen(list);
			}
        }
	}

	/****************************** List Adapter Class ********************************************/

	private class ListRecipesAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		
		/**
		 * Every method reads the outer recipeArray directly rather than a copy. Replacing or
		 * reordering that vector changes what the list shows after notifyDataSetChanged.
		 */
		public ListRecipesAdapter(Context context, int textViewResourceId) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Rows are recycled through convertView, so every visibility, text, listener and image is
		 * set again on each call. Without that, a reused row would keep another recipe's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View rowView;
			if (convertView == null) {
				rowView = inflater.inflate(R.layout.my_recipe_row, null);
			} else {
				rowView = convertView;
			}
			
			try {
				ListObj listObj =(ListObj) getItem(position);
				ImageView icon = (ImageView)rowView.findViewById(R.id.icon);
	            TextView textViewRecipeName = (TextView)rowView.findViewById(R.id.recipe_name);
	    		TextView source = (TextView)rowView.findViewById(R.id.source);
	    		TextView time = (TextView)rowView.findViewById(R.id.time);
	    		TextView cuisine = (TextView)rowView.findViewById(R.id.cuisine);
    			ImageView expandView = (ImageView)rowView.findViewById(R.id.ExpandView);
    			ImageView plusSign = (ImageView)rowView.findViewById(R.id.plus_sign);
                textViewRecipeName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(),CustomFontsLoader.BOLD));
                source.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(),CustomFontsLoader.BOLD));
                time.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(),CustomFontsLoader.BOLD));
                cuisine.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(),CustomFontsLoader.BOLD));
                
				ImageView listUp = (ImageView)rowView.findViewById(R.id.ListUpImage);
				// Each arrow listener captures this row's position at bind time. Later moves call
				// notifyDataSetChanged, which rebinds the rows with their new positions.
				listUp.setOnClickListener(new OnListUpListener(position));
				ImageView listDown = (ImageView)rowView.findViewById(R.id.ListDownImage);
				listDown.setOnClickListener(new OnListDownListener(position));
				if (currentState == STATE_NORMAL) {
					listUp.setVisibility(View.GONE);
					listDown.setVisibility(View.GONE);
					expandView.setVisibility(View.VISIBLE);
					plusSign.setVisibility(View.VISIBLE);
				} else if (currentState == STATE_EDIT) {
					listUp.setVisibility(View.VISIBLE);
					listDown.setVisibility(View.VISIBLE);
					expandView.setVisibility(View.GONE);
					plusSign.setVisibility(View.GONE);
				}

				if (basePaintFlags == -99999) {
					basePaintFlags = textViewRecipeName.getPaintFlags();
				}
				// setPaintFlags replaces all flags, so any flag added to a recycled row elsewhere
				// is reset to the captured base.
				textViewRecipeName.setPaintFlags(basePaintFlags);
	    		
				// set name of the list
				textViewRecipeName.setText(listObj.getName());

				icon.setOnClickListener(new AddIngredientsClickListener(position));
	
				String recipeUrl = "";
				if (listObj.getListURL() != null) {
					recipeUrl = listObj.getListURL();
				}
				// Details come from allRecipesCache by the hash of the URL. A hit fills cuisine,
				// time, source and image. A miss clears them, shows the placeholder icon and
				// requests the details when the URL is not empty.
				RecipeCache cache =  allRecipesCache.get(recipeUrl.hashCode());
				if (cache != null) {
					if (cache.getCuisine() == null || cache.getCuisine().length() <= 0) {
						cuisine.setText("");
					}else 
						{
						// Only the label is recolored. If the label is 8 characters, characters 0
						// to 7 get recipeLabelColor, and the value after the space keeps
						// recipeAfterLabelColor.
						cuisine.setText(getResources().getString(R.string.cuisine)+ " " +cache.getCuisine(),TextView.BufferType.SPANNABLE);
						cuisine.setTextColor(getResources().getColor(R.color.recipeAfterLabelColor));	
						((Spannable) cuisine.getText()).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.recipeLabelColor)), 0,  getResources().getString(R.string.cuisine).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					if (cache.getTotalTime() == null || cache.getTotalTime().length() <= 0) {
						time.setText("");
					} else {
						time.setText(getResources().getString(R.string.time)+ " " +cache.getTotalTime(),TextView.BufferType.SPANNABLE);
						time.setTextColor(getResources().getColor(R.color.recipeAfterLabelColor));
						((Spannable) time.getText()).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.recipeLabelColor)), 0,  getResources().getString(R.string.time).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);					}
					if (cache.getRecipeUrl() == null || cache.getRecipeUrl().length() <= 0) {
						source.setText("");
					} else {
						// ParseUrl throws on a malformed URL. The catch below then logs it, and
						// the rest of this row is left as it was.
						source.setText(getResources().getString(R.string.source)+ " " +ParseUrl(cache.getRecipeUrl()),TextView.BufferType.SPANNABLE);
						source.setTextColor(getResources().getColor(R.color.recipeAfterLabelColor));
						((Spannable) source.getText()).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.recipeLabelColor)), 0,  getResources().getString(R.string.source).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					if (cache.getImageURL() == null || cache.getImageURL().length() <= 0) {
						icon.setImageDrawable(getResources().getDrawable(R.drawable.spork));
					} else {
						// A non-empty image URL is handed to ImageLoader, which sets the icon.
						mImageLoader.DisplayImage(cache.getImageURL(), icon, false);
					}
				} else {
					cuisine.setText("");
					time.setText("");
					source.setText("");
					icon.setImageDrawable(getResources().getDrawable(R.drawable.spork));
					if (recipeUrl != null && recipeUrl.length() > 0) {
						getRecipeCacheServiceCall(recipeUrl);
					}
				}
			} catch (Exception ex) {
				Logger.log("ReminderScreen.getView " + ex.getMessage(), 1);
			}
			return rowView;
		}

		/**
		 * Removes the first element equal to obj and redraws. With no vector it does nothing.
		 */
		public void remove(ListObj obj) {
			if (recipeArray != null) {
				try {
					recipeArray.remove(obj);
				} catch(Exception e) {
					// ignore the failure
				}
				notifyDataSetChanged();
			}
		}
		
		
		/**
		 * Returns 0 when there is no vector, so an empty or missing list shows no rows.
		 */
		public int getCount() {
			int count = 0;
			
			try {
				if (recipeArray != null) {
					count = recipeArray.size();
				}
			} catch (Exception e) {
				// ignore the failure
			}
			
			return count;
		}

		/**
		 * Returns null for any position outside the vector instead of throwing, and callers check
		 * for null.
		 */
		public Object getItem(int position) {
			
			try {
				return (recipeArray.elementAt(position));
			} catch (Exception e) {
				// no item at this position
				return null;
			}
		}

		public long getItemId(int position) {
			return (position);
		}
		/**
		 * The bounds are checked against the count before removal. Example: in [A,B,C,D], moving 2
		 * to 1 removes C, giving [A,B,D], then inserts it at 1, giving [A,C,B,D]. Moving the first
		 * row up or the last row down returns false.
		 */
		public boolean moveItem(int fromIndex, int toIndex) {
			ListObj moveObj = (ListObj)getItem(fromIndex);
			if (moveObj == null) {
				return false;
			}
			
			if (toIndex >= 0 && toIndex < getCount()) {
				remove(moveObj);
				insertAtIndex(toIndex, moveObj);
				notifyDataSetChanged();
				return true;
			}
			return false;
		}
		public void insertAtIndex(int index, ListObj obj) {
			recipeArray.add(index, obj);
		}
	}
	/**
	 * Lets every URL load inside the WebView itself.
	 */
	private class Callback extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        return(false);
	    }
	}
	/**
	 * Same setup as openUrl, but it loads the given URL without adding parameters, and its client
	 * does not save the last recipe again. When a page finishes, it switches the back button style
	 * depending on whether the WebView can go back.
	 */
	private void openLastRecipeUrl(String url) {
		showWebviewField();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setUseWideViewPort(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final WebSettings webSettingsFinal = webSettings;
		    Runnable myRun = new Runnable() {
		        @Override
		        public void run() {
		        	webSettingsFinal.setDisplayZoomControls(true);
		        }
		    };
		    myRun.run();
		} else {
		    ZoomButtonsController zoom_control = null;
		    // older versions expose the zoom controller only through reflection
			try {
				zoom_control = (ZoomButtonsController)webView.getClass().getMethod("getZoomButtonsController").invoke(webView,null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

		    if (zoom_control != null)
			   zoom_control.getContainer().setVisibility(View.VISIBLE);
		}

		webView.setVisibility(View.VISIBLE);
		webView.clearCache(true);
		webView.clearView();
		webView.requestFocus();
		// Replaced by the client set just below. The later setWebViewClient call is the one in
		// effect.
		webView.setWebViewClient(new Callback());

		webView.setWebViewClient(new android.webkit.WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("myshopperandroidwebapi:")) {
					// The temporary-account branch also reaches the return true below, so the link
					// is not loaded.
					if (UserInfoDal.isTempAccount()) {
						// offer login
						openGoldMembershipPopup(null);
					} else {
						FlurryAgent.onEvent("ADD_RECIPE_TO_MY_RECIPE");
						ListObj newRecipe = A2ListManager.parseA2LMessage(url);
						
						if (newRecipe == null) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("Problematic recipe URL", url);
					    	FlurryAgent.logEvent("BROKEN_RECIPE_HAS_BEEN_TRIED_TO_BE_SAVED", map);
							showInfo(getResources().getString(R.string.error_recipe_added));
							return true;
						}
						
						long insertedId = DB2Dal.insertRecipe(newRecipe);
						if(insertedId != -1 && insertedId != 0){
							showInfo(getResources().getString(R.string.info_recipe_added));
							ApplicationManager.getApplicationManager().postGlobalEvent(-9053744768810050639L, 0, 0, new Long(-1), this);
							
							if (!SettingsDal.getIsSubscribedUser()) {
								sendUserAction(newRecipe);
							}
						}else if(insertedId == 0){
							showInfo(getResources().getString(R.string.recipe_already_stored));
						}else{
							showInfo(getResources().getString(R.string.error_recipe_added));
						}
					}
					return true;
				} else if (url.startsWith("mailto:")) {
					if (url.indexOf("%26usertoken") >= 0) {
						String mailSplit[] = url.split("%26usertoken");
						String emailSplit[] = mailSplit[1].split(".mailto");
						url = mailSplit[0] + (emailSplit.length > 1 ? emailSplit[1] : "");
					}
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					return true;
				}
				return false;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LinearLayout progressBar = (LinearLayout) findViewById(R.id.progressbarLayout);
				progressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				LinearLayout progressBar = (LinearLayout) findViewById(R.id.progressbarLayout);
				progressBar.setVisibility(View.GONE);

				if (url.contains("data:text/html")) {
					webView.clearHistory();
				}
				
				// With web history, the button steps back through the pages. Without it, the
				// back-to-last-recipe style is shown.
				if (webView.canGoBack()){
					RecipesScreen.setWebBackButtonLastRecipe();	 
				} else {
					RecipesScreen.setBackButtonLastRecipe();
				}
			}
			
		    @Override
		    public void onReceivedError(WebView view, int errorCode,
		                String description, String failingUrl) {
		           
		            switch(errorCode) {
		            case ERROR_HOST_LOOKUP: 
		            case ERROR_TIMEOUT: 
		            case ERROR_CONNECT: 
		                       hideProgressDialog();
		                       try {
		                    	   view.stopLoading();
		                       } catch(Exception ec) {
		                    	   
		                       }
		                       try {
		                    	   view.clearView();
		                       } catch(Exception ec) {
		                    	   
		                       }
		                       
		                       webView.loadData(Uri.encode("<html></html>"), "text/html", "UTF-8");
		                       showDialog(DIALOG_WEB_PROBLEM);
		                       break; 
		            }
		            
		    }

		});

		webView.loadUrl(url);
	}
	
	
	/**
	 * Compares names ignoring case. A null object or null name compares equal, which leaves that
	 * pair in its current order.
	 */
	private class AlphaComparator implements Comparator<ListObj> {
		@Override
		public int compare(ListObj obj1, ListObj obj2) {
			int result = 0;

			if (obj1 == null || obj2 == null) {
				return result;
			}
			
			if (obj1.getName() != null && obj2.getName() != null) {
				result = obj1.getName().compareToIgnoreCase(obj2.getName());
			}
			return result;
		}
	}
	
	/**
	 * Ascending order, oldest created first. A null object compares equal.
	 */
	private class CreatedComparator implements Comparator<ListObj> {
		@Override
		public int compare(ListObj obj1, ListObj obj2) {
			int result = 0;

			if (obj1 == null || obj2 == null) {
				return result;
			}
			
			result = Long.valueOf(obj1.getDateCreated()).compareTo(Long.valueOf(obj2.getDateCreated()));

			return result;
		}
	}

	private class LastModifiedComparator implements Comparator<ListObj> {
		@Override
		public int compare(ListObj obj1, ListObj obj2) {
			int result = 0;

			if (obj1 == null || obj2 == null) {
				return result;
			}

			// Comparing obj2 to obj1 gives descending order, most recently modified first.
			result = Long.valueOf(obj2.getAdaptiveLastModified()).compareTo(Long.valueOf(obj1.getAdaptiveLastModified()));
			
			return result;
		}
	}
	
	
	/**
	 * Ascending by the stored manual position, which the arrow listeners keep equal to the list
	 * index.
	 */
	private class AbsoluteOrderComparator implements Comparator<ListObj> {
		@Override
		public int compare(ListObj obj1, ListObj obj2) {
			int result = 0;

			if (obj1 == null || obj2 == null) {
				return result;
			}

			result = new Integer(obj1.getAbsoluteListUserOrder()).compareTo(new Integer(obj2.getAbsoluteListUserOrder()));
			
			return result;
		}
	}

	
	/**
	 * After moveItem, both recipes get their new index as their order and are written to the
	 * database. The recipe now at position gets position, and the moved one, now at position - 1,
	 * gets position - 1.
	 */
	private class OnListUpListener implements View.OnClickListener {
		
		protected int position;
		
		public OnListUpListener(int pos) {
			super();
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			
			if (currentState == STATE_EDIT) {
				if (listAdapter.moveItem(position, position - 1)) {
					ListObj movedList = recipeArray.get(position);
					ListObj swappedDetails = recipeArray.get(position - 1);

					// change sort option if needed
					setSortOptionToManual();
					
					movedList.setAbsoluteListUserOrder(position);
					DB2Dal.updateListDetailsDirect(movedList);

					swappedDetails.setAbsoluteListUserOrder(position - 1);
					DB2Dal.updateListDetailsDirect(swappedDetails);

					// do not scroll if the first item is visible
					if (getListView().getFirstVisiblePosition() == 0) {
						return;
					}
					
					// Example: for position 5, first visible 3, row top 200 and height 100, child
					// 2 is placed with its top at 300, one row lower.
					int index = position - getListView().getFirstVisiblePosition();
					View vi = getListView().getChildAt(index);
					if(vi == null){
						return;
					}
					int top = vi.getTop();
					int height = vi.getHeight();
					
					int listPosition = getListView().getPositionForView(vi);
					getListView().setSelectionFromTop(listPosition, top + height);
				}
			}
		}
	}
	/**
	 * Mirror of OnListUpListener. The recipe now at position gets position, and the moved one, now
	 * at position + 1, gets position + 1; both are saved.
	 */
	private class OnListDownListener implements View.OnClickListener {
		
		protected int position;
		
		public OnListDownListener(int pos) {
			super();
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			
			if (currentState == STATE_EDIT) {
				if (listAdapter.moveItem(position, position + 1)) {
					ListObj movedList = recipeArray.get(position);
					ListObj swappedDetails = recipeArray.get(position + 1);
					
					// change sort option if needed
					setSortOptionToManual();
					
					movedList.setAbsoluteListUserOrder(position);
					DB2Dal.updateListDetailsDirect(movedList);
					
					swappedDetails.setAbsoluteListUserOrder(position + 1);
					DB2Dal.updateListDetailsDirect(swappedDetails);

					if (getListView().getLastVisiblePosition() > listAdapter.getCount()) {
						// do not scroll when the last visible position is past the end of the list
						return;
					}

					int index = position - getListView().getFirstVisiblePosition();
					View vi = getListView().getChildAt(index);
					if(vi == null){
						return;
					}
					int top = vi.getTop();
					int height = vi.getHeight();
					
					int listPosition = getListView().getPositionForView(vi);
					// Places the row one row height above its current top, the opposite of the up
					// arrow's shift.
					getListView().setSelectionFromTop(listPosition, top - height);
				}
			}
		}
	}
	

	/**
	 * Reports one add-to-list action per ingredient. The UPC comes from the catalog product with
	 * the same name, and stays null when no product is found or its UPC is empty.
	 */
	private void sendUserAction(ListObj newRecipe) {
		Vector<ListItemObj> listItems = newRecipe.getListItems();
		Vector<PDNSignals> signals = new Vector<PDNSignals>();
		
		for (ListItemObj item : listItems) {
			String productName = item.getName();
			String []pdnCategories = item.getCategoryList();

		    ProductCatalogItem product = ProductCatalogDal.findItemByItemName(productName);
		    String upc = null;
		    if (product != null && product.getUpc() != null && !product.getUpc().isEmpty()) {
		    	upc = product.getUpc();
		    }

		    PDNSignals.addUserAction(PDNSignalName.AddToList,
					productName,
					null, 
					pdnCategories,
					upc,
					null,
					null);

			Logger.log("User Action has been sent!!!!!", 0);
		}

	}

	/**
	 * Unlike getAlertDialog, OK here only closes the dialog and leaves the activity open.
	 */
	private void showRecipeWithoutDetailsAlert() {
		
		// custom dialog
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView alertTextView = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView alertTitleView = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		alertTextView.setText(getResources().getString(R.string.recipeWithoutDetails));
		alertTitleView.setText("");
		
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
		
		dialog.show();
	}	

	/**
	 * From API 11, AsyncTask.execute runs tasks one after another, so the thread pool executor
	 * lets each row's request run in parallel. The URL is passed together with the tag "url".
	 */
	private void getRecipeCacheServiceCall(String recipeUrl) {
		GetRecipeCache grc = new GetRecipeCache(recipeCacheInvokeListener);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	grc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {recipeUrl, "url"});
	    } else {
	    	grc.execute(new String[] {recipeUrl, "url"});
	    }
	}

	/**
	 * Stores a reply under methodId cast to int. getView finds it only when that id equals the
	 * hash of the recipe URL. A reload is then posted so the rows redraw with the details;
	 * failures and cancels leave the rows showing the placeholder.
	 */
	protected InvokeListener recipeCacheInvokeListener = new InvokeListener() {
		
		@Override
		public void onCallSuccess(long methodId, Object response) {
			if (response == null || !(response instanceof RecipeCache)) {
				return;
			}
			RecipeCache recipeCache = (RecipeCache)response;
			allRecipesCache.put((int)methodId, recipeCache);
			hRefresh.sendEmptyMessage(refreshValue);
		}
		
		@Override
		public void onCallNotSuccess(long methodId, String ErrorCode) {
		}

		@Override
		public void onCancel() {
		}
	};
    
    
	@Override
	protected void dispatchGoldSourceFlurryEvent() {
		FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_SAVED_RECIPES_SCREEN");
	}

	@Override
	protected void dispatchLoginSourceFlurryEvent() {
		FlurryAgent.onEvent("LOGIN_SELECTION_SCREEN_FROM_RECIPE_SAVED_SCREEN");
	}
	
	/**
	 * Synchronizes all lists only when the network check passes and no item transactions are
	 * waiting. Otherwise the spinner is hidden at once.
	 */
	@Override
	public void onRefresh() {
		int unSyncedTransactions = TransactionUpdate2.getItemTransactionCount();
		boolean lowBandwidthNetwork = ShopperUtilities.isNetworkAvailable(this);
		if ( lowBandwidthNetwork && unSyncedTransactions == 0) 
			Synchronize.synchronizeAllLists(false);	
		else
			hideRefreshIndicator();	
	}

}
