package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.DialogLikeActivityListener;
import com.VelleLin.Shopper.listeners.MapStoreHelperListener;
import com.VelleLin.Shopper.listeners.PopupBasicListener;
import com.VelleLin.Shopper.listeners.PopupHiddenAisleListener;
import com.VelleLin.Shopper.managers.DialogLikeActivityHelper;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.managers.ShoppingListManager;
import com.VelleLin.Shopper.managers.helper.CatalogEditItemTouchHelperCallback;
import com.VelleLin.Shopper.managers.helper.ItemClickSupport;
import com.VelleLin.Shopper.managers.helper.ItemTouchHelperAdapter;
import com.VelleLin.Shopper.managers.helper.OnStartDragListener;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.ui.controls.ContextMenuRecyclerView;
import com.VelleLin.Shopper.ui.controls.QuantityControl;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.MapStorePicker;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.Shopper.webservice.GetAdUnitInfoForItemArrayServiceCall;
import com.VelleLin.pdn.PDNNativeAdUnitFeed;
import com.VelleLin.pdn.PDNStoresAisleResultManager;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.enums.PDNAdGraphicalSizeType;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.VelleLin.pdn.common.PDNStores;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.VelleLin.pdn.listeners.PDNGetNativeAdUnitFeedListener;
import com.VelleLin.pdn.listeners.PDNStoresAisleListener;
import com.VelleLin.pdn.ui.PDNAdView;
import com.VelleLin.pdn.ui.PDNStoresAisleOrderActivity;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalog;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;
import com.ValsaRel.common.beans.ProductCategory;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.collections.CategoryImages;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.PDNAdZones;
import com.ValsaRel.common.commonUtils.QuickSorter;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.exception.NonGoldException;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

public class CatalogScreen extends GoldMembershipRegularActivity implements OnStartDragListener
{

	public static final int						INFO_DELETE_UNCATEGORIZED_NOT_POSSIBLE	= 101;
	public static final int						INFO_DELETE_ALL_ITEMS_NOT_POSSIBLE		= 102;
	public static final int						INFO_EDIT_UNCATEGORIZED_NOT_POSSIBLE	= 103;
	public static final int						INFO_EDIT_ALLITEMS_NOT_POSSIBLE			= 104;
	public static final int						ERROR_MULTIPLE_ITEMS_SELECTED			= 105;
	public static final int						ERROR_NO_ITEMS_SELECTED					= 106;
	public static final int						INFO_DELETE_ALL_ITEMS_CONFIRMATION		= 107;
	public static final int						INFO_DELETE_ITEMS_ON_SHARED_LIST		= 108;
	public static final int						INFO_DELETE_FAVORITES_NOT_POSSIBLE		= 109;
	public static final int						INFO_EDIT_FAVORITES_NOT_POSSIBLE		= 110;
	public static final int						DIALOG_SUBSCRIBER_FORBIDDEN				= 111;
	public static final int						DIALOG_CHECKOUT_SHARED_LIST				= 112;
	public static final int						INFO_DELETE_ADD_AISLE_NOT_POSSIBLE		= 113;
	public static final int						INFO_DELETE_ADD_ITEM_NOT_POSSIBLE		= 114;
	public static final int						DIALOG_SUBSCRIBER_FORBIDDEN_ITEM_ON_SHARED_LIST = 115;
	public static final int						INFO_DELETE_DOWNLOAD_A_CUSTOM_AISLE				= 116;
	public static final int						INFO_EDIT_DOWNLOAD_A_CUSTOM_AISLE				= 117;
	public static Activity						activity					= null;
	public static final int						VIEW_NORMAL_MODE			= 0;
	public static final int						VIEW_EDIT_SELECT_MODE		= 1;
	public static final int						VIEW_EDIT_MOVE_MODE			= 2;
	private static final int					VIEW_MODE_NONE				= -1;
	private static final long					DEF_START_CATALOG_BACK		= -200L;
	private static final String					adsOnAislesScreenText		= "Aisles Screen";
	private ListObj								listObj						= null;
	private boolean								isDirty						= false;
	private ProductCatalogItem					currentCatalogItem;
	private RecycleViewAdapter					mRecycleAdapter				= null;
	private ListUpdatedReceiver					listUpdateReceiver			= new ListUpdatedReceiver();
	private Vector<ProductCatalogItem>			checkedItems				= null;
	/**
	 * Static, so the last built row list is shared by every instance of this screen.
	 */
	private static Vector<? extends Object>		listOfObjects				= null;
	private static ProductCatalogItem			productCatalogItemForDelete	= null;
	private int									basePaintFlags				= -99999;
	public int									currentMode					= VIEW_NORMAL_MODE;
	private int									previousMode				= VIEW_MODE_NONE;
	private boolean								showCartCrossedOff			= false;
	private ContextMenuRecyclerView				mRecyclerView;
	protected ProgressDialog					progressDialog;
	private Vector<Parcelable>					backState;
	private RecyclerView.LayoutManager			mLayoutManager;
	// flag that shows if Generic Editor Function was accessed from the stores
	// details screen
	private boolean								isFromStoresDetailsScreen	= false;
	// flag that shows if Generic Editor Function was accessed from a list
	private boolean								isFromListDetailsScreen		= false;
	private ShopLocalStore						shopLocalStore				= null;
	// Variable that handles all actions made on the device back button
	private boolean								deviceBackButtonTapped;
	// Variable that handles all actions made on the back button
	private boolean								backTapped;
	private ShopLocalStore						activeStore					= null;
	private int									storeId						= 0;
	private LinearLayout						adHolderLayout;
	private long								mLastClickTime				= 0;
	
	private static final String					LIST_STATE_KEY				= "list_state_key";
	private Parcelable							mListState;
	private static final int                   GET_SAVED_ORDERS_PERMISSION_REQUEST_CODE 			= 125;
	protected static final int					GET_AISLE_ORDER_REQUEST_ID 			= 122;
	private static final int					SELECT_STORE_REQUEST 				= 123;
	protected static final int					GET_GOLD_FROM_AISLE_ORDER_REQUEST_ID = 124;
	
	private Handler								uiHandler;

	/**
	 * Ad view
	 */
	private PDNAdView							adView										= null;
	private ArrayList<PDNNativeAdUnitFeed>		targetedAdsRequestArray		= new ArrayList<PDNNativeAdUnitFeed>();
	private ArrayList<PDNAdUnit>				targetedAds					= new ArrayList<PDNAdUnit>();
	private static final String					CURRENT_MODE_KEY			= "current_mode";
	private GetAdUnitInfoForItemArrayServiceCall getAdUnitInfoForItemArrayServiceCall;

	CatalogEditItemTouchHelperCallback callback;

	private boolean								isFromHiddenItemsRow;

	private Vector<ProductCatalogItem>			productList					= null;

	protected static final int					HANDLER_SHOW_AD_BY_ID		= 94;
	protected static final int					HANDLER_SHOW_SMALL_AD		= 95;
	private Vector<ProductCatalogItemOrder>		listOfOrder;
	public static final int						saveListPosition			= 96;
	public static final int						showDeleteNotPossible		= 97;
	public static final int						refreshFromDatabase			= 98;
	public static final int						refreshTable				= 99;
	private static final int                   	showServerErrorDialog		= 88;
	private static final int					hideProgressDialog			= 89;
	public static final int						showHiddenAislesGoldMembershipPopup = 90;
	private static final int					showNoMappingMatchesPopup	= 91;
	public static final int						showDeleteNotPossibleItemOnSharedList = 92;
	public static final int 					hideShowAisle 				= 93;
	
	/**
	 * Keyed by the aisle item itself, so lookups depend on that class's equals and hashCode.
	 */
	private Hashtable<ProductCatalogItem, Integer>		numberOfHidenItems	= new Hashtable<ProductCatalogItem, Integer>();
	private boolean isFromItemHeader;
	private long tappedAisleId;
	private View											searchFieldLayout	= null;
	private EditText										searchField			= null;
	private ImageButton										searchCreateButton	= null;
	private String											newItemName			= "";
	private InfoPopupManager								firstTimepopup 		= null;
	private InfoPopupManager								hideAislePopup 		= null;
	public boolean 											isHiddenAisleChecked;

	public ProductCatalogItem 								productCatalogItemToHide;
	/**
	 * Scroll positions are keyed by the parent aisle id, with 0 for the root.
	 */
	private HashMap<Long, ListPosition>						hmListPositions 	= new HashMap<Long, ListPosition>();
	private boolean 										swipeActivated;
	private String 											hash 				= UUID.randomUUID().toString();
	private MapStorePicker									mapStorePicker = null;
	private StoreUpdatedReceiver	storeUpdatedReceiver	= new StoreUpdatedReceiver();
	private DialogLikeActivityHelper dialogLikeActivityHelper = null;
	private ItemTouchHelper mItemTouchHelper;
	private ArrayList<ProductCategory> listOfItemsToRearange = null;
	private long		catalogItemId;

	final Handler handler = new Handler();

	PopupBasicListener													popupDismissListener = new PopupBasicListener()
			{

				@Override
				public void onDismissed()
				{
					firstTimepopup = null;
				}
			};
			
	PopupHiddenAisleListener setPopupHiddenAisleListener = new PopupHiddenAisleListener()
			{

				@Override
				public void doHideAisle()
				{
					FlurryAgent.onEvent("DO_HIDE_AISLE_FROM_POPUP");
					doHideAisleACtion(true);
					hideAislePopup = null;
					
				}

				@Override
				public void doNotHideAisle()
				{
					FlurryAgent.onEvent("DISMISS_HIDE_AISLE_FROM_POPUP");
					doHideAisleACtion(false);
					hideAislePopup = null;
					
				}
				
			};
			
	Handler handlerMainThread = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_SHOW_SMALL_AD:
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Created during activity construction, so these messages run on the main thread.
	 */
	Handler hRefresh = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case refreshFromDatabase:
					getListOfOrder(false);
					bindDataSource();
					updateLayoutState();
					break;
				case refreshTable:
					mRecycleAdapter.notifyDataSetChanged();
					break;
				case showDeleteNotPossible:
					showDialog(DIALOG_SUBSCRIBER_FORBIDDEN);
					break;
				case showServerErrorDialog:
					showServerErrorDialog();
					break;
				case hideProgressDialog:
					hideProgressDialog();
					break;
				case showHiddenAislesGoldMembershipPopup:
					openGoldMembershipPopup(getResources().getString(R.string.hideShowAislesPopup));
					break;
				case showNoMappingMatchesPopup:
					showNoMappingMatchesPopup();
					break;
				case showDeleteNotPossibleItemOnSharedList:
					showDialog(DIALOG_SUBSCRIBER_FORBIDDEN_ITEM_ON_SHARED_LIST);
					break;
				case hideShowAisle:
					doHideAisleACtion(true);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		activity = this;
		listObj = DB2Dal.getCurrentList();
		setContentView(R.layout.list_items_catalog_screen);
		
		uiHandler = new Handler();

		bindControls();
		// get parameters
		Intent screen = getIntent();
		if (screen != null)
		{
			Bundle args = screen.getExtras();
			if (args != null)
			{
				isFromStoresDetailsScreen = args.getBoolean("isFromStoresDetailsScreen");
				isFromListDetailsScreen = args.getBoolean("isFromListDetailsScreen");
				shopLocalStore = (ShopLocalStore) args.getSerializable("ShopLocalStore");
				isFromHiddenItemsRow = args.getBoolean("isFromHiddenItemsRow", false);
				isFromItemHeader = args.getBoolean("isFromItemHeader", false);
				tappedAisleId = args.getLong("tappedAisleId", -199L);
				listOfItemsToRearange = (ArrayList<ProductCategory>) args.getSerializable("aislesToReorder");
				
			}
		}

		numberOfHidenItems.clear();
		// A store passed from the store or list details screen wins. Otherwise the list's store is
		// used, unless the passed store is the default store. Both details screens must pass a
		// non-null ShopLocalStore.
		if (isFromStoresDetailsScreen || isFromListDetailsScreen)
		{
			storeId = shopLocalStore.getId();
			activeStore = shopLocalStore;
		}
		else if (shopLocalStore == null || !shopLocalStore.isDefaultStore())
		{
			// get active store from list details
			storeId = listObj.getStore().getId();
			shopLocalStore = ShopDal.getShopByID(storeId);
			activeStore = listObj.getStore();
		}
		else
		{
			storeId = shopLocalStore.getId();
			activeStore = shopLocalStore;
		}

		mRecyclerView = (ContextMenuRecyclerView) findViewById(R.id.catalogRecycleView);
		 
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(2);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setHasFixedSize(true);

		backState = new Vector<Parcelable>();
		getListOfOrder(false);
		registerListeners();
		registerReciver();
		bindDataSource();

		showBottomMenu(false);
		if (!isFromStoresDetailsScreen && !isFromListDetailsScreen)
		{
			showInfoAlert();
		}
		else
		{
			showInfoAlertFromStores();
		}
		
		// Any of these entry points opens the screen directly in move mode.
		if (isFromStoresDetailsScreen || isFromHiddenItemsRow || isFromListDetailsScreen || isFromItemHeader)
		{
			// start edit from store
			currentMode = VIEW_EDIT_MOVE_MODE;
		}

		updateLayoutState();
		if (currentMode == VIEW_EDIT_MOVE_MODE)
		{
			updateNonVisibleCount();
		}
		
		scrollOnLongTappedAisleFromLOI();
		
