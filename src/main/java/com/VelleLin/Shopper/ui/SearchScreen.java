package com.VelleLin.Shopper.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.VelleLin.Shopper.ListItemsScreen;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.PopupGoldMemberItemPhotoListener;
import com.VelleLin.Shopper.listeners.SearchBarcodeListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.managers.ShoppingListManager;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.ui.controls.QuantityControl;
import com.VelleLin.Shopper.ui.controls.SearchFieldControl;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.Shopper.utils.WordCapitalize;
import com.VelleLin.Shopper.webservice.GetAdUnitInfoByIdServiceCall;
import com.VelleLin.Shopper.webservice.GetAdUnitInfoForItemArrayServiceCall;
import com.VelleLin.Shopper.webservice.GetProductArrayServiceCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetProductArrayRequest;
import com.VelleLin.pdn.PDNCameraResultManager;
import com.VelleLin.pdn.PDNNativeAdUnitFeed;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNButton;
import com.VelleLin.pdn.beans.enums.ButtonType;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.VelleLin.pdn.listeners.PDNCameraListener;
import com.VelleLin.pdn.listeners.PDNGetNativeAdUnitFeedListener;
import com.VelleLin.pdn.ui.PDNAdView;
import com.VelleLin.pdn.ui.PDNCameraActivity;
import com.ValsaRel.common.beans.GetImageByPhotoId;
import com.ValsaRel.common.beans.HistoryItemInfo;
import com.ValsaRel.common.beans.ItemInfo;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.UpcItemDetails;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.PDNAdZones;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.exception.NonGoldException;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.GetCheckmarkHistoryThread;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SearchScreen extends GoldMembershipListActivity{
	
	/**
	 * Catalog IDs for the two made-up rows that RebindThread appends after the results;
	 * OnItemClickListener and getView recognise those rows by comparing against these values
	 * rather than by looking the item up in the catalog.
	 */
	private static long ADD_ITEM_TO_LIST_ID = -999998L;
	private static long SEARCH_FOR_ITEM_ID = -999997L;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them, so each
	 * must stay distinct from the camera codes defined further down.
	 */
	public static final int BARCODE_ACTIVITY = 0;
	public static final int VOICE_ACTIVITY = 1;
	public static final int VOICE_COMMAND_ACTIVITY = 2;
	
	/**
	 * Dialog ids for the Activity's managed dialogs, shown with showDialog and built in
	 * onCreateDialog.
	 */
	public static final int INFO_EDIT_UNCATEGORIZED_NOT_POSSIBLE = 103;
	public static final int INFO_EDIT_ALLITEMS_NOT_POSSIBLE = 104;
	public static final int DIALOG_BARCODE_REPLACE = 106;
	public static final int DIALOG_INTERNET_ERROR = 107;
	public static final int INFO_DELETE_ITEMS_ON_SHARED_LIST = 108;
	public static final int DIALOG_ERROR_FROM_SERVER = 109;
	public static final int DIALOG_SUBSCRIBER_FORBIDDEN = 110;
	public static final int BAR_CODE_SCANNER_ERROR = 111;
	
	/**
	 * Message codes handled by hRefresh; any background callback that needs UI work posts one of
	 * these instead of touching views directly.
	 */
	public static final int refreshTableWithSearch = 90;
	public static final int refreshConfigureAd = 91;	
	public static final int sendUserActionBarcode = 92;	
	public static final int showNoInternetErrorMessage= 93;	
	private static final int showWebSearchErrorMessage = 94;
	public static final int showErrorMessage = 95;
	public static final int rebindTable = 96;
	public static final int notImplemented = 97;
	public static final int refreshFromDatabase = 98;
	public static final int refreshTable = 99;
	
	protected static final int HANDLER_SHOW_AD_BY_ID = 8889;
	protected static final int HANDLER_SHOW_AD_ARRAY = 8890;
	
	/**
	 * Request codes for the snap camera activity and for the camera permission activity, kept well
	 * away from the 0 to 2 codes above so onActivityResult can tell every result apart.
	 */
	private static final int CAMERA_ACTIVITY_REQUEST_CODE = 10005;	
	private static final int CAMERA_PERMISSION_REQUEST_CODE = 10006;	
	
	/**
	 * The current list, read once in onCreate; it can stay null, and many methods check for that
	 * before adding items, labelling the screen or building the add row.
	 */
	private ListObj listObj = null;	
	/**
	 * Set after any add, uncheck or remove; onDestroy fires a list-update event only when this is
	 * true and a list is known.
	 */
	private boolean isDirty = false;
	
	/**
	 * Replaced by a fresh adapter on every rebind and still null until the first RebindThread has
	 * posted its result.
	 */
	private ListItemsAdapter listAdapter = null;
	/**
	 * Both receivers are registered together in onCreate and unregistered together in onDestroy,
	 * so they exist for the whole life of the activity.
	 */
	private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();
	private BarcodeReceiver barcodeReceiver = new BarcodeReceiver();
		
	/**
	 * Started when the snap camera opens and stopped when that camera activity returns its result.
	 */
	private PDNCameraResultManager cameraResultManager = null;

	/**
	 * Entry-mode flags copied from intent extras in onCreate; they pick the capture flow that
	 * opens automatically and where the screen goes after an item has been added.
	 */
	private boolean inListEntry;
	private boolean inListEntryScanner;
	private boolean inListEntryVoice;
	private boolean isFromSnap2Add;
	private boolean isFromHomeScanner;
	
	/**
	 * -99999 means the name TextView's original paint flags have not been captured yet; getView
	 * stores them from the first row it renders and restores them on every row.
	 */
	private int basePaintFlags = -99999;
	private boolean isCalledAd = false;
	private boolean smallAddVisible = true;	
	
	/**
	 * True after a barcode scan result, false after typing or voice; while true the adapter
	 * appends the barcode options row and web results are kept in barcodeGoogleItemUpcDetails.
	 */
	private boolean isBarcodeEntry = false;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Current search results; RefreshThread replaces the whole vector on the UI thread, the web
	 * call appends UPC items to it, and RebindThread and the ad keyword builder read it.
	 */
	private Vector<ProductCatalogItem> allCatalogItems = new Vector<ProductCatalogItem>();
	
	/**
	 * Loaded in onStart from the default shared preferences key "showCardsCrossed", defaulting to
	 * true; when set, checked items are drawn struck through.
	 */
	private boolean showCartCrossedOff = false;
    
	/**
	 * clearByUser is set after an add clears the search box so the resulting empty search does not
	 * rebind; clearByCreate makes the next refresh clear the box and stops RebindThread from
	 * adding made-up rows.
	 */
	private boolean clearByUser = false;
	private boolean clearByCreate = false;
	
	/**
	 * Only one refresh thread is tracked; a new search interrupts the previous one before starting
	 * its own.
	 */
	private RefreshThread refreshThread = null;
	
	/**
	 * Only one rebind thread is tracked; rebindDataSource interrupts the previous one before
	 * starting another.
	 */
	private RebindThread rebindThread = null;
	
	/**
	 * The scanned code copied from the search box when the user chooses to type a name for it; it
	 * is later written as the UPC of the created or chosen item.
	 */
	private String barcode;
	
	/**
	 * nameFromScanner makes the next created item take barcode as its UPC and is reset once used;
	 * enterNameFromUpc makes createOrAddFromText attach barcode to a matching catalog item or ask
	 * before replacing its UPC.
	 */
	private boolean nameFromScanner = false;
	private boolean enterNameFromUpc = false;
	
	/**
	 * True for an explicit web search, which shows an error dialog when nothing comes back; a
	 * search started by a refresh instead raises the deferred info popup.
	 */
	private boolean webSearch = false;
	
	/**
	 * Set when typed text matches a catalog item that should be kept rather than toggled;
	 * addRemoveItem then leaves an unchecked item on the list instead of removing it.
	 */
	private boolean autocompleteCreateItem;
	
	/**
	 * Set in list-entry mode when the matched catalog item has no list item of that name; if
	 * addRemoveItem still finds it on the list, it stops early and marks isInList.
	 */
	private boolean createItem;
	
	/**
	 * Marks that a new item was put on the list during createOrAddFromText; it feeds the decision
	 * to finish and is reset at the end of every call.
	 */
	private boolean isInList;
	
	/**
	 * Text for the server error dialog; it starts as the generic server error string and is
	 * swapped for the no-result text when a web search returns nothing.
	 */
	private String errorMessage;
	
	/**
	 * Set when the snap broadcast arrives and cleared in onStop; while set, cancelling the barcode
	 * scanner does not close this screen.
	 */
	private boolean isSnap2AddReceiver;
	
	/**
	 * Catalog item whose UPC will be overwritten if the user confirms; it must be set before
	 * showDialog(DIALOG_BARCODE_REPLACE), since onCreateDialog formats the message from it.
	 */
	private ProductCatalogItem replaceBarcodeItem;
	
	/**
	 * At most one product web call is kept; each new request cancels the previous one first.
	 */
	private GetProductArrayServiceCall getProductArrayServiceCall;	
	private GetAdUnitInfoForItemArrayServiceCall getAdUnitInfoForItemArrayServiceCall;
	private GetAdUnitInfoByIdServiceCall getAdUnitInfoByIdServiceCall;
	/**
	 * History thread started in onCreate and interrupted in onDestroy; its result fills
	 * hmFrequents.
	 */
	private GetCheckmarkHistoryThread getCheckmarkHistoryThread;
	
	/**
	 * Time of the last accepted edit tap from SystemClock.elapsedRealtime, used to ignore taps
	 * within one second; onResume resets it to 0 so the first tap after returning always passes.
	 */
	private long mLastClickTime = 0;
	/**
	 * Item names from the checkmark history; a search hit whose name is a key here counts as
	 * frequent in RebindThread.
	 */
	protected HashMap<String, ItemInfo> hmFrequents = new HashMap<String, ItemInfo>();
		
	/**
	 * Web results kept from the last barcode search, stored as a raw Vector of UpcItemDetails;
	 * sendUserActionScanner() reports them and then clears the field.
	 */
	private Vector barcodeGoogleItemUpcDetails = null;
	
	/**
	 * Bottom banner and top large banner; both are started in onResume, stopped in onPause and
	 * released by the hide methods, which set them back to null.
	 */
	private PDNAdView adView = null;
	private PDNAdView bigAdView = null;
	
	/**
	 * Set through the showErrorMessage handler message; onAttachedToWindow opens the scanner info
	 * popup when it is true, and showInfoPopup clears it.
	 */
	private boolean shouldShowInfoPopup = false;
	private static final String adsOnSearchScreenText = "Search Screen";
	/**
	 * Native ad feeds still waiting for an answer; each one removes itself when it reports either
	 * ads or an error.
	 */
	private ArrayList<PDNNativeAdUnitFeed> targetedAdsRequestArray = new ArrayList<PDNNativeAdUnitFeed>();
	private ArrayList<PDNAdUnit> targetedAds = new ArrayList<PDNAdUnit>();
	/**
	 * Counts list-update broadcasts for the current list; while it is above zero, RefreshThread
	 * swaps in fresh results without rebinding and lowers the count by one per refresh, so one
	 * update and its refresh bring it from 1 back to 0.
	 */
	private int numOfListItemUpdated = 0;
	/**
	 * The word last handed to rebindDataSource; clicks on the made-up add and search rows act on
	 * this word, not on whatever the box holds at click time.
	 */
	private String lastSearchWord = null;
	
    /**
     * True only while a finger is moving over the list, so the scroll listener hides the keyboard
     * for user drags and not for scrolling the code causes.
     */
    private boolean isTouching;
    
    /**
     * When checked, adding an item keeps this screen open for further entries; when unchecked, an
     * add closes it.
     */
    CheckBox multipleCheckBox;
    
    /**
     * Tracks drag state for the list; returning false lets the ListView still handle every touch
     * itself.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
		    case MotionEvent.ACTION_MOVE:
		    	isTouching = true;
		    	break;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				isTouching = false;
				break;
			}
			return false;
		}
	};
	
	/**
	 * Opens the item details screen to create a new item, passing the search box text (the scanned
	 * code on the barcode options row) as "barcode" and the ungrouped category as aisle; it needs
	 * listObj for the list ID.
	 */
	View.OnClickListener createBarcodeItem = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);		
			String searchBoxText = searchBox.getText();
			Intent intent = new Intent();
			intent.setClass(SearchScreen.this, ItemDetailsScreen.class);
			Bundle bundle = new Bundle();
			bundle.putLong("listID", listObj.getID());		
			bundle.putLong("selectedAisleID", ProductCatalogDal.ungroupedCategoryID);
			bundle.putString("barcode", searchBoxText);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	/**
	 * Same path as the scan button: a Throwable from opening the scanner is logged and turned into
	 * the scanner error dialog instead of ending the activity.
	 */
	View.OnClickListener rescanBarcodeItem = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("OPEN_BARCODE_SCREEN");
			try {
				showBarcodeScreen();
			} catch (Throwable e) {
				Logger.log("ERROR SearchScreen.barcodeListener.onScanClick(): " + e.getMessage(), 1);
				showDialog(BAR_CODE_SCANNER_ERROR);
			}
		}
	};
	
	/**
	 * Ignoring an unknown barcode closes the search screen.
	 */
	View.OnClickListener ignoreBarcodeItem = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
		/**
		 * Marker type with no members; one instance appended to the adapter rows is recognised by
		 * class comparison in getItemViewType and drawn as the barcode options row.
		 */
		private class BarcodeOptions
	{
	}
	
	/**
	 * Continuing from the photo popup logs the event and opens the purchases screen; cancelling
	 * does nothing.
	 */
	PopupGoldMemberItemPhotoListener popupGoldMemberItemPhotoListener = new PopupGoldMemberItemPhotoListener() {
		
		@Override
		public void continueGoldMember() {
			FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_SEARCH_SCREEN_S2A_ITEM_PHOTO");
			openPurchasesScreen();
		}
		
		@Override
		public void cancelGoldMember() {
		}
	};
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the activity, the UI thread; background callbacks post here to get onto that
	 * thread.
	 */
	Handler hRefresh = new Handler(){
		 public void handleMessage(Message msg) {
		        switch (msg.what) {
		        // refreshTableWithSearch falls back to the web search when the local catalog has
		        // no hit, while refreshTable searches the local catalog only.
		        case refreshTableWithSearch:
		        	bindDataSource(true);
		        	break;
		        	
		        case refreshConfigureAd:
		        	startBottomAds();
		        	break;	
		        	
		        case sendUserActionBarcode:
		        	sendUserActionScanner();	        		        	
		            break; 
		            
		        case refreshTable:
		        	bindDataSource(false);	        		        	
		            break; 
		            
		        case showNoInternetErrorMessage:
		        	// Showing a dialog on a finishing activity can fail, so the message is dropped
		        	// when the screen is closing.
		        	if( !isFinishing() ){
		        		showDialog(DIALOG_INTERNET_ERROR);
		        	}
		        	break;
		            
		        case showWebSearchErrorMessage:
		        	if( !isFinishing() ){
		        		showDialog(DIALOG_ERROR_FROM_SERVER);
		        	}
		        	break;		                
		       
		        case showErrorMessage:
		        	// Nothing is shown here; the popup waits until onAttachedToWindow sees the
		        	// flag.
		        	shouldShowInfoPopup = true;
		        	break;
		        	
		        case rebindTable:
		        	// The rebind uses the current box text rather than lastSearchWord, so it
		        	// reflects whatever the user has typed since the request was posted.
		        	SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);		
					String searchBoxText = searchBox.getText();
		        	rebindDataSource(searchBoxText);			            
		            break;
		            
		        }
		 }
	};
	
	Handler handlerMainThread = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		case HANDLER_SHOW_AD_BY_ID:	
				break;
			}    		
    	}
    };
    
    @Override
	public void onCreate(Bundle icicle) {
		// The launching intent must carry an extras bundle; each flag below defaults to false when
		// its key is absent.
		super.onCreate(icicle);		
		Bundle extras = getIntent().getExtras();
		
		Object objList = null;
		// The current list may be null; in that case the label stays unset and list-dependent
		// actions skip their work.
		objList = DB2Dal.getCurrentList();
		
		if ((objList != null))
			listObj = (ListObj) objList;		
		
		setContentView(R.layout.list_items_search_screen);
		
		// Default text for the server error dialog until a web search replaces it.
		errorMessage = getResources().getString(R.string.serverError);
 		   	        
		// Opened from the home screen, the back button shows the menu drawable instead of its
		// layout default.
		if (extras.getBoolean("isFromHomeScreen", false))
        {
        	ImageButton btnBack = ((ImageButton) findViewById(R.id.BackButton));
        	btnBack.setImageDrawable(getResources().getDrawable(R.drawable.selector_menu));
        }

        inListEntry = extras.getBoolean("inListEntry", false);
        inListEntryScanner = extras.getBoolean("inListEntryScanner", false);
        inListEntryVoice = extras.getBoolean("inListEntryVoice", false);
        isFromHomeScanner = extras.getBoolean("isFromHomeScanner", false);
        // The extra key is spelled "isFromSnapp2Add"; callers must use exactly this spelling or
        // the flag stays false.
        isFromSnap2Add = extras.getBoolean("isFromSnapp2Add", false);
        
        // The checkbox must be found before registerListeners, which attaches the multiple-items
        // click listener to it.
        multipleCheckBox = (CheckBox) findViewById(R.id.oneMultipleCheckbox);
        
        registerListeners();
        setEmptyView();             
        setLabelText();
        registerReceiver();
        
        // do not check for intent data if it's just recreation from rotation
        if( icicle == null )
        	checkIsListEntry();
        
        // After the entry checks: set the keyboard's add key, start the history sync that feeds
        // frequent items, attach the scroll listener, reflect the saved multiple-items setting,
        // and show the gold row and top ad as the user's status allows.
        setAddKey();
        syncReminders();
        initScrollListener();
        initToggleSwitch();
        initControls();
        startBigAds();
	}
    
    
    @Override
    protected void onResume()
    {
    	// The debounce is reset so an edit tap right after returning to the screen is not
    	// swallowed, and the list scroll position saved by the parent class is restored.
    	super.onResume();
    	
    	mLastClickTime = 0;
    	
    	Parcelable listStatus = getListStatus();
		if(listStatus != null) {
			getListView().onRestoreInstanceState(listStatus);
		}
    	// Ads stopped in onPause resume here; either view may be null if it was never created or
    	// was hidden.
    	if (this.adView != null) {
			adView.start();
		}
		if (this.bigAdView != null) {
			bigAdView.start();
		}
    }
    
    @Override
    protected void onPause() {
		super.onPause();
		if (this.adView != null) {
			adView.stop();
		}
		if (this.bigAdView != null) {
			bigAdView.stop();
		}
	}
    
    @Override
	protected void onStart() {
		super.onStart();		
		// The crossed-off preference is re-read on every start so a change made in settings
		// applies to rows drawn afterwards.
		setShowItemsCrossed();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("SEARCH_BY_KEYWORD");		
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Clearing the flag on stop means a later scanner cancel will again close the screen as
		// the entry mode requires.
		isSnap2AddReceiver = false;
	}

	@Override
	public void onDestroy() {
        // Teardown pairs with onCreate: receivers are unregistered, any pending refresh and rebind
        // threads are interrupted, a list-update event fires if anything changed, the history
        // thread is stopped, and both ad views are released.
        super.onDestroy();        
        destroyReceiver();
        cancelRefreshThread();
        cancelRebindThread();
        sendUpdateListEvent();
        stopReminders();
        hideAds();
    }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A popup requested before the window existed is shown now that the window is attached.
		if (shouldShowInfoPopup) {
			showInfoPopup(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
        
    /**
     * Mirrors the saved multiple-items setting on the checkbox; setChecked does not run the
     * OnClickListener, so the info popup is not triggered from here.
     */
    private void initToggleSwitch() {
		
    	if( SettingsDal.getIsMultipleItems()){
    			multipleCheckBox.setChecked(true);
    	} else {
    		multipleCheckBox.setChecked(false);
    	}
	}
    
    /**
     * Removes any earlier listener first so only one is active; the keyboard hides when the user
     * starts dragging the list with a finger.
     */
    private void initScrollListener() {
    	destroyScrollListener();
    	getListView().setOnScrollListener( new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if( isTouching )
					if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ){
						hideKeyboard();
					}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
    }
    
    /**
     * Used before adds and creates change the list, and undone by initScrollListener once the
     * change is done.
     */
    private void destroyScrollListener() {
    	getListView().setOnScrollListener(null);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 // Ads are removed on a configuration change and are not recreated in this method.
		 hideAds();
	}
	
	/**
	 * The bottom banner is released only when this screen's processed ad type is a small or big
	 * banner; the top banner is released in every case.
	 */
	private void hideAds() {
		PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenProductSearch);
		DefaultAdsType processedAdType = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenProductSearch, adStyle);

		if (processedAdType == DefaultAdsType.AdsTypeSmallBanner
				|| processedAdType == DefaultAdsType.AdsTypeBigBanner) {
			hideBottomAds();
		}
		hideTopAds();
	}
	
	/**
	 * The view is detached from its layout before hide and cleanup, and the field is set to null
	 * so a later start creates a new one.
	 */
	private void hideTopAds() {
		if (bigAdView != null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.adBannerBigLayout);
			layout.removeAllViews();
			bigAdView.hide();
			bigAdView.cleanup();
			bigAdView = null;
		}
	}
	
	private void hideBottomAds() {
		if (adView != null) {
			adView.hide();
			adView.cleanup();
			adView = null;
		}
	}
	
	/**
	 * Non-subscribed users always get ads; subscribed users get them only when list screen ads are
	 * allowed in settings.
	 */
	private boolean isAdsAvailable() {
		
		if(SettingsDal.getIsSubscribedUser()) {
			
			if(SettingsDal.getIsAllowedListScreenAds())
				return true;				
		} else
			return true;
		
		return false;
		
	}
	
	/**
	 * Called when a search returns between 1 and 10 results; the top banner is removed first, and
	 * the processed ad type then picks a keyword banner or native in-list ads, while any other
	 * type shows nothing.
	 */
	private void startBottomAds() {
		

		hideTopAds();

		if ( isAdsAvailable() ) {
			PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenProductSearch);
			DefaultAdsType processedAdType = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenProductSearch, adStyle);

			switch (processedAdType) {
			case AdsTypeBigBanner:
			case AdsTypeSmallBanner:
				refreshConfigureAd();
				break;
			case AdsTypeList:
				PDNAdKeyword adKeywords[] = getAdKeywordsFromItems();
				startInListAds(adKeywords);				
				break;
			default:
				break;
			}
		}		
	}
	
	/**
	 * Example: on a display 1080 pixels wide the placeholder is 1080 by 1080 / 3.2 = 337.5,
	 * truncated to 337 pixels high.
	 */
	private void startBigAds(){
	
		if ( isAdsAvailable() ) {			
			
			PDNAdSpec adSpec = new PDNAdSpec();
			adSpec.setAppZone(PDNAdZones.inHomeScreenLargeZone);
			
			Display display = getWindowManager().getDefaultDisplay();
	    	int width = display.getWidth(); 
	    	double height = width / 3.2d;
			bigAdView = new PDNAdView(this, adSpec);
			bigAdView.setContentPlaceholder(width, (int) height);
			bigAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// Opaque dark grey behind the ad until its content loads.
			bigAdView.setBackgroundColor(0xFF444444);
			bigAdView.setAdViewListener(new PDNAdViewListener() {
				
				@Override
				public void onNoAds(PDNAdView arg0) {
				}
				
				@Override
				public void onAdViewError(PDNAdView arg0, PDNAdError arg1) {
				}
				
				@Override
				public void onAdResumed(PDNAdView arg0) {
				}
				
				@Override
				public void onAdLoaded(PDNAdView arg0) {
					Map<String, String> pars = new HashMap<String, String>();
					pars.put("Screen", SearchScreen.adsOnSearchScreenText);
				
					FlurryAgent.onEvent("BANNER_ADS_STARTED", pars);
				}
				
				@Override
				public void onAddNeedToLog(Date arg0, String arg1) {
				}

				@Override
				public void onAdViewAddToList(PDNAdView pdnAdView, PDNAddToListInfo pdnAddToListInfo) {
					ShoppingListManager.addShoppingListItemForObjectRecognized(pdnAddToListInfo);
					listAdapter.notifyDataSetChanged();
				}
			});
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.adBannerBigLayout);
			layout.removeAllViews();		
			layout.addView(bigAdView);
			
			bigAdView.start();
		}		
	}

	/**
	 * Creates the bottom banner on first use; later calls only swap the keywords on the existing
	 * view's spec to match the current results.
	 */
	private void refreshConfigureAd() {
		
		if (adView == null) {
			configureAd();
		} else {
			PDNAdSpec adSpec = adView.getAdSpec();
			PDNAdKeyword adKeywords[] = getAdKeywordsFromItems();
			adSpec.setAdKeywords(adKeywords);
			adView.setAdSpec(adSpec);
		}
	}
	
	/**
	 * No request is made when the current results yield no keywords; each feed is tracked until it
	 * answers, and a successful answer replaces targetedAds and redraws the rows when at least one
	 * ad came back.
	 */
	private void startInListAds(PDNAdKeyword adKeywords[]) {
		if (adKeywords.length == 0) {
			return;
		}
				
		PDNAdSpec adSpec = new PDNAdSpec();
		adSpec.setAppZone(PDNAdZones.inSearchScreenInListAdsScreenZone);
		adSpec.setAdKeywords(adKeywords);
	
		PDNGetNativeAdUnitFeedListener nativeAdListener = new PDNGetNativeAdUnitFeedListener() {
			@Override
			public void onNativeAdsError(PDNNativeAdUnitFeed feed, PDNAdError error) {
				targetedAdsRequestArray.remove(feed);
			}

			@Override
			public void onNativeAdsAvailable(PDNNativeAdUnitFeed feed,PDNAdUnit[] adUnits) {
				
				Map<String, String> pars = new HashMap<String, String>();
				pars.put("Screen", SearchScreen.adsOnSearchScreenText);
				
				FlurryAgent.onEvent("NATIVE_ADS_STARTED", pars);
				
				targetedAdsRequestArray.remove(feed);
				
				// targetedAds is created at construction, but the answer arrives asynchronously,
				// so it is rebuilt here if it ever turns out to be null.
				if (targetedAds == null) {
					targetedAds = new ArrayList<PDNAdUnit>();
				}

				targetedAds.clear();				
				targetedAds.addAll(new ArrayList<PDNAdUnit>(Arrays.asList(adUnits)));

				if (listAdapter != null&&targetedAds.size()>0) {					
					listAdapter.notifyDataSetChanged();
				}		
			}
		};
		PDNNativeAdUnitFeed adUnitFeed = new PDNNativeAdUnitFeed(adSpec);
		adUnitFeed.setNativeFeedListener(nativeAdListener);
		adUnitFeed.start();

		targetedAdsRequestArray.add(adUnitFeed);
	}

	
	/**
	 * The bottom banner is half as tall as the top one: on a 1080-pixel-wide display, 1080 / 6.4 =
	 * 168.75, truncated to 168 pixels.
	 */
	private void configureAd() {
		PDNAdSpec adSpec = new PDNAdSpec();
		adSpec.setAppZone(PDNAdZones.inSearchScreenBannerAdsScreenZone);
		PDNAdKeyword adKeywords[] = getAdKeywordsFromItems();
		adSpec.setAdKeywords(adKeywords);
		Display display = getWindowManager().getDefaultDisplay();
    	int width = display.getWidth(); 
    	double height = width / 6.4d;
		adView = new PDNAdView(this, adSpec);
		adView.setContentPlaceholder(width, (int) height);
		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.setBackgroundColor(0xFF444444);
		adView.setAdViewListener(new PDNAdViewListener() {
			@Override
			public void onNoAds(PDNAdView arg0) {
			}
			
			@Override
			public void onAdViewError(PDNAdView arg0, PDNAdError arg1) {
			}
			
			@Override
			public void onAdResumed(PDNAdView arg0) {
			}
			
			@Override
			public void onAdLoaded(PDNAdView arg0) {
				Map<String, String> pars = new HashMap<String, String>();
				pars.put("Screen", SearchScreen.adsOnSearchScreenText);				
				FlurryAgent.onEvent("BANNER_ADS_STARTED", pars);
			}
			
			@Override
			public void onAddNeedToLog(Date arg0, String arg1) {
			}

			@Override
			public void onAdViewAddToList(PDNAdView pdnAdView, PDNAddToListInfo pdnAddToListInfo) {
				ShoppingListManager.addShoppingListItemForObjectRecognized(pdnAddToListInfo);
				listAdapter.notifyDataSetChanged();
			}
		});
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.adBannerLayout);
		layout.removeAllViews();				
		layout.addView(adView);				
		adView.start();
	}

	/**
	 * Shows the bottom banner only if it exists and is currently hidden.
	 */
	private void showAd() {
		if (adView != null && !adView.isVisible()) {
			adView.show();
		}
	}

	/**
	 * Builds up to 10 keywords from the first non-section results, in order: 14 results of which 2
	 * are sections give 12 items and 10 keywords, while 4 items give 4; each keyword carries the
	 * catalog ID as text, the item name and its category path.
	 */
	private PDNAdKeyword[] getAdKeywordsFromItems() {
		if (allCatalogItems == null) {
			return new PDNAdKeyword[0];
		}
		
		int numberOfKeywords = 10;
		Vector<ProductCatalogItem> items = new Vector<ProductCatalogItem>(); 
	
		for(int i = 0; i < allCatalogItems.size(); i++){
			if(!allCatalogItems.elementAt(i).getIsSection()){
				items.add(allCatalogItems.elementAt(i));
			}
		}
		
		if (items.size() < 10) {
			numberOfKeywords = items.size();
		}
		PDNAdKeyword adKeywords[] = new PDNAdKeyword[numberOfKeywords];
		for (int i = 0; i < numberOfKeywords; i++) {
			ProductCatalogItem productCatalogItem = (ProductCatalogItem) items.elementAt(i);
			String categories[] = ProductCatalogDal
					.getStructurePathForCatalogID(productCatalogItem
							.getCatalogItemID());
			
			PDNAdKeyword adKeyword = new PDNAdKeyword(	 Long.toString(productCatalogItem	.getCatalogItemID()),
														productCatalogItem.getItemName(),
														categories, "oz", 5.3);
			
			adKeywords[i] = adKeyword;
		}

		return adKeywords;
	}
	
	@Override
    public Dialog onCreateDialog (int id) {
    	switch (id) {
    	case INFO_DELETE_ITEMS_ON_SHARED_LIST:    		
    		return getAlertDialog(getResources().getString(R.string.errorDeleteItemFromSharedList));
    	case DIALOG_SUBSCRIBER_FORBIDDEN:    		
    		return getAlertDialog(getResources().getString(R.string.errorSubscribedList));
    	case DIALOG_INTERNET_ERROR:
    		return getAlertDialog(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
    	case BAR_CODE_SCANNER_ERROR:
    		return getAlertDialog(getResources().getString(R.string.barcode_scanner_not_available));
    	case DIALOG_ERROR_FROM_SERVER:
    		return getAlertDialog(errorMessage);
    	case DIALOG_BARCODE_REPLACE:
    		return getReplaceBarcodeDialog(String.format(getResources().getString(R.string.replaceBarcode), replaceBarcodeItem.getUpc(), barcode));
    	default:
    		return null;
    	}
    }

	 /**
	  * Sets up the keyboard key that the search field uses for adding.
	  */
	 private void setAddKey() {
		SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);		
		
		searchBox.setAddKeyOnKeyboard();
	}
    
	 private void showVirtualKeyboard() {
		 
	       
			// Runs 800 ms later on a Timer thread; toggleSoftInput switches the keyboard state, so
			// it shows the keyboard when hidden and hides it when already shown.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {			
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        		if (imm != null) {
	        			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);    
	        		}
				}
			}, 800);
			
		}
	
	 
    private void setShowItemsCrossed() {
    	// Reads the default shared preferences of this app; a missing key counts as true.
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		showCartCrossedOff = preferences.getBoolean("showCardsCrossed", true);
    }
    
    /**
     * A single-button message dialog: the left button is hidden and OK cancels it. The key
     * listener returns true for every key, so only Back does anything; a failed dismiss is
     * reported to Flurry rather than thrown.
     */
    private Dialog getAlertDialog(String message) {
    	final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setCancelable(true);
    	dialog.setContentView(R.layout.custom_alert_dialog);
    	TextView tvMessage = (TextView) dialog.findViewById(R.id.alert_dialog_text);
    	TextView tvTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
    	tvMessage.setText(message);
    	tvTitle.setText("");      	
    	Button buttonLeft = (Button) dialog.findViewById(R.id.left_button);
    	Button buttonRight = (Button) dialog.findViewById(R.id.right_button);
    	buttonLeft.setVisibility(View.GONE);
    	buttonRight.setText(getResources().getString(R.string.okButton));    			
    	buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();                        
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    	@Override
	    	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	    		if (keyCode == KeyEvent.KEYCODE_BACK) {   
	    			try {
	    				arg0.dismiss();
	    			} catch (Exception e) {
	    				Map<String, String> pars = new HashMap<String, String>();
						pars.put("Name", "PopupCrash");
						pars.put("id", "26");
						pars.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", pars);
	    			}	            			
	    		}
	    		return true;    		
	    	}
	    });
		return dialog;    
    }
    
    /**
     * Asks whether to replace a catalog item's UPC. Cancel drops the pending name-from-UPC request
     * and leaves by entry mode, closing in scanner entry and going to the list screen from a home
     * or snap scan; OK writes the scanned code onto replaceBarcodeItem, saves it and adds it to
     * the list.
     */
    private Dialog getReplaceBarcodeDialog(String message) {
    	final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setCancelable(true);
    	dialog.setContentView(R.layout.custom_alert_dialog);
    	TextView tvMessage = (TextView) dialog.findViewById(R.id.alert_dialog_text);
    	TextView tvTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
    	tvMessage.setText(message);
    	tvTitle.setText("");      	
    	Button leftButton = (Button) dialog.findViewById(R.id.left_button);
    	Button rightButton = (Button) dialog.findViewById(R.id.right_button);
    	leftButton.setText(getResources().getString(R.string.cancelButton));
    	rightButton.setText(getResources().getString(R.string.okButton));    			
    	leftButton.setOnClickListener(new View.OnClickListener() {
			
    		@Override
			public void onClick(View v) {
    			enterNameFromUpc = false;
    			dialog.cancel();
    			if (inListEntryScanner) {
    				finish();
    			} else if (isFromHomeScanner||isFromSnap2Add) {
    				showListItemsScreen();
    			}
			}
		});
    	rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					replaceBarcodeItem.setUpc(barcode);
					ProductCatalogDal.updateProductCatalogItem(replaceBarcodeItem);
					addRemoveItem(replaceBarcodeItem, false);
					dialog.cancel();
				} catch (NonGoldException e) {
					openGoldMembershipPopup(e.getMessage());
					listAdapter.notifyDataSetChanged();
					dialog.cancel();
				}
			}
		});
		return dialog;    
    }
    
    /**
     * Opens the list screen for the current list with CLEAR_TOP and NEW_TASK and closes this one;
     * if listObj is null the exception is caught and printed and nothing opens.
     */
    private void showListItemsScreen(){
    	try {
    		Intent intent = new Intent();
    		intent.setClass(this, ListItemsScreen.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		Bundle bundle = new Bundle();
			bundle.putLong("selectedList", listObj.getID());
			bundle.putBoolean("isFromHomeScreen", true);
    		intent.putExtras(bundle);    		
    		startActivity(intent);
			finish();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    private void sendUpdateListEvent() {
    	// The event fires only when something changed and a list is known, carrying the list ID so
    	// listeners can tell which list was affected.
    	if (isDirty) {
    		if (listObj != null) {
				ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, (new Long(listObj.getID())),this);
    		}
    	}
    }

    /**
     * Wires the list, back, search field, context and checkbox controls, then hides the voice and
     * scan start options the device cannot offer.
     */
    private void registerListeners() {
    	ListView listView = getListView();
    	listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new OnItemClickListener());
        listView.setOnTouchListener(mTouchListener);
        
        ImageButton backButton = ((ImageButton) findViewById(R.id.BackButton));
        backButton.setOnClickListener(backListener);        
        
        SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);
        searchBox.setSearchBarcodeListener(barcodeListener);
        
        ImageButton buttonContext = (ImageButton)findViewById(R.id.contextButton); 
        buttonContext.setOnClickListener(contextMenuListener);
        
        multipleCheckBox.setOnClickListener(multipleItemsClickListener);
		
        LinearLayout goldPurchaseRow = (LinearLayout)findViewById(R.id.goldPurchaseRow);        
        goldPurchaseRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				openGoldMembershipPopup(getResources().getString(R.string.frequentItemsSearchPopup));	
			}
		});
        
        boolean isVoice = true;
		boolean isScanner = true;
		int voiceKeyVisible = View.VISIBLE;
		int scanKeyVisible = View.VISIBLE;
        
        PackageManager pm = getPackageManager();
        // An empty answer means no activity handles speech recognition, so voice input is disabled
        // and its start option hidden.
        List<ResolveInfo> list = pm.queryIntentActivities(  new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);       
        if (list.size() == 0) {
        	searchBox.disableVoiceInput();
        	isVoice = false;
        }   
        
        // Barcode input is turned off below API level 5.
        if(Build.VERSION.SDK_INT < 5) {
        	searchBox.disableBarcodeInput();
        	isScanner = false;
        } 
        
        if(!isScanner) {
        	scanKeyVisible = View.GONE;
        	((LinearLayout)findViewById(R.id.contentScanLayout)).setVisibility(scanKeyVisible);
        }
        
        if(!isVoice) {
        	voiceKeyVisible = View.GONE;
        	((LinearLayout)findViewById(R.id.contentVoiceLayout)).setVisibility(voiceKeyVisible);
        }
        
        // With neither voice nor scan available, the whole start-type area is hidden.
        if(!isScanner && !isVoice) {
        	((LinearLayout)findViewById(R.id.contentStartTypeLayout)).setVisibility(View.GONE);
        }
    }
    
    /**
     * Paired with destroyReceiver in onDestroy. Every action is a number turned into a string.
     */
    private void registerReceiver() {
        
		// The list filter carries five actions and the barcode filter one; ListUpdatedReceiver and
		// BarcodeReceiver compare the received action against the same strings.
		IntentFilter filter = new IntentFilter();			
		filter.addAction(String.valueOf(445123066755120223L));
		filter.addAction(String.valueOf(2543316549220756066L));
		filter.addAction(String.valueOf(2543349470255524780L));
		filter.addAction(String.valueOf(-5993666260139556294L));
		filter.addAction(String.valueOf(4380775639828229024L));
		registerReceiver(listUpdateReceiver, filter);
		
		IntentFilter barCodeFilter = new IntentFilter();		
		barCodeFilter.addAction(String.valueOf(7123243849965210719L));
		registerReceiver(barcodeReceiver, barCodeFilter);
    }
    
    /**
     * Scanner-type entries open the barcode scanner at once, subject to the membership check in
     * showBarcodeScreen; voice entry opens the recognizer only if one is installed.
     */
    private void  checkIsListEntry() {
    	if (inListEntryScanner || isFromHomeScanner||isFromSnap2Add) {
        	FlurryAgent.onEvent("OPEN_BARCODE_SCREEN");
			showBarcodeScreen();  
    	} 		      
        if (inListEntryVoice) {
			FlurryAgent.onEvent("START_VOICE_SEARCH");
			PackageManager pm = getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (list.size() > 0) {
		    	startVoiceRecognitionActivity();    	
			}
        } 	
    }
    
    /**
     * The title shows the current list name; with no list, the layout's default text stays.
     */
    private void setLabelText() {
    	if (this.listObj != null) {
    		TextView tv = (TextView) findViewById(R.id.TopTextInfo);
    		tv.setText(listObj.getName());
    	}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Item ids 0 to 2 match those added in populateMenu; any other id returns false so the
	 * superclass can handle it.
	 */
	public boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			FlurryAgent.onEvent("OPEN_HOME_SCREEN_FROM_SEARCH_SCREEN");
			showHomeScreen();
			return true;
		case 1:
			FlurryAgent.onEvent("CCS_FROM_SEARCH_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, ContactSupportMockActivity.class);
			startActivity(intent);
			return true;
		case 2:
			FlurryAgent.onEvent("INFO_FROM_SEARCH_SCREEN");
			showInfo();
			return true;
		}

		return (false);
	}
	
	private void showHomeScreen(){
    	try {
    		Intent intent = new Intent();
    		intent.setClass(this, HomeScreen.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);			
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Each item sits in its own group with its own order, and carries a letter shortcut (h, c, i)
	 * for qwerty keyboards.
	 */
	private void populateMenu(Menu menu) {

		menu.setQwertyMode(true);

		MenuItem menuItem0 = menu.add(0, 0, Menu.NONE,	getResources().getString(R.string.menuItemHome));
		menuItem0.setAlphabeticShortcut('h');
		menuItem0.setIcon(getResources().getDrawable(R.drawable.menu_home));
		
		MenuItem menuItem1 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		menuItem1.setAlphabeticShortcut('c');
		menuItem1.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

		MenuItem menuItem2 = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
		menuItem2.setAlphabeticShortcut('i');
		menuItem2.setIcon(getResources().getDrawable(R.drawable.menu_info));

	}    

	/**
	 * Skipped when the activity is finishing, since a popup cannot attach to a closing window.
	 */
	private void showInfo(){
		 if( isFinishing() ){
       	 	return;
        }
		 
		 InfoPopupManager ipm = new InfoPopupManager();			
		 ipm.popupInit(SearchScreen.this, 1, getResources().getString(R.string.info_search_screen));
		 ipm.popupShow(); 

	}
	
    /**
     * Unregistering throws if a receiver is not registered, so this stays paired with
     * registerReceiver in onCreate.
     */
    private void destroyReceiver() {    	
    	unregisterReceiver(listUpdateReceiver);
    	unregisterReceiver(barcodeReceiver);
    }
        
    /**
     * true lets the refresh fall back to the product web search when the local catalog has no hit.
     */
    private void bindDataSource( boolean searchOnGoogleIfNone ) {		
		setDataSource(searchOnGoogleIfNone);	
	}
			
	/**
	 * getCurrentFocus can return null when no view has focus; the resulting exception is caught
	 * and logged.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch(Exception e) {
			Logger.log("SearchScreen.hideKeyboard() error: " + e.getMessage(), 1);
		}
	}
	
	/**
	 * Normalises the text before creating: "  Green   tea " becomes "Green tea", which is also
	 * written back into the box. On success the next refresh clears the box, the list is rebound
	 * for the new name, and the scroll listener removed at the start is restored.
	 */
	private void onCreateItemProcessing( String searchBoxText ) {
		
		FlurryAgent.onEvent("CREATE_NEW_ITEM");
		
		destroyScrollListener();
		
		String trimmedString = searchBoxText.trim();
		String withoutMultiSpaces = trimmedString.replaceAll(" +", " ");
		SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);		
		searchBox.setText(withoutMultiSpaces);
			
		boolean result = createOrAddFromText(withoutMultiSpaces);
		if (result) {
			clearByCreate = true;
			hRefresh.sendEmptyMessage(refreshTable);
			rebindDataSource(withoutMultiSpaces);
			
			initScrollListener();
		}
	}
	
	
	private void onSearchItemProcessing( String searchBoxText ) {
		
		FlurryAgent.onEvent("SEARCH_ITEM_ON_GOOGLE");		
		
		// webSearch is set after the call starts because getGetProductArrayServiceCall resets it
		// to false before returning; the result callback arrives later and sees true.
		getGetProductArrayServiceCall(searchBoxText);
		webSearch = true;		
	}
	    
    /**
     * Persists the multiple-items choice; turning it on first shows the info popup when the
     * settings say it is still needed.
     */
    View.OnClickListener multipleItemsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(((CheckBox)v).isChecked()) {
				
				if (SettingsDal.isMultipleEntryInfoNeed())
					showMultipleEntryPopupInfo();
				
				SettingsDal.setIsMultipleItems(true);				
			}
			else
				SettingsDal.setIsMultipleItems(false);
		}
	};
	
	/**
	 * Same logic as multipleItemsClickListener, driven by a checked-state change instead of a
	 * click.
	 */
	CompoundButton.OnCheckedChangeListener multipleItemsListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if(isChecked) {
				
				if (SettingsDal.isMultipleEntryInfoNeed())
					showMultipleEntryPopupInfo();
				
				SettingsDal.setIsMultipleItems(true);				
			}
			else
				SettingsDal.setIsMultipleItems(false);
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("BACK_FROM_SEARCHSCREEN");
			// The keyboard is hidden before finishing so it does not stay on screen over the
			// previous activity.
			hideKeyboard();
			finish();			
		}
	};
	
	View.OnClickListener scanListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("OPTIONS_MENU_FROM_SEARCH_SCREEN");
			// The on-screen context button opens the same options menu as the hardware menu key.
			openOptionsMenu();			
		}
	};
	
	private void showMultipleEntryPopupInfo(){
		 if( isFinishing() ){
  	 	return;
   }
		 
		InfoPopupManager ipm = new InfoPopupManager();			
		ipm.popupInit(SearchScreen.this, 1, getResources().getString(R.string.multipleEntryInfoText));
		ipm.popupShow();
	}
	
	/**
	 * Adds the typed name to the list and returns false only when membership limits stop the add.
	 * A catalog match goes through addRemoveItem, a non-empty unknown name becomes a new ungrouped
	 * list item, and empty text skips both; every other path marks the list dirty and, in
	 * single-entry mode, closes or moves on.
	 */
	private boolean createOrAddFromText(String searchBoxText) {		
		
		if (!searchBoxText.equals("")) {
			ProductCatalogItem pci = ProductCatalogDal.findItemByItemName(searchBoxText);
			
			if (pci != null) {
				try {
					// In list-entry mode, a catalog match with no list item of that name marks
					// createItem; one already on the list is kept rather than toggled.
					if (inListEntry) {
 
						ListItemObj itemObj = listObj.getItemByName(pci.getItemName());						
						if( itemObj == null ) {
							ListItemsScreen.setListEntryItem(itemObj);
							createItem = true;
						} else {
							autocompleteCreateItem = true;
						}
						
						addRemoveItem(pci, false);
						
					} else if (enterNameFromUpc) {
						
						// A catalog item without a UPC simply takes the scanned code; one that
						// already has a UPC needs the user to confirm the replacement.
						if (pci.getUpc().equals("")) {
							pci.setUpc(barcode);
							ProductCatalogDal.updateProductCatalogItem(pci);
							addRemoveItem(pci, false);
						} else {
							replaceBarcodeItem = pci;
							showDialog(DIALOG_BARCODE_REPLACE);	
						}
						
					} else {
						autocompleteCreateItem = true;
						addRemoveItem(pci, false);
					}
				} catch (NonGoldException e) {
					openGoldMembershipPopup(e.getMessage());
					return false;
				}
			} else {
				if(listObj != null) {
					ListItemObj item = new ListItemObj();
					item.setName(searchBoxText);
					// A new item starts at quantity 0 in the ungrouped category, with no unit.
					item.setQuantity(0);
					item.setListID(listObj.getID());
					item.setUnitOfMeasure("");
					item.setProductCatalogID(ProductCatalogDal.ungroupedCategoryID);
					String upc = null;
					// The UPC comes from the stored scan when the name was typed for a scanned
					// code, or from the text itself when the text is the scanned code; plain typed
					// names get no UPC.
					if (nameFromScanner) {
						item.setUPC(barcode);
						upc = barcode;
					}
					if (isBarcodeEntry&&!nameFromScanner) {
						item.setUPC(searchBoxText);
						upc = searchBoxText;
					}	
					
					nameFromScanner = false;
					
					try {
						DB2Dal.insertListItem(item, false);
					} catch (NonGoldException e) {
						openGoldMembershipPopup(e.getMessage());
						return false;
					}
					
					// Only non-subscribed users send the add signal.
					if(!SettingsDal.getIsSubscribedUser()) {
						sendUserAction(null, item, upc);
					}
					
					if (inListEntry) {
						ListItemsScreen.setListEntryItem(item);
					}
					isInList = true;
				}
			}
		}
		
		isDirty = true;		
		// In single-entry mode the screen closes unless the entry came from a home or snap scan,
		// in which case it opens the list screen instead. Example: plain typing with no entry
		// flags closes; a home-scanner entry has every close term false and goes to the list
		// screen. List entry that put nothing new on the list, scanner entry without a typed name,
		// and voice entry close as well.
		if (!multipleCheckBox.isChecked()) {
			if (!(isFromHomeScanner || isFromSnap2Add)||(inListEntry && !isInList)||(inListEntryScanner && !enterNameFromUpc)||inListEntryVoice) {
				hideKeyboard();
				finish();
			} else if ((isFromHomeScanner || isFromSnap2Add) && !isFinishing()) { 
				hideKeyboard();
				showListItemsScreen();
			}
		}
		
		// isInList applies to one call only.
		isInList = false;
		return true;
    }
	
	/*
	 * if the item is in the current selected list then uncheck or remove it,
	 * otherwise add the item to the list
	 */
	private void addRemoveItem(ProductCatalogItem catalogitem, boolean fromEdit) throws NonGoldException {
		
		// Nothing happens without a current list.
		if (listObj == null) {
			return;
		}
		
		// Web (UPC) items are matched on the list by their UPC name, catalog items by their
		// catalog name.
		int listItemIndex;
		if(catalogitem.isUpcItem()) {
			listItemIndex = listObj.getIndexByName(catalogitem.getUpcItemDetails().getUpcName());
		}
		else {
			listItemIndex = listObj.getIndexByName(catalogitem.getItemName());
		}
		
		// fromEdit forces the insert path; editCatalogItem passes true only after checking that
		// the item is not yet on the list.
		if (listItemIndex == -1 || fromEdit == true) {
			if(listObj != null) {					
				   // A web item becomes an ungrouped list item built from its UPC details: code,
				   // rating, unit, note and brand, with an empty brand when none is set.
				   if(catalogitem.isUpcItem()) {
					    ListItemObj itemListObj = new ListItemObj();
					    itemListObj.setName(catalogitem.getUpcItemDetails().getUpcName());
					    itemListObj.setNote(catalogitem.getUpcItemDetails().getUpcDescription());
					    itemListObj.setUPC(catalogitem.getUpcItemDetails().getUpcCode());
					    itemListObj.setQuantity(0);
					    itemListObj.setListID(listObj.getID());
			  			itemListObj.setUnitOfMeasure("");
						itemListObj.setProductCatalogID(ProductCatalogDal.ungroupedCategoryID);
					    itemListObj.setNote(catalogitem.getItemNote());
					    itemListObj.setItemRating(catalogitem.getUpcItemDetails().getNumOfStars());
					    itemListObj.setUnitOfMeasure(catalogitem.getUnitOfMeasure());
					    String brand = catalogitem.getBrandNameCurrentList();
					    if (brand == null) {
					    	itemListObj.setBrandName("");
					    } else {
					    	itemListObj.setBrandName(brand);
					    }
					    DB2Dal.insertListItem(itemListObj, false);
					    if (!inListEntry) { 
					    	if (catalogitem.getUpcItemDetails() == null) {
					    		showVirtualKeyboard();
					    	}
					    }
					    if(!SettingsDal.getIsSubscribedUser()) {
						    sendUserAction(catalogitem, itemListObj, null);
					    }
					    
					    if (inListEntry) 
							 ListItemsScreen.setListEntryItem(itemListObj);					    
				   } else {
				   		ListItemObj item = new ListItemObj();
				   		// Details preserved when this item was last removed are restored first,
				   		// then the catalog's ID, name, note, unit, UPC and brand are written over
				   		// them.
				   		TempItemDetailsStore.getInstance().restoreItemDetails(catalogitem, item, false);
				   		item.setProductCatalogID(catalogitem.getCatalogItemID());
				   		item.setName(catalogitem.getItemName());
				   		item.setNote(catalogitem.getItemNote());
				   		item.setUnitOfMeasure(catalogitem.getUnitOfMeasure());
				   		// A name typed for a scanned code stores that code on the catalog item
				   		// itself before it is copied to the list item, and the flag is used up.
				   		if (nameFromScanner) {
				   			catalogitem.setUpc(barcode);
				   			nameFromScanner = false;
				   		}
				   		item.setUPC(catalogitem.getUpc());
					    String brand = catalogitem.getBrandNameCurrentList();
					    if (brand == null) {
					    	item.setBrandName("");
					    } else {
					    	item.setBrandName(brand);
					    }
					   item.setListID(listObj.getID());	
				
					   DB2Dal.insertListItem(item, true);
					   if (!SettingsDal.getIsSubscribedUser()) {
						   sendUserAction(catalogitem, item, null);
					   }
					   if (inListEntry) {
						   ListItemsScreen.setListEntryItem(item);
					   }
				   } 
				
			} 
			
		} else {
			
			if (listObj != null) {
				
					// The matched item is already on the list, so nothing is added; the call
					// returns before the flag reset and the closing logic below.
					if (createItem) {
						createItem = false;
						isInList = true;
						return;
					}					

				    ListItemObj itemListObj = (ListItemObj) listObj.getListItems().elementAt(listItemIndex);				  
				    	// An unchecked item on a list the user does not own may not be removed
				    	// unless the list's shared state is 4 and it is not managed; otherwise the
				    	// forbidden dialog shows and nothing changes.
				    	if (!itemListObj.getChecked() && !listObj.isOwnedList() && 
				    			(listObj.getSharedState() != 4 || listObj.getIsManaged()))	{   				    
				    		showDialog(DIALOG_SUBSCRIBER_FORBIDDEN);
				    		return;
				    	}

							// A name typed for a scanned code that matches an existing list item
							// assigns the code to that item and leaves by entry mode without
							// toggling it.
							if (enterNameFromUpc) {
								enterNameFromUpc = false;
								itemListObj.setUPC(barcode);								
								
								if (inListEntryScanner) {
									finish();
								} else if (isFromHomeScanner || isFromSnap2Add) {
									showListItemsScreen();
								}
				    			
				    			return;
							}			

							// A checked item is unchecked and saved; an unchecked one is removed
							// unless autocompleteCreateItem says to keep it.
							if (itemListObj.getChecked()) {
								itemListObj.setChecked(false);				            
								DB2Dal.checkListItem(itemListObj, itemListObj.getName());

								if (inListEntry) {
									ListItemsScreen.setListEntryItem(itemListObj);
								}	
								
							} else {
								if(!autocompleteCreateItem) {
									// The item's details are preserved before removal so that
									// adding it again later restores them.
									TempItemDetailsStore.getInstance().preserveItemDetails(catalogitem, itemListObj, 0, false, false);
									DB2Dal.removeListItem(itemListObj);
								} else {
									if (inListEntry) {
										ListItemsScreen.setListEntryItem(itemListObj);
									}
								}
							}
			}	
		} 
		
		// These flags describe one add only, so they are cleared before the next call.
		autocompleteCreateItem = false;
		createItem = false;
		enterNameFromUpc = false;
		
		isDirty = true;
		
		// In single-entry mode the screen closes, first opening the list screen if it has no live
		// instance; adds from the edit flow never close it.
		if (!multipleCheckBox.isChecked() && !fromEdit) {
			hideKeyboard();
			checkAndGoToListItemsScreen();
			finish();
		}
		
		// Clearing the box triggers an empty search, and clearByUser makes RefreshThread skip
		// rebinding for it.
		clearText();
		clearByUser = true;		
	}
	
	/**
	 * Opens the list screen only when no instance of it currently exists.
	 */
	private void checkAndGoToListItemsScreen() {
	
		ListItemsScreen listItemsScreen = ListItemsScreen.getInstance();
		if(listItemsScreen==null) {
			showListItemsScreen();
		}
	}
	
	/**
	 * Sends an add-to-list signal with store details only for a non-default store, and an empty
	 * store name is sent as null. A catalog item's non-empty UPC overrides the passed upc, and its
	 * brand becomes the manufacturer; with no list item, the catalog name is sent without a
	 * category path.
	 */
	private void sendUserAction(ProductCatalogItem catalogitem, ListItemObj item, String upc) {
		ShopLocalStore shopStore = listObj.getStore();
		String storeName = null, storeAddress = null;
		if (!shopStore.isDefaultStore()) {
			if (!shopStore.getStoreName().isEmpty())
				storeName = shopStore.getStoreName();
			storeAddress = shopStore.getStoreAddress();
		}

		String manufacturer = null;
		if (catalogitem != null) {
			if (catalogitem != null && catalogitem.getUpc() != null
					&& !catalogitem.getUpc().isEmpty())
				upc = catalogitem.getUpc();
			if (catalogitem.getBrandNameCurrentList() != null
					&& catalogitem.getBrandNameCurrentList().length() > 0) {
				manufacturer = catalogitem.getBrandNameCurrentList();
			}
		}
		if (item == null) {
			PDNSignals.addUserAction(PDNSignalName.AddToList, catalogitem.getItemName(),
					manufacturer, null, upc, storeName, storeAddress);
		} else {
			String[] strArray = item.getStructurePath();
			Arrays.toString(strArray);
			PDNSignals.addUserAction(PDNSignalName.AddToList, item.getName(),
					manufacturer, strArray, upc, storeName, storeAddress);
		}
		Logger.log("User Action has been sent!!!!!", 0);
	}
		
	/**
	 * Empties the search box.
	 */
	private void clearText () {
		SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);		
		searchBox.setText("");
	}
		
	/**
	 * The ListView shows this scroll view whenever the adapter has no rows.
	 */
	private void setEmptyView() {
		ListView myListView = (getListView());
		View emptyView = findViewById(R.id.my_scrollview);
    	myListView.setEmptyView(emptyView);
	}
	
	/**
	 * The gold purchase row is shown only to users who cannot use frequent items.
	 */
	private void initControls(){
		if (isUsingFrequentItemsAllowed()) {
			findViewById(R.id.goldPurchaseRow).setVisibility(View.GONE);
		} else {
			findViewById(R.id.goldPurchaseRow).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The finally block clears the field even if interrupting the thread throws.
	 */
	private void cancelRefreshThread() {
		if (refreshThread != null) {
			try {
				refreshThread.interrupt();
			} catch (Exception e) {
			   
			} finally {
				refreshThread = null;
			}
		}
	}
	
/**
 * Same pattern as cancelRefreshThread: interrupt, ignore any error, then clear the field.
 */
private void cancelRebindThread() {
		
		if( rebindThread != null ) {
			try{
				rebindThread.interrupt();
			} catch( Exception e ) {
				
			} finally {
				rebindThread = null;
			}
		}		
	}
	
	/**
	 * The top banner is removed, the box text is captured on the UI thread, and the catalog search
	 * runs on a new thread that replaces any earlier one.
	 */
	private void setDataSource( boolean searchOnGoogleIfNone ) {		
		hideTopAds();
		SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);		
		String searchBoxText = searchBox.getText();
				
		cancelRefreshThread();
		
		refreshThread = new RefreshThread(searchBoxText, searchOnGoogleIfNone);
		refreshThread.start();
	}

	/**
	 * Rebuilds the rows from allCatalogItems for the given word; the made-up rows act on it.
	 */
	private void rebindDataSource( String searchWord ) {
		// The word is stored before the thread starts, so the made-up rows act on this search even
		// while the rebind is still running.
		lastSearchWord = searchWord;
		cancelRebindThread();
		rebindThread = new RebindThread(searchWord);
		rebindThread.start();
	}
	
/**
 * Searches the catalog in the background, then does every state change and UI step on the UI
 * thread so allCatalogItems is only reassigned there.
 */
private class RefreshThread extends Thread {
		
		private String searchWord;
		private boolean searchOnGoogleIfNone;		
		private Vector<ProductCatalogItem> result;
		
		public RefreshThread(String word, boolean searchOnGoogleIfNone) {
			this.searchWord = word;
			this.searchOnGoogleIfNone = searchOnGoogleIfNone;
		}
		
		@Override
		public void run() {
			result = new Vector<ProductCatalogItem>();
			// An empty word skips the catalog lookup and leaves an empty result.
			if( !searchWord.equals("") ) {
				result = searchItemsByName(searchWord);
			}
			
			runOnUiThread( new Runnable() {
				@Override
				public void run() {					
					// Results are swapped in even when the rebind below is skipped, so ads and the
					// web fallback use the newest set.
					allCatalogItems = result;
					
					// rebind only when no list updates are pending, and not after the user cleared an empty search
					if((!searchWord.equals("") || !clearByUser) && numOfListItemUpdated == 0)
					{
						rebindDataSource(searchWord);
						clearByUser = false;
						
						// report the found items as scanner actions for non-subscribed users
						if( searchOnGoogleIfNone && allCatalogItems.size() > 0 && !SettingsDal.getIsSubscribedUser()){						
							for (ProductCatalogItem item : allCatalogItems) {
								sendUserActionScanner(item, searchWord);
							}
						}
					}
					 
					// Ads start only for a result set of 1 to 10 items: 0 or 11 results start
					// none.
					if( allCatalogItems.size() > 0 && allCatalogItems.size() <= 10 )
						startBottomAds();
					
					// Each refresh takes one pending list update off the count.
					if(numOfListItemUpdated > 0)
						numOfListItemUpdated --;
					
					// After creating an item, the search box is cleared once the refresh has run.
					if(clearByCreate) {
						clearText();
						clearByCreate = false;
					}
					
					// When the local catalog found nothing and the caller allowed it, the product
					// web search runs for the same word.
					if(searchOnGoogleIfNone && allCatalogItems.size() == 0)
						getGetProductArrayServiceCall(searchWord);
				}
			});
		}		
	}
	
	/**
	 * Splits the current results into frequent and other items off the UI thread, adds the made-up
	 * rows, and hands the three lists to a new adapter on the UI thread.
	 */
	private class RebindThread extends Thread {
		
		private String searchWord;
		ArrayList<ProductCatalogItem> frequentItems = new ArrayList<ProductCatalogItem>();
		ArrayList<ProductCatalogItem> otherResults = new ArrayList<ProductCatalogItem>();
		ArrayList<ProductCatalogItem> noSearchResult = new ArrayList<ProductCatalogItem>();
		
		public RebindThread(String word) {
			this.searchWord = word;
		}
		
		@Override
		public void run() {
					
			// Without frequent-item access every result goes to the other list; with it, items
			// named in the history or marked favourite count as frequent.
			for (ProductCatalogItem item : allCatalogItems) {
				if (isUsingFrequentItemsAllowed()) {
					String key = item.getItemName();
					if (hmFrequents.containsKey(key) || item.isFavorite()) {
						frequentItems.add(item);
					} else {
						otherResults.add(item);
					}
				} else {
					otherResults.add(item);
				}
			}
			
			// Orders frequent items with checked list items first, then favourites, then by name.
			// Example: "Milk" checked, "Bread" a favourite, "Apples" neither sorts as Milk, Bread,
			// Apples; two checked items sort by name.
			Collections.sort(frequentItems, new Comparator<ProductCatalogItem>() {
				public int compare(ProductCatalogItem lhs, ProductCatalogItem rhs) {
					
					boolean lhsFav = lhs.isFavorite();
					boolean rhsFav = rhs.isFavorite();					
					
					boolean lhsIsChecked = false; 
					boolean rhsIsChecked = false;
					if(listObj != null) {						
						ListItemObj elem = listObj.getItemByName(lhs.getItemName());
						if(elem != null)
							lhsIsChecked = elem.getChecked() ;							
						elem = listObj.getItemByName(rhs.getItemName());
						if(elem != null)
							rhsIsChecked = elem.getChecked() ;
					}
					
					if(lhsIsChecked && !rhsIsChecked)
						return -1;
					
					if(!lhsIsChecked && rhsIsChecked)
						return 1;
					
					if(!lhsIsChecked && !rhsIsChecked) {
						if (lhsFav && !rhsFav) {
							return -1;
						} else if (!lhsFav && rhsFav) {
							return 1;
						} else {
							return lhs.getItemName().compareTo(rhs.getItemName());
						}
					}
					
					return lhs.getItemName().compareTo(rhs.getItemName());
									
				}

			});
			
			// The made-up rows appear only for a non-empty word and not right after an item was
			// created from it. The current list is read again here into a local that hides the
			// field, and the add row is left out when that list already has an item of exactly
			// this name.
			if (searchWord != null && searchWord.length() > 0 && !clearByCreate) {
				ListObj listObj = DB2Dal.getCurrentList();	
				ListItemObj itemByName = listObj != null ? listObj.getItemByName(searchWord) : null;
				if (itemByName == null) {							
					ProductCatalogItem addItemProductItem = new ProductCatalogItem();
					addItemProductItem.setItemName(String.format(getResources().getString(R.string.addItemProductName), searchWord));
					addItemProductItem.setCatalogItemID(ADD_ITEM_TO_LIST_ID);
					noSearchResult.add(addItemProductItem);
				}
				ProductCatalogItem searchForItemProductItem = new ProductCatalogItem();
				searchForItemProductItem.setItemName(String.format(getResources().getString(R.string.searchForItemProductName), searchWord));
				searchForItemProductItem.setCatalogItemID(SEARCH_FOR_ITEM_ID);
				noSearchResult.add(searchForItemProductItem);						
			}
			
			// Results in the other list that are checked on the current list are found here; this
			// lookup uses the field listObj, because the local list above exists only inside that
			// if block.
			ArrayList<ProductCatalogItem> checkedInNotIncat = new ArrayList<ProductCatalogItem>();
			for(ProductCatalogItem item: otherResults ) {
				// collect checked list items from the other results
				ListItemObj itemByCatalogID = listObj != null ? listObj.getItemByCatalogID(item.getCatalogItemID()) : null;
				if ( itemByCatalogID != null ) {					
					if(itemByCatalogID.IsChecked) {						
						checkedInNotIncat.add(item);
					}
				}				
			}
			
			// Each checked item is inserted at the front of the frequent list, so they end up in
			// reverse order: checked X then Y in the other list gives Y, X, then the sorted
			// frequent items.
			if (isUsingFrequentItemsAllowed() && checkedInNotIncat.size() > 0) {
		    	  for (ProductCatalogItem item : checkedInNotIncat) {
		    		  frequentItems.add(0,item);
		    		  otherResults.remove(item);
		    	  }		       	  
		    }
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A new adapter is built on every rebind instead of updating the old one, so
					// listAdapter always matches the latest grouping.
					listAdapter = new ListItemsAdapter(SearchScreen.this, frequentItems, otherResults, noSearchResult);
					setListAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					if (smallAddVisible == true) {
						smallAddVisible = false;
					}

				}
			});
		}		
	}
	
	/**
	 * Delegates the catalog search to ProductCatalogDal.
	 */
	public Vector<ProductCatalogItem> searchItemsByName(String word) {
		return ProductCatalogDal.searchForItems(word);
	}
		
	/**
	 * On the snap action, marks the flag so a scanner cancel does not also close the screen; a
	 * snap-flow screen returns RESULT_OK and closes, any other screen opens the snap camera.
	 */
	private class BarcodeReceiver extends BroadcastReceiver {
		public BarcodeReceiver() {
		}
		
			@Override		
		public void onReceive(Context c, Intent intent) {
				if(intent.getAction().equals(String.valueOf(7123243849965210719L))) {		
					isSnap2AddReceiver = true;
					if(isFromSnap2Add) {
						backToHomeScreen();
						finish();
					} else {
						showSnap2AddScreen();		
					}
				}
			}
		}
	
	/**
	 * Only item rows react: header and barcode-option rows are ignored. The made-up rows act on
	 * lastSearchWord, and a real item is added or removed with the scroll listener detached while
	 * the list changes.
	 */
	private class OnItemClickListener implements AdapterView.OnItemClickListener {
		    
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if(listAdapter.getItemViewType(position) == ListItemsAdapter.LIST_ITEM_TYPE_NORMAL_ITEM)
			{
				ProductCatalogItem ci = (ProductCatalogItem) listAdapter.getItem(position);
				if(ci.getCatalogItemID() == ADD_ITEM_TO_LIST_ID) {
					onCreateItemProcessing(lastSearchWord);
				}
				else if(ci.getCatalogItemID() == SEARCH_FOR_ITEM_ID) {
					onSearchItemProcessing(lastSearchWord);
				}
				else {
					destroyScrollListener();					
					FlurryAgent.onEvent("ADD/REMOVE_ITEM_TO_LIST_FROM_SEARCH_SCREEN");
	            	try {
						addRemoveItem(ci, false);
					} catch (NonGoldException e) {
						// Membership limits open the gold popup and skip the redraw, since the
						// list did not change.
						openGoldMembershipPopup(e.getMessage());
						return;
					}
	            	listAdapter.notifyDataSetChanged();
					
					initScrollListener();
				}
			}
		}
	}
	
	/**
	 * Loads a photo in the background; onPostExecute sets it only if the holder's tag still equals
	 * the position it was started for, so a recycled row does not show another row's image.
	 */
	private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap>{

		private int mPosition;
		private ViewHolder mHolder;
		private String mPhotoId;

		public ThumbnailTask(int position, ViewHolder holder, String photoId) {
			mPosition = position;
			mHolder = holder;
			mPhotoId = photoId;
		}

		@Override
		protected void onPostExecute(Bitmap thumbnail) {
			if (mPosition == ((Integer) mHolder.thumbnail.getTag()).intValue()) {
				mHolder.thumbnail.setImageBitmap(thumbnail);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap thumb = null;
			if (null != mPhotoId) {
				GetImageByPhotoId image = new GetImageByPhotoId();
				thumb = image.getPhoto(mPhotoId);
			}
			return thumb;
		}
	}
	
	/**
	 * Holds a row's thumbnail view so ThumbnailTask can check its position tag.
	 */
	private static class ViewHolder {
		public int position;
	    public ImageView thumbnail;
	}
	
	/**
	 * Flattens header strings, catalog items, made-up rows and an optional BarcodeOptions marker
	 * into one list, and picks each row's layout from the element's class.
	 */
	private class ListItemsAdapter extends BaseAdapter {		

		    private LayoutInflater inflater;
		    
		    public final static int LIST_ITEM_TYPE_NORMAL_ITEM = 0;
			public final static int LIST_ITEM_TYPE_ITEM_HEADER = 1;
			public final static int LIST_ITEM_TYPE_BARCODE_OPTIONS = 2;
			
			public final static int LIST_ITEM_TYPE_UNKNOWN = -1;
			
			private ArrayList<Object> allResults = new ArrayList<Object>();
		 
			public ListItemsAdapter(Context context, ArrayList<ProductCatalogItem> frequentItems, ArrayList<ProductCatalogItem> other, ArrayList<ProductCatalogItem> noSearchResult) {
			
				inflater = LayoutInflater.from(context);
			
				// Headers are used only for users allowed frequent items. Otherwise RebindThread
				// put every result into "other", so frequentItems is empty and only the flat list is shown.
				if (isUsingFrequentItemsAllowed()) {
					
					if (frequentItems.size() > 0) {
							allResults.add(context.getString(R.string.frequentlyUsedItems));
							allResults.addAll(frequentItems);
					} 
						
					if (other.size() > 0) {
						allResults.add(context.getString(R.string.otherSearchResults));
						allResults.addAll(other);
					}
				} else {
					allResults.addAll(other);
				}
				
				// Example with frequent access, 2 frequent and 3 other results, a word not on the
				// list and a barcode entry: header, 2 items, header, 3 items, add row, search row,
				// options row, 10 rows in all.
				if (noSearchResult.size() > 0) {
					allResults.addAll(noSearchResult);
				}
				
				if(isBarcodeEntry) {
					allResults.add(new BarcodeOptions());
				}				
			}			
			
			/**
			 * Matches the three types 0 to 2 that ListView may recycle; LIST_ITEM_TYPE_UNKNOWN
			 * (-1) comes back only for an out-of-range position.
			 */
			@Override
			public int getViewTypeCount() {				
				return 3;
			}
			
			@Override
			public int getItemViewType(int position) {
				Object elem = getItem(position); 
				if(elem != null) {
					if(elem.getClass().equals(String.class)) 
						return LIST_ITEM_TYPE_ITEM_HEADER;
					else if(elem.getClass().equals(BarcodeOptions.class)) 
						return LIST_ITEM_TYPE_BARCODE_OPTIONS;
					else
						return LIST_ITEM_TYPE_NORMAL_ITEM;
				}
				else 
					return LIST_ITEM_TYPE_UNKNOWN;
			} 
						
			@Override
			public int getCount() {
				return allResults.size();
			}

			@Override
			public Object getItem(int position) {
				// An out-of-range position gives null rather than an exception.
				if (position < allResults.size() && position >= 0)
					return allResults.get(position);
				else
					return null;
			}

			@Override
			public long getItemId(int position) {
				// The row's position serves as its ID, so IDs are not stable across rebinds.
				return position;
			}
			
			/**
			 * Because the type count covers every row kind, ListView hands back a convertView of
			 * the same type, so an existing view is reused only for its own layout.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				Object obj = getItem(position);
				
				View v = convertView;
				
				if(obj != null) {
					
					int type = getItemViewType(position);
					
					if(type == LIST_ITEM_TYPE_NORMAL_ITEM) {
						
						if (v == null) {							
							v = inflater.inflate(R.layout.catalog_row, null);
						}
						
						ProductCatalogItem ci = (ProductCatalogItem) obj;			
						
						if (ci != null) {							
							// Web items show their UPC name instead of the catalog name.
							String itemString = ci.getItemName();
							
							if(ci.isUpcItem()) {
								itemString = ci.getUpcItemDetails().getUpcName();
							}
							
							TextView tvName = (TextView)v.findViewById(R.id.CatalogName);
								
							// set font
							TextView tvBrand = (TextView)v.findViewById(R.id.tvBrand);							
							tvName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));								
							tvBrand.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.NORMAL));
														
							// Result rows use 22 sp; the made-up rows drop to 18 sp below.
							tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
								
							String brand = ci.getBrandNameCurrentList();
							
							if (brand != null && brand.length()>0) {								
								tvBrand.setVisibility(View.VISIBLE);
								tvBrand.setText(brand);
							} else {								
								tvBrand.setVisibility(View.GONE);
							}
							
							// Setting a click listener makes this area clickable, so taps on it go
							// to the empty handler instead of the row's item click.
							LinearLayout llChooseView = (LinearLayout) v.findViewById(R.id.llChooseLatout);
							llChooseView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {

								}
							});
													
							ImageView expandView = (ImageView) v.findViewById(R.id.ExpandView);
							ImageView inCartView = (ImageView) v.findViewById(R.id.InCartView);
							expandView.setVisibility(View.GONE);
							inCartView.setVisibility(View.GONE);						
							
							QuantityControl listItemQuantity = (QuantityControl) v.findViewById(R.id.list_item_quantity);						
							listItemQuantity.setVisibility(View.GONE);
							
							ImageButton mButtonEdit = (ImageButton) v.findViewById(R.id.editButton);
							mButtonEdit.setVisibility(View.VISIBLE);
							// The listener remembers the row position and fetches the item from
							// the adapter when tapped.
							mButtonEdit.setOnClickListener(new EditItemClickListener(position));						
							
							// The untouched paint flags are captured once, from the first name
							// view drawn.
							if(basePaintFlags == -99999) {
								basePaintFlags = tvName.getPaintFlags();
							}
							
							// Flags are reset before any strike-through is applied, so a recycled
							// row that showed a checked item does not keep its line.
							tvName.setPaintFlags(basePaintFlags);
							tvName.setSingleLine(true);							
							tvName.setText(itemString);
							
							CheckBox checkBox = (CheckBox) v.findViewById(R.id.catalogItemChecked);
							checkBox.setVisibility(View.GONE);						
							
							ImageView gsImageView = (ImageView) v.findViewById(R.id.guidingStarIcon);
							ImageView addRemoveImageView = (ImageView) v.findViewById(R.id.AddRemoveView);
							// Made-up rows get no edit button or rating icon; the add row shows a
							// plus, and the search row shows the search icon and may wrap to two
							// lines.
							if (ci.getCatalogItemID() == ADD_ITEM_TO_LIST_ID || ci.getCatalogItemID() == SEARCH_FOR_ITEM_ID) {
								mButtonEdit.setVisibility(View.GONE);
								gsImageView.setVisibility(View.GONE);
								if (ci.getCatalogItemID() == ADD_ITEM_TO_LIST_ID)
								{
									addRemoveImageView.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
								}
								else 
								{
									addRemoveImageView.setImageDrawable(getResources().getDrawable(R.drawable.search_icon_big));
									tvName.setSingleLine(false);
									tvName.setMinLines(1);									
									tvName.setMaxLines(2);								
								}
								
								tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
							} else {							
								
								// The rating icon appears only when guiding stars are enabled and
								// the item is not yet on the list.
								if (listObj != null) {
									ListItemObj itemByName = listObj.getItemByName(itemString);
									if(isShowGuidingStarsEnable() && itemByName == null) {
										
										int ratingStars;
										
										if(ci.isUpcItem()) {
											ratingStars = ci.getUpcItemDetails().getNumOfStars();
										} else {
											ratingStars = ci.getItemRating();
										}
										
										// Rating 4 shows the three-star image, 3 two stars, 2 one
										// star and 1 the no-stars image; -199, 0 and any other
										// value hide it.
										if(ratingStars != -199 && ratingStars != 0) {
										
											switch (ratingStars) {
												case 4 :
													gsImageView.setVisibility(View.VISIBLE);
													gsImageView.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_three_stars);
													break;
												case 3 :
													gsImageView.setVisibility(View.VISIBLE);
													gsImageView.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_two_stars);
													break;
												case 2 :
													gsImageView.setVisibility(View.VISIBLE);
													gsImageView.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_one_star);
													break;
												case 1 :
													gsImageView.setVisibility(View.VISIBLE);
													gsImageView.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_no_stars);
													break;
												default :
													gsImageView.setVisibility(View.GONE);
													break;
											}
										} else {
											gsImageView.setVisibility(View.GONE);
										}
									} else {
										gsImageView.setVisibility(View.GONE);
									}							
									
									// An item on the list shows the in-cart area with a minus. A
									// checked one is struck through when the preference allows and
									// gets a plus, so tapping adds it back; an unchecked one shows
									// its quantity control instead.
									if (itemByName != null) {
										inCartView.setVisibility(View.VISIBLE);
										addRemoveImageView.setImageDrawable(getResources().getDrawable(R.drawable.selector_minus_big));
										if (itemByName.getChecked()) {
											if (showCartCrossedOff) {
												int paintFlags = tvName.getPaintFlags();														
												tvName.setPaintFlags(paintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
												}												
											inCartView.setImageDrawable(getResources().getDrawable(R.drawable.in_cart));
											addRemoveImageView.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
										} else {
											inCartView.setVisibility(View.GONE);
											listItemQuantity.setListItemObj(itemByName);									
											listItemQuantity.setVisibility(View.VISIBLE);
										}												
									} else {
										// Items not on the list show a plus.
										addRemoveImageView.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
									}
								}
					
							}
						}
												
						return v;
					}
					else if (type == LIST_ITEM_TYPE_ITEM_HEADER) {
						
						if( v == null ){
							v = inflater.inflate(R.layout.list_header, null);
						}
						
						String separator = (String)obj;				
						
				        View listHeader = v;
				        
			        	// The header row shows the string stored in the results as its title.
			        	if (separator != null) {							        	
	    			
				            TextView separatorTV = (TextView) listHeader.findViewById(R.id.listHeaderTitle);
				            separatorTV.setClickable(false);
				            separatorTV.setLongClickable(false);
				            
				            if( separatorTV != null ) {
				            	separatorTV.setText(separator);
				            }
			        	}
				        
				        return v;
				        
					} else if(type == LIST_ITEM_TYPE_BARCODE_OPTIONS) {
						
						// The option buttons are rebound to the activity's create, rescan and
						// ignore listeners each time the row is drawn.
						if(v == null) {
							v = inflater.inflate(R.layout.list_barcode_options, null);
						}
												
						Button createBarcodeItem = (Button) v.findViewById(R.id.createItemButton);
						createBarcodeItem.setOnClickListener(SearchScreen.this.createBarcodeItem);
						Button rescanBarcodeItem = (Button) v.findViewById(R.id.rescanButton);
						rescanBarcodeItem.setOnClickListener(SearchScreen.this.rescanBarcodeItem);
						Button ignoreBarcodeItem = (Button) v.findViewById(R.id.ignoreButton);
						ignoreBarcodeItem.setOnClickListener(SearchScreen.this.ignoreBarcodeItem);
						
						return v;
					}
					
				}
				
				return v;	    	
			}			
		}
	
	/**
	 * Opens the details of a result row, ignoring taps less than 1000 ms after the last accepted
	 * one. Example: taps at 5000 ms and 5600 ms lose the second; a tap at 6100 ms passes, because
	 * only accepted taps move mLastClickTime.
	 */
	public class EditItemClickListener implements View.OnClickListener{
		
		int position = 0;

		EditItemClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {	
			
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ 
				return;
			}

			mLastClickTime = SystemClock.elapsedRealtime();
    		
    		FlurryAgent.onEvent("EDIT_ITEM_IN_SEARCH_SCREEN");		
			ProductCatalogItem item = (ProductCatalogItem) listAdapter.getItem(position);
			
			// A position that no longer exists in the current adapter yields null, and the tap is
			// dropped.
			if(item == null) {
				return;
			}
			
			editCatalogItem(item);			
		}	
	}
		
	/**
	 * Frequent grouping, headers and the gold row all depend on this single setting check.
	 */
	private boolean isUsingFrequentItemsAllowed() {
		return SettingsDal.getIsGrandfathered1OrPremiumCareUser();
	}
	
	private boolean isShowGuidingStarsEnable() {
		return SettingsDal.getIsShowGuidingStarsEnable();
	}
		
	/**
	 * Turns list and ad broadcasts into refreshes or flag changes; every branch compares the
	 * action with a long constant converted to a string.
	 */
	private class ListUpdatedReceiver extends BroadcastReceiver {
		public ListUpdatedReceiver() {
		}
	
		@Override	
		public void onReceive(Context c, Intent intent) {
			if(intent.getAction().equals(String.valueOf(445123066755120223L))) {
				// -99 is the default for a missing "object0", so broadcasts without it are
				// ignored; a value of -1 or the current list's ID counts an update and posts a
				// local refresh.
				if (intent.getLongExtra("object0", -99) != -99) {
					if (listObj != null) {									
						if(intent.getLongExtra("object0", -1) == -1 || intent.getLongExtra("object0", -1) == listObj.getID()) {
							numOfListItemUpdated ++;
							hRefresh.sendEmptyMessage(refreshTable);
						}								
					}
				} 
			} else if(intent.getAction().equals(String.valueOf(2543349470255524780L))) {
				// This action lets ads be requested again.
				isCalledAd = false;
			} else if(intent.getAction().equals(String.valueOf(-5993666260139556294L))) {
				intent.getSerializableExtra("object0");
			} else if (intent.getAction().equals(String.valueOf(4380775639828229024L))) {
				// This action refreshes the rows only when it carries an "object0" payload.
				if (intent.getSerializableExtra("object0") != null) {
					hRefresh.sendEmptyMessage(refreshTable);
				}	
			}
		}
	}
	
	/**
	 * Opens the login selection screen with the "purchases" flag; any failure to start it is
	 * logged.
	 */
	private void showSelectionLoginScreen(){
		try {
    		Intent intent = new Intent();
    		intent.setClass(this, LoginSelectionScreen.class);    		    		
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("purchases", true);
    		intent.putExtras(bundle);
    		startActivity(intent);    		
    	} catch(Exception e) {
    		Logger.log("Shopper.showRegisterScreen Exception" + e.getMessage(), 1);
    	}
	}	
	
	/**
	 * Connects the search field to this screen: text changes search locally and end barcode mode,
	 * the search button queries the web, scan and snap open the scanner, create adds the typed
	 * name, and voice and favourites open their own screens.
	 */
	SearchBarcodeListener barcodeListener= new SearchBarcodeListener() {
		
		@Override
		public void onTextChange(String value) {
			
			hRefresh.sendEmptyMessage(refreshTable);
			isBarcodeEntry = false;
		}
				
		@Override
		public void onSearchClick(String value) {
			onSearchItemProcessing(value);
		}
		
		@Override
		public void onScanClick(String value) {
			FlurryAgent.onEvent("OPEN_BARCODE_SCREEN");
			try {
				showBarcodeScreen();
			} catch (Throwable e) {
				Logger.log("ERROR SearchScreen.barcodeListener.onScanClick(): " + e.getMessage(), 1);
				showDialog(BAR_CODE_SCANNER_ERROR);
			}
		}
		
		@Override
		public void onCreateClick(String value) {
			onCreateItemProcessing(value);
		}
		
		@Override
		public void onVoiceClick() {
			FlurryAgent.onEvent("START_VOICE_SEARCH");
			PackageManager pm = getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(
					new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// The recognizer is started only when some activity can handle speech recognition.
			if (list.size() > 0) {
				startVoiceRecognitionActivity();
			}	
		}
		
		@Override
		public void onFavoritesClick() {
			FlurryAgent.onEvent("GO_INTO_FAVORITES_FROM_AUTOCOMPLETE");
			showFavoritesScreen();			
		}
		
		@Override
		public void onSnap2AddClick() {
			FlurryAgent.onEvent("OPEN_BARCODE_SCREEN");
			try {
				showBarcodeScreen();
			} catch (Throwable e) {
				Logger.log("ERROR SearchScreen.barcodeListener.onScanClick(): " + e.getMessage(), 1);
				showDialog(BAR_CODE_SCANNER_ERROR);
			}
		}
	};
	
	/**
	 * Opens the snap camera with list-name labels on its middle buttons and a scan icon on the
	 * right, then starts a result manager that receives add-to-list callbacks while the camera
	 * runs. onActivityResult stops the manager when the camera returns; any exception, including a
	 * missing current list, is logged.
	 */
	private void showSnap2AddScreen() {
		try {
			Activity context = this;
			FlurryAgent.onEvent("GO_TO_SNAP2ADD");
					
			// Setup camera screen
			ListObj list = DB2Dal.getCurrentList();
			
			Bundle bundle = new Bundle();
		
		    // Set list option label to list name
			PDNButton middleCameraButton = new PDNButton();
			middleCameraButton.setTextLine1(list.getName());
			middleCameraButton.setTextLine1Color(Color.WHITE);			
			bundle.putSerializable("middle_camera_button", middleCameraButton);
			
			//Set right camera button (for shapes or codes)					
			PDNButton rightCameraButton = new PDNButton();
			rightCameraButton.setImageId(R.drawable.selector_search_scan);			
			bundle.putSerializable("right_camera_button", rightCameraButton);
										
			PDNButton middleTitleButton = new PDNButton();
			middleTitleButton.setTextLine1(list.getName());
			middleTitleButton.setTextLine1Color(Color.BLACK);
			bundle.putSerializable("middle_title_button", middleTitleButton);
			
			// Start camera screen
			Intent intent = new Intent();
			intent.setClass(context, PDNCameraActivity.class);
			intent.putExtras(bundle);						
			startActivityForResult(intent, CAMERA_ACTIVITY_REQUEST_CODE);			
			
			// Setup and start camera result manager
			PDNCameraListener cameraListener = new PDNCameraListener() {

				public void onAddToList(PDNAddToListInfo pdnAddToListInfo) {
					
					// Recognised items go straight to the list; non-subscribed users then see the
					// gold popup when it is still needed.
					if (pdnAddToListInfo != null) {
						DB2Dal.addItemToList(pdnAddToListInfo);
						
						if(!SettingsDal.getIsSubscribedUser() && SettingsDal.isGoldMembershipInfoNeed())
							openGoldMembershipPopup(getResources().getString(R.string.automaticallyAddSnap2AddPopup));							
					}
				}

				@Override
				public void onButtonClicked(ButtonType buttonType) {
					// Every handled button closes the camera; the right one then opens the barcode
					// scanner instead.
					switch (buttonType) {
						case MIDDLE_CAMERA_BUTTON: 
							finishActivity(CAMERA_ACTIVITY_REQUEST_CODE);			
							break;
	
						case RIGHT_CAMERA_BUTTON: 
							finishActivity(CAMERA_ACTIVITY_REQUEST_CODE);
							showBarcodeScreen();
							break;
						
						case MIDDLE_TITLE_BUTTON: 
							finishActivity(CAMERA_ACTIVITY_REQUEST_CODE);
							break;
					}
				}
			};

			cameraResultManager = new PDNCameraResultManager(this, cameraListener);
			cameraResultManager.start();
		} catch ( Exception e ) {
			Logger.log("SearchScreen.showSnap2AddScreen Exception" + e.getMessage(), 1);
		}
	}
	
	/**
	 * Opens the gold membership screen as a new task and clears whatever sits above it; failures
	 * are logged.
	 */
	private void openGoldMembershipPopup() {
    	try {
    		Intent intent = new Intent();
    		intent.setClass(this, GoldMembershipPopup.class);    		    		
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  		
    		startActivity(intent);    		
    	} catch(Exception e) {
    		Logger.log("SearchScreen.openGoldMembershipPopup Exception" + e.getMessage(), 1);
    	}
	}
	
	private void showBarcodeScreen() {
		// Members with scanner access first go through the permission activity for CAMERA, and
		// only a RESULT_OK answer opens the scanner; other users see the gold popup.
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			Intent intent = new Intent();
			intent.setClass(SearchScreen.this, PermissionRequestMockActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("permission_to_request", Manifest.permission.CAMERA);
			intent.putExtras(bundle);
			startActivityForResult(intent, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
        	openGoldMembershipPopup(getResources().getString(R.string.barcodeScannerOpeningPopup));
        }
	}

	private void reallyShowBarcodeScreen() {
		try{
			// Launches the capture activity with the standard scan action in product mode; the
			// scanned text comes back in the "SCAN_RESULT" extra under BARCODE_ACTIVITY.
			Intent intent = new Intent(this, ShopperCaptureActivity.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, BARCODE_ACTIVITY);
		} catch (Exception e) {
			Logger.log("ERROR SearchScreen.reallyShowBarcodeScreen(): " + e.getMessage(), 1);
		}
	}

	/**
	 * Favourites follow the same membership check as the scanner.
	 */
	private void showFavoritesScreen() {
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
        	reallyShowFavoritesScreen();
        } else {
        	openGoldMembershipPopup(getResources().getString(R.string.favoriteItemsPopup));
        }
	}
	
	private void reallyShowFavoritesScreen(){
		try {
    		Intent intent = new Intent();
    		intent.setClass(this, FavoriteScreen.class);    		    			
    		Bundle bundle = new Bundle();            	
    		bundle.putBoolean("isFromSearchScreen", true);
    		intent.putExtras(bundle);
    		startActivity(intent);    		
    	} catch(Exception e) {
    		Logger.log("SearchScreen.showFavoritesScreen Exception" + e.getMessage(), 1);
    	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {		
		// A scan puts the code in the box and asks for a search with web fallback. isBarcodeEntry
		// is set before the handler runs that message on this same thread, so the refresh and
		// adapter see it as true.
		if (requestCode == BARCODE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");

				SearchFieldControl searchBox = (SearchFieldControl) findViewById(R.id.searchFieldControl);
				searchBox.setText(contents);
				hRefresh.sendEmptyMessage(refreshTableWithSearch);
				isBarcodeEntry = true;
				FlurryAgent.onEvent("SCAN_BARCODE");
			} else if (resultCode == RESULT_CANCELED) {
				if (isFromHomeScanner&&!isSnap2AddReceiver) {
					finish();
				} else if (isFromSnap2Add&&!isSnap2AddReceiver) {
					backToHomeScreen();
					finish();
				}				
			}
			
		} else if (requestCode == VOICE_ACTIVITY) {
			// The first recognised phrase, with its words capitalised, becomes the search text and
			// is searched locally only.
			if (resultCode == RESULT_OK) {
				String txt = new String();
				ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches.size() > 0) {
					txt = WordCapitalize.capitalizeFirstLetters(matches.get(0));					
					SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);					
					searchBox.setText(txt);
					
					hRefresh.sendEmptyMessage(refreshTable);
					isBarcodeEntry = false;
				}
				FlurryAgent.onEvent("VOICE_SEARCH");
			}
		} else if (requestCode == VOICE_COMMAND_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).size();
			}
		} else if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE) {
			if (cameraResultManager != null) {
				cameraResultManager.stop();
			}			
		} else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && resultCode == RESULT_OK) {
			reallyShowBarcodeScreen();
		}
	}

	/**
	 * Finds the in-list ad aimed at a catalog item by comparing its targeted ID with the item's
	 * catalog ID as text, the same form used for the ad keywords; null when none matches.
	 */
	private PDNAdUnit adUnitInfoForItem(ProductCatalogItem productCatalogItem) {
		for (PDNAdUnit au : targetedAds) {
			if (au.getTargetedItemID().equals(Long.toString(productCatalogItem.getCatalogItemID()))) {
				return au;
			}
		}
		return null;
	}
			
	/**
	 * Shows the unknown-barcode popup 150 ms later, skipping it if the screen is finishing by
	 * then. The flag is cleared as soon as the popup is scheduled, not when it appears.
	 */
	public void showInfoPopup(final Activity context) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				LinearLayout pl = (LinearLayout) context.findViewById(R.id.popup_scaner);
				// inflate the layout of the popup window
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.popup_scaner, pl);
				// create the popup window
				final PopupWindow popup = new PopupWindow(context);
				popup.setContentView(layout);
				popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				popup.setFocusable(true);
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
				// button enter name
	            ImageButton enterNameButton = (ImageButton) layout.findViewById(R.id.enter_name_button);
	            enterNameButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 SearchFieldControl autoCompleteTextView = (SearchFieldControl) findViewById( R.id.searchFieldControl);
						 // At this point the box holds the scanned code, so it is kept as barcode
						 // while the user types a real name in the UPC popup.
						 barcode = autoCompleteTextView.getText();
						 nameFromScanner = true;
						 showVirtualKeyboard();
						 if( !isFinishing() ){
							 showUpcItemPopup(SearchScreen.this);
		                }
						try {
							popup.dismiss();
						} catch (Exception e) {
							Map<String, String> pars = new HashMap<String, String>();
							pars.put("Name", "PopupCrash");
							pars.put("id", "33");
							pars.put("Error", e.getLocalizedMessage());
							FlurryAgent.onEvent("CRASH_BACK_TRACE", pars);
						}
					}
				});
	            // button rescan
	            ImageButton rscanButton = (ImageButton) layout .findViewById(R.id.rescane_button);
	            rscanButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						try {
							// Rescanning goes through the same membership and permission path as
							// the scan button; a Throwable from it shows the scanner error dialog.
							SearchScreen.this.showBarcodeScreen();
							try {
								popup.dismiss();
							} catch (Exception e) {
								Map<String, String> pars = new HashMap<String, String>();
								pars.put("Name", "PopupCrash");
								pars.put("id", "34");
								pars.put("Error", e.getLocalizedMessage());
								FlurryAgent.onEvent("CRASH_BACK_TRACE", pars);
							}
						} catch (Throwable e) {
							Logger.log("ERROR SearchScreen.showInfoPopup.onClick(): " + e.getMessage(), 1);
							showDialog(BAR_CODE_SCANNER_ERROR);
						}
					}
				});
	            // button ignore
	            ImageButton addButton = (ImageButton) layout.findViewById(R.id.ignore_button);
	            addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);
						 
						// Ignoring adds the box text, the scanned code itself, as an item name;
						// since barcode mode is on and no name was typed, the code also becomes
						// its UPC.
						String item = searchBox.getText();
						createOrAddFromText(item);
					
						hRefresh.sendEmptyMessage(refreshTable);
						
						rebindDataSource(item);
						
						try {
							popup.dismiss();
						} catch (Exception e) {
							Map<String, String> pars = new HashMap<String, String>();
							pars.put("Name", "PopupCrash");
							pars.put("id", "35");
							pars.put("Error", e.getLocalizedMessage());
							FlurryAgent.onEvent("CRASH_BACK_TRACE", pars);
						}
						
						
						// Afterwards the screen closes in scanner entry, goes to the list screen
						// from a home or snap scan, and otherwise reopens the keyboard.
						if (inListEntryScanner) {
	        				finish();
	        			} else if (isFromHomeScanner || isFromSnap2Add) {
	        				showListItemsScreen();
	        			} else {
	        				showVirtualKeyboard();
	        			}
						
					}
				});
			}
		}, 150);
		shouldShowInfoPopup = false;
	}
	
	/**
	 * Asks for a name for a scanned code; OK normalises the text, puts it in the box and adds it
	 * with enterNameFromUpc set, so the scanned code is attached to the item, while Cancel drops
	 * the typed-name request and clears the box.
	 */
	public void showUpcItemPopup(final Activity context) {
		LinearLayout pl = (LinearLayout) context.findViewById(R.id.popup_upc_item);
		// inflate the layout of the popup window
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.popup_upc_item, pl);
		// create the popup window
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		String text = getResources().getString(R.string.upc_item_popup);
		TextView info = (TextView) layout.findViewById(R.id.popup_text);
		info.setText(text);		
		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		//button ok			
        Button okButton = (Button) layout.findViewById(R.id.popup_ok_button);
        okButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
				SearchFieldControl searchBox = (SearchFieldControl) findViewById( R.id.searchFieldControl);
				// Trimming and collapsing spaces turns " Oat   milk " into "Oat milk".
				String item = ((EditText)layout.findViewById(R.id.item_name)).getText().toString().trim().replaceAll(" +", " ");
				searchBox.setText(item);
				enterNameFromUpc = true;								
				createOrAddFromText(item);
				hRefresh.sendEmptyMessage(refreshTable);
        		try {
					popup.dismiss();
				} catch (Exception e) {
					Map<String, String> pars = new HashMap<String, String>();
					pars.put("Name", "PopupCrash");
					pars.put("id", "26");
					pars.put("Error", e.getLocalizedMessage());
					FlurryAgent.onEvent("CRASH_BACK_TRACE", pars);
				}
        	}
         });
        //button cancel
        Button cancelButton = (Button) layout.findViewById(R.id.popup_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		nameFromScanner = false;
        		clearText();
        		try {
					popup.dismiss();
				} catch (Exception e) {
					Map<String, String> pars = new HashMap<String, String>();
					pars.put("Name", "PopupCrash");
					pars.put("id", "26");
					pars.put("Error", e.getLocalizedMessage());
					FlurryAgent.onEvent("CRASH_BACK_TRACE", pars);
				}
        	}
        });
	}
	
	/**
	 * Shows an indeterminate progress dialog that the user can cancel with Back.
	 */
	private void showProgressDialog(String message) {
		progressDialog = ProgressDialog.show(this, "", message, true);
		progressDialog.setCancelable(true);		
	}
	
	/**
	 * Can be called when no dialog is showing, since it cancels only a non-null one; the field is
	 * cleared either way.
	 */
	private void hideProgressDialog() {
		if(progressDialog != null) {
			progressDialog.cancel();
		}
		
		progressDialog = null;
	}
	
	/**
	 * Only sets the result; callers finish the activity themselves.
	 */
	private void backToHomeScreen(){
		setResult(RESULT_OK);
	}
		
	/**
	 * Cancels any pending product web call and forgets it.
	 */
	private void cancelGetProductArrayServiceCall() {
		try {
			if(getProductArrayServiceCall != null) {
				getProductArrayServiceCall.cancel(true);
				getProductArrayServiceCall = null;
			}
		} catch(Exception e) {
			Logger.log("ERROR cancelItemTargetedAdUnitInfoArrayServiceCall : " + e.getMessage(), 1);
		}
	}
	
	/**
	 * Runs the product web search for a word, replacing any earlier call; an empty word returns
	 * before anything starts and leaves webSearch unchanged.
	 */
	private void getGetProductArrayServiceCall( final String searchWord) {
		cancelGetProductArrayServiceCall();
		
		if(searchWord.equals(""))
		{
			return;
		}
		
		try {
			final BaseRequest request = new GetProductArrayRequest(searchWord);
			
			getProductArrayServiceCall = new GetProductArrayServiceCall( new InvokeListener() {
				@Override
				public void onCallSuccess(long callId, Object response) {
					Vector googleResult = (Vector) response;
					
					// Web items from an earlier search are removed first; walking backwards keeps
					// the remaining indexes valid as elements are removed.
					for(int i = allCatalogItems.size() - 1; i >= 0; i--)
					{
						ProductCatalogItem pci = allCatalogItems.get(i);
						if(pci.isUpcItem())
						   allCatalogItems.remove(i);
					}
										
					// An empty answer leads to the error dialog for an explicit search and to the
					// deferred info popup otherwise.
					if(googleResult.size() == 0)
					{	
						hideProgressDialog();
						if(webSearch) {
							errorMessage = getResources().getString(R.string.messageSearchNoScanResult);
							hRefresh.sendEmptyMessage(showWebSearchErrorMessage);						
						} else {
							errorMessage = getResources().getString(R.string.messageSearchNoScanResult);
							hRefresh.sendEmptyMessage(showErrorMessage);
						}
					}
					else
					{
						// A web result whose name matches a local item, ignoring case, is dropped
						// so it is not listed twice; walking backwards lets removal at i leave the
						// lower indexes untouched, and the inner loop stops at the first match.
						for(int i = googleResult.size() - 1; i >= 0; i--)
						{
							UpcItemDetails item = (UpcItemDetails) googleResult.get(i);
							
							Vector<UpcItemDetails> cItems = new Vector<UpcItemDetails>();
							for(int j = allCatalogItems.size() - 1; j >= 0; j--)
							{
								ProductCatalogItem pci = allCatalogItems.get(j);
								if( item.getUpcName().equalsIgnoreCase(pci.getItemName()) )
								{
									googleResult.remove(i);
									cItems.add(item);
									break;
								}
							}
							if(isBarcodeEntry)
								barcodeGoogleItemUpcDetails = cItems;
						}
						
						for(int i = 0; i < googleResult.size(); i++)
						{
							UpcItemDetails detail = (UpcItemDetails) googleResult.get(i);
							// Runs of whitespace in the name collapse to one space: "Organic \t
							// Milk" becomes "Organic Milk".
							detail.setUpcName(detail.getUpcName().replaceAll("\\s+", " "));
							ProductCatalogItem pci = new ProductCatalogItem(detail);
							allCatalogItems.add( pci );
							
							// Non-subscribed users report each added web item when the search word
							// is a valid barcode.
							if( !SettingsDal.getIsSubscribedUser() && Utility.isValidbarcode(searchWord) )
								sendUserActionScanner(pci, searchWord);
						}
						
						// For barcode entries, the web results left after the duplicate pass are
						// kept for sendUserActionScanner().
						if(isBarcodeEntry)
							barcodeGoogleItemUpcDetails = googleResult;
	                    
						// The rebind goes through the handler and reads the box text there, and
						// ads start when the merged results number 1 to 10.
						hRefresh.sendEmptyMessage(rebindTable);
						
						if(allCatalogItems.size() > 0 && allCatalogItems.size() <= 10)
						{
							hRefresh.sendEmptyMessage(refreshConfigureAd);	
						} 
						hideProgressDialog();
					}
				}

				@Override
				public void onCallNotSuccess(long callId, String ErrorMessage) {
					Logger.log("ERROR getItemTargetedAdUnitInfoArrayServiceCall.onCallNotSuccess : " + ErrorMessage, 1);
					getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection);
					hideProgressDialog();
					hRefresh.sendEmptyMessage(showNoInternetErrorMessage);					
				}

				@Override
				public void onCancel() {
					hideProgressDialog();
			}
		});
			
		// The progress dialog opens after the call is built and before it runs; every callback
		// hides it again.
		showProgressDialog(getResources().getString(R.string.messageLoadingPleaseWait));

		// From Honeycomb on, AsyncTask runs tasks one at a time by default, so the thread pool
		// executor lets this call run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getProductArrayServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[] { request });
		} else {
			getProductArrayServiceCall.execute(request);
		}
		
	  } catch(Exception e) {
		  Logger.log("ERROR getItemTargetedAdUnitInfoArrayServiceCall : " + e.getMessage(), 1);
	  }
		// Reset on every call that gets past the empty check; onSearchItemProcessing sets it back
		// to true afterwards for explicit searches.
		webSearch = false;
	}
	
	/**
	 * Sends a scan signal for one result: store details only for a non-default store, the UPC
	 * category as the only category, and the UPC name when a UPC code exists, otherwise the search
	 * word. The signal itself is posted to the UI thread.
	 */
	private void sendUserActionScanner( final ProductCatalogItem item, final String searchString) {
		ShopLocalStore shopStore = listObj.getStore();
		String storeName = null, storeAddress = null;
		if (!shopStore.isDefaultStore()) {
			if (!shopStore.getStoreName().isEmpty())
				storeName = shopStore.getStoreName();
			storeAddress = shopStore.getStoreAddress();
		}
		
		final String[] categories;
		if( item.getUpcItemDetails() != null 
		 && item.getUpcItemDetails().getUpcCategory() != null )
			categories = new String[] { item.getUpcItemDetails().getUpcCategory() };
		else
			categories = null;
		
		final String itemName;
		if( item.getUpcItemDetails() != null 
		&& item.getUpcItemDetails().getUpcCode() != null )
			itemName = item.getUpcItemDetails().getUpcName();
		else
			itemName = searchString;
		String upcCode = null;
		if (item != null && item.getUpcItemDetails() != null && item.getUpcItemDetails().getUpcCode() != null) {
			upcCode = item.getUpcItemDetails().getUpcCode();
		} else if(item == null) {
			upcCode = itemName;
		}
		final String upc = upcCode;
		final String fstoreName = storeName;
		final String fstoreAddress = storeAddress;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				PDNSignals.addUserAction(PDNSignalName.ScanOrSnap2Add, itemName, null, categories, upc, fstoreName, fstoreAddress);
			}
		});
		Logger.log("User Action has been sent!!!!!", 0);		
	}
	
	/**
	 * Reports each kept web result: the category path comes from the matching list item when the
	 * catalog item is on the list, otherwise from the UPC category or "Uncategorized", and an
	 * empty UPC code is sent as null. The stored results are then cleared.
	 */
	private void sendUserActionScanner() {
		if( barcodeGoogleItemUpcDetails == null  )
			return;
					
			for(UpcItemDetails upc : (Vector<UpcItemDetails>)barcodeGoogleItemUpcDetails)
			{
				ProductCatalogItem pci = ProductCatalogDal.findItemByItemName(upc.getUpcName());
				
				ListItemObj inListItem = null;
				if (pci != null) {
					inListItem = listObj.getItemByCatalogID(pci.getCatalogItemID());
				}
				ShopLocalStore shopStore = listObj.getStore();
				String storeName = null, storeAddress = null;
				if (!shopStore.isDefaultStore()) {
					if (!shopStore.getStoreName().isEmpty())
						storeName = shopStore.getStoreName();
					storeAddress = shopStore.getStoreAddress();
				}
				String[] strArray = new String[1];
				String[] structurePath = null;
				if (inListItem != null) {
					structurePath = inListItem.getStructurePath();
				} else {
					if (upc.getUpcCategory() != null && !upc.getUpcCategory().isEmpty())
						strArray[0] = upc.getUpcCategory();
					else
						strArray[0] = "Uncategorized";
				}
				if (structurePath != null) {
					strArray = structurePath;
				}
				
				String upcCode = null; 
				if (upc.getUpcCode() != null && !upc.getUpcCode().isEmpty()){
					upcCode = upc.getUpcCode(); 
				}
				
				PDNSignals.addUserAction(PDNSignalName.ScanOrSnap2Add, upc.getUpcName(), null, strArray, upcCode, storeName, storeAddress);
				
				barcodeGoogleItemUpcDetails = null;
				Logger.log("User Action has been sent!!!!!", 0);
		}		
	}
	
	/**
	 * Free-form speech with the app's prompt; the answer returns under VOICE_ACTIVITY.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voiceTextMessage));
		startActivityForResult(intent, VOICE_ACTIVITY);
	}

	/**
	 * Same recognizer, with its answer returned under VOICE_COMMAND_ACTIVITY.
	 */
	private void startVoiceRecognitionCommandActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say the command...");
		startActivityForResult(intent, VOICE_COMMAND_ACTIVITY);
	}
	
	private void editCatalogItem(ProductCatalogItem selItem) {		

		// The uncategorized and all-items categories are blocked from editing through their own
		// dialogs.
		if (selItem.getCatalogItemID() == ProductCatalogDal.ungroupedCategoryID) { // uncategorized
			showDialog(INFO_EDIT_UNCATEGORIZED_NOT_POSSIBLE);
		} else if (selItem.getCatalogItemID() == ProductCatalogDal.allItemsCategoryID) { // all items
			showDialog(INFO_EDIT_ALLITEMS_NOT_POSSIBLE);
		} else {
			// A web item takes its UPC name and code first, so the list item added from it can be
			// found by that name afterwards.
			if( selItem.isUpcItem() ) {
				selItem.setItemName(selItem.getUpcItemDetails().getUpcName());
				selItem.setUpc(selItem.getUpcItemDetails().getUpcCode());
			}
			
			// An item not yet on the list is added with fromEdit true, so the screen stays open;
			// the details screen then opens for the list item, with the item's parent as aisle.
			if(listObj == null || listObj.getItemByName(selItem.getItemName()) == null)
			{
				try {
					addRemoveItem(selItem, true);
				} catch (NonGoldException e) {
					openGoldMembershipPopup(e.getMessage());
					return;
				}
			}
			
			ListItemObj listItemObj = listObj.getItemByName(selItem.getItemName());
			
			Intent intent = new Intent();
			intent.setClass(SearchScreen.this, ItemDetailsScreen.class);
			Bundle bundle = new Bundle();
			bundle.putLong("listID", listObj.getID());
			bundle.putSerializable("listItemObj", listItemObj);
			bundle.putLong("selectedAisleID", selItem.getParentCatalogItemID());
			intent.putExtras(bundle);						
			startActivity(intent);	
		}
	}
	
	/**
	 * Starts the checkmark history fetch with getCheckMarksInvokeListener as its callback; startup
	 * errors are logged.
	 */
	private void syncReminders() {
		try {
			getCheckmarkHistoryThread = new GetCheckmarkHistoryThread();
			getCheckmarkHistoryThread.invokeListenerFinished(getCheckMarksInvokeListener);
			getCheckmarkHistoryThread.start();			
	    } catch(Exception e){
	    	Logger.log( "SearchScreen.getStoresFromService() error " + e.getMessage(), 1);	
	    	
	    }
	}
	
	/**
	 * Interrupts the history thread and clears its callback, then hides any progress dialog still
	 * showing.
	 */
	private void stopReminders() {
			
			try {
				if(getCheckmarkHistoryThread != null){
					getCheckmarkHistoryThread.interrupt();
					getCheckmarkHistoryThread.invokeListenerFinished(null);
				}	
			} catch (Exception e) {
				Logger.log("SearchScreen.getStoresFromService() error " + e.getMessage(), 1);
			}
			
			hideProgressDialog();		
		}
	
	/**
	 * Adds history item names to hmFrequents, keeping the first entry for each name, and posts a
	 * rebind so results regroup into frequent and other; a null item vector leaves everything
	 * unchanged.
	 */
	InvokeListener getCheckMarksInvokeListener = new InvokeListener() {
		
		@Override
		public void onCallSuccess(long callId, Object response) {			
			try {								
				HistoryItemInfo historyItemInfo = (HistoryItemInfo) response;
				Vector<ItemInfo> hItemInfoVector = historyItemInfo.getMfuItemsVector();	
				
				if(hItemInfoVector == null)
					return;
					
					for (ItemInfo itemInfoHistory : hItemInfoVector) {						
						String name = itemInfoHistory.getName();
						if (!hmFrequents.containsKey(name)) {
							hmFrequents.put (name, itemInfoHistory);
						}
					}
					
					hRefresh.sendEmptyMessage(SearchScreen.rebindTable);					
			}catch(Exception e) {
				Logger.log("SearchScreen.getCheckMarksInvokeListener() error " + e.getMessage(), 1);
			}
		}

		@Override
		public void onCallNotSuccess(long callId, String ErrorMessage) {}

		@Override
		public void onCancel() {}
	};

	@Override
	protected void dispatchGoldSourceFlurryEvent() {		
		
	}
	
	/**
	 * The camera permission comes back as an activity result from the permission activity instead,
	 * so this callback stays empty.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissionStrings, int[] grantResults) {}

	@Override
	protected void dispatchLoginSourceFlurryEvent() {
		
	}
	
}
