/*
 * Lets the user pick a unit of measure from a searchable list, create a new one from the search
 * text, or delete one through a long-press menu. Units come from UnitOfMeasureDal into
 * dataSourceList, which CustomAdapter reads directly, so any rebuild of that vector must be
 * followed by notifyDataSetChanged. Typing in the search control posts a message to hRefresh,
 * which refilters the list on the main thread. Choosing or creating a unit puts its name in the
 * "RESULT" extra, sets RESULT_OK and finishes.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.UnitOfMeasureDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.SearchBarcodeListener;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.ui.controls.BasicSearchFieldControl;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.beans.UnitOfMeasure;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class UnitOfMeasureScreen extends DontSleepManagerListActivity {
	/**
	 * Message code that hRefresh handles by refiltering the list.
	 */
	private static final int REFRESH_SEARCH_RESULTS = 1;
	/**
	 * Extra key for the name of the unit that is currently chosen; the matching row shows the
	 * selected icon.
	 */
	public static final String SELECTED_OBJECT_PARAM = "selectedObject";
	
	/**
	 * The rows on screen, in adapter order; the item-click listener and CustomAdapter both index
	 * into it by position.
	 */
	private Vector<UnitOfMeasure> dataSourceList = null;
	private CustomAdapter listAdapter = null;
	private BasicSearchFieldControl searchControl = null;
	/**
	 * Name passed in under SELECTED_OBJECT_PARAM, or "" when the extra is missing, so getView can
	 * call equalsIgnoreCase on it without a null check.
	 */
	private String uomName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_of_measure_screen);
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			Bundle params = launchIntent.getExtras();
			if (params != null) {
				uomName = params.getString(SELECTED_OBJECT_PARAM);
				if (uomName == null) uomName = "";
			}
		}		
		searchControl = (BasicSearchFieldControl) findViewById(R.id.searchFieldControl);
		searchControl.setSearchBarcodeListener(searchListener);
		registerListeners();
		initDatasource();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestStoreSearchControlFocus();
		// Restores the list's scroll state when getListStatus returns one.
		Parcelable state = getListStatus();
		if (state != null) {
			getListView().onRestoreInstanceState(state);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void requestStoreSearchControlFocus() {
		searchControl.setFocusable(true);
		searchControl.setFocusableInTouchMode(true);
		searchControl.requestFocus();
	}

	SearchBarcodeListener searchListener = new SearchBarcodeListener() {
		@Override
		public void onVoiceClick() {}

		@Override
		public void onTextChange(String text) {
			// Goes through the handler rather than filtering directly, so the refresh runs as a
			// separate main-thread message.
			hRefresh.sendEmptyMessage(REFRESH_SEARCH_RESULTS);
		}

		@Override
		public void onSearchClick(String query) {}

		@Override
		public void onFavoritesClick() {

		}

		@Override
		public void onScanClick(String uuid) {}

		@Override
		public void onSnap2AddClick() {}

		@Override
		public void onCreateClick(String name) {
			FlurryAgent.onEvent("CREATE_NEW_STORE_SEARCH_STORES_SCREEN");
			// Trims the name and collapses runs of spaces, e.g. "  kg   box " becomes "kg box".
			String name_trim = name.trim().replaceAll(" +", " ");
			UnitOfMeasure un_res = new UnitOfMeasure(0, name_trim, name_trim, false);
			addNew(un_res);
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			if (v.getId() == getListView().getId()) {
		        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		        UnitOfMeasure item = (UnitOfMeasure) listAdapter.getItem(info.position);
		        
		        // Items that are null or report isDefault() get no menu, so they cannot be
		        // removed.
		        if (item == null || item.isDefault())
		        	return;
				menu.setHeaderTitle(item.getName());
				menu.add(0, 0, 0, getResources().getString(R.string.menuUOMItem));
			}
		} catch (Exception e) {
			Logger.log("UnitOfMeasureScreen.onCreateContextMenu() error " + e.getMessage() , 1);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// Removes the long-pressed item whatever menu item was picked; this menu only offers
			// one entry.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			UnitOfMeasure itemToRemove = (UnitOfMeasure) listAdapter.getItem(info.position);
			if (itemToRemove != null) {
				remove(itemToRemove);
				return true;
			}
		} catch (Exception e) {
			Logger.log("UnitOfMeasureScreen.onContextItemSelected() error " + e.getMessage() , 1);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}
	
	private void populateMenu(Menu menu) {
		menu.setQwertyMode(true);

		MenuItem searchAroundItem = menu.add(0, 0, 0, getResources().getString(R.string.menuItemSearchAround));
		searchAroundItem.setAlphabeticShortcut('n');
		MenuItem searchZipItem = menu.add(1, 1, 1, getResources().getString(R.string.menuItemSearchZip));
		searchZipItem.setAlphabeticShortcut('z');
		MenuItem homeItem = menu.add(2, 2, 2, getResources().getString(R.string.menuItemHome));
		homeItem.setAlphabeticShortcut('h');
		homeItem.setIcon(getResources().getDrawable(R.drawable.menu_home));
		
		MenuItem callSupportItem = menu.add(3, 3, 3, getResources().getString(R.string.menuItemCss));
		callSupportItem.setAlphabeticShortcut('c');
		callSupportItem.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
		
		MenuItem infoItem = menu.add(4, 4, 4, getResources().getString(R.string.menuItemInfo));
		infoItem.setAlphabeticShortcut('i');
		infoItem.setIcon(getResources().getDrawable(R.drawable.menu_info));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids match the ones given in populateMenu: 0 is consumed with no action, 3 opens
		// ContactSupportMockActivity, and the rest go to the base class.
		switch (item.getItemId()) {
			case 0: {
				return true;
			}
			case 3: {
				Intent startIntent = new Intent();
				startIntent.setClass(this, ContactSupportMockActivity.class);
				startActivity(startIntent);
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	private void registerListeners() {
		ListView listView = getListView();
		
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new OnItemClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the soft keyboard whenever the scroll state changes, so the keyboard does
				// not cover the list.
				InputMethodManager inputMethodManager = (InputMethodManager) UnitOfMeasureScreen.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getListView().getWindowToken(), 0);		
		    }

			@Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {}
		});

		registerForContextMenu(getListView());
		findViewById(R.id.BackButton).setOnClickListener(backListener);
	}
	
	View.OnClickListener contextMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openOptionsMenu();
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("BACK_FROM_STORE_SCREEN");
			UnitOfMeasureScreen.this.finish();
		}
	};
	
	/**
	 * Created with the activity, so its messages are handled on the main thread, where the adapter
	 * may be touched. The single case has no break, but nothing follows it.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_SEARCH_RESULTS: {
					updateSearchResults();
				}
			}
		}
	};

	private void initDatasource() {
		try {		
			initCollection();
			
			// Builds the adapter only once, so a repeat call keeps the same adapter and only
			// reloads the data.
			if (listAdapter == null) {
				listAdapter = new CustomAdapter(this, R.layout.list_item_row);
				getListView().setAdapter(listAdapter);
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}

			setListAdapter(listAdapter);
			updateSearchResults();			
			listAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			Logger.log("UOM.initDatasource() error " + ex.getMessage(), 1);
		}
	}

	private void initCollection() {
    	dataSourceList = new Vector<UnitOfMeasure>();
		dataSourceList.addAll(UnitOfMeasureDal.getInstance().getList());
		// Sorts before inserting the "none" row, so "none" always stays first whatever its name
		// would sort as.
		Collections.sort(dataSourceList, new AlphaComparator());
		dataSourceList.insertElementAt(new UnitOfMeasure(0, "none", "none", true), 0);
	}
	
	/**
	 * With an empty filter the full list is rebuilt, "none" row included; otherwise only units
	 * whose name contains the filter, ignoring case, are kept, sorted, without the "none" row. For
	 * example, filter "KG" keeps "kg" and "Kg box". The finally block refreshes the adapter on
	 * both paths, including the early return.
	 */
	private void updateSearchResults() {
		try {
			if (dataSourceList != null) {
				String searchFilter = searchControl.getText();
				if (searchFilter.equals("")) {
					initCollection();
					return;
				}
				dataSourceList = new Vector<UnitOfMeasure>();
				Vector<UnitOfMeasure> list = UnitOfMeasureDal.getInstance().getList();
				for (int i = 0; i < list.size(); i++) {
					try {
						UnitOfMeasure uom = (UnitOfMeasure) list.get(i);
						if (uom == null) {
							continue;
						}
						if (uom.getName().toLowerCase().contains(searchFilter.toLowerCase())) {
							dataSourceList.add(uom);
						}
					} catch (Exception ex) {
						Logger.log("UnitOfMeasureScreen.showFilteredItems() error " + ex.getMessage(), 0);							
					}
				}
				Collections.sort(dataSourceList, new AlphaComparator());
			}
		} catch (Exception e) {
			Logger.log("UnitOfMeasureScreen.showFilteredItems() error " + e.getMessage(), 1);
		} finally {
			listAdapter.notifyDataSetChanged();
		}
	}

	private class OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			try {
				UnitOfMeasure uom = (UnitOfMeasure) dataSourceList.get(position);
				if (uom == null) {
					return;
				}
				Intent returnIntent = new Intent();
				// A unit with id 0, such as the "none" row, is returned as an empty name.
				String referenceName = uom.getUomId() != 0 ? uom.getName() : "";
				returnIntent.putExtra("RESULT", referenceName);
				setResult(RESULT_OK,returnIntent);
				finish();
			} catch (Exception e) {
				Logger.log("StoreSearchScreen.OnItemClickListener() error " + e.getMessage(), 1);
			}
		}
	};

	/**
	 * Orders by name ignoring case, so "Box" comes before "kg". A null item or name compares as
	 * equal, and because Collections.sort is stable such entries keep their relative order.
	 */
	private class AlphaComparator implements Comparator<UnitOfMeasure> {
		@Override
		public int compare(UnitOfMeasure lhs, UnitOfMeasure rhs) {
			int result = 0;
			if (lhs != null && rhs != null && lhs.getName() != null && rhs.getName() != null) {
				result = lhs.getName().compareToIgnoreCase(rhs.getName());
			}
			return result;
		}
	}
	
	private class CustomAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public CustomAdapter(Context context, int textViewResourceId) {
			inflater = LayoutInflater.from(context);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.unit_of_measure_row, null);
			}	
			try {		
				UnitOfMeasure object = (UnitOfMeasure)getItem(position);
				if (object != null) {
					TextView text = (TextView)convertView.findViewById(R.id.name);
					ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.selected);
					Typeface font = CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD);
					text.setTypeface(font);
					text.setText(object.getName());
					// Case-insensitive, so a passed-in "KG" marks the "kg" row. The icon is hidden
					// explicitly in the else branch because recycled row views may still show it
					// from another row.
					if (uomName.equalsIgnoreCase(object.getName())) {
						selectedIcon.setVisibility(View.VISIBLE);
					} else {
						selectedIcon.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				Logger.log("UnitOfMeasureScreen.getView " + e.getMessage(), 1);
			}
			return convertView;
		}
		
		public Object getItem(int position) {
			// An index out of range is caught and gives null, which the callers check for.
			try {
				return (dataSourceList.get(position));
			} catch (Exception e) {
				Logger.log("ListItemsScreen.getItem error " + e.getMessage(), 1);					
			}
			return null;
		}
		
		public int getCount() {
			try {
				return (dataSourceList.size());
			} catch (Exception e) {
				Logger.log("ListItemsScreen.getCount error " + e.getMessage(), 1);					
			}
			return (0);
		}
		
		/**
		 * Unlike getItem, this has no guard, so the position must be valid.
		 */
		public long getItemId(int position) {
			return (dataSourceList.get(position).getUomId());
		}
	}
	
	private void showVirtualKeyboard() {
		//show virtrual keyboard
		Timer timer1 = new Timer();
		// Toggles the soft keyboard after an 800 ms delay, on the Timer's own thread.
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) UnitOfMeasureScreen.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager!=null) {
					inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		}, 800);

	}
	
	protected void setStoreToList(long storeId) {
		FlurryAgent.onEvent("SET_STORE_TO_LIST_STORES_SEARCH_SCREEN");
		Activity parent = this.getParent();
		// Forwards only when hosted inside a StoresMainScreen; otherwise nothing happens apart
		// from the Flurry event.
		if (parent != null && parent instanceof StoresMainScreen){
			((StoresMainScreen)parent).setStoreToList(storeId);
		}
	}
	
	public void remove(UnitOfMeasure item) {
		UnitOfMeasureDal.getInstance().remove(item);
		// Refilters with the current search text, so the list drops the removed item and keeps the
		// active filter.
		updateSearchResults();
	}
	
	/**
	 * Saves the unit through the DAL and returns its name straight away, without showing the list
	 * again.
	 */
	public void addNew(UnitOfMeasure item) {
		UnitOfMeasureDal.getInstance().add(item);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("RESULT", item.getName());
		setResult(RESULT_OK,returnIntent);
		finish();
	}
}
