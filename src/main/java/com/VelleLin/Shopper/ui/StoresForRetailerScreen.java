/*
 * Lists the stores of one retailer, passed in the intent extras as a ShopLocalStore, and pages
 * through them from a server request. getStoresFromService picks one of two request threads by the
 * store's source and starts it with the current page number, and both threads report to
 * getStoreInvokeListener. The listener posts every UI change to hRefresh, whose switch fills the
 * list, appends a page, moves the footer or shows a dialog. A ViewSwitcher footer toggles between
 * a "more" button and a progress view while a further page loads, and currentPage above 1 tells
 * the listener to append rather than replace.
 */
package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.threadcall.GetStoresByRetailerThread;
import com.ValsaRel.common.webservice.json.threadcall.GetStoresNearLocationThread;
import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Vector;

/**
 * Shows the stores of a retailer.
 *
 */
public class StoresForRetailerScreen extends DontSleepManagerListActivity {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public final static int ERROR_GETTING_STORES_FROM_SERVER = 101;
	public final static int ERROR_RETAILER_NOT_EXISTS = 102;
	public final static int INFO_NO_ITEMS_TO_DISPLAY_NOW = 103;
	public final static int INFO_NO_ADDITIONAL_ITEMS = 108;
	
	/**
	 * Message codes sent to hRefresh and dispatched in its handleMessage switch.
	 */
	public final static int refreshTable = 99;
	public final static int hideMoreSelection = 92;			
	public final static int showNoAdditionalRetailers = 93;
	public final static int serverError = 98;	
	public final static int showFromNextPage = 97;
	public final static int noItemsToDisplay = 96;
	
	/**
	 * Page size, sent with the near-location request and compared with the first page's size to
	 * decide whether a further page can exist.
	 */
	public final static int numberOfStores = 25;
	/**
	 * Footer of the list: child 0 is the "more" button and child 1 the loading view, so showNext
	 * means "loading" and showPrevious means "idle".
	 */
	private ViewSwitcher switcher = null;

	private String zipCode = "";	
	/**
	 * Pages start at 1; any value above 1 makes onCallSuccess append to shopLocalStoreList instead
	 * of replacing it.
	 */
	public int currentPage = 1;
		
	private Vector<ShopLocalStore> shopLocalStoreList = null;
	private ListItemsAdapter listAdapter = null;
	
	/**
	 * Placeholder until onCreate reads the real coordinates from the extras.
	 */
	private float longitude = -1E09F;
	private float latitude = -1E09F;
	
	private ShopLocalStore shopLocalStore = null;
	/**
	 * Non-null only from the end of onCreate until onDestroy; the listener drops any result that
	 * arrives outside that span.
	 */
	private StoresForRetailerScreen instance = null;
	private ProgressDialog progressDialog = null;
	
	private GetStoresNearLocationThread getStoresNearLocation = null;
	private GetStoresByRetailerThread getStoresByRetailerThread = null;
	
