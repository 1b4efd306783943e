package com.VelleLin.Shopper;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.ContactSupportMockActivity;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.ItemDetailsScreen;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCategory;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.collections.CategoryImages;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.util.Vector;

public class CartScreen extends DontSleepManagerListActivity {
	
	/**
	 * Dialog IDs for showDialog; the activity creates each dialog once and reuses it on later
	 * calls.
	 */
	private static final int DIALOG_NOTIMPLEMENT_ID = 0;
	private static final int DIALOG_CHECKOUT_CONFIRMATION_ID = 1;
	private static final int DIALOG_SHOW_HELP = 2;
	private static final int DIALOG_CHECKOUT_SHARED_LIST = 3;
	private static final int DIALOG_UNCHECKALL_CONFIRMATION_ID = 4;
	/**
	 * Message codes for hRefresh: refreshTable rebuilds lists and redraws; notImplemented shows
	 * the dialog.
	 */
	public static final int refreshTable = 99;
	public static final int refreshFromDatabase = 98;
	public static final int notImplemented = 97;
	
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	private ListObj currentList;
	private boolean isDirty = false;
	/**
	 * 2 selects alphabetical order; any other value, including this default, selects aisle order.
	 */
	private int currentOrder = 3; // default value
	private int basePaintFlags = -99999;
	public long selectedList = -1;
	
	
	private ListItemsAdapter listAdapter = null;
	private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();
	private boolean showCartCrossedOff;
	/**
	 * Category headers (ProductCategory) and cart items (ListItemObj) in display order; each
	 * header precedes its items.
	 */
	private Vector lists = new Vector(); // holds the category headers and cart items
	
	Handler hRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case refreshTable:
					refreshDataSource();
					listAdapter.notifyDataSetChanged();
					break;
					
				case notImplemented:
					showNotImplementedDialog();
					
