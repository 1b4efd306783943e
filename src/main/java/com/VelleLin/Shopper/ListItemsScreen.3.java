package com.VelleLin.Shopper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * This screen shows the items of one list and switches between normal and edit modes. A swipe
 * starts a refresh.
 */
public class ListItemsScreen extends DontSleepManagerListActivity implements SwipeRefreshLayout.OnRefreshListener {
	private boolean isInEditMode = false;
    private ListObj currentList;

    /**
     * This holds the selected items in edit mode. Null means no selection is tracked, and entries
     * are compared by name and list.
     */
    private Vector<ListItemObj> checkedItems = null;
    
    private boolean listEditFromListInfo;
    private boolean sortFromListInfo;

    private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();

    /**
     * This decides whether the select-all button offers select-all or select-none.
     */
    private boolean selectAll = false;
    
    /**
     * This is set from the list's sort order in edit mode. While true, prices are hidden.
     */
    private boolean isManualSort;

    // edit mode
    View.OnClickListener doneEditModeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Each navigation listener stops the swipe refresh indicator first so it does not keep
            // spinning over the next screen.
            mSwipeRefreshLayout.setRefreshing(false);
            moveFromEditToNormalMode();
        }
    };

    View.OnClickListener cartClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        			FlurryAgent.onEvent("SCROLL_TO_CART_LOI_SCREEN");
        			mSwipeRefreshLayout.setRefreshing(false);
    				scrollToCart();
        }
    };
    
    View.OnClickListener recipesClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            showRecipesScreen();
        }
    };
    
    View.OnClickListener aisleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            showAisleScreen(false, false, -199L);
        }
    };
    
    View.OnClickListener favoritesClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            showFavoritesScreen();
        }
    };
    
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        			FlurryAgent.onEvent("GO_TO_ADD_ITEM");
        			mSwipeRefreshLayout.setRefreshing(false);
            showSearchScreen();
        }
    };

    View.OnClickListener itemsToCartClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            selectedItemsToCart();
        }
    };

    View.OnClickListener contextMenuListener = new View.OnClickListener() {
        public void onClick(View v) {
        			FlurryAgent.onEvent("OPTIONS_MENU_FROM_LOI_SCREEN");
			openOptionsMenu();
        }
    };
    View.OnClickListener addNewListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            showSearchScreen();
        }
    };
    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            backListenerProcess();
        }
    };
    
    private void populateMenu(Menu menu) {
        
        // Qwerty mode lets the alphabetic shortcuts below work from a hardware keyboard.
        menu.setQwertyMode(true);
        MenuItem mi;
        
        // Each item uses the same number for group, id and order, so the position in the menu
        // follows that number.
        mi = menu.add(0, 0, 0, getResources().getString(R.string.menuItemSettings));
        mi.setAlphabeticShortcut('s');
        mi.setIcon(getResources().getDrawable(R.drawable.menu_settings));

        // Edit is offered only for owned lists, or for lists in shared state 4 that are not
        // managed. A null currentList gets no Edit item.
        if (currentList != null && (currentList.isOwnedList() || (currentList.getSharedState() == 4 && !currentList.getIsManaged()))) {
            mi = menu.add(1, 1, 1, getResources().getString(R.string.menuItemEdit));
            mi.setAlphabeticShortcut('e');
            mi.setIcon(getResources().getDrawable(R.drawable.menu_edit));
        }
        mi = menu.add(2, 2, 2, getResources().getString(R.string.menuItemSortItems));
        mi.setAlphabeticShortcut('t');
        mi.setIcon(getResources().getDrawable(R.drawable.menu_sort_list));

        mi = menu.add(3, 3, 3, getResources().getString(R.string.menuItemRefresh));
        mi.setAlphabeticShortcut('r');
        mi.setIcon(getResources().getDrawable(R.drawable.menu_refresh));

        mi = menu.add(4, 4, 4, getResources().getString(R.string.menuItemHome));
        mi.setAlphabeticShortcut('h');
        mi.setIcon(getResources().getDrawable(R.drawable.menu_home));
        
        mi = menu.add(5, 5, 5, getResources().getString(R.string.menuItemCss));
        mi.setAlphabeticShortcut('c');
        mi.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

        mi = menu.add(6, 6, 6, getResources().getString(R.string.menuItemInfo));
        mi.setAlphabeticShortcut('i');
        mi.setIcon(getResources().getDrawable(R.drawable.menu_info));
    }
    
    private void showDuplicateShares(){
    		InfoPopupManager popupManager = new InfoPopupManager();
    		popupManager.duplicateShare(this);
    }
    
    /**
     * Nothing is shown while the activity is finishing, or when the title is null or only
     * whitespace.
     */
    private void showInfo(String title){
    		if (!this.isFinishing()){
    			if (title !=  null && title.trim().length() > 0){
    				  InfoPopupManager popupManager = new InfoPopupManager();
    				  popupManager.popupInit(this, 1, title);
    				  popupManager.popupShow();
    			}
    		}
    }
    
    /**
     * Items are matched by name and list rather than by reference, so a different instance of the
     * same item counts as checked. This is a linear scan over the selection.
     */
    private boolean isChecked(ListItemObj item){
    	  boolean isChecked = false;
    	  if (checkedItems != null){
    		    for (int i = 0; i < checkedItems.size(); i++) {
     	    	  	ListItemObj itemObj = checkedItems.elementAt(i);
     	    	  	if (itemObj.equalsByNameAndList(item)) {
    	    	  			isChecked = true;
    	    	  			break;
    	    	  	}
    			}
    	  }
    		return isChecked;
    }
    
    private void updateTotalPrices(){
    	 // Any exception is logged and swallowed, so missing views or a null currentList leave the
    	 // price texts unchanged.
    	 try{
    	    TextView tvTotalPriceInList = (TextView)findViewById(R.id.priceInList);
   		TextView tvTotalPriceInCart = (TextView)findViewById(R.id.priceInCart);
   		tvTotalPriceInList.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   		tvTotalPriceInCart.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   		String listPrice = currentList.getTotalPriceText(false);
   		String cartPrice = currentList.getTotalPriceText(true);
		// Both texts are cleared only when both totals are empty. Otherwise each shows its own
		// text.
		if (listPrice.equals("") && cartPrice.equals("")){
			tvTotalPriceInList.setText("");
			tvTotalPriceInCart.setText("");
		}
		else
		{
			tvTotalPriceInList.setText(listPrice);
			tvTotalPriceInCart.setText(cartPrice);
		}
		
   		}
   		catch(Exception ex){
   			Logger.log("ERROR updateTotalPrices : "+ex.getMessage(), 1);
   		}
    }
    
    /**
     * The checks run in order: premium status, then manual sort or edit mode, then nonzero totals,
     * then coupons. A list whose totals are zero still shows prices if either side holds a coupon.
     */
    private boolean showPrices(){
    		if (!SettingsDal.getIsGrandfathered2OrPremiumCareUser()){
    			return false;
    		}
    		//If the List is Manually Sorted or in edit mode then do not show the Prices.
    		if(isManualSort || isInEditMode)
    			return false;

    		double totalPriceInList = currentList.getTotalPrice(false);
    		double totalPriceInCart = currentList.getTotalPrice(true);
    		// This is an exact comparison with zero, so any nonzero total, negative included,
    		// shows prices.
    		if (totalPriceInList!= 0 || totalPriceInCart !=0){
    			return true;
    		}
    		boolean isCouponInList = currentList.isCouponInList(false);
    		boolean isCouponInCart = currentList.isCouponInList(true);
    		if (isCouponInList || isCouponInCart){
    			return true;
    		}
    		return false;
    }
 
      private void updateLastChangedDate(){
    		  TextView tvLastChanged = (TextView)findViewById(R.id.tvLastChangedDate);
    		  
    		  //If List is newly synced from Server then set the lastChanged as "Never"
    		  if(currentList.getLastModified() <= 0)
    		  {
    			  tvLastChanged.setText(getResources().getText(R.string.lastChangedTextNever));
    		  }
    		  else
    		  {
    			  // The stored value is treated as seconds and scaled to milliseconds, e.g.
    			  // 1,500,000,000 becomes 1,500,000,000,000 ms. The long multiplier keeps the
    			  // product from overflowing int.
    			  Date d = new Date(currentList.getLastModified()*1000L);
    			  SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    			  long diff = new Date().getTime() - d.getTime();
    			  // This counts whole 24-hour periods and truncates, not calendar days. 30 hours
    			  // is 108,000,000 ms, giving 1.25 and so 1, and anything under 24 hours counts as
    			  // 0 even if the date has changed.
    			  int days = (int)(diff / 1000 / 3600 / 24);
    			  if(days == 0)
    				  //Set the lastChanged as Today
    				  tvLastChanged.setText(String.format(getResources().getText(R.string.lastChangedTextToday).toString(),mDateFormat.format(d)));
    			  else if(days == 1)
    				  //Set the lastChanged as Yesterday
    				  tvLastChanged.setText(String.format(getResources().getText(R.string.lastChangedTextYesterday).toString(),mDateFormat.format(d)));
    			  else 
    				  //Set the lastChanged as X number of days
    				  tvLastChanged.setText(String.format(getResources().getText(R.string.lastChangedText).toString(),
    						  mDateFormat.format(d), days));	    		  
    		  }
    		  
      }
      
      /**
       * This rebuilds visibility and labels for the current mode. Call it after changing
       * isInEditMode, checkedItems, selectAll or sortFromListInfo.
       */
      private void updateLayout(){
    	  RelativeLayout RelativeHeader = (RelativeLayout)findViewById(R.id.editLayout);
    	  LinearLayout LinearLayoutNonEdit = (LinearLayout)findViewById(R.id.nonEditLayout);
    	  RelativeLayout RelativeLayoutTotalPrice = (RelativeLayout)findViewById(R.id.totalPriceLayout);
    	  LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
    	
    	  ImageButton BackButton = (ImageButton)findViewById(R.id.BackButton);
    	  ImageButton EditButton = (ImageButton)findViewById(R.id.editButton);
    	  ImageButton SelectAllButton = (ImageButton)findViewById(R.id.selectAllButton);
    	  ImageButton DoneButton = (ImageButton)findViewById(R.id.doneButton);
    	  
    	  Button DeleteButton = (Button)findViewById(R.id.deleteButton);
    	  ImageButton itemsToCartButton = (ImageButton)findViewById(R.id.itemsToCartButton);
    	  Button NewButton = (Button)findViewById(R.id.newButton);
    	  Button CopyButton = (Button)findViewById(R.id.copyButton);
    	  Button MoveButton = (Button)findViewById(R.id.moveButton);
    	  
      	  RelativeLayout searchFieldControl = (RelativeLayout)findViewById(R.id.searchFieldControl);
      	  LinearLayout editToolsLayout = (LinearLayout)findViewById(R.id.editToolBar);
      	  
    	  Button AddBySearchButton = (Button)findViewById(R.id.AddBySearchButton);
    	  Button AddByAislesButton = (Button)findViewById(R.id.AddByAislesButton);
    	  Button ShareButton = (Button)findViewById(R.id.ShareButton);
    	  Button CartButton = (Button)findViewById(R.id.CartButton);
    	  Button RecipesButton = (Button)findViewById(R.id.RecipesButton);
    	  EditText SearchField = (EditText)findViewById(R.id.SearchField);
   	  		
   	  	setLabelText();
   	  	
  		LinearLayout premiumSubscriptionRow = (LinearLayout)findViewById(R.id.goldPurchaseRow);
  		// Premium users never see the subscription row. Others get a popup explaining the list and
  		// cart summary.
  		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()){
  			premiumSubscriptionRow.setVisibility(View.GONE);
  		}
  		else{
  			premiumSubscriptionRow.setVisibility(View.VISIBLE);
  			premiumSubscriptionRow.setOnClickListener(new View.OnClickListener() {
  					public void onClick(View v) {
  						String text = getResources().getString(R.string.listAndCartSummaryPopup);
  						openGoldMembershipPopup(text);
  					}
  			});
  		}
  		// This reads isManualSort before the edit-mode branch below updates it, so the new sort
  		// state takes effect on the next layout pass. In edit mode showPrices() already returns
  		// false because of isInEditMode.
  		boolean showPrice = showPrices();
 		
		final RelativeLayout.LayoutParams innerHeaderParamsWoPrices = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
	  if (!isInEditMode){
		  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		  // The same "listItemEntry" key with default true is read in setAllListeners(); both must
		  // agree for the search row and its buttons to match.
		  boolean isSearchEnabled = pref.getBoolean("listItemEntry", true);
		  if (isSearchEnabled){
			  searchFieldControl.setVisibility(View.VISIBLE);
		  }                           
		  else{
			  searchFieldControl.setVisibility(View.GONE);
		  }
		  // In normal mode the edit toolbar is always hidden and the non-edit layout is always
		  // shown. Only the total price row depends on showPrice.
		  editToolsLayout.setVisibility(View.GONE);
  		if ( showPrice) {
  			 RelativeLayoutTotalPrice.setVisibility(View.VISIBLE);
  			  RelativeHeader.setVisibility(View.GONE);
  			  LinearLayoutNonEdit.setVisibility(View.VISIBLE);
		}
  		else
  		{
   	        	RelativeLayoutTotalPrice.setVisibility(View.GONE);
   	        	RelativeHeader.setVisibility(View.GONE);
   	        	LinearLayoutNonEdit.setVisibility(View.VISIBLE);
  		}
  			
  		BackButton.setVisibility(View.VISIBLE);
  		  EditButton.setVisibility(View.VISIBLE);
   	  		SelectAllButton.setVisibility(View.GONE);
   	  		DoneButton.setVisibility(View.GONE);
   	  	
   	  	AddBySearchButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	AddByAislesButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	ShareButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	CartButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	RecipesButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	SearchField.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	
   	  	AddBySearchButton.setText(getResources().getString(R.string.addBySearchButton));
   	  	AddByAislesButton.setText(getResources().getString(R.string.addByAislesButton));
   	  	ShareButton.setText(getResources().getString(R.string.shareButtonNavBar));
   	  	CartButton.setText(getResources().getString(R.string.cartButton));
   	  	RecipesButton.setText(getResources().getString(R.string.recipesButton));
 	  	SearchField.setHint(getResources().getString(R.string.messageTypeName));
    }//end normal mode
	  else{//edit mode
		  
		  searchFieldControl.setVisibility(View.GONE);
		  
		  if (showPrice) {
			  RelativeLayoutTotalPrice.setVisibility(View.VISIBLE);
			  }
		  else{
			  RelativeLayoutTotalPrice.setVisibility(View.GONE);
		  }
		  // Sort order 2 is treated as manual sort, which later suppresses prices.
		  if (currentList.getItemsSortOrder() == 2) {
			  isManualSort = true;
		  }
		  else {
			  isManualSort = false;
		  }
		  RelativeHeader.setVisibility(View.VISIBLE);
		  SelectAllButton.setVisibility(View.VISIBLE);
		  
		  // when coming from List Info do not show the edit bar
		  if (listEditFromListInfo){
			  // When editing starts from List Info, the edit toolbar is hidden but Select All and
			  // Done remain.
			  editToolsLayout.setVisibility(View.GONE);
		  }
		  else{
			  editToolsLayout.setVisibility(View.VISIBLE);
		  }
		  
	  	LinearLayoutNonEdit.setVisibility(View.GONE);
   	  	
  			BackButton.setVisibility(View.GONE);
  			EditButton.setVisibility(View.GONE);
  			DoneButton.setVisibility(View.VISIBLE);
  			
  			// The icon shows the action the next tap performs: when everything is selected it
  			// offers select-none.
  			if (selectAll){
  				SelectAllButton.setImageResource(R.drawable.select_none);
   	  		}
   	  		else{
   	  			SelectAllButton.setImageResource(R.drawable.select_all);
   	  		}
   	  		
   	  	NewButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	CopyButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	MoveButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	DeleteButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   	  	
   	  	NewButton.setText(getResources().getString(R.string.newButton));
   	  	CopyButton.setText(getResources().getString(R.string.copyButton));
   	  	MoveButton.setText(getResources().getString(R.string.moveItemButton));
   	  	   
   	  	// A null checkedItems leaves the edit buttons as they were. An empty set disables all of
   	  	// them.
   	  	if (checkedItems!= null) {
			  if (checkedItems.size() > 0){
				  // The count is appended to the label, e.g. three checked items give the delete
				  // label followed by " (3)".
				  DeleteButton.setText(getResources().getString(R.string.deleteItemButton) + " (" + checkedItems.size() + ")");
				  DeleteButton.setEnabled(true);
				  DeleteButton.setFocusable(true);
				  // if we check even 1 - then enable other actions				  
				  NewButton.setEnabled(true);
				  NewButton.setFocusable(true);
				  CopyButton.setEnabled(true);
				  CopyButton.setFocusable(true);
				  MoveButton.setEnabled(true);
				  MoveButton.setFocusable(true);
				  itemsToCartButton.setEnabled(true);
				  itemsToCartButton.setFocusable(true);
				  
			  }
			  else{
				  DeleteButton.setText(getResources().getString(R.string.deleteItemButton));
				  DeleteButton.setEnabled(false);
				  DeleteButton.setFocusable(false);
				  NewButton.setEnabled(false);
				  NewButton.setFocusable(false);
				  CopyButton.setEnabled(false);
				  CopyButton.setFocusable(false);
				  MoveButton.setEnabled(false);
				  MoveButton.setFocusable(false);				  
				  itemsToCartButton.setEnabled(false);
				  itemsToCartButton.setFocusable(false);
			  }
   	  	}
	  
 	  	// This flag is one-shot. It is cleared before the dialog or popup opens, so later layout
 	  	// passes do not open it again, and it is only acted on in edit mode.
 	  	if (sortFromListInfo){
 	  		sortFromListInfo = false;
 	 	  	if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()){
 	  		      getSortingDialog();
 	  		}
 	  		else{
 	  			String text = getResources().getString(R.string.listLOISortingSelectionPopup);
 	  			openGoldMembershipPopup(text);
	  		}
 	  	}
   	} 
  }
    
    private void refreshListAndAdsData(){
     	Runnable refreshRunable = new Runnable() {
			public void run() {
				 // currentList is checked when the thread runs, not when it is created.
				 // syncListWithServer() runs off the UI thread.
				 if (currentList != null){
					  syncListWithServer();
				 }
			} 
         };
          
         Thread refreshTread = new Thread(refreshRunable);
         // Minimum priority keeps the sync from competing with UI work.
         refreshTread.setPriority(Thread.MIN_PRIORITY);
         refreshTread.start();
     }


    private void registerReciver(){
    		IntentFilter intentFilter = new IntentFilter();
    		// Each action is the decimal text of a long, minus sign included, so a broadcast
    		// matches only if its action is built with the same String.valueOf form.
    		intentFilter.addAction(String.valueOf(-5990160320143612756L));
    		intentFilter.addAction(String.valueOf(-5990089130490667347L));
    		intentFilter.addAction(String.valueOf(445123066755120223L));
    		intentFilter.addAction(String.valueOf(8839935086292475890L));
    		intentFilter.addAction(String.valueOf(842796809714868680L));
    		intentFilter.addAction(String.valueOf(845215295980432440L));
    		intentFilter.addAction(String.valueOf(4380775639828229024L));
    		intentFilter.addAction(String.valueOf(79434647335029660L));
    		intentFilter.addAction(String.valueOf(471516028764191643L));
    		intentFilter.addAction(String.valueOf(-9157273379166194516L));
    		intentFilter.addAction(String.valueOf(-9159419441834330940L));
    		intentFilter.addAction(String.valueOf(2887513884982651843L));
    		intentFilter.addAction(String.valueOf(-8708985097866298692L));
    		// This must be paired with destroyReciver(); unregisterReceiver throws
    		// IllegalArgumentException for a receiver that is not registered, and a receiver left
    		// registered leaks the activity.
    		registerReceiver(listUpdateReceiver, intentFilter);
    }
    
    private void destroyReciver(){
		unregisterReceiver(listUpdateReceiver);
    }

    private long getParentProductCatalogID(ListItemObj currentItem){
    		// get category id for current item
    		long categoryID = 0;
    		long itemCatalogID = currentItem.getProductCatalogID();
    		ProductCatalogItem catalogItem = ProductCatalogDal.getParentCategoryItem(itemCatalogID);
    		// This returns 0 when the item has no parent category.
    		if (catalogItem != null) {
    			categoryID = catalogItem.getCatalogItemID();
    		}
    		return categoryID;
    }

 // events                
    private void setAllListeners(){
    	    ListView listView = getListView();
    	    listView.setItemsCanFocus(true);
    	    listView.setOnItemClickListener(new OnItemClickListener());
    	    
    	    ImageButton BackButton = (ImageButton)findViewById(R.id.BackButton);
    	    BackButton.setOnClickListener(backListener);
    	    ImageButton AddButton = (ImageButton)findViewById(R.id.AddButton);
    	    AddButton.setOnClickListener(addNewListener);
    	    
     	  	Button AddBySearchButton = (Button)findViewById(R.id.AddBySearchButton);
     	  	AddBySearchButton.setOnClickListener(searchClickListener);
    	    Button AddByAislesButton = (Button)findViewById(R.id.AddByAislesButton);
    	    AddByAislesButton.setOnClickListener(aisleClickListener);
    	    Button ShareButton = (Button)findViewById(R.id.ShareButton);
    	    ShareButton.setOnClickListener(shareClickListener);
    	    Button CartButton = (Button)findViewById(R.id.CartButton);
    	    CartButton.setOnClickListener(cartClickListener);
   	    ImageButton ScannerButton = (ImageButton)findViewById(R.id.ScannerButton);
   	    ScannerButton.setOnClickListener(scannerClickListener);
   	    ImageButton VoiceButton = (ImageButton)findViewById(R.id.VoiceButton);
   	    VoiceButton.setOnClickListener(voiceClickListener);
    	    ImageButton RemindersButton = (ImageButton)findViewById(R.id.RemindersButton);
    	    RemindersButton.setOnClickListener(favoritesClickListener);
    	    
    	    EditText SearchField = (EditText)findViewById(R.id.SearchField);
    	    SearchField.setOnClickListener(editClickListener);
    	    
    	    ImageButton ActionAddButton = (ImageButton)findViewById(R.id.ActionAddButton);
    	    ActionAddButton.setOnClickListener(addNewListener);
    	    ImageButton ActionAisleButton = (ImageButton)findViewById(R.id.ActionAisleButton);
    	    ActionAisleButton.setOnClickListener(aisleClickListener);
    	    Button RecipesButton = (Button)findViewById(R.id.RecipesButton);
    	    RecipesButton.setOnClickListener(recipesClickListener);
    	    
    	    LinearLayout tvList = (LinearLayout)findViewById(R.id.llListInfo);
    	    
    	  	tvList.setOnClickListener(setStoreListener);
    	    
    	    ImageButton EditButton = (ImageButton)findViewById(R.id.editButton);
    	    EditButton.setOnClickListener(editListClickListener);
    	    
    	    ImageButton SelectAllButton = (ImageButton)findViewById(R.id.selectAllButton);
    	    SelectAllButton.setOnClickListener(selectAllClickListener);
    	    
    	    ImageButton DoneButton = (ImageButton)findViewById(R.id.doneButton);
    	    DoneButton.setOnClickListener(doneEditModeClickListener);
    	    
    	    ImageButton itemsToCartButton = (ImageButton)findViewById(R.id.itemsToCartButton);
    	    itemsToCartButton.setOnClickListener(itemsToCartClickListener);
    	    
    	    Button NewButton = (Button)findViewById(R.id.newButton);
    	    NewButton.setOnClickListener(newClickListener);
    	    Button CopyButton = (Button)findViewById(R.id.copyButton);
    	    CopyButton.setOnClickListener(copyClickListener);
    	    Button MoveButton = (Button)findViewById(R.id.moveButton);
    	    MoveButton.setOnClickListener(moveClickListener);
    	    Button DeleteButton = (Button)findViewById(R.id.deleteButton);
    	    DeleteButton.setOnClickListener(deleteClickListener);
    	    
    	    ImageButton SortButton = (ImageButton)findViewById(R.id.sortButton);
    	    SortButton.setOnClickListener(sortClickListener);
    	    ImageButton ShareButton2 = (ImageButton)findViewById(R.id.shareButton);
    	    ShareButton2.setOnClickListener(shareClickListener);
    	    ImageButton SettingsButton = (ImageButton)findViewById(R.id.settingsButton);
    	    SettingsButton.setOnClickListener(settingsClickListener);
    	    ImageButton contextButton = (ImageButton)findViewById(R.id.contextButton);
    	    contextButton.setOnClickListener(contextMenuListener);
    	    
    	    RelativeLayout totalPriveRow = (RelativeLayout)findViewById(R.id.totalPriceLayout);
    	    totalPriveRow.setOnClickListener(totalPriceListener);

    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		  	boolean isSearchEnabled = pref.getBoolean("listItemEntry", true);
		  	// Voice and scanner checks run only when search entry is enabled. Otherwise the
		  	// buttons keep their layout defaults, since the search row is hidden in normal mode.
		  	if (isSearchEnabled){
		  		boolean isVoiceEnabled = true;
			    PackageManager pm = getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				        RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				// Voice search is hidden when no installed activity handles the speech recognition
				// intent.
				if (activities.size() == 0 )
				{
				    isVoiceEnabled = false;
				}
		    	// check API Level
		        boolean isScannerEnabled = Build.VERSION.SDK_INT >= 5;
		      	// Below API level 5 the scanner is hidden and the voice button is anchored to the
		      	// right edge to take its place.
		      	if (!isScannerEnabled){
		      		// #1 do not show scanner button
			      	ScannerButton.setVisibility(View.GONE);
			      	
			      	// #2 align voice button to the right
			      	RelativeLayout.LayoutParams innerHeaderParams = (RelativeLayout.LayoutParams) VoiceButton.getLayoutParams();
			      	innerHeaderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			      	VoiceButton.setLayoutParams(innerHeaderParams);
		      	}
		      	if (!isVoiceEnabled){
		      		// #1 do not show voice search button
			      	VoiceButton.setVisibility(View.GONE);
			      	
			      	// #2 place search field left of the scanner button
			      	RelativeLayout.LayoutParams innerHeaderParams = (RelativeLayout.LayoutParams) SearchField.getLayoutParams();
			      	// Without the voice button, the search field stretches up to the scanner
			      	// button instead.
			      	innerHeaderParams.addRule(RelativeLayout.LEFT_OF, R.id.ScannerButton);
			      	SearchField.setLayoutParams(innerHeaderParams);
		      	}
		  	}
    }
    
    private void setButtonsText() {
 	  	Button tempButton = (Button)findViewById(R.id.AddBySearchButton);
   	  	// Typeface 0 here is replaced by typeface 1 in updateLayout() when that runs in normal
   	  	// mode.
   	  	tempButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
    }
}
