package com.VelleLin.Shopper.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.collections.CategoryImages;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Screen for choosing a catalog item (aisle). The chosen id goes back to the caller as the long
 * extra "catalogItemID" with RESULT_OK. A fixed "create" entry instead leads to the aisle details
 * screen.
 */
public class CatalogChooserScreen extends GoldMembershipListActivity 
{
	///
	// private members
	///
	private ProductCatalogItem currentCatalogItem;
	
	private long selectedAisleId;
	
	// used for filtering the list items.
	private long excludeElement = ELEMENT_NULL;
	private boolean excludeUncategorized = false;
	private ListItemsAdapter listAdapter = null;
	private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();
	
	private Hashtable<String, Boolean> hasSubItems = new Hashtable<String, Boolean>();

	boolean showClearOption = false, createNewAisle;
	
	public static final int refreshTable = 99;
	public static final int refreshFromDatabase = 98;
	public static final int notImplemented = 97;
	
	/**
	 * Sentinel meaning "no element". excludeElement starts with it, and it turns off both the
	 * exclusion in getItemsForSource and the check mark in getView.
	 */
	public static final long ELEMENT_NULL = -99999999L;
	private static final int CREATE_NEW_AISLE = 100;
	private static final long DEF_START_CATALOG_BACK = -200L;
	
	private View searchFieldLayout = null;
	private EditText searchField = null;
	private ImageButton searchCreateButton = null;
	
	// text typed into the search field, passed on as the name of a new aisle
	private String newItemName = "";
	private boolean shouldShowKeyboard = false;
	
