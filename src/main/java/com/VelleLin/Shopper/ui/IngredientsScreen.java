package com.VelleLin.Shopper.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ListScreen;
import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.ValsaRel.common.beans.AdUnitInfo;
import com.ValsaRel.common.beans.ItemTargetedAd;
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
import java.util.Currency;
import java.util.Locale;
import java.util.Vector;

public class IngredientsScreen extends GoldMembershipListActivity {

    public static final int msgNoItemsToDisplay = 94;
    public static final int msgCannotDeleteFromSharedList = 95;
    public static final int msgingredientListNotSelected = 97;
    public static final int msgErrorSelectingItem = 98;
    public static final int msgRefreshTable = 99;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private ListObj currentList = null;
    private ListItemsAdapter listAdapter = null;
    private int basePaintFlags = -99999;
    private boolean showCartCrossedOff = false;
    private int currentOrder = 3;
    private Vector ingredients = new Vector();
    private Handler uiHandler;
    private ItemTargetedAd[] itemTargetedAdList = null;
    /**
     * Whether all items are currently selected
     */
    private boolean selectAll = true;

    private boolean isDirty = false;
    private ListObj recipe;
    private long listId = 0;
    private Vector<ListItemObj> checkedItems = new Vector<ListItemObj>();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ingredients_screen);
        uiHandler = new Handler();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a serialized ListObj under "recipe"; onCreate reads it
        // without a null check.
        recipe = (ListObj) extras.getSerializable("recipe");
        currentList = DB2Dal.getCurrentList();
        if (currentList != null) {
            listId = currentList.getID();
        }

        setLabelText();
        setAllListeners();

        ingredients = recipe.getListItems();
        // Vector.clone is shallow, so the checked set is a separate Vector holding the same item
        // objects as the recipe. Ticking boxes never changes the recipe's own vector. Every
        // ingredient starts checked, matching selectAll = true.
        checkedItems = (Vector) ingredients.clone();
        setAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Parcelable listState = getListStatus();
        // Restores the list's saved scroll state when one is held.
        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showInfoAlert();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session started here is ended in onStop.
        FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
        FlurryAgent.onEvent("ENTER_INGREDIENTS_SCREEN");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void setLabelText() {
        TextView headerText = (TextView) findViewById(R.id.TopTextInfo);
        if (currentList != null) {
            headerText.setText(currentList.getName());
        }
    }

    private void setAllListeners() {
        ((ImageButton) findViewById(R.id.BackButton)).setOnClickListener(backListener);
        ((ImageButton) findViewById(R.id.OkButton)).setOnClickListener(okListener);
        ((LinearLayout) findViewById(R.id.llSetList)).setOnClickListener(setListListener);
        ((ImageButton) findViewById(R.id.contextButton)).setOnClickListener(contextMenuListener);
        ((ImageButton) findViewById(R.id.selectAllButton)).setOnClickListener(selectAllClickListener);
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("BACK_TO_MY_RECIPES_SCREEN");
            finish();
        }
    };

    View.OnClickListener setListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                FlurryAgent.onEvent("SET_LIST_FROM_INGREDIENTS_SCREEN");
                showListScreen();
            } catch (Exception ex) {
                Logger.log("IngredientsScreen.setListListener error " + ex.getMessage(), 1);
            }
        }
    };

    View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // selectAll holds the state this tap moves to; it is flipped before selectAll()
            // rebuilds the checked set.
            if (selectAll) {
                selectAll = false;
                FlurryAgent.onEvent("UNSELECT_ALL_ITEMS_EDIT_LOI");
            } else {
                selectAll = true;
                FlurryAgent.onEvent("SELECT_ALL_ITEMS_EDIT_LOI");
            }
            selectAll();
        }
    };

    // ===========================
    // Select All
    // ===========================
    private void
    selectAll() {
        if (checkedItems == null) {
            checkedItems = new Vector<ListItemObj>();
        }
        // Selecting rebuilds the set from the adapter in display order, skipping null rows, so no
        // item is added twice. Unselecting empties the set once any row holds an item.
        if (selectAll) {
            checkedItems.clear();
        }
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (listAdapter.getItem(i) != null) {
                if (selectAll) {
                    checkedItems.add((ListItemObj) listAdapter.getItem(i));
                } else {
                    checkedItems.clear();
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    View.OnClickListener contextMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("OPTIONS_MENU_FROM_INGREDIENTS_SCREEN");
            openOptionsMenu();
        }
    };

    private void showListScreen() {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromAddIngredientsScreen", true);
            // Passes the number of checked items. The result comes back in onActivityResult, which
            // does not look at the request code.
            bundle.putInt("numberOfItems", checkedItems.size());
            bundle.putInt("request_mode", 206);
            Intent intent = new Intent();
            intent.setClass(this, ListScreen.class);
            intent.putExtras(bundle);

            startActivityForResult(intent, 0);

        } catch (Exception ex) {
            Logger.log("HomeScreen.showListScreen Exception" + ex.getMessage(), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A missing or zero listId means no list was chosen; the previous list and header
            // stay.
            long listID = data.getLongExtra("listId", 0);
            if (listID != 0) {
                this.listId = listID;
                this.currentList = DB2Dal.getListByID(listId);
                setLabelText();
            }
        }
    }

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ListObj list = DB2Dal.getListByID(listId);
            // With no target list, the info popup shows the no-current-list message and the screen
            // stays open.
            if (list == null) {
                showInfo(false);
            } else {

                FlurryAgent.onEvent("ADD_INGREDIENTS_INTO_LIST");

                for (int i = 0; i < checkedItems.size(); i++) {
                    ListItemObj listItemObj = checkedItems.elementAt(i);

                    ListItemObj dbListItem = null;
                    dbListItem = list.getItemByName(listItemObj.getName());

                    // An ingredient whose name is already on the list is merged into that row.
                    // Quantities add, e.g. 2 on the list plus 3 from the recipe stores 5. The list
                    // row keeps its note, price, UPC and unit.
                    if (dbListItem != null) {

                        ProductCatalogItem newPCI = ProductCatalogDal.findItemByID(dbListItem.getProductCatalogID());
                        String newBrand = "";
                        if (newPCI != null) {
                            newBrand = newPCI.getBrandName();
                            newPCI.getParentCatalogItemID();
                        }

                        // All five flags go to the update as false. Java already fills a new
                        // boolean array with false, so the loop only makes this explicit.
                        boolean[] flags = new boolean[5];
                        for (int fi = 0; fi < flags.length; fi++) {
                            flags[fi] = false;
                        }

                        // Without an entry for the row's catalog id, updateListItem uses the entry of
                        // that name; its own parent is passed so it stays in its aisle.
                        ProductCatalogItem parentPCI = newPCI != null ? newPCI : ProductCatalogDal.findItemByItemName(dbListItem.getName());
                        DB2Dal.updateListItem(dbListItem,
                                dbListItem.getName(),
                                parentPCI != null ? parentPCI.getParentCatalogItemID() : ProductCatalogDal.ungroupedCategoryID,
                                dbListItem.getNote(),
                                dbListItem.getQuantity() + listItemObj.getQuantity(),
                                dbListItem.getPrice(),
                                dbListItem.getUPC(),
                                flags,
                                newBrand,
                                dbListItem.getUnitOfMeasure()
                        );

                        // User actions are sent only for users who are not subscribed.
                        if (!SettingsDal.getIsSubscribedUser()) {
                            sendUserAction(newPCI, listItemObj, list);
                        }

                    } else {
                        // Ingredients not yet on the list are inserted. If the insert is refused
                        // for non-Gold use, the popup opens and the handler returns without
                        // finishing, so items written in earlier passes stay on the list.
                        listItemObj.setListID(list.getID());
                        try {
                            DB2Dal.insertListItem(listItemObj, false);
                        } catch (NonGoldException nge) {
                            openGoldMembershipPopup(nge.getMessage());
                            return;
                        }
                        if (!SettingsDal.getIsSubscribedUser()) {
                            sendUserAction(ProductCatalogDal.findItemByItemName(listItemObj.getName()), listItemObj, list);
                        }
                    }

                    // Fired once per checked item, with the target list's ID.
                    ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(list.getID()), this);
                }
                // Reached only when every checked item was merged or inserted.
                finish();
            }

        }

    };

    private void sendUserAction(ProductCatalogItem pci, ListItemObj lio, ListObj list) {
        ShopLocalStore storeSelected = list.getStore();
        String storeName = null;
        String storeAddress = null;
        // The default store sends no store name or address. A non-default store with an empty name
        // sends a null name, and its address is sent as stored.
        if (!storeSelected.isDefaultStore()) {

            if (!storeSelected.getStoreName().isEmpty()) {
                storeName = storeSelected.getStoreName();
            }
            storeAddress = storeSelected.getStoreAddress();
        }

        String[] filh = lio.getStructurePath();
        Arrays.toString(filh);

        String brandName = null;
        String upc = null;
        // Empty UPC or brand strings are sent as null, the same as when no catalog item is found.
        if (pci != null) {

            if (pci.getUpc() != null && !pci.getUpc().isEmpty()) {
                upc = pci.getUpc();
            }
            if (pci.getBrandName() != null && !pci.getBrandName().isEmpty()) {
                brandName = pci.getBrandName();
            }
        }
        String itemName = null;
        if (lio != null) {
            itemName = lio.getName();
        }

        PDNSignals.addUserAction(PDNSignalName.AddToList,
                itemName, brandName, filh, upc, storeName, storeAddress);

        Logger.log("User Action has been sent!!!!!", 0);
    }

    @Override
    protected void onDestroy() {
        // Any exception from the update event is logged so super.onDestroy still runs.
        try {
            sendUpdateListEvent();
        } catch (Exception ex) {
            Logger.log("ERROR IngredientsScreen.onDestroy : " + ex.getMessage(), 1);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        populateMenu(menu);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return applyMenuChoice(item) || super.onOptionsItemSelected(item);
    }

    /**
     * populate menu
     *
     * @param menu
     */
    private void populateMenu(Menu menu) {

        menu.setQwertyMode(true);

        // Item IDs 0, 1 and 2 are the cases handled in applyMenuChoice, so changing one needs the
        // other changed too.
        MenuItem header1 = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
        header1.setAlphabeticShortcut('h');
        header1.setIcon(getResources().getDrawable(R.drawable.menu_home));

        MenuItem header2 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
        header2.setAlphabeticShortcut('c');
        header2.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

        MenuItem header3 = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
        header3.setAlphabeticShortcut('i');
        header3.setIcon(getResources().getDrawable(R.drawable.menu_info));
    }

    /**
     * Returns true only for the three IDs added in populateMenu; other items go on to the
     * superclass.
     */
    public boolean applyMenuChoice(MenuItem item) {
        boolean retValue = false;
        switch (item.getItemId()) {
            case 0: {
                retValue = true;
                FlurryAgent.onEvent("GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_INGREDIENTS_SCREEN");
                showHomeScreen();
                break;
            }
            case 1: {
                retValue = true;
                FlurryAgent.onEvent("CCS_FROM_INGREDIENTS_SCREEN");
                Intent intent = new Intent();
                intent.setClass(this, ContactSupportMockActivity.class);
                startActivity(intent);
                break;
            }
            case 2: {
                retValue = true;
                FlurryAgent.onEvent("INFO_FROM_INGREDIENTS_SCREEN");
                showInfo(true);
                break;
            }
        }
        return retValue;
    }

    private void showHomeScreen() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, HomeScreen.class);
            // CLEAR_TOP returns to an existing home screen and removes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInfo(boolean hasList) {
        // No popup is shown once the activity is finishing.
        if (!isFinishing()) {
            String infoMessage = hasList ? getResources().getString(R.string.info_ingredients_screen) : getResources().getString(R.string.info_no_current_list);
            InfoPopupManager infoManager = new InfoPopupManager();
            infoManager.popupInit(this, 1, infoMessage);
            infoManager.popupShow();
        }
    }

    private boolean showInfoAlert() {
        // Returns whether the settings asked for the alert, even when it was not shown because the
        // activity is finishing.
        boolean showAlert = SettingsDal.isShowIngredientsInfoNeed();
        if (showAlert && !isFinishing()) {
            InfoPopupManager infoManager = new InfoPopupManager();
            infoManager.popupInit(this, 5, getResources().getString(R.string.ingredientsScreenInfoTitle),
                    getResources().getString(R.string.ingredientsScreenInfoMessage));
            infoManager.setHandler(uiHandler);
            infoManager.popupShow();
        }
        return showAlert;
    }

    private void refreshDataSource() {
        // Order 2 means alphabetical; any other value, including the initial 3, means aisle order.
        // A null recipe leaves ingredients unchanged.
        if (currentOrder == 2) {
            setDataSourceAlphabetical();
        } else {
            setDataSourceAisle();
        }
    }

    private void setDataSourceAisle() {
        if (recipe == null) {
            return;
        }

        ingredients = recipe.getAisleOrderFromList();
    }

    private void setDataSourceAlphabetical() {
        if (recipe == null) {
            return;
        }

        ingredients = recipe.getAlphaOrderList();
    }

    private void sendUpdateListEvent() {
        // Fires the update for the current list's ID; onDestroy catches whatever this throws.
        if (recipe != null && currentList != null) {
            ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(currentList.getID()), this);
        }
    }

    private void setAdapter() {
        listAdapter = new ListItemsAdapter(this, R.layout.ingredient_item_row);
        setListAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        registerForContextMenu(getListView());

    }

    /**
     * An item counts as checked when any entry in checkedItems matches it by name and list, so a
     * different object with the same name and list still shows as checked.
     */
    private boolean isChecked(ListItemObj listItemObj) {
        boolean checked = false;
        if (checkedItems != null) {
            for (int i = 0; i < checkedItems.size(); i++) {
                if (checkedItems.elementAt(i).equalsByNameAndList(listItemObj)) {
                    checked = true;
                    break;
                }
            }
        }
        return checked;
    }

    /**
     * @see com.VelleLin.Shopper.ui.GoldMembershipListActivity#dispatchGoldSourceFlurryEvent()
     */
    @Override
    protected void dispatchGoldSourceFlurryEvent() {
        FlurryAgent.onEvent("GOLD_PURCHASE_FROM_AISLE_DETAILS");
    }


    /**
     * @see com.VelleLin.Shopper.ui.GoldMembershipListActivity#dispatchLoginSourceFlurryEvent()
     */
    @Override
    protected void dispatchLoginSourceFlurryEvent() {
        FlurryAgent.onEvent("GOLD_LOGIN_FROM_AISLE_DETAILS");
    }

    /**
     * Gets the item targeted ad for this item name
     *
     * @param itemName
     * @return
     */
    private AdUnitInfo getItemTargetAdForItemName(String itemName) {
        // Names match case-insensitively and the first match wins. With no ad list, every lookup
        // returns null and the ad text is hidden.
        AdUnitInfo itemTargetAdUnit = null;
        if (itemTargetedAdList != null) {
            for (int i = 0; i < itemTargetedAdList.length; i++) {
                ItemTargetedAd itemTargetedAd = itemTargetedAdList[i];
                if (itemTargetedAd.getItemName().equalsIgnoreCase(itemName)) {
                    itemTargetAdUnit = itemTargetedAd.getAdUnitInfo();
                    break;
                }
            }
        }
        return itemTargetAdUnit;
    }

    private class CheckedClickListener implements View.OnClickListener {

        int position = 0;

        CheckedClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listAdapter.getItem(position) == null) {
                return;
            }

            // A CheckBox toggles itself before its click listener runs, so isChecked() here is
            // already the new state. v is the checkbox itself, which findViewById returns when the
            // id matches.
            CheckBox checkBox = ((CheckBox) v.findViewById(R.id.listitemchecked));
            boolean checked = checkBox.isChecked();
            ListItemObj listItem = (ListItemObj) listAdapter.getItem(position);
            if (listItem == null) {
                return;
            }

            if (checkedItems == null) {
                checkedItems = new Vector<ListItemObj>();
            }

            if (checked) {
                FlurryAgent.onEvent("INGREDIENT_ADDED_TO_LIST");
                checkedItems.add(listItem);
            } else {
                FlurryAgent.onEvent("INGREDIENT_REMOVED_FROM_LIST");
                checkedItems.remove(listItem);
            }
        }
    }

    private class ListItemsAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ListItemsAdapter(Context context, int layoutId) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            int size = 0;
            // A null ingredients vector reports zero rows instead of throwing.
            try {
                size = ingredients.size();
            } catch (Exception ex) {
                Logger.log("ListItemsScreen.getCount error " + ex.getMessage(), 1);
            }
            return size;

        }

        @Override
        public Object getItem(int position) {
            Object listItemObj = null;
            // An out-of-range position or a null vector yields null, and callers skip null rows.
            try {
                listItemObj = (Object) ingredients.elementAt(position);
            } catch (Exception ex) {
                Logger.log("ListItemsScreen.getItem error " + ex.getMessage(), 1);
            }
            return listItemObj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are inflated only when no recycled view is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ingredient_item_row, null);
            }

            RelativeLayout itemview = (RelativeLayout) convertView.findViewById(R.id.itemRow);
            LinearLayout headerview = (LinearLayout) convertView.findViewById(R.id.itemRowHeader);

            // Every row uses the item part of the layout; the header part is always hidden.
            itemview.setVisibility(View.VISIBLE);
            headerview.setVisibility(View.GONE);

            CheckBox listItemselected = (CheckBox) convertView.findViewById(R.id.listitemchecked);
            TextView listItemname = (TextView) convertView.findViewById(R.id.listitemname);
            TextView listItemAdText = (TextView) convertView.findViewById(R.id.textad);
            TextView listItemNote = (TextView) convertView.findViewById(R.id.listitemnote);
            TextView listItemQuantity = (TextView) convertView.findViewById(R.id.listitemquantity);
            TextView listItemPrice = (TextView) convertView.findViewById(R.id.listItemPrice);

            ImageButton editButton = (ImageButton) convertView.findViewById(R.id.editButton);
            editButton.setVisibility(View.GONE);

            ImageButton selectAllButton = ((ImageButton) findViewById(R.id.selectAllButton));

            // The button shows the action the next tap performs: select_none while everything is
            // selected, select_all otherwise. It is set on every row bind, so it follows selectAll
            // after notifyDataSetChanged.
            if (selectAll) {
                selectAllButton.setImageResource(R.drawable.select_none);
            } else {
                selectAllButton.setImageResource(R.drawable.select_all);
            }

            listItemname.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
            listItemQuantity.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
            listItemPrice.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
            listItemNote.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));

            ListItemObj listItemObj = (ListItemObj) getItem(position);
            if (listItemObj != null) {

                String quantity = listItemObj.getTextQuantity();
                String price = null;
                // Without a store on the recipe, no price is shown.
                if (recipe.getStore() != null) {
                    price = recipe.getStore().getItemTextPrice(listItemObj.getProductCatalogID());
                }

                listItemselected.setVisibility(View.VISIBLE);
                listItemAdText.setVisibility(View.VISIBLE);

                // 10 dp converted to pixels, e.g. 20 px at density 2.0. It is used only as the
                // checkbox's right margin below API 17.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ShopperApp.getContext().getResources().getDisplayMetrics());
                listItemselected.setButtonDrawable(getResources().getDrawable(R.drawable.list_checkbox));
                listItemselected.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listItemselected.getLayoutParams();
                if (Build.VERSION.SDK_INT >= 17) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(0, 0, padding, 0);
                }
                listItemselected.setLayoutParams(params);
                listItemselected.setChecked(isChecked(listItemObj));
                listItemselected.setOnClickListener(new CheckedClickListener(position));

                listItemname.setText(listItemObj.getName());

                AdUnitInfo adunit = getItemTargetAdForItemName(listItemObj.getName());
                if (adunit == null) {
                    listItemAdText.setVisibility(View.GONE);
                } else {
                    listItemAdText.setVisibility(View.VISIBLE);
                    listItemAdText.setText(adunit.getTextContent());
                }
                // Line breaks in notes become spaces so the note stays on one line.
                if (listItemObj.getNote() != null && !listItemObj.getNote().equalsIgnoreCase("")) {
                    listItemNote.setVisibility(View.VISIBLE);
                    String tempNote = listItemObj.getNote().replace("\n", " ");
                    listItemNote.setText(tempNote);
                } else {
                    listItemNote.setVisibility(View.GONE);
                }

                if (quantity != null && !quantity.equalsIgnoreCase("")) {
                    listItemQuantity.setVisibility(View.VISIBLE);
                    listItemQuantity.setText(quantity);
                } else {
                    listItemQuantity.setVisibility(View.GONE);
                }

                if (price != null && !price.equalsIgnoreCase("")) {
                    listItemPrice.setVisibility(View.VISIBLE);
                    // A default-locale country of "CS" gets a "din" prefix; other locales use the
                    // symbol of their default currency.
                    if (Locale.getDefault().getCountry().equals("CS")) {
                        listItemPrice.setText("din" + price);
                    } else {
                        listItemPrice.setText(Utility.getCurrency().getSymbol() + price);
                    }

                } else {
                    listItemPrice.setVisibility(View.GONE);
                }

                convertView.postInvalidate();
            }
            return convertView;
        }
    }
}
