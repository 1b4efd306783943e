package com.VelleLin.Shopper;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.ui.CatalogScreen;
import com.VelleLin.Shopper.ui.RecipesScreen;
import com.VelleLin.Shopper.ui.SearchScreen;
import com.VelleLin.Shopper.ui.ShareListScreen;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCategory;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;
import java.util.ArrayList;
import java.util.Vector;

public class ListItemsScreen extends DontSleepManagerListActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * 3 is the same order that updateStateOrder picks for mode 0 or a missing list.
	 */
	private int currentOrder = 3;
	
	/** currently selected list */
    private ListObj currentList;
    private boolean isManualSort;
    /**
     * lastListPosition and top are written by scrollToCart, and hold the first visible row and its
     * pixel offset.
     */
    private int lastListPosition;
    /** flag for editing started from list info */
    private boolean listEditFromListInfo;

    /** flag that showing whether store list is dirty */
    private boolean isDirty = false;

    private boolean isInEditMode = false;		 

    /**
     * This stays null until selectAll or a context-menu move creates it.
     */
    private Vector<ListItemObj> checkedItems = null;

    /** data source for storelist */
    private Vector listItemsDataSource = new Vector();    
    private ListItemsAdapter listAdapter = null;
    private boolean inListEntry = false;
    private boolean inListEntryScanner = false;
    private boolean inListEntryVoice = false;
    private boolean selectAll = false;
    private int editRequest = 0;

	private Vector cartList = new Vector();

    private int top = 0;

    /**
	 * Sends the "add to list" user action signal
	 * @param productCatalogItem
	 * @param listItem
	 * @param list
	 */
	private void sendUserActionAddInList(ProductCatalogItem productCatalogItem, ListItemObj listItem, ListObj list) {
		String itemName = null;
		// The path starts as an empty array rather than null, so addUserAction always gets an
		// array.
		String[] pathArray = new String[0]; 
		if (listItem != null){
			itemName = listItem.getName();
			pathArray = listItem.getStructurePath();
		}
		String barcode = null;
		String brandName = null;
		if (productCatalogItem != null){
			barcode = productCatalogItem.getUpc();
			// Empty strings are turned into null so the signal never carries "" for a missing
			// value.
			if (barcode == null || barcode.isEmpty())
				barcode = null;			
			brandName = productCatalogItem.getBrandName();
			if (brandName == null || brandName.isEmpty())
				brandName = null;
		}	
		String storeName = null;// (the default shop is not reported)
		String storeAddress = null;
		// The store comes from the list argument, and falls back to currentList only when that
		// argument is null. A non-null list with the default store reports no store.
		if (list != null){
			ShopLocalStore store = list.getStore();
			if (store != null && !store.isDefaultStore()){
				//get store name
				storeName = store.getStoreName();
				if (storeName == null || storeName.isEmpty())
					storeName = null;
				//get store address
				storeAddress = store.getStoreAddress();
				if (storeAddress == null || storeAddress.isEmpty())
					storeAddress = null;				
			}
		}
		else if (currentList != null){
			ShopLocalStore currentStore = currentList.getStore();			
			if ( currentStore != null && !currentStore.isDefaultStore()){
				//get store name
				storeName = currentStore.getStoreName();
				if (storeName == null || storeName.isEmpty())
					storeName = null;
				//get store address
				storeAddress = currentStore.getStoreAddress();
				if (storeAddress == null || storeAddress.isEmpty())
					storeAddress = null;				
			}
		}
		PDNSignals.addUserAction(PDNSignalName.AddToList, itemName, brandName, pathArray, barcode, storeName, storeAddress);
				
		Logger.log("User Action has been sent!!!!!", 0);		
	}

    /**
     * Shows no current list info popup
     */
    private void showInfoNoCurrentList(){
	    
    	// A popup shown on a finishing activity can fail for lack of a window, so it is skipped.
    	if (!isFinishing()){
	    	String infoText = getResources().getString(R.string.info_no_current_list);
	    	
	    	InfoPopupManager infoPopup = new InfoPopupManager();
	    	
	    	infoPopup.popupInit(this, 1, infoText);
			infoPopup.popupShow();
    	}
    }
	
	@Override
	public Dialog onCreateDialog(int id){
		Dialog retDialog = null;
		// Managed dialogs are built once per id and then reused. Ids 9 and 12 show the same
		// message, and ids that are not listed return null.
		switch (id){

			case 0:
				retDialog = getDialog(getResources().getString(R.string.notImplemented));
				break;
			
			case 3:
				retDialog = getDialog(getResources().getString(R.string.errorCannotEditSubscribedList));
				break;
			
			case 4:
				retDialog = getDeleteConfirmationDialog();
				break;
			case 5:
				retDialog = getDialog(getResources().getString(R.string.errorCannotShareNotSyncList));
				break;
			
			case 6:
				retDialog = getDialogForCloseScreen(getResources().getString(R.string.errorListDeleted));
				break;

			case 7:
				retDialog = getDialog(getResources().getString(R.string.errorCannotShareWithTempAccount));
				break;
			
			case 8:
				retDialog = getDialog("Manage Sharing");
				break;
				
			case 9:
				retDialog = getDialog(getResources().getString(R.string.errorSubscribedList));
				break;
				
			case 10:
				retDialog = getDialog(getResources().getString(R.string.errorCannotShareSubscribedList));
				break;

			case 11:
				retDialog = getCheckoutConfirmationDialog();
				break;

			case 12:
				retDialog = getDialog(getResources().getString(R.string.errorSubscribedList));
				break;

			case 13:
				retDialog = getDialog(getResources().getString(R.string.helpCartScreen));
				break;

			case 14:
				retDialog = getUncheckAllConfirmationDialog();
				break;

		}
		
		
		return retDialog;
	}
	
	/**
	 * Gets Uncheck dialog with warnings
	 * @return dialog
	 */
	private Dialog getUncheckAllConfirmationDialog() {
		
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCancelable(true);
	    dialog.setContentView(R.layout.custom_alert_dialog);
	    TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
	    TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
	    text.setText(getResources().getString(R.string.messageUncheckAlltConfirmation));
	    title.setText("");
	    Button left = (Button) dialog.findViewById(R.id.left_button);
	    Button right = (Button) dialog.findViewById(R.id.right_button);
	    left.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
	    left.setText(getResources().getString(R.string.stringNo));
	    right.setText(getResources().getString(R.string.stringYes));
	    left.setOnClickListener(new OnClickListener(){
	      public void onClick(View arg0){
	        dialog.cancel();
	      }
	    });
	    right.setOnClickListener(new OnClickListener(){
	      public void onClick(View arg0){
			  uncheckAllItems();
	        dialog.cancel();
	      }
	    });
	    return dialog;
	}

	/**
	 * Uncheck all items in list
	 */
	private void uncheckAllItems(){
        Vector<ListItemObj> itemList = new Vector<ListItemObj>();

        for (int i = 0; i < listAdapter.getCount(); i++){
        		// Only rows of view type 1 are treated as list items, and the cast relies on those
        		// rows holding ListItemObj.
        		if(listAdapter.getItemViewType(i) == 1){
        			if (((ListItemObj)(listAdapter.getItem(i))).getChecked()){
        				itemList.add((ListItemObj)listAdapter.getItem(i));
        			}
        		}
         }
        
        // The rows are cleared in the database first, and only after that is the refresh message
        // posted and the labels and totals updated.
        DB2Dal.uncheckItems(currentList, itemList);
        hRefresh.sendEmptyMessage(99);
        isDirty = true;
        setLabelText();
        updateTotalPrices();
        updateCartLabel();
	}


	/**
	 * Get Checkout Confirmation dialog
	 * @return dialog
	 */
	private Dialog getCheckoutConfirmationDialog() {
		
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCancelable(true);
	    dialog.setContentView(R.layout.custom_alert_dialog);
	    TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
	    TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
	    text.setText(getResources().getString(R.string.messageCheckoutConfirmation));
	    title.setText("");
	    Button left = (Button) dialog.findViewById(R.id.left_button);
	    Button right = (Button) dialog.findViewById(R.id.right_button);
	    left.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
	    left.setText(getResources().getString(R.string.stringNo));
	    right.setText(getResources().getString(R.string.stringYes));
	    left.setOnClickListener(new OnClickListener(){
	      public void onClick(View arg0){
	        dialog.cancel();
	      }
	    });
	    right.setOnClickListener(new OnClickListener(){
	      public void onClick(View arg0){
	    	doCheckout();
	        dialog.cancel();
	      }
	    });
	    return dialog;
	}
	

	private void doCheckout(){
        // delete items
		Vector<ListItemObj> itemListToDelete = new Vector<ListItemObj>();
		// Only entries whose class is exactly ListItemObj are removed at checkout. Other objects
		// kept in cartList are skipped.
		Vector removeItems = cartList;
					
		for(int i = 0; i < removeItems.size(); i++)
		{	
			if(removeItems.elementAt(i).getClass().equals(ListItemObj.class))
				itemListToDelete.add((ListItemObj)removeItems.elementAt(i));
		}
		
		// preserve details of the removed items
		for(ListItemObj l : itemListToDelete){
			if (l == null) return;
			ProductCatalogItem pci = ProductCatalogDal.findItemByItemName( l.getName() );
			if ( pci == null ) return;
			TempItemDetailsStore.getInstance().preserveItemDetails( pci, l, 0f, true, true );
		}
		
		DB2Dal.removeListItems(currentList, itemListToDelete);
		hRefresh.sendEmptyMessage(99);
		isDirty = true;
		
		setLabelText();
		updateTotalPrices();
        updateCartLabel();
		
		
	}


	/**
	 * Handles the selected context menu action for a list item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item){
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		int id = item.getItemId();
		
		// The class must equal ListItemObj exactly, so header rows and subclasses are ignored, and
		// the event is still consumed because the method always returns true.
		if(listAdapter.getItem(info.position).getClass().equals(ListItemObj.class))
		{
			ListItemObj currentItem = (ListItemObj)listAdapter.getItem(info.position);
			if(currentItem == null)
				return true;
			
			if(id == 0) // checked
			{				
				if (currentItem.getChecked()){
					// This toggles the checked state. The row is then removed from the adapter and
					// the data source is rebuilt, so it shows up again in its new section.
					checkItem(info.position,false);
				}
				else{
					checkItem(info.position, true);
				}
				
				listAdapter.remove(info.position);
				refreshDataSource();
				listAdapter.notifyDataSetChanged();
			
			}	
			else if(id == 1) // details
			{
				openItemDetailsScreen(currentItem);
			}	
			else if(id == 2) // delete
			{
				deleteOneItem(info.position);			
			}	
			else if(id == 3) // move
			{
				// Moving is allowed only for owned lists, or for lists with shared state 4 that
				// are not managed.
				if (currentList.isOwnedList() || (currentList.getSharedState() == 4 && !currentList.getIsManaged())){
					try
					{
						FlurryAgent.onEvent("MOVE_ITEM_EDIT_MODE_LOI");
						// The single item replaces any earlier selection, and editRequest is set
						// before the list screen opens.
						checkedItems = new Vector<ListItemObj>();
						checkedItems.add(currentItem);
						editRequest = 205;
						// pick the list to move the item to
						showListScreen();
					}
					catch(Exception e)
					{
						Logger.log("ListItemsScreen.moveClickListener error " + e.getMessage(), 1);
					}
				}
				else{
					// No move for shared list					
					showInfoPopup(getResources().getString(R.string.cantMoveItemsManagedListTitle), getResources().getString(R.string.cantMoveItemsManagedListMessage));
				}
			}

		}
		
		return true;
	}

	/**
	 * Create dialog with dialog message
	 * @param message
	 * @return
	 */
	private Dialog getDialog(String message){
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCancelable(true);
	    dialog.setContentView(R.layout.custom_alert_dialog);
	    TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
	    TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
	    text.setText(message);
	    title.setText("");
	    Button left = (Button) dialog.findViewById(R.id.left_button);
	    Button right = (Button) dialog.findViewById(R.id.right_button);
	    left.setVisibility(View.GONE);
	    right.setText(getResources().getString(R.string.okButton));
	    right.setOnClickListener(new OnClickListener(){
	      public void onClick(View arg0){
	        dialog.cancel();
	      }
	    });
	    return dialog;
	}	
	
	/**
	 * Create dialog implementing cancellation of screen
	 * @param message
	 * @return
	 */
	private Dialog getDialogForCloseScreen(String message){
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCancelable(true);
	    dialog.setContentView(R.layout.custom_alert_dialog);
	    TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
	    TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
	    text.setText(message);
	    title.setText("");
	    Button left = (Button) dialog.findViewById(R.id.left_button);
	    Button right = (Button) dialog.findViewById(R.id.right_button);
	    left.setVisibility(View.GONE);
	    right.setText(getResources().getString(R.string.okButton));
	    // OK closes the dialog and also finishes the screen. A back press only cancels the dialog,
	    // because it is cancelable and has no cancel listener.
	    right.setOnClickListener(new OnClickListener(){
	      public void onClick(View arg0){
	        dialog.cancel();
			ListItemsScreen.this.finish();
	      }
	    });
	    return dialog;
	}
	

	/**
	 * Get dialog box showing delete confirmation
	 * @return
	 */
	private Dialog getDeleteConfirmationDialog(){
		
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCancelable(true);
	    dialog.setContentView(R.layout.custom_alert_dialog);
	    TextView text = (TextView) dialog.findViewById(R.id.alert_dialog_text);
	    TextView title = (TextView) dialog.findViewById(R.id.alert_dialog_title);
	    text.setText(getResources().getString(R.string.messageDeleteConfirmation));
	    title.setText("");
	    Button left = (Button) dialog.findViewById(R.id.left_button);
	    Button right = (Button) dialog.findViewById(R.id.right_button);
	    left.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_popup_green));
	    left.setText(getResources().getString(R.string.stringNo));
	    right.setText(getResources().getString(R.string.stringYes));
	    left.setOnClickListener(new OnClickListener(){
	      public void onClick(View arg0){
	        dialog.cancel();
	      }
	    });
	    right.setOnClickListener(new OnClickListener(){
	      public void onClick(View arg0){
	    	// The list-info edit flag is cleared before the deletion runs.
	    	if(listEditFromListInfo)
	    		{
	    		 	listEditFromListInfo = false;
	    		}
	    	deleteSelected();
	        dialog.cancel();
	      }
	    });
	    return dialog;
	}
	
	
	/**
	 * Shows not implemented message
	 */
	private void showNotImplementedDialog(){
		showDialog(0);
	}
	
	
	/**
	 * Shows list deleted message and closes screen
	 */
	private void showListDeletedDialog(){
		
		showDialog(6);
	}
	
	/**
	 * Set checked items to all list items
	 */
	private void selectAll()
	{
		if (checkedItems == null)
			checkedItems = new Vector<ListItemObj>();
		checkedItems.clear();
		for (int i = 0; i < listAdapter.getCount(); i++){
    		if(listAdapter.getItemViewType(i) == 1){
    				if (listAdapter.getItem(i) != null){
	    				// When selectAll is false, checkedItems always ends up empty. When it is
	    				// true, it holds every non-null row of view type 1 in adapter order.
	    				if (selectAll){
	    					checkedItems.add((ListItemObj)listAdapter.getItem(i));
	    				}
	    				else{
	    					checkedItems.clear();
	    				}	    				
    		}
    		   
    	}
		}
		listAdapter.notifyDataSetChanged();	
	}
	
	
	/**
	 * Update sort order for list
	 */
	private void updateStateOrder()
	{	
		int orderMode = currentList != null ? currentList.getLastItemsInListOrder() : 0;
		
		// This maps the stored order mode to the screen order: 0 gives 3, 1 gives 2, 2 gives 0 and
		// 3 gives 4. A null list counts as mode 0, and any other mode leaves currentOrder as it
		// was.
		if (orderMode == 0)
			currentOrder = 3;
		else if (orderMode == 1)
			currentOrder = 2;
		else if (orderMode == 2)
			currentOrder = 0;
		else if (orderMode == 3)
			currentOrder = 4;		
	}
	
	/**
	 * Switch to normal mode
	 * - disables selectable checkboxes
	 * - refresh items 
	 */
	private void showNormalMode()
	{
		isInEditMode = false;
		isManualSort = false;
		updateLayout();
	}
	
	/**
	 * Deletes all selected items
	 */
	private boolean deleteSelected()
	{
		// False is returned only when there is no current list. When nothing is selected, the
		// method returns true and changes nothing.
		if (currentList == null)
		{
			hRefresh.sendEmptyMessage(94);
			return false;
		}
		if (checkedItems != null && checkedItems.size() > 0)
		{
			FlurryAgent.onEvent("DELETE_CHECKED_ITEMS");
			isDirty = true;
			DB2Dal.removeListItems(currentList, checkedItems, currentList.getID());
			showNormalMode();
	        refreshDataSource();
	        updateTotalPrices();
	        listAdapter.notifyDataSetChanged();
		}
		return true;
	}
	
	/**
	 * Open voice recognition activity dialog
	 */	
	private void startVoiceRecognitionActivity(){	
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voiceTextMessage));
		// The recognizer result comes back to onActivityResult with request code 1.
		startActivityForResult(intent, 1);
	}

	/**
	 * Scroll to the cart section of the list
	 */
	private void scrollToCart(){

		int size = listItemsDataSource.size();
		// The position is saved only while the view is still above the cart section, so a second
		// call does not overwrite the spot to come back to.
		if(size > getListView().getFirstVisiblePosition())
		{
			lastListPosition = getListView().getFirstVisiblePosition();
			View cc = getListView().getChildAt(0);
			if (cc != null)
				top = cc.getTop();
		}
		// Row index size is the first row after the data source entries. With 12 entries and row 3
		// at the top, position 3 and its pixel offset are saved and row 12 is scrolled to the top.
		getListView().setSelectionFromTop(size, 0);
	
	}

	/** 
	 * Shows recipes menu
	 */
	private void showRecipesScreen() {
		
		FlurryAgent.onEvent("GO_TO_RECIPES_SCREEN");
		String lastRecipeUrl = SettingsDal.getLastRecipeUrl();
		boolean hasLastRecipe = true;
		if(lastRecipeUrl == null || lastRecipeUrl.length() <=0)
			hasLastRecipe = false;
		
		try{
			Intent intent = new Intent();
	        intent.setClass(ListItemsScreen.this, RecipesScreen.class);
	        Bundle bundle = new Bundle();
        	// isLastRecipe is always true. hasLastRecipeUrl is false when the saved URL is null or
        	// empty.
        	bundle.putBoolean("isLastRecipe", true);
			bundle.putBoolean("hasLastRecipeUrl", hasLastRecipe);
	        intent.putExtras(bundle);
	        startActivity(intent);
        }
        catch(Exception e){
        	Logger.log("ListItemsScreen.showRecipesScreen Exception" + e.getMessage(), 1);
		}
	}

	/**
	 * Validates user permissions for sharing 
	 */
	private void showSharingScreen() {
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser())
			openShowSharingScreen();
		else
			this.openGoldMembershipPopup(this.getResources().getString(R.string.listSharingPopup));
	}
	/**
	 * Opens the share list screen
	 */
	private void openShowSharingScreen() {
		if (currentList == null)
		{
			hRefresh.sendEmptyMessage(94);
			return;
		}
        try{

        	FlurryAgent.onEvent("SHARE_THIS_LIST");
        	
        	Intent intent = new Intent();
	        intent.setClass(ListItemsScreen.this, ShareListScreen.class);
	        Bundle bundle = new Bundle();
	        // The id is passed with putSerializable, so it is stored as a boxed value.
	        bundle.putSerializable("selectedList", currentList.getID());
	        intent.putExtras(bundle);
	        // Request code 203 identifies this result in onActivityResult.
	        startActivityForResult(intent, 203);
        }
        catch(Exception e)
        {
        	Logger.log("ListItemsScreen.setStoreListener error " + e.getMessage(), 1);
		}
	}
	
	/**
	 * Open store layout in properly ordered tree
	 * @param isFromHiddenItemsRow if layout is being opened from Hidden Items Row
	 */
	private void showAisleScreen(boolean isFromHiddenItemsRow, boolean isFromItemHeader, long tappedAisleId){
		if (currentList == null)
		{
			hRefresh.sendEmptyMessage(94);
			return;
		}
        ArrayList<ProductCategory> aislesToReorder = new ArrayList<ProductCategory>();

        // if the layout is called from any item header, collect all the aisles we have to re-order
		if (isFromItemHeader){
			Vector<ListItemObj> hiddenItems = checkForHiddenItems();    	
	    	ShopLocalStore shop = currentList.getStore();
	    	Vector listItemsOrdered = currentList.getAisileOrderFromCompleteList(shop,hiddenItems);
	    	ArrayList<Integer> addedAisles = new ArrayList<Integer>();
	    	// Each category is replaced by its root category, and aisles are deduplicated by id.
	    	// For example, two categories under root 7 produce a single entry for 7.
	    	for (int i = 0; i < listItemsOrdered.size(); i++){
	    		if(listItemsOrdered.elementAt(i).getClass().equals(ProductCategory.class)){
	    			ProductCategory pc = (ProductCategory)listItemsOrdered.elementAt(i);
	    			if(pc.getRootCategoryID() != 0){
	    				ProductCatalogItem pci = ProductCatalogDal.findItemByID(pc.getRootCategoryID());
	    				pc = new ProductCategory(pci.getCatalogItemID(),pci.getParentCatalogItemID(),null,pci.getItemName(),"");
	    			}
	    			// The id is cast to int before it is compared, so only the low 32 bits decide
	    			// whether two aisles are the same.
	    			Integer aisleId = new Integer((int)pc.getProductCategoryID());
	    			if (!addedAisles.contains(aisleId)){
	    				aislesToReorder.add(pc);
	    				addedAisles.add(aisleId);
	    			}
	    		}
	    	}
		}
        FlurryAgent.onEvent("GO_TO_BROWSE_AISLES");
        Intent intent = new Intent();
        intent.setClass(ListItemsScreen.this, CatalogScreen.class);
        Bundle bundle = new Bundle();
        bundle.putLong("selectedList",currentList.getID());
        bundle.putBoolean("isFromHiddenItemsRow", isFromHiddenItemsRow);
        bundle.putBoolean("isFromItemHeader", isFromItemHeader);
        bundle.putSerializable("aislesToReorder", aislesToReorder);
        bundle.putLong("tappedAisleId", tappedAisleId);
        intent.putExtras(bundle);
        startActivity(intent);
	}	


	/**
	 * Open search screen in order to add items to this list
	 */	
	private void showSearchScreen(){
		
		// The membership check for scanner entry comes before the current-list check, so a
		// non-premium user sees the popup even when there is no list.
		if (inListEntryScanner && !SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			super.openGoldMembershipPopup(getResources().getString(R.string.barcodeScannerOpeningPopup));
		} else {
			if (currentList == null)
			{
				hRefresh.sendEmptyMessage(94);
				return;
			}
		    FlurryAgent.onEvent("GO_TO_SEARCH_SCREEN");
			Intent intent = new Intent();

			intent.setClass(this, SearchScreen.class);
			Bundle bundle = new Bundle();
			bundle.putLong("selectedList", currentList.getID() );
			// When the list has no store, the id of the default shop is used instead.
			long storeID = currentList.getStore() != null ? currentList.getStore().getId() : ShopDal.getDefaultShopWithCreation().getId();
			bundle.putLong("storeID", storeID );
			// The entry flags are independent of each other. Every flag that is set adds both its
			// own event and its own extra.
			if (inListEntry){
				FlurryAgent.onEvent("GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_SEARCH");
				bundle.putBoolean("inListEntry", true);
			}
			if (inListEntryScanner){
				FlurryAgent.onEvent("GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_SCANNER");
				bundle.putBoolean("inListEntryScanner", true);
			}
			if (inListEntryVoice){
				FlurryAgent.onEvent("GO_TO_SEARCH_SCREEN_FROM_LIST_ENTRY_VOICE");
				bundle.putBoolean("inListEntryVoice", true);
			}

			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
