package com.VelleLin.Shopper.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.ui.controls.QuantityControl;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.ValsaRel.common.beans.GetImageByPhotoId;
import com.ValsaRel.common.beans.ItemInfo;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.exception.NonGoldException;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class FavoriteTab extends GoldMembershipListActivity {
    private static final int HISTORY_TAB = 0;
    private static final int FREQUENT_TAB = 1;
    private static final int FAVORITES_TAB = 2;

    public static final int INFO_EDIT_UNCATEGORIZED_NOT_POSSIBLE = 103;
    public static final int INFO_EDIT_ALLITEMS_NOT_POSSIBLE = 104;
    public static final int INFO_DELETE_ITEMS_ON_SHARED_LIST = 108;
    public static final int ERROR_CANNOT_GET_PCI_FOR_ITEM = 109;
    public static final int ERROR_CURRENT_LIST_NOT_SELECTED = 110;
    public static final int INFO_NO_ITEMS_TO_DISPLAY_NOW = 111;
    public static final int ERROR_GETTING_REMINDERS_FROM_SERVER = 101;
    public static final int msgNoItemsToDisplay = 94;
    public static final int msgCannotDeleteFromSharedList = 95;
    public static final int msgCurrentListNotSelected = 97;
    public static final int msgErrorSelectingItem = 98;
    public static final int msgRefreshTable = 99;

    private ListObj listObj = null;

    private boolean isDirty = false;// this is set on add/remove items

    private boolean isActive = false;
    private Vector<ItemInfo> itemInfoList = null;
    private ListItemsAdapter listAdapter = null;
    private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();
    private ProgressDialog progressDialog = null;
    private boolean showCartCrossedOff = false;
    private int currentTab;
    private FavoriteScreen reminderScreen;
    private int basePaintFlags = -99999;
    private boolean isShownAtLeastOnce = false;
    private boolean isFirstTimeLoaded = false;
    private long mLastClickTime = 0;
    private boolean hasFavoritesLoaded = false;

    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefreshTable:
                    hideProgressDialog();
                    setDataSource();
                    break;
                case msgCurrentListNotSelected:
                    showCurentListNotSelectedDialog();
                    break;
                case msgErrorSelectingItem:
                    showCannotFindSpecificItemDialog();
                    break;
                case msgCannotDeleteFromSharedList:
                    showDeleteFromSharedProblem();
                    break;
                case msgNoItemsToDisplay:
                    hideProgressDialog();
                    showNoItemsToShowDialog();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_tab);

        getCurrentTab();
        loadCurrentList();
        registerListeners();
        registerReceiver();
        isFirstTimeLoaded = true;

        reminderScreen = (FavoriteScreen) getParent();
        if (reminderScreen != null) {
            // The parent must be a FavoriteScreen hosted in a TabActivity, or the casts here and
            // in getCurrentTab fail. Only the favorites tab, or a history load, fills the tab at
            // creation.
            if (reminderScreen.getIsHistoryLoad() || currentTab == FAVORITES_TAB) {
                fillCurrentTab();
            }
        }
    }

    private void getCurrentTab() {
        currentTab = ((TabActivity) getParent()).getTabHost().getCurrentTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLastClickTime = 0;

        if (isShownAtLeastOnce) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            } else {
                fillCurrentTab();
            }

            // The favorites tab is refilled on every return, in addition to the refresh above.
            if (currentTab == FAVORITES_TAB) {
                fillCurrentTab();
            }
        } else {
            // isFirstTimeLoaded is set in onCreate, so the first resume fills the tab even when
            // onCreate did not.
            if (isFirstTimeLoaded) {
                fillCurrentTab();
                isFirstTimeLoaded = false;
            }
        }

        isShownAtLeastOnce = true;
        isActive = true;

        // When a saved list state is returned, it is restored so the scroll position survives.
        Parcelable parcelable = getListStatus();
        if (null != parcelable) {
            getListView().onRestoreInstanceState(parcelable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isActive = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        setShowItemsCrossed();
        FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
        FlurryAgent.onEvent("ENTER_FAVORITES");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the update is fired. Unregistering requires a
        // matching earlier registerReceiver, which onCreate always does.
        destroyReceiver();
        sendUpdateListEvent();
    }

    //////////////////////////////////////////////////////////////////////
    // initialization and onStart helpers
    //Start block 
    private void loadCurrentList() {
        long currentListID = SettingsDal.getCurrentListID();
        // -999999999 means there is no current list. listObj then stays null, and taps report that
        // no list is selected.
        if (currentListID != -999999999) {
            listObj = DB2Dal.getListByID(currentListID);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // list updated and favorite items updated events
        intentFilter.addAction(String.valueOf(445123066755120223L));
        intentFilter.addAction(String.valueOf(-2527284134689622238L));
        registerReceiver(listUpdateReceiver, intentFilter);
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = null;
    }

    //END block
    //////////////////////////////////////////////////////////////////////
    // onDestroy helpers
    //Start block 
    private void destroyReceiver() {
        unregisterReceiver(listUpdateReceiver);
    }

    private void sendUpdateListEvent() {
        if (isDirty && listObj != null) {
            ShopperApplicationManager.FireApplicationManager(
                    445123066755120223L
                    , 0
                    , 0
                    , new Long(listObj.getID())
                    , this);
        }
    }
    //END block

    /////////////////////////////////////////////////////////////////////
    // Dialogs processing
    //Start block
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // These two ids produce no dialog here.
            case INFO_EDIT_UNCATEGORIZED_NOT_POSSIBLE:
                break;
            case INFO_EDIT_ALLITEMS_NOT_POSSIBLE:
                break;
            case INFO_DELETE_ITEMS_ON_SHARED_LIST:
                dialog = ShopperUtilities.getAlertDialog(this, getResources().getString(R.string.errorSubscribedList), getResources().getString(R.string.errorCantDeleteItemsSubscribedListAlertTitle));
                break;
            case ERROR_CANNOT_GET_PCI_FOR_ITEM:
                dialog = ShopperUtilities.getAlertDialog(this, getResources().getString(R.string.errorCannotFindSpecificFavorite));
                break;
            case ERROR_CURRENT_LIST_NOT_SELECTED:
                dialog = ShopperUtilities.getAlertDialog(this, getResources().getString(R.string.errorCurrentListNotSelected));
                break;
            case ERROR_GETTING_REMINDERS_FROM_SERVER:
                dialog = ShopperUtilities.getAlertDialog(this, getResources().getString(com.VelleLin.pdn.R.string.errorServiceConnection));
                break;
            case INFO_NO_ITEMS_TO_DISPLAY_NOW:
                String message = getResources().getString(R.string.messageNoItemsToDisplay);

                // The default message is replaced by the one for the current tab. A tab outside
                // the three keeps the generic text.
                switch (currentTab) {
                    case HISTORY_TAB:
                        message = getResources().getString(R.string.messageNoItemsToDisplayHistory);
                        break;

                    case FREQUENT_TAB:
                        message = getResources().getString(R.string.messageNoItemsToDisplayFrequent);
                        break;

                    case FAVORITES_TAB:
                        message = getResources().getString(R.string.messageNoItemsToDisplayFavorites);
                        break;
                }

                dialog = ShopperUtilities.getAlertDialog(this, message);
                break;
        }

        return dialog;
    }
    //END block
    /////////////////////////////////////////////////////////////////////
    // Context menu handlers

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == getListView().getId()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ItemInfo itemInfo = listAdapter.getItem(info.position);
            if (itemInfo != null) {
                menu.setHeaderTitle(itemInfo.getName());
                menu.add(0, 0, 0, getResources().getString(R.string.menuAddRemoveItem));
                menu.add(0, 1, 1, getResources().getString(R.string.menuShowItemDetails));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int itemId = item.getItemId();

        ItemInfo itemInfo = listAdapter.getItem(info.position);
        // A missing row consumes the event without any action.
        if (itemInfo == null)
            return true;

        switch (itemId) {
            case 0: //Add/Remove Item to/from current list
                // Allowed for Grandfathered1/premium users, or on the favorites tab for
                // Grandfathered2/premium users. Anyone else gets the popup chosen by
                // itemClickProcessing.
                if (!SettingsDal.getIsGrandfathered1OrPremiumCareUser()
                        && !(currentTab == FAVORITES_TAB && SettingsDal.getIsGrandfathered2OrPremiumCareUser())) {
                    itemClickProcessing();//send popup: NOT Editable
                } else {
                    addItemToList(itemInfo);
                }
                break;
            case 1: //Item Details for editing
                if (!SettingsDal.getIsGrandfathered1OrPremiumCareUser()
                        && !(currentTab == FAVORITES_TAB && SettingsDal.getIsGrandfathered2OrPremiumCareUser())) {
                    itemClickProcessing();//send popup: NOT Editable
                } else if (listObj == null) {
                    hRefresh.sendEmptyMessage(msgCurrentListNotSelected);
                } else {
                    ProductCatalogItem pci = getProductCatalogForItem(itemInfo);
                    if (pci != null) {
                        editCatalogItem(pci, itemInfo);
                    }
                }
                break;
        }

        return true;
    }

    private void showDeleteFromSharedProblem() {
        // Dialogs are only shown while the activity is resumed, because the handler can deliver
        // after onPause.
        if (isActive)
            showDialog(INFO_DELETE_ITEMS_ON_SHARED_LIST);
    }

    private void showCannotFindSpecificItemDialog() {
        if (isActive)
            showDialog(ERROR_CANNOT_GET_PCI_FOR_ITEM);
    }

    private void showCurentListNotSelectedDialog() {
        if (isActive)
            showDialog(ERROR_CURRENT_LIST_NOT_SELECTED);
    }

    private void showNoItemsToShowDialog() {
        if (isActive)
            showDialog(INFO_NO_ITEMS_TO_DISPLAY_NOW);
    }

    // Callback creating menu choices
    @Override
    public boolean onCreateOptionsMenu(Menu oMenu) {
        populateMenu(oMenu);
        return super.onCreateOptionsMenu(oMenu);
    }

    // Callback when any menu choice is made
    @Override
    public boolean onOptionsItemSelected(MenuItem oMenuItem) {
        // The options menu ids 0–2 are Home, contact support and Info, matching populateMenu.
        return applyMenuChoice(oMenuItem) || super.onOptionsItemSelected(oMenuItem);
    }

    public boolean applyMenuChoice(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 0:
                FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_REMINDERS_SCREEN");
                showHomeScreen();
                return true;
            case 1:
                FlurryAgent.onEvent("CCS_FROM_SAVED_REMINDERS_SCREEN");
                Intent intent = new Intent();
                intent.setClass(this, ContactSupportMockActivity.class);
                startActivity(intent);
                return true;
            case 2:
                FlurryAgent.onEvent("INFO_FROM_REMINDERS_SCREEN");
                showInfo();
                return true;
        }
        return false;
    }

    private void showHomeScreen() {
        try {

            final Intent intent = new Intent();
            intent.setClass(this, HomeScreen.class);
            // CLEAR_TOP brings an existing HomeScreen forward and finishes the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateMenu(Menu menu) {
        menu.setQwertyMode(true);

        MenuItem modeItem = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
        modeItem.setAlphabeticShortcut('h');
        modeItem.setIcon(getResources().getDrawable(R.drawable.menu_home));

        MenuItem logOutItem = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
        logOutItem.setAlphabeticShortcut('c');
        logOutItem.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

        MenuItem mItemInfo = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
        mItemInfo.setAlphabeticShortcut('i');
        mItemInfo.setIcon(getResources().getDrawable(R.drawable.menu_info));
    }

    private void showInfo() {
        if (!isFinishing()) {
            String message = getResources().getString(R.string.info_favorite_screen);
            InfoPopupManager manager = new InfoPopupManager();
            manager.popupInit(this, 1, message);
            manager.popupShow();
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Layout creation helpers

    /* START BLOCK */
    private void registerListeners() {
        ListView listView = getListView();
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new OnItemClickListener());
        registerForContextMenu(getListView());
    }
    /* END BLOCK */

    /////////////////////////////////////////////////////////////////////////
    // Adapter helpers
    // START BLOCK

    private void addRemoveItem(ProductCatalogItem pci) {
        if (listObj == null) {
            return;
        }

        // This toggles membership by item name: a name already on the list is removed, and an
        // absent one is added.
        int listItemIndex = listObj.getIndexByName(pci.getItemName());
        if (listItemIndex != -1) {
            // remove item
            if (!listObj.isOwnedList()) { // is shared list AND is not owned
                // Removing from a list the user does not own is refused unless its shared state is
                // 4 and it is not managed. The early return also leaves isDirty unchanged.
                if (listObj.getSharedState() != 4 || listObj.getIsManaged()) {
                    // send message can't delete from Shared and return
                    hRefresh.sendEmptyMessage(msgCannotDeleteFromSharedList);
                    return;
                }
            }
            if (listObj != null) {
                ListItemObj listItem = ((ListItemObj) listObj.getListItems().elementAt(listItemIndex));
                listItem.setProductCatalogID(pci.getCatalogItemID());
                listItem.setName(pci.getItemName());
                listItem.setListID(listObj.getID());
                listItem.setNote(pci.getItemNote());

                // The details are preserved before the row is deleted, so re-adding the item can
                // restore them through restoreItemDetails.
                TempItemDetailsStore.getInstance().preserveItemDetails(pci, listItem, 0, false, false);
                DB2Dal.removeListItem(listItem);
                FlurryAgent.onEvent("REMOVE_ITEM_FROM_LIST_REMINDERS_SCREEN");
            }
        } else // add item
        {
            if (listObj != null) {
                FlurryAgent.onEvent("ADD_FAVORITE_ITEM_TO_LIST");
                ListItemObj item = new ListItemObj();
                // Stored details are restored first. The fields set after it then always come from
                // the catalog item, not from the stored copy.
                TempItemDetailsStore.getInstance().restoreItemDetails(pci, item, false);
                item.setUPC(pci.getUpc());
                item.setBrandName(pci.getBrandName());
                item.setProductCatalogID(pci.getCatalogItemID());
                item.setName(pci.getItemName());
                item.setNote(pci.getItemNote());
                item.setListID(listObj.getID());
                try {
                    // When the insert throws NonGoldException, the membership popup opens. The
                    // events, the user action and isDirty below are then skipped.
                    DB2Dal.insertListItem(item, false);
                } catch (NonGoldException e) {
                    openGoldMembershipPopup(e.getMessage());
                    return;
                }
                FlurryAgent.onEvent("ADD_ITEM_TO_LIST_REMINDERS_SCREEN");
                // Subscribed users never send the add-to-list user action.
                if(!SettingsDal.getIsSubscribedUser()) {
                    sendUserAction(pci, item);
                }
            }

        }

        // This is reached by both the add path and the remove path. onDestroy reads it to decide
        // whether to broadcast a list update.
        isDirty = true;
    }


    private void sendUserAction(ProductCatalogItem pci, ListItemObj lio){
        String storeName = null;
        String storeAddress1 = null;
        ShopLocalStore store = listObj.getStore();

        // Store details are sent only for a non-default store, and empty values are sent as null.
        // For a default store both stay null.
        if(!store.isDefaultStore()){
            if(!store.getStoreName().isEmpty()) {
                storeName = store.getStoreName();
            }
            if(store.getStoreAddress() != null && !store.getStoreAddress().isEmpty()){
                storeAddress1 = store.getStoreAddress();
            }
        }

        String[] path = lio.getStructurePath();
        String pathStr = Arrays.toString(path); //for log

        String brand = null, upc = null;

        if(pci != null) {
            if(pci.getUpc() != null && !pci.getUpc().isEmpty()) {
                upc = pci.getUpc();
            }
            if(pci.getBrandName() != null && !pci.getBrandName().isEmpty()) {
                brand = pci.getBrandName();
            }
        }

        String item = null;
        if(lio != null) {
            item = lio.getName();
        }

        PDNSignals.addUserAction(PDNSignalName.AddToList, item, brand, path, upc, storeName, storeAddress1);
        Logger.log("User Action has been sent!!!!!", 0);
    }

    private void setDataSource() {
        if (itemInfoList == null)
            return;

        // ArrayAdapter wraps itemInfoList without copying. Later changes to that vector appear
        // after notifyDataSetChanged.
        listAdapter = new ListItemsAdapter(this, R.layout.favorite_row, itemInfoList);
        setListAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    private void setShowItemsCrossed() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // This defaults to true when the preference was never set. It is read on every onStart, so
        // a changed setting applies when the user returns.
        showCartCrossedOff = settings.getBoolean("showCardsCrossed", true);
    }

    private boolean isShowGuidingStarsEnable() {
        return SettingsDal.getIsShowGuidingStarsEnable();
    }

    /**
     * Returns null both when the name is not found and when the lookup throws. Callers treat both
     * cases as "not found".
     */
    private ProductCatalogItem getProductCatalogForItem(ItemInfo itemInfo) {
        ProductCatalogItem pci = null;
        try {
            pci = ProductCatalogDal.findItemByItemName(itemInfo.getName());
        } catch (Exception ex) {
            Logger.log("ReminderScreen.showItemDetails() error " + ex.getMessage(), 1);
        }
        return pci;
    }

    private void addItemToList(ItemInfo itemInfo) {
        try {
            ProductCatalogItem pci = getProductCatalogForItem(itemInfo);

            // A missing catalog item shows the cannot-find dialog through the handler, and the
            // list is left unchanged.
            if (pci == null) {
                hRefresh.sendEmptyMessage(msgErrorSelectingItem);
            } else {
                addRemoveItem(pci);
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Logger.log("ReminderScreen.showItemDetails() error " + ex.getMessage(), 1);
        }
    }

    public void fillCurrentTab() {
        FavoriteScreen reminderScreen = (FavoriteScreen) getParent();

        getCurrentTab();

        View view = null;

        switch (currentTab) {
            case HISTORY_TAB:
                // Temp accounts always get an empty list here, with a register prompt as the empty
                // view.
                if (reminderScreen != null && !UserInfoDal.isTempAccount()) {
                    itemInfoList = reminderScreen.getItemHistoryList();
                } else {
                    itemInfoList = new Vector();
                }

                if (UserInfoDal.isTempAccount()) {
                    ((RelativeLayout) this.findViewById(R.id.empty)).setVisibility(View.VISIBLE);
                    ((TextView) this.findViewById(R.id.emptyLayoutText)).setText(getResources().getString(R.string.emtpyViewFavoritesHistoryFrequent));
                    this.findViewById(R.id.goldeMemberButton).setBackgroundResource(R.drawable.selector_register_green);
                    this.findViewById(R.id.goldeMemberButton).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.goldeMemberButton).setOnClickListener(registerNewUserListener);
                    view = (View) this.findViewById(R.id.empty);
                } else {
                    ((RelativeLayout) this.findViewById(R.id.empty)).setVisibility(View.GONE);
                }
                break;
            case FREQUENT_TAB:
                if (reminderScreen != null && !UserInfoDal.isTempAccount()) {
                    itemInfoList = reminderScreen.getItemFrequentList();
                } else {
                    itemInfoList = new Vector();
                }

                if (UserInfoDal.isTempAccount()) {
                    ((RelativeLayout) this.findViewById(R.id.empty)).setVisibility(View.VISIBLE);
                    ((TextView) this.findViewById(R.id.emptyLayoutText)).setText(getResources().getString(R.string.emtpyViewFavoritesHistoryFrequent));
                    this.findViewById(R.id.goldeMemberButton).setBackgroundResource(R.drawable.selector_register_green);
                    this.findViewById(R.id.goldeMemberButton).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.goldeMemberButton).setOnClickListener(registerNewUserListener);
                    view = (View) this.findViewById(R.id.empty);
                } else {
                    ((RelativeLayout) this.findViewById(R.id.empty)).setVisibility(View.GONE);
                }
                break;
            case FAVORITES_TAB:
                // With no parent screen, itemInfoList keeps whatever it held before.
                if (reminderScreen != null) {
                    itemInfoList = reminderScreen.getItemFavoriteList();
                }
                ((TextView) this.findViewById(R.id.emptyLayoutText)).setText(getResources().getString(R.string.emtpyViewFavorites));
                ((ImageButton) this.findViewById(R.id.goldeMemberButton)).setVisibility(View.GONE);
                view = (View) this.findViewById(R.id.empty);
                break;
        }

        // A null view clears the empty view, for example for signed-in users on the history and
        // frequent tabs.
        getListView().setEmptyView(view);

        // A null list means the favorites are not available yet. The no-items dialog appears only
        // for subscribed users after the favorites-loaded broadcast has arrived.
        if (itemInfoList != null) {
            // The refresh goes through the handler, so the adapter swap and the dialog hiding run
            // on the main thread.
            hRefresh.sendEmptyMessage(msgRefreshTable);
        } else {
            if (SettingsDal.getIsSubscribedUser() && hasFavoritesLoaded) {
                hRefresh.sendEmptyMessage(msgNoItemsToDisplay);
            }
        }
    }

    private void editCatalogItem(ProductCatalogItem pci, ItemInfo itemInfo) {
        // These two catalog IDs are never editable, and each shows its own info dialog.
        if (pci.getCatalogItemID() == -199L) {
            showDialog(INFO_EDIT_UNCATEGORIZED_NOT_POSSIBLE);
            return;
        }

        if (pci.getCatalogItemID() == -99L) {
            showDialog(INFO_EDIT_ALLITEMS_NOT_POSSIBLE);
            return;
        }

        // For UPC items, the name and UPC on pci are overwritten with the UPC details before the
        // list lookup uses the name.
        if (pci.isUpcItem()) {
            pci.setItemName(pci.getUpcItemDetails().getUpcName());
            pci.setUpc(pci.getUpcItemDetails().getUpcCode());
        }

        ListItemObj lio = null;
        if (listObj != null) {
            String itemName = pci.getItemName();
            lio = listObj.getItemByName(itemName);
            // An item already on the current list opens its list-item details. Otherwise the
            // catalog item opens in the aisle editor.
            if (lio != null) {
                //go to item details screen
                Intent intent = new Intent();
                intent.setClass(this, ItemDetailsScreen.class);
                Bundle extras = new Bundle();
                extras.putLong("listID", listObj.getID());
                extras.putSerializable("listItemObj", lio);
                extras.putBoolean("isFromReminders", true);
                extras.putInt("daysBetween", itemInfo.getDaysBetween());
                extras.putLong("selectedAisleID", pci.getParentCatalogItemID());
                intent.putExtras(extras);
                startActivity(intent);
                return;
            }
        }

        //go to aisle details screen
        Intent intent = new Intent();
        intent.setClass(this, AisleDetailsScreen.class);
        Bundle extras = new Bundle();
        extras.putSerializable("catalogItemToEdit", pci);
        extras.putBoolean("isSectionChangeMode", pci.getIsSection());
        extras.putLong("selectedAisleParentID", pci.getParentCatalogItemID());
        extras.putLong("currentListID", listObj.getID());
        extras.putBoolean("isFromReminders", true);
        extras.putInt("daysBetween", itemInfo.getDaysBetween());
        intent.putExtras(extras);
        startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Click handlers 
    // START BLOCK

    /**
     * Handle outer events that affects list content outside this activity
     * in order to refresh current list
     */
    private class ListUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh is skipped until the adapter has been created.
            if (intent.getAction().equals(String.valueOf(445123066755120223L))
                    && listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            if (intent.getAction().equals(String.valueOf(-2527284134689622238L))) {
                // The flag must be set before the refill, or fillCurrentTab cannot show the
                // no-items dialog.
                hasFavoritesLoaded = true;
                fillCurrentTab();
            }
        }
    }

    private boolean itemClickProcessing() {
        if (currentTab == FAVORITES_TAB) {
            // The favorites tab depends only on the Grandfathered2/premium check. The temp-account
            // login redirect below applies only to the history and frequent tabs.
            if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
                return true;
            } else {
                openGoldMembershipPopup(getResources().getString(R.string.favoriteItemsPopup));
                return false;
            }
        }

        if (UserInfoDal.isTempAccount()) {
            // true requests the gold subscription flow. The register button on the empty view
            // passes false.
            showNewSelectionLoginScreen(true);
            return false;
        }

        if (SettingsDal.getIsGrandfathered1OrPremiumCareUser()) {
            return true;
        } else {
            openGoldMembershipPopup(getResources().getString(R.string.frequentItemsPopup));
            return false;
        }
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_FAVORITES");
            finish();
        }
    };

    View.OnClickListener registerNewUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserInfoDal.isTempAccount()) {
                showNewSelectionLoginScreen(false);
            }
        }
    };

    private void showNewSelectionLoginScreen(boolean isGoldSubscription) {
        try {
            FlurryAgent.onEvent("LOGIN_FROM_FAVORITES_SCREEN_TO_BECOME_GOLD_MEMBER");
            Intent intent = new Intent();
            intent.putExtra("GoToLogin", true);
            intent.putExtra("goldSubscription", isGoldSubscription);
            intent.setClass(this, LoginSelectionScreen.class);
            startActivity(intent);
        } catch (Exception ex) {
            Logger.log("FavoriteTab.showSelectionLoginScreen Exception" + ex.getMessage(), 1);
        }
    }

    @Override
    protected void dispatchGoldSourceFlurryEvent() {
        FlurryAgent.onEvent("OPEN_PURCHASE_SCREEN_FROM_FAVORITES_SCREEN");
    }

    @Override
    protected void dispatchLoginSourceFlurryEvent() {
        FlurryAgent.onEvent("OPEN_LOGIN_SELECTION_SCREEN_FROM_FAVORITES_SCREEN");
    }

    /**
     * Handle tab item click
     * if item belong to current list
     * if item check/unchecks it
     * else add item to current list
     */
    private class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The permission gate runs before anything else. When it fails, it has already shown a
            // popup or opened the login screen.
            if (!itemClickProcessing()) {
                return;
            }

            try {
                if (listObj == null) {
                    hRefresh.sendEmptyMessage(msgCurrentListNotSelected);
                    return;
                }

                ItemInfo itemInfo = listAdapter.getItem(position);
                ListItemObj itemFromList = listObj.getItemByName(itemInfo.getName());

                if (itemInfo == null) {
                    return;
                }

                int listItemIndex = listObj.getIndexByName(itemInfo.getName());
                // Tapping a checked item that is on the list unchecks it. Any other tap goes
                // through addItemToList, which removes an unchecked item that is already listed
                // and adds one that is absent.
                if (listItemIndex != -1 && itemFromList.getChecked()) {
                    itemFromList.setChecked(false);
                    DB2Dal.checkListItem(itemFromList, itemFromList.getName());
                    listAdapter.notifyDataSetChanged();
                } else {
                    addItemToList(itemInfo);
                }
            } catch (Exception ex) {
                Logger.log("ReminderScreen.OnItemClickListener.onItemClick() error " + ex.getMessage(), 1);
            }
        }
    }

    private class SelectItemClickListener implements View.OnClickListener {

        int position = 0;

        public SelectItemClickListener(int pos) {
            // The position is captured when the row is bound, and the listener is replaced each
            // time the row is rebound.
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();

            FlurryAgent.onEvent("EDIT_ITEM_FROM_FAVORITES");
            try {
                if (listObj == null) {
                    hRefresh.sendEmptyMessage(msgCurrentListNotSelected);
                    return;
                }

                ItemInfo itemInfo = listAdapter.getItem(position);
                if (itemInfo == null) {
                    return;
                }

                ProductCatalogItem pci = getProductCatalogForItem(itemInfo);
                if (pci == null) {
                    return;
                }
                editCatalogItem(pci, itemInfo);
            } catch (Exception ex) {
                Logger.log("ReminderScreen.SelectItemClickListener.onClick() error " + ex.getMessage(), 1);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Basic element holder
    private static class ViewHolder {
        public ImageView thumbnail;
        public int position;
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private int mPosition;
        private ViewHolder mHolder;
        private String mPhotoId;

        public ThumbnailTask(int position, ViewHolder holder, String photoId) {
            mPosition = position;
            mHolder = holder;
            mPhotoId = photoId;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The holder's ImageView may have been recycled for another row while the photo was
            // loading. The bitmap is applied only if the tag still holds this task's position. The
            // tag must be an Integer, since a null tag fails on unboxing.
            if (mPosition == (Integer) mHolder.thumbnail.getTag()) {
                mHolder.thumbnail.setImageBitmap(bitmap);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (mPhotoId == null) {
                // A null bitmap reaches onPostExecute and clears the thumbnail.
                return null;
            }
            GetImageByPhotoId getImage = new GetImageByPhotoId();
            return getImage.getPhoto(mPhotoId);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // ListItemsAdapter
    // START BLOCK
    private class ListItemsAdapter extends ArrayAdapter<ItemInfo> {
        private LayoutInflater inflater;

        public ListItemsAdapter(Context context, int textViewResourceId, List<ItemInfo> itemInfoList) {
            super(context, textViewResourceId, itemInfoList);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = (convertView == null) ? inflater.inflate(R.layout.favorite_row, null) : convertView;
            final int curPosition = position;

            try {
                final ItemInfo itemInfo = getItem(position);

                if (itemInfo != null) {
                    ((LinearLayout) row.findViewById(R.id.llChooseLatout)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    TextView tvBrand;
                    LinearLayout llRowOptions;

                    llRowOptions = (LinearLayout) row.findViewById(R.id.OptionLayout);
                    ImageView addRemoveView = (ImageView) row.findViewById(R.id.AddRemoveView);
                    TextView tvCatalogName = (TextView) row.findViewById(R.id.CatalogName);
                    tvBrand = (TextView) row.findViewById(R.id.tvBrand);
                    ImageButton expandView = (ImageButton) row.findViewById(R.id.ExpandView);
                    ImageView inCartView = (ImageView) row.findViewById(R.id.InCartView);
                    QuantityControl quantityControl = (QuantityControl) row.findViewById(R.id.list_item_quantity);
                    TextView lastChanged = (TextView) row.findViewById(R.id.LastChanged);
                    FrameLayout lastChangedLayout = (FrameLayout) row.findViewById(R.id.LastChangedLayout);
                    ImageView guidingStarsView = (ImageView) row.findViewById(R.id.guidingStarIcon);

                    tvCatalogName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
                    tvBrand.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));

                    // -99999 means "not captured yet". The flags are read once, from the first row
                    // bound and before any strike-through is added. Every row is then reset to
                    // them, so a recycled row does not keep a strike-through from an earlier item.
                    if (basePaintFlags == -99999) {
                        basePaintFlags = tvCatalogName.getPaintFlags();
                    }
                    tvCatalogName.setPaintFlags(basePaintFlags);
                    tvCatalogName.setText(itemInfo.getName());

                    ListItemObj itemOjb = null;

                    // This is the same gate as the context menu. Editing is allowed for
                    // Grandfathered1/premium users, or on the favorites tab for
                    // Grandfathered2/premium users.
                    if (!SettingsDal.getIsGrandfathered1OrPremiumCareUser()
                            && !(currentTab == FAVORITES_TAB && SettingsDal.getIsGrandfathered2OrPremiumCareUser())) {
                        expandView.setClickable(false);
                        quantityControl.disableButtons();
                        // The disabled control stays clickable only so that a tap shows the
                        // membership popup through itemClickProcessing.
                        quantityControl.setClickable(true);
                        quantityControl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemClickProcessing();
                            }
                        });
                    } else {
                        expandView.setClickable(true);
                        expandView.setOnClickListener(new SelectItemClickListener(curPosition));
                        quantityControl.enableButtons();
                        quantityControl.setClickable(false);
                    }

                    // Null here is handled below as "not on the current list".
                    itemOjb = (listObj != null) ? listObj.getItemByName(itemInfo.getName()) : null;

                    // convert .NET ticks to Unix milliseconds
                    long historyDate = itemInfo.getLastModified();
                    // A tick is 100 ns, so subtracting the tick count at the Unix epoch and
                    // dividing by 10000 gives Unix milliseconds. For example, that offset plus
                    // 864000000000 ticks becomes 86400000 ms, one day after the epoch.
                    historyDate = historyDate - 621355968000000000l;
                    historyDate = historyDate / 10000;
                    long diff = System.currentTimeMillis() - historyDate;
                    // A lastModified below 1 means there is no date, and the age shows as 0.
                    // Otherwise whole days are taken by truncating division. For example, a diff
                    // of 259199999 ms is 2 days and 259200000 ms is 3 days.
                    int days = (itemInfo.getLastModified() < 1l) ? 0 : (int) ((((diff / 1000) / 60) / 60) / 24);
                    itemInfo.setDaysBetween(days);

                    lastChanged.setTextSize(20);
                    // The size is set back to 20 first, because rows are recycled. 0–9 days shows
                    // at 20, 10–99 at 17, and 100 or more at 14.
                    if (days > 99) {
                        lastChanged.setTextSize(14);
                    } else if (days <= 99 && days > 9) {
                        lastChanged.setTextSize(17);
                    }
                    lastChanged.setText(Integer.toString(days));

                    if (listObj != null) {
                        llRowOptions.setVisibility(View.VISIBLE);
                        expandView.setVisibility(View.VISIBLE);
                        addRemoveView.setVisibility(View.VISIBLE);

                        ProductCatalogItem pci = ProductCatalogDal.findItemByItemName(itemInfo.getName());

                        int listItemIndex = listObj.getIndexByName(itemInfo.getName());
                        // On the list and checked: plus icon, in-cart mark, quantity hidden, and a
                        // strike-through when the preference is on. On the list and unchecked:
                        // minus icon with the quantity control bound to the item.
                        if (listItemIndex != -1) {
                            if (itemOjb.getChecked()) {
                                if (showCartCrossedOff) {
                                    tvCatalogName.setPaintFlags(tvCatalogName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                addRemoveView.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
                                inCartView.setVisibility(View.VISIBLE);
                                inCartView.setImageDrawable(getResources().getDrawable(R.drawable.in_cart));
                                quantityControl.setVisibility(View.GONE);

                                // The days-since-change badge is never shown on the favorites tab.
                                if (currentTab == FAVORITES_TAB) {
                                    lastChangedLayout.setVisibility(View.GONE);
                                } else {
                                    lastChangedLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                addRemoveView.setVisibility(View.VISIBLE);
                                addRemoveView.setImageDrawable(getResources().getDrawable(R.drawable.selector_minus_big));
                                inCartView.setVisibility(View.GONE);
                                quantityControl.setListItemObj(itemOjb);
                                quantityControl.setVisibility(View.VISIBLE);
                                lastChangedLayout.setVisibility(View.GONE);
                            }
                        } else {
                            addRemoveView.setVisibility(View.VISIBLE);
                            addRemoveView.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
                            inCartView.setVisibility(View.GONE);
                            quantityControl.setVisibility(View.GONE);

                            if (currentTab == FAVORITES_TAB) {
                                lastChangedLayout.setVisibility(View.GONE);
                            } else {
                                lastChangedLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // currentTab always comes from the tab host. While it is one of the three
                        // tabs, stars render only for items that are not on the current list.
                        if (isShowGuidingStarsEnable() && pci != null && !((currentTab == HISTORY_TAB
                                || currentTab == FREQUENT_TAB
                                || currentTab == FAVORITES_TAB) && itemOjb != null)) {
                            //render Guiding Star
                            int itemRating = pci.getItemRating();
                            // Ratings 1 to 4 map to zero to three stars. Every other value,
                            // including 0 and -199, hides the icon.
                            switch (itemRating) {
                                case 1:
                                    guidingStarsView.setVisibility(View.VISIBLE);
                                    guidingStarsView.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_no_stars);
                                    break;
                                case 2:
                                    guidingStarsView.setVisibility(View.VISIBLE);
                                    guidingStarsView.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_one_star);
                                    break;
                                case 3:
                                    guidingStarsView.setVisibility(View.VISIBLE);
                                    guidingStarsView.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_two_stars);
                                    break;
                                case 4:
                                    guidingStarsView.setVisibility(View.VISIBLE);
                                    guidingStarsView.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_three_stars);
                                    break;
                                case 0:
                                    guidingStarsView.setVisibility(View.GONE);
                                    break;
                                case -199:
                                    guidingStarsView.setVisibility(View.GONE);
                                    break;
                                default:
                                    guidingStarsView.setVisibility(View.GONE);
                                    break;
                            }
                        } else {
                            guidingStarsView.setVisibility(View.GONE);
                        }
                    } else {
                        addRemoveView.setVisibility(View.VISIBLE);
                        addRemoveView.setImageDrawable(getResources().getDrawable(R.drawable.selector_plus_big));
                        inCartView.setVisibility(View.GONE);
                        quantityControl.setVisibility(View.GONE);

                        if (currentTab == FAVORITES_TAB) {
                            lastChangedLayout.setVisibility(View.GONE);
                        } else {
                            lastChangedLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // The brand comes from the list item when the item is on the list, and from
                    // the catalog otherwise. An empty brand hides the field.
                    if (itemOjb == null) {
                        ProductCatalogItem pci = ProductCatalogDal.findItemByItemName(itemInfo.getName());
                        if (pci != null && pci.getBrandName() != null && pci.getBrandName().length() > 0) {
                            tvBrand.setVisibility(View.VISIBLE);
                            tvBrand.setText(pci.getBrandName());
                        } else {
                            tvBrand.setVisibility(View.GONE);
                        }
                    } else if (itemOjb.getBrandName() != null && itemOjb.getBrandName().length() > 0) {
                        tvBrand.setVisibility(View.VISIBLE);
                        tvBrand.setText(itemOjb.getBrandName());
                    } else {
                        tvBrand.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                Logger.log("ReminderScreen.getView " + ex.getMessage(), 1);
            }
            return row;
        }
    }
    // END BLOCK
}