					break;
			}
		}
	};
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry extras; a missing "selectedList" key gives 0.
		selectedList = getIntent().getExtras().getLong("selectedList");
		currentList = DB2Dal.getListByID(selectedList);
		// Layout before listeners, since setAllListeners looks up views; the data source is filled
		// before the adapter is set so the first draw has rows.
		setContentView(R.layout.cart_screen);
		setAllListeners();
		refreshDataSource();
		setAdapter();
		// Registered after setAdapter, because a received update posts a refresh that calls
		// listAdapter.
		registerReceiver();
		setLabelText();
		updateBottomBar();
		
		
	}
	
	private void updateBottomBar() {
		Button uncheckAllButton = ((Button) findViewById(R.id.UncheckAllButton));
		Button viewListButton = ((Button) findViewById(R.id.ViewListButton));
		Button helpButton = ((Button) findViewById(R.id.HelpButton));
		Button checkOutButton = ((Button) findViewById(R.id.CheckOutButton));
		uncheckAllButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
		helpButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
		viewListButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
		checkOutButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
		uncheckAllButton.setText(getResources().getString(R.string.uncheckAllButton));
		helpButton.setText(getResources().getString(R.string.helpButton));
		viewListButton.setText(getResources().getString(R.string.viewListButton));
		checkOutButton.setText(getResources().getString(R.string.checkOutButton));
		
				
	}
	
	private void setAllListeners() {
		
		ListView lv = getListView();
		// Lets the edit button and checkbox inside a row take their own clicks alongside the row
		// click.
		lv.setItemsCanFocus(true);
		lv.setOnItemClickListener(new OnItemClickListener());
		

		((ImageButton) findViewById(R.id.BackButton)).setOnClickListener(backListener);
		((Button) findViewById(R.id.ViewListButton)).setOnClickListener(listClickListener);
		((Button) findViewById(R.id.HelpButton)).setOnClickListener(helpClickListener);
		((Button) findViewById(R.id.UncheckAllButton)).setOnClickListener(uncheckAllClickListener);
		((Button) findViewById(R.id.CheckOutButton)).setOnClickListener(checkoutClickListener);
		((RelativeLayout) findViewById(R.id.totalPriceLayout)).setOnClickListener(totalPriceListener);
	}
	
	private void setLabelText() {
		
		String countChacked = "";
		if (currentList.getCheckedItemsCount() != 0)
			countChacked=" - " + String.valueOf(currentList.getCheckedItemsCount());
		String listTopLabel = getResources().getString(R.string.cartLabel) + countChacked;
		TextView tv = ((TextView) findViewById(R.id.TopTextInfo));
		tv.setText(listTopLabel);
	}
	
	private void updateTotalPrices(){
		try {
			TextView totalListPriceTextView = (TextView) findViewById(R.id.priceInList);
			TextView totalCartPriceTextView = (TextView) findViewById(R.id.priceInCart);
			totalListPriceTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
			totalCartPriceTextView.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
								
			String priceInList = currentList.getTotalPriceText(false);
			String priceInCart = currentList.getTotalPriceText(true);
											
			if (priceInList.equals("") && priceInCart.equals("")) {
				totalListPriceTextView.setText("");
				totalCartPriceTextView.setText("");
			} else {
				totalListPriceTextView.setText(priceInList);
				totalCartPriceTextView.setText(priceInCart);
			}
			
		} catch (Exception e) {
			// A failure is only logged; the visibility of the totals layout is still set below.
			Logger.log("ERROR updateTotalPrices : " + e.getMessage(), 1);
		}
		
		RelativeLayout RL = (RelativeLayout) findViewById(R.id.totalPriceLayout);
		if (showPrices())
			RL.setVisibility(View.VISIBLE);
		else RL.setVisibility(View.GONE);
	}
	
	/**
	 * Totals show when either total is non-zero or a coupon is present in the list or the cart.
	 */
	private boolean showPrices(){
		return currentList.getTotalPrice(false) != 0 || currentList.getTotalPrice(true) != 0 || 
				currentList.isCouponInList(false) || currentList.isCouponInList(true);
	}
	
	private void updateTotalPriceLayout(){
		RelativeLayout RL = (RelativeLayout) findViewById(R.id.totalPriceLayout);
		if (showPrices())
			RL.setVisibility(View.VISIBLE);
		
		// totals stay visible in both cases
		else RL.setVisibility(View.VISIBLE);
	}
	
	OnClickListener listClickListener = new OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("BACK_TO_LIST");
			finish();
		}
	};
	
	OnClickListener helpClickListener = new OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("HELP_IN_CARD_SCREEN");
			showHelpDialog();
		}
	};
	
	OnClickListener uncheckAllClickListener = new OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("UNCHECK_ALL_ITEMS");
			showDialog(DIALOG_UNCHECKALL_CONFIRMATION_ID);
		}
	};
	
	OnClickListener checkoutClickListener = new OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("CHECK_OUT_LIST");
			if (currentList == null )
				return;
			// Checkout is confirmed only for an owned list, or one with shared state 4 that is not
			// managed; other lists get the subscribed-list message instead.
			if (currentList.isOwnedList() || (currentList.getSharedState() == 4 && !currentList.getIsManaged())) {
				showDialog(DIALOG_CHECKOUT_CONFIRMATION_ID);
			}
			else {
				showCheckoutSharedList();
			}
		}
	};
	
	OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			FlurryAgent.onEvent("BACK_TO_LIST");
			finish();
		}
	};
	
	OnClickListener totalPriceListener = new OnClickListener() {
		public void onClick(View v) {
			showTotalPopup();
		}
	};
	