	/**
	 * Receives results from both request threads; all list and footer work goes through hRefresh
	 * so it runs on the thread that built the activity.
	 */
	InvokeListener getStoreInvokeListener = new InvokeListener() {
		@Override
		public void onCancel() {
		}

		@SuppressWarnings("unchecked")
		public void onCallSuccess(long reqId, Object result) {
			if (instance == null)
				return;
			
			hideProgressDialog();
			
			// A later page is appended only once a first page exists; otherwise the result
			// replaces the list.
			if (shopLocalStoreList != null && currentPage > 1) {
				try {
					final Vector<ShopLocalStore> storeList = (Vector<ShopLocalStore>) result;
						if (storeList != null && storeList.size() > 0) {
							// Appends into the same Vector the adapter was built on, so
							// notifyDataSetChanged on showFromNextPage is enough to show the new
							// rows without a new adapter. The append is posted to the handler's
							// thread, ahead of that message, so the adapter is never changed
							// off the main thread.
							hRefresh.post(new Runnable() {
								public void run() {
									shopLocalStoreList.addAll(shopLocalStoreList.size(), storeList);
								}
							});
						}
						else {
							hRefresh.sendEmptyMessage(showNoAdditionalRetailers);
						}
				}
				catch (Exception e) {
					Logger.log("StoresForRetailerScreen.getStoreInvokeListener() error " + e.getMessage(), 1);
				}
				
				// Sent even after an empty page or a cast failure, so the footer always leaves its
				// loading view and the "more" button can be tapped again.
				hRefresh.sendEmptyMessage(showFromNextPage);
			}
			else {
				// The first page becomes the list the adapter will wrap in setDataSource.
				shopLocalStoreList = (Vector<ShopLocalStore>) result;
				
				if (shopLocalStoreList != null && shopLocalStoreList.size() > 0) {
					// if number of items in the list is less then number of stores
					// hide more row selection
					if (shopLocalStoreList.size() < numberOfStores) {
						hRefresh.sendEmptyMessage(refreshTable);
						hRefresh.sendEmptyMessage(hideMoreSelection);
					}
					
					hRefresh.sendEmptyMessage(refreshTable);
				}
				else {
					// A null or empty first page shows the no-items dialog and leaves the list
					// empty.
					hRefresh.sendEmptyMessage(noItemsToDisplay);
				}
			}
		}

		public void onCallNotSuccess(long reqId, String errorMessage) {
			if (instance == null)
				return;
			
			hideProgressDialog();
			hRefresh.sendEmptyMessage(serverError);
		}
	};
	
	
	Handler hRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case showFromNextPage:
				// The adapter wraps the same Vector the append just grew, so notifying is enough
				// to show the new rows.
				listAdapter.notifyDataSetChanged();
				switcher.showPrevious();
				break;
			case noItemsToDisplay:
				showNoItemsToDisplay();
				break;
			case refreshTable:
				setDataSource();
				break;
			case serverError:
				showServerErrorDialog();
				break;	
			// An empty further page also removes the footer, since no page beyond it is expected.
			case showNoAdditionalRetailers:
				showNoAdditionalretailers();
				showHideListFooter(false);
				break;				
			case hideMoreSelection:
				showHideListFooter(false);
				break;
			default:
				break;
			}
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("BACK_FROM_STORE_SCREEN");
			finish();
		}
	};
	
	/**
	 * The footer shows progress and the page is incremented before the request, so the thread is
	 * built with the new page number.
	 */
	View.OnClickListener showMoreListener = new View.OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("SHOW_MORE_STORES");
			switcher.showNext();
			currentPage++;
			getStoresFromService();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stores_for_retailer_screen);
		
		Bundle extras = getIntent().getExtras();
		
		// Keys must match those set by the screen that starts this one.
		shopLocalStore = (ShopLocalStore) extras.getSerializable("ShopLocalStore");
		longitude = extras.getFloat("Longitude");
		latitude = extras.getFloat("Latitude");
		zipCode = extras.getString("ZipCode");
		
		setLabelText();
		
		// The footer is added here, before setDataSource sets any adapter.
		switcher = new ViewSwitcher(this);
		
		Button showMore = (Button) View.inflate(this, R.layout.load_more_button, null);
		
		View loadMoreBox = View.inflate(this, R.layout.load_more_progress, null);
		
		switcher.addView(showMore);
		switcher.addView(loadMoreBox);
		
		getListView().addFooterView(switcher);
		
		// Listeners are wired before the first request is started.
		registerListeners();
		getStoresFromService();
		instance = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the list's saved scroll state when the base class returns one.
		Parcelable state = getListStatus();
		if (state != null) {
			getListView().onRestoreInstanceState(state);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Both threads are interrupted because either may have been started; clearing instance
		// then makes any late callback return early.
		stopStoresBingReceive();
		stopStoresShopLocalReceive();
		instance = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start Flurry
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}
	
	/**
	 * Stops the stores-by-retailer request
	 */
	private void stopStoresBingReceive() {
		try {
			if (getStoresByRetailerThread != null) {
				getStoresByRetailerThread.interrupt();
			}
		}
		catch (Exception e) {
			Logger.log("StoresForRetailerScreen.stopStoresBingReceive() error " + e.getMessage(), 1);
		}
	}
	
	/**
	 * Stops the stores-near-location request
	 */
	private void stopStoresShopLocalReceive() {
		try {
			if (getStoresNearLocation != null) {
				getStoresNearLocation.interrupt();
			}
		}
		catch (Exception e) {
			Logger.log("StoresForRetailerScreen.stopStoresShopLocalReceive() error " + e.getMessage(), 1);
		}
	}
	
	
	/**
	 * Shows a progress dialog while data are arriving from the server
	 * 
	 * @param message
	 *            String
	 */
	private void showProgressDialog(String message) {
		// Only one progress dialog exists at a time; a call while one is showing does nothing.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, "", message, true);
	}

	/**
	 * Hides progress dialog after the server's response
	 */
	private void hideProgressDialog() {
		try {
			if (progressDialog != null)
				progressDialog.cancel();
			// Cleared even if cancel fails, so the next showProgressDialog builds a fresh dialog.
			progressDialog = null;
		}
		catch (Exception e) {
			Logger.log("StoreSearchScreen.hideProgressDialog() error " + e.getMessage(), 1);
		}
	}
	
	@Override
    protected void onStop() {
       super.onStop();
       // Stop Flurry
       FlurryAgent.onEndSession(this);
    }

    /**
     * Gets stores from Bing or ShopLocal, depending on the source of the store
     */
	private void getStoresFromService() {
		// Without a store in the extras no request is made and the list stays empty.
		if (shopLocalStore == null)
			return;
		
		try {
			showProgressDialog(getResources().getString(R.string.messageGettingStoresInProcess));
			
			// The store's source decides which request thread is used; both report to the same
			// listener.
			if (shopLocalStore.isBingStore())
				getStoresFromBing();
			else
				getStoresFromShopLocal();
		}
		catch (Exception e) {
			Logger.log("StoreSearchScreen.getStoresFromService() error " + e.getMessage(), 1);
		}
	}

	/**
	 * Gets stores from Bing
	 */
	private void getStoresFromBing() {
		try {
			// The zip code is the query; when it is null or empty the store name is used instead.
			String query = zipCode;
			
			if (shopLocalStore != null && (zipCode == null || zipCode.equalsIgnoreCase(""))) 
				query =  shopLocalStore.getStoreName();
			
			// This request takes the page size, the current page and the retailer name.
			getStoresNearLocation = new GetStoresNearLocationThread(query, latitude, longitude, -99999999, numberOfStores, currentPage, shopLocalStore.getRetailerName());
			
			getStoresNearLocation.invokeListenerFinished(getStoreInvokeListener);
			getStoresNearLocation.start();
		}
		catch (Exception e) {
			Logger.log("StoreSearchScreen.getStoresFromBing() error " + e.getMessage(), 1);
		}
	}
	
	
	/**
	 * Gets stores from ShopLocal 
	 */
	private void getStoresFromShopLocal() {
		try {
			String query = zipCode;
			
			if (shopLocalStore != null && (zipCode == null || zipCode.equalsIgnoreCase(""))) 
				query =  shopLocalStore.getStoreName();
			
			// This request is keyed by retailer ID and current page, with no page size.
			getStoresByRetailerThread = new GetStoresByRetailerThread(query, latitude, longitude, -99999999, shopLocalStore.getRetailerID(), currentPage);  
			getStoresByRetailerThread.invokeListenerFinished(getStoreInvokeListener);
			getStoresByRetailerThread.start();
		}
		catch (Exception e) {
			Logger.log("StoreSearchScreen.getStoresFromShopLocal() error " + e.getMessage(), 1);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Each id maps to a one-button message dialog; unknown ids return null.
		switch (id) {
		case ERROR_GETTING_STORES_FROM_SERVER:
			return getAlertDialog(getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
		case INFO_NO_ADDITIONAL_ITEMS:
			return getAlertDialog(getResources().getString(R.string.messageNoAdditionalRetailersFound));
		case INFO_NO_ITEMS_TO_DISPLAY_NOW:
			return getAlertDialog(getResources().getString(R.string.messageNoItemsToDisplay));
		default:
			return null;
		}
	}
	
	/**
	 * Creates and returns an alert dialog
	 * 
	 * @param message
	 *            The message text
	 * @return The dialog
	 */
	private Dialog getAlertDialog(String message) {
		// Full-screen custom dialog: the left button is hidden and the right one, relabelled OK,
		// only cancels the dialog.
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_alert_dialog);
		
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView textTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(message);
		textTitle.setText("");
		Button okBtn = (Button) dialog.findViewById(R.id.left_button);
		Button cancelBtn = (Button) dialog.findViewById(R.id.right_button);
		
		okBtn.setVisibility(View.GONE); 
		cancelBtn.setText(getResources().getString(R.string.okButton));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the store list gets a context menu, titled with the pressed store's name.
		if (v.getId() == getListView().getId()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			ShopLocalStore customStore = (ShopLocalStore) listAdapter.getItem(info.position);
			
			if (customStore != null) {
				menu.setHeaderTitle(customStore.getStoreName());
			    menu.add(0, 0, 0, getResources().getString(R.string.menuShowStoreDetails));
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu item id 0 is the only item added in onCreateContextMenu, and it opens the store
		// details.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemId = item.getItemId();
		
		ShopLocalStore customStore = (ShopLocalStore) listAdapter.getItem(info.position);
		
		if (customStore == null)
			return true;
		
		if (menuItemId == 0) {
			showStoresDetails(customStore);
		}
		
	    return true;
	}
	
	/**
	 * Method that controls visibility (show or hide) of footer row
	 * 
	 * @param showFooter
	 *            true to show the footer, false to hide it
	 */
	private void showHideListFooter(boolean showFooter) {
		// Footer count checks make adding and removing repeatable; the switcher is the only footer
		// this screen adds.
		try {
			if (showFooter) {
				if (getListView().getFooterViewsCount() == 0)
					getListView().addFooterView(switcher);
			}
			else {
				if (getListView().getFooterViewsCount() > 0)
					getListView().removeFooterView(switcher);
			}
		}
		catch (Exception e) {
			Logger.log("StoreSearchScreen.showHideListFooter() error " + e.getMessage(), 1);
		}
	}	
	
	/**
	 * Shows dialog for no additional items found
	 */
	private void showNoAdditionalretailers() {
		// Called from hRefresh when a further page comes back empty.
		showDialog(INFO_NO_ADDITIONAL_ITEMS);
	}
	
	/**
	 * Shows error dialog in case there was a problem getting stores from the server
	 * 
	 */
	private void showServerErrorDialog() {
		// A failed further page left the footer on its progress view. It steps back to the button,
		// and the page number with it, so the next tap asks for the same page again.
		if (currentPage > 1) {
			switcher.showPrevious();
			currentPage--;
		}
		showDialog(ERROR_GETTING_STORES_FROM_SERVER);
	}
	
	/**
	 * Shows no items to display dialog
	 */
	private void showNoItemsToDisplay() {
		showDialog(INFO_NO_ITEMS_TO_DISPLAY_NOW);
	}
	
	/**
	 * Set labels for some components
	 */
	private void setLabelText() {
		TextView topInfo = (TextView) findViewById(R.id.TopTextInfo);
		topInfo.setText(getResources().getString(R.string.storesForRetailerLabel));
	}
	
	
	/**
	 * Registers listeners from UI elements
	 */
	private void registerListeners() {
		ListView mainList = getListView();
		// Lets focusable views inside rows take focus while rows still get clicks.
		mainList.setItemsCanFocus(true);
		mainList.setOnItemClickListener(new OnItemClickListener());
		
		ImageButton backButton = (ImageButton) findViewById(R.id.BackButton);
		backButton.setOnClickListener(backListener);
		
		// Button that shows the next page through showMoreListener.
		Button moreStores = (Button) findViewById(R.id.btn_loadmorecontacts);
		moreStores.setOnClickListener(showMoreListener);
		
		registerForContextMenu(getListView());
	}
	
	/**
	 * Sets list data source
	 * 
	 */
	private void setDataSource() {
		// Does nothing until a first page has arrived.
		try {
			if (shopLocalStoreList == null)
				return;
	
			// ArrayAdapter keeps the list it is given, so later appends to shopLocalStoreList
			// reach this adapter without rebuilding it.
			listAdapter = new ListItemsAdapter(this, R.layout.store_list_row, shopLocalStoreList);
			setListAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			Logger.log("StoreSearchScreen.setDataSource() error " + e.getMessage(), 1);
		}
	}

	/**
	 * Click listener for a list row which starts new activity to show store details
	 * 
	 *
	 */
	private class OnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * A tap on a row opens the details screen for that row's store, the same action as the
		 * context menu item.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FlurryAgent.onEvent("SHOW_STORE_DETAILS");
			
			try {
				// Shadows the activity's field of the same name; only the tapped row's store is
				// used here.
				ShopLocalStore shopLocalStore = (ShopLocalStore) listAdapter.getItem(position);
				
				if (shopLocalStore == null)
					return;
				
				showStoresDetails(shopLocalStore);
			}
			catch (Exception e) {
				Logger.log("StoresSearchScreen.OnItemClickListener() error " + e.getMessage(), 1);
			}
		}
	}
	
	/**
	 * Shows store details screen
	 * 
	 * @param shopLocalStore
	 *            ShopLocalStore Stores that was selected
	 */
	private void showStoresDetails(ShopLocalStore shopLocalStore) {
		try {
			// The chosen store is passed to the details screen under the same "ShopLocalStore" key
			// this screen reads.
			Intent intent = new Intent();
			intent.setClass(this, StoresDetailsScreen.class);
					
			Bundle bundle = new Bundle();
			bundle.putSerializable("ShopLocalStore", shopLocalStore);
			
			intent.putExtras(bundle);
			startActivity(intent);
		}
		catch (Exception e) {
			Logger.log("StoresSearchScreen.showStoresDetails error " + e.getMessage(), 1);
		}
	}
	
	/**
	 * The array adapter used to populate the list view automatically
	 * 
	 */
	private class ListItemsAdapter extends ArrayAdapter<ShopLocalStore> {
		/**
		 * Built once from the adapter's context and reused to inflate rows.
		 */
		private LayoutInflater inflater = null;

		public ListItemsAdapter(Context context, int textViewResourceId, List<ShopLocalStore> items) {
			super(context, textViewResourceId, items);
			inflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every visibility below is set both ways and never left
			// from an earlier store.
			View view = convertView;
			
			if (view == null) {
				view = inflater.inflate(R.layout.store_list_row, null);
			}
			
			try {
				ShopLocalStore shopLocalStore = getItem(position);
				
				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.StoreItemLayout);
				
				// A null item returns the row unchanged.
				if (shopLocalStore == null)
					return view;
		
				TextView storeName = (TextView) view.findViewById(R.id.StoreName);
				TextView storeAddress = (TextView) view.findViewById(R.id.StoreAddress);
				TextView storeCity = (TextView) view.findViewById(R.id.StoreCity);
				TextView distanceLabel = (TextView) view.findViewById(R.id.DistanceLabel);
				
				Button showStoresForRetailer = (Button) view.findViewById(R.id.ShowStoresForRetailer);
				// The per-row retailer button is hidden on this screen.
				showStoresForRetailer.setVisibility(View.GONE);
				
				double distanceRoundedValue = 0.0;
				
				// Rounds to two decimals: 3.456 plus 0.005 is 3.461, times 100 is 346.1, cut to
				// 346, divided by 100 gives 3.46; a distance of zero or less shows 0.0.
				if (shopLocalStore.getDistance() > 0.0) {
					double distance = shopLocalStore.getDistance();
					distance += 0.005;
					distance *= 100;
					distance = (int) distance;
					distanceRoundedValue = (distance / 100);
				}
				
				distanceLabel.setText(distanceRoundedValue + " " + getResources().getString(R.string.distanceLabel));
				// The name label shows the retailer name, not the store name.
				storeName.setText(shopLocalStore.getRetailerName());
				
				// An empty address hides its row; a non-empty one is set and made visible again.
				if (shopLocalStore.getStoreAddress().equalsIgnoreCase("")) {
					storeAddress.setVisibility(View.GONE);
				}
				else {
					storeAddress.setText(shopLocalStore.getStoreAddress());
					storeAddress.setVisibility(View.VISIBLE);
				}
				
				// The city line appears only when the store reports a full city and state.
				if (!shopLocalStore.hasFullCityState())
					storeCity.setVisibility(View.GONE);
				else {
					storeCity.setText(shopLocalStore.getFullCityState());
					storeCity.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e) {
				// Any failure while filling a row is logged and the row is still returned.
				Logger.log("ReminderScreen.getView " + e.getMessage(), 1);
			}
			
			return view;
		}
	}


}