		initScrollListener();
		clearInitialKeyboard();
		registerReceiver();
		
		
	}
	
	/**
	 * Remembers the mode being left so restorePreviousViewMode can return to it.
	 */
	private void setCurrentViewMode(int currentViewMode)
	{
		this.previousMode = currentMode;
		this.currentMode = currentViewMode;
	}

	private void restorePreviousViewMode()
	{
		if (previousMode != VIEW_MODE_NONE)
		{
			currentMode = previousMode;
		}
		else
		{
			currentMode = VIEW_NORMAL_MODE;
		}
		
		previousMode = VIEW_MODE_NONE;
		updateLayoutState();
	}

	private void clearInitialKeyboard() {
		this.getWindow().setSoftInputMode(
					   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void scrollOnLongTappedAisleFromLOI() {
		final View view = findViewById(R.id.mainLayout);
		// Posted so the rows are laid out before scrolling to the long-tapped aisle.
		view.post(new Runnable( )
		{

			@Override
			public void run() {
				if (isFromItemHeader)
				{
					scrollOnPosition();
				}
			}
			
		});
		
	}

	private void scrollOnPosition()
	{
		Vector<ProductCatalogItem> productCatalogItemsList = getItemsForSource(listOfOrder);
		for (int i = 0; i < productCatalogItemsList.size(); i++)
		{
			ProductCatalogItem productCatalogItem = productCatalogItemsList.elementAt(i);
			if (productCatalogItem.getCatalogItemID() == tappedAisleId)
			{
				// The +2 offset accounts for rows added above the aisle list, so the tapped aisle
				// scrolls into view.
				mRecyclerView.smoothScrollToPosition(i + 2);
				break;
			}
		}
	}
	
/*----------------------helper methods----------------------
*/
	private int getNumberOFHiddenItemsCurrentList()
	{
		// Counts current-list items whose root aisle is hidden. Aisle rows in the list are
		// skipped.
		ProductCatalogItem productCatalogItem;
		int counter = 0;
		
		Vector listItems = listObj.getListItems();
		for(int i = 0; i< listItems.size(); i++)
		{
			if(listItems.elementAt(i) instanceof ListItemObj)
			{
				ListItemObj listItem = (ListItemObj) listItems.elementAt(i);
				productCatalogItem = ProductCatalogDal.findItemByID(listItem.getProductCatalogID());
				if (!productCatalogItem.getIsSection())
				{
					productCatalogItem = ProductCatalogDal.getRootAisleForCatalogID(productCatalogItem);
					if (productCatalogItem.getIsInvisible())
					{
						counter++;
					}
				}
			} 
		}
		return counter;
	}

	public int getCurrentMode()
	{
		return currentMode;
	}

	/**
	 * Reloads the stored aisle order for storeId. It works on a clone so that pruning below never
	 * changes the vector the DAL returned.
	 */
	private void getListOfOrder(boolean applyDefault)
	{
		listOfOrder = (Vector<ProductCatalogItemOrder>) ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(storeId).clone();
		
		// With a re-arrange list present, and unless applyDefault is set, orders not named in that
		// list are removed. Every named aisle gets its position id from its place among the
		// non-dummy orders.
		if(listOfItemsToRearange != null && listOfItemsToRearange.size() > 0 && !applyDefault){
			int index = 0;
			Iterator<ProductCatalogItemOrder> orderIterator = listOfOrder.iterator();
			while(orderIterator.hasNext()){
				ProductCatalogItemOrder order = orderIterator.next();
				if(ProductCatalog.isDummyAisle(order.getCatalogItemID())){
					continue;
				}
				
				boolean aisleFoundInRearrange = false;
				for(ProductCategory item : listOfItemsToRearange){
					if(item.getProductCategoryID() == order.getCatalogItemID()){
						item.setItemPositionId(index);//normalize order, remove the empty spaces
						aisleFoundInRearrange = true;
						break;
					}
				}
				
				if(!aisleFoundInRearrange){
					orderIterator.remove();//if it is not specified in the re-arrange list, is not in the current catalog
				}
				
				// The index grows for removed orders too, only not for dummy aisles. Example:
				// orders [A, dummy, B, C] with only A and C in the re-arrange list give A→0 and
				// C→2, and B is removed.
				index++;
			}
		}
	}

	/**
	 * The mode saved in the intent by reallyAddNewAisle is applied once and then removed, so a
	 * later resume does not reapply it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
		if (bundle != null && bundle.containsKey(CURRENT_MODE_KEY))
		{
			currentMode = bundle.getInt(CURRENT_MODE_KEY);
			getIntent().removeExtra(CURRENT_MODE_KEY);
		}

		// Resetting the double-tap guard lets the first edit tap after returning from another
		// screen go through.
		mLastClickTime = 0;
		Vector<ProductCatalogItemOrder> orderNewList =
				ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(storeId);
		// When the stored order differs from the database in length or in any field, the local
		// order is reloaded and the database list is written back for this store.
		boolean isDifferentLists = (false == (listOfOrder.size() == orderNewList.size()));
		if (!isDifferentLists)
		{
			for (int i = 0; i < listOfOrder.size(); ++i)
			{
				ProductCatalogItemOrder curentOrder = listOfOrder.elementAt(i);
				ProductCatalogItemOrder nextOrder = orderNewList.elementAt(i);

				if ((curentOrder.getCatalogItemID() != nextOrder.getCatalogItemID())
						|| (curentOrder.getOrderNumber() != nextOrder.getOrderNumber())
						|| (curentOrder.getProductCatalogOrderID() != nextOrder.getProductCatalogOrderID())
						|| (curentOrder.getStoreID() != nextOrder.getStoreID()))
				{
					isDifferentLists = true;
					
					getListOfOrder(false);
					
					Vector<ProductCatalogItemOrder> productCatalogOrderList =
							(Vector<ProductCatalogItemOrder>) ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(storeId).clone();
					
					ProductCatalogOrderDal.insertProductCatalogOrderList(productCatalogOrderList, storeId);
					break;
				}
			}
		}
		else
		{
			getListOfOrder(false);
			
			Vector<ProductCatalogItemOrder> productCatalogOrderList =
					(Vector<ProductCatalogItemOrder>) ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(storeId).clone();
			
			ProductCatalogOrderDal.insertProductCatalogOrderList(productCatalogOrderList, storeId);
		}

		if (!isDifferentLists)
		{
			getListOfOrder(false);
		}
		
		updateLayoutState();
		
		if (!isDifferentLists)
		{
			getListOfOrder(false);
		}

		if (currentMode == VIEW_EDIT_MOVE_MODE)
		{
			updateLayoutState();
		}
		
		//restore list position 
		if (mListState != null) 
		{
			// Restores the scroll position captured in onSaveInstanceState.
			mLayoutManager.onRestoreInstanceState(mListState);
		}

		if (null != adView)
		{
			adView.start();
			showAd();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		setShowItemsCrossed();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (null != adView)
		{
			adView.stop();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		destroyReciver();
		if (mapStorePicker != null) mapStorePicker.unregisterReceiver();
		mapStorePicker = null;
		sendUpdateListEvent();
		destroyReceiver();
	}
	
	/**************************************************************************
	 * onSaveInstanceState
	 **************************************************************************/
	@Override
	protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		
		// save list's position
		mListState = mLayoutManager.onSaveInstanceState();
		state.putParcelable(LIST_STATE_KEY, mListState);
	}
	
	/**
	 * A selected store id of 0 means none was picked. Picking the list's current store changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == GET_AISLE_ORDER_REQUEST_ID)
		{
			PDNStoresAisleResultManager.getInstance().removeListener(pdnStoresAisleListener);
			if (resultCode == RESULT_OK)
			{
				if (ShopperUtilities.isStoresAisleOrderFunctionalityAllowed())
				{
					Bundle b = data.getExtras();
					FlurryAgent.onEvent("AISLE_ORDER_SELECTED");
					if (b != null && b.containsKey("output_store_aisles_parameter") && activeStore != null)
					{
						Serializable serializable = b.getSerializable("output_store_aisles_parameter");
						if (serializable != null && serializable instanceof ArrayList<?>)
						{
							ArrayList outputCategories = (ArrayList) serializable;
							activeStore.updateAisleOrder(outputCategories);
							refreshTableAfterAisleOrderChange();
						}
					}
				}
				else
				{
					openGoldMembershipPopup(getResources().getString(R.string.sharedAisleOrdersPopup));
				}
			}
			else
			{
				FlurryAgent.onEvent("AISLE_ORDER_CANCELED");
			}
		}
		else if (requestCode == SELECT_STORE_REQUEST)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				long selectedStoreId = data.getLongExtra("storeId", 0);
				if (selectedStoreId != 0 && listObj != null && selectedStoreId != listObj.getStore().getId())
				{
					FlurryAgent.onEvent("SET_STORE_TO_LIST");
					DB2Dal.setStoreToList(listObj.getID(), selectedStoreId);
					refreshActiveListAndActiveStore();
				}
			}
		}
		else if (requestCode == GET_GOLD_FROM_AISLE_ORDER_REQUEST_ID)
		{
			if (null != dialogLikeActivityHelper)
			{
				dialogLikeActivityHelper.onFinished();
				dialogLikeActivityHelper = null;
			}
		}
		else if (requestCode == GET_SAVED_ORDERS_PERMISSION_REQUEST_CODE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				showStoresAisleOrder();
			}
		}
		
	}

	/**
	 * If the list can no longer be loaded, the current list and store are kept.
	 */
	private void refreshActiveListAndActiveStore()
	{
		ListObj updatedList = DB2Dal.getListByID(listObj.getID());
		if (updatedList != null)
		{
			listObj = updatedList;
			activeStore = updatedList.getStore();
			shopLocalStore = activeStore;
			storeId = activeStore.getId();
			refreshTableAfterAisleOrderChange();
		}
	}
	
	private void refreshTableAfterAisleOrderChange()
	{
		// Posted so labels and data refresh after the current layout pass.
		mRecyclerView.post(new Runnable()
		{

			@Override
			public void run()
			{
				setLabelText();
				hRefresh.sendEmptyMessage(refreshFromDatabase);
			}
		});
	}
	
	private boolean showInfoAlert()
	{
		boolean showInfo = SettingsDal.isShowBrowseItemsInfoNeed();
		if ((showInfo) && (!isFinishing()))
		{
			firstTimepopup = new InfoPopupManager();
			firstTimepopup.popupInit(this, 5,
					getResources().getString(R.string.browseByAisleInfoTitle),
					getResources().getString(R.string.browseByAisleInfo));
			firstTimepopup.setHandler(uiHandler);
			firstTimepopup.popupShow();
			firstTimepopup.setPopupBasicListener(popupDismissListener);
		}
		return true;
	}
	
	/**
	 * Returns true only when the popup was shown. The caller then lets the popup decide.
	 */
	private boolean showHiddenAisleInfoAlert()
	{
		boolean showInfo = SettingsDal.isShowHiddenAisleInfoNeed();
		if ((showInfo) && (!isFinishing()))
		{
			hideAislePopup = new InfoPopupManager();
			hideAislePopup.popupInit(this, 10,
									getResources().getString(R.string.hiddenAisleInfoText));
			
			setPopupHiddenAisleListener(hideAislePopup);
			hideAislePopup.popupShow();
			
		}
		return showInfo;
	}

	public void setPopupHiddenAisleListener(InfoPopupManager infoPopupManager)
	{
		infoPopupManager.setPopupHiddenAisleListener(setPopupHiddenAisleListener);
	}
	
	/**
	 * Falls back to the store name when the retailer name is empty.
	 */
	private boolean showInfoAlertFromStores() 
	{
		boolean showInfo = (SettingsDal.isShowRearrangeAisleInfoNeed());
		if ((showInfo) && (!isFinishing())) {
			String storeName = shopLocalStore.getRetailerName();
			if (storeName == null || storeName.equals("") || storeName.length() == 0) {
				storeName = shopLocalStore.getStoreName();
			}
			
			InfoPopupManager firstTimepopup = 
					new InfoPopupManager();
			
			
			firstTimepopup.popupInit(this, 5,
					getResources().getString(R.string.rearrangeAisleInfoTitle),
					String.format(getResources().getString(R.string.catalogHeader),
								  storeName));
			firstTimepopup.setHandler(uiHandler);
			firstTimepopup.popupShow();
		}
		return  showInfo;
	}

	private void sendUpdateListEvent()
	{
		// The list-changed event is sent only if something on this screen changed the list.
		if (isDirty)
		{
			if (listObj != null)
			{
				ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(listObj.getID()),
						this);
			}
		}
	}
	
	private void setShowItemsCrossed()
	{
		showCartCrossedOff = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showCardsCrossed", true);
	}

	/**
	 * Each mode reloads the order and rebuilds the rows, then strips the fixed rows that mode does
	 * not show. The row removals must come after setDataSource, which recreates those rows.
	 */
	public void updateLayoutState()
	{
		switch (currentMode)
		{
			// Select mode keeps only real aisles and items, because none of the fixed rows can be
			// selected or deleted.
			case VIEW_EDIT_SELECT_MODE:
				showEditSelectLayout();
				getListOfOrder(false);
				setDataSource(false);
				removeAddAisleCategory();
				removeAddItemCategory();
				removeFavoritesCategory();
				removeEmptyCategory();
				removeDownloadCustomAisleCategory();
				removeAllCategory();
				break;
			// Move mode keeps the header row and Choose Aisle Order. It also keeps the blank row
			// unless the screen was opened from an item header.
			case VIEW_EDIT_MOVE_MODE:
				showMoveSelectLayout();
				getListOfOrder(false);
				setDataSource(false);
				removeAddAisleCategory();
				
				if (isFromItemHeader)
				{
					removeEmptyCategory();
					removeDownloadCustomAisleCategory();
				}
				
				removeFavoritesCategory();
				removeAllCategory();
				break;
			case VIEW_NORMAL_MODE:
			default:
				showNormalLayout();
				getListOfOrder(false);
				setDataSource(false);
				break;

		}
		
		updateRecycleViewTouchHelper();
	}

	private void removeAllCategory()
	{
		// The fixed rows exist only at the root, so inside an aisle there is nothing to remove.
		if(currentCatalogItem != null)
			return;
		
		mRecycleAdapter.removeAllCategory();
	}

	private void addAllCategory()
	{
		if(currentCatalogItem != null)
			return;
		
		String label = getResources().getString(R.string.allItemsPcLabel);//This is not placed on the first row
		ProductCatalogItem productCatalogItem = new ProductCatalogItem();
		productCatalogItem.setIsSection(true);
		productCatalogItem.setItemName(label);
		productCatalogItem.setParentCatalogItemID(0);
		productCatalogItem.setCatalogItemID(-99L);
		productCatalogItem.setIsDefaultCategory(true);
		mRecycleAdapter.insertAtIndex(1, productCatalogItem);
	}
	
	private void removeDownloadCustomAisleCategory(){
		if(currentCatalogItem != null)
			return;
		
		mRecycleAdapter.removeDownloadCustomAisle();
	}
	
	private void removeFavoritesCategory()
	{
		if(currentCatalogItem != null)
			return;
		
		mRecycleAdapter.removeFavoritesCategory();
	}
	
	private void removeEmptyCategory()
	{
		if(currentCatalogItem != null)
			return;
		
		mRecycleAdapter.removeEmptyCategory();
	}

	private void removeAddAisleCategory()
	{
		if(currentCatalogItem != null)
			return;
		
		mRecycleAdapter.removeAddAisleCategory();
	}
	
	private void removeAddItemCategory()
	{
		if (currentCatalogItem == null)
			return;
		
		mRecycleAdapter.removeAddItemCategory();
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog userAction = null;
		switch (id)
		{
			case INFO_DELETE_ADD_AISLE_NOT_POSSIBLE:
				userAction = getAlertDialog(getResources().getString(R.string.errorDeleteAddAisle));
				break;
			case INFO_DELETE_ADD_ITEM_NOT_POSSIBLE:
				userAction = getAlertDialog(getResources().getString(R.string.errorDeleteAddItem));
				break;
			case INFO_DELETE_UNCATEGORIZED_NOT_POSSIBLE:
				userAction = getAlertDialog(getResources().getString(R.string.errorDeleteUncategorized));
				break;
			case INFO_DELETE_ALL_ITEMS_NOT_POSSIBLE:
				userAction = getAlertDialog(getResources().getString(R.string.errorDeleteAllItems));
				break;
			case INFO_EDIT_UNCATEGORIZED_NOT_POSSIBLE:
				userAction = getAlertDialog(getResources().getString(R.string.errorEditingUncategorized));
				break;
			case INFO_EDIT_ALLITEMS_NOT_POSSIBLE:
				userAction = getAlertDialog(getResources().getString(R.string.errorEditingAllItems));
				break;
			case ERROR_MULTIPLE_ITEMS_SELECTED:
				userAction = getAlertDialog(getResources().getString(R.string.errorMultipleItemsSelected));
				break;
			case ERROR_NO_ITEMS_SELECTED:
				userAction = getAlertDialog(getResources().getString(R.string.errorNoItemsSelected));
				break;
			case INFO_DELETE_FAVORITES_NOT_POSSIBLE:
				userAction = getAlertDialog(getResources().getString(R.string.errorDeleteFavorites));
				break;
			case INFO_EDIT_FAVORITES_NOT_POSSIBLE:
				userAction = getAlertDialog(getResources().getString(R.string.errorEditingFavorites));
				break;
			case INFO_DELETE_ITEMS_ON_SHARED_LIST:
				userAction = getAlertDialog(getResources().getString(R.string.errorDeleteItemFromSharedList));
				break;
			case INFO_DELETE_ALL_ITEMS_CONFIRMATION:
				userAction = getDeleteConfirmationDialog();
				break;
			case DIALOG_CHECKOUT_SHARED_LIST:
				userAction = getAlertDialog(getResources().getString(R.string.errorSubscribedList));
				break;
			case DIALOG_SUBSCRIBER_FORBIDDEN:
				userAction = getAlertDialog(getResources().getString(R.string.errorSubscribedList),
						getResources().getString(R.string.errorCantDeleteItemsSubscribedListAlertTitle));
				break;
			case DIALOG_SUBSCRIBER_FORBIDDEN_ITEM_ON_SHARED_LIST:
				userAction = getAlertDialog(getResources().getString(R.string.errorCantDeleteAisleWithItemOnSubscribedListMessage),
						getResources().getString(R.string.errorCantDeleteItemsSubscribedListAlertTitle));
				break;
				
		}
		return userAction;
	}

	private Dialog getAlertDialog(final String message)
	{
		return getAlertDialog(message, "");
	}

	private Dialog getAlertDialog(final String message, String title)
	{
		return ShopperUtilities.getAlertDialog(this, message, title);
	}

	private void showBottomMenu(boolean doShow)
	{
		LinearLayout menuHolder;
		LinearLayout navigationMenu;
		menuHolder = (LinearLayout) findViewById(R.id.adControlLayout);
		navigationMenu = (LinearLayout) findViewById(R.id.NavigationMenu);

		if (doShow)
		{
			navigationMenu.setVisibility(View.VISIBLE);
		}
		else
		{
			navigationMenu.setVisibility(View.GONE);
		}

	}

	/**************************************************************************
	 * populateMenu
	 **************************************************************************/
	private void populateMenu(Menu menu)
	{
		if (!(isFromStoresDetailsScreen && isFromHiddenItemsRow && isFromListDetailsScreen && isFromItemHeader))
		{
			MenuItem addNew = menu.add(0, 0, 0, getResources().getString(R.string.menuItemAdd));
			addNew.setAlphabeticShortcut('a');
			addNew.setIcon(getResources().getDrawable(R.drawable.menu_add));
		}

		/*
		 * Show the aisle order option only at the root and outside move mode
		 */
		if (currentCatalogItem == null && currentMode != VIEW_EDIT_MOVE_MODE
				&& !(isFromStoresDetailsScreen && isFromHiddenItemsRow && isFromListDetailsScreen && isFromItemHeader))
		{
			// aisle order
			MenuItem editChooser = menu.add(1, 1, 1, getResources().getString(R.string.menuItemAisleOrder));
			editChooser.setAlphabeticShortcut('e');
			editChooser.setIcon(getResources().getDrawable(R.drawable.menu_aisle_order));
		}

		if (!(isFromStoresDetailsScreen && isFromHiddenItemsRow && isFromListDetailsScreen && isFromItemHeader))
		{
			// delete
			MenuItem deleteChooser = menu.add(2, 2, 2, getResources().getString(R.string.menuItemDelete));
			deleteChooser.setAlphabeticShortcut('d');
			deleteChooser.setIcon(getResources().getDrawable(R.drawable.menu_delete));
		}

		// home
		MenuItem home = menu.add(4, 4, 4, getResources().getString(R.string.menuItemHome));
		home.setAlphabeticShortcut('h');
		home.setIcon(getResources().getDrawable(R.drawable.menu_home));
		// contact support
		MenuItem ccs = menu.add(5, 5, 5, getResources().getString(R.string.menuItemCss));
		ccs.setAlphabeticShortcut('c');
		ccs.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
		// info
		MenuItem info = menu.add(6, 6, 6, getResources().getString(R.string.menuItemInfo));
		info.setAlphabeticShortcut('i');
		info.setIcon(getResources().getDrawable(R.drawable.menu_info));
	}

	private void showInfo()
	{
		if (!isFinishing())
		{
			String message = "";

			if (isInRootPosition())
			{
				message = getResources().getString(R.string.info_catalog_screen);
			}
			else
			{
				message = getResources().getString(R.string.info_items_screen);
			}
			if (isFromStoresDetailsScreen || isFromListDetailsScreen)
			{
				String infoMessage = getResources().getString(R.string.catalogHeader);
				message = String.format(infoMessage, shopLocalStore.getRetailerName());
			}
			InfoPopupManager infoManager = new InfoPopupManager();
			infoManager.popupInit(this, 1, message);
			infoManager.popupShow();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		// The menu is rebuilt each time it opens because its entries depend on mode and level.
		menu.clear();
		populateMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**************************************************************************
	 * onOptionsItemSelected
	 **************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Ids 0 to 6 match the entries added in populateMenu.
	 */
	public boolean applyMenuChoice(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				if (isInRootPosition())
				{
					addNewAisle();
				}
				else
				{
					FlurryAgent.onEvent("ADD_NEW_ITEM_IN_CATALOG");
					addNewCatalogItem();
				}
				return true;
			case 1:
				FlurryAgent.onEvent("CATALOG_SCREEN_EDIT_MODE_FROM_OPTIONS_MENU");
				currentMode = VIEW_EDIT_MOVE_MODE;
				updateLayoutState();
				updateNonVisibleCount();
				return true;
			case 2:
				FlurryAgent.onEvent("DELETE_MORE_FROM_OPTIONS_MENU");
				checkedItems = new Vector<ProductCatalogItem>();
				// When the screen was opened already in move mode, delete mode remembers move
				// mode. Finishing the delete then returns there instead of to normal mode.
				if (isFromStoresDetailsScreen || isFromHiddenItemsRow || isFromListDetailsScreen || isFromItemHeader)
				{
					setCurrentViewMode(VIEW_EDIT_SELECT_MODE);
				}
				else
				{
					currentMode = VIEW_EDIT_SELECT_MODE;
				}

				updateLayoutState();
				return true;
			case 4:
				FlurryAgent.onEvent("GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU");
				showHomeScreen();
				return true;
			case 5:
				FlurryAgent.onEvent("CCS_FROM_CATALOG_SCREEN");
				Intent contactScreenIntent = new Intent();
				contactScreenIntent.setClass(CatalogScreen.this, ContactSupportMockActivity.class);
				startActivity(contactScreenIntent);
				return true;
			case 6:
				FlurryAgent.onEvent("INFO_FROM_CATALOG_SCREEN");
				showInfo();
				return true;
			default:
				return false;
		}

	}
	
	/**
	 * Rebuilt from the adapter rows. Only hidden aisles get an entry.
	 */
	private void updateNonVisibleCount()
	{
		numberOfHidenItems.clear();
		if (mRecycleAdapter != null)
		{
			for(int i = 0; i < mRecycleAdapter.getItemCount(); i++){
				ProductCatalogItem currentItem = (ProductCatalogItem)mRecycleAdapter.getItem(i);
				updateNonVisibleCountForItem(currentItem);
			}
			
		}
	}

	private void updateNonVisibleCountForItem(ProductCatalogItem currentItem)
	{
		if (currentItem != null && currentItem.getIsInvisible())
		{
			if (numberOfHidenItems.containsKey(currentItem))
			{
				numberOfHidenItems.remove(currentItem);
			}
			
			int nrItems = getNumebrOfHiddenItmesFromCurrentList(currentItem);
			numberOfHidenItems.put(currentItem, nrItems); 
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (view.getId() == mRecyclerView.getId())
		{
			ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) menuInfo;
			ProductCatalogItem objItem =  (ProductCatalogItem) mRecycleAdapter.getItem(info.position);

			// Fixed rows with negative ids get no context menu. Uncategorized rows get no edit or
			// delete entries.
			if(objItem == null || objItem.getCatalogItemID() < 0)
				return;

			menu.setHeaderTitle(objItem.getItemName());

			if (objItem.getIsSection())
			{
				menu.add(0, 0, 0, getResources().getString(R.string.menuOpenAisle));
				if (!objItem.getIsUncategorized())
				{
					menu.add(0, 1, 1, getResources().getString(R.string.menuEditAisle));
					menu.add(0, 2, 2, getResources().getString(R.string.menuDeleteAisle));
				}
			}
			else
			{
				if (!objItem.getIsUncategorized())
				{
					menu.add(0, 1, 1, getResources().getString(R.string.menuEditItem));
					menu.add(0, 2, 2, getResources().getString(R.string.menuDeleteItem));
				}
			}
			menu.add(0, 3, 3, getResources().getString(R.string.menuDeleteMore));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();
		int itemId = item.getItemId();
		ProductCatalogItem selectedItem = (ProductCatalogItem) mRecycleAdapter.getItem(info.position);
		if (selectedItem == null)
		{
			return true;
		}
		switch (itemId)
		{
			case 0:
				selectItem(selectedItem, null);
				break;
			case 1:
				/*
				 * Edit item here
				 */
				editCatalogItem(selectedItem);
				break;
			case 2:
				/*
				 * Delete category item here
				 */
				if (checkDeleteStatusAndShowNotification(selectedItem))
					deleteCatalogItem(selectedItem);
				break;
			case 3:
				// delete more
				checkedItems = new Vector<ProductCatalogItem>();
				currentMode = VIEW_EDIT_SELECT_MODE;
				updateLayoutState();
				break;
		}
		return true;
	}

	private void showHomeScreen()
	{
		try
		{
			Intent homeScreen = new Intent();
			homeScreen.setClass(this, HomeScreen.class);
			homeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeScreen);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showFavoritesScreen()
	{
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser())
		{
			FlurryAgent.onEvent("GO_TO_FAVORITES_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, FavoriteScreen.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromCatalogScreen", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else
		{
			openGoldMembershipPopup(getResources().getString(R.string.favoriteItemsPopup));
		}
	}

	/**
	 * The text says "items" when at least one selected row is not an aisle. Otherwise it uses the
	 * aisle text.
	 */
	private Dialog getDeleteConfirmationDialog()
	{
		String message;
		boolean atLeastOneItem = false;
		for (int index = 0; index < checkedItems.size(); index++)
		{
			ProductCatalogItem temp;
			try
			{

				temp = checkedItems.elementAt(index);
				if (!temp.getIsSection())
				{
					atLeastOneItem = true;
					break;
				}

			}
			catch (Exception e)
			{
				Logger.log("CatalogScreen.getDeleteConfirmationDialog() exception" +
						e.getMessage(), 1);
			}

		}
		if (atLeastOneItem)
		{
			message = getResources().getString(R.string.deletingItemInfoMessage);
		}
		else
		{
			message = getResources().getString(R.string.deletingAisleInfoMessage);
		}

		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);

		TextView dialogText = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		dialogText.setText(message);
		dialogTitle.setText("");

		Button leftButton = (Button) dialog.findViewById(R.id.left_button);
		Button rightButton = (Button) dialog.findViewById(R.id.right_button);

		leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
		leftButton.setText(getResources().getString(R.string.stringNo));
		rightButton.setText(getResources().getString(R.string.stringYes));

		leftButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
				// showDialog caches dialogs by id. Removing it makes the next showDialog rebuild
				// the text from the current selection.
				removeDialog(INFO_DELETE_ALL_ITEMS_CONFIRMATION);
			}
		});

		rightButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				deleteSelected();
				removeDialog(INFO_DELETE_ALL_ITEMS_CONFIRMATION);
			}
		});

		return dialog;
	}

	/**
	 * Deletes every checked row from the catalog and the adapter. Each row is tried on its own, so
	 * one failure does not stop the rest.
	 */
	private void deleteSelected()
	{
		isDirty = true;
		for (int index = 0; index < checkedItems.size(); index++)
		{
			ProductCatalogItem ci;
			try
			{
				ci = checkedItems.elementAt(index);
				if(ci.getIsSection())
				{
					ProductCatalogDal.deleteCategoryItem(ci, listObj.getID());
					mRecycleAdapter.remove(ci);
				} 
				else
				{
					ProductCatalogDal.deleteCategoryItem(ci, listObj.getID());
					mRecycleAdapter.remove(ci);
				} 
			}
			catch (Exception e)
			{
				Logger.log("CatalogScreen.deleteSelected() exception" +
						e.getMessage(), 1);
			}
		}

		// -1 as the list id means every list. ListUpdatedReceiver refreshes for -1 or for its own
		// list's id.
		ApplicationManager.getApplicationManager().postGlobalEvent(
				445123066755120223L,
				0, 0, new Long(-1), this);

		checkedItems = null;
		// Returns to the mode saved by setCurrentViewMode, or to normal mode if none was saved.
		restorePreviousViewMode();
	}

	private void showEditSelectLayout()
	{
		if (callback != null)
		{
			callback.setIsInEditMode(false);
		}
		ImageButton editButton = (ImageButton) findViewById(R.id.editButton);
		editButton.setImageDrawable(getResources().getDrawable(R.drawable.checkmark_icon));

		ImageButton addButton = (ImageButton) findViewById(R.id.BackButton);
		addButton.setImageDrawable(getResources().getDrawable(com.VelleLin.pdn.R.drawable.back_button));
		// show menu bar
		showBottomMenu(true);
		// show delete option

		Button deleteButton = (Button) findViewById(R.id.DeleteItem);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
		deleteButton.setText(getResources().getString(R.string.deleteButton));

		mRecycleAdapter.notifyDataSetChanged();
		if (null != searchFieldLayout)
		{
			searchFieldLayout.setVisibility(View.GONE);		// Hide the Searchfield
		}
	}

	private void showMoveSelectLayout()
	{
		if(callback != null){
			callback.setIsInEditMode(true);
		}
		ImageButton editButton = (ImageButton) findViewById(R.id.editButton);
		editButton.setImageDrawable(getResources().getDrawable(R.drawable.checkmark_icon));

		ImageButton addButton = (ImageButton) findViewById(R.id.BackButton);
		if (isFromHiddenItemsRow)
		{
			addButton.setVisibility(View.GONE);
		}
		else
		{
			addButton.setVisibility(View.VISIBLE);
			addButton.setImageDrawable(getResources().getDrawable(com.VelleLin.pdn.R.drawable.add_button));
		}
		// hide menu bar
		showBottomMenu(false);
		
		// hide delete option
		Button deleteButton = (Button) findViewById(R.id.DeleteItem);
		deleteButton.setVisibility(View.GONE);
		mRecycleAdapter.notifyDataSetChanged();
		if (null != searchFieldLayout)
		{
			searchFieldLayout.setVisibility(View.GONE);		// Hide the Searchfield
		}
	}

	private void showNormalLayout()
	{
		if(callback != null)
			callback.setIsInEditMode(false);

		// set normal mode edit button's image
		ImageButton editButton = (ImageButton) findViewById(R.id.editButton);
		if (isInRootPosition())
		{
			editButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_button_pencil));
		}
		else
		{
			editButton.setImageDrawable(getResources().getDrawable(com.VelleLin.pdn.R.drawable.add_button));
		}

		ImageButton addButton = (ImageButton) findViewById(R.id.BackButton);

		addButton.setImageDrawable(getResources().getDrawable(com.VelleLin.pdn.R.drawable.back_button));
		// hide menu bar
		showBottomMenu(false);
		mRecycleAdapter.notifyDataSetChanged();
		if (null != searchFieldLayout)
		{
			searchFieldLayout.setVisibility(View.VISIBLE);		// Show the Searchfield
		}
	}

	private void setLabelText()
	{
		if (currentCatalogItem == null)
		{
			setAisleLabelText(getResources().getString(R.string.aisleLabel));
			setStoreLabelText();
		}
		else
		{
			String name = currentCatalogItem.getItemName();
			setAisleLabelText(name);
			setStoreLabelText();
		}
	}

	private void setAisleLabelText(String name)
	{
		TextView tvToUpdate = (TextView) findViewById(R.id.TopTextInfo);
		if (tvToUpdate != null)
		{
			tvToUpdate.setText(name);
			tvToUpdate.invalidate();
			tvToUpdate.requestLayout();
		}
	}

	/**
	 * Screens opened from store or list details show only the store name. Otherwise the label
	 * reads "list @ store".
	 */
	private void setStoreLabelText()
	{
		TextView tvStoreInfo = (TextView) findViewById(R.id.StoreInfo);
		if (!(isFromStoresDetailsScreen && isFromHiddenItemsRow && isFromListDetailsScreen && isFromItemHeader))
		{
			String storeName = "";
			if (isFromStoresDetailsScreen || (isFromListDetailsScreen && shopLocalStore != null))
			{
				storeName = shopLocalStore.getRetailerName();
			}
			else
			{
				storeName = listObj.getStore().getRetailerName();
			}

			if (storeName == null || storeName.equals("") || storeName.length() == 0)
			{
				storeName = listObj.getStore().getStoreName();
			}

			if (tvStoreInfo != null)
			{
				tvStoreInfo.setVisibility(View.VISIBLE);
				if (isFromStoresDetailsScreen || isFromListDetailsScreen)
				{
					tvStoreInfo.setText(storeName);
				}
				else
				{
					tvStoreInfo.setText(listObj.getName() + " @ " + storeName);
				}
				tvStoreInfo.invalidate();
				tvStoreInfo.requestLayout();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		setLabelText();
		if (!isInRootPosition())
		{
			Vector<ProductCatalogItem> catalogItems = new Vector<ProductCatalogItem>();
			catalogItems = ProductCatalogDal.getSubStructureForCatalogID(currentCatalogItem.getCatalogItemID());
			hideAds();
			startAds(catalogItems);
		}
	}

	public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText)
	{
		if (tv.getTag() == null)
		{
			tv.setTag(tv.getText());
		}
		ViewTreeObserver vto = tv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				String text;
				int lineEndIndex;
				Layout layout = tv.getLayout();

				// if we can not get the layout continue showing the text
				if (layout == null)
				{
					return;
				}

				int lineCount = layout.getLineCount();
				if ((lineCount > 0))
				{
					int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
					if (ellipsisCount <= 0)
					{
						return;
					}
				}

				ViewTreeObserver obs = tv.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				if (maxLine <= 0)
				{
					lineEndIndex = tv.getLayout().getLineEnd(0);
					String ellipsisStart = (String) tv.getText().subSequence(tv.getLayout().getEllipsisStart(0), tv.getText().length());
					text = tv.getText().subSequence(0, lineEndIndex - ellipsisStart.length() - 1) + expandText;
					tv.setText(text);
				}
				else if (tv.getLineCount() >= maxLine)
				{
					lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
					String ellipsisStart = (String) tv.getText().subSequence(tv.getLayout().getEllipsisStart(0), tv.getText().length());
					text = tv.getText().subSequence(0, lineEndIndex - ellipsisStart.length() - 1) + expandText;
					tv.setText(text);
				}
			}
		});

	}

	private void adaptiveAddAction()
	{
		if (isInRootPosition())
		{
			addNewAisle();
		}
		else
		{
			addNewCatalogItem();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Search Field
	// /////////////////////////////////////////////////////////////////////////////////////////
	private void resetSearchField()
	{
		if (null != searchField)
		{
			if (isInRootPosition())
			{
				searchField.setHint(R.string.searchForAislePlaceholderText);
			}
			else
			{
				searchField.setHint(R.string.searchForProductPlaceholderText);
			}
			searchField.setText(null);
			newItemName = "";
		}
	}

	private boolean hasSearchCriteria()
	{
		return ((null != searchField) && (null != searchField.getText()) && (searchField.getText().length() > 0));
	}

	private String getSearchCriteria()
	{
		if (hasSearchCriteria())
		{
			return searchField.getText().toString();
		}
		return null;
	}

	private boolean isFixedListItem(ProductCatalogItem productCatalogItem)
	{
		return ShopperUtilities.isFixedListItem(productCatalogItem);
	}

	/********************************************************************************************
	 * Activity instances and methods
	 ********************************************************************************************/
	private void bindControls()
	{

		searchFieldLayout = findViewById(R.id.lytSearchFieldControl);
		searchField = (EditText) findViewById(R.id.SearchField);
		if (null != searchField)
		{
			searchField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
			resetSearchField();
			searchField.addTextChangedListener(new TextWatcher()
			{

				public void beforeTextChanged(CharSequence chars, int start, int count, int after)
				{
					// empty implementation
				}

				public void onTextChanged(CharSequence text, int start, int before, int count)
				{
					// Every keystroke rebuilds the rows so the search filter applies at once.
					setDataSource(false);	// Reload the Catalog
					if (text != null)
					{
						if (text.length() == 0)
						{
							searchField.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.search, 0);
						}
						else
						{
							searchField.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.search_clear, 0);
						}
						newItemName = text.toString();
					}
					else
					{
						searchField.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.search, 0);

						newItemName = "";
					}
				}

				public void afterTextChanged(Editable text)
				{
					// empty implementation
				}
			});
		}

		searchCreateButton = (ImageButton) findViewById(R.id.createButton);
		if (null != searchCreateButton)
		{
			searchCreateButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					adaptiveAddAction();
				}
			});
		}
	}

	private void registerListeners()
	{
		ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(onItemClickSupportRecyclerView)
		.setOnItemLongClickListener(onItemLongClickListenerRecyclerView);
		registerForContextMenu(mRecyclerView);
		
		ImageButton back = (ImageButton) findViewById(R.id.BackButton);
		back.setOnClickListener(backListener);
		ImageButton edit = (ImageButton) findViewById(R.id.editButton);
		edit.setOnClickListener(editListener);

		Button deleteItem = (Button) findViewById(R.id.DeleteItem);
		deleteItem.setOnClickListener(deleteItemListener);

		ImageButton contextButton = (ImageButton) findViewById(R.id.contextButton);
		contextButton.setOnClickListener(contextMenuListener);

		searchField.setOnTouchListener(clearSearchFieldListener);
		
		registerForContextMenu(mRecyclerView);
		
		// The store picker is reachable only when the screen was opened for the current list.
		if(!isFromStoresDetailsScreen && !isFromListDetailsScreen && !isFromItemHeader)
		{
			findViewById(R.id.llListInfo).setOnClickListener(setStoreListener);
		}

	}

	private void registerReciver()
	{
		// global application events
		IntentFilter filter = new IntentFilter();
		// Action names are numeric event ids in string form. Senders must post the same ids.
		filter.addAction(String.valueOf(445123066755120223L));
		filter.addAction(String.valueOf(-8759673302159297908L));
		filter.addAction(String.valueOf(2543316549211735394L));
		filter.addAction(String.valueOf(-5993666260139556294L));
		filter.addAction(String.valueOf(4380775639828229024L));
		filter.addAction(String.valueOf(-8105509227374808014L));
		filter.addAction(String.valueOf(-8561995849010074371L));
		filter.addAction(String.valueOf(-8997633351323894479L));
		registerReceiver(listUpdateReceiver, filter);
	}

	private void destroyReciver()
	{
		unregisterReceiver(listUpdateReceiver);
	}

	private void bindDataSource()
	{
		setDataSource(false);
	}

	/**
	 * Toggles an item by name. A checked item is unchecked, an unchecked item is removed and its
	 * details kept for later. An item not in the list is added with any kept details.
	 */
	private void addRemoveItem(ProductCatalogItem pCatalogItem)
	{
		if (listObj != null)
		{
			int index = listObj.getIndexByName(pCatalogItem.getItemName());
			if (index != -1)
			{
				if (listObj != null)
				{
					ListItemObj removeItem = (ListItemObj) listObj.getListItems().elementAt(index);
					removeItem.setProductCatalogID(pCatalogItem.getCatalogItemID());
					removeItem.setName(pCatalogItem.getItemName());
					removeItem.setListID(listObj.getID());
					removeItem.setNote(pCatalogItem.getItemNote());
					removeItem.setUnitOfMeasure(pCatalogItem.getUnitOfMeasure());
					if (removeItem.getChecked())
					{
						removeItem.setChecked(false);

						DB2Dal.checkListItem(removeItem, removeItem.getName());
					}
					else
					{
						TempItemDetailsStore.getInstance().preserveItemDetails(pCatalogItem, removeItem, 0, false, false);
						DB2Dal.removeListItem(removeItem);
						FlurryAgent.onEvent("REMOVE_ITEM_FROM_CUREENT_LIST_CATALOG_SCREEN");
					}
				}
			}
			else
			{
				if (listObj != null)
				{
					ListItemObj listItem = new ListItemObj();
					TempItemDetailsStore.getInstance().restoreItemDetails(pCatalogItem, listItem, false);
					listItem.setUPC(pCatalogItem.getUpc());
					listItem.setBrandName(pCatalogItem.getBrandNameCurrentList());
					listItem.setProductCatalogID(pCatalogItem.getCatalogItemID());
					listItem.setName(pCatalogItem.getItemName());
					listItem.setListID(listObj.getID());
					listItem.setNote(pCatalogItem.getItemNote());
					listItem.setUnitOfMeasure(pCatalogItem.getUnitOfMeasure());
					try
					{
						DB2Dal.insertListItem(listItem, true);
					}
					catch (NonGoldException e)
					{
						e.printStackTrace();
						return;
					}
					FlurryAgent.onEvent("ADD_ITEM_TO_CUREENT_LIST_CATALOG_SCREEN");
					// The add-to-list signal is sent only for non-subscribed users.
					if (!SettingsDal.getIsSubscribedUser())
					{
						sendUserAction(pCatalogItem, listItem);
					}
				}
			}
			isDirty = true;
		}
	}

	@SuppressWarnings("unused")
	private void sendUserAction(ProductCatalogItem pCatalogItem, ListItemObj listItem)
	{
		ShopLocalStore slStore = listObj.getStore();
		String storeName = null;
		String storeLocation = null;
		
		// Store name and address are sent only for non-default stores. An empty name or address
		// is sent as null.
		if(!slStore.isDefaultStore()) 
		{
			if(!slStore.getStoreName().isEmpty()){
				storeName = slStore.getStoreName();
			}
			
			if(slStore.getStoreAddress() != null && !slStore.getStoreAddress().isEmpty()){
				storeLocation = slStore.getStoreAddress();
			}
		}
		
		String[] stringPath = listItem.getStructurePath();
		
		String strList = Arrays.toString( stringPath );

		
		String upc = null;
		String brand = null;
		
		if( pCatalogItem != null )
		{
			if( pCatalogItem.getUpc() != null ){
				if( !pCatalogItem.getUpc().isEmpty() )
				{
					upc = pCatalogItem.getUpc();
				}
				
			}
			
			
			brand = pCatalogItem.getBrandNameCurrentList();
			if( brand == null || brand.length() <= 0 )
			{
				brand = null;
			}
			
		}
		
		String name = null;
		if( listItem != null )
		{
			name = listItem.getName();
		}
		
		PDNSignals.addUserAction(PDNSignalName.AddToList, 
								 name, 
								 brand, 
								 stringPath, 
								 upc, 
								 storeName, 
								 storeLocation);
		
		Logger.log("User Action has been sent!!!!!", 0);
	}

	private void setDataSource(boolean dontReorder)
	{
		setLabelText();

		listOfObjects = getDatasource(dontReorder, listOfOrder);
		
		if (mRecycleAdapter == null)
		{
			mRecycleAdapter = new RecycleViewAdapter(this, (Vector<ProductCatalogItem>)listOfObjects, CatalogScreen.this);
			mRecyclerView.setAdapter(mRecycleAdapter);
		}
		else
		{
			mRecycleAdapter.updateList((Vector<ProductCatalogItem>)listOfObjects);
		}
		
		// Going back drops the newest saved back state. Only one entry is removed per step back.
		if (backTapped && currentMode == VIEW_NORMAL_MODE && backState.size() > 0)
		{	
			backTapped = false;
			Parcelable listState = (Parcelable) backState.elementAt(backState.size() - 1);
			backState.removeElementAt(backState.size() - 1);
		}
		
		if (currentCatalogItem != null)
		{
			currentCatalogItem.getItemName();
		}
		
	}

	/**
	 * In normal mode, hidden aisles and rows that do not match the search are left out. Fixed rows
	 * are never filtered by the search.
	 */
	private Vector<ProductCatalogItem> getDatasource(boolean dontReorder, Vector<ProductCatalogItemOrder> aListOfOrder)
	{
		Vector<ProductCatalogItem> someProductCatalogItems = getItemsForSource(aListOfOrder);
		
		if(currentMode == VIEW_NORMAL_MODE){
			Vector<ProductCatalogItem> hiddenItems = new Vector<ProductCatalogItem>();
			
			for(int i = 0; i < someProductCatalogItems.size(); i++){
				ProductCatalogItem itemToCheck = someProductCatalogItems.elementAt(i);
				if (itemToCheck != null) 
				{
					if(itemToCheck.getIsInvisible())
					{
						hiddenItems.add(itemToCheck);
					}
		
					// Matching is case-insensitive on the name or on the flattened sub-aisle
					// names.
					if (hasSearchCriteria()) 
					{
						if ((null != itemToCheck.getItemName()) && !(isFixedListItem(itemToCheck))) 
						{
							if (!(itemToCheck.getItemName().toLowerCase().contains(getSearchCriteria().toLowerCase())
								|| ((itemToCheck.getSubAislesFlattened().toLowerCase()).contains(getSearchCriteria().toLowerCase())))) 
							{
								hiddenItems.add(itemToCheck);
							}
						}
					}
				}
			}
			
			for (ProductCatalogItem hiddenItem : hiddenItems)
			{
				someProductCatalogItems.remove(hiddenItem);
			}
		}
		
		
		// dontReorder=true skips pruning to the re-arrange list. updateListOfOrderWithUpload
		// relies on this to get the full database order.
		if(listOfItemsToRearange != null && listOfItemsToRearange.size() > 0 && !dontReorder){
			int index = 0;
			Iterator<ProductCatalogItem> itemIterator = someProductCatalogItems.iterator();
			while(itemIterator.hasNext()){
				ProductCatalogItem item = itemIterator.next();
				// skip dummy aisles
				if(ProductCatalog.isDummyAisle(item.getCatalogItemID())){
					continue;
				}
				
				boolean aisleFoundInRearrange = false;
				for(ProductCategory itemToRearange : listOfItemsToRearange){
					if(itemToRearange.getProductCategoryID() == item.getCatalogItemID()){
						itemToRearange.setItemPositionId(index);
						aisleFoundInRearrange = true;
						break;
					}
				}
				
				if(!aisleFoundInRearrange){
					itemIterator.remove();//if it is not specified in the re-arrange list, is not in the current catalog
				}
				
				index++;
			}
		}
		
		return someProductCatalogItems;
	}

	/**
	 * Only product rows become ad keywords, at most 10. Example: 14 products give 10 keywords, 3
	 * give 3, and aisles alone give an empty array.
	 */
	private PDNAdKeyword[] getAdKeywordsFromItems(Vector<ProductCatalogItem> catalogItems)
	{
		// Proceed only products not aisles
		Vector<ProductCatalogItem> catalogItemsOnly = new Vector<ProductCatalogItem>();

		for (int i = 0; i < catalogItems.size(); i++)
		{
			ProductCatalogItem productCatalogItem = catalogItems.elementAt(i);
			if(!productCatalogItem.getIsSection()){
				catalogItemsOnly.add(catalogItems.elementAt(i));
			}
		}
		PDNAdKeyword[] keywords = null;

		// prepare first elements
		int length = 0;
		if (catalogItems != null)
		{
			length = (catalogItemsOnly.size() < 10) ? catalogItemsOnly.size() : 10;
			keywords = new PDNAdKeyword[length];
			for (int i = 0; i < length; i++)
			{
				ProductCatalogItem element = (ProductCatalogItem) catalogItemsOnly.elementAt(i);
				String[] structurePath = ProductCatalogDal.getStructurePathForCatalogID(element.getCatalogItemID());
				keywords[i] = new PDNAdKeyword(Long.toString(element.getCatalogItemID()),
						element.getItemName(),
						structurePath,
								"oz",
								5.3);
			}
		}
		else
		{
			keywords = new PDNAdKeyword[length];
		}
		return keywords;
	}
	
	private void refreshConfigureAd(Vector<ProductCatalogItem> catalogItems, PDNAdGraphicalSizeType adTypeRequired)
	{	
		if (null == adView) 
		{
			configureAd(catalogItems, adTypeRequired);
		}
		else
		{
			PDNAdSpec adSpec = adView.getAdSpec();
			adSpec.setAdKeywords(getAdKeywordsFromItems(catalogItems));
			adView.setAdSpec(adSpec);
		}
	}

	/**
	 * Non-subscribed users always get ads. For subscribed users it depends on the list-screen ads
	 * setting.
	 */
	private boolean isAdsAvailable()
	{
		boolean displayAds = true;
		if (SettingsDal.getIsSubscribedUser())
		{
			displayAds = SettingsDal.getIsAllowedListScreenAds();
		}
		return displayAds;
	}
	
	private void configureAd(Vector<ProductCatalogItem> catalogItems, PDNAdGraphicalSizeType adTypeRequired)
	{
		PDNAdSpec catalogAdSpec = new PDNAdSpec();
		if (adTypeRequired == PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge)
		{
			catalogAdSpec.setAppZone(PDNAdZones.inHomeScreenLargeZone);
		}
		else 
		{
			catalogAdSpec.setAppZone(PDNAdZones.inBrowseScreenBannerAdsScreenZone);
		}
		catalogAdSpec.setAdKeywords(getAdKeywordsFromItems(catalogItems));

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth(); // deprecated
		// The banner height keeps a 6.4:1 ratio to the screen width. Example: 1080 px wide gives
		// 168 px after the int cast.
		double screenHeight = screenWidth / 6.4;

		adView = new PDNAdView(this, catalogAdSpec);
		adView.setContentPlaceholder(screenWidth, (int) screenHeight);
		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.setBackgroundColor(Color.DKGRAY);
		
		adView.setAdViewListener(new PDNAdViewListener()
		{
			@Override
			public void onAdViewError(final PDNAdView adView, final PDNAdError error)
			{
				
			}

			@Override
			public void onAddNeedToLog(final Date adSpoton, final String webLink)
			{
				
			}

			@Override
			public void onAdLoaded(final PDNAdView adView)
			{
				Map<String, String> flurry = new HashMap<String, String>();
				flurry.put("Screen", adsOnAislesScreenText);
				FlurryAgent.onEvent("BANNER_ADS_STARTED", flurry);
			}
			
			@Override
			public void onNoAds(final PDNAdView adView)
			{
				
			}

			@Override
			public void onAdResumed(PDNAdView adView)
			{
				
			}

			@Override
			public void onAdViewAddToList(PDNAdView view, PDNAddToListInfo addToListInfo)
			{
				ShoppingListManager.addShoppingListItemForObjectRecognized(addToListInfo);
			}

			
			
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.adControlLayout);
		layout.removeAllViews();
		layout.addView(adView);

		adView.start();
	}

	private final class ShowAd implements Runnable
	{

		@Override
		public void run()
		{
			showAd();
		}
	}

	private void showAd()
	{
		if ((null != adView) && (!adView.isVisible()))
		{
			adView.show();
		}
	}
	
	/**
	 * Builds the rows for the current level. At the root it holds the top aisles in the stored
	 * aisle order, with fixed rows on top. Inside an aisle it holds that aisle's children, sorted,
	 * with an Add Item row (-96) at index 0. For All Items (-99) it holds every item, sorted, with
	 * the same Add Item row.
	 */
	public Vector<ProductCatalogItem> getItemsForSource(Vector<ProductCatalogItemOrder> aListOfOrder)
	{
		Vector<ProductCatalogItem> productCatalogItems = new Vector<ProductCatalogItem>();
		
		String allItems = getResources().getString(R.string.allItemsPcLabel);
		
		boolean isInRootPosition = isInRootPosition();
		if (isInRootPosition)
		{
			//productCatalogItems  ONLY ROOT
			productCatalogItems = ProductCatalogDal.getSubStructureForCatalogID(0L);
			
			// We have item only in TOP LEVEL 
			hideAds();			
		}
		else
		{
			//productCatalogItems  SUB-ALISLES
			productCatalogItems = ProductCatalogDal.getSubStructureForCatalogID(currentCatalogItem.getCatalogItemID());
			productCatalogItems = sortItems(productCatalogItems);
			
			//Add Add-Item Item
			ProductCatalogItem addItemToCatalog = new ProductCatalogItem();
			addItemToCatalog.setIsSection(false);
			String aisleName = getResources().getString(R.string.addItemPcLabel);
			addItemToCatalog.setItemName(aisleName);
			addItemToCatalog.setParentCatalogItemID(currentCatalogItem.getCatalogItemID());
			addItemToCatalog.setCatalogItemID(-96L);
			productCatalogItems.insertElementAt(addItemToCatalog, 0);
			
			//We have items at SUB-LEVEVEL
			hideAds();
			startAds(productCatalogItems);
		}

		// Root layout, top to bottom: the header row (-94, move mode only), Add Aisle (-97),
		// Choose Aisle Order (-95, non-default stores only), Favorites (-98), the blank row (-92),
		// All Items (-99), then the ordered aisles. Example: in move mode with a non-default store
		// they sit at indices 0 to 5 and the first aisle is at 6.
		if (currentCatalogItem == null)
		{
			// Put the items in the stored aisle order
			 productCatalogItems = sortItems(sortTopLevelCategories(productCatalogItems,
					 aListOfOrder));
			// Add the fixed rows at the top unless they are already present
			if (productCatalogItems.size() > 0 &&
					!productCatalogItems.elementAt(0).getItemName().equals(getResources().getString(R.string.addAislePcLabel)))
			{
				// The fixed rows are inserted only when row 0 is not already Add Aisle, so they
				// are never added twice.
				String favoritesPcLabel = getResources().getString(R.string.favoritesPcLabel);
				
				int incAndAddRefOffset = 0;
				
				// The -94 row is the only one getItemViewType maps to TYPE_HEADER. It must exist
				// only in move mode, and every later insert shifts by incAndAddRefOffset to make
				// room for it.
				if (currentMode == VIEW_EDIT_MOVE_MODE)
				{
					ProductCatalogItem pci = new ProductCatalogItem();
					pci.setIsSection(true);
					String aisleName = "";
					pci.setItemName(aisleName);
					pci.setParentCatalogItemID(0);
					pci.setCatalogItemID(-94L);
					productCatalogItems.insertElementAt(pci, 0);
					
					incAndAddRefOffset = 1;
				}
				
				ProductCatalogItem addItemToCatalog = new ProductCatalogItem();
				addItemToCatalog.setIsSection(true);
				String aisleName = getResources().getString(R.string.addAislePcLabel);
				addItemToCatalog.setItemName(aisleName);
				addItemToCatalog.setParentCatalogItemID(0);
				addItemToCatalog.setCatalogItemID(-97L);
				productCatalogItems.insertElementAt(addItemToCatalog, incAndAddRefOffset);
				// Each optional row advances this index. That keeps the later fixed rows
				// contiguous whether or not Choose Aisle Order is present.
				int lastOfStaticItemsIndex = incAndAddRefOffset + 1; 
				
				if (activeStore != null && !activeStore.isDefaultStore()) {
					ProductCatalogItem chooseAisleOrder =
							new ProductCatalogItem();
					chooseAisleOrder.setIsSection(true);
					String chooseAisleOrderString =
					   getResources().getString(R.string.chooseAisleOrder);
					chooseAisleOrder.setItemName(chooseAisleOrderString);
					chooseAisleOrder.setParentCatalogItemID(0);
					chooseAisleOrder.setCatalogItemID(-95L);
					productCatalogItems.insertElementAt(chooseAisleOrder, 
													lastOfStaticItemsIndex);
					lastOfStaticItemsIndex += 1;
				}
				
				ProductCatalogItem favoritesItem = new ProductCatalogItem();
				favoritesItem.setIsSection(true);
				
				favoritesItem.setItemName(favoritesPcLabel);
				favoritesItem.setParentCatalogItemID(0);
				favoritesItem.setCatalogItemID(-98L);
				productCatalogItems.insertElementAt(favoritesItem,
										lastOfStaticItemsIndex);
				lastOfStaticItemsIndex += 1;
				
				ProductCatalogItem emptyItem = new ProductCatalogItem();
				emptyItem.setIsSection(true);
				emptyItem.setItemName("");
				emptyItem.setParentCatalogItemID(0);
				emptyItem.setCatalogItemID(-92L);
				emptyItem.setIsDefaultCategory(true);
				productCatalogItems.insertElementAt(emptyItem, lastOfStaticItemsIndex);
				lastOfStaticItemsIndex += 1;
				
				ProductCatalogItem allItemsItem = new ProductCatalogItem();
				allItemsItem.setIsSection(true);
				allItemsItem.setItemName(allItems);
				allItemsItem.setParentCatalogItemID(0);
				allItemsItem.setCatalogItemID(-99L);
				allItemsItem.setIsDefaultCategory(true);
				productCatalogItems.insertElementAt(allItemsItem, lastOfStaticItemsIndex);
				
			}
		}
		else if (currentCatalogItem.getCatalogItemID() == -99L)
		{
			// All Items ignores the aisle structure and lists every catalog item, sorted. Its Add
			// Item row takes -99 as its parent.
			productCatalogItems = ProductCatalogDal.getAllItems();
			productCatalogItems = sortItems(productCatalogItems);
			
			//Add Add-Item Item
			ProductCatalogItem addItemToCatalog = new ProductCatalogItem();
			addItemToCatalog.setIsSection(false);
			String aisleName = getResources().getString(R.string.addItemPcLabel);
			addItemToCatalog.setItemName(aisleName);
			addItemToCatalog.setParentCatalogItemID(-99L);
			addItemToCatalog.setCatalogItemID(-96L);
			productCatalogItems.insertElementAt(addItemToCatalog, 0);
		}
		
		return productCatalogItems;
	}

	private Vector<ProductCatalogItem> sortItems(Vector<ProductCatalogItem> productCatalogItems)
	{
		if (currentCatalogItem != null)
		{
			QuickSorter.quicksort(productCatalogItems, true);
		}
		
		return productCatalogItems;
	}

	/**
	 * Only banner ad types are torn down. In-list ads are left as they are.
	 */
	private void hideAds()
	{
		PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenProductCatalog);
		DefaultAdsType adsTypeForScreen = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenProductCatalog, adStyle);
		if (adsTypeForScreen == DefaultAdsType.AdsTypeSmallBanner
				|| adsTypeForScreen == DefaultAdsType.AdsTypeBigBanner)
		{
			if (adView != null)
			{
				adView.hide();
				adView.stop();
				adView = null;
			}
			if (adHolderLayout != null)
			{
				adHolderLayout.removeAllViews();
			}
		}
	}
	
	private void startAds(Vector<ProductCatalogItem> productCatalogItems)
	{
		// When ads are not allowed, any banner still shown is removed.
		if (isAdsAvailable())
		{
			PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenProductCatalog);
			DefaultAdsType adsTypeForScreen = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenProductCatalog, adStyle);
			switch (adsTypeForScreen)
			{
				case AdsTypeSmallBanner:
					refreshConfigureAd(productCatalogItems, PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall);
					break;
				case AdsTypeBigBanner:
					refreshConfigureAd(productCatalogItems, PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge);
					break;
				case AdsTypeList:
					startInListAds(getAdKeywordsFromItems(productCatalogItems));
					break;
				default:
					break;
			}
		}
		else
		{
			// make sure we remove the old types of ads which are not allowed anymore
			hideAds();
		}
	}
	
	private void startInListAds(PDNAdKeyword[] adKeywords)
	{
		// With no keywords, no feed request is made.
		if (adKeywords.length == 0)
		{
			return;
		}
		
		PDNAdSpec adSpec = new PDNAdSpec();
		adSpec.setAppZone(ShopperUtilities.getZoneForScreen(DefaultAdsScreen.AdsScreenProductCatalog));
		
		adSpec.setAdKeywords(adKeywords);

		final PDNGetNativeAdUnitFeedListener listener = new PDNGetNativeAdUnitFeedListener()
		{

			@Override
			public void onNativeAdsError(PDNNativeAdUnitFeed nativeFeedObj, PDNAdError error) 
			{
			    // Called when no feed could be received from the server.
				targetedAdsRequestArray.remove(nativeFeedObj);
			}

			@Override
			public void onNativeAdsAvailable(PDNNativeAdUnitFeed nativeFeedObj, PDNAdUnit[] nativeAds) 
			{
			    // Called when a feed was received for the PDNAdSpec sent before.
				Map<String, String> flurry = new HashMap<String, String>();
				flurry.put("Screen", adsOnAislesScreenText);
				FlurryAgent.onEvent("NATIVE_ADS_STARTED", flurry);
				
				// Each feed is tracked until it answers with ads or an error.
				targetedAdsRequestArray.remove(nativeFeedObj);
				
				if (targetedAds == null)
				{
					targetedAds = new ArrayList<PDNAdUnit>();
				}
				
				
				// A new answer replaces the previous targeted ads instead of adding to them.
				targetedAds.clear();
				targetedAds.addAll(new ArrayList<PDNAdUnit>(Arrays.asList(nativeAds)));
				
				if (mRecycleAdapter != null && targetedAds.size() > 0)
				{
					mRecycleAdapter.notifyDataSetChanged();
				}
			}
		};

		PDNNativeAdUnitFeed nativeUnitFeed = new PDNNativeAdUnitFeed(adSpec);
		nativeUnitFeed.setNativeFeedListener(listener); 
		nativeUnitFeed.start(); 
		
		targetedAdsRequestArray.add(nativeUnitFeed);
	}

	/**
	 * Keeps only the items that have an entry in the order list, in that list's order. Items with
	 * no order entry are dropped from the root. Each kept item takes its hidden flag from its
	 * order entry.
	 */
	private Vector<ProductCatalogItem> sortTopLevelCategories(Vector<ProductCatalogItem> productCatalogItems,
			Vector<ProductCatalogItemOrder> aListOfOrder)
	{
		Vector<ProductCatalogItem> sortedCatalogItems = new Vector<ProductCatalogItem>();
		
		int noItems = aListOfOrder.size();

		for (int i = 0; i < noItems; i++)
		{
			long catalogItemID = aListOfOrder.elementAt(i).getCatalogItemID();
			for (int j = 0; j < productCatalogItems.size(); j++)
			{
				long tempCatalogItemID = productCatalogItems.elementAt(j).getCatalogItemID();
				if (aListOfOrder.elementAt(i).getCatalogItemID() == productCatalogItems.elementAt(j)
						.getCatalogItemID())
				{
					// The stored order entry is the source of truth for visibility. It overwrites
					// whatever flag the catalog item carried.
					productCatalogItems.elementAt(j).setIsInvisible(aListOfOrder.elementAt(i).getIsInvisible());
					sortedCatalogItems.add(productCatalogItems.elementAt(j));
					break;
				}
			}
		}
		
		return sortedCatalogItems;
	}

	///////////////////// Backward navigation
	private void goBackProcessing()
	{

		// The search text is cleared after going back unless a branch below keeps it.
		boolean cleanSearchCriteria = true;

		if (isInRootPosition())
		{
			// in root
			if (currentMode == VIEW_EDIT_MOVE_MODE)
			{
				// In move mode at the root, the device back button leaves move mode. The on-screen
				// button in that mode shows the add icon, so it saves the order and opens a new
				// aisle.
				if (deviceBackButtonTapped)
				{
					if (isFromStoresDetailsScreen || isFromItemHeader || isFromHiddenItemsRow || isFromListDetailsScreen)
					{
						hideKeyboard();
						cancelListener();
						cleanSearchCriteria = false;
					}
					else
					{
						cancelListener();
					}

				}
				else
				{
					preserveListOrder();
					addNewAisle();
					cleanSearchCriteria = false;
				}

			}
			else if (previousMode != VIEW_MODE_NONE)
			{
				// A mode was stored before entering the current one,
				// so restore it instead of leaving the screen
				restorePreviousViewMode();
			}
			else
			{
				FlurryAgent.onEvent("BACK_TO_LIST");
				hideKeyboard();
				finish();
			}
		}
		else
		{
			final long parentCatalogItemID = currentCatalogItem.getParentCatalogItemID();
			FlurryAgent.onEvent("BACK_TO_PARENT_AISLE");
			if (currentMode != VIEW_NORMAL_MODE)
			{
				// cancel edit mode aisle
				checkedItems = null;
				currentMode = VIEW_NORMAL_MODE;
				updateLayoutState();
			}
			else
			{
				if (parentCatalogItemID == 0)
				{
					ImageButton editButton = (ImageButton) findViewById(R.id.editButton);
					editButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_button_pencil));
					
					// Position is restored only when going back to the root, and only after the
					// next layout pass. The listener removes itself so it runs once.
					mRecyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() 
					{
						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft, int oldTop,
								int oldRight, int oldBottom) 
						{
							mRecyclerView.removeOnLayoutChangeListener(this);
							restoreListPosition(parentCatalogItemID);
						}
					});
				}
			}	
			// A parent id of 0 gives a null item, which puts the screen back at the root.
			currentCatalogItem = ProductCatalogDal.findItemByID(parentCatalogItemID);//search item 
			
			backTapped = true;
			setDataSource(false);
		}
		
		deviceBackButtonTapped = false;
		if (cleanSearchCriteria)
		{
			resetSearchField();
		}
	}

	private void preserveListOrder()
	{
		updateListOfOrder();
		getListOfOrder(false);
	}

	private void hideKeyboard()
	{
		try
		{
			// Any exception is caught and logged, including when no view has focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception e)
		{
			Logger.log("CatalogScreen.hideKeyboard() error: " + e.getMessage(), 1);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (firstTimepopup != null)
		{
			firstTimepopup.dismissRatePopup();
			
			firstTimepopup = null;
		}
		else if (hideAislePopup != null)
		{
			// Pressing back while the hide-aisle popup is open counts as confirming the hide, the
			// same as its hide button.
			hideAislePopup.dismissRatePopup();
			
			FlurryAgent.onEvent("DO_HIDE_AISLE_FROM_POPUP");
			doHideAisleACtion(true);

			hideAislePopup = null;
		}
		else
		{
			deviceBackButtonTapped = true;
			goBackProcessing();
		}
	}

	// //// Helper class
	private class MyAnimationListener implements Animation.AnimationListener
	{
		public MyAnimationListener()
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			mRecycleAdapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}
	}

	// ////// helper class
	private static class ViewHolder
	{
		public int position;
		public ImageView thumbnail;
	}
	
	private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap>
	{
		private int			mPosition;
		private ViewHolder	mHolder;
		private String		mPhotoId;

		public ThumbnailTask(int position, ViewHolder holder, String photoId)
		{
			mPosition = position;
			mHolder = holder;
			mPhotoId = photoId;
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			Bitmap thumbnail = null;
			if (mPhotoId == null)
			{
				return null;
			}
			try
			{
				// a path is a file, otherwise it is a media store id
				Uri photoUri = mPhotoId.contains("/") ? Uri.fromFile(new File(mPhotoId))
						: Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + mPhotoId);
				InputStream in = getContentResolver().openInputStream(photoUri);
				Bitmap fullImage;
				try
				{
					fullImage = BitmapFactory.decodeStream(in);
				}
				finally
				{
					if (in != null) in.close();
				}
				if (fullImage != null)
				{
					thumbnail = ThumbnailUtils.extractThumbnail(fullImage, 45, 45);
					fullImage.recycle();
				}
			}
			catch (IOException e)
			{
				cancel(true);
			}
			return thumbnail;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if (mPosition == ((Integer) mHolder.thumbnail.getTag()).intValue())
			{
				mHolder.thumbnail.setImageBitmap(bitmap);
			}
		}
	}
	
	private static class CatalogViewHolder extends RecyclerView.ViewHolder 
	{
	    public ImageView ib;
		public TextView pname;
		public TextView tvBrand;
		public LinearLayout llChooseLatout;
		public ImageView expandView;
		public ImageView inCartView;
		public ImageView dragAndDrop;
		public ImageView guidingStarsIcon;
		public QuantityControl quantityControl;
		public ImageButton editItem;
		public Button deleteItem;
		public CheckBox cb;
		public CheckBox isAisleVisible;
		public View verticalSeparator;
		public ImageView supporterBadge;
	    
	    public CatalogViewHolder(View v) 
	    {
	        super(v);
	        ib = (ImageView) v.findViewById(R.id.AddRemoveView);
			pname = (TextView) v.findViewById(R.id.CatalogName);
			tvBrand = (TextView) v.findViewById(R.id.tvBrand);
			llChooseLatout = (LinearLayout) v.findViewById(R.id.llChooseLatout);
			expandView = (ImageView) v.findViewById(R.id.ExpandView);
			inCartView = (ImageView) v.findViewById(R.id.InCartView);
			dragAndDrop = (ImageView) v.findViewById(R.id.dragAndDrop);
			guidingStarsIcon = (ImageView) v.findViewById(R.id.guidingStarIcon);
			quantityControl = (QuantityControl)v.findViewById(R.id.list_item_quantity);
			quantityControl = (QuantityControl)v.findViewById(R.id.list_item_quantity);
			editItem = (ImageButton) v.findViewById(R.id.editButton);
			deleteItem = (Button) v.findViewById(R.id.deleteButtonInRow);
			cb = (CheckBox) v.findViewById(R.id.catalogItemChecked);
			isAisleVisible = (CheckBox) v.findViewById(R.id.aisleVisibilityCheckbox);
			verticalSeparator = (View) v.findViewById(com.VelleLin.pdn.R.id.horizontal_line_left);
			supporterBadge = (ImageView) v.findViewById(R.id.supporter_badge);
	    }
	}
	
	private static class AisleInfoViewHolder extends RecyclerView.ViewHolder 
	{
	    public RelativeLayout newAislesLayout;
		public RelativeLayout arrangeAislesLayout;
		public TextView newAislesText;
		public TextView arrangeAislesText;
		public Button getAisleOrderButton;
		public RelativeLayout infoAislesLayout;
		public TextView infoAislesText;
		public RelativeLayout hideAislesLayout;
		public TextView hideAislesText;
		public LinearLayout llInfoBox;
		public TextView textInfoLine1;
		public TextView textInfoLine2;
		public RelativeLayout explainLayout;
		public TextView explanationText;
		public TextView hideAisleText;
		public TextView defaultStoreNoAisleSharingMessage;
		
	    public AisleInfoViewHolder(View v) 
	    {
	        super(v);
	        
	        explainLayout = (RelativeLayout) v.findViewById(R.id.explainLayout);
			// New aisles
			newAislesLayout = (RelativeLayout) v.findViewById(R.id.newAislesLayout);
			// Arrange Aisles
			arrangeAislesLayout = (RelativeLayout) v.findViewById(R.id.arrangeAislesLayout);
			newAislesText = (TextView) v.findViewById(R.id.newAislesText);
			arrangeAislesText = (TextView) v.findViewById(R.id.arrangeAislesText);
			// Info row
			infoAislesLayout = (RelativeLayout) v.findViewById(R.id.infoAislesLayout);
			infoAislesText = (TextView) v.findViewById(R.id.infoAislesText);
			// Hide Aisles
			hideAislesLayout = (RelativeLayout) v.findViewById(R.id.hideAislesLayout);
			hideAislesText = (TextView) v.findViewById(R.id.hideAislesText);
			// Box with 2 lines of text
			llInfoBox = (LinearLayout) v.findViewById(R.id.llInfoBox);
			textInfoLine1 = (TextView) v.findViewById(R.id.textInfoLine1);
			textInfoLine2 = (TextView) v.findViewById(R.id.textInfoLine2);

			explanationText = (TextView) v.findViewById(R.id.explanationText);
			hideAisleText = (TextView) v.findViewById(R.id.hideAisleText);
			getAisleOrderButton = (Button)v.findViewById(R.id.GetAisleOrderButton); 
			
			defaultStoreNoAisleSharingMessage = (TextView) v.findViewById(R.id.defaultStoreNoAisleSharingMessage);
	    }
	}
	
	public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter
	{

	    Vector<ProductCatalogItem>  catalogLists;
	    Context mContext;
	    private final OnStartDragListener mDragStartListener;
	    private int position;
	    private static final int TYPE_HEADER = 0;
	    private static final int TYPE_ITEM = 1;

	    public RecycleViewAdapter(Context context, Vector<ProductCatalogItem> catalogLists, OnStartDragListener dragListener) 
	    {
	        super();
	        mDragStartListener = dragListener;
	        init(context, catalogLists); 
	    } 

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) 
	    {
		    if (viewType == TYPE_ITEM) 
		    {
		        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_row, null);
		        CatalogViewHolder vh = new CatalogViewHolder(v);
		        return vh;
		    }
		    else
		    {
		        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_list_header, null);
		        AisleInfoViewHolder vh = new AisleInfoViewHolder(v);
		        vh.getAisleOrderButton.setOnClickListener(getAisleOrderListener);
		        return vh;
		    }
	    }
	    
		@Override
		public int getItemViewType(int position)
		{
			ProductCatalogItem currentItem = (ProductCatalogItem) getItem(position);
			
			// Only the -94 row uses the header layout. Every other row, fixed or real, uses
			// catalog_row.
			if (currentItem.getCatalogItemID() == -94L)
			{
				return TYPE_HEADER;
			}
			else
			{
				return TYPE_ITEM;
			}
		}

		public int getPosition()
		{
			return position;
		}
		public void setPosition(int pos)
		{
			position = pos;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
		{
			// The exact class is compared, so a holder subclass would bind nothing.
			if (holder.getClass() == CatalogViewHolder.class)
			{
				bindItemRow((CatalogViewHolder)holder, position);
			}
			else if (holder.getClass() == AisleInfoViewHolder.class)
			{
				bindRowHeader((AisleInfoViewHolder)holder, position);
			}
		}

		private void bindRowHeader(AisleInfoViewHolder viewHolder, int position) 
		{
			// get the Catalog instructions here
			if (isFromStoresDetailsScreen)
			{
				String infoMessage = getResources().getString(R.string.catalogHeaderTextFromStores);
				infoMessage = String.format(infoMessage, shopLocalStore.getRetailerName());
				viewHolder.explanationText.setText(infoMessage);
				
				viewHolder.llInfoBox.setVisibility(View.VISIBLE);
				viewHolder.explainLayout.setVisibility(View.GONE);
				viewHolder.explanationText.setVisibility(View.VISIBLE);
				viewHolder.hideAisleText.setVisibility(View.GONE);
			}
			else if (isFromHiddenItemsRow)
			{
				setListHeaderAccessedFromHomeScreen(viewHolder);
			}
			else
			{
				setInstructionsHeader(viewHolder);
			}
			/*defaultStoreNoAisleSharingMessage*/
			if (activeStore != null && !activeStore.isDefaultStore())
			{
				// The "no aisle sharing" note is hidden only for a non-default store that came
				// from search.
				if (activeStore.isStoreFromSearch())
				{
					viewHolder.defaultStoreNoAisleSharingMessage.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.defaultStoreNoAisleSharingMessage.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				viewHolder.defaultStoreNoAisleSharingMessage.setVisibility(View.VISIBLE);
			}
		}

		private void bindItemRow(final CatalogViewHolder viewHolder, int position) 
		{
			final ProductCatalogItem currentItem = (ProductCatalogItem) getItem(position);
			
			if (currentItem != null)
			{
				try
				{
					viewHolder.itemView.setBackgroundColor(getResources().getColor(android.R.color.white));
					
					viewHolder.pname.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
					viewHolder.tvBrand.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
					// make sure the control does not do anything
					viewHolder.llChooseLatout.setOnClickListener(new OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							// prevent intended behavior
						}
					});
					viewHolder.guidingStarsIcon.setVisibility(View.GONE);

					viewHolder.inCartView.setVisibility(View.GONE);
					viewHolder.quantityControl.setVisibility(View.GONE);

					viewHolder.deleteItem.setOnClickListener(new DeleteItemClickListener(position));

					// -99999 is a "not captured yet" marker. The first bound row's paint flags
					// become the base, and every bind resets to them. This clears strike-through
					// left on a recycled row.
					if (basePaintFlags == -99999)
					{
						basePaintFlags = viewHolder.pname.getPaintFlags();
					}
					
					viewHolder.editItem.setOnClickListener(new EditItemClickListener(position));
					viewHolder.expandView.setOnClickListener(new EditItemClickListener(position));
					viewHolder.pname.setPaintFlags(basePaintFlags);

					
					viewHolder.pname.setText(currentItem.getItemName());
				
					
					String brandText = "";
					if (currentItem.getIsSection())
					{
						brandText = currentItem.getSubAislesFlattened();
						if (brandText != null && brandText.length() > 0)
						{
							viewHolder.tvBrand.setVisibility(View.VISIBLE);
							viewHolder.tvBrand.setText(brandText);
						}
						else
						{
							viewHolder.tvBrand.setVisibility(View.GONE);
						}
					}
					else{
						brandText = currentItem.getBrandNameCurrentList();
						if( brandText != null && brandText.length() > 0 )
						{
							viewHolder.tvBrand.setVisibility(View.VISIBLE);
							viewHolder.tvBrand.setText(brandText);
						}
						else
						{
							brandText = "";
							
							if ((currentItem.getUnitOfMeasure() != null) && (currentItem.getUnitOfMeasure().length() > 0))
							{
								if( currentItem.getItemPrice() > 0f )
								{
									brandText = String.format(getResources().getString(R.string.quantityTextUOM),
														Utility.getCurrency().getSymbol() + Utility.getFormattedPrice(currentItem.getItemPrice()),currentItem.getUnitOfMeasure());
								}
								else
								{
									brandText = currentItem.getUnitOfMeasure();
								}
							}
							else if(currentItem.getItemPrice() > 0f )
							{
								brandText = Utility.getCurrency().getSymbol() + Utility.getFormattedPrice(currentItem.getItemPrice());
							}
							
							if( brandText.length() > 0 )
							{
								viewHolder.tvBrand.setVisibility(View.VISIBLE);
								viewHolder.tvBrand.setText(brandText);
							}
							else
							{
								viewHolder.tvBrand.setVisibility(View.GONE);
							}
						}
					}
					
					viewHolder.supporterBadge.setVisibility(View.GONE);
					viewHolder.isAisleVisible.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View view)
						{
							// Only qualifying users may hide aisles. For everyone else the
							// checkbox is flipped back to its bound state and the membership popup
							// is posted instead.
							if (SettingsDal.getIsGrandfathered1OrPremiumCareUser())
							{
								isHiddenAisleChecked= ((CheckBox)view).isChecked();
								// The target row is read from the holder's current adapter
								// position, not the bound position, because rows can move after
								// binding.
								productCatalogItemToHide = (ProductCatalogItem) mRecycleAdapter.getItem(viewHolder.getAdapterPosition());
								
								// When the info popup is shown, its buttons apply or cancel the
								// change. When it is not needed, the hide is applied at once
								// through hRefresh.
								if (!showHiddenAisleInfoAlert())
								{
									hRefresh.sendEmptyMessage(hideShowAisle);
								}
									
							}
							else
							{
								((CheckBox)view).setChecked(!((CheckBox)view).isChecked());
								hRefresh.sendEmptyMessage(showHiddenAislesGoldMembershipPopup);
							}
								
						}
					});
					
					if(currentItem.getIsInvisible()){
						viewHolder.isAisleVisible.setChecked(true);
					}
					else{
						viewHolder.isAisleVisible.setChecked(false);
					}
					viewHolder.cb.setButtonDrawable(getResources().getDrawable(R.drawable.list_checkbox));
					
					RelativeLayout.LayoutParams params  =  (RelativeLayout.LayoutParams) viewHolder.cb.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					viewHolder.cb.setLayoutParams(params);

					// CHECK MODE
					if (currentMode == VIEW_EDIT_SELECT_MODE && !isFixedListItem(currentItem))
					{
						// The selection box is hidden for Uncategorized. The checked state comes
						// from checkedItems, so it survives recycling.
						viewHolder.isAisleVisible.setVisibility(View.GONE);
						viewHolder.verticalSeparator.setVisibility(View.GONE);
						
						swipeActivated = false;
						viewHolder.deleteItem.setVisibility(View.GONE);
						
						viewHolder.ib.setVisibility(View.GONE);
						if (currentItem.getIsUncategorized())
						{
							viewHolder.cb.setVisibility(View.GONE);
						}
						else
						{
							viewHolder.cb.setVisibility(View.VISIBLE);
						}
						viewHolder.cb.setOnClickListener(new CheckedClickListener(position));
						viewHolder.expandView.setVisibility(View.GONE);
						viewHolder.editItem.setVisibility(View.VISIBLE);
						viewHolder.dragAndDrop.setVisibility(View.GONE);
						if (checkedItems.contains(currentItem))
						{
							viewHolder.cb.setChecked(true);
						}
						else
						{
							viewHolder.cb.setChecked(false);
						}
					}
					else if (currentMode == VIEW_EDIT_MOVE_MODE && !isFixedListItem(currentItem))
					{
						if (currentItem.getIsInvisible())
						{
							viewHolder.pname.setTextColor(Color.GRAY);
						}
						else
						{
							viewHolder.pname.setTextColor(Color.BLACK);
						}

						int nrItems = 0;
						
						if(numberOfHidenItems.containsKey(currentItem))
						{
							nrItems = numberOfHidenItems.get(currentItem);
						}
						
						// The count prefix appears only for hidden aisles that hold at least one
						// item of the current list.
						if (currentItem.getIsInvisible() && nrItems > 0) {
							viewHolder.pname.setText("(" + nrItems + ")" + " " +
									currentItem.getItemName());
						}
						else if (currentItem.getItemName().equalsIgnoreCase(getResources().getString(R.string.categoryUncategorized)))
						{
							viewHolder.pname.setText(currentItem.getItemName() + " " + getResources().getString(R.string.uncategorizedLabelSufixText));
						}
						else
						{
							viewHolder.pname.setText(currentItem.getItemName());
						}

						swipeActivated = false;
						viewHolder.deleteItem.setVisibility(View.GONE);
						
						viewHolder.isAisleVisible.setVisibility(View.GONE);
						viewHolder.verticalSeparator.setVisibility(View.GONE);
						viewHolder.isAisleVisible.setVisibility(View.VISIBLE);
						viewHolder.verticalSeparator.setVisibility(View.VISIBLE);
						viewHolder.cb.setVisibility(View.GONE);
						viewHolder.ib.setVisibility(View.VISIBLE);
						if (currentItem.getIsDefaultCategory())
						{
							if (currentItem.getItemPhotoId() != null && !currentItem.getItemPhotoId().equals(""))
							{
								String fpath = currentItem.getItemPhotoId();
								Bitmap bm = CategoryImages.getCustomImage(fpath);
								viewHolder.ib.setImageBitmap(bm);
							}
							else
							{
								viewHolder.ib.setImageResource(CategoryImages.getCategoryImage(currentItem.getItemName()));
							}
						}
						else
						{
							viewHolder.ib.setImageResource(R.drawable.default_cat);
						}
						viewHolder.editItem.setVisibility(View.GONE);
						viewHolder.expandView.setVisibility(View.VISIBLE);
						viewHolder.dragAndDrop.setVisibility(View.VISIBLE);
					
					}
					else
					{
						viewHolder.cb.setVisibility(View.GONE);
						viewHolder.isAisleVisible.setVisibility(View.GONE);
						viewHolder.verticalSeparator.setVisibility(View.GONE);
						viewHolder.dragAndDrop.setVisibility(View.GONE);
						
						if (listObj != null)
						{
							if (currentItem.getIsSection())
							{
								if (currentItem.getItemName().equalsIgnoreCase(getResources().getString(R.string.categoryUncategorized)))
								{
									viewHolder.pname.setText(currentItem.getItemName() + " " + getResources().getString(R.string.uncategorizedLabelSufixText));
								}
								else
								{
									viewHolder.pname.setText(currentItem.getItemName());
								}
								viewHolder.pname.setTextColor(Color.BLACK);
								
								viewHolder.editItem.setVisibility(View.VISIBLE);
								viewHolder.expandView.setVisibility(View.VISIBLE);
								viewHolder.editItem.setVisibility(View.GONE);
								viewHolder.ib.setVisibility(View.VISIBLE);
								
								if (currentItem.getIsDefaultCategory())
								{
									if (currentItem.getItemPhotoId() != null && !currentItem.getItemPhotoId().equals(""))
									{
										String fpath = currentItem.getItemPhotoId();
										Bitmap bm = CategoryImages.getCustomImage(fpath);
										viewHolder.ib.setImageBitmap(bm);
									}
									else
									{
										viewHolder.ib.setImageResource(CategoryImages.getCategoryImage(currentItem.getItemName()));
									}
								}
								else
								{
									viewHolder.ib.setImageResource(R.drawable.default_cat);
								}
							}
							else
							{
								
								viewHolder.expandView.setVisibility(View.GONE);
								viewHolder.editItem.setVisibility(View.VISIBLE);
								viewHolder.ib.setVisibility(View.VISIBLE);
								
								// check if selected
								ListItemObj listItemObj = listObj.getItemByCatalogID(currentItem.getCatalogItemID());
								
								// Guiding stars are shown only for items not yet in the list.
								// Ratings 1 to 4 map to the no-star to three-star icons, and
								// anything else hides the icon.
								if(isShowGuidingStarsEnable() && listItemObj == null)
								{
									int guidingStars = currentItem.getItemRating();
									
									switch (guidingStars)
									{
										case -199:
										case 0:
											viewHolder.guidingStarsIcon.setVisibility(View.GONE);
											break;
										case 1:
											viewHolder.guidingStarsIcon.setVisibility(View.VISIBLE);
											viewHolder.guidingStarsIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_no_stars);
											break;
										case 2:
											viewHolder.guidingStarsIcon.setVisibility(View.VISIBLE);
											viewHolder.guidingStarsIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_one_star);
											break;
										case 3:
											viewHolder.guidingStarsIcon.setVisibility(View.VISIBLE);
											viewHolder.guidingStarsIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_two_stars);
											break;
										case 4:
											viewHolder.guidingStarsIcon.setVisibility(View.VISIBLE);
											viewHolder.guidingStarsIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_three_stars);
											break;
		
										default:
											viewHolder.guidingStarsIcon.setVisibility(View.GONE);
											break;
									}
								}
								else
								{
									viewHolder.guidingStarsIcon.setVisibility(View.GONE);
								}
								
								
								if (listItemObj != null)
								{
									
									viewHolder.inCartView.setVisibility(View.VISIBLE);
									viewHolder.ib.setImageDrawable(getResources().getDrawable(R.drawable.selector_minus_big));

									// Items in the list show a minus button. A checked item
									// instead shows the in-cart icon, a plus button and, if
									// enabled, strike-through. An unchecked one shows the quantity
									// control.
									if (listItemObj.getChecked() == true)
									{
										// set cross-offs if needed
										if (showCartCrossedOff)
										{
											int tmp = viewHolder.pname.getPaintFlags();
											tmp |= Paint.STRIKE_THRU_TEXT_FLAG;
											viewHolder.pname.setPaintFlags(tmp);
										}

										viewHolder.inCartView.setImageDrawable(getResources().getDrawable(R.drawable.in_cart));

										viewHolder.ib.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
									}
									else
									{
										viewHolder.inCartView.setVisibility(View.GONE);
										viewHolder.quantityControl.setListItemObj(listItemObj);
										viewHolder.quantityControl.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									viewHolder.ib.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
								}
							}
						}

						// Only the swiped row shows its delete button
						if (swipeActivated)
						{
							// Only the row whose id matches the swiped catalogItemId shows its
							// delete button.
							if (currentItem != null && currentItem.getCatalogItemID() == catalogItemId)
							{
								viewHolder.deleteItem.setVisibility(View.VISIBLE);
							}
							else
							{
								viewHolder.deleteItem.setVisibility(View.GONE);
							}
						}
						else
						{
							viewHolder.deleteItem.setVisibility(View.GONE);
						}
						
						// We have the Fixed Items 
						if (isFixedListItem(currentItem))
						{
							// Fixed rows get their own icons and never show the checkbox, expand,
							// edit or drag controls, whatever the mode.
							viewHolder.ib.setVisibility(View.VISIBLE);
							if (currentItem.getCatalogItemID() == -97L
									|| currentItem.getCatalogItemID() == -96L)
							{
								viewHolder.ib.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
								Drawable goldSupporterDrawable = getGoldSupporterDrawableGrandfather2Premium(); 
								if (goldSupporterDrawable != null)
								{
									viewHolder.supporterBadge.setImageDrawable(goldSupporterDrawable);
									viewHolder.supporterBadge.setVisibility(View.VISIBLE);
								}
							}
							else if (currentItem.getIsParrentRoot()
									&& currentItem.getCatalogItemID() == -98L)
							{
								viewHolder.ib.setImageDrawable(getResources().getDrawable(R.drawable.favorites_categories));
								Drawable goldSupporterDrawable = getGoldSupporterDrawableGrandfather2Premium(); 
								if (goldSupporterDrawable != null)
								{
									viewHolder.supporterBadge.setImageDrawable(goldSupporterDrawable);
									viewHolder.supporterBadge.setVisibility(View.VISIBLE);
								}
							}
							else if (currentItem.getIsParrentRoot()
									&& currentItem.getCatalogItemID() == -92L)
							{
								viewHolder.ib.setVisibility(View.GONE);
							}
							else if (currentItem.getIsParrentRoot()
									&& currentItem.getCatalogItemID() == -95L)
							{
								viewHolder.ib.setImageDrawable(getResources().getDrawable(R.drawable.download_custom_aisle_order));
								Drawable goldSupporterDrawable = getGoldSupporterDrawableForSubscriberOnly(); 
								if (goldSupporterDrawable != null)
								{
									viewHolder.supporterBadge.setImageDrawable(goldSupporterDrawable);
									viewHolder.supporterBadge.setVisibility(View.VISIBLE);
								}
							}
							
							
							// if empty aisle swap background color  white to grey
							if (currentItem.getIsParrentRoot()
									&& currentItem.getCatalogItemID() == -92L)
							{
								viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.noCatalogColor));
							}
							
							//we have a fixed items
							viewHolder.cb.setVisibility(View.GONE);
							viewHolder.expandView.setVisibility(View.GONE);
							viewHolder.editItem.setVisibility(View.GONE);
							viewHolder.dragAndDrop.setVisibility(View.GONE);
						}
					}
				}
				catch (Exception e)
				{
					Logger.log("CatalogScreen.getView " + e.getMessage(), 1);
				}
			}
		}

		private void setInstructionsHeader(AisleInfoViewHolder viewHolder)
		{
			// New aisles
			android.text.SpannableString spanNewAisles = new android.text.SpannableString(getResources().getString(R.string.newAislesTextHeader));
			Drawable mDrawableNewAisles = getResources().getDrawable(R.drawable.plus_info);
			mDrawableNewAisles.setBounds(0, 0, mDrawableNewAisles.getIntrinsicWidth(), mDrawableNewAisles.getIntrinsicHeight());
			ImageSpan spanNewAislesn = new ImageSpan(mDrawableNewAisles, DynamicDrawableSpan.ALIGN_BASELINE);
			// Each ImageSpan replaces one character at a fixed offset in the string resource.
			// Changing a text's wording means moving these offsets too.
			spanNewAisles.setSpan(spanNewAislesn, 37, 38, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.newAislesText.setText(spanNewAisles);

			// Arrange aisles
			android.text.SpannableString spanArrangeAisles = new android.text.SpannableString(getResources().getString(R.string.arrangeAislesTextHeader));
			Drawable mDrawableArrange = getResources().getDrawable(R.drawable.arrange_info);
			mDrawableArrange.setBounds(0, 0, mDrawableArrange.getIntrinsicWidth(), mDrawableArrange.getIntrinsicHeight());
			ImageSpan spanArrange = new ImageSpan(mDrawableArrange, DynamicDrawableSpan.ALIGN_BASELINE);
			spanArrangeAisles.setSpan(spanArrange, 36, 37, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.arrangeAislesText.setText(spanArrangeAisles);

			// Info aisles
			android.text.SpannableString spanInfoAisles = new android.text.SpannableString(getResources().getString(R.string.infoAislesTextHeader));
			Drawable mDrawableInfoAisles = getResources().getDrawable(R.drawable.info_info);
			mDrawableInfoAisles.setBounds(0, 0, mDrawableInfoAisles.getIntrinsicWidth(), mDrawableInfoAisles.getIntrinsicHeight());
			ImageSpan spanInfoAislesn = new ImageSpan(mDrawableInfoAisles, DynamicDrawableSpan.ALIGN_BASELINE);
			spanInfoAisles.setSpan(spanInfoAislesn, 39, 40, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.infoAislesText.setText(spanInfoAisles);

			// Hide aisles
			android.text.SpannableString spanHideAisles = new android.text.SpannableString(getResources().getString(R.string.hideAislesTextHeader));
			Drawable mDrawableHideAisles = getResources().getDrawable(R.drawable.aisle_info_icon);
			mDrawableHideAisles.setBounds(0, 0, mDrawableHideAisles.getIntrinsicWidth(), mDrawableHideAisles.getIntrinsicHeight());
			ImageSpan spanHideAislesn = new ImageSpan(mDrawableHideAisles, DynamicDrawableSpan.ALIGN_BASELINE);
			spanHideAisles.setSpan(spanHideAislesn, 46, 47, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.hideAislesText.setText(spanHideAisles);

			if (activeStore != null)
			{
				viewHolder.textInfoLine1.setText(getResources().getText(R.string.CatalogHeaderTextFromStores));
				
				if (activeStore.isDefaultStore())
				{
					viewHolder.textInfoLine2.setVisibility(View.VISIBLE);
					viewHolder.textInfoLine2.setText(getResources().getText(R.string.CatalogHeaderTextFromStores));
				}
				else if (activeStore.isStoreFromSearch())
				{
					viewHolder.textInfoLine2.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.textInfoLine2.setVisibility(View.VISIBLE);
					viewHolder.textInfoLine2.setText(getResources().getText(R.string.DownloadAisleOrderInfo));
				}
			}
			
			viewHolder.explainLayout.setVisibility(View.VISIBLE);
			viewHolder.llInfoBox.setVisibility(View.GONE);
			viewHolder.explanationText.setVisibility(View.GONE);
			viewHolder.hideAisleText.setVisibility(View.GONE);
		}
		
		private void setListHeaderAccessedFromHomeScreen(AisleInfoViewHolder viewHolder)
		{
			String infoMessage = getResources().getString(R.string.catalogHeaderTextFromList);
			infoMessage = String.format(infoMessage, getNumberOFHiddenItemsCurrentList());
			// The two leading spaces give the icon span at offset 0 a character to replace and
			// leave a space before the text.
			SpannableString spanHideAisleText = new SpannableString("  "
					+ getResources().getString(R.string.hideAislesText));
			Drawable mDrawableHideAisles = getResources().getDrawable(R.drawable.aisle_info_icon);
			mDrawableHideAisles.setBounds(0, 0, mDrawableHideAisles.getIntrinsicWidth(),
					mDrawableHideAisles.getIntrinsicHeight());
			ImageSpan spanHideAislesn = new ImageSpan(mDrawableHideAisles, DynamicDrawableSpan.ALIGN_BASELINE);
			spanHideAisleText.setSpan(spanHideAislesn, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.explanationText.setText(infoMessage);
			viewHolder.hideAisleText.setText(spanHideAisleText);

			viewHolder.explainLayout.setVisibility(View.GONE);
			viewHolder.explanationText.setVisibility(View.VISIBLE);
			viewHolder.hideAisleText.setVisibility(View.VISIBLE);
		}

	    @Override
	    public int getItemCount() 
	    {
	        return catalogLists.size();
	    }
	    
	    private void init(Context context, Vector<ProductCatalogItem>  catalogLists) 
	    {
	        mContext = context;
	        this.catalogLists = catalogLists;
	    }
	    
	    public void updateList(Vector<ProductCatalogItem> updatedCatalogLists)
		{
			this.catalogLists = updatedCatalogLists;
			notifyDataSetChanged();
		}

	    /**
	     * Swaps the two rows in place. Order is saved later from the adapter's list, not here.
	     */
	    @Override
	    public boolean onItemMove(int fromPosition, int toPosition) {
	        
	    	Collections.swap(catalogLists, fromPosition, toPosition);
	        notifyItemMoved(fromPosition, toPosition);

	        Logger.log("Switch item places", 2);
	        return true;
	    }

	    @Override
	    public void onItemDismiss(int position) 
	    {
	    }
	    
	    @Override
	    public void onItemMoveFinished() 
	    {
	        // Every move cancels the pending refresh, so the full refresh runs once, 2000 ms after
	        // the last move. This clears all callbacks on the shared handler.
	        handler.removeCallbacksAndMessages(null);
	        handler.postDelayed(new Runnable() 
	        {
	            @Override
	            public void run() 
	            {
	               mRecycleAdapter.notifyDataSetChanged();
	            }
	        }, 2000);
	    }
	    
	    public Object getItem(int position) 
	    {
	        return catalogLists.get(position);
	    }
	    
	    /**
	     * Positions out of range return -1 instead of throwing.
	     */
	    @Override
	    public long getItemId(int position)
	    {
	    	if (position >= 0 && position < catalogLists.size()) {
	    		return catalogLists.get(position).getCatalogItemID();
	    	} else {
	    		return -1;
	    	}
	    }

		/**
		 * Add the item at given index
		 * @param index
		 * @param productCatalogItem
		 */
		public void insertAtIndex(int index, ProductCatalogItem productCatalogItem)
		{			
			catalogLists.add(index, productCatalogItem);
		}
		
		/**
		 * Remove All Category
		 */
		public void removeAllCategory(){
			removeByCatalogId(-99L);
		}
		
		/**
		 * Remove Favorites Category
		 */
		public void removeFavoritesCategory(){
			removeByCatalogId(-98L);
		}
		
		/**
		 * Remove Empty Category
		 */
		public void removeEmptyCategory(){
			removeByCatalogId(-92L);
		}
		
		/**
		 * Remove the Add Aisle row
		 */
		private void removeAddAisleCategory()
		{
			removeByCatalogId(-97L);
		}
		
		/**
		 * Remove the Add Item row
		 */
		private void removeAddItemCategory()
		{
			removeByCatalogId(-96L);
		}
		
		/**
		 * Remove the Download Custom Aisle Order row
		 */
		private void removeDownloadCustomAisle()
		{
			removeByCatalogId(-95L);
		}
				
		/**
		 * 
		 * @param catalogId
		 */
		private void removeByCatalogId(long catalogId)
		{
			// Removes only the first row with this id and does not notify the adapter.
			synchronized(catalogLists)
			{
				for (int i = 0; i < catalogLists.size(); i++)
				{
					if (catalogLists.get(i).getCatalogItemID() == catalogId)
					{
						catalogLists.remove(i);
						break;
					}
				}
			}
		}
		
		
		/**
		 * Removes a Catalog Item
		 * 
		 * @param item
		 */
		public void remove(ProductCatalogItem item)
		{
			
			if (item == null)
			{
				return;
			}
			
			try
			{
				// Removal goes by equals on the item instance, not by catalog id.
				catalogLists.remove(item);
				
			}
			catch (Exception e)
			{

				Logger.log("ERROR ListItemsScreen.remove : " + e.getMessage(), 1);
			}

			notifyDataSetChanged();
		}
	    
		/**
		 * Removes a Item based on the index in the list
		 * 
		 * @param index
		 *            index of the item to be deleted from the list
		 */
		public void remove(int index)
		{
			ProductCatalogItem pci = (ProductCatalogItem) getItem(index);

			if (pci == null)
			{
				return;
			}

			try
			{
				catalogLists.remove(index);
				
			}
			catch (Exception e)
			{

				Logger.log("ERROR ListItemsScreen.remove : " + e.getMessage(), 1);
			}

			notifyDataSetChanged();
		}
	}
	
	private void showProgressDialog(String message)
	{
		// Only one progress dialog exists at a time. A second call while one is shown does
		// nothing.
		if (progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, "", 
					message, true);
			
		}
	}

	/*
	 * Hide the progress
	 * */
	private void hideProgressDialog()
	{
		try
		{
			if (progressDialog != null)
			{
				progressDialog.cancel();
			}
			progressDialog = null;
		}
		catch (Exception e)
		{

			Logger.log("CatalogScreen.hideProgressDialog() error " + e.getMessage(), 1);
		}
	}
	
	private void showServerErrorDialog()
	{
		if (!isFinishing())
		{
			String message = getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection);
			InfoPopupManager infoManager = new InfoPopupManager();
			infoManager.popupInit(this, 
					1,
					message);
			
			infoManager.popupShow();
		}
	}

	/**
	 * Turns the visible rows into order records, skipping dummy aisles. The order number is the
	 * row's 1-based position in the full row list, so skipped rows leave gaps. Example: [dummy, A,
	 * B] gives A=2 and B=3.
	 */
	private Vector<ProductCatalogItemOrder> getListOfOrder(Vector<ProductCatalogItem> itemsInCatalog)
	{
		Vector<ProductCatalogItemOrder> listOfOrder = new Vector<ProductCatalogItemOrder>();
		for (int i = 0; i < itemsInCatalog.size(); ++i)
		{
			if (!ProductCatalog.isDummyAisle(itemsInCatalog.get(i).getCatalogItemID()))
			{
				boolean isInvisible = itemsInCatalog.get(i).getIsInvisible(); 
				ProductCatalogItemOrder newCatalogItemOrder = new ProductCatalogItemOrder(-1, itemsInCatalog.get(i).getCatalogItemID(), i + 1, 1, isInvisible);
				listOfOrder.add(newCatalogItemOrder);
			}
		}
		return listOfOrder;
	}

	private Vector<ProductCatalogItemOrder> getCurrentListOfOrder()
	{
		return getListOfOrder((Vector<ProductCatalogItem>) listOfObjects);
	}

	/**
	 * When the screen was opened from another screen, leaving edit mode at the root saves the
	 * order and closes the screen. Otherwise it clears the selection, saves the order if in move
	 * mode, posts the global event and returns to normal mode.
	 */
	private void cancelListener()
	{
		if (isInRootPosition())
		{
			// in root
			if (isFromStoresDetailsScreen || isFromItemHeader || isFromHiddenItemsRow || isFromListDetailsScreen)
			{
				preserveListOrder();
				finish();

				return;
			}

			checkedItems = null;
			if (currentMode == VIEW_EDIT_MOVE_MODE)
			{
				preserveListOrder();
			}
			ApplicationManager.getApplicationManager().postGlobalEvent(845215295980432440L);
			backToNormalMode();
		}
		else
		{
			backToNormalMode();
		}
	}

	private void updateListOfOrder()
	{
		updateListOfOrderWithUpload(true);
	}
	
	/**
	 * Persists the on-screen aisle order for storeId. It uploads only when the order changed and
	 * upload is true.
	 */
	private void updateListOfOrderWithUpload(boolean upload)
	{
		boolean orderWasChanged = false;
		Vector<ProductCatalogItemOrder> currentListOfOrder = getCurrentListOfOrder();
		Map<Integer, ProductCatalogItem> addToListAfter = new TreeMap<>();
		
		// Only the common prefix of the old and new order is compared. An order that only grows or
		// shrinks at the end does not count as changed here.
		int count = (listOfOrder.size() <= currentListOfOrder.size() ? listOfOrder.size() : currentListOfOrder.size());
		for (int i=0; i<count; i++)
		{
			long oldOrderCatalogItemId = listOfOrder.elementAt(i).getCatalogItemID();
			long cuurentOrderCatalogItemId = currentListOfOrder.elementAt(i).getCatalogItemID();
			
			if (oldOrderCatalogItemId == cuurentOrderCatalogItemId) 
			{
				continue;
			}
			else
			{
				orderWasChanged = true;
				break;
			}
		}
		
		// When a re-arrange list exists, the result is rebuilt from the database order instead.
		// Aisles that no longer exist are first dropped from the re-arrange list.
		if(listOfItemsToRearange != null && listOfItemsToRearange.size() > 0)
		{
			Vector<ProductCatalogItem> catalogItemsFromDB = getDatasource(true, ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(storeId));
			
			Iterator<ProductCategory> it = listOfItemsToRearange.iterator();
	        while (it.hasNext()) 
	        {
	            ProductCategory item = it.next();
	            if(!containsItem(item.getProductCategoryID(), catalogItemsFromDB))
	            {
	            	it.remove(); //remove element from listOfItemsToRearange because the aisle has been removed 
	            }
	        }
	        
	        int aisleSubCount = 0;
	        int indexAddAfter = 0;
	        
			for (int i=0; i<currentListOfOrder.size(); i++)
			{
				if (ProductCatalog.isDummyAisle(currentListOfOrder.elementAt(i).getCatalogItemID()))
				{
					aisleSubCount++;
					continue;
				}
				
				ProductCatalogItem current = catalogItemsFromDB.get(getIndexInList(currentListOfOrder.elementAt(i).getCatalogItemID(), catalogItemsFromDB));
							
				if(current == null)
				{
					indexAddAfter = 0;
					continue;
				}
				else if(listOfItemsToRearange.get(i - aisleSubCount).getProductCategoryID() != currentListOfOrder.elementAt(i).getCatalogItemID())
				{
					if(indexAddAfter == 0){
						indexAddAfter = getIndexInList(listOfItemsToRearange.get(i).getProductCategoryID(), catalogItemsFromDB);
					}
					else
					{
						indexAddAfter += 1;
					}
					addToListAfter.put(indexAddAfter, current);
				}
				else
				{
					indexAddAfter = 0;
				}
				
				//maintain isInvisible property
				current.setIsInvisible(currentListOfOrder.elementAt(i).getIsInvisible());
			}
			
			
			// The TreeMap yields target indexes in ascending order. Each moved item is taken out
			// and reinserted at its target, and an index past the end appends.
			Enumeration<Integer> orderedIndexes = Collections.enumeration(addToListAfter.keySet() );

			// with a re-arrange list only the moved items decide whether the order changed
			orderWasChanged = false;
			while( orderedIndexes.hasMoreElements() ) 
			{
				Integer index2 = orderedIndexes.nextElement();
				
				ProductCatalogItem newCurrent2 = addToListAfter.get(index2);
				if(newCurrent2 != null && catalogItemsFromDB.contains(newCurrent2))
				{
					catalogItemsFromDB.remove(newCurrent2);// remove the existing entry
				
				}
				if(newCurrent2 != null && index2 > catalogItemsFromDB.size())
				{
					catalogItemsFromDB.add(newCurrent2);//add an element at the end
				}
				else if (newCurrent2 != null)
				{
					catalogItemsFromDB.insertElementAt(newCurrent2, index2);
				}
				
				orderWasChanged = true;
			}
			
			
			currentListOfOrder = getListOfOrder(catalogItemsFromDB);
		}
		// The order is written on every call, whether or not anything moved.
		ProductCatalogOrderDal.insertProductCatalogOrderList(currentListOfOrder, storeId);
		
		if (orderWasChanged && upload)
		{
			uploadAisleOrder();
		}
		
	}

	/**
	 * Returns the 0-based index of the id. When the id is missing it returns the list size, not
	 * -1.
	 */
	private int getIndexInList(long catalogItemId, Vector<ProductCatalogItem> catalogItemsFromDB)
	{
		int i = 0;
		for (ProductCatalogItem current : catalogItemsFromDB)
		{
			if(current.getCatalogItemID() == catalogItemId)
			{
				return i;
			}
				
			i++;
		}
		
		return i;
	}
	
	private boolean containsItem(long catalogItemId, Vector<ProductCatalogItem> catalogItems)
	{
		for (ProductCatalogItem current : catalogItems)
		{
			if(current.getCatalogItemID() == catalogItemId)
			{
				return true;
			}
		}
		return false;
	}

	private void uploadAisleOrder()
	{
        ShopLocalStore currentShop = (shopLocalStore == null) ? 
        			activeStore : shopLocalStore;
		if(currentShop != null){
			// Only stores from search push the order to the store service. All stores log the
			// change event.
			if(currentShop.isStoreFromSearch()){
				// update stores by find
				PDNStores.updateStoreOrder(currentShop.toPDNStore());
			}
			
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Source", currentShop.getStoreSourceForFlurry());
			FlurryAgent.onEvent("AISLE_ORDER_CHANGED", flurryParams);	
		}

	}

	private void backToNormalMode()
	{
		currentMode = VIEW_NORMAL_MODE;
		updateLayoutState();
	}

	/**
	 * Blocks deleting an item that is in a list the user does not own, unless the shared state is
	 * 4 and the list is not managed. Otherwise it checks whether the aisle or item is tied to a
	 * restricted shared list. It returns false after showing the matching dialog.
	 */
	private boolean checkDeleteStatusAndShowNotification(ProductCatalogItem pCatalogItem)
	{
		if ((listObj != null) && (pCatalogItem != null) && (listObj.isInList(pCatalogItem.getItemName())) && 
			(false == listObj.isOwnedList()) && ((listObj.getSharedState() != 4) || (listObj.getIsManaged())))
		{
			showDialog(DIALOG_CHECKOUT_SHARED_LIST);
			return false;
		}
		else
		{
			boolean canDelete = true;
			
			if (pCatalogItem.getIsSection())
			{
				canDelete = !ShopperUtilities.doesAisleContainsAnyRestrictedItem(pCatalogItem);
			}
			else
			{
				canDelete = !ShopperUtilities.isItemOnSomeNonEditableSharedList(pCatalogItem);
			}
			
			if (!canDelete)
			{
				showDialog(DIALOG_SUBSCRIBER_FORBIDDEN_ITEM_ON_SHARED_LIST);
			}
			return canDelete;
		}
	}
	
	/**
	 * doApplayIsInvisible=true applies the checkbox state. false sets the opposite of it, which
	 * matches dismissing the popup. The row is looked up in the shared data source by catalog id.
	 */
	private void doHideAisleACtion(boolean doApplayIsInvisible)
	{
		productList = (Vector<ProductCatalogItem>) listOfObjects;
		boolean invisible = false;
		
		for (int i = 0; i < productList.size(); i++)
		{
			if (productList.elementAt(i).getCatalogItemID() == productCatalogItemToHide.getCatalogItemID())
			{
				if(!doApplayIsInvisible)
				{
					invisible = !isHiddenAisleChecked;
				}
				else
				{
					invisible = isHiddenAisleChecked; 
				}
				productList.elementAt(i).setIsInvisible(invisible);
				
				Map<String, String> logBCI = new HashMap<String, String>();
				logBCI.put("Method", "CatalogScreen.doHideAisleACtion(boolean doApplayIsInvisible)");
				if(invisible)
				{
					logBCI.put("GroupHiden", productCatalogItemToHide.getItemName());
					updateNonVisibleCountForItem(productCatalogItemToHide);
				}
				else
				{
					logBCI.put("GroupNotHiden", productCatalogItemToHide.getItemName());
				}
				FlurryAgent.onEvent("HIDDEN_AISLES_USER_CHANGE", logBCI);
			
				mRecycleAdapter.notifyDataSetChanged();
				break;
			}
		}
		checkForHiddenAisles();
	}

	
	/**
	 * Counts the current list's items whose root aisle is this aisle. The count is shown as "(n)"
	 * before the name of a hidden aisle in move mode.
	 */
	private int getNumebrOfHiddenItmesFromCurrentList(ProductCatalogItem productCatalogItem)
	{
		int nrItems = 0;
		long parentId = productCatalogItem.getCatalogItemID();
		ListObj currentList = DB2Dal.getCurrentList();
		
		if(currentList != null)
		{
			Vector listItems = currentList.getListItems();
			if(listItems != null && listItems.size() > 0)
			{
				for(ListItemObj item : (Vector<ListItemObj>) listItems)
				{
					ProductCatalogItem itemToCheck = ProductCatalogDal.findItemByID(item.getProductCatalogID());
					itemToCheck = ProductCatalogDal.getRootAisleForCatalogID(itemToCheck);
					
					if(itemToCheck != null && parentId == itemToCheck.getCatalogItemID())
					{
						nrItems++;
					}
				}
			}
		}

		return nrItems;
	}
	
	private boolean isShowGuidingStarsEnable()
	{
		boolean isSettingsEnabled = SettingsDal.getIsShowGuidingStarsEnable();
		
		return isSettingsEnabled;
	}
	
	private boolean isInRootPosition()
	{
		return currentCatalogItem == null;
	}
	
	private void addNewAisle()
	{
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser())
		{
			reallyAddNewAisle();
		}
		else
		{
			openGoldMembershipPopup(getResources().getString(R.string.newAislesPopup));
		}
	}
	
	/**
	 * The current mode is stored in the intent so that onResume returns to it after the aisle
	 * screen closes.
	 */
	private void reallyAddNewAisle()
	{
		FlurryAgent.onEvent("ADD_NEW_AISLE");
		
		// Store current mode so it is restored on resume
		if (getIntent() != null)
		{
			getIntent().putExtra(CURRENT_MODE_KEY, currentMode);
		}
		
		long catalogItemId = 0;
		// Root, All Items (-99) and Uncategorized (-199) all create the new aisle under parent 0.
		if (currentCatalogItem != null && currentCatalogItem.getCatalogItemID() != -99L
				&& currentCatalogItem.getCatalogItemID() != -199L)
		{
			catalogItemId = currentCatalogItem.getCatalogItemID();
		}
		
		Intent newAisleIntent = new Intent();
		newAisleIntent.setClass(this, AisleDetailsScreen.class);
		
		Bundle data = new Bundle();
		data.putBoolean("isSectionChangeMode", true);
		data.putLong("selectedAisleParentID", catalogItemId);
		data.putString("newItemName", newItemName);
		
		newAisleIntent.putExtras(data);
		startActivity(newAisleIntent);
	}
	
	private void addNewCatalogItem()
	{
		long catalogItemId = 0;
		if (currentCatalogItem != null)
		{
			// Adding from All Items sends -199 as the aisle id. Adding from the root sends 0.
			if (currentCatalogItem.getCatalogItemID() != -99L)
			{
				catalogItemId = currentCatalogItem.getCatalogItemID();
			}
			else
			{
				catalogItemId = -199L;
			}
		}
			
			
		Intent newItemIntent = new Intent();
		newItemIntent.setClass(this, ItemDetailsScreen.class);
		
		Bundle data = new Bundle();
		
		data.putLong("listID", listObj.getID());
		data.putLong("selectedAisleID", catalogItemId);
		data.putString("newItemName", newItemName);
		newItemIntent.putExtras(data);
		startActivity(newItemIntent);
	}

	/**
	 * Each fixed id gets its own "not possible" dialog. Everything else is deleted only after a
	 * confirmation dialog.
	 */
	public void deleteCatalogItem(ProductCatalogItem item)
	{
		if (item.getCatalogItemID() == -199L)
		{
			showDialog(INFO_DELETE_UNCATEGORIZED_NOT_POSSIBLE);
		}
		else if (item.getCatalogItemID() == -99L)
		{
			showDialog(INFO_DELETE_ALL_ITEMS_NOT_POSSIBLE);
		}
		else if (item.getCatalogItemID() == -98L)
		{
			showDialog(INFO_DELETE_FAVORITES_NOT_POSSIBLE);
		}
		else if (item.getCatalogItemID() == -97L)
		{
			showDialog(INFO_DELETE_ADD_AISLE_NOT_POSSIBLE);
		}
		else if (item.getCatalogItemID() == -96L)
		{
			showDialog(INFO_DELETE_ADD_ITEM_NOT_POSSIBLE);
		}
		else if (item.getCatalogItemID() == -95L)
		{
			showDialog(INFO_DELETE_DOWNLOAD_A_CUSTOM_AISLE);
		}
		else
		{
			productCatalogItemForDelete = item;
			if (!productCatalogItemForDelete.getIsSection())
			{
				if (ShopperUtilities.isItemOnSomeNonEditableSharedList(productCatalogItemForDelete))
				{
					ShopperUtilities.showAlertDialog(this,
							getResources().getString(R.string.errorCantDeleteItemsIfExistOnSomeSubscribedListMessage),
							getResources().getString(R.string.errorCantDeleteItemsSubscribedListAlertTitle));
				}
				else
				{
					final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(true);
					dialog.setContentView(R.layout.custom_alert_dialog);
					
					TextView dialogText = (TextView) dialog.findViewById(R.id.alert_dialog_text);
					dialogText.setText(getResources().getString(R.string.deletingItemInfoMessage));
					Button leftButton = (Button) dialog.findViewById(R.id.left_button);
					Button rightButton = (Button) dialog.findViewById(R.id.right_button);
					
					leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
					leftButton.setText(getResources().getString(R.string.cancelButtonLabel));
					rightButton.setText(getResources().getString(R.string.okButtonText));
					
					leftButton.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							dialog.cancel();
						}
					});
					
					rightButton.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							dialog.cancel();

							String catName = productCatalogItemForDelete.getItemName();

							ProductCatalogDal.deleteCategoryItem(productCatalogItemForDelete, listObj.getID());
							
							// Deleting an item also removes it by name from every list. Deleting
							// an aisle does not touch the lists here.
							DB2Dal.deleteItemFromAllLists(catName);

							mRecycleAdapter.remove(productCatalogItemForDelete);
							
							isDirty = true;
							
							productCatalogItemForDelete = null;
						}
					});
					dialog.show();
				}
			}
			else
			{
				if (ShopperUtilities.doesAisleContainsAnyRestrictedItem(productCatalogItemForDelete))
				{
					ShopperUtilities.showAlertDialog(this,
							getResources().getString(R.string.errorCantDeleteItemsIfExistOnSomeSubscribedListMessage),
							getResources().getString(R.string.errorCantDeleteItemsSubscribedListAlertTitle));
				}
				else
				{
					final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(true);
					dialog.setContentView(R.layout.custom_alert_dialog);
					
					TextView dialogText = (TextView) dialog.findViewById(R.id.alert_dialog_text);
					TextView dialogTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
					dialogText.setText(getResources().getString(R.string.deletingAisleInfoMessage));
					dialogTitle.setText(getResources().getString(R.string.deletingAisleInfoTitle));

					Button leftButton = (Button) dialog.findViewById(R.id.left_button);
					Button rightButton = (Button) dialog.findViewById(R.id.right_button);
					leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
					leftButton.setText(getResources().getString(R.string.stringNo));
					rightButton.setText(getResources().getString(R.string.stringYes));
					leftButton.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							dialog.cancel();
						}
					});
					
					rightButton.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							dialog.cancel();
							
							ProductCatalogDal.deleteCategoryItem(productCatalogItemForDelete, listObj.getID());

							mRecycleAdapter.remove(productCatalogItemForDelete);

							isDirty = true;
							
							productCatalogItemForDelete = null;
						}
					});
					dialog.show();
					
					
				}
			}
		}
	}

	public void editCatalogItem(ProductCatalogItem item)
	{
		if (item.getCatalogItemID() == -199L)
		{
			showDialog(INFO_EDIT_UNCATEGORIZED_NOT_POSSIBLE);
		}
		else if (item.getCatalogItemID() == -99L)
		{
			showDialog(INFO_EDIT_ALLITEMS_NOT_POSSIBLE);
		}
		else if (item.getCatalogItemID() == -98L)
		{
			showDialog(INFO_EDIT_FAVORITES_NOT_POSSIBLE);
		}
		else if (item.getCatalogItemID() == -95L)
		{
			showDialog(INFO_EDIT_DOWNLOAD_A_CUSTOM_AISLE);
		}
		else
		{
			if (currentCatalogItem != null)
			{
				if ((currentCatalogItem.getCatalogItemID() != -99L)
						&& (currentCatalogItem.getCatalogItemID() != -199L))
				{
					currentCatalogItem.getCatalogItemID();
				}
			}

			if (listObj != null)
			{
				ListItemObj listItemObj = listObj.getItemByName(item.getItemName());
				if ((listItemObj != null) && (!item.getIsSection()))
				{
					Intent editScreenIntent = new Intent();
					editScreenIntent.setClass(this, ItemDetailsScreen.class);
					Bundle data = new Bundle();
					data.putLong("listID", listObj.getID());
					data.putSerializable("listItemObj", listItemObj);
					data.putLong("selectedAisleID", item.getParentCatalogItemID());
					editScreenIntent.putExtras(data);
					startActivity(editScreenIntent);
					return;
				}
			}
			
			if (isInRootPosition() && currentMode == VIEW_EDIT_MOVE_MODE)
			{
				updateListOfOrderWithUpload(false);
			}
			
			Intent editScreenIntent = new Intent();
			editScreenIntent.setClass(this, AisleDetailsScreen.class);
			// if this is an aisle, send it (serialized) to the AisleDetailsScreen
			Bundle data = new Bundle();

			data.putSerializable("catalogItemToEdit", item);
			data.putBoolean("isSectionChangeMode", item.getIsSection());
			data.putLong("selectedAisleParentID", item.getParentCatalogItemID());
			data.putBoolean("isFromStoresDetailsScreen", isFromStoresDetailsScreen);
			if (shopLocalStore!=null) {
				data.putInt("shopId", shopLocalStore.getId());
			}
			editScreenIntent.putExtras(data);
			startActivity(editScreenIntent);
		}
	}

	/**
	 * Matches on the targeted item id as a decimal string of the catalog id. Returns null when no
	 * ad targets the item.
	 */
	private PDNAdUnit adUnitInfoForItem(ProductCatalogItem catalogItem)
	{
		PDNAdUnit forTarget = null;
		for (PDNAdUnit adUnit : targetedAds)
		{
			if(adUnit.getTargetedItemID().equals(Long.toString(catalogItem.getCatalogItemID())))
			{
				forTarget = adUnit;
				break;
			}
		}
		
		return forTarget;
	}
	
	/**************************************************************************
	 * selectItem
	 **************************************************************************/
	public void selectItem(ProductCatalogItem pCatalogItem, View view)
	{
		String favoritesPcLabel = getResources().getString(R.string.favoritesPcLabel);
		if (pCatalogItem.getItemName().equals(favoritesPcLabel))
		{
			showFavoritesScreen();
		}
		else if (pCatalogItem.getIsSection())
		{
			// Ids at or below DEF_START_CATALOG_BACK (-200) stand for "back" rows, so the parent
			// of such a row is opened instead.
			if((pCatalogItem != null) && (pCatalogItem.getCatalogItemID() <= DEF_START_CATALOG_BACK))
			{
				currentCatalogItem = ProductCatalogDal.findItemByID(pCatalogItem.
																	getParentCatalogItemID());
			}
			else
			{
				currentCatalogItem = pCatalogItem;
			}
			
			long lastCatalogSaveInStack =  currentCatalogItem.getParentCatalogItemID(); 
			
			// The scroll position is stored under the parent's id. goBackProcessing restores it
			// when that parent is shown again.
			preserveListPosition(lastCatalogSaveInStack);
			
			showNormalLayout();
			setDataSource(false);
			
			// Posted so that it scrolls to the top only after the new data has been laid out.
			mRecyclerView.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					mRecyclerView.scrollToPosition(0);
				}
			});
			
		}
		else
		{
			if (listObj != null)
			{
				int lastPos = listObj.getIndexByName(pCatalogItem.getItemName());
				if (lastPos != -1)
				{
					// Do not allow changing an unchecked item of a list
					// that is neither owned nor an editable shared list
					ListItemObj listItem = (ListItemObj) listObj.getListItems().elementAt(lastPos);
					if ((!listItem.getChecked()) 
							&& !listObj.isOwnedList()
							// Shared list or item not managed or checked-out by user
							&& (listObj.getSharedState() != 4 || listObj.getIsManaged())
							&& !listObj.isOwnedList() 
							&& (listObj.getSharedState() != 4 || listObj.getIsManaged()))
					{
						hRefresh.sendEmptyMessage(showDeleteNotPossible);
						return;
					}
				}
			}
			addRemoveItem(pCatalogItem);
			mRecycleAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stores the first visible row and its pixel offset below the top padding. Restoring both
	 * brings back the exact scroll, not just the row.
	 */
	private void preserveListPosition(long catalogItemID)
	{
		int index = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
	    View v = mLayoutManager.getChildAt(0);
	    int top = (v == null) ? 0 : (v.getTop() - mLayoutManager.getPaddingTop());
	    
	    hmListPositions.put(catalogItemID, new ListPosition(index, top));
	}
	
	private void restoreListPosition(long catalogItemID)
	{
		if(hmListPositions.containsKey(catalogItemID))
		{
			final ListPosition listPosition = hmListPositions.get(catalogItemID);
			// Delayed by 100 ms so the layout manager has the new rows before it scrolls.
			mRecyclerView.postDelayed(new Runnable()
			{
			
				@Override
				public void run()
				{
					((LinearLayoutManager)mLayoutManager).scrollToPositionWithOffset(listPosition.index, listPosition.top);//restore scroll position for current parent 
				}
			}, 100);
		}
	}
	
	private class ListPosition 
	{
		private int index;
		private int top;
		private ListPosition(int index, int top)
		{
			this.index = index;
			this.top = top;
		}
	}

	private Animation getAnimation()
	{
		float offset = .5f;
		RotateAnimation anim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, offset, Animation.RELATIVE_TO_SELF, offset);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new MyAnimationListener());
		
		return anim;
	}
	
	private void updateRecycleViewTouchHelper()
	{
		// Created once. The show*Layout methods turn the callback's edit mode on and off.
		if(mItemTouchHelper == null){
			callback = new CatalogEditItemTouchHelperCallback(mRecycleAdapter);
			mItemTouchHelper = new ItemTouchHelper(callback);
			mItemTouchHelper.attachToRecyclerView(mRecyclerView);
		}
	}
	
	public class DeleteItemClickListener implements OnClickListener
	{

		int position = 0;

		DeleteItemClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			ProductCatalogItem productCatalogItem = (ProductCatalogItem) mRecycleAdapter.getItem(position);
			if (productCatalogItem == null)
			{
				return;
			}
			
			ProductCatalogItem temp = productCatalogItem;
			if (checkDeleteStatusAndShowNotification(temp))
				deleteCatalogItem(temp);
		}

	}

	
	public class EditItemClickListener implements OnClickListener
	{

		int position = 0;

		EditItemClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			// Taps within 1000 ms of the previous edit tap are ignored. This stops the edit screen
			// from opening twice.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();
			ProductCatalogItem currentItem = (ProductCatalogItem) mRecycleAdapter.getItem(position);
			if(currentItem == null){
				return;
			}
			editCatalogItem(currentItem);
		}
	}

	
	private class CheckedClickListener implements OnClickListener
	{

		int position = 0;

		CheckedClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			// Checking a row adds it only if it passes the delete check. Otherwise the box is
			// unchecked again.
			if (currentMode != VIEW_EDIT_SELECT_MODE)
			{
				return;
			}
			ProductCatalogItem currentItem = (ProductCatalogItem) mRecycleAdapter.getItem(position);
			if(currentItem == null){
				return;
			}
			CheckBox cb = (CheckBox) view.findViewById(R.id.catalogItemChecked);
			if (cb.isChecked())
			{
				if (checkDeleteStatusAndShowNotification(currentItem))
				{
					checkedItems.add(currentItem);
				}
				else
				{
					cb.setChecked(false);
				}
			}
			else
			{
				checkedItems.remove(currentItem);
			}
		}
	}

	/******************************************************************************
	 * onGetAisleOrderClick
	 *****************************************************************************/
	OnClickListener		getAisleOrderListener					= new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			showStoresAisleOrder();
		}
	};

	OnClickListener backListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			goBackProcessing();
		}
	};

	OnClickListener cancelListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			cancelListener();
		}
	};

	OnClickListener		editItemListener			= new OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															FlurryAgent.onEvent("EDIT_AISLE_OR_CATALOG_ITEM");
															// Editing needs exactly one checked row.
															if (checkedItems.size() == 0)
															{
																showDialog(ERROR_NO_ITEMS_SELECTED);
															}
															else if (checkedItems.size() > 1)
															{
																showDialog(ERROR_MULTIPLE_ITEMS_SELECTED);
															}
															else
															{
																ProductCatalogItem productCatalogItem = (ProductCatalogItem) checkedItems
																		.elementAt(0);
																editCatalogItem(productCatalogItem);
															}
														}
													};

	OnClickListener		deleteItemListener			= new OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															FlurryAgent.onEvent("DELETE_AISLE_OR_CATALOG_ITEM");
															if (checkedItems.size() == 0)
															{
																showDialog(ERROR_NO_ITEMS_SELECTED);
															}
															else
															{
																showDialog(INFO_DELETE_ALL_ITEMS_CONFIRMATION);
															}
														}
													};

	/* Leaves an edit mode if one is active; otherwise enters move mode at the
	 * root, or adds a new item inside an aisle
	 * */
	OnClickListener		editListener				= new OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															FlurryAgent.onEvent("SWITCH_BACK_FROM_EDIT_MODE_CATALOG_SCREEN");
															swipeActivated = false;
															// editing mode in root active
															if (currentMode != VIEW_NORMAL_MODE)
															{
																cancelListener();
															}
															else
															{
																if (isInRootPosition()) 
																{
																	FlurryAgent.onEvent("SWITCH_INTO_EDIT_MODE_CATALOG_SCREEN");
																	currentMode = VIEW_EDIT_MOVE_MODE;
																	updateLayoutState();
																	updateNonVisibleCount();
																}
																else
																{
																	FlurryAgent.onEvent("ADD_NEW_ITEM_IN_CATALOG");
																	addNewCatalogItem();
																}
															}
														}
													};

	OnClickListener		editModeListener			= new OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															checkedItems = new Vector<ProductCatalogItem>();
															currentMode = VIEW_EDIT_SELECT_MODE;
															updateLayoutState();
														}
													};

	OnClickListener		contextMenuListener			= new OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															FlurryAgent.onEvent("OPTIONS_MENU_FROM_CATALOG_SCREEN");
															openOptionsMenu();
														}
													};
													
	OnClickListener setStoreListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			try
			{
				Bundle data = new Bundle();
				data.putBoolean("selectMode", true);

				FlurryAgent.onEvent("SET_STORE_FOR_THIS_LIST");
				Intent storeScreenIntent = new Intent();
				storeScreenIntent.setClass(CatalogScreen.this, StoresMainScreen.class);
				storeScreenIntent.putExtras(data);
				startActivityForResult(storeScreenIntent, SELECT_STORE_REQUEST);
			}
			catch (Exception e)
			{
				Logger.log("CatalogScreen.setStoreListener error " +
						e.getMessage(), 1);
			}
		}
	};

	OnTouchListener		clearSearchFieldListener	= new OnTouchListener()
													{

														@Override
														public boolean onTouch(final View view, final MotionEvent motionEvent)
														{
															if (motionEvent.getAction() == MotionEvent.ACTION_UP)
															{
																// A lift within twice the width of the right
																// compound drawable, measured from the field's right
																// edge, clears the search. Example: a 40 px icon
																// with width=1000 clears for x ≥ 920 within the field.
																if (motionEvent.getX() >= (searchField.getWidth() - searchField.getCompoundDrawables()[2].getBounds().width() * 2))
																{
																	resetSearchField();
																}
															}
															return false;
														}
													};


	private RecyclerView.OnScrollListener recycleScrollListener = new 	RecyclerView.OnScrollListener() 
	{
		@Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) 
        {
		    super.onScrollStateChanged(recyclerView, newState);
		    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) 
		    {
		    	hideKeyboard();
		    }
        }
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) 
		{
		    super.onScrolled(recyclerView, dx, dy);
		}
	};
	

    ItemClickSupport.OnItemLongClickListener onItemLongClickListenerRecyclerView = new ItemClickSupport.OnItemLongClickListener() 
    {

		@Override
		public boolean onItemLongClicked(RecyclerView recyclerView,
				int position, View v)
		{
			// in select mode only the inline buttons are available
			if (currentMode == VIEW_EDIT_MOVE_MODE)
			{
				View oldV = mRecyclerView.getChildAt(position);

			}
			else if (currentMode != VIEW_EDIT_SELECT_MODE)
			{

				ProductCatalogItem productCatalogItem = (ProductCatalogItem) mRecycleAdapter.getItem(position);
				// Fixed rows have negative ids and get no context menu. Returning false leaves the
				// long press unconsumed.
				if (productCatalogItem.getCatalogItemID() >= 0)
				{
					// fixed rows have negative ids and get no context menu
					v.showContextMenu();
				}
				else
				{
					return false;
				}
			
			}
			return true;
			
		}	

    };
    
    ItemClickSupport.OnItemClickListener onItemClickSupportRecyclerView = new ItemClickSupport.OnItemClickListener() 
    {
    	
		@Override
		public void onItemClicked(RecyclerView recyclerView, int position, View v) 
		{
			
			ProductCatalogItem productCatalogItem = (ProductCatalogItem) mRecycleAdapter.getItem(position);
			
			String favoritesPcLabel = getResources().getString(R.string.favoritesPcLabel);
			String addAislePcLabel = getResources().getString(R.string.addAislePcLabel);
			String addItemPcLabel = getResources().getString(R.string.addItemPcLabel);
			
			// Outside normal mode rows are not clickable, except Choose Aisle Order (-95), which
			// stays usable in move mode.
			if (currentMode != VIEW_NORMAL_MODE && productCatalogItem.getCatalogItemID() != -95L)
			{
				return;
			}


			// While a row shows its swipe delete button, the next tap only hides it and does not
			// open anything.
			if (swipeActivated)
			{
				swipeActivated = false;
				hRefresh.sendEmptyMessage(refreshTable);
				return;
			}
			if (productCatalogItem.getItemName().equals(addAislePcLabel))
			{
					addNewAisle();
			}
			else if (productCatalogItem.getItemName().equals(favoritesPcLabel))
			{
				showFavoritesScreen();
			}
			
			else if (productCatalogItem.getItemName().equals(addItemPcLabel))
			{
				addNewCatalogItem();
			}
			
			else if(productCatalogItem.getCatalogItemID() == -95L)
			{
					Intent intent = new Intent();
					intent.setClass(CatalogScreen.this, PermissionRequestMockActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("permission_to_request", "android.permission.ACCESS_FINE_LOCATION");
					intent.putExtras(bundle);
					startActivityForResult(intent, GET_SAVED_ORDERS_PERMISSION_REQUEST_CODE);
			}
			else if(productCatalogItem.getCatalogItemID() == -92L)
			{
				// the empty row does nothing
				return;
			}
			else
			{
				selectItem(productCatalogItem, v);
				resetSearchField();
			}
			
			initScrollListener();
			
		}
    };
    
    private void initScrollListener()
    {
    	// Removed first because this runs after every row click. Adding it again would register
    	// duplicates.
    	destroyScrollListener();
    	
        this.mRecyclerView.addOnScrollListener(recycleScrollListener);
    }
    
    private void destroyScrollListener()
    {
    	this.mRecyclerView.removeOnScrollListener(recycleScrollListener);
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * In move mode the current order is saved before leaving. Custom stores need the membership
	 * popup. A Google store without an external id only triggers an id update. Other non-Google
	 * stores go through the store picker. The rest open the aisle order screen.
	 */
	private void showStoresAisleOrder()
	{
		if(this.currentMode == VIEW_EDIT_MOVE_MODE)
		{
			this.preserveListOrder();
		}
		
		if (isCustomStoreAndNewUser())
		{
			openGoldMembershipPopup(getResources().getString(R.string.savingStoresStoreDetailsPopup));
			return;
		}
			
		if (null != activeStore && !activeStore.isDefaultStore())
		{
			if (ShopDal.isGoogleStoreWithoutExternalID(activeStore))
			{
				ShopDal.updateExternalSourceIDs();
			}
			else if (ShopDal.isNotGoogleStore(activeStore))
			{
				if (mapStorePicker == null)
		    	{
		    		mapStorePicker = new MapStorePicker(this);
		    	}
				mapStorePicker.setMapStorePickerListener(new MapStoreHelperListener()
				{
			
					@Override
					public void pdnMapStoreHelperDidSucceedForStore(
							ShopLocalStore store,
							ArrayList<ShopLocalStore> otherStores)
					{
						updateUIAfterStoreMapping(shopLocalStore);
						ShopDal.uploadStoresAislesIfNeeded();
					}
					
					@Override
					public void pdnMapStoreHelperDidFailForStore(
							ShopLocalStore store, Exception error)
					{
						
					}
			
					@Override
					public void pdnMapStoreHelperDidFinish()
					{
						
					}
					@Override
					public void pdnMapStoreHelperDidCancel() {
						
					}
				});
				mapStorePicker.mapStore(shopLocalStore);
			}
			else
			{
				FlurryAgent.onEvent("GET_AISLE_ORDER");
				try
				{
					// The result listener is removed again in onActivityResult, whatever the
					// result code.
					PDNStoresAisleResultManager.getInstance().setListener(pdnStoresAisleListener);
					PDNStoresAisleResultManager.getInstance().setAllowShowPreview(ShopperUtilities.isStoresAisleOrderFunctionalityAllowed());
					Intent getStoresAislesIntent = new Intent();
					getStoresAislesIntent.setClass(this, PDNStoresAisleOrderActivity.class);
					
					// Initialize parameters for PDN Stores Fetch Aisles
					Bundle data = new Bundle();
					
					data.putSerializable("input_store_parameter", activeStore.toPDNStore());
					
					getStoresAislesIntent.putExtras(data);
					startActivityForResult(getStoresAislesIntent, GET_AISLE_ORDER_REQUEST_ID);
				}
				catch (Exception e)
				{
					
					Logger.log(this.getClass().getSimpleName() + ".showStoresAisleOrder() Exception: " +
							e.getMessage(), 1);
				}
			}
		}
	}

	private void showNoMappingMatchesPopup()
	{
		if (!isFinishing())
		{
			String message = getResources().getString(R.string.storeMappingNoResults);
			
			InfoPopupManager infoManager = new InfoPopupManager();
			infoManager.popupInit(this, 
					1,
					message);
			
			infoManager.popupShow();
		}
	}

	private PDNStoresAisleListener	pdnStoresAisleListener	= new PDNStoresAisleListener()
													{

														@Override
														public void onTryingToShowPreview()
														{
															if (!ShopperUtilities.isStoresAisleOrderFunctionalityAllowed())
															{
																if (null == dialogLikeActivityHelper)
																{
																	dialogLikeActivityHelper = new DialogLikeActivityHelper(
																			CatalogScreen.this,
																			new DialogLikeActivityListener()
																			{

																				@Override
																				public void onNegativeButtonPressed()
																				{

																					// DO NOTHING
																				}

																				@Override
																				public void onPositiveButtonPressed()
																				{
																					openPurchaseScreenAndBuy();
																				}
																			});
																}
																Intent intent = dialogLikeActivityHelper.generateOpenIntentForGoldPurchasesConfirmation();
																startActivityForResult(intent, GET_GOLD_FROM_AISLE_ORDER_REQUEST_ID);
															}
														}
													};

	@Override
	protected void dispatchLoginSourceFlurryEvent()
	{
		FlurryAgent.onEvent("GOLD_LOGIN_FROM_CATALOG_SCREEN");
	}

	@Override
	protected void dispatchGoldSourceFlurryEvent()
	{
		FlurryAgent.onEvent("GOLD_PURCHASE_FROM_CATALOG_SCREEN");
	}

	/******************************************************************************
	 * INNER CLASS
	 * *****************************************************************************/
	
	private class ListUpdatedReceiver extends BroadcastReceiver
	{

		/**
		 * Actions are the stringified ids registered in registerReciver. UI work is passed to
		 * hRefresh.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (intent.getAction().equals(String.valueOf(445123066755120223L))) 
			{
				// -99 as the default means the extra was missing. -1 means every list, any other
				// value must match this list's id.
				if(intent.getLongExtra("object0",-99) != -99)
				{
					//refreshWhole list
					if(listObj != null && (intent.getLongExtra("object0",-1) == -1 || intent.getLongExtra("object0",-1) == listObj.getID()))
					{
						hRefresh.sendEmptyMessage(refreshTable);
					}
				}
				
			}
			else if (intent.getAction().equals(String.valueOf(-8759673302159297908L)))
			{
				hRefresh.sendEmptyMessage(refreshFromDatabase);
			}
			else if(intent.getAction().equals(String.valueOf(4380775639828229024L))) {
				Object object = intent.getSerializableExtra("object0");
				if(object != null)
				{
					hRefresh.sendEmptyMessage(refreshTable);
				}
			}
			else if ((intent.getAction()).equals(String.valueOf(-8105509227374808014L)))
			{
				uploadAisleOrder();
			}
			else if ((intent.getAction()).equals(String.valueOf(-8561995849010074371L)))
			{
				uploadAisleOrder();
			}
			else if ((intent.getAction()).equals(String.valueOf(-8997633351323894479L)))
			{
				Object object = intent.getSerializableExtra("object0");
				// Only a change to the active store reloads the list and the store.
				if ((object != null) && (object instanceof ShopLocalStore) && (((ShopLocalStore) object).getId() == (activeStore.getId())))
				{
					refreshActiveListAndActiveStore();
				}
			}

		}
	}
	
	/**
	 * Premium checks apply only to stores that did not come from search. shopLocalStore must not
	 * be null here.
	 */
	private boolean isCustomStoreAndNewUser()
	{
		return (!SettingsDal.getIsGrandfathered2OrPremiumCareUser() && !shopLocalStore.isStoreFromSearch());
	}
	
	private void checkForHiddenAisles()
	{
	}
	
	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.VelleLin.Shopper.ui.ON_STORE_SELECTED");
    	filter.addAction("com.VelleLin.Shopper.ui.ON_STORE_SELECTED_FROM_SEARCH");
    	filter.addAction("com.VelleLin.Shopper.utils.ON_STORE_MAPPED");
    	registerReceiver(storeUpdatedReceiver, filter);
	}
	
	private void destroyReceiver()
	{
		unregisterReceiver(storeUpdatedReceiver);
	}
	
	private class StoreUpdatedReceiver extends BroadcastReceiver
    {
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{
    		if (intent.getAction().equals("com.VelleLin.Shopper.utils.ON_STORE_MAPPED"))
    		{
    			Bundle newStoreBundle = intent.getExtras();
    			if(newStoreBundle.containsKey("store_mapped"))
    			{
	    			Serializable storeSer = newStoreBundle.getSerializable("store_mapped");
	    			// The exact class is required, so subclasses of ShopLocalStore are ignored.
	    			if(storeSer != null && storeSer.getClass().equals(ShopLocalStore.class))
	    			{
		    			final ShopLocalStore updatedStore = (ShopLocalStore) storeSer;
		    			updateUIAfterStoreMapping(updatedStore);
	    			}
    			}
    		}
    	}
    }

	/**
	 * Reloads the active store from the database only when the mapped store has the same id.
	 * Returns whether that happened.
	 */
	private boolean updateUIAfterStoreMapping(ShopLocalStore updatedStore)
	{
		boolean shouldRefreshUI = false;
		if(activeStore != null && activeStore.getId() == updatedStore.getId())
		{
			activeStore = ShopDal.getShopByID(updatedStore.getId());
			shouldRefreshUI = true;
			
		}

		return shouldRefreshUI;
	}
	
	private class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration 
	{

	    private final int verticalSpaceHeight;

	    public VerticalSpaceItemDecoration(int verticalSpaceHeight) 
	    {
	        this.verticalSpaceHeight = verticalSpaceHeight;
	    }

	    @Override
	    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
	            RecyclerView.State state) 
	    {
	    	// No gap under the first row. Every other row gets verticalSpaceHeight below it.
	    	if(parent.getChildAdapterPosition(view) == 0){
	    		outRect.bottom = 0;
	    	}else{
	    		outRect.bottom = verticalSpaceHeight;
	    	}
	        
	    }
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder)
	{
		// Drag is allowed only in move mode.
		if (mItemTouchHelper != null && currentMode == VIEW_EDIT_MOVE_MODE) {
	        mItemTouchHelper.startDrag(viewHolder);
	    }
	}
}