//*********************************************************************************************************	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}
	
	public boolean applyMenuChoice(MenuItem item) {
		
		Intent intent;
		switch (item.getItemId()) {
			// IDs 0, 1 and 2 match the items added in populateMenu.
			case 0:
				showHomeScreen();
				return true;
				
			case 1:
				intent = new Intent();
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
			
			// CLEAR_TOP brings an existing HomeScreen forward and finishes the activities above
			// it, including this one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void populateMenu(Menu menu) {
		menu.setQwertyMode(true);
		
		MenuItem mnu1 = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
		{
			mnu1.setAlphabeticShortcut('h');
			mnu1.setIcon(getResources().getDrawable(R.drawable.menu_home));
		}
		
		MenuItem mnu2 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		{
			mnu2.setAlphabeticShortcut('c');
			mnu2.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
		}
		
		MenuItem mnu3 = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
		{
			mnu3.setAlphabeticShortcut('i');
			mnu3.setIcon(getResources().getDrawable(R.drawable.menu_info));
		}
	}
	
	private void showInfo() {
		
		String info = getResources().getString(R.string.info_cart_screen);
		InfoPopupManager pop = new InfoPopupManager();
		pop.popupInit(this, 1, info);
		pop.popupShow();
		
	}
	
//*********************************************************************************************************
	
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(String.valueOf(445123066755120223L));
		filter.addAction(String.valueOf(4380775639828229024L));
		// listens for list update broadcasts
		registerReceiver(listUpdateReceiver, filter);
	}
	
	private void destroyReceiver() {
		unregisterReceiver(listUpdateReceiver);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start so a changed preference applies on return; defaults to crossing
		// items off.
		setShowItemsCrossed();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		// Recomputed each time the screen becomes visible again.
		updateTotalPrices();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Parcelable state = getListStatus();
		// Scroll state is restored only when one was saved.
		if (state != null) {
			getListView().onRestoreInstanceState(state);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so updates are still received while the screen
		// is stopped.
		destroyReceiver();
		sendUpdateListEvent();
	}

	private void sendUpdateListEvent() {
		// Requires currentList to be non-null; sends its ID so the update can be matched to this
		// list.
		ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(currentList.getID()), this);	

	}
	
	private void setShowItemsCrossed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		showCartCrossedOff = prefs.getBoolean("showCardsCrossed", true);	
		
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		
		switch (id) {
			case DIALOG_NOTIMPLEMENT_ID:
				dialog = getNotImplementDialog();
				break;
			case DIALOG_CHECKOUT_CONFIRMATION_ID:
				dialog = getCheckoutConfirmationDialog();
				break;
			case DIALOG_SHOW_HELP:
				dialog = getHelpDialog(getResources().getString(R.string.helpCartScreen));
				break;
			case DIALOG_CHECKOUT_SHARED_LIST:
				dialog = getDialog(getResources().getString(R.string.errorSubscribedList));
				break;
			case DIALOG_UNCHECKALL_CONFIRMATION_ID:
				dialog = getUncheckAllConfirmationDialog();
				break;
			default:
				dialog = null;
		}
		
		return dialog;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		
		if (v.getId() == getListView().getId()) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			
			// Exact class check, so headers get no context menu.
			if (listAdapter.getItem(info.position).getClass().equals(ListItemObj.class)) {
				ListItemObj currentItem = (ListItemObj) listAdapter.getItem(info.position);
				if (currentItem != null) {
					menu.setHeaderTitle(currentItem.getName());
					menu.add(0, 0, 0, getResources().getString(R.string.menuUncheckItem));
					// Uncheck is always offered; edit and delete only under the same condition as
					// checkout.
					if (currentList.isOwnedList() || (currentList.getSharedState() == 4 
					                                  && !currentList.getIsManaged())) {
						menu.add(0, 1, 1, getResources().getString(R.string.menuEditItem));
						menu.add(0, 2, 2, getResources().getString(R.string.menuDeleteItem));
					}
				}
			}
			
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		int menuItemIndex = item.getItemId();
		// Item IDs 0, 1 and 2 match those added in onCreateContextMenu.
		if (listAdapter.getItem(info.position).getClass().equals(ListItemObj.class)) {
			ListItemObj currentItem = (ListItemObj) listAdapter.getItem(info.position);
			if (currentItem == null )
				return true;
			
			if (menuItemIndex == 0) {
				unCheckItem(info.position);
			}
			
			else if (menuItemIndex == 1) {
				openItemDetailsScreen(currentItem);
			}
			else if (menuItemIndex == 2) {
				deleteOneItem(info.position);
			}
		}
		
		return true;
	}
	
	private Dialog getDialog(String errorMessage) {
		
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(errorMessage);
		title.setText("");
		final Button cancelButton = (Button) dialog.findViewById(R.id.left_button);
		Button okButton = (Button) dialog.findViewById(R.id.right_button);
		cancelButton.setVisibility(View.GONE);
		
		okButton.setText(getResources().getString(R.string.okButton));
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		return dialog;
		
	}
	
	private Dialog getHelpDialog(String helpMessage) {
		
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(helpMessage);
		title.setText(getResources().getString(R.string.labelHelp));
		final Button cancelButton = (Button) dialog.findViewById(R.id.left_button);
		Button okButton = (Button) dialog.findViewById(R.id.right_button);
		cancelButton.setVisibility(View.GONE);
		
		okButton.setText(getResources().getString(R.string.okButton));
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		return dialog;
		
	}
	
	private void showTotalPopup() {
		
		String totalPriceInCart = currentList.getTotalPriceText(true);
		String totalPriceWithoutCoupponInCart = currentList.getTotalWithoutCoupon();
		String totalSavingsInCart = currentList.getTotalSavings(true);
		
		String totalPriceInList = currentList.getTotalPriceText(false);
		String totalPriceWithoutCoupponInList = currentList.getTotalWithoutCoupon();
		String totalSavingsInList = currentList.getTotalSavings(false);
		
		InfoPopupManager pop = new InfoPopupManager();
		pop.totalPopupInit(this, 
				totalPriceWithoutCoupponInCart,
				totalSavingsInCart, 
				totalPriceInCart, 
				totalPriceWithoutCoupponInList, 
				totalSavingsInList, 
				totalPriceInList
				);
		pop.popupShow();
		
	}
	
	private void uncheckAllItems() {

		Vector<ListItemObj> slectedItemsToRemove = new Vector<ListItemObj>();
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Collects every item row and skips headers.
			if (listAdapter.getItemViewType(i) == CartScreen.VIEW_TYPE_ITEM) {
				slectedItemsToRemove.add((ListItemObj) listAdapter.getItem(i));
			}
		}
		
		DB2Dal.uncheckItems(currentList, slectedItemsToRemove);
		
		// The database is changed first, then the rebuild is queued.
		hRefresh.sendEmptyMessage(CartScreen.refreshTable);
		
		isDirty = true;
		
		setLabelText();
		updateTotalPrices();
	}
	
	private Dialog getNotImplementDialog() {
		
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		text.setText(getResources().getString(R.string.notImplemented));
		title.setText("");
		final Button cancelButton = (Button) dialog.findViewById(R.id.left_button);
		Button okButton = (Button) dialog.findViewById(R.id.right_button);
		okButton.setVisibility(View.GONE);
		
		cancelButton.setText(getResources().getString(R.string.cancelButton));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		return dialog;
		
	}
	
	 private Dialog getCheckoutConfirmationDialog() {

		 final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setCancelable(true);

		 dialog.setContentView(R.layout.custom_alert_dialog);
		 TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		 TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		 text.setText(getResources().getString(R.string.messageCheckoutConfirmation));
		 
		 title.setText("");

		 final Button cancelButton = (Button) dialog.findViewById(R.id.left_button);
		 Button okButton = (Button) dialog.findViewById(R.id.right_button);
		 // The left button serves as "No" here, styled green.
		 cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
		 cancelButton.setText(getResources().getString(R.string.stringNo));
		 okButton.setText(getResources().getString(R.string.stringYes));

		 cancelButton.setOnClickListener(new View.OnClickListener() {

			 public void onClick(View v) {
				 dialog.cancel();
			 }
		 });

		 okButton.setOnClickListener(new View.OnClickListener() {

			 public void onClick(View v) {
				 // Checkout runs before the dialog closes.
				 doCheckout();
				 dialog.cancel();
			 }
		 });

		 return dialog;

	 }

	 private Dialog getUncheckAllConfirmationDialog() {

		 final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setCancelable(true);

		 dialog.setContentView(R.layout.custom_alert_dialog);
		 TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
		 TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);

		 text.setText(getResources().getString(R.string.messageUncheckAlltConfirmation));
		 title.setText("");
		 final Button cancelButton = (Button) dialog.findViewById(R.id.left_button);
		 Button okButton = (Button) dialog.findViewById(R.id.right_button);
		 cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
		 cancelButton.setText(getResources().getString(R.string.stringNo));
		 okButton.setText(getResources().getString(R.string.stringYes));

		 cancelButton.setOnClickListener(new View.OnClickListener() {

			 public void onClick(View v) {
				 dialog.cancel();
			 }
		 });

		 okButton.setOnClickListener(new View.OnClickListener() {

			 public void onClick(View v) {
				 uncheckAllItems();
				 dialog.cancel();
			 }
		 });

		 return dialog;

	 }
	 
	private long getParentProductCatalogID(ListItemObj item){
		// 0 when the item has no parent category.
		long parentCatalogID = 0;
		
		ProductCatalogItem category = ProductCatalogDal.getParentCategoryItem(item.getProductCatalogID());
		
		if (category != null)
			parentCatalogID = category.getCatalogItemID();
			
		return parentCatalogID;
		
	}
	
	private void openItemDetailsScreen(ListItemObj item) {
		// -199 is sent as the aisle ID when there is no item.
		long orginalParentID = -199;
		if (item != null){ 
			orginalParentID = getParentProductCatalogID(item);
		}
		
		Intent intent = new Intent();
		intent.setClass(this, ItemDetailsScreen.class);
		
		Bundle bundel = new Bundle();
		bundel.putLong("listID", currentList.getID());
		bundel.putSerializable("listItemObj", item);
		bundel.putSerializable("adUnitInfo", null);
		bundel.putLong("selectedAisleID", orginalParentID);
		
		intent.putExtras(bundel);
		startActivity(intent);
	}
	
	
	private void showNotImplementedDialog() {
		showDialog(DIALOG_NOTIMPLEMENT_ID);
	}
	
	private void showHelpDialog() {
		showDialog(DIALOG_SHOW_HELP);
	}
	
	private void showCheckoutSharedList() {
		showDialog(DIALOG_CHECKOUT_SHARED_LIST);
		
	}
	
	private void refreshDataSource() {
		// Alphabetical order reloads currentList from the database first; aisle order uses the
		// currentList already held.
		if (currentOrder == 2) {
			setDataSourceAlpabetical();
		}
		else {
			setDataSourceAisle();
		}
	}
	
	private void setAdapter() {
		
		listAdapter = new ListItemsAdapter(this, R.layout.list_item_row);
		setListAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		registerForContextMenu(getListView());

	}
	
	private void doCheckout() {
		
		

		Vector<ListItemObj> itemsToDelete = new Vector<ListItemObj>();

		// Live vector; it is only read here, and the queued refresh replaces it from the updated
		// list.
		Vector currentElements = listAdapter.getAllElements();

		for (int i = 0; i < currentElements.size(); i++) {
			if (currentElements.elementAt(i).getClass().equals(ListItemObj.class)) {
				itemsToDelete.add((ListItemObj) currentElements.elementAt(i));
			}
		}

		DB2Dal.removeListItems(currentList, itemsToDelete);

		hRefresh.sendEmptyMessage(CartScreen.refreshTable);
		
		isDirty = true;
		
		setLabelText();
		updateTotalPrices();
		
	}
	
	private void setDataSourceAisle() {
		
		// A null list leaves lists as it was.
		if (currentList == null ){
			return;
		}
		
		ShopLocalStore store = currentList.getStore();
		lists = currentList.getAisileOrderFromCart(store, null);
	}

	private void setDataSourceAlpabetical() {
		currentList = DB2Dal.getListByID(selectedList);
		if (currentList == null ){
			return;
		}
		lists = currentList.getAlphaOrderCart();
	}
	
	private class OnItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> adapterView, View v, final int position, long id) {

			if (listAdapter.getItemViewType(position) != CartScreen.VIEW_TYPE_ITEM) {
				return;
			}
			
			ListItemObj item = (ListItemObj) listAdapter.getItem(position);

			if (item != null) {
				openItemDetailsScreen(item);
			}

		}

	}
	
	private void unCheckItem(int position) {

		// Checked first because getItemViewType throws for a position outside lists.
		if (listAdapter.getItem(position) == null)
			return;

		if (listAdapter.getItemViewType(position) != CartScreen.VIEW_TYPE_ITEM)
			return;

		isDirty = true;
		ListItemObj item = ((ListItemObj) listAdapter.getItem(position));
		if (item != null) {
			// The row leaves the adapter at once; the unchecked state is then written to the
			// database.
			listAdapter.remove(position);
			item.setChecked(false);
			DB2Dal.checkListItem(item, item.getName());
		}

		setLabelText();
		updateTotalPrices();
	}
	
	/**
	 * No type check here; the only shown caller reaches this after confirming the entry is a
	 * ListItemObj.
	 */
	private void deleteOneItem(int position) {
		isDirty = true;
		ListItemObj item = ((ListItemObj) listAdapter.getItem(position));
		if (item != null) {
			listAdapter.remove(position);
			DB2Dal.removeListItem(item);
			setLabelText();
			updateTotalPrices();
		}
	}
	
	private class ListUpdatedReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Action names are the decimal strings of the two long constants registered in
			// registerReceiver; a sender must use the same values. The first constant is also the
			// one passed in sendUpdateListEvent.
			if (intent.getAction().equals(String.valueOf(445123066755120223L))) {
				// A missing long extra "object0", or one equal to -99, causes no refresh. An
				// object0 of -1 refreshes whatever list is shown; any other value must equal the
				// current list's ID.
				if (intent.getLongExtra("object0", -99) != -99) {
					// refresh only when the update concerns the current list
					if (currentList == null)
						return;
					if (intent.getLongExtra("object0", -1) != -1 && intent.getLongExtra("object0", -1) != currentList.getID())
						return;
					// Posted to hRefresh rather than refreshed here, so the rebuild of lists and
					// the redraw run later from the handler's queue.
					hRefresh.sendEmptyMessage(CartScreen.refreshTable);
				}
			}

			else if (intent.getAction().equals(String.valueOf(4380775639828229024L))) {
				if (intent.getSerializableExtra("object0") != null) {
					hRefresh.sendEmptyMessage(CartScreen.refreshTable);
					// These run at once, before the queued refresh, so they read currentList as it
					// is now.
					setLabelText();
					updateTotalPrices();
				}
			}
		}
	}
	
	private class ListItemsAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public ListItemsAdapter(Context context, int textViewResourceId) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Headers and items share list_item_row, so any recycled view works for either type;
			// each branch below sets which part is visible.
			if (view == null) {
				view = inflater.inflate(R.layout.list_item_row, null);
			}
			
			RelativeLayout listItemRow = (RelativeLayout) view.findViewById(R.id.itemRow);
			LinearLayout listItemHeader = (LinearLayout) view.findViewById(R.id.itemRowHeader);
			ImageButton editButton = (ImageButton) view.findViewById(R.id.editButtonListItems);
			
			// A new listener on every bind so it carries this row's position.
			editButton.setOnClickListener(new CartScreen.EditItemClickListener(position));
			
			editButton.setVisibility(View.VISIBLE);
			
			if (getItemViewType(position) == CartScreen.VIEW_TYPE_HEADER) {
				ImageView categoyImage = (ImageView) view.findViewById(R.id.categoryImage);
				TextView headerName = (TextView) view.findViewById(R.id.listHeaderItemName);
				headerName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
				ProductCategory category = (ProductCategory) getItem(position);
				listItemRow.setVisibility(View.GONE);
				listItemHeader.setVisibility(View.VISIBLE);
				headerName.setText(category.getCategoryName().toUpperCase());
				if (category.getProductCategoryImageID() == null || category.getProductCategoryImageID().equals(""))
					categoyImage.setImageResource(CategoryImages.getCategoryImage(category.getCategoryName()));
				else categoyImage.setImageBitmap(CategoryImages.getCustomImage(category.getProductCategoryImageID()));

			}
			else {
				
				listItemRow.setVisibility(View.VISIBLE);
				listItemHeader.setVisibility(View.GONE);

				CheckBox checked = (CheckBox) view.findViewById(R.id.listitemchecked);
				TextView itemName = (TextView) view.findViewById(R.id.listitemname);
				TextView itemBrand = (TextView) view.findViewById(R.id.tvBrand);
				View AdTexxt = view.findViewById(R.id.textad);
				TextView itemNote = (TextView) view.findViewById(R.id.listitemnote);
				TextView itemQuantity = (TextView) view.findViewById(R.id.listitemquantity);
				TextView price = (TextView) view.findViewById(R.id.listItemPrice);
				ImageView iv_guidingStar = (ImageView) view.findViewById(R.id.guidingStarIcon);
				ImageView iv_couppon = (ImageView) view.findViewById(R.id.CouponIcon);
				itemName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.BOLD));
				itemBrand.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), Typeface.NORMAL));
				
				// Rows are recycled, so the name is reset to the plain paint flags before
				// strike-through may be added; otherwise a reused row could keep strike-through.
				// -99999 means the base flags were not yet captured from the first bound row.
				if (basePaintFlags == -99999)
					basePaintFlags = ((TextView) itemName).getPaintFlags();
				itemName.setPaintFlags(basePaintFlags);

				ListItemObj item = (ListItemObj) getItem(position);

				if (item != null) {
					String strPrice = null;
					
					// A price is looked up only when the list has a store; otherwise the price
					// field is hidden.
					if (currentList.getStore() != null)
						strPrice = currentList.getStore().getItemTextPrice(item.getProductCatalogID());
				
					
					// At most two fraction digits and a grouping size of 12, e.g. 2.5 shows as
					// "2.5" and 3 as "3". A quantity of 0 shows nothing and hides the field.
					DecimalFormat dec = new DecimalFormat("#,############.##");
					String itemQ;
					if (item.getQuantity() == 0) {
						itemQ = "";
					}
					else itemQ = dec.format(item.getQuantity());
					
					
					String itemN = item.getNote();
					
					AdTexxt.setVisibility(View.GONE);
					
					checked.setChecked(item.IsChecked);

					checked.setOnClickListener(new CheckedClickListener(position));
					itemName.setText(item.getName());
					
					if (item.getBrandName() != null && item.getBrandName().length() > 0 ){
						itemBrand.setVisibility(View.VISIBLE);
						itemBrand.setText(item.getBrandName());
					}
					else itemBrand.setVisibility(View.GONE);
					
					// The coupon icon shows only for CURRENCY or PERCENT coupons.
					if (item.getCouponType().equals(CouponType.CURRENCY)|| item.getCouponType().equals(CouponType.PERCENT))
						iv_couppon.setVisibility(View.VISIBLE);
					else iv_couppon.setVisibility(View.GONE);

					if (showCartCrossedOff) {
						itemName.setPaintFlags(itemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}

					if (itemN == null || itemN.equalsIgnoreCase(""))
						itemNote.setVisibility(View.GONE);
					else {
						itemNote.setVisibility(View.VISIBLE);
						itemNote.setText(item.getNote());
					}

					if (itemQ == null || itemQ.equalsIgnoreCase(""))
						itemQuantity.setVisibility(View.GONE);
					else {
						itemQuantity.setVisibility(View.VISIBLE);
						itemQuantity.setText(itemQ);
					}


					
					if (strPrice == null || strPrice.equalsIgnoreCase(""))
						price.setVisibility(View.GONE);
					else {
						price.setVisibility(View.VISIBLE);
						price.setText(strPrice);
					}

					view.postInvalidate();
				}

			}

			return view;
		}
		
		@Override
		public int getCount() {
			return lists.size();
		}
		
		public void remove(int position) {
		
			// getItem returns null for a position outside lists, so a stale position ends here
			// instead of throwing in getItemViewType.
			if (listAdapter.getItem(position) == null)
				return;
			
			// Headers are never removed directly; they go only when their last item does.
			if (getItemViewType(position) == CartScreen.VIEW_TYPE_HEADER)
				return;
			
			// Removing shifts later entries down, so index position now holds the entry that
			// followed the removed item, and the header check below relies on that. Example: with
			// [H1, A, H2, B], removing B at 3 leaves size 3 == 3 with H2 at 2, so H2 goes too;
			// removing A at 1 leaves H2 at 1 with H1 at 0, so H1 goes.
			lists.remove(position);
			// drop the category header once its last item is gone
			if (position > 0 && getItemViewType(position - 1) == VIEW_TYPE_HEADER && (lists.size() == position || getItemViewType(position) == VIEW_TYPE_HEADER)) {
					lists.remove(position - 1);
			}
			notifyDataSetChanged();
		}
		
		public void remove(ListItemObj item) {
			try {
				// -99999999 marks "not found"; only the first entry matching by name and list is
				// removed, and no match returns without change.
				int position = -99999999;
				synchronized (lists) {
					for (int i = 0; i < lists.size(); i++) {
						if (getItemViewType(i) == CartScreen.VIEW_TYPE_ITEM) {
							if (((ListItemObj) lists.get(i)).equalsByNameAndList(item)) {
								position = i;
								break;
							}
						}
					}
					
					if (position == -99999999)
						return;
					
					lists.remove(position);
					// Same header cleanup as remove(int): position now points at the entry after
					// the removed item, and a header left with no items before the next header or
					// the end is dropped.
					if (position > 0 && getItemViewType(position - 1) == CartScreen.VIEW_TYPE_HEADER && (lists.size() == position || getItemViewType(position) == CartScreen.VIEW_TYPE_HEADER)) {
							lists.remove(position - 1);
						}
					
					notifyDataSetChanged();
				}
			}

			catch (Exception e) {
				Logger.log("ERROR ListItemsScreen.remove : " + e.getMessage(), 1);
			}
		}
		
		@Override
		public Object getItem(int position) {
			try {
				return lists.elementAt(position);
			}
			catch (Exception e) {
				Logger.log("ListItemsScreen.getItem error " + e.getMessage(), 1);
			}
			return null;
		}
		
		@Override
		public long getItemId(int position) {			
			// The ID is the position, so IDs shift whenever an entry is removed.
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must match the two VIEW_TYPE constants, 0 and 1; the ListView recycles views per
			// type.
			return 2;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Headers cannot be clicked or selected.
			return ((getItemViewType(position) == CartScreen.VIEW_TYPE_HEADER) ? false : true);

		}
		
		/**
		 * Returns the backing vector itself, not a copy.
		 */
		public Vector getAllElements() {
			return lists;
		}
		
		@Override
		public boolean areAllItemsEnabled() {			
			return false;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Only an exact ProductCategory counts as a header; every other entry is an item.
			// Unlike getItem, this throws for a position outside lists, so callers check getItem
			// for null first.
			if (lists.elementAt(position).getClass().equals(ProductCategory.class))
				return CartScreen.VIEW_TYPE_HEADER;
			return CartScreen.VIEW_TYPE_ITEM;

		}

	}
	
	
	public class EditItemClickListener implements View.OnClickListener {

		int position = 0;

		EditItemClickListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			FlurryAgent.onEvent("EDIT_ITEM");
			ListItemObj item = (ListItemObj) listAdapter.getItem(position);

			if (item != null) {
				openItemDetailsScreen(item);
			}

		}

	}
	
	private class CheckedClickListener implements OnClickListener {
		
		int position = 0;
		
		CheckedClickListener(int pos) {
			position = pos;
		}
		
		public void onClick(View v) {
			
			// Same guards as unCheckItem, which also checks again.
			if (listAdapter.getItem(position) == null)
				return;
			
			if (listAdapter.getItemViewType(position) != CartScreen.VIEW_TYPE_ITEM)
				return;
			
			unCheckItem(position);
		
		}

	}

	
}