	/**
	 * The broadcast receiver posts refreshTable here rather than rebinding itself, so the list is
	 * rebuilt from this handler's message queue. Any other message code is ignored.
	 */
	Handler hRefresh = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == refreshTable)
				bindDataSource();
		}
	};// Handler

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get params
		Bundle params = this.getIntent().getExtras();

		// Read params
		excludeElement = params.getLong("excludeElement", excludeElement);
		excludeUncategorized = params.getBoolean("excludeUncategorized", excludeUncategorized);
		showClearOption = params.getBoolean("showClearOption", false);
		// With no "selectedAisleID" extra this reads 0, not ELEMENT_NULL, so an item whose id is 0
		// would show as checked.
		selectedAisleId = params.getLong("selectedAisleID");
		createNewAisle = params.getBoolean("createNewAisle", false);
		shouldShowKeyboard = params.getBoolean("shouldShowKeyboard", false);
		
		// Must come before bindControls, which looks up every view in this layout.
		this.setContentView(R.layout.aisle_chooser_screen);

		// Bind all controls.
		bindControls();

		// The clear button always starts hidden. showClearOption is only passed on to the catalog
		// query in setDataSource.
		showClearSelection(false);
		
		// Set screen label
		setLabelText();

		// Register listeners
		registerListeners();

		// Register receivers
		registerReceiver();
		
		// special scroll listener to hide the keyboard
		initScrollListener();
	}// onCreate

	@Override
	protected void onResume()
	{
		super.onResume();

		// Rebuilt on every resume so changes made on other screens show up. The scroll position is
		// restored afterwards, because restoring it before the adapter is set would have no rows
		// to apply to.
		bindDataSource();

		// Restore scroll bar position
		Parcelable currentListStatus = getListStatus();
		if (currentListStatus != null)
			this.getListView().onRestoreInstanceState(currentListStatus);
			
		// One-shot: the flag is cleared so that later resumes do not pop the keyboard again.
		if (shouldShowKeyboard)
		{
			EditText searchField = (EditText) findViewById(R.id.SearchField);
			searchField.requestFocus();	
			showKeyboard();
			shouldShowKeyboard = false;
		}
	}// onResume

	@Override
	protected void onStart()
	{
		// Start new Flurry session.
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("BROWSE_BY_CATEGORY");
	}// onStart

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Stop Flurry session.
		FlurryAgent.onEndSession(this);
	}// onStop

	@Override
	protected void onPause()
	{
		super.onPause();
		
		this.hideKeyboard();
	}// onPause

	public void onDestroy()
	{
		super.onDestroy();
		destroyReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// A newly created aisle counts as the user's choice, so its id is passed straight back to
		// this screen's caller and this screen finishes.
		if (requestCode == CREATE_NEW_AISLE && resultCode == RESULT_OK) 
		{
			// should finish this one
			FlurryAgent.onEvent("NEW_CATALOG_SELECTED");
			long newCatalogItem = (Long) intent.getSerializableExtra("newCatalogItemID");
			getChoosenCatalogBack(newCatalogItem);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	///
	// private methods
	///
	private void showClearSelection(boolean value)
	{
		if (value == true)
			((ImageButton) findViewById(R.id.ClearSelection)).setVisibility(View.VISIBLE);
		else
			((ImageButton) findViewById(R.id.ClearSelection)).setVisibility(View.GONE);
	}// showClearSelection

	private void showAddButton(boolean value)
	{
		if (value == true)
			((ImageButton) findViewById(R.id.AddButton)).setVisibility(View.VISIBLE);
		else
			((ImageButton) findViewById(R.id.AddButton)).setVisibility(View.GONE);
	}// showAddButton

	private void setLabelText()
	{
		TextView topInfoText = (TextView) findViewById(R.id.TopTextInfo);
		topInfoText.setText(this.getResources().getString(R.string.aisleDetailsSelecttionLabel));
	}// setLabelText

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}// onCreateOptionsMenu
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}// onOptionsItemSelected

	public boolean applyMenuChoice(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:
			showHomeScreen();
			return true;
			
		case 1:
			Intent contactSupportIntent = new Intent();
			contactSupportIntent.setClass(this, ContactSupportMockActivity.class);
			startActivity(contactSupportIntent);
			return true;
			
		case 2:
			showInfo();
			return true;
		}

		return false;
	}// applyMenuChoice

	private void showHomeScreen()
	{
		try
		{
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}// showHomeScreen
	
	private void populateMenu(Menu theMenu)
	{
		theMenu.setQwertyMode(true);

		MenuItem mnu = theMenu.add(0, 0, 0, this.getResources().getString(R.string.menuItemHome));
		mnu.setAlphabeticShortcut('h');
		mnu.setIcon(this.getResources().getDrawable(R.drawable.menu_home));

		mnu = theMenu.add(1, 1, 1, this.getResources().getString(R.string.menuItemCss));
		mnu.setAlphabeticShortcut('c');
		mnu.setIcon(this.getResources().getDrawable(R.drawable.menu_ccs));
		
		mnu = theMenu.add(2, 2, 2, this.getResources().getString(R.string.menuItemInfo));
		mnu.setAlphabeticShortcut('i');
		mnu.setIcon(this.getResources().getDrawable(R.drawable.menu_info));
	}//populateMenu	
	
	private void showInfo()
	{
		if (!isFinishing()) {
			String helpText = this.getResources().getString(R.string.info_catalog_chooser_screen);
			InfoPopupManager infoMgr = new InfoPopupManager();
			infoMgr.popupInit(this, 1, helpText);
			infoMgr.popupShow();
		}
	}//showInfo
	
	private void registerListeners()
	{
		ListView lv = this.getListView();
		lv.setItemsCanFocus(true);
		lv.setOnItemClickListener(new OnItemClickListener());

		((ImageButton) this.findViewById(R.id.BackButton)).setOnClickListener(backListener);
		((ImageButton) this.findViewById(R.id.ClearSelection)).setOnClickListener(clearSelectionListener);
		
		searchField.setOnTouchListener(clearSearchFieldListener);
	}// registerListeners

	private void registerReceiver()
	{
		IntentFilter rcvFilter = new IntentFilter();
		// This action string must match the comparison in ListUpdatedReceiver, or refresh
		// broadcasts are dropped.
		rcvFilter.addAction(String.valueOf(-8759673302159297908L));
		this.registerReceiver(listUpdateReceiver, rcvFilter);
	}// registerReceiver

	private void destroyReceiver()
	{
		this.unregisterReceiver(listUpdateReceiver);
	}// destroyReceiver

	private void resetSearchField()
	{
		if (searchField != null)
		{
			searchField.setHint(R.string.searchForAislePlaceholderText);
			searchField.getText().clear();
			newItemName = "";
		}
	}// resetSearchField

	/**
	 * The create entry is recognised only by its display name, so any item whose name equals
	 * createAisleText is treated as that entry. Null items and null names return false.
	 */
	private boolean isFixedListItem(ProductCatalogItem currentCatalogItem)
	{
		boolean retVal = false;
		
		if (currentCatalogItem != null)
		{
			String currentItemName = currentCatalogItem.getItemName();
			
			if (currentItemName != null)
			{
				if (currentItemName.equals(getResources().getString(
						R.string.createAisleText)))
				{
					retVal = true;
				}
			}
		}
		
		return  retVal;
	}
	
	private void bindControls()
	{
		// search section
		searchFieldLayout = findViewById(R.id.lytSearchFieldControl);
		
		searchField = (EditText) findViewById(R.id.SearchField);
		if (searchField != null)
		{
			searchField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
			
			resetSearchField();
			
			// do not receive focus at start
			searchField.clearFocus();
			// Focus was just cleared, so getCurrentFocus may be null. hideKeyboard catches the
			// resulting exception and logs it.
			hideKeyboard();
			
			searchField.addTextChangedListener(new TextWatcher() 
			{    
			    public void afterTextChanged(Editable s) 
			    {	
			    }

			    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			    {
			    }
	
			    // Every keystroke rebuilds the whole list from the database. The typed text is
			    // also kept in newItemName for use as the name of a new aisle.
			    public void onTextChanged(CharSequence s, int start, int before, int count) 
			    {
			    	// set the filter
			    	setDataSource();
			    	
			    	if (s != null)
			    	{
				    	// restore right-side control
				    	if (s.length() == 0)
				    	{
				    		// An empty field shows the search icon and a non-empty one shows the
				    		// clear icon. clearSearchFieldListener hit-tests this right-hand
				    		// drawable.
				    		searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
				    	}
				    	else
				    	{
				    		searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_clear, 0);
				    	}
				    	
				    	newItemName = s.toString();
			    	}
			    	else
			    	{
			    		newItemName = "";
			    		searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
			    	}
			    }
			});
		}
		
		searchCreateButton = (ImageButton) findViewById(R.id.createButton);

		if (searchCreateButton != null)
		{
			searchCreateButton.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					createAisleScreen();
				}
			});
		}
		// end of search section
	}// bindControls
	
	View.OnClickListener backListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// At the root (no current item) Back closes the screen. Otherwise it moves up to the
			// parent item and refreshes.
			if (currentCatalogItem == null)
			{
				// go back
				FlurryAgent.onEvent("BACK_TO_EDIT_SCREEN");
				CatalogChooserScreen.this.finish();
			}
			else
			{
				// get parent and refresh
				FlurryAgent.onEvent("UP_TO_PREVIOUS_AISLE");
				currentCatalogItem = ProductCatalogDal.findItemByID(currentCatalogItem.getParentCatalogItemID());
				setDataSource();
			}
		}// onClick
	};

	View.OnClickListener clearSelectionListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			FlurryAgent.onEvent("CLEAR_SELECTED_CATALOG");
			// Clearing works only at the root. It returns 0 as the chosen id.
			if (currentCatalogItem == null)
			{
				Intent i = new Intent();
				i.putExtra("catalogItemID", 0L);
				CatalogChooserScreen.this.setResult(RESULT_OK, i);
				CatalogChooserScreen.this.finish();
				
			}
		}
	};

	View.OnTouchListener clearSearchFieldListener = new View.OnTouchListener()
	{
	    @Override
	    public boolean onTouch(View view, MotionEvent event) 
	    {
	        if (event.getAction() == MotionEvent.ACTION_UP) 
	        {     
	            // A touch-up counts as "clear" if it lands within twice the right drawable's width
	            // of the field's right edge. For example, with width = 600 and a 40 px icon, x
	            // >= 520 within the field clears. Returning false lets the EditText still handle the touch.
	            if(event.getX() >= (searchField.getWidth() - searchField.getCompoundDrawables()[2].getBounds().width() * 2)) 
	            {
	            	resetSearchField();
	            }
	        }	         
	        		
	        return false;
	    }
	};

	private void bindDataSource()
	{
		setDataSource();
	}// bindDataSource

	/**
	 * Builds the displayed list. If the query yields 0 or 1 items, the catalog order rows are
	 * inserted for the client and the query is run again. Any exception is logged and leaves the
	 * previous adapter in place.
	 */
	private void setDataSource()
	{
		// Populate productsList list.
		try
		{
			Vector<ProductCatalogItem> productsList;

			ShopLocalStore currentStore = DB2Dal.getCurrentList().getStore();
			// With no store on the current list, client id 1 is used.
			int clientId = currentStore == null ? 1 : currentStore.getId();
			productsList = ProductCatalogDal.getProductCatalogInlineStructure(
					excludeElement, showClearOption, createNewAisle, clientId);

			// verify if we have items in the catalog
			if ((productsList == null) || (productsList.size() == 0)
					|| (productsList.size() == 1) )
			{
				// maybe they were not inserted - go insert them
				ProductCatalogOrderDal.insertProductCatalogOrderList( 
						ProductCatalogOrderDal.getProductCatalogOrdersWithAllItems(clientId), clientId);
				
				//now that they were inserted, re-select
				productsList = ProductCatalogDal
						.getProductCatalogInlineStructure(
								excludeElement, showClearOption,
								createNewAisle, clientId);
			}
			
			//check to see if there is a search criteria
			for (int i = productsList.size() - 1; i >= 0; i--) 
			{
				ProductCatalogItem item = productsList.elementAt(i);
				
				// if a search field is available and a search criteria
				// exists, try to filter the items
				if ( (searchField != null) && (searchField.getText() != null) 
						&& (item.getItemName() != null) 
						&& !isFixedListItem(item))
				{
					if ( !item.getItemName().toLowerCase().
							contains(searchField.getText().toString().toLowerCase()) )
					{
						productsList.remove(i);
					}
				}				
			}
			
			// Removes entries with id -199 when the caller asked for excludeUncategorized.
			if (excludeUncategorized && productsList != null && productsList.size() > 0) {
				for (int i = productsList.size() - 1; i >= 0; i--) 
					if (productsList.elementAt(i).getCatalogItemID() == -199L) 
						productsList.remove(i);
			}

			// A new adapter is made each time instead of updating the old one, so click handling
			// reads from whatever list was bound last.
			listAdapter = new ListItemsAdapter(this, R.layout.catalog_row_choosable, productsList);
			setListAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		}
		catch (Exception err)
		{
			Logger.log("CatalogScreen.setDataSource " + err.getMessage(), 1);
		}
	}// setDataSource

	/**
	 * Children of the current item, or of id 0 at the root, with the caller's exclusions applied.
	 * hasSubItems is rebuilt on each call and keyed by item name, so items with the same name
	 * share one entry. It costs one extra query per returned item.
	 */
	public Vector<ProductCatalogItem> getItemsForSource()
	{
		hasSubItems.clear();
		Vector<ProductCatalogItem> items = new Vector<ProductCatalogItem>();

		if (currentCatalogItem == null)
		{
			// we're in root dir, so grab root nodes
			items = ProductCatalogDal.getCategorySubStructureForCatalogID(0L);
		}
		else
		{
			items = ProductCatalogDal.getCategorySubStructureForCatalogID(currentCatalogItem.getCatalogItemID());
		}
		
		// set back button name
		setBackButtonText();
	
		if ((excludeElement != ELEMENT_NULL) || excludeUncategorized)
		{
			// Walks backwards so that removals do not skip entries.
			for (int i = items.size() - 1; i >= 0; i--)
			{
				if (excludeElement != ELEMENT_NULL
						&& items.get(i).getCatalogItemID() == excludeElement)
				{
					items.remove(i);
				}
				else if (excludeUncategorized)
				{
					long id = items.get(i).getCatalogItemID();
					if (id == -199L)
						items.remove(i);
				}
			}
		}

		for (int j = 0; j < items.size(); j++)
		{
			Vector<ProductCatalogItem> subItems = ProductCatalogDal
					.getCategorySubStructureForCatalogID(items.get(j)
							.getCatalogItemID());
			if ((subItems.size() > 0)
					&& (!hasSubItems.containsKey(items.get(j).getItemName())))
			{
				hasSubItems.put(items.get(j).getItemName(), true);
			}
		}

		return items;
	}// getItemsForSource

	private class ListItemsAdapter extends ArrayAdapter<ProductCatalogItem>
	{
		private LayoutInflater inflater;

		public ListItemsAdapter(Context c, int textViewResourceId, List<ProductCatalogItem> items)
		{
			super(c, textViewResourceId, items);
			inflater = LayoutInflater.from(c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			String branchName = null;
			int catalogLevel;
			RelativeLayout chooserRow;

			ImageView aisleChecked;
			ImageView productIcon;

			if (v == null)
				v = inflater.inflate(R.layout.catalog_row_choosable, null);

			try
			{
				ProductCatalogItem b = getItem(position);

				if (b != null)
				{
					branchName = b.getItemName();
					// Hierarchy levels start at 1, so the top level gets no indent. Level 3 gets 2
					// * 25 = 50 px of left padding (raw pixels, not dp).
					catalogLevel = b.getHierarchyLevel() - 1;
					aisleChecked = (ImageView) v.findViewById(R.id.aisleChecked);
					TextView dest = (TextView) v.findViewById(R.id.CatalogName);
					productIcon = (ImageView) v.findViewById(com.VelleLin.pdn.R.id.aisleIcon);
					ImageView goldMember = (ImageView) v.findViewById(R.id.supporter_badge);
					
					// set a custom typeface
					dest.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
					
					dest.setText(branchName);

					CheckBox subItemsTxt = (CheckBox) v.findViewById(R.id.catalogItemChecked);

					chooserRow = (RelativeLayout) v.findViewById(R.id.ChooserRowID);

					// Set indent size based on navigation level.
					chooserRow.setPadding(catalogLevel * 25, 0, 0, 0);
					
					// Only the row whose id equals selectedAisleId shows the check mark. An
					// ELEMENT_NULL selection marks nothing.
					if ((selectedAisleId != ELEMENT_NULL) && (b.getCatalogItemID() == selectedAisleId))
					{
						aisleChecked.setVisibility(View.VISIBLE);
					}
					else
					{
						aisleChecked.setVisibility(View.GONE);
					}						

					// place or hide icon, depending on the item type
					if (isFixedListItem(b))
					{
						productIcon.setVisibility(View.GONE);						
					}
					else
					{
						productIcon.setVisibility(View.VISIBLE);
						
						// Items without a photo id get a stock image looked up by name. Otherwise
						// the custom image for that id is used.
						if ((b.getItemPhotoId() == null) || b.getItemPhotoId().equals(""))
						{
							productIcon.setImageResource(CategoryImages.getCategoryImage(b.getItemName()));
						}
						else
						{
							productIcon.setImageBitmap(CategoryImages.getCustomImage(b.getItemPhotoId()));
						}
					}

					// activate or disable the item
					if (b.getIsSection())
					{
						if ((ShopperUtilities.isItemOrParentsHidden(b)))
						{
							v.setEnabled(true);
							v.setAlpha(0.4F);
						}
						else
						{
							// disable item
							v.setEnabled(false);
							v.setAlpha(1.0F);
						}
					}
					
					// show the Gold badge only on the fixed create item
					Drawable goldBadge = getGoldSupporterDrawableGrandfather2Premium();
					
					if ( !ShopperUtilities.isItemOrParentsHidden(b) ) 
					{
						if (isFixedListItem(b))
						{
							goldMember.setVisibility(View.VISIBLE);
							goldMember.setImageDrawable(goldBadge);
						}
						else
						{
							goldMember.setVisibility(View.GONE);
							goldMember.setImageDrawable(goldBadge);
						}
					}
				}// if b != null
			}// try
			catch (Exception err)
			{
				Logger.log("CatalogScreen.getView " + err.getMessage(), 1);
			}

			return v;
		}// getView
	}// class ListItemsAdapter

	private void initScrollListener()
	{
		// Clearing first makes repeated calls (one follows each item click) leave exactly one
		// listener installed.
		destroyScrollListener();

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Only a finger-driven scroll hides the keyboard. Flings and programmatic scrolls
				// do not.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					hideKeyboard();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}// initScrollListener

	private void destroyScrollListener()
	{
		getListView().setOnScrollListener(null);
	}// destroyScrollListener

	/**
	 * Any failure, such as no focused view, is logged and otherwise ignored.
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm;

		try
		{
			imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		catch (Exception err)
		{
			Logger.log("CatalogScreen.hideKeyboard() error: " + err.getMessage(), 1);
		}
	}// hideKeyboard

	private class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener
	{

		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Ignore clicks on hidden items.
			ProductCatalogItem b = listAdapter.getItem(position);
			// Hidden items, or items with a hidden parent, do nothing on click.
			if (!ShopperUtilities.isItemOrParentsHidden(b))
			{
				if (isFixedListItem(b))
				{
					createAisleScreen();
				}
				else
				{
					getChoosenCatalogBack(b.getCatalogItemID());
				}
				
				// re-set scroll when re-do the list
				initScrollListener();
			}
		}
	}// class OnItemClickListener

	private class ListUpdatedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(String.valueOf(-8759673302159297908L)))
			{
				hRefresh.sendEmptyMessage(refreshTable);
			}
		}
	}

	private void createAisleScreen()
	{
		// Creating aisles requires a grandfathered or premium user. Everyone else gets the
		// membership popup.
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			openCreateAisleScreen();
		} else {
			openGoldMembershipPopup(getResources().getString(R.string.newAislesPopup));
		}
	}// createAisleScreen
	
	private void openCreateAisleScreen()
	{
		// open the aisle details screen
		Intent i = new Intent();
		i.setClass(CatalogChooserScreen.this, AisleDetailsScreen.class);
		Bundle b = new Bundle();
		
		b.putBoolean("isSectionChangeMode", true);
		// Parent 0 is the same id that getItemsForSource uses for root nodes. The search text
		// becomes the suggested aisle name.
		b.putLong("selectedAisleParentID", 0L);
		b.putBoolean("isFromItemDetails", true);
		b.putString("newItemName", newItemName);
		
		i.putExtras(b);
		// The result arrives in onActivityResult under CREATE_NEW_AISLE.
		startActivityForResult(i, CREATE_NEW_AISLE);
	}// openCreateAisleScreen
	
	/**
	 * The single exit for a choice: it sets the result and finishes, so no code after a call to it
	 * should expect the screen to remain.
	 */
	private void getChoosenCatalogBack(long catalogItemID)
	{
		// return the chosen catalog item to the caller
		FlurryAgent.onEvent("CATALOG_SELECTED");
		Intent i = new Intent();
		i.putExtra("catalogItemID", catalogItemID);
		CatalogChooserScreen.this.setResult(RESULT_OK, i);
		CatalogChooserScreen.this.finish();
	}// getChoosenCatalogBack

	private void showKeyboard()
	{
		InputMethodManager mgr;

		try
		{
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// forcefully show the keyboard
			View v = this.getCurrentFocus();
			
			// Falls back to the search field when nothing has focus, so the keyboard has a target
			// view.
			if (v == null)
			{
				v = findViewById(R.id.SearchField);
			}
			
			mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
		catch (Exception err)
		{
			Logger.log("CatalogChooserScreen.showKeyboard() error: " + err.getMessage(), 1);
		}
	}// showKeyboard

	protected void dispatchGoldSourceFlurryEvent()
	{
		FlurryAgent.onEvent("OPEN_PURCHASES_SCREEN_FROM_AISLE_SELECTION_SCREEN");
	}

	protected void dispatchLoginSourceFlurryEvent()
	{
		FlurryAgent.onEvent("LOGIN_SELECTION_SCREEN_FROM_AISLE_SELECTION_SCREEN");
	}

	private void setBackButtonText()
	{
		// nothing to do.
	}// setBackButtonText
}
