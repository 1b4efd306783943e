/*
 * Drives the screen for one shopping list. onCreate and onResume load the list from DB2Dal and
 * build two row vectors. listItemsDataSource holds the unchecked rows, with category headers and a
 * hidden-items marker. cartList holds the checked rows behind a cart header, and ListItemsAdapter
 * serves both vectors as one scrolling sequence. In normal mode, tapping a checkbox checks an item
 * off with a slide animation and tapping a row opens its details; edit mode gathers a checkedItems
 * selection for delete, copy, move, send-to-cart and manual reordering. Outside changes arrive
 * through a registered broadcast receiver and the hRefresh handler, and message 99 rebuilds the
 * rows and redraws them. Ads (banner, text callout or native in-row) are keyed on the list's items
 * and run only in portrait, while a 30-second handler timer and the pull gesture both call
 * onRefresh to sync with the server.
 */
package com.VelleLin.Shopper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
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
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.ProductCatalogOrderDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.ShareListPopupListener;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.DynamicListItemsView;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.managers.ShoppingListManager;
import com.VelleLin.Shopper.store.NotificationStore;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.ui.CatalogScreen;
import com.VelleLin.Shopper.ui.ContactSupportMockActivity;
import com.VelleLin.Shopper.ui.FavoriteScreen;
import com.VelleLin.Shopper.ui.HomeScreen;
import com.VelleLin.Shopper.ui.ItemDetailsScreen;
import com.VelleLin.Shopper.ui.ListDetailsScreen;
import com.VelleLin.Shopper.ui.LoginSelectionScreen;
import com.VelleLin.Shopper.ui.RecipesScreen;
import com.VelleLin.Shopper.ui.RefreshDialog;
import com.VelleLin.Shopper.ui.SearchScreen;
import com.VelleLin.Shopper.ui.SettingsScreen;
import com.VelleLin.Shopper.ui.ShareListScreen;
import com.VelleLin.Shopper.ui.StoresMainScreen;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.SwipeDetector;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.Shopper.webservice.GetItemTargetedAdUnitInfoArrayServiceCall;
import com.VelleLin.pdn.PDNCameraResultManager;
import com.VelleLin.pdn.PDNNativeAdUnitFeed;
import com.VelleLin.pdn.PDNTextAdFeed;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNButton;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;
import com.VelleLin.pdn.beans.enums.ButtonType;
import com.VelleLin.pdn.beans.enums.PDNAdGraphicalSizeType;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.VelleLin.pdn.listeners.PDNCameraListener;
import com.VelleLin.pdn.listeners.PDNGetNativeAdUnitFeedListener;
import com.VelleLin.pdn.listeners.PDNGetTextAdsListener;
import com.VelleLin.pdn.listeners.PDNNativeAdViewListener;
import com.VelleLin.pdn.listeners.PDNTextAdCalloutListener;
import com.VelleLin.pdn.ui.PDNAdView;
import com.VelleLin.pdn.ui.PDNCameraActivity;
import com.VelleLin.pdn.ui.PDNNativeAdView;
import com.VelleLin.pdn.ui.PDNTextAdCalloutView;
import com.ValsaRel.common.beans.AdUnitInfo;
import com.ValsaRel.common.beans.ItemTargetedAd;
import com.ValsaRel.common.beans.ItemTargetedAdList;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ProductCatalogItemOrder;
import com.ValsaRel.common.beans.ProductCategory;
import com.ValsaRel.common.beans.SharingResult;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.TransactionUpdate2;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.collections.CategoryImages;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.PDNAdZones;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.exception.NonGoldException;
import com.ValsaRel.common.synchronization.Synchronize;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.ShareListWith2;
import com.flurry.android.FlurryAgent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Shows the items of one shopping list together with list-screen ads, and handles pull-to-refresh
 * through SwipeRefreshLayout.
 * This screen shows the items of one list and switches between normal and edit modes. A swipe
 * starts a refresh.
 * List screen that orders a list's items (alphabetical, aisle, manual or last modified) and keeps
 * unchecked items apart from checked (cart) items. Items in invisible aisles are pulled out and
 * stand for a single marker row.
 */
public class ListItemsScreen extends DontSleepManagerListActivity implements SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Latest text ad units from the text feed, replaced as a whole by saveAds on each delivery.
     * getItemAdId and getItemTargetAdForItemID compare each unit's item id, as text and ignoring
     * case, with a row's product catalog id, and getView shows the match as that row's callout.
     */
    private PDNTextAdUnitInfo[] textAds;
    /** flag that showing whether store list is dirty */
    private boolean isDirty = false;
    /**
     * Mode switch read almost everywhere here. While true, the adapter serves only
     * listItemsDataSource without cart rows and row taps do nothing. Checkbox taps also change
     * checkedItems instead of the item, and getItemId returns stable ids for manual sorting.
     * setEditMode and onCreate set it; showNormalMode clears it.
     */
    private boolean isInEditMode = false;
    /**
     * Stays null until the first setAdapter call and is reused after that, which is why several
     * callbacks test it before use.
     */
    private ListItemsAdapter listAdapter = null;

    /**
     * Read from the launching extras. True makes onCreate start in edit mode, and the next
     * edit-mode updateLayout opens the sort dialog (or the membership popup) once, clearing the
     * flag first so later layouts do not reopen it.
     */
    private boolean sortFromListInfo;
    /** flag for editing started from list info */
    private boolean listEditFromListInfo;
    /**
     * Read from the extras. When the receiver's last branch runs, it queues a ShareListWith2
     * request for emailsForSharing. That branch also clears this flag so the share is queued only
     * once, and arms shouldShowSharingPopup so the outcome gets reported.
     */
    private boolean createAndShare;
    private String emailsForSharing = "";
    /**
     * Only one dialog is tracked. onCreate shows it while a create-and-share is pending, and two
     * receiver branches and onDestroy take it down through hideProgressDialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Per-step timings filled in by onCreate and keyed by step name; each value is whatever
     * getTimeInString returns for that step's end and start times.
     */
    private HashMap<String, String> timeouts = new HashMap<String, String>();

    /**
     * Looked up near the end of onCreate. Most click handlers call setRefreshing(false) before
     * acting, and ListUpdatedReceiver stops the spinner at the end of every broadcast it receives.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout = null;

    /**
     * Banner currently placed in the ad container, or null when none runs. hideAds nulls it, so
     * onResume builds a fresh banner and a portrait configuration change starts new ads.
     */
    private PDNAdView adView = null;
    /**
     * Read from the extras. When true, backListenerProcess opens ListScreen with clear-top and
     * finishes this screen instead of only finishing.
     */
    private boolean isFromHomeScreen;
	/** currently selected list */
    private ListObj currentList;

    /**
     * Static row to scroll to. setAdapter's posted runnable finds it among the item rows, selects
     * that position and clears it. While it is set, onResume skips restoring the saved scroll
     * state, so that scroll doesn't override the highlight.
     */
    public static ListItemObj listEntryItem;
    private ListItemObj openedListItem = null; //current item we have opened details for

    private PDNTextAdFeed textAdFeed;

    /**
     * Native ad feeds still waiting for an answer; each one removes itself in its own callback,
     * whether it delivered units or failed.
     */
    private ArrayList<PDNNativeAdUnitFeed> targetedAdsRequestArray = new ArrayList<PDNNativeAdUnitFeed>();
    /**
     * Native ad units from every feed answer, appended rather than replaced. adUnitInfoForItem
     * looks a row's catalog id up here, and a unit is removed once the user adds its product from
     * the row.
     */
    private ArrayList<PDNAdUnit> targetedAds = new ArrayList<PDNAdUnit>();

    /**
     * Static handle to the most recently created screen, assigned in onCreate and not cleared in
     * this class.
     */
    public static Activity activity;

    /**
     * True only while the list's sort order is manual and the screen is in edit mode. It shows
     * drag handles in rows and enables the up/down listeners. It also makes
     * moveFromEditToNormalMode save the new positions.
     */
    private boolean isManualSort;

    /**
     * Set near the end of onCreate and cleared in onDestroy, so getInstance returns null before
     * creation finishes and after destruction.
     */
    public static ListItemsScreen instance;

    /**
     * Installed as the list view's touch listener in setAllListeners; onItemClick asks it whether
     * the tap was a right-to-left swipe. Its move-items mode is on in edit mode and off again in
     * normal mode.
     */
    private SwipeDetector swipeDetector;

	/**
	 * The three entry flags tell showSearchScreen which extra to add (typed entry, scanner or
	 * voice). A listener sets one just before opening search, and onStart resets all three when
	 * the screen comes back.
	 */
	private boolean inListEntry = false;

	private boolean inListEntryScanner = false;

	private boolean inListEntryVoice = false;

	/**
	 * Select-all toggle for edit mode. selectAll() reads it to fill or empty checkedItems,
	 * updateLayout picks the select-all or select-none icon from it, and setLabelText widens the
	 * header margin when it is on.
	 */
	private boolean selectAll = false;

	/**
	 * True while one row shows its inline delete button after a right-to-left swipe; productId
	 * names that row's product. The next tap on a row or a checkbox only clears it and rebuilds
	 * the rows.
	 */
	private boolean swipeActivated;

	/**
	 * Edit-mode selection. It is null outside edit mode and a fresh empty vector when setEditMode
	 * starts editing. Its size drives the delete count and whether the edit toolbar actions are
	 * enabled.
	 */
	private Vector<ListItemObj> checkedItems = null;

	/**
	 * Header side margins in dp, converted to pixels by setLabelText: 75 in normal mode, 95 in
	 * edit mode and 115 in edit mode with select-all on. On a screen of density 2.0, 95 dp becomes
	 * 190 px on each side.
	 */
	private int topBarLayerMarginEditMode = 95;

	private int topBarLayerMarginEditModeSelectAll = 115;

	private int topBarLayerMarginNonEditMode = 75;

	/**
	 * True between onResume and onPause. setAdapter hands listItemsDataSource to the list view
	 * only while this is true, so the calls made in onCreate leave the view's objects untouched
	 * until onResume repeats them.
	 */
	private boolean isForeground;

	/**
	 * Preference read in every onStart, default true; when set, checked rows draw their names
	 * struck through.
	 */
	private boolean showCartCrossedOff = false;

	/**
	 * Time of the last accepted row tap, from SystemClock.elapsedRealtime. Taps within 1000 ms of
	 * it are ignored, and onResume resets it to 0 so the first tap after returning always counts.
	 */
	private long mLastClickTime = 0L;

    /**
     * Registered in onCreate and unregistered in onDestroy. It is registered without a handler, so
     * onReceive runs on the main thread and can touch views directly.
     */
    private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();

    // edit mode
    View.OnClickListener doneEditModeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Stops the spinner, then leaves edit mode, which also saves a manual order and brings
            // back the hidden-items row.
            mSwipeRefreshLayout.setRefreshing(false);
            moveFromEditToNormalMode();
        }
    };

    View.OnClickListener cartClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        			FlurryAgent.onEvent("SCROLL_TO_CART_LOI_SCREEN");
        			mSwipeRefreshLayout.setRefreshing(false);
    				// Scrolls so the cart section comes to the top; the adapter places the cart
    				// after all list rows.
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
            // The two false flags tell CatalogScreen this is a plain browse, not a tap on a
            // hidden-items row or a category header. -199 goes in tappedAisleId, the same value
            // openItemDetailsScreen sends when it has no item.
            showAisleScreen(false, false, -199L);
        }
    };

    View.OnClickListener favoritesClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Non-premium users get the membership popup instead of the favorites screen.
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
            // Marks every item in the edit-mode selection as checked, then returns to normal mode
            // and rebuilds the rows.
            selectedItemsToCart();
        }
    };

    View.OnClickListener contextMenuListener = new View.OnClickListener() {
        public void onClick(View v) {
        			FlurryAgent.onEvent("OPTIONS_MENU_FROM_LOI_SCREEN");
			// Opens the activity's options menu, which onCreateOptionsMenu builds and
			// applyMenuChoice handles.
			openOptionsMenu();
        }
    };

    View.OnClickListener addNewListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Same target as the search button, but without setting any entry flag.
            showSearchScreen();
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            backListenerProcess();
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            showShareListPopup();
        }
    };

    View.OnClickListener scannerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Goes through barcodeScannerRequested, which sets the scanner flag; showSearchScreen
            // then shows the membership popup to non-premium users instead of searching.
            barcodeScannerRequested();
        }
    };

    View.OnClickListener voiceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            // The flag only decides which extra showSearchScreen adds; onStart clears it once the
            // screen comes back.
            inListEntryVoice = true;
            showSearchScreen();
        }
    };

    View.OnClickListener editClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            inListEntry = true;
            showSearchScreen();
        }
    };

    View.OnClickListener setStoreListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            try {
                Bundle bundle = new Bundle();
                // selectMode asks StoresMainScreen for a store pick, which returns as the result
                // intent's storeId extra.
                bundle.putBoolean("selectMode", true);
                FlurryAgent.onEvent("SET_STORE_FOR_THIS_LIST");
                Intent intent = new Intent();
                intent.setClass(ListItemsScreen.this, StoresMainScreen.class);
                intent.putExtras(bundle);
                // Request code 202 is handled in onActivityResult, which sets the picked store.
                startActivityForResult(intent, 202);
            } catch (Exception e) {
                Logger.log("ListItemsScreen.setStoreListener error " + e.getMessage(), 1);
            }
        }
    };

    View.OnClickListener editListClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Same rule as the Edit menu item: owned lists, or unmanaged lists in shared state 4.
            if (currentList.isOwnedList() || (currentList.getSharedState() == 4 && !currentList.getIsManaged())) {
                FlurryAgent.onEvent("SWITCH_TO_EDIT_MODE_LOI");
                setEditMode();
            } else {
                // Dialog 3 is the cannot-edit message from onCreateDialog. Android builds it on
                // the first showDialog(3) and shows the same instance after that.
                showDialog(3);
            }
        }
    };

    View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The toggle must come first. selectAll() reads the new value to fill or empty
            // checkedItems, and updateLayout then swaps the icon and refreshes the delete count.
            selectAll = !selectAll;
            selectAll();
            updateLayout();
        }
    };

    View.OnClickListener newClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A new list made from the selection needs a premium or grandfathered user;
            // showListDetailsScreen(true) hands checkedItems to the details screen.
            if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
                showListDetailsScreen(true);
            } else {
                openGoldMembershipPopup(getResources().getString(R.string.maximumNumberOfListsPopup));
            }
        }
    };

    View.OnClickListener copyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // editRequest goes to ListScreen as request_mode and is read again by moveItemsToList.
            // 206 copies the selection; 205 moves it by copying and then deleting the originals.
            editRequest = 206;
            showListScreen();
        }
    };

    View.OnClickListener moveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Moves follow the same ownership rule as editing; other lists get an explanation
            // popup instead.
            if (currentList.isOwnedList() || (currentList.getSharedState() == 4 && !currentList.getIsManaged())) {
                try {
                    editRequest = 205;
                    showListScreen();
                } catch (Exception e) {
                    Logger.log("ListItemsScreen.moveClickListener error " + e.getMessage(), 1);
                }
            } else {
                showInfoPopup(getResources().getString(R.string.cantMoveItemsManagedListTitle), getResources().getString(R.string.cantMoveItemsManagedListMessage));
            }
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the delete confirmation; its Yes button calls deleteSelected.
            showDialog(4);
        }
    };

    View.OnClickListener sortClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Sorting is a premium feature; other users get the membership popup.
            if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
                FlurryAgent.onEvent("GET_SORT_DIALOG_EDIT_MODE_LOI");
                getSortingDialog();
            } else {
                openGoldMembershipPopup(getResources().getString(R.string.listLOISortingSelectionPopup));
            }
        }
    };

    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.onEvent("SETTINS_SCREEN_FROM_LOI_SCREEN");
            showSettingsScreen();
        }
    };

    View.OnClickListener totalPriceListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Shows the price breakdown popup built from currentList's totals.
            showTotalPopup();
        }
    };

    // Choices 20, 21 and 22 are the actions prepareForShare acts on.
    ShareListPopupListener shareListPopupListener = new ShareListPopupListener() {
        @Override
        public void shareList() {
            FlurryAgent.onEvent("SHARE_LIST_WITH_OTHER_USER");
            prepareForShare(20);
        }
        @Override
        public void manageList() {
            FlurryAgent.onEvent("MANAGE_SHARED_LIST");
            prepareForShare(21);
        }
        @Override
        public void emailList() {
            FlurryAgent.onEvent("SEND_LIST_BY_EMAIL");
            prepareForShare(22);
        }
        @Override
        public void cancel() {
            // Cancelling only records the analytics event; nothing on the screen changes.
            FlurryAgent.onEvent("CANCEL_SHARE_LIST");
        }
    };

    // Messages: 94 no current list, 95 order setting changed, 96 retry ads, 98 ads arrived,
    // 99 reload the rows, 100 close the screen.
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 94:
                    showInfoNoCurrentList();
                    break;
                case 95:
                    // updateStateOrder must run before refreshDataSource, because
                    // refreshItemsOrder chooses its ordering from currentOrder.
                    updateStateOrder();
                    refreshDataSource();
                    listAdapter.notifyDataSetChanged();
                    break;
                case 96:
                    startTargetedAds();
                    break;
                case 98:
                    // Only a redraw: the ads changed but the row data did not, and getView looks
                    // the ads up again as it binds each row.
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                    break;
                case 99:
                    refreshDataSource();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                    break;
                case 100:
                    finish();
                    break;
            }
        }
    };

    /** data source for storelist */
	private Vector listItemsDataSource = new Vector();

	private int editRequest = 0;

	/**
	 * Rows below the list, shown only outside edit mode. The 'Cart header' string comes first,
	 * then categories and checked items, then an optional 'Cart hidden items' string. The adapter
	 * indexes these rows after listItemsDataSource, and doCheckout removes the ListItemObj rows
	 * found here.
	 */
	private Vector cartList = new Vector();

	private PopupWindow popup = null;

	/**
	 * Listens for the Snap2Add camera's add-to-list results. reallyShowSnap2AddScreen starts it,
	 * and onActivityResult stops it when request 20001 returns.
	 */
	private PDNCameraResultManager cameraResultManager = null;

	// Popup
	private InfoPopupManager checkItemPopup = null;

	/**
	 * 3 is the same order that updateStateOrder picks for mode 0 or a missing list.
	 */
	// 3 = aisle order
	private int currentOrder = 3;

    /**
     * First visible position saved by scrollToCart before it jumps to the cart.
     */
    private int lastListPosition;

    /**
     * Pixel offset of the first visible row, saved by scrollToCart and by setAdapter's highlight
     * runnable. GoOnTopListener uses it as the offset when scrolling back to row 0.
     */
    private int top = 0;

	/**
	 * Item-targeted ads received from a broadcast; getItemTargetAdForItemName matches them against
	 * an item name, ignoring case.
	 */
	private ItemTargetedAd itemTargetedAdList[] = null;

	private GetItemTargetedAdUnitInfoArrayServiceCall getItemTargetedAdUnitInfoArrayServiceCall;

	/**
	 * Hidden unchecked and hidden checked item counts, reset and recounted by each
	 * checkForHiddenItems call. They decide whether the hidden-items rows are added and which
	 * numbers those rows show.
	 */
	private int numOfHiddenItems;

	private int numOfHiddenItemsCart;

    /**
     * Static, so the count is shared by all screen instances and is never reset in this class. The
     * ads-failure branch of the receiver increments it and retries only while it is below 2, so at
     * most one retry happens while the process lives.
     */
    private static int adsNumberOfAttempts;

    /**
     * Armed when the receiver's last branch queues a share. The branch that later hides the
     * progress dialog and refreshes shows the sharing result once and disarms it.
     */
    private boolean shouldShowSharingPopup = false;

    /**
     * Runs the periodic refresh. Only runnableCode is ever posted to it, so removeCallbacks in
     * stopUpdateTimer cancels any pending tick.
     */
    private Handler refreshHandler = new Handler();

    /**
     * Catalog id of the row swiped right-to-left. getView shows the delete button on rows with
     * this id while swipeActivated is true, so every row of that product shows it.
     */
    private long productId;

	// -99999 means the base paint flags have not been captured yet
	private int basePaintFlags = -99999;

    private void showProgressDialog(String message)
    {
        // Indeterminate, with an empty title; the reference is kept so hideProgressDialog can
        // cancel it later.
        progressDialog = ProgressDialog.show(this, "", message, true);
    }

    private void hideProgressDialog()
    {
        // Does nothing when no dialog is tracked, and nulls the field either way, so repeated
        // calls have no further effect.
        if (progressDialog != null)
        {
            progressDialog.cancel();
        }
        progressDialog = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The launching intent must carry extras, because getExtras is used without a null check.
        // The steps that follow run in a fixed order: list lookup, layout, current-list
        // registration, order, listeners, data, adapter, sync, then ads. A timing entry and a log
        // line sit between the steps.
        long fromCreateStartTime = System.currentTimeMillis();
        Logger.log("ListItemsScreen.onCreate 1 " + Utility.getTimeInReadableFormat(), 0);
        super.onCreate(savedInstanceState);
        Logger.log("ListItemsScreen.onCreate 2 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("OnCreate base", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        Logger.log("ListItemsScreen.onCreate 3 " + Utility.getTimeInReadableFormat(), 0);
        Bundle dataBundle = getIntent().getExtras();
        // getLong yields 0 when the extra is absent.
        long listToOpenID = dataBundle.getLong("selectedList");
        Logger.log("ListItemsScreen.onCreate 4 " + Utility.getTimeInReadableFormat(), 0);
        sortFromListInfo = dataBundle.getBoolean("sortFromListInfo", false);
        listEditFromListInfo = dataBundle.getBoolean("listEditFromListInfo", false);
        createAndShare = dataBundle.getBoolean("createAndShare", false);
        emailsForSharing = dataBundle.getString("emailsForSharing");
        Logger.log("ListItemsScreen.onCreate 5 " + Utility.getTimeInReadableFormat(), 0);
        // Edit mode is set before any layout work, so the updateLayout call in onStart already
        // draws the edit header.
        if (sortFromListInfo || listEditFromListInfo)
        {
            isInEditMode = true;
        }
        ArrayList<ListItemObj> itemsFromAllform = null;
        boolean isNewListItemAddedFromManualScreen = false;
        try
        {
            // Items built on another screen and handed over to be inserted further down. If
            // reading them fails, the crash event is recorded and the flag stays false, so nothing
            // is inserted.
            itemsFromAllform = (ArrayList<ListItemObj>) dataBundle.getSerializable("newListItems");
            isNewListItemAddedFromManualScreen = dataBundle.getBoolean("isNewListItems");
            Logger.log("ListItemsScreen.onCreate 6 " + Utility.getTimeInReadableFormat(), 0);
        }
        catch (Exception e)
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Name", "ListItemScreen.newListItems");
            params.put("id", "1");
            params.put("Error", e.getLocalizedMessage());
            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
            Logger.log("ListItemsScreen.onCreate 7 " + Utility.getTimeInReadableFormat(), 0);

        }

        // An unknown id leaves a fresh ListObj in currentList, so later calls on it do not meet
        // null.
        currentList = DB2Dal.getListByID(listToOpenID);
        if (currentList == null)
        {
            currentList = new ListObj();
        }
        timeouts.put("getting current list", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        isFromHomeScreen = dataBundle.getBoolean("isFromHomeScreen", false);
        boolean isFromNotification = dataBundle.getBoolean("isFromNotification", false);
        Logger.log("ListItemsScreen.onCreate 8 " + Utility.getTimeInReadableFormat(), 0);
        // Must come before setEmptyView, updateRecipeIcon and setLabelText, which all look views
        // up in this layout.
        setContentView(R.layout.list_items_screen);
        activity = this;
        timeouts.put("setContentView", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        Logger.log("ListItemsScreen.onCreate 9 " + Utility.getTimeInReadableFormat(), 0);
        // Registers this list as the current one in the database and settings, then fires an
        // application event.
        setCurrentList();
        Logger.log("ListItemsScreen.onCreate 10 " + Utility.getTimeInReadableFormat(), 0);
        updateRecipeIcon();
        Logger.log("ListItemsScreen.onCreate 11 " + Utility.getTimeInReadableFormat(), 0);
        swipeDetector = new SwipeDetector();
        timeouts.put("setCurrentList", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        setEmptyView();
        Logger.log("ListItemsScreen.onCreate 12 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("setEmptyView", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        // Sets currentOrder from the list's saved order; refreshDataSource below needs it.
        updateStateOrder();
        Logger.log("ListItemsScreen.onCreate 13 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("updateStateOrder", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        setLabelText();
        Logger.log("ListItemsScreen.onCreate 14 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("setLabelText", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        registerReceiver();
        Logger.log("ListItemsScreen.onCreate 15 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("registerReciver", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        setAllListeners();
        Logger.log("ListItemsScreen.onCreate 16 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("setAllListeners", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        Logger.log("ListItemsScreen.onCreate 17 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("updateLayout", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        // Builds the rows now. setAdapter then creates the adapter, but with isForeground still
        // false it does not hand the rows to the list view until onResume repeats these calls.
        refreshDataSource();
        Logger.log("ListItemsScreen.onCreate 18 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("refreshDataSource", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        setAdapter();
        Logger.log("ListItemsScreen.onCreate 19 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("setAdapter", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        updateCartLabel();
        Logger.log("ListItemsScreen.onCreate 20 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("updateCartLabel", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();

        // Starts a background sync if the list is due for one.
        refreshListAndAdsData();
        Logger.log("ListItemsScreen.onCreate 21 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("refreshListAndAdsData", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        // Starts whichever ad type the settings choose for this screen; in landscape nothing
        // starts.
        startTargetedAds();
        clearNotification();
        Logger.log("ListItemsScreen.onCreate 22 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("getItemTargetedAdUnitInfoArrayServiceCall", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.progressBarColorOne, R.color.progressBarColorTwo,
                R.color.progressBarColorThree, R.color.progressBarColorFour);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The pull must travel 370 px before onRefresh fires.
        mSwipeRefreshLayout.setDistanceToTriggerSync(370);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // From here on, getInstance returns this screen.
        instance = this;
        try
        {
            // Runs after the adapter exists. Each insert also fires an application event carrying
            // the current list id.
            if (isNewListItemAddedFromManualScreen)
            {
                insertNewItems(itemsFromAllform);
            }
            if (isFromNotification)
            {
                // Opened from a notification: show the spinner and sync right away.
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
            Logger.log("ListItemsScreen.onCreate 23 " + Utility.getTimeInReadableFormat(), 0);
        }
        catch (Exception e)
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Name", "ListItemScreen.isNewListItems");
            params.put("id", "1");
            params.put("Error", e.getLocalizedMessage());
            FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
            Logger.log("ListItemsScreen.onCreate 24 " + Utility.getTimeInReadableFormat(), 0);
        }
        // The dialog stays up until one of the receiver's branches hides it; without network no
        // dialog is shown.
        if (createAndShare && ShopperUtilities.isNetworkAvailable(this))
        {
            showProgressDialog(getResources().getString(R.string.messageListSharingStarted));
        }
        // Home's Snap2Add opens the camera over the current list.
        if (dataBundle.getBoolean("isFromSnapp2Add", false))
        {
            showSnap2AddScreen();
        }
    }

    private void clearNotification()
    {

        if (currentList != null)
        {
            NotificationManager notificationManager;
            try
            {
                notificationManager = (NotificationManager) ShopperApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is the remote list id cast to int, which keeps its low 32
                // bits. Failures here and in the next step are swallowed, so a missing
                // notification cannot stop onCreate.
                notificationManager.cancel((int) currentList.getRemoteListID());
            }
            catch (Exception e)
            {
            }

            try
            {
                NotificationStore.removeNotificationsMessage(this, String.valueOf(currentList.getRemoteListID()));
            }
            catch (Exception e)
            {
            }
        }
    }

    private boolean isAdsAvailable()
    {
        // Non-subscribers always see ads; subscribers see them only when list-screen ads are
        // allowed for them.
        return !SettingsDal.getIsSubscribedUser() || SettingsDal.getIsAllowedListScreenAds();
    }

    private void startTargetedAds()
    {

        // Ads run only in portrait; onConfigurationChanged calls this again when the device
        // returns to portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            return;
        }
        PDNAdStyle adsStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenLOI);
        DefaultAdsType typeOfAdsForUser = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenLOI, adsStyle);
        // For banner types, checked items are left out of the ad keywords; text and in-list ads
        // use every item.
        boolean reduceSmoothing = typeOfAdsForUser == DefaultAdsType.AdsTypeSmallBanner || typeOfAdsForUser == DefaultAdsType.AdsTypeBigBanner;
        PDNAdKeyword[] keyWords = getAdKeywordsFromItems(reduceSmoothing);
        // AdsTypeList starts a native feed whose units appear inside item rows; the banner types
        // use the ad container and the text type uses callouts. Any other type starts nothing.
        switch (typeOfAdsForUser)
        {
            case AdsTypeSmallBanner:
                startBannerAds(keyWords, PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall);
                break;
            case AdsTypeBigBanner:
                startBannerAds(keyWords, PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge);
                break;
            case AdsTypeText:
                startTextAds(keyWords);
                break;
            case AdsTypeList:
                startInListAds(keyWords);
                break;
            default:
                break;
        }

    }

    private void startTextAds(PDNAdKeyword[] keyWords)
    {
        // Text ads start only when isAdsAvailable allows them; the feed answers through saveAds.
        if (isAdsAvailable())
        {
            try
            {
                PDNAdSpec keywordSpec = new PDNAdSpec();

                keywordSpec.setAppZone(PDNAdZones.inListOfItemsTextAdsScreenZone);

                keywordSpec.setAdKeywords(keyWords);

                textAdFeed = new PDNTextAdFeed(keywordSpec);

                textAdFeed.setTextFeedListener(new PDNGetTextAdsListener()
                {
                    @Override
                    public void onAdsAvailable(PDNTextAdFeed pdnTextAdFeed, PDNTextAdUnitInfo[] pdnTextAdUnitInfos)
                    {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("Screen", "LOI Screen");
                        FlurryAgent.onEvent("TEXT_ADS_STARTED", params);
                        // saveAds stores the units and asks the handler to redraw the rows.
                        saveAds(pdnTextAdUnitInfos);

                    }

                    @Override
                    public void onError(PDNTextAdFeed pdnTextAdFeed, PDNAdError error)
                    {
                        Log.v("ListItemsScreen", "There was an error: " + error.getErrorDescription());
                    }
                });
                textAdFeed.start();

            }
            catch (Exception e)
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Name", "ListItemScreen.adSpec");
                params.put("id", "1");
                params.put("Error", e.getLocalizedMessage());
                FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
            }
        }
    }

    public ListObj getCurrentList()
    {
        return currentList;
    }

    public boolean isManualSorting()
    {
        return isInEditMode && isManualSort;
    }

    private void startBannerAds(PDNAdKeyword[] keyWords, PDNAdGraphicalSizeType type)
    {
        // The portrait check is repeated here because onResume calls this method directly.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            return;
        }
        PDNAdSpec zoneSpec;
        if (isAdsAvailable())
        {
            int adHeight;
            try
            {
                // A null size falls back to the small banner.
                if (type == null)
                {
                    type = PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall;
                }
                zoneSpec = new PDNAdSpec();
                if (type == PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge)
                {
                    zoneSpec.setAppZone(PDNAdZones.inListOfItemsBannerAdsLargeAdZone);
                }
                else
                {
                    zoneSpec.setAppZone(PDNAdZones.inListOfItemsBannerAdsScreenZone);
                }
                zoneSpec.setAdKeywords(keyWords);
                Display display = getWindowManager().getDefaultDisplay();
                int widthDisplay = display.getWidth();

                if (type == PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge)
                {
                    // Banner height follows the screen width: large is width / 3.2, small is width
                    // / 6.4. On a 1080 px wide screen that gives 337 px or 168 px once the int
                    // cast drops the fraction.
                    adHeight = (int) (widthDisplay / 3.2);
                }
                else
                {
                    adHeight = (int) (widthDisplay / 6.4);
                }

                adView = new PDNAdView(this, zoneSpec, true);
                adView.setContentPlaceholder(widthDisplay, adHeight);
                adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                adView.setBackgroundColor(Color.DKGRAY);
                adView.setAdSpec(zoneSpec);

                adView.setAdViewListener(new PDNAdViewListener()
                {
                    @Override
                    public void onAdViewError(PDNAdView pdnAdView, PDNAdError error)
                    {
                        // On an error, and likewise when no ads come back, the same view is
                        // started again, so it keeps requesting while it exists; hideAds ends this
                        // by cleaning it up and nulling adView.
                        if (adView != null)
                        {
                            adView.start();
                        }
                    }

                    @Override
                    public void onAdLoaded(PDNAdView pdnAdView)
                    {

                        Map<String, String> params = new HashMap<String, String>();

                        params.put("Screen", "LOI Screen");
                        FlurryAgent.onEvent("BANNER_ADS_STARTED", params);
                    }

                    @Override
                    public void onNoAds(PDNAdView pdnAdView)
                    {
                        if (adView != null)
                        {
                            adView.start();
                        }
                    }

                    @Override
                    public void onAdResumed(PDNAdView pdnAdView)
                    {

                    }

                    @Override
                    public void onAddNeedToLog(Date date, String s)
                    {

                    }

                    @Override
                    public void onAdViewAddToList(PDNAdView pdnAdView, PDNAddToListInfo pdnAddToListInfo)
                    {
                        // Adding a product from the banner updates the cart badge, totals and
                        // header, clears isDirty, then message 99 rebuilds the rows.
                        ShoppingListManager.addShoppingListItemForObjectRecognized(pdnAddToListInfo);
                        updateCartLabel();
                        updateTotalPrices();
                        updateLayout();
                        isDirty = false;
                        hRefresh.sendEmptyMessage(99);
                    }
                });

            }
            catch (Exception e)
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Name", "ListItemScreen.adSpec");
                params.put("id", "1");
                params.put("Error", e.getLocalizedMessage());
                FlurryAgent.onEvent("CRASH_BACK_TRACE", params);
            }

            // Outside the try, so the container's old views are replaced with whatever adView
            // holds after the construction above.
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.adControlLayout);
            adLayout.removeAllViews();
            adLayout.addView(adView);
            adView.start();
        }
    }

    private void startInListAds(PDNAdKeyword[] keyWords)
    {
        // Each call starts one more native feed and keeps it in targetedAdsRequestArray until it
        // answers.
        PDNAdSpec zoneSpec = new PDNAdSpec();
        zoneSpec.setAppZone(ShopperUtilities.getZoneForScreen(DefaultAdsScreen.AdsScreenLOI));
        zoneSpec.setAdKeywords(keyWords);
        PDNGetNativeAdUnitFeedListener feedListener = new PDNGetNativeAdUnitFeedListener()
        {
            @Override
            public void onNativeAdsAvailable(PDNNativeAdUnitFeed pdnNativeAdUnitFeed, PDNAdUnit[] ads)
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Screen", "LOI Screen");
                FlurryAgent.onEvent("NATIVE_ADS_STARTED", params);
                targetedAdsRequestArray.remove(pdnNativeAdUnitFeed);
                if (targetedAds == null)
                {
                    targetedAds = new ArrayList<PDNAdUnit>();
                }
                // Units are appended, so units from earlier feeds stay available to rows.
                targetedAds.addAll(new ArrayList<PDNAdUnit>(Arrays.asList(ads)));
                if (listAdapter != null && targetedAds.size() > 0)
                {
                    // Rows redraw only when some unit is present, because getView looks native ads
                    // up as it binds each row.
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNativeAdsError(PDNNativeAdUnitFeed pdnNativeAdUnitFeed, PDNAdError adError)
            {

                targetedAdsRequestArray.remove(pdnNativeAdUnitFeed);

            }
        };

        PDNNativeAdUnitFeed pdnNativeFeed = new PDNNativeAdUnitFeed(zoneSpec);
        pdnNativeFeed.setNativeFeedListener(feedListener);
        pdnNativeFeed.start();
        targetedAdsRequestArray.add(pdnNativeFeed);
    }

    private void saveAds(PDNTextAdUnitInfo[] pdnTextAdUnitInfos)
    {
        // Replaces the previous units; message 98 redraws the rows so the callouts change.
        textAds = pdnTextAdUnitInfos;
        hRefresh.sendEmptyMessage(98);
        // While the details screen opened from a row is on top (onResume clears openedListItem),
        // the matching text ad for that item is posted as a global event with this activity as
        // sender.
        if (openedListItem != null)
        {
            PDNTextAdUnitInfo adForOpenedItem = getItemTargetAdForItemID(openedListItem);
            if (adForOpenedItem != null)
            {
                ApplicationManager.getApplicationManager().postGlobalEvent(4270586625073825625L, 0,
                        0, adForOpenedItem, ListItemsScreen.this);
            }
        }
    }

    public void startItemsRefresh()
    {
        // Only shows the spinner; no sync is started here.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public static void setListEntryItem(ListItemObj listEntry)
    {
        // Static, so a highlight set before this screen exists is picked up by its first
        // setAdapter after resuming.
        listEntryItem = listEntry;
    }

	@Override
    protected void onResume()
	{
		super.onResume();
		isForeground = true;
		mLastClickTime = 0;
		// Everything is rebuilt on each return, because other screens can change the list. The
		// rebuild covers order, rows, the adapter (now foreground, so rows reach the view), sync,
		// cart badge and recipe icon.
		updateStateOrder();
		Logger.log("ListItemsScreen.onResume 1 " + Utility.getTimeInReadableFormat(), 0);
		refreshDataSource();
		Logger.log("ListItemsScreen.onResume 2 " + Utility.getTimeInReadableFormat(), 0);
		setAdapter();
		Logger.log("ListItemsScreen.onResume 3 " + Utility.getTimeInReadableFormat(), 0);

		refreshListAndAdsData();
		Logger.log("ListItemsScreen.onResume 4 " + Utility.getTimeInReadableFormat(), 0);
		updateCartLabel();
		Logger.log("ListItemsScreen.onResume 5 " + Utility.getTimeInReadableFormat(), 0);
		updateRecipeIcon();
		Logger.log("ListItemsScreen.onResume 6 " + Utility.getTimeInReadableFormat(), 0);
		
	    // A pending highlight takes priority over the saved scroll position; setAdapter's posted
	    // runnable scrolls to it instead.
	    if (listEntryItem == null)
        {
            Parcelable listState = this.getListStatus();
            if (listState != null)
            {
                getListView().onRestoreInstanceState(listState);
                Logger.log("ListItemsScreen.onResume 7 " + Utility.getTimeInReadableFormat(), 0);
            }
        }

		PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenLOI);
		Logger.log("ListItemsScreen.onResume 8 " + Utility.getTimeInReadableFormat(), 0);

		DefaultAdsType adsType = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenLOI, adStyle);

        if (adsType == DefaultAdsType.AdsTypeSmallBanner || adsType == DefaultAdsType.AdsTypeBigBanner)
        {
            // A banner is rebuilt only when adView is null. hideAds empties it in setEditMode and
            // on configuration changes.
            if (adView == null)
            {
                PDNAdGraphicalSizeType adSize = null;
                if (adsType == DefaultAdsType.AdsTypeSmallBanner)
                {
                    adSize = PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall;
                }
                else if (adsType == DefaultAdsType.AdsTypeBigBanner)
                {
                    adSize = PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge;
                }

                startBannerAds(getAdKeywordsFromItems(true), adSize);
                Logger.log("ListItemsScreen.onResume 9 " + Utility.getTimeInReadableFormat(), 0);
            }
        }
        // Cleared once back from item details, so text ads arriving later are no longer forwarded.
        this.openedListItem = null;

        if (adView != null)
        {
            adView.show();
        }
        
        // Restarts the 30-second refresh that onPause stopped.
        this.startUpdateTimer();
	}

	private void insertNewItems(ArrayList<ListItemObj> listArray)
	{
		// Each non-null item is assigned to the current list before it is inserted. A
		// NonGoldException is printed and the loop goes on with the next item.
		for (int i = 0; i < listArray.size(); i++)
		{
			ListItemObj listItem = listArray.get(i);
			if (listItem != null)
			{
				listItem.setListID(currentList.getID());
				try
				{
					DB2Dal.insertListItem(listItem, true);
				}
				catch (NonGoldException e)
				{
					e.printStackTrace();
				}

				// Non-subscribers also report each add as an ad signal.
				if (!SettingsDal.getIsSubscribedUser())
				{
					sendUserActionAddInList(ProductCatalogDal.findItemByID(listItem.getProductCatalogID()), listItem, null);
				}
			}
			// Fires once per element, null elements included, each time carrying the current list
			// id.
			ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(currentList.getID()), ListItemsScreen.this);
		}
	}

	private void setCurrentList()
	{
		try
		{
			// Failures while persisting are ignored, and the application event below fires either
			// way.
			DB2Dal.setCurrentList(currentList);
			SettingsDal.setCurrentListID(currentList.getID());
		}
		catch (Exception e)
		{
		}
		
		ShopperApplicationManager.FireApplicationManager(6109092300967300879L, 0, 0, null, ListItemsScreen.this);
	}

	private void setEmptyView()
	{
		// EmptyBucketLayout is shown whenever the adapter has no rows.
		getListView().setEmptyView(findViewById(R.id.EmptyBucketLayout));
	}

	public static ListItemsScreen getInstance()
	{
		return instance;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Logger.log("ListItemsScreen.onStart 1 " + Utility.getTimeInReadableFormat(), 0);
		// onStart runs before onResume, so totals and layout are drawn from data loaded by
		// onCreate or the last visit; onResume then rebuilds the rows.
		updateTotalPrices();
		Logger.log("ListItemsScreen.onStart 2 " + Utility.getTimeInReadableFormat(), 0);
		updateLayout();
		Logger.log("ListItemsScreen.onStart 3 " + Utility.getTimeInReadableFormat(), 0);
		// Resets the search entry flags that were set just before search opened.
		updateinListEntryFlags();
		Logger.log("ListItemsScreen.onStart 4 " + Utility.getTimeInReadableFormat(), 0);
		// Re-read on every start, so a change made in settings applies on return.
		setShowItemsCrossed();
		Logger.log("ListItemsScreen.onStart 5 " + Utility.getTimeInReadableFormat(), 0);
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
		FlurryAgent.onEvent("ENTER_CURRENT_LIST");

	}

	@Override
    protected void onPause()
	{
		super.onPause();
		isForeground = false;
		// The banner is hidden while paused; onResume shows it again.
		if (adView != null){
			adView.hide();
		}
		// Stops the periodic refresh while the screen is not in front.
		stopUpdateTimer();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy()
	{
		// Each cleanup step is wrapped, so a failure is logged without skipping the analytics
		// event and super.onDestroy.
		try
		{
			stopUpdateTimer();
		}
		catch (Exception e)
		{
			Logger.log("ERROR ListItemsScreen.onDestroy : " + e.getMessage(), 1);
		}

		try
		{
			cancelItemTargetedAdUnitInfoArrayServiceCall();
			// Pairs with the registerReceiver call in onCreate.
			destroyReceiver();
			// Fires the list update event with this list's id.
			sendUpdateListEvent();
		}
		catch (Exception e)
		{
			Logger.log("ERROR ListItemsScreen.onDestroy : " + e.getMessage(), 1);
		}
		Map<String,String> parameters = new HashMap<String,String>();
		// Reports how many times the screen turned to landscape during its life.
		parameters.put("Number Of Landscape Orientation", Integer.toString(numOfLandscapeScreen));
		FlurryAgent.onEvent ("LOI_SCREEN", parameters);
		super.onDestroy();
		// Cleared after super.onDestroy; getInstance returns null from here on.
		instance = null;
		this.hideProgressDialog();
	}

	private void setShowItemsCrossed()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Missing preference means true, so rows are crossed off by default.
		showCartCrossedOff = settings.getBoolean("showCardsCrossed", true);
	}

	private void updateinListEntryFlags()
	{
		inListEntry = false;
		inListEntryScanner = false;
		inListEntryVoice = false;
	}

	private void sendUpdateListEvent()
	{
		if (currentList != null)
		{
			ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(currentList.getID()), ListItemsScreen.this);
		}
	}

	private void syncListWithServer()
	{
		// Lists that isNewList reports as new are never synced here; the others only when
		// isTimeForSync says so.
		if (!currentList.isNewList())
		{
			if (currentList.isTimeForSync())
			{
				Synchronize.synchronizeList(currentList, false);
			}
		}
	}

	private void updateCartLabel()
	{
		// Badge from the checked count: 0 shows the empty cart icon and no number, 1 to 99 shows
		// the full icon and the count, and more than 99 shows the full icon and '+'. With 5
		// checked items the count view reads ' 5'.
		Button btnCart = (Button) findViewById(R.id.CartButton);
		int itemsInCart = 0;
		if (currentList != null)
		{
			itemsInCart = currentList.getCheckedItemsCount();
		}
		String sCount = Integer.toString(itemsInCart);
		Drawable d;
		if (itemsInCart == 0)
		{
			d = getResources().getDrawable(R.drawable.cart_empty);
			sCount = "";
		}
		else if (itemsInCart > 99)
		{
			d = getResources().getDrawable(R.drawable.cart_full);
			sCount = "+";
		}
		else
		{
			d = getResources().getDrawable(R.drawable.cart_full);
		}
		btnCart.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		btnCart.setText(getResources().getString(R.string.cartButton));
		((TextView) findViewById(R.id.ItemCount)).setText(" " + sCount);
	}

	private void updateRecipeIcon()
	{
		// The icon changes only when a last recipe URL is stored; this method never switches it
		// back.
		String lastRecipeUrl = SettingsDal.getLastRecipeUrl();
		if (lastRecipeUrl != null && lastRecipeUrl.length() > 0)
		{
			Button btnRecipe = (Button) findViewById(R.id.RecipesButton);
			Drawable d = getResources().getDrawable(R.drawable.selector_last_recipe);
			btnRecipe.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		}
	}

	private void RunAnimation()
	{
		// clearAnimation lets the scale restart even if a previous run is still playing.
		Animation a = AnimationUtils.loadAnimation(this, R.anim.scale);
		a.reset();
		TextView itemCount = (TextView) findViewById(R.id.ItemCount);
		itemCount.clearAnimation();
		itemCount.startAnimation(a);
	}

	private void getSortingDialog()
	{
		// Choices come from listPresentationWord, preselected with the list's last saved order
		// index. The confirmed index is saved with setItemsSortOrder and written straight to the
		// database. updateStateOrder then rereads the order from the list.
		String[] listPresentationWord = getResources().getStringArray(R.array.listPresentationWord);
		int initial = 0;
		if (this.currentList != null)
		{
			initial = this.currentList.getLastItemsInListOrder();
		}

		AlertDialog.Builder dlg = new AlertDialog.Builder(this).setSingleChoiceItems(listPresentationWord, initial, null).setCancelable(true).setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				ListView lv = ((AlertDialog) dialog).getListView();
				currentList.setItemsSortOrder(lv.getCheckedItemPosition());
				DB2Dal.updateListItemsSortDirect(currentList);
				boolean switchToEditMode = false;
				// Index 2 is the manual order, which updateLayout also reads from
				// getItemsSortOrder. Manual reordering happens in edit mode, so edit mode is
				// entered first and isManualSort is forced on.
				if (lv.getCheckedItemPosition() == 2)
				{
					if (!isInEditMode)
					{
						FlurryAgent.onEvent("SWITCH_TO_EDIT_MODE_LOI");
						switchToEditMode = true;
						selectAll = false;
						swipeActivated = false;
						setEditMode();
					}
					isManualSort = true;
				}
				try
				{
					dialog.dismiss();
				} catch (Exception e)
				{
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("Name", "PopupCrash");
					parameters.put("id", "56");
					parameters.put("Error", e.getLocalizedMessage());

					FlurryAgent.onEvent("CRASH_BACK_TRACE", parameters);
				}

				// When edit mode was just entered, setEditMode has already run updateLayout.
				if (!switchToEditMode)
				{
					updateLayout();
				}
				// Full rebuild after the choice: order, rows, adapter and a background sync.
				updateStateOrder();
				refreshDataSource();
				setAdapter();
				listAdapter.notifyDataSetChanged();
				refreshListAndAdsData();
			}

		});
		dlg.show();
	}

	private void setLabelText()
	{
		if (currentList != null)
		{
			Resources resources = getResources();
			TextView tv = (TextView) findViewById(R.id.TopTextInfo);
			// The header reads the name plus ' - n' unchecked items, or just the name when none
			// are left: a list named Weekly with 3 items left reads 'Weekly - 3'.
			String itemsLeftBought = (currentList.getUncheckedCnt() == 0 ? "" : " - " + String.valueOf(currentList.getUncheckedCnt()));
			float margin = 0;
			if (isInEditMode)
			{
				// Side margins, converted from dp to pixels, depend on the mode; edit mode uses
				// wider ones and select-all the widest.
				margin = selectAll ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topBarLayerMarginEditModeSelectAll, resources.getDisplayMetrics()) : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topBarLayerMarginEditMode, resources.getDisplayMetrics());
				tv.setText(getResources().getString(R.string.editList) + " " + currentList.getName() + itemsLeftBought);
			}
			else
			{
				margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topBarLayerMarginNonEditMode, resources.getDisplayMetrics());
				tv.setText(currentList.getName() + itemsLeftBought);
			}

			LinearLayout llListInfo = (LinearLayout) findViewById(R.id.llListInfo);
			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			vp.setMargins((int) margin, 0, (int) margin, 0);
			vp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vp.addRule(RelativeLayout.CENTER_VERTICAL);
			llListInfo.setLayoutParams(vp);

			ShopLocalStore store = currentList.getStore();

			if (store != null)
			{
				String storeText = "";
				// The default store shows a tap-to-set prompt. A real store shows its retailer
				// name, or its store name when the retailer name is empty.
				if (store.isDefaultStore())
				{
					storeText = getResources().getString(R.string.tapHereToSetStore);
				}
				else
				{
					storeText = store.getRetailerName();
					if (storeText == null || storeText.equals("") || storeText.length() == 0)
					{
						storeText = store.getStoreName();
					}
				}
				TextView tvStoreName = ((TextView) findViewById(R.id.StoreInfo));
				tvStoreName.setText(storeText);
				((TextView) findViewById(R.id.StoreInfo)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.StoreInfo)).setVisibility(View.VISIBLE);
			}

			if (tv != null)
			{
				tv.invalidate();
				tv.requestLayout();
			}
		}
	}

	private int numOfLandscapeScreen = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
        
		// The banner is torn down on every configuration change. Portrait starts ads again, while
		// landscape only counts the switch for the event sent from onDestroy.
		setLabelText();
		hideAds();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numOfLandscapeScreen++;
		} else { 
			startTargetedAds();
		}
	}

	private void hideAds() {
        PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenLOI);
        DefaultAdsType adsType = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenLOI, adStyle);

        // Only banner types hold a view here; text and native ads are left in place.
        if (adsType == DefaultAdsType.AdsTypeSmallBanner || adsType == DefaultAdsType.AdsTypeBigBanner){
			if (adView != null) {
				adView.hide();
				adView.cleanup();
				adView = null;
			}
        }
	}

	// Once laid out and ellipsized, cuts the text to maxLine lines and appends expandText
	public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText)
	{

		// The untrimmed text is stored in the tag once, on the first call.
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

				Layout layout = tv.getLayout();
				if (layout != null)
				{
					int lines = layout.getLineCount();
					if (lines > 0)
					{
						// Does nothing until the last laid-out line is actually ellipsized; the
						// listener stays registered and checks again on the next layout pass.
						if (layout.getEllipsisCount(lines - 1) <= 0)
						{
							return;
						}
					}
				}

				// Removed before the text changes, since setText triggers another layout pass.
				tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// A maxLine of 0 or less trims within the first line; otherwise the cut is made at
				// the end of line maxLine. Either way the ellipsized part and one more character
				// are dropped, then expandText is appended.
				if (maxLine <= 0)
				{
					int lineEndIndex = tv.getLayout().getLineEnd(0);
					String ellipsisText = (String) tv.getText().subSequence(tv.getLayout().getEllipsisStart(0), tv.getText().length());
					String text = tv.getText().subSequence(0, lineEndIndex - ellipsisText.length() - 1) + expandText;
					tv.setText(text);
				}
				else if (tv.getLineCount() >= maxLine)
				{
					int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
					String ellipsisText = (String) tv.getText().subSequence(tv.getLayout().getEllipsisStart(0), tv.getText().length());
					String text = tv.getText().subSequence(0, lineEndIndex - ellipsisText.length() - 1) + expandText;
					tv.setText(text);

				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Stops the spinner before the menu appears.
		mSwipeRefreshLayout.setRefreshing(false);
		populateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Ids that applyMenuChoice does not handle fall through to the default activity handling.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	public boolean applyMenuChoice(MenuItem item)
	{
		// The ids match those given in populateMenu; id 1 exists only for lists the user may edit.
		switch (item.getItemId())
		{
			case 4:
				FlurryAgent.onEvent("BACK_TO_HOME_SCRREN_FROM_OPTIONS_MENU_LOI");
				showHomeScreen();
				return true;
			case 0:
				FlurryAgent.onEvent("SETTINS_SCREEN_FROM_LOI_SCREEN");
				showSettingsScreen();
				return true;
			case 1:
				FlurryAgent.onEvent("SWITCH_TO_EDIT_MODE_LOI");
				setEditMode();
				return true;
			case 2:
				if (SettingsDal.getIsGrandfathered2OrPremiumCareUser())
				{
					FlurryAgent.onEvent("GET_SORT_DIALOG_EDIT_MODE_LOI");
					getSortingDialog();
				}
				else
				{
					String subscribedMsg = getResources().getString(R.string.listLOISortingSelectionPopup);
					openGoldMembershipPopup(subscribedMsg);
				}
				return true;
			case 3:
				FlurryAgent.onEvent("SYNC_LIST_FROM_OPTIONS_MENU_LOI");
				RefreshDialog refreshDlg = new RefreshDialog(this, currentList);
				refreshDlg.show();
				return true;
			case 5:
				FlurryAgent.onEvent("CCS_FROM_LOI_SCREEN");
				Intent ccsIntent = new Intent();
				ccsIntent.setClass(this, ContactSupportMockActivity.class);
				startActivity(ccsIntent);
				return true;
			case 6:
				FlurryAgent.onEvent("INFO_FROM_LOI_SCREEN");
				showInfo(getResources().getString(R.string.info_list_item_screen));
				return true;
		}
		return false;
	}

	private void setEditMode()
	{

		// Move-items mode is switched on even when already editing; the rest runs only on entering
		// edit mode.
		swipeDetector.setMoveItemsMode(true);
		if (isInEditMode)
			return;
		isInEditMode = true;
		checkedItems = new Vector<ListItemObj>();
		// Edit mode counts only list rows and must not show the hidden-items marker, so it is
		// taken off here; moveFromEditToNormalMode adds it back.
		removeHiddenItems();
		// Banners are removed during edit mode; moveFromEditToNormalMode starts ads again.
		hideAds();
		listAdapter.notifyDataSetChanged();
		updateLayout();
	}

	private void showSettingsScreen()
	{
		try
		{
			Intent i = new Intent();
			i.setClass(this, SettingsScreen.class);
			startActivity(i);
		}
		catch (Exception e)
		{
			Logger.log("ListItemsScreen.showSettingsScreen() error: " + e.getMessage(), 1);
		}
	}

	private void showHomeScreen(){
		try {
			Intent i = new Intent();
			i.setClass(this, HomeScreen.class);
			// Clear-top brings an existing home screen forward and closes the screens above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

    private void populateMenu(Menu menu) {
        
        // Each menu.add uses the same number for group, id and order; applyMenuChoice switches on
        // that id.
        menu.setQwertyMode(true);
        MenuItem mi;
        
        mi = menu.add(0, 0, 0, getResources().getString(R.string.menuItemSettings));
        mi.setAlphabeticShortcut('s');
        mi.setIcon(getResources().getDrawable(R.drawable.menu_settings));

        // Edit appears only for owned lists or unmanaged lists in shared state 4, the same rule
        // the edit button and move use.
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
    		// Popup for shares the sharing result lists as duplicates.
    		popupManager.duplicateShare(this);
    }

    private void showInfo(String title){
    		// Skipped while the activity is finishing or when the title is blank.
    		if (!this.isFinishing()){
    			if (title !=  null && title.trim().length() > 0){
    				  InfoPopupManager popupManager = new InfoPopupManager();
    				  popupManager.popupInit(this, 1, title);
    				  popupManager.popupShow();
    			}
    		}
    }

    private boolean isChecked(ListItemObj item){
    	  boolean isChecked = false;
    	  // Matches by name and list rather than by identity, so a selected item is still
    	  // recognised when the row holds a different object with the same name and list.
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
    	 try{
    	    TextView tvTotalPriceInList = (TextView)findViewById(R.id.priceInList);
   		TextView tvTotalPriceInCart = (TextView)findViewById(R.id.priceInCart);
   		tvTotalPriceInList.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   		tvTotalPriceInCart.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
   		// Totals as formatted strings: false asks for the list total, true for the cart total.
   		String listPrice = currentList.getTotalPriceText(false);
   		String cartPrice = currentList.getTotalPriceText(true);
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

    private boolean showPrices(){
    		// Decision order: non-premium users never see prices, and neither do manual sort or
    		// edit mode. After that, any nonzero list or cart total shows them, then any coupon. A
    		// premium list with total 0 and one coupon still shows prices.
    		if (!SettingsDal.getIsGrandfathered2OrPremiumCareUser()){
    			return false;
    		}
    		//If the List is Manually Sorted or in edit mode then do not show the Prices.
    		if(isManualSort || isInEditMode)
    			return false;

    		double totalPriceInList = currentList.getTotalPrice(false);
    		double totalPriceInCart = currentList.getTotalPrice(true);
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
    			  // lastModified is stored in seconds, hence the multiplication by 1000.
    			  Date d = new Date(currentList.getLastModified()*1000L);
    			  SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    			  long diff = new Date().getTime() - d.getTime();
    			  // Whole days elapsed, rounded down. 30 hours ago gives 1 (yesterday) and 23
    			  // hours ago gives 0 (today), whatever the calendar dates are.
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
       * Redraws the header, toolbars and price row for the current mode. It reads isInEditMode,
       * selectAll, checkedItems and the price settings, so call it after changing any of them.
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
   	  	
  		// Non-premium users see a purchase row that opens the membership popup.
  		LinearLayout premiumSubscriptionRow = (LinearLayout)findViewById(R.id.goldPurchaseRow);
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
  		boolean showPrice = showPrices();
 		
		final RelativeLayout.LayoutParams innerHeaderParamsWoPrices = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
	  if (!isInEditMode){
		  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		  // The typed-entry row can be turned off in preferences; it is on by default.
		  boolean isSearchEnabled = pref.getBoolean("listItemEntry", true);
		  if (isSearchEnabled){
			  searchFieldControl.setVisibility(View.VISIBLE);
		  }                           
		  else{
			  searchFieldControl.setVisibility(View.GONE);
		  }
		  editToolsLayout.setVisibility(View.GONE);
  		// In normal mode the price row shows only when showPrices allows it.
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
		  // isManualSort follows the saved sort order each time the edit layout is drawn.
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
			  editToolsLayout.setVisibility(View.GONE);
		  }
		  else{
			  editToolsLayout.setVisibility(View.VISIBLE);
		  }
		  
	  	LinearLayoutNonEdit.setVisibility(View.GONE);
   	  	
  			BackButton.setVisibility(View.GONE);
  			EditButton.setVisibility(View.GONE);
  			DoneButton.setVisibility(View.VISIBLE);
  			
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
   	  	   
   	  	// Delete shows its label plus the selection count in parentheses; with nothing selected
   	  	// every selection action is disabled. The null check covers edit mode entered from
   	  	// onCreate, where checkedItems is still null.
   	  	if (checkedItems!= null) {
			  if (checkedItems.size() > 0){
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
	  
 	  	// When opened from list info with sorting requested, the first edit layout shows the sort
 	  	// dialog. The flag is cleared first, so a layout triggered by the dialog does not open it
 	  	// again.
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
     	// Only the list sync runs here, on a new minimum-priority thread for each call, so the
     	// sync work stays off the main thread.
     	Runnable refreshRunnable = new Runnable() {
			public void run() {
				 if (currentList != null){
					  syncListWithServer();
				 }
			} 
         };
          
         Thread refreshThread = new Thread(refreshRunnable);
         refreshThread.setPriority(Thread.MIN_PRIORITY);
         refreshThread.start();
     }

    private void registerReceiver(){
    		// Every action added here needs a matching branch in ListUpdatedReceiver.onReceive; an
    		// action without one still stops the refresh spinner there.
    		IntentFilter intentFilter = new IntentFilter();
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
    		// This must be paired with destroyReceiver(); unregisterReceiver throws
    		// IllegalArgumentException for a receiver that is not registered, and a receiver left
    		// registered leaks the activity.
    		registerReceiver(listUpdateReceiver, intentFilter);
    }

    private void destroyReceiver(){
		unregisterReceiver(listUpdateReceiver);
    }

    private long getParentProductCatalogID(ListItemObj currentItem){
    		// get category id for current item
    		long categoryID = 0;
    		long itemCatalogID = currentItem.getProductCatalogID();
    		// Returns 0 when the catalog has no parent category for the item.
    		ProductCatalogItem catalogItem = ProductCatalogDal.getParentCategoryItem(itemCatalogID);
    		if (catalogItem != null) {
    			categoryID = catalogItem.getCatalogItemID();
    		}
    		return categoryID;
    }

 // events                
    private void setAllListeners(){
    	    ListView listView = getListView();
    	    // Lets buttons inside rows take focus and clicks separately from the row click.
    	    listView.setItemsCanFocus(true);
    	    listView.setOnItemClickListener(new OnItemClickListener());
    	    // The swipe detector watches every touch, and onItemClick asks it afterwards what
    	    // gesture happened.
    	    listView.setOnTouchListener(swipeDetector);
    	    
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
    	    
    	    RelativeLayout totalPriceRow = (RelativeLayout)findViewById(R.id.totalPriceLayout);
    	    totalPriceRow.setOnClickListener(totalPriceListener);

    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		  	boolean isSearchEnabled = pref.getBoolean("listItemEntry", true);
		  	if (isSearchEnabled){
		  		boolean isVoiceEnabled = true;
			    // Voice entry stays only when some installed activity handles speech recognition.
			    PackageManager pm = getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				        RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				if (activities.size() == 0 )
				{
				    isVoiceEnabled = false;
				}
		    	// check API Level
		        boolean isScannerEnabled = Build.VERSION.SDK_INT >= 5;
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
			      	innerHeaderParams.addRule(RelativeLayout.LEFT_OF, R.id.ScannerButton);
			      	SearchField.setLayoutParams(innerHeaderParams);
		      	}
		  	}
    }

    private void setButtonsText() {
 	  	Button tempButton = (Button)findViewById(R.id.AddBySearchButton);
   	  	tempButton.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
    }

	private void selectedItemsToCart() {
		// Each selected item is looked up by name in currentList, and that object is checked and
		// saved; names no longer in the list are skipped.
		for (ListItemObj item : checkedItems) {
			ListItemObj itemForCart = currentList.getItemByName(item.getName());
			if (itemForCart != null) {
				FlurryAgent.onEvent("MOVE_ITEM_TO_CART_EDIT_MODE_LOI");
				itemForCart.setChecked(true);
				isDirty = true;
				DB2Dal.checkListItem(itemForCart, itemForCart.getName());

				if (!SettingsDal.getIsSubscribedUser()) {
					final ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(itemForCart.getProductCatalogID());
					sendUserAction(catalogItem, itemForCart);
				}
			}
		}

		// showNormalMode runs before refreshDataSource, so addHiddenItems, which skips edit mode,
		// can put the hidden-items row back.
		showNormalMode();
		refreshDataSource();
		updateCartLabel();
		updateTotalPrices();
		listAdapter.notifyDataSetChanged();
	}

	private void showListDetailsScreen(boolean copyItems) {
		FlurryAgent.onEvent("MAKE_NEW_LIST");

		Intent intent = new Intent();
		intent.setClass(this, ListDetailsScreen.class);
		Bundle extras = new Bundle();
		if (copyItems) {
			// ListDetailsScreen reads the selection as an ArrayList.
			extras.putSerializable("checkedItems", new ArrayList<ListItemObj>(checkedItems));
			extras.putBoolean("copyItems", true);
		} else {
			// Without copying, the details screen gets the whole current list.
			extras.putSerializable("listObj", currentList);
		}
		intent.putExtras(extras);
		startActivity(intent);
	}

	private void openItemDetailsScreen(ListItemObj item) {
		// -199 is sent as the aisle id when there is no item; otherwise it is the item's parent
		// category, or 0 when it has none.
		long parentCategoryId = -199;
		if (item != null) {
			parentCategoryId = getParentProductCatalogID(item);
		}

		Intent intent = new Intent();
		intent.setClass(this, ItemDetailsScreen.class);
		Bundle extras = new Bundle();
		extras.putLong("listID", currentList.getID());
		extras.putSerializable("listItemObj", item);
		extras.putLong("selectedAisleID", parentCategoryId);

		intent.putExtras(extras);
		startActivity(intent);
		// Kept until onResume, so text ads arriving meanwhile are forwarded to the open details
		// screen.
		openedListItem = item;
	}

	private PDNTextAdUnitInfo getItemAdId(ListItemObj item) {
		if (textAds != null && currentList != null) {
			for (int i = 0; i < textAds.length; i++) {
				PDNTextAdUnitInfo ad = textAds[i];

				// Ad item ids are strings, so the catalog id is compared as its decimal text,
				// ignoring case; the first match wins.
				if (item != null
						&& Long.toString(item.getProductCatalogID())
								.equalsIgnoreCase(ad.getAdItemId())) {
					return ad;
				}
			}
		}

		return null;
	}

	private void saveItemsPositionInList() {
		// Uses the order the list view holds after dragging, not listItemsDataSource, and saves
		// each element's index as its user order; every element is cast to ListItemObj.
		Vector<? extends Object> curr = DynamicListItemsView.listOfObjects;
		for (int i = 0; i < curr.size(); i++) {
			ListItemObj itemObj = (ListItemObj) curr.get(i);
			itemObj.setAbsoluteItemUserOrder(i);
			DB2Dal.updateListItemDirect(itemObj, itemObj.getName());
		}
	}

	private void barcodeScannerRequested() {
		FlurryAgent.onEvent("GO_TO_SCANNER");
		mSwipeRefreshLayout.setRefreshing(false);
		inListEntryScanner = true;
		showSearchScreen();
	}

	private void moveFromEditToNormalMode() {
		FlurryAgent.onEvent("BACK_FROM_EDIT_MODE_LOI");

		startTargetedAds();

		// Positions are saved while isManualSort is still true; it is cleared just below.
		if (isManualSort) {
			saveItemsPositionInList();
		}

		if (listEditFromListInfo) {
			listEditFromListInfo = false;
		}

		isManualSort = false;
		swipeActivated = false;
		swipeDetector.setMoveItemsMode(false);

		showNormalMode();

		// The selection is dropped after showNormalMode, whose updateLayout no longer touches the
		// selection buttons outside edit mode.
		checkedItems = null;

		// Restores the hidden-items row that setEditMode took off.
		addHiddenItems();
		listAdapter.notifyDataSetChanged();
	}

	private void showInfoPopup(String title, String infoText){
		if (!isFinishing()) {
			InfoPopupManager infoPopup = new InfoPopupManager();
			// Popup style 15 carries both a title and a body text.
			infoPopup.popupInit(this, 15, title, infoText);
			infoPopup.popupShow();
		}
	}

	private void showTotalPopup(){
		if (!isFinishing()) {
			String totalPriceFull = currentList.getTotalPriceText(true);
			String totalWithoutCouponFull = currentList
					.getTotalWithoutCoupon();
			String totalSavingFull = currentList.getTotalSavings(true);

			String totalPriceLoyal = currentList.getTotalPriceText(false);
			String totalWithoutCouponLoyal = currentList
					.getTotalWithoutCoupon();
			String totalSavingLoyal = currentList.getTotalSavings(false);

			InfoPopupManager infoPopup = new InfoPopupManager();
			infoPopup.totalPopupInit(this, totalWithoutCouponFull,
					totalSavingFull, totalPriceFull, totalWithoutCouponLoyal,
					totalSavingLoyal, totalPriceLoyal);
			infoPopup.popupShow();
		}
	}

	private void showListScreenStraight(){
		try {
			Logger.log("HomeScreen.showListScreenStraight call", 0);
			Intent intent = new Intent();
			intent.setClass(this, ListScreen.class);

			// Opened with clear-top, new-task and the finishLOI extra, then this screen finishes
			// itself.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Bundle extras = new Bundle();
			extras.putBoolean("finishLOI", true);
			intent.putExtras(extras);

			startActivity(intent);
			finish();
		} catch (Exception ex) {
			Logger.log("HomeScreen.showListScreenStraight Exception" + ex.getMessage(), 1);
		}
	}

	private void showListScreen(){
		try {
			Bundle extras = new Bundle();
			extras.putBoolean("isFromEditListItemsScreen", true);
			// checkedItems must be set before this call; when it is null the exception is logged
			// and nothing opens. Request 204 brings the picked list id back to onActivityResult.
			extras.putInt("numberOfItems", checkedItems.size());
			extras.putInt("request_mode", editRequest);

			Intent intent = new Intent();
			intent.setClass(this, ListScreen.class);
			intent.putExtras(extras);
			startActivityForResult(intent, 204);
		} catch (Exception ex) {
			Logger.log("HomeScreen.showListScreen Exception" + ex.getMessage(), 1);
		}
	}

	@Override
	public void onBackPressed() {
		// A back press while the check-item popup is tracked only forgets that popup.
		if (checkItemPopup != null){
			checkItemPopup = null;
			return;
		}
		// Clears the list-info entry flags, so later layouts treat the screen as opened normally.
		if (sortFromListInfo)
			sortFromListInfo = false;
		if (listEditFromListInfo)
			listEditFromListInfo = false;
		// An open popup is dismissed first; otherwise back follows backListenerProcess.
		if (popup != null && popup.isShowing()) {
			try {
				popup.dismiss();
			} catch (Exception ex) {
				Map<String, String> errorParams = new HashMap<String, String>();
				errorParams.put("Name", "PopupCrash");
				errorParams.put("id", "57");

				errorParams.put("Error", ex.getLocalizedMessage());
				FlurryAgent.onEvent("CRASH_BACK_TRACE", errorParams);
			}
		} else {
			backListenerProcess();
		}
	}

	private void showShareListPopup() {
		InfoPopupManager infoPopup = new InfoPopupManager();
		infoPopup.initShareListPopup(this, currentList);
		infoPopup.setShareListPopupListener(shareListPopupListener);
		infoPopup.popupShow();
	}

	private void prepareForShare(int action) {
		// The checks run in order. A temporary account is sent to login first. A new list gets
		// dialog 5 and is queued through placeAddListIfNeeded, and a list in shared state 4 gets
		// dialog 10. Only after those checks do actions 20, 21 or 22 run.
		if (UserInfoDal.isTempAccount()) {
			showSelectionLoginScreen();
			return;
		}

		if (currentList.isNewList()) {
			showDialog(5);
			DB2Dal.placeAddListIfNeeded(currentList);
			return;
		}

		if (currentList.getSharedState() == 4) {
			showDialog(10);
			return;
		}

		switch (action) {
		case 20:
			showSharingScreen();
			break;
		case 21:
			showManageListDialog();
			break;
		case 22:
			emailClient();
			break;
		}
	}

	private void showManageListDialog() {
		final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.manage_list_dialog);

		final RadioGroup managedList = (RadioGroup) dialog
				.findViewById(R.id.radioManagedList);

		final RadioButton unManaged = (RadioButton) dialog
				.findViewById(R.id.unmanaged);
		RadioButton managed = (RadioButton) dialog.findViewById(R.id.managed);

		// set selected by default
		if (currentList.getIsManaged()) {
			unManaged.setChecked(false);
			managed.setChecked(true);
		} else {
			unManaged.setChecked(true);
			managed.setChecked(false);
		}

		final Button save = (Button) dialog.findViewById(R.id.right_button);
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int radioButtonId = managedList.getCheckedRadioButtonId();
				View radioButton = dialog.findViewById(radioButtonId);
				// The chosen button's index among the group's children decides: 0 is unmanaged, 1
				// is managed. The change is saved to the database after the dialog closes.
				int idx = managedList.indexOfChild(radioButton);

				if (idx == 0) {
					currentList.setManaged(false);
				} else if (idx == 1) {
					currentList.setManaged(true);

				}
				dialog.cancel();

				DB2Dal.updateListManaged(currentList);

			}
		});
		dialog.show();
	}

	public Object getItemForEmail(int position) {
		try {
			// Returns null for a position outside the rows, after logging.
			return listItemsDataSource.elementAt(position);
		} catch (Exception ex) {
			Logger.log("ListItemsScreen.getItem error " + ex.getMessage(), 1);
			return null;
		}
	}

	public Object getCartItemForEmail(int position) {
		Object object = null;
		try {
			object = cartList.elementAt(position);
		} catch (Exception ex) {
			Logger.log("ListItemsScreen.getCartItemForEmail error " + ex.getMessage(), 1);
		}
		return object;
	}

	public void emailClient() {
		String totalAmount = currentList.getTotalPriceText(false);
		String totalAmountCart = currentList.getTotalPriceText(true);
		String textOld = "List Items:";
		// Builds an HTML body from the visible rows: category names become headings and each item
		// becomes a line with quantity, bold name and note.
		for (int i = 0; i < listItemsDataSource.size(); i++) {

			Object obj = getItemForEmail(i);
			// Rows that are neither a category nor an item, such as the hidden-items marker, add
			// nothing.
			if (obj.getClass().equals(ProductCategory.class)) {

				ProductCategory cat = (ProductCategory) obj;
				if (cat != null) {
					textOld += "<br><br>" + cat.getCategoryName();
				}

			} else if (obj.getClass().equals(ListItemObj.class)) {

				ListItemObj item = (ListItemObj) obj;
				float qtyF = item.getQuantity();
				String qty = null;
				// Quantity formatting: 0 gives nothing, and a whole number drops its decimals, so
				// 3.0 becomes '3'. A fraction keeps its Float text, so 1.5 stays '1.5'. Non-empty
				// quantities get two spacing entities after them.
				if (qtyF == 0) {
					qty = "";
				} else {
					if (qtyF % 1 != 0) {
						// Float has a decimal part
						qty = Float.toString(qtyF);
					} else {
						int qtyI = (int) qtyF;
						qty = Integer.toString(qtyI);
					}
					qty += "&#160&#160";
				}

				String note = "";
				// Notes that are null, empty or only whitespace are left out.
				if ((item.getNote() != null) && (item.getNote() != "")
						&& (item.getNote().trim().length() > 0)) {
					note = "- " + item.getNote();
				}

				String textNew = "<br>&#9002 " + qty + "<b>"
						+ item.getName() + "</b> " + note;
				textOld += textNew;

			}
		}

		String totalTextOld = "<br><br>Total amount in list: <b>"
				+ totalAmount + "</b>";
		textOld += totalTextOld;

		String textOldCart = "";

		// Adding cart items
		for (int i = 0; i < cartList.size(); i++) {

			Object objCart = getCartItemForEmail(i);
			if (objCart.getClass().equals(ProductCategory.class)) {
				ProductCategory cat = (ProductCategory) objCart;
				if (cat != null) {
					textOldCart += "<br><br>" + cat.getCategoryName();
				}
			} else if (objCart instanceof String) {
				// The leading 'Cart header' string becomes the cart heading.
				textOldCart = "<br><br><br>Cart Items:<br>";
			} else if (objCart.getClass().equals(ListItemObj.class)) {
				ListItemObj item = (ListItemObj) objCart;
				float qtyF = item.getQuantity();
				String qty = null;
				if (qtyF == 0) {
					qty = "";
				} else {
					if (qtyF % 1 != 0) {
						// Float has a decimal part
						qty = Float.toString(qtyF);
					} else {
						int qtyI = (int) qtyF;
						qty = Integer.toString(qtyI);
					}
					qty += "&#160&#160";
				}
				String note = "";
				if ((item.getNote() != null) && (item.getNote() != "")
						&& (item.getNote().trim().length() > 0)) {
					note = "- " + item.getNote();
				}
				String textNew = "<br>&#9002 " + qty + "<b>"
						+ item.getName() + "</b> " + note;
				textOldCart += textNew;
			}
		}

		String totalTextOldCart = "<br><br>Total amount in cart: <b>"
				+ totalAmountCart + "</b>";
		textOldCart += totalTextOldCart;

		try {
			// Sent as plain text. Html.fromHtml turns the markup into a styled Spanned, and the
			// chooser lets the user pick an app. Any failure is ignored.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			String sub = currentList.getName();
			intent.putExtra(Intent.EXTRA_SUBJECT, sub);

			// Email text
			Spanned textSpanned = Html
					.fromHtml("<html><body>"
							+ textOld
							+ textOldCart + Utility.getEmailFooter()
							+ "</body></html>");

			intent.putExtra(Intent.EXTRA_TEXT, textSpanned);
			startActivity(Intent.createChooser(intent, ""));

			FlurryAgent.onEvent("ENTER_CCS_EMAIL");
		} catch (Exception e) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Store picker result. A nonzero id different from the current store is saved to the list,
		// and the list is reloaded so its store is current. The rows are then rebuilt.
		if (requestCode == 202) {

			if (resultCode == RESULT_OK) {
				long storeId = data.getLongExtra("storeId", 0);

				if (storeId != 0 && storeId != currentList.getStore().getId()) {
					FlurryAgent.onEvent("SET_STORE_TO_LIST");
					DB2Dal.setStoreToList(currentList.getID(), storeId);

					ListObj list = DB2Dal
							.getListByID(currentList.getID());

					if (list != null) {

						currentList = list;
						setLabelText();
						hRefresh.sendEmptyMessage(99);
					}
				}
			}
		} else if (requestCode == 203) {
			if (resultCode == RESULT_OK) {
				// Sharing result: the message is posted to the main layout's queue rather than
				// shown inline. Duplicate shares get their own popup.
				final SharingResult result = (SharingResult) data.getSerializableExtra("sharingResult");
				if (result != null) {
					if(result.getDuplicateShares().hasElements()){
						findViewById(R.id.mainLayout).post(new Runnable() {
							@Override
							public void run() {
								showDuplicateShares();
							}
						});
					} else {
						findViewById(R.id.mainLayout).post(new Runnable() {
							@Override
							public void run() {
								showInfo(result.generateDisplayMessage(ListItemsScreen.this));
							}
						});
					}
				}
			}
		} else if (requestCode == 20001) {
			// The camera has closed, so stop listening for its add-to-list results.
			if (this.cameraResultManager != null) {
				this.cameraResultManager.stop();
			}
		}else if (requestCode == 204) {
			
			// A nonzero list id from ListScreen runs the pending copy or move.
			if (resultCode == RESULT_OK){
				long listId = data.getLongExtra("listId", 0);
				if(listId != 0){
					if(listEditFromListInfo){
						listEditFromListInfo = false;
					}
					moveItemsToList(listId);
				}
			}
		} else if (requestCode == 207){
			// Request 207 returning OK opens the scanner search.
			if (resultCode == RESULT_OK) {
				barcodeScannerRequested();
			}
		}
	}

	private void backListenerProcess() {
		// Back leaves edit mode first. Otherwise it goes to the lists screen when the screen was
		// opened from home, and finishes in any other case.
		if (this.isInEditMode) {
			moveFromEditToNormalMode();
		} else if (isFromHomeScreen) {
			FlurryAgent.onEvent("BACK_TO_LOL_SCREEN");
			Logger.log("HomeScreen.backListenerProcess() call. Call LOL screen", 0);
			showListScreenStraight();
		} else {
			Logger.log("HomeScreen.backListenerProcess() call. Finish LOI screen", 0);
			ListItemsScreen.this.finish();
		}
	}

	private void moveItemsToList(long listId) {
		// A copy returns to normal mode right away; a move does that later inside deleteSelected.
		if (editRequest != 205) {
			showNormalMode();
			refreshDataSource();
			updateTotalPrices();
			updateLayout();
			listAdapter.notifyDataSetChanged();
		}

		// An unknown target list shows the no-current-list popup and moves nothing.
		ListObj anotherList = DB2Dal.getListByID(listId);

		if (anotherList == null) {
			showInfoNoCurrentList();
		} else {
			FlurryAgent.onEvent("MOVE_ITEMS_INTO_LIST");

			for (int i = 0; i < checkedItems.size(); i++) {
				ListItemObj oldItem = checkedItems.elementAt(i);
				ListItemObj newItem = anotherList.getItemByName(oldItem
						.getName());
				if (newItem != null) {
					float quantity = 0;
					// Merged quantity when the target already has an item of that name, where 0
					// means unset. Both 0 gives 2; old 0 and target 3 gives 4; old 2 and target 0
					// gives 3. Otherwise the two are summed, so 2 and 3 give 5.
					if (oldItem.getQuantity() == 0
							&& newItem.getQuantity() == 0) {
						quantity = 2;
					} else if (oldItem.getQuantity() == 0) {
						quantity = newItem.getQuantity() + 1;
					} else if (newItem.getQuantity() == 0) {
						quantity = oldItem.getQuantity() + 1;
					} else {
						quantity = newItem.getQuantity()
								+ oldItem.getQuantity();
					}

					// The source item's coupon replaces the target item's coupon.
					newItem.setCouponExpiration(oldItem.getCouponExpiration());
					newItem.setCouponID(oldItem.getCouponID());
					newItem.setCouponSourceID(oldItem.getCouponSourceID());
					newItem.setCouponType(oldItem.getCouponType());
					newItem.setCouponValue(oldItem.getCouponValue());

					final ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(oldItem.getProductCatalogID());
					String upc = "";
					String brandName = "";
					String unitOfMeasure = "";
					if (catalogItem != null) {
						upc = catalogItem.getUpc();
						brandName = catalogItem.getBrandName();
						unitOfMeasure = catalogItem.getUnitOfMeasure();
					}

					newItem.setUPC(upc);
					newItem.setBrandName(brandName);

					// Price and taxes come from the target list's store. When both lists use the
					// same store, the source item's price and taxes are kept instead.
					double oldPriceBase = anotherList.getStore().getItemPrice(
							newItem.getProductCatalogID());
					boolean[] oldPriceTaxes = anotherList.getStore()
							.getItemTaxes(newItem.getProductCatalogID());

					if (currentList.getStore().getId() == anotherList
							.getStore().getId()) {
						oldPriceBase = currentList.getStore().getItemPrice(
								oldItem.getProductCatalogID());
						oldPriceTaxes = currentList.getStore().getItemTaxes(
								oldItem.getProductCatalogID());
					}

					DB2Dal.updateListItem(newItem, newItem.getName(),
							getParentProductCatalogID(newItem),
							oldItem.getNote(), quantity, oldPriceBase, upc,
							oldPriceTaxes, brandName, unitOfMeasure);

					if (!SettingsDal.getIsSubscribedUser()) {
						sendUserActionAddInList(catalogItem, newItem, anotherList);
					}
				} else {
					// No item of that name in the target, so a new one is built from the old
					// item's fields and inserted.
					ListItemObj listItemObj = new ListItemObj();
					listItemObj.setName(oldItem.getName());
					listItemObj.setQuantity(oldItem.getQuantity());
					listItemObj.setNote(oldItem.getNote());
					listItemObj.setUPC(oldItem.getUPC());
					listItemObj
							.setCouponExpiration(oldItem.getCouponExpiration());
					listItemObj.setCouponID(oldItem.getCouponID());
					listItemObj.setCouponSourceID(oldItem.getCouponSourceID());
					listItemObj.setCouponType(oldItem.getCouponType());
					listItemObj.setCouponValue(oldItem.getCouponValue());
					listItemObj.setListID(listId);
					listItemObj.setBrandName(oldItem.getBrandName());

					try {
						DB2Dal.insertListItem(listItemObj, true);
					} catch (NonGoldException e) {
						e.printStackTrace();
					}

					if (!SettingsDal.getIsSubscribedUser()) {
						final ProductCatalogItem catalogItem1 = ProductCatalogDal.findItemByID(oldItem.getProductCatalogID());
						sendUserActionAddInList(catalogItem1, listItemObj, anotherList);
					}
				}

				// Fires the update event for the target list once per item.
				ShopperApplicationManager.FireApplicationManager(
						445123066755120223L,
						0, 0, new Long(
								anotherList.getID()), this);
			}
			// A move deletes the originals from this list only after every copy is made, then
			// clears the request.
			if (editRequest == 205) {
				deleteSelected();
				editRequest = 0;
			}
		}
	}

    /**
	 * Sends the "add to list" user action signal
	 * @param productCatalogItem
	 * @param listItem
	 * @param list
	 */
	private void sendUserActionAddInList(ProductCatalogItem productCatalogItem, ListItemObj listItem, ListObj list) {
		// Empty strings are reported as null. The store comes from the given list, or from
		// currentList when list is null.
		String itemName = null;
		String[] pathArray = new String[0]; 
		if (listItem != null){
			itemName = listItem.getName();
			pathArray = listItem.getStructurePath();
		}
		String barcode = null;
		String brandName = null;
		if (productCatalogItem != null){
			barcode = productCatalogItem.getUpc();
			if (barcode == null || barcode.isEmpty())
				barcode = null;			
			brandName = productCatalogItem.getBrandName();
			if (brandName == null || brandName.isEmpty())
				brandName = null;
		}	
		String storeName = null;// (the default shop is not reported)
		String storeAddress = null;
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
		// Activity.showDialog calls this only the first time an id is shown and reuses the same
		// Dialog afterward, so the text set here stays fixed. Unknown ids return null.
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
		
		// The left button is No and the right one is Yes; only Yes changes data.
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

        // Collects the checked items among all adapter rows, which include the cart outside edit
        // mode. They are unchecked in one database call, then message 99 rebuilds the rows.
        for (int i = 0; i < listAdapter.getCount(); i++){
        		if(listAdapter.getItemViewType(i) == 1){
        			if (((ListItemObj)(listAdapter.getItem(i))).getChecked()){
        				itemList.add((ListItemObj)listAdapter.getItem(i));
        			}
        		}
         }
        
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
		Vector removeItems = cartList;
					
		// Only ListItemObj rows of the cart are removed; header strings and categories are
		// skipped.
		for(int i = 0; i < removeItems.size(); i++)
		{	
			if(removeItems.elementAt(i).getClass().equals(ListItemObj.class))
				itemListToDelete.add((ListItemObj)removeItems.elementAt(i));
		}
		
		// preserve details of the removed items
		for(ListItemObj l : itemListToDelete){
			// Item details are preserved before removal, but only for items whose name matches a
			// catalog item.
			if (l == null) continue;
			ProductCatalogItem pci = ProductCatalogDal.findItemByItemName( l.getName() );
			if ( pci == null ) continue;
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
	 * Offers the actions onContextItemSelected handles (0 check/uncheck, 1 details, 2 delete) for an
	 * item row; header rows get no menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Object row = listAdapter.getItem(((AdapterContextMenuInfo) menuInfo).position);
		if (row != null && row.getClass().equals(ListItemObj.class)) {
			menu.setHeaderTitle(((ListItemObj) row).getName());
			menu.add(0, 0, 0, getResources().getString(((ListItemObj) row).getChecked() ? R.string.menuUncheckItem : R.string.menuCheckItem));
			menu.add(0, 1, 1, getResources().getString(R.string.menuShowItemDetails));
			menu.add(0, 2, 2, getResources().getString(R.string.menuDeleteItem));
		}
	}

	/**
	 * Handles the selected context menu action for a list item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item){
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		int id = item.getItemId();
		
		// Only item rows act. Menu id 3 selects just this item and starts a move, under the same
		// ownership rule as the move button.
		if(listAdapter.getItem(info.position).getClass().equals(ListItemObj.class))
		{
			ListItemObj currentItem = (ListItemObj)listAdapter.getItem(info.position);
			if(currentItem == null)
				return true;
			
			if(id == 0) // checked
			{				
				if (currentItem.getChecked()){
					checkItem(info.position,false);
				}
				else{
					checkItem(info.position, true);
				}
				
				// The toggled row is taken out of its section, then the rows are rebuilt so it
				// appears in the cart or back in the list.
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
				if (currentList.isOwnedList() || (currentList.getSharedState() == 4 && !currentList.getIsManaged())){
					try
					{
						FlurryAgent.onEvent("MOVE_ITEM_EDIT_MODE_LOI");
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
		// A single OK button closes it; the left button is hidden.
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
		// Same as getDialog, except that OK also finishes the screen.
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
	    	// Yes clears the list-info flag so the screen behaves as if opened normally, then
	    	// deletes the selection.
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
		// Only item rows count. In edit mode the adapter serves list rows only, so cart items are
		// never selected.
		if (checkedItems == null)
			checkedItems = new Vector<ListItemObj>();
		checkedItems.clear();
		for (int i = 0; i < listAdapter.getCount(); i++){
    		if(listAdapter.getItemViewType(i) == 1){
    				if (listAdapter.getItem(i) != null){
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
		// Maps the saved order to currentOrder: 0 gives aisle (3), 1 alphabetical (2), 2 manual
		// (0) and 3 last modified (4). Other values leave currentOrder as it was, and a missing
		// list counts as 0.
		int orderMode = currentList != null ? currentList.getLastItemsInListOrder() : 0;
		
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
		// updateLayout reads both flags, so they change first.
		updateLayout();
	}

	/**
	 * Deletes all selected items
	 */
	private boolean deleteSelected()
	{
		// Returns false only when there is no current list; an empty selection returns true and
		// changes nothing.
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
		startActivityForResult(intent, 1);
	}

	/**
	 * Scroll to the cart section of the list
	 */
	private void scrollToCart(){

		// The first cart row sits at index listItemsDataSource.size(), so selecting it brings the
		// cart header to the top. With 12 list rows the header is row 12.
		int size = listItemsDataSource.size();
		// The scroll origin is saved only while the cart is still below the first visible row.
		if(size > getListView().getFirstVisiblePosition())
		{
			lastListPosition = getListView().getFirstVisiblePosition();
			View cc = getListView().getChildAt(0);
			if (cc != null)
				top = cc.getTop();
		}
		getListView().setSelectionFromTop(size, 0);
	
	}

	/** 
	 * Shows recipes menu
	 */
	private void showRecipesScreen() {
		
		FlurryAgent.onEvent("GO_TO_RECIPES_SCREEN");
		String lastRecipeUrl = SettingsDal.getLastRecipeUrl();
		// isLastRecipe is always sent as true; hasLastRecipeUrl tells whether a URL is stored.
		boolean hasLastRecipe = true;
		if(lastRecipeUrl == null || lastRecipeUrl.length() <=0)
			hasLastRecipe = false;
		
		try{
			Intent intent = new Intent();
	        intent.setClass(ListItemsScreen.this, RecipesScreen.class);
	        Bundle bundle = new Bundle();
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
	        // The list id goes in as a Serializable Long, and the result comes back as request
	        // 203.
	        bundle.putSerializable("selectedList", currentList.getID());
	        intent.putExtras(bundle);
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
			// From a category header, collects the distinct root aisles of the list in displayed
			// order for reordering. A category with a root id is replaced by its root catalog
			// item, so two subcategories under one root add that root once.
			Vector<ListItemObj> hiddenItems = checkForHiddenItems();    	
	    	ShopLocalStore shop = currentList.getStore();
	    	Vector listItemsOrdered = currentList.getAisleOrderFromCompleteList(shop,hiddenItems);
	    	ArrayList<Integer> addedAisles = new ArrayList<Integer>();
	    	for (int i = 0; i < listItemsOrdered.size(); i++){
	    		if(listItemsOrdered.elementAt(i).getClass().equals(ProductCategory.class)){
	    			ProductCategory pc = (ProductCategory)listItemsOrdered.elementAt(i);
	    			if(pc.getRootCategoryID() != 0){
	    				ProductCatalogItem pci = ProductCatalogDal.findItemByID(pc.getRootCategoryID());
	    				pc = new ProductCategory(pci.getCatalogItemID(),pci.getParentCatalogItemID(),null,pci.getItemName(),"");
	    			}
	    			// The category id narrowed to int is the key for skipping repeats.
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
		
		// Scanner entry is premium-only. Non-premium users get the popup, and
		// goldMembershipPopupCancelled clears the scanner flag.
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
			// A list without a store uses the default shop, created if needed.
			long storeID = currentList.getStore() != null ? currentList.getStore().getId() : ShopDal.getDefaultShopWithCreation().getId();
			bundle.putLong("storeID", storeID );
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

	@Override
	protected void goldMembershipPopupCancelled() {
		// Clears the scanner flag, so the next search is not treated as scanner entry.
		inListEntryScanner = false;
	}

	private class MyAnimationListener implements Animation.AnimationListener {

		private int position = 0;

		public MyAnimationListener(int position) {
			this.position = position;
		}

		public void onAnimationEnd(Animation animation) {
			// The row is removed before the flag is reset and the adapter is rebuilt, so the
			// rebuild never sees the old row.
            // The row is removed only once its animation ends. animationStarted is cleared here,
            // which lets the next check tap through.
			listAdapter.remove(position);
			animationStarted = false;
			hRefresh.sendEmptyMessage(99);
			setAdapter();
			listAdapter.notifyDataSetChanged();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	private void showSnap2AddScreen() {

		// Snap2Add is premium-only; other users get the membership popup.
		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			reallyShowSnap2AddScreen();
		} else {
			String text = getResources().getString(
					R.string.automaticallyAddSnap2AddPopup);
			openGoldMembershipPopup(text);
		}
	}

	private void reallyShowSnap2AddScreen() {
		try {
			// Button labels use the current list read from the database, not currentList.
			ListObj lis = DB2Dal.getCurrentList();
			Bundle bundle = new Bundle();

			PDNButton middleCameraBtn = new PDNButton();
			middleCameraBtn.setTextLine1(lis.getName());
			middleCameraBtn.setTextLine1Color(Color.WHITE);
			bundle.putSerializable("middle_camera_button",
					middleCameraBtn);

			PDNButton rightCameraBtn = new PDNButton();
			rightCameraBtn.setImageId(R.drawable.selector_search_scan);
			bundle.putSerializable("right_camera_button",
					rightCameraBtn);

			PDNButton middleTitleBtn = new PDNButton();
			middleTitleBtn.setTextLine1(lis.getName());
			middleTitleBtn.setTextLine1Color(Color.BLACK);
			bundle.putSerializable("middle_title_button",
					middleTitleBtn);

			Intent i = new Intent();
			i.setClass(this, PDNCameraActivity.class);
			i.putExtras(bundle);
			// The camera runs as request 20001; onActivityResult stops cameraResultManager when it
			// returns.
			startActivityForResult(i, 20001);

			PDNCameraListener listener = new PDNCameraListener() {

				@Override
				public void onAddToList(PDNAddToListInfo addToListInfo) {
					// Products recognised by the camera are added to the list; non-subscribers who
					// still need the notice also get the membership popup.
					if (addToListInfo != null) {
						DB2Dal.addItemToList(addToListInfo);

						if((!SettingsDal.getIsSubscribedUser()) && SettingsDal.isGoldMembershipInfoNeed()){
							String text = getResources().getString(
									R.string.goldMemebshipItemPhotoS2AText);
							openGoldMembershipPopup(text);
						}
					}
				}

				@Override
				public void onButtonClicked(ButtonType buttonType) {
					switch (buttonType) {
					case MIDDLE_CAMERA_BUTTON:
						finishActivity(20001);
						break;
					// The right button closes the camera and opens scanner search.
					case RIGHT_CAMERA_BUTTON:
						finishActivity(20001);
						inListEntryScanner = true;
						showSearchScreen();
						break;
					case MIDDLE_TITLE_BUTTON:
						finishActivity(20001);
						break;
					default:
						break;
					}
				}

			};
			cameraResultManager = new PDNCameraResultManager(this, listener);
			cameraResultManager.start();

		} catch (Exception ex) {
			Logger.log("ListItemsScreen.showSnap2AddScreen Exception"
					+ ex.getMessage(), 1);
		}
	}

	private void showFavoritesScreen() {

		if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
			reallyShowFavoritesScreen();
		} else {
			String text = getResources().getString(R.string.favoriteItemsPopup);
			openGoldMembershipPopup(text);
		}
	}

	private void reallyShowFavoritesScreen() {
		try {
			FlurryAgent.onEvent("GO_TO_FAVORITES_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, FavoriteScreen.class);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromListItemsScreen", true);
			intent.putExtras(bundle);
			
			startActivity(intent);
		} catch (Exception ex) {
			Logger.log("SearchScreen.showRemindersScreen Exception" + ex.getMessage(), 1);
		}
	}

	private void showSelectionLoginScreen() {
		try {
			FlurryAgent.onEvent("LOGIN_BEFORE_SHARE_LIST");
			Intent intent = new Intent();
			intent.putExtra("GoToLogin", true);
			intent.setClass(this, LoginSelectionScreen.class);

			startActivity(intent);
		} catch (Exception ex) {
			Logger.log("Shopper.showRegisterScreen Exception"
					+ ex.getMessage(), 1);
		}
	}

	private void refreshDataSource() {

		// Makes sure every item has a catalog entry before ordering, since ordering and row
		// binding look items up in the catalog.
		Vector listItems = currentList.getListItems();

		if (listItems == null) {
			return;
		}

		for (int i = 0; i < listItems.size(); i++) {
			ListItemObj listItem = (ListItemObj) listItems.elementAt(i);
			if (listItem == null) {
				continue;
			}
			ProductCatalogItem p = ProductCatalogDal.findItemByID(listItem
					.getProductCatalogID());

			if (p == null) {

				// A missing entry is built from the item's own name, price, UPC, note, brand and
				// unit, with -199 in its two numeric id fields.
				p = new ProductCatalogItem(
						false,
						listItem.getName(),
						-199L,
						listItem.getPrice(),
						listItem.getUPC(),
						listItem.getNote(),
						listItem.getBrandName(),
						-199,
						listItem.getUnitOfMeasure());

				// An item with catalog id 0 gets the new entry's id written back to it; any other
				// id gets an entry inserted under that same id.
				if (listItem.getProductCatalogID() == 0){
					ProductCatalogDal.insertProductCatalogItem(p);
					listItem.setProductCatalogID(p.getCatalogItemID());
					DB2Dal.updateListItemDirect(listItem, listItem.getName());
				}
				else{
					ProductCatalogDal.insertProductCatalogItem(p, listItem.getProductCatalogID());
				}
			}
		}

		refreshItemsOrder();

	}

	private Vector getDataSourceAisleCart(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return new Vector();
		}

		ShopLocalStore str = currentList.getStore();
		return currentList.getAisleOrderFromCart(str, listItemsForStr);

	}

	/**
	 * Rebuilds listItemsDataSource and cartList. listItemsDataSource holds ProductCategory
	 * headers, ListItemObj items and at most one trailing String marker. getItemViewType derives
	 * each row type from the element's class, so only these kinds may go into it.
	 */
	private void refreshItemsOrder() {

		Vector<ListItemObj> listItemsForStr = checkForHiddenItems();

		// 2 = alphabetical, 3 = aisle, 0 = manual, 4 = last modified
		if (currentOrder == 2) {
			setDataSourceAlphabetical(listItemsForStr);
		} else if (currentOrder == 3) {
			setDataSourceAisle(listItemsForStr);
		} else if (currentOrder == 0) {
			setDataSourceManual(listItemsForStr);
		} else if (currentOrder == 4) {
			setDataLastModified(listItemsForStr);
		}

		int addCartItemsInOrder = currentList.getCartItemsOrganisation();

		// 0 = cart in aisle order, 1 = cart alphabetically
		if (addCartItemsInOrder == 0) {

			Vector cartListAisle = getDataSourceAisleCart(listItemsForStr);
			// An empty cart with no hidden checked items leaves cartList empty, so no cart header
			// shows. Otherwise the header string goes first and the hidden marker last. The 'Cart
			// header' text must equal the string getItemViewType compares with.
			if (cartListAisle.size() == 0 && numOfHiddenItemsCart == 0) {
				cartList.clear();
			} else {

				this.cartList = cartListAisle;
				cartList.add(0, "Cart header");

				if (numOfHiddenItemsCart > 0) {
					cartList.add("Cart hidden items");
				}
			}

		} else if (addCartItemsInOrder == 1) {

			Vector cartListAlpha = currentList
					.getAlphaOrderCart(listItemsForStr);

			if (cartListAlpha.size() == 0 && numOfHiddenItemsCart == 0) {
				cartList.clear();
			} else {
				this.cartList = cartListAlpha;
				cartList.add(0, "Cart header");

				if (numOfHiddenItemsCart > 0) {
					cartList.add("Cart hidden items");
				}
			}
		}

	}

	private void setDataSourceAisle(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return;
		}

		ShopLocalStore str = currentList.getStore();
		// Each ordering setter replaces listItemsDataSource with a new vector from currentList,
		// then appends the hidden marker when needed.
		this.listItemsDataSource = currentList.getAisleOrderFromList(str,
				listItemsForStr);
		addHiddenItems();
	}

	private void setDataSourceAlphabetical(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return;
		}

		this.listItemsDataSource = currentList.getAlphaOrderList(listItemsForStr);
		addHiddenItems();
	}

	private void setDataSourceManual(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return;
		}

		this.listItemsDataSource = currentList.getManualOrder(listItemsForStr);
		addHiddenItems();

	}

	private void addHiddenItems() {

		// Append the hidden items row unless one is already at the end
		if (numOfHiddenItems > 0 && !isInEditMode) {
			if (this.listItemsDataSource != null) {
				if (this.listItemsDataSource.size() > 0) {
					Object last = this.listItemsDataSource
							.elementAt(this.listItemsDataSource.size() - 1);
					if ((last instanceof String)) {
						return;
					}
				}
			}

			// Uses the counts from the latest checkForHiddenItems; edit mode never gets the
			// marker.
			this.listItemsDataSource.add("Hidden items");
		}


	}

	private void removeHiddenItems() {

		// Removes a trailing String row; the only String put into listItemsDataSource is the
		// hidden-items marker.
		if (this.listItemsDataSource.isEmpty() == false) {
			if ((this.listItemsDataSource
					.elementAt(this.listItemsDataSource.size() - 1) instanceof String)) {
				this.listItemsDataSource
						.remove(this.listItemsDataSource.size() - 1);
			}
		}
	}

	private Vector<ProductCatalogItemOrder> getListOfOrder() {

		// Without a store, an empty order list comes back and no aisle counts as invisible.
		if (currentList == null || currentList.getStore() == null) {
			return new Vector<ProductCatalogItemOrder>();
		}

		return ProductCatalogOrderDal
				.getProductCatalogOrdersWithAllItems(currentList.getStore().getId());
	}

	private Vector<ListItemObj> checkForHiddenItems() {

		Vector<ListItemObj> cloneItemsFromList = new Vector<ListItemObj>();
		// Works on a clone, so hidden items leave the copy and not the list itself.
		cloneItemsFromList = (Vector<ListItemObj>) currentList.getListItems()
				.clone();

		Vector<ProductCatalogItemOrder> listWithOrder = getListOfOrder();

		Vector<ListItemObj> hiddenItems = new Vector<ListItemObj>();
		numOfHiddenItems = 0;
		numOfHiddenItemsCart = 0;
		int cloneItemsFromListSize = cloneItemsFromList.size();
		for (int j = 0; j < cloneItemsFromListSize; j++) {

			if (!(cloneItemsFromList.elementAt(j) instanceof ListItemObj)) {
				continue;
			}

			ListItemObj item = cloneItemsFromList.elementAt(j);

			ProductCatalogItem pc = ProductCatalogDal.findItemByID(item
					.getProductCatalogID());
			// Section items are never hidden.
			if (pc.getIsSection()) {
				// SKIP THIS do not check
				continue;
			}

			ProductCatalogItem fp = ProductCatalogDal
					.getRootAisleForCatalogID(pc);
			// Items without a root aisle stay visible.
			if (fp == null)
				continue;

			for (ProductCatalogItemOrder pco : listWithOrder) {
				if (pco == null) {
					continue;
				}
				if (pco.getCatalogItemID() == fp.getCatalogItemID()) {
					// An item is hidden when its root aisle is marked invisible for the store.
					// Checked items count toward the cart marker and unchecked ones toward the
					// list marker.
					if (pco.getIsInvisible()) {
						if (item.IsChecked) {
							numOfHiddenItemsCart++;
						} else {
							numOfHiddenItems++;
						}
						hiddenItems.add(item);
					}

				}
			}

		}


		if (hiddenItems.size() > 0) {
			for (ListItemObj toRemove : hiddenItems) {
				cloneItemsFromList.remove(toRemove);
			}
		}

		return cloneItemsFromList;
	}

	private void setDataLastModified(Vector<ListItemObj> listItemsForStr) {

		if (currentList == null) {
			return;
		}

		this.listItemsDataSource = currentList
				.getLastModifiedOfflineOrder(listItemsForStr);
		addHiddenItems();

	}

	private void setAdapter() {

		DynamicListItemsView lv = (DynamicListItemsView) getListView();

		// The adapter is created once and reused; later calls only hand the new rows over.
		if (listAdapter == null) {

			listAdapter = new ListItemsAdapter(this,
					R.layout.list_item_row);
			lv.setAdapter(listAdapter);

			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		if (this.isForeground) {
			lv.setListOfObjects(this.listItemsDataSource);
		}
		registerForContextMenu(getListView());

		// Posted so the scroll runs after the list view has laid out the new rows. The highlighted
		// item is found with equals among item rows; when it is not found, position 0 is selected.
		getListView().post(new Runnable() {
			@Override
			public void run() {
				if (listEntryItem != null) {

					int position = 0;
					for (int i = 0; i < listItemsDataSource.size(); i++) {
						if (listItemsDataSource.elementAt(i).getClass().equals(ListItemObj.class)) {
							if (listItemsDataSource.elementAt(i).equals(listEntryItem)) {
								position = i;
								break;
							}
						}
					}
					listEntryItem = null;

					// Remember the offset of the first visible row
					View v = getListView().getChildAt(0);
					if (v != null) {
						top = v.getTop();
					}

					getListView().setSelection(position);
				}
			}
		});
	}

	private boolean isShowGuidingStarsEnable(){
		boolean enable = SettingsDal.getIsShowGuidingStarsEnable();
		return (enable);
	}

	private PDNAdUnit adUnitInfoForItem(ProductCatalogItem catalogItem) {

		// Matches a unit's targeted item id against the catalog id as decimal text; the first
		// match wins.
		for(int i=0; i<targetedAds.size(); i++) {
			PDNAdUnit adUnit = targetedAds.get(i);
			if(adUnit.getTargetedItemID().equals(Long.toString(catalogItem.getCatalogItemID()))) {
				return adUnit;
			}
		}

		return null;
	}

	private AdUnitInfo getItemTargetAdForItemName(String itemName) {
		AdUnitInfo adUnitInfo = null;
		try {
			if(itemTargetedAdList == null) return adUnitInfo;

			for (int i = 0; i < itemTargetedAdList.length; i++) {
				ItemTargetedAd itemTargetedAdTemp = itemTargetedAdList[i];
				if(itemTargetedAdTemp.getItemName().equalsIgnoreCase(itemName)) {
					adUnitInfo = itemTargetedAdTemp.getAdUnitInfo();
					break;
				}
			}
		}
		catch(Exception ex) {
			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("Name","ListItemsScreen.getItemTargetAdForItemName");
			eventParams.put("id","1");
			eventParams.put("Error", ex.getLocalizedMessage());
			FlurryAgent.onEvent("CRASH_BACK_TRACE", eventParams);
		}
		return adUnitInfo;
	}

	private PDNTextAdUnitInfo getItemTargetAdForItemID(ListItemObj item) {
		// Same matching as getItemAdId; null when there are no text ads or no current list.
		if(textAds == null || currentList == null) return null;
		for (int i = 0; i < textAds.length; i++) {
			PDNTextAdUnitInfo itemTargetedAdTemp = textAds[i];
			if(item != null) {
				if(Long.toString(item.getProductCatalogID()).equalsIgnoreCase(itemTargetedAdTemp.getAdItemId())) {
					return itemTargetedAdTemp;
				}
			}
		}
		return null;
	}

	private void showCheckItemPopup() {
		
		// Kept in checkItemPopup, so the next back press only forgets it.
		checkItemPopup = new InfoPopupManager();
		checkItemPopup.popupInit(ListItemsScreen.this, 16, 
				getResources().getString(R.string.checkItemPopupText));
		checkItemPopup.popupShow();
	}

	private Animation getAnimation(int position, boolean itemToCart) {
		// Checking slides the row down one full parent height toward the cart; unchecking slides
		// it up. It lasts 300 ms and accelerates, and the listener removes the row when it ends.
		Animation animation = null;

		if (itemToCart) {
			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1f);
		} else {

			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, -1f);
		}

		animation.setDuration(300);
		animation.setFillBefore(true);
		animation.setInterpolator(new AccelerateInterpolator());
		MyAnimationListener mal = new MyAnimationListener(position);
		animation.setAnimationListener(mal);

		return animation;
	}

	private void sendUserAction(ProductCatalogItem catalogItem, ListItemObj listItem) {

		// Check signal: the brand comes from the list item and the UPC from the catalog, and empty
		// strings become null.
		String[] structurePath = new String[0];
		String itemName = null;
		String brandName = null;
		String UPC = null;
		String storeName = null;
		String storeAddress = null;

		if (listItem != null) {
			structurePath = listItem.getStructurePath();

			itemName = listItem.getName();
			brandName = listItem.getBrandName();
		}

		if (catalogItem != null) {
			UPC = catalogItem.getUpc();
		}

		if (UPC != null && UPC.isEmpty()) {
			UPC = null;
		}

		if (currentList != null) {
			ShopLocalStore storeObj = currentList.getStore();
			if (storeObj != null){
				if (!storeObj.isDefaultStore()) {
					storeName = storeObj.getStoreName();
					if (storeName != null && storeName.isEmpty()) {
						storeName = null;
					}
					storeAddress = storeObj.getStoreAddress();
					if (storeAddress != null && storeAddress.isEmpty()) {
						storeAddress = null;
					}
				}
			}
		}

		PDNSignals.addUserAction(PDNSignalName.CheckItem,
				itemName,
				brandName,
				structurePath,
				UPC,
				storeName, 
				storeAddress);

		Logger.log("User Action has been sent!!!!!", 0);
	}

	private void checkItem(int position, boolean isChecked) {

		// Only item rows can be checked.
		int viewType = listAdapter.getItemViewType(position);
		if (viewType != 1)
			return;

		isDirty = true;

		ListItemObj item = (ListItemObj) listAdapter.getItem(position);

		if (item != null) {
			if (isChecked) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
			
			// Saved by name; the row stays in place until the caller removes it or rebuilds the
			// rows.
			DB2Dal.checkListItem(item, item.getName());

			updateCartLabel();
			updateTotalPrices();

			listAdapter.notifyDataSetChanged();
		}
	}

	private void deleteOneItem(int position) {
		// Only item rows can be deleted; details are preserved first, looked up by item name.
		int viewType = listAdapter.getItemViewType(position);
		if (viewType != 1)
			return;

		isDirty = true;

		ListItemObj item = (ListItemObj) listAdapter.getItem(position);
		if (item != null) {
			FlurryAgent.onEvent("ITEM_WAS_DELETED_IN_LIST");
			ProductCatalogItem catalogItem = ProductCatalogDal.findItemByItemName(item.getName());
			TempItemDetailsStore.getInstance().preserveItemDetails(catalogItem, item, 0, true, false);
			listAdapter.remove(position);
			DB2Dal.removeListItem(item);

			updateTotalPrices();

			updateLayout();
			updateCartLabel();

			// The row has already left the adapter for an immediate update; the rows are then
			// rebuilt from the list.
			refreshDataSource();
			setAdapter();

			listAdapter.notifyDataSetChanged();
		}
	}

	private void cancelItemTargetedAdUnitInfoArrayServiceCall(){
		try {
			if(getItemTargetedAdUnitInfoArrayServiceCall != null) {
				getItemTargetedAdUnitInfoArrayServiceCall.cancel(true);
				getItemTargetedAdUnitInfoArrayServiceCall = null;
			}
		} catch (Exception e) {
			Logger.log("ERROR cancelItemTargetedAdUnitInfoArrayServiceCall : " + e.getMessage(), 1);
		}
	}

    //region list
    public ListObj getItem(int position) {
        try {
            // Returns null whenever the element at position cannot be read as a ListObj, since
            // every exception here is swallowed.
            return (ListObj) listItemsDataSource.elementAt(position);
        } catch (Exception e) {
            return null;
        }
    }

    //endregion

    private PDNAdKeyword[] getAdKeywordsFromItems(boolean excludeChecked) {
        PDNAdKeyword[] adKeywords = null;

        if (currentList != null) {
            Vector listEntries = currentList.getListItems();
            // The array has one slot per list item, and when excludeChecked is true a checked item
            // leaves its slot null. Each keyword carries the catalog id, name and cached structure
            // path, with the fixed unit 'oz' and 5.3.
            adKeywords = new PDNAdKeyword[listEntries.size()];

            for (int i = 0; i < listEntries.size(); i++) {
                ListItemObj listEntryObj = (ListItemObj) listEntries.get(i);
                if ((!excludeChecked) || (!listEntryObj.IsChecked)) {
                    String[] structureNames = listEntryObj.getStructurePathCached();
                    adKeywords[i] = new PDNAdKeyword(Long.toString(listEntryObj.getProductCatalogID()), listEntryObj.getName(), structureNames, "oz", 5.3d);
                }
            }
        } else {
            adKeywords = new PDNAdKeyword[0];
        }

        return adKeywords;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

    // region Events regions
    // Broadcast actions are numeric ids sent as strings
    private class ListUpdatedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds an item name. The matching row's item goes into listEntryItem, and
            // the next setAdapter scrolls to it.
            if (intent.getAction().equals(String.valueOf(-8708985097866298692L))) {
                try {
                    if (intent.getSerializableExtra("object0") != null) {
                        String listEntryID = (String) intent.getSerializableExtra("object0");

                        if (listAdapter != null) {
                            int listItemPosition = listAdapter.findItemPosition(listEntryID);

                            if (listItemPosition != -1) {
                                ListItemObj listItem = (ListItemObj) listAdapter.getItem(listItemPosition);
                                listEntryItem = listItem;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log("ERROR ListItemsScreen.ListUpdatedReceiver.ListItemShouldBeHighlighted : " + e.getMessage(), 1);
                }
            } else if (intent.getAction().equals(String.valueOf(445123066755120223L))) {
                // -99 as default tells a missing extra apart. An extra of -1 applies to any list;
                // otherwise it must equal this list's id. An extra of 42 refreshes list 42, and -1
                // refreshes it too, while list 7 ignores 42.
                if (intent.getLongExtra("object0", -99) != -99) {
                    if (currentList != null) {
                        if ((intent.getLongExtra("object0", -1) == -1) || (intent.getLongExtra("object0", -1) == currentList.getID())) {
                            if (currentList != null) {
                                updateCartLabel();
                                updateTotalPrices();
                                updateLayout();
                                startTargetedAds();
                                if (adView != null && getResources().getConfiguration().orientation == 1) {
                                    adView.start();
                                }
                                isDirty = false;
                                hRefresh.sendEmptyMessage(99);
                            } else {
                                hRefresh.sendEmptyMessage(94);
                                return;
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals(String.valueOf(8839935086292475890L))) {
                try {
                    long listID = intent.getLongExtra("object0", -1);

                    if (listID == currentList.getID()) {
                        hRefresh.sendEmptyMessage(99);
                    }
                } catch (Exception e) {
                    Logger.log("ERROR ItemDetailsScreen.ListItemQuantityUpdatedReceiver : " + e.getMessage(), 1);
                }
            } else if (intent.getAction().equals(String.valueOf(-5990160320143612756L))) {
                // Stores the item-targeted ads and redraws the rows with message 98.
                ItemTargetedAdList receivedList = (ItemTargetedAdList) intent.getSerializableExtra("object0");
                itemTargetedAdList = receivedList.getTargetedAds();

                hRefresh.sendEmptyMessage(98);
            } else if (intent.getAction().equals(String.valueOf(-5990089130490667347L))) {
                // Retried through message 96 only while the static counter is below 2.
                adsNumberOfAttempts++;
                if (adsNumberOfAttempts < 2)
                    hRefresh.sendEmptyMessage(96);

            } else if (intent.getAction().equals(String.valueOf(4380775639828229024L))) {
                try {
                    if (intent.getSerializableExtra("object0") != null) {
                        ListItemObj listEntry = (ListItemObj) intent.getSerializableExtra("object0");

                        // item is unchecked and deleted -> delete from list
                        if (listEntry != null && !listEntry.getChecked()) {
                            listAdapter.remove(listEntry);
                        }
                        // Labels and totals update whether or not a row was removed.
                        updateTotalPrices();
                        updateLayout();
                        updateCartLabel();
                    }
                } catch (Exception e) {
                    Logger.log("ERROR ListItemsScreen.ListUpdatedReceiver : " + e.getMessage(), 1);
                }
            } else if (intent.getAction().equals(String.valueOf(842796809714868680L))) {
                // Goes through hRefresh, so the close runs as its own message after this broadcast
                // is handled.
                hRefresh.sendEmptyMessage(100);
            } else if (intent.getAction().equals(String.valueOf(845215295980432440L))) {
                hRefresh.sendEmptyMessage(95);
            } else if (intent.getAction().equals(String.valueOf(79434647335029660L))) {
                // Refreshes only when the id is this list's, but restarts the refresh timer
                // whatever list it names.
                if (currentList != null && intent.getLongExtra("object0", -1) == currentList.getID()) {
                    updateCartLabel();
                    updateTotalPrices();
                    updateLayout();
                    isDirty = false;
                    hRefresh.sendEmptyMessage(99);
                }
                startUpdateTimer();
            } else if (intent.getAction().equals(String.valueOf(471516028764191643L))) {
                startUpdateTimer();
            } else if (intent.getAction().equals(String.valueOf(-9157273379166194516L))) {
                // Hides the sharing progress and starts a sync; when a share was queued by the
                // last branch, its result is shown once.
                hideProgressDialog();
                onRefresh();
                if (shouldShowSharingPopup) {
                    shouldShowSharingPopup = false;
                    SharingResult sr = (SharingResult) intent.getSerializableExtra("object0");
                    if (sr != null) {
                        if (sr.getDuplicateShares().hasElements())
                            showDuplicateShares();
                        else showInfo(sr.generateDisplayMessage(ListItemsScreen.this));
                    }
                }
            } else if (intent.getAction().equals(String.valueOf(-9159419441834330940L))) {
                hideProgressDialog();
            } else if (intent.getAction().equals(String.valueOf(2887513884982651843L))) {
                // Runs only for a create-and-share launch and only once; the share targets the
                // database's current list.
                if (createAndShare) {
                    createAndShare = false;
                    shouldShowSharingPopup = true;
                    WS.addToQueue(new ShareListWith2(DB2Dal.getCurrentList().getRemoteListID(), emailsForSharing));
                }
            }
            // Every broadcast, matched or not, ends by stopping the spinner, which is how a sync
            // started by onRefresh stops spinning.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Set when a check animation starts and cleared by MyAnimationListener when it ends.
     */
    boolean animationStarted = false;

    private class CheckedClickListener implements View.OnClickListener {

        int position = 0;

        CheckedClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.listitemchecked);
            // A tap while a row shows its swipe delete only cancels the swipe and undoes the
            // checkbox change.
            if (swipeActivated) {
                checkBox.setChecked(false);
                swipeActivated = false;
                hRefresh.sendEmptyMessage(99);
                return;
            }

            if (listAdapter.getItem(position) == null) {
                return;
            }

            if (listAdapter.getItemViewType(position) != 1)
                return;

            // While a check animation runs, further taps are undone, so the position the animation
            // will remove stays valid.
            if (animationStarted) {
                checkBox.setChecked(false);
                return;
            }

            ListItemObj listItemObj = (ListItemObj) listAdapter.getItem(position);
            if (listItemObj == null)
                return;

            boolean checked = checkBox.isChecked();
            // In edit mode the checkbox changes the selection only; the item itself stays as it
            // was.
            if (isInEditMode) {
                if (checkedItems == null) {
                    checkedItems = new Vector<ListItemObj>();
                }
                if (checked) {
                    checkedItems.add(listItemObj);
                } else {
                    checkedItems.remove(listItemObj);
                }
                updateLayout();
            } else {
                if (checked) {
                    FlurryAgent.onEvent("ITEM_WAS_CHECKED");
                    if (SettingsDal.isShowCheckItemInfoNeed() == true) {
                        showCheckItemPopup();
                    }
                    if (!SettingsDal.getIsSubscribedUser()) {
                        sendUserAction(ProductCatalogDal.findItemByItemName(listItemObj.getName()), listItemObj);
                    }
                } else {
                    FlurryAgent.onEvent("ITEM_WAS_UNCHECKED");
                    if (!SettingsDal.getIsSubscribedUser()) {
                        sendUserActionAddInList(ProductCatalogDal.findItemByID(listItemObj.getProductCatalogID()), listItemObj, null);
                    }
                }

                // The row layout is three parents above the checkbox, and that layout is what
                // slides.
                RelativeLayout rl = (RelativeLayout) v.getParent().getParent().getParent();
                rl.setAnimation(getAnimation(position, checked));
                rl.setAnimationCacheEnabled(true);
                animationStarted = true;

                // Saved right away; the row leaves its section when the animation ends.
                checkItem(position, checked);
                RunAnimation();
                setLabelText();
            }
        }
    }

    private class OnItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            mSwipeRefreshLayout.setRefreshing(false);
            // A right-to-left swipe on an item row in normal mode toggles that product's inline
            // delete; any other swipe is ignored.
            if (swipeDetector.swipeDetected()) {
                if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                    if (!isInEditMode && listAdapter.getItem(pos) instanceof ListItemObj) {
                        swipeActivated = !swipeActivated;
                        ListItemObj theList = (ListItemObj) listAdapter.getItem(pos);
                        productId = theList.getProductCatalogID();
                        hRefresh.sendEmptyMessage(99);
                    }
                }
                return;
            }

            // Any tap while a swipe delete shows only cancels it.
            if (swipeActivated) {
                swipeActivated = false;
                hRefresh.sendEmptyMessage(99);
                return;
            }

            // Taps within 1000 ms of the last accepted one are dropped, so a second tap 400 ms
            // later does nothing.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();

            // If on edit mode and clicked anywhere on a list row - nothing
            if (isInEditMode) {
                return;
            }

            // Types 3 and 4 are the hidden-items rows; tapping one opens the aisle screen from the
            // hidden-items row.
            if (listAdapter.getItemViewType(pos) == 3 || listAdapter.getItemViewType(pos) == 4) {
                showAisleScreen(true, false, -199);
                return;
            } else if (listAdapter.getItemViewType(pos) != 1)
                return;

            ListItemObj listItemObj = (ListItemObj) listAdapter.getItem(pos);

            if (listItemObj != null) {
                FlurryAgent.onEvent("ITEM_DETAILS_OPEN");
                openItemDetailsScreen(listItemObj);
            }
        }
    }

    private class OnListUpListener implements View.OnClickListener {

        protected int position;

        public OnListUpListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!isManualSort)
                return;

            // After the move, the displaced item sits at position and the moved item at position -
            // 1, and both save their index as user order. Moving up from 5 gives the moved item
            // order 4 and the displaced item 5.
            if (listAdapter.moveItem(position, position - 1)) {
                ListItemObj movedUp = (ListItemObj) listItemsDataSource.get(position);
                ListItemObj movedDown = (ListItemObj) listItemsDataSource.get(position - 1);
                movedUp.setAbsoluteItemUserOrder(position);
                DB2Dal.updateListItemDirect(movedUp, "");
                movedDown.setAbsoluteItemUserOrder(position - 1);
                DB2Dal.updateListItemDirect(movedDown, "");

                // Keeps the moved row on screen when the list is scrolled away from the top.
                if (getListView().getFirstVisiblePosition() != 0) {
                    int index = position - getListView().getFirstVisiblePosition();
                    View v2 = getListView().getChildAt(index);
                    if (v2 == null)
                        return;
                    int top = (v2 == null) ? 0 : (v2.getTop() + v2.getHeight());
                    // restore the position of listview
                    int p = getListView().getPositionForView(v2);
                    getListView().setSelectionFromTop(p, top);
                }
            }
        }
    }

    private class OnListDownListener implements View.OnClickListener {

        protected int position;

        public OnListDownListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!isManualSort)
                return;

            // Mirror of the up move: the moved item ends at position + 1. Moving down from 5 gives
            // the moved item order 6 and the displaced item 5.
            if (listAdapter.moveItem(position, position + 1)) {
                ListItemObj movedDown = (ListItemObj) listItemsDataSource.get(position);
                ListItemObj movedUp = (ListItemObj) listItemsDataSource.get(position + 1);
                movedDown.setAbsoluteItemUserOrder(position);
                DB2Dal.updateListItemDirect(movedDown, "");
                movedUp.setAbsoluteItemUserOrder(position + 1);
                DB2Dal.updateListItemDirect(movedUp, "");

                if (getListView().getLastVisiblePosition() <= listAdapter
                        .getCount()) {

                    int index = position - getListView().getFirstVisiblePosition();
                    View v2 = getListView().getChildAt(index);
                    if (v2 == null)
                        return;
                    int top = (v2 == null) ? 0 : (v2.getTop() - v2.getHeight());
                    // restore the position of listview
                    int p = getListView().getPositionForView(v2);
                    getListView().setSelectionFromTop(p, top);
                }
            }
        }
    }

    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            // refresh
            onRefresh();
        }
    };

    @Override
    public void onRefresh() {
        int itemTransactionCount = TransactionUpdate2.getItemTransactionCount();
        // Syncs only with network and no pending item transactions; otherwise the spinner stops
        // now. While a sync runs, the spinner stops when the next broadcast reaches the receiver.
        if (ShopperUtilities.isNetworkAvailable(this) && itemTransactionCount == 0) {
            if (currentList != null)
                Synchronize.synchronizeUpdatedLists();
            Synchronize.synchronizeList(currentList, true);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void startUpdateTimer() {
        // No timer runs for shared state 1. Any pending tick is removed first, so at most one
        // waits. A tick fires after 30000 ms (30 s), and two receiver branches start the timer
        // again.
        if (currentList.getSharedState() == 1) return;
        stopUpdateTimer();
        refreshHandler.postDelayed(runnableCode, 30000L);
    }

    private void stopUpdateTimer() {
        refreshHandler.removeCallbacks(runnableCode);
    }

    private String getTimeInString(long timeInSeconds, long currentTime) {
        // Returns an empty string for any input, so every timeouts entry holds an empty string.
        return "";
    }

	/**
	 * Holds the views of every row section for one inflated row. It is stored as the row's tag so
	 * recycled rows skip the lookups.
     * Static, so cached row views hold no reference to the activity.
	 */
	static class ViewHolder
	{
		View dummyLine;
		ImageButton editItem;
		Button deleteItem;
		RelativeLayout cartHeader;
		CheckBox checkBox;
		TextView itemName, itemQuantity, itemNote, listItemPrice, headerName, cartHeaderName, tvBrand, hiddenItemsText;
		RelativeLayout listRowLayout, hiddenItemsLayout;
		LinearLayout listHeaderRowLayout;
		PDNTextAdCalloutView textAd;
		PDNNativeAdView nativeAd;
		ImageView categoryImage, couponIcon, guidingStartIcon, dragAndDrop;
		View emptySpaceView, chevronLayout;
		ImageButton goOnTopButton, checkoutButton, uncheckAllButton, helpButton;
		
	}

	/**
	 * Serves listItemsDataSource and cartList as one sequence. Positions below
	 * listItemsDataSource.size() are list rows and the rest are cart rows; in edit mode only list
	 * rows exist. With 6 list rows and 4 cart rows the count is 10, and position 7 is cartList
	 * element 1.
	 */
	public class ListItemsAdapter extends BaseAdapter 
	{
        private boolean isTouching = false;

		private LayoutInflater inflater;

        /**
         * The layout argument goes unused; getView always inflates list_item_row.
         */
        public ListItemsAdapter(Context context, int layout) {
            inflater = LayoutInflater.from(context);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = convertView;
			
			// A new row gets a holder with every section's views and the fixed button listeners;
			// recycled rows reuse theirs.
			if (convertView == null)
			{ 
				vi = inflater.inflate(R.layout.list_item_row, null); 
				holder = new ViewHolder(); 
				
				holder.listRowLayout = (RelativeLayout)vi.findViewById(R.id.itemRow);
				holder.listHeaderRowLayout = (LinearLayout)vi.findViewById(R.id.itemRowHeader);
				holder.cartHeader = (RelativeLayout)vi.findViewById(R.id.cartHeader);
				holder.hiddenItemsLayout = (RelativeLayout)vi.findViewById(R.id.hiddenItemsRow);
				holder.hiddenItemsText = (TextView)vi.findViewById(R.id.hiddenItemsText);
				holder.hiddenItemsText.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				holder.cartHeaderName = (TextView) vi.findViewById(R.id.cartHeaderName);
				holder.cartHeaderName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 2));
				
				holder.categoryImage = (ImageView)vi.findViewById(R.id.categoryImage);
				holder.headerName = (TextView)vi.findViewById(R.id.listHeaderItemName);
				holder.headerName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				holder.checkBox = (CheckBox)vi.findViewById(R.id.listitemchecked);
				
				holder.itemName = (TextView)vi.findViewById(R.id.listitemname); 
				
				holder.textAd = (PDNTextAdCalloutView)vi.findViewById(R.id.textad);
				
				holder.tvBrand = (TextView)vi.findViewById(R.id.tvBrand);
				holder.itemNote = (TextView)vi.findViewById(R.id.listitemnote); 
				holder.itemQuantity = (TextView)vi.findViewById(R.id.listitemquantity);
				holder.listItemPrice = (TextView)vi.findViewById(R.id.listItemPrice);
				
				holder.guidingStartIcon = (ImageView)vi.findViewById(R.id.guidingStarIcon);
				holder.couponIcon = (ImageView)vi.findViewById(R.id.CouponIcon);
				holder.dragAndDrop = (ImageView) vi.findViewById(R.id.dragAndDrop);
				
				holder.itemName.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
				holder.itemQuantity.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				holder.listItemPrice.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				holder.itemNote.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				holder.tvBrand.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 0));
				holder.chevronLayout = vi.findViewById(R.id.chevronLayout);
				holder.editItem = (ImageButton)vi.findViewById(R.id.editButtonListItems);
				holder.deleteItem = (Button)vi.findViewById(R.id.deleteButtonInRow);
				holder.editItem.setOnClickListener(new EditItemClickListener(position));
				
				holder.nativeAd = (PDNNativeAdView)vi.findViewById(R.id.nativeAd);	
				holder.dummyLine = vi.findViewById(R.id.dummyLine);
				
				holder.goOnTopButton = (ImageButton) vi.findViewById(R.id.goOnTopButton);
				holder.checkoutButton = (ImageButton) vi.findViewById(R.id.checkoutButton);
				holder.uncheckAllButton = (ImageButton) vi.findViewById(R.id.uncheckAllButton);
				holder.helpButton = (ImageButton) vi.findViewById(R.id.helpButton);
				
				holder.goOnTopButton.setOnClickListener(new GoOnTopListener());
				holder.checkoutButton.setOnClickListener(new CheckoutClickListener());
				holder.uncheckAllButton.setOnClickListener(new UncheckAllClickListener());
				holder.helpButton.setOnClickListener(new HelpClickListener());
				
				holder.emptySpaceView = vi.findViewById(R.id.emptySpaceView);
				
				vi.setTag(holder); 
			}
			else
			{
				holder = (ViewHolder) vi.getTag();
				holder.editItem.setOnClickListener(null);
				// The edit button's listener is bound again, since a recycled row may now show
				// another position.
				holder.editItem.setOnClickListener(new EditItemClickListener(position));

			}
			
			// One layout holds all five row kinds; each branch shows one section and hides the
			// others.
			if (getItemViewType(position) ==3){
				// Singular text for one hidden item, plural otherwise.
				if (numOfHiddenItems == 1)
					holder.hiddenItemsText.setText(String.format(getResources().getString(R.string.hiddenItemListOfItemsText), numOfHiddenItems));
				else
					holder.hiddenItemsText.setText(String.format(getResources().getString(R.string.hiddenItemsListOfItemsText), numOfHiddenItems));
				
				holder.hiddenItemsLayout.setVisibility(View.VISIBLE);
				holder.listRowLayout.setVisibility(View.GONE);
				holder.listHeaderRowLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.GONE);
			}
			else if (getItemViewType(position) ==4){
				if (numOfHiddenItemsCart == 1)
					holder.hiddenItemsText.setText(String.format(getResources().getString(R.string.hiddenItemListOfItemsText), numOfHiddenItemsCart));
				else
					holder.hiddenItemsText.setText(String.format(getResources().getString(R.string.hiddenItemsListOfItemsText), numOfHiddenItemsCart));
				
				holder.hiddenItemsLayout.setVisibility(View.VISIBLE);
				holder.listRowLayout.setVisibility(View.GONE);
				holder.listHeaderRowLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.GONE);
			}
			else if (getItemViewType(position) ==2){
				holder.listRowLayout.setVisibility(View.GONE);
				holder.listHeaderRowLayout.setVisibility(View.GONE);
				holder.hiddenItemsLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.VISIBLE);
				holder.cartHeaderName.setText(getResources().getString(R.string.cartHeader));
				holder.cartHeaderName.setClickable(false);
				holder.cartHeaderName.setLongClickable(false);
			}
			else if (getItemViewType(position) ==0){
				
				ProductCategory pc = (ProductCategory)getItem(position);
				ProductCatalogItem pci;
				holder.listRowLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.GONE);
				holder.hiddenItemsLayout.setVisibility(View.GONE);
				holder.listHeaderRowLayout.setVisibility(View.VISIBLE);
				
				if (pc.getCategoryName().equalsIgnoreCase(getResources().getString(R.string.categoryUncategorized)))
					holder.headerName.setText(pc.getCategoryName().toUpperCase() + " " + getResources().getString(R.string.uncategorizedLabelSufixText));
				else
					holder.headerName.setText(pc.getCategoryName().toUpperCase());
				
				pci = ProductCatalogDal.findItemByID(pc.getProductCategoryID());
				// Default categories show their custom image or the standard image for their name;
				// other categories show the generic image.
				if(pci != null && pci.getIsDefaultCategory()) {
				
						if (pc.getProductCategoryImageID() != null && !pc.getProductCategoryImageID().equals("")){
							String existingImageID = pc.getProductCategoryImageID();
							holder.categoryImage.setImageBitmap(CategoryImages.getCustomImage(existingImageID));
						} else
							holder.categoryImage.setImageResource(CategoryImages.getCategoryImage(pc.getCategoryName()));
				}
				else {
					holder.categoryImage.setImageResource(R.drawable.default_cat);
				}
				
				// Long-pressing a header opens the aisle screen for that category's root.
				holder.listHeaderRowLayout.setOnLongClickListener(new ItemHeaderListener(pci));

				holder.headerName.setOnLongClickListener(new ItemHeaderListener(pci));
				
				View reorder = holder.listHeaderRowLayout.findViewById(R.id.categoryReorder);
				if(reorder != null) {
					// The reorder handle shows only outside edit mode.
					reorder.setVisibility(isInEditMode ? View.GONE : View.VISIBLE);					
				}
			}
			else
			{
				
				holder.listRowLayout.setVisibility(View.VISIBLE);
				holder.listHeaderRowLayout.setVisibility(View.GONE);
				holder.cartHeader.setVisibility(View.GONE);
				holder.hiddenItemsLayout.setVisibility(View.GONE);
				
				try
				{
					holder.nativeAd.setVisibility(View.GONE);	
				}catch(Exception e){}
				try
				{
					holder.dummyLine.setVisibility(View.GONE);
				}catch(Exception e){}
				
				holder.deleteItem.setOnClickListener(new DeleteItemClickListener(position));
				ListItemObj item = (ListItemObj) getItem(position);
				// Delete shows on every row whose catalog id equals the swiped productId.
				if (swipeActivated && item!=null && item.getProductCatalogID()==productId){
					holder.deleteItem.setVisibility(View.VISIBLE);
				}
				else
					holder.deleteItem.setVisibility(View.GONE);
				
				if (isInEditMode || (swipeActivated && item!=null && item.getProductCatalogID()==productId)){
					
					holder.chevronLayout.setVisibility(View.GONE);
					holder.emptySpaceView.setVisibility(View.VISIBLE);
					if (isInEditMode)
						holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_edit_checkbox));
					if (swipeActivated && item!=null && item.getProductCatalogID()==productId)
						holder.deleteItem.setVisibility(View.VISIBLE);
					else
						holder.deleteItem.setVisibility(View.GONE);
				}
				else{
					holder.chevronLayout.setVisibility(View.VISIBLE);
					holder.emptySpaceView.setVisibility(View.GONE);
					holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_items_checkbox));
					holder.deleteItem.setVisibility(View.GONE);
				}
				
				if (isManualSort)
					holder.dragAndDrop.setVisibility(View.VISIBLE);
				else
					holder.dragAndDrop.setVisibility(View.GONE);
				
				if(item != null)
				{
					if(item.getChecked())
					{
						// The paint flags of the first checked row drawn become the base. Checked
						// rows start from it and add strike-through when the preference is on,
						// while unchecked rows reset to no flags.
						if(basePaintFlags == -99999)
						{
							basePaintFlags = holder.itemName.getPaintFlags();
						}
						holder.itemName.setPaintFlags(basePaintFlags);
						
						if (showCartCrossedOff)
							holder.itemName.setPaintFlags(holder.itemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					else
					{
						holder.itemName.setPaintFlags(0);						
					}
					holder.itemName.getPaint().setAntiAlias(true);
					
					// Quantities show up to two decimals and 0 shows nothing: 2.0 shows '2' and
					// 1.333 shows '1.33'.
					final DecimalFormat sdf = new DecimalFormat("#,############.##");
					String itemQuantity = item.getQuantity()==0.0?"":sdf.format(item.getQuantity());
					String itemPrice = currentList.getStore()!=null?currentList.getStore().getItemTextPrice(item.getProductCatalogID()):null;
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.textAd.setVisibility(View.VISIBLE);
					holder.tvBrand.setVisibility(View.VISIBLE);
					
					// Normal mode shows the item's own checked state; edit mode shows whether the
					// item is selected.
					if (isInEditMode == false )
					{
						holder.checkBox.setChecked(item.IsChecked);
					}
					else
					{
						boolean isChecked = isChecked(item);
						holder.checkBox.setChecked(isChecked);
					}	
					
					
					// Listener bound again on every bind with this position.
					holder.checkBox.setOnClickListener(new CheckedClickListener(position));
					
					holder.itemName.setText(item.getName());
					
					if(item.getCouponType().equals(CouponType.CURRENCY) || item.getCouponType().equals(CouponType.PERCENT))
						holder.couponIcon.setVisibility(View.VISIBLE);
					else
						holder.couponIcon.setVisibility(View.GONE);
					
					PDNTextAdUnitInfo target = getItemTargetAdForItemID(item); 
					// The callout shows under the same rule as isAdsAvailable.
					if(target != null && (!SettingsDal.getIsSubscribedUser() || SettingsDal.getIsAllowedListScreenAds())) {
						holder.textAd.setVisibility(View.VISIBLE);
						holder.textAd.setAdUnit(target);	
						holder.textAd.setTextAdCalloutViewListener(new PDNTextAdCalloutListener() {
							
							@Override
							public void onTextAdCalloutViewAddToList(PDNTextAdCalloutView view,
									PDNAddToListInfo info) {
								ShoppingListManager.addShoppingListItemForObjectRecognized(info);
								updateCartLabel();
								updateTotalPrices();
								updateLayout();
								
								isDirty = false;

					    		hRefresh.sendEmptyMessage(99);
								
							}
						});
					}
					else
						holder.textAd.setVisibility(View.GONE);
					
					if (item.getBrandName()==null || item.getBrandName().length()==0)
						holder.tvBrand.setVisibility(View.GONE);
					else
					{
						holder.tvBrand.setVisibility(View.VISIBLE);
						holder.tvBrand.setText(item.getBrandName());
					}
					
					
					if( item.getNote() == null || item.getNote().equalsIgnoreCase(""))
						holder.itemNote.setVisibility(View.GONE);
					else {
						holder.itemNote.setVisibility(View.VISIBLE);
						holder.itemNote.setText(item.getNote().replace("\n", " "));
					}
					
					if(itemQuantity == null || itemQuantity.equalsIgnoreCase(""))
						holder.itemQuantity.setVisibility(View.GONE);
					else {
						holder.itemQuantity.setVisibility(View.VISIBLE);
						if (item.getUnitOfMeasure()==null || item.getUnitOfMeasure().length()==0)
							holder.itemQuantity.setText(itemQuantity);
						else
							holder.itemQuantity.setText(itemQuantity + " " + item.getUnitOfMeasure());
					}
					
					if (itemPrice == null || itemPrice.equalsIgnoreCase("")){
						holder.listItemPrice.setVisibility(View.GONE);
					}
					else{
						holder.listItemPrice.setVisibility(View.VISIBLE);
						if (item.getUnitOfMeasure()==null || item.getUnitOfMeasure().length()==0)
							holder.listItemPrice.setText(itemPrice);
						else
							holder.listItemPrice.setText(String.format(getResources().getString(R.string.quantityTextUOM), itemPrice, item.getUnitOfMeasure()));
					}
					
					ProductCatalogItem itemPCI = ProductCatalogDal.findItemByItemName(item.getName());
					if (itemPCI != null){
					
						// Ratings 1 to 4 pick the zero- to three-star image; 0, -199 and any other
						// value hide the icon.
						boolean showGuidingStars = isShowGuidingStarsEnable();
					
						if (!showGuidingStars){
							holder.guidingStartIcon.setVisibility(View.GONE);
						}
						
						else{
							
							int itemRating = itemPCI.getItemRating();
							
							if (itemRating == -199 || itemRating == 0){
								holder.guidingStartIcon.setVisibility(View.GONE);
							}else {
								
								switch (itemRating) {
					
									case 1:
										holder.guidingStartIcon.setVisibility(View.VISIBLE);
										holder.guidingStartIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_no_stars);
										break;
									case 2:
										holder.guidingStartIcon.setVisibility(View.VISIBLE);
										holder.guidingStartIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_one_star);
										break;
									case 3:
										holder.guidingStartIcon.setVisibility(View.VISIBLE);
										holder.guidingStartIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_two_stars);
										break;
									case 4:
										holder.guidingStartIcon.setVisibility(View.VISIBLE);
										holder.guidingStartIcon.setBackgroundResource(com.VelleLin.pdn.R.drawable.gs_three_stars);
										break;
									default:
										holder.guidingStartIcon.setVisibility(View.GONE);
										break;
								}								 
							}
						}
						// Native ads show only on unchecked rows in normal mode.
						if (!isInEditMode && !item.getChecked()){
							
							PDNAdUnit nativeAd = adUnitInfoForItem(itemPCI);
							if (nativeAd != null) {
								if (holder.nativeAd != null){
									holder.nativeAd.setVisibility(View.VISIBLE);
									holder.nativeAd.setAdUnit(nativeAd);
									holder.nativeAd.setNativeAdViewListener(new PDNNativeAdViewListener() {
										
										@Override
										public void onNativeAdViewAddToList(
												PDNNativeAdView view,
												PDNAddToListInfo info) {
											ShoppingListManager.addShoppingListItemForObjectRecognized(info);
											PDNAdUnit target = view.getAdUnit();
								        	
											// The unit is removed after its product is added, so
											// its row no longer offers it.
											if (target != null && targetedAds != null && targetedAds.contains(target)) {
												
									        	targetedAds.remove(target);
									        	
												updateCartLabel();
									        	updateTotalPrices();
									        	updateLayout();
								        		isDirty = false;
								        		hRefresh.sendEmptyMessage(99);
									        }
											
											
										}
									});
								}
								
								try
								{
									holder.dummyLine.setVisibility(View.VISIBLE);	
								}catch(Exception e){}
							} else {
								try
								{
									holder.nativeAd.setVisibility(View.GONE);	
								}catch(Exception e){}
								try
								{
									holder.dummyLine.setVisibility(View.GONE);	
								}catch(Exception e){}
							}
						
						}
					}
					
					vi.postInvalidate();
				}
				
			}
			
			return vi;
		}

		
		public void remove(ListItemObj li){
			try {
				synchronized (listItemsDataSource) {
					// Finds the first item row that matches by name and list; -99999999 marks a
					// miss.
					int i=-99999999;
					for (int j = 0 ; j < listItemsDataSource.size() ; j++){
						if (getItemViewType(j)==1) {
							ListItemObj curr=(ListItemObj) listItemsDataSource.get(j);
							if (curr.equalsByNameAndList(li) ){
								i=j;
								break;
							}
						}
					}
					if (i==-99999999) return;
					listItemsDataSource.remove(i);
					// A header left with no items below it goes too. For [Dairy, Milk, Produce,
					// Apple], removing Milk leaves Dairy followed by Produce, so Dairy is removed,
					// giving [Produce, Apple].
					if (i>0){
						if ((getItemViewType(i-1)==0 )
								/* header item type is 0 */ &&
								(listItemsDataSource.size()==i || (getItemViewType(i)==0))){
							listItemsDataSource.remove(i-1);
						}
					}
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				Logger.log("ERROR ListItemsScreen.remove : "+e.getMessage(),1);
			}
		}
		
		
		public void remove(int i) {
			// Null rows and headers are never removed.
			if (this.getItem(i)==null) return;
			if (getItemViewType(i)==0) return;
			try {
				synchronized (listItemsDataSource) {
					listItemsDataSource.remove(i);
					if (i>0){
						if ((getItemViewType(i-1)==0 )
								/* header item type is 0 */ &&
								(listItemsDataSource.size()==i || (getItemViewType(i)==0))){
							listItemsDataSource.remove(i-1);
						}
					}
				}
			} catch (Exception e) {
				Logger.log("ERROR ListItemsScreen.remove : "+e.getMessage(),1);
			}
			notifyDataSetChanged();
		}
		public boolean isEnabled(int position) {
			// Category headers and the cart header do not take clicks.
			if (getItemViewType(position)==0 || (getItemViewType(position)==2)){
				return false;
			}else{
				return true;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}



		@Override
		public int getItemViewType(int position) {
			// Cart positions are offset by listItemsDataSource.size(). In edit mode, or with an
			// empty cart, any position past the list counts as an item.
			if (listItemsDataSource.size()-1 >= position){ 	
				if (listItemsDataSource.elementAt(position).getClass().equals(ProductCategory.class)){
					return 0;
				}else if (listItemsDataSource.elementAt(position) instanceof String) {
					return 3;
				}else{
					return 1;
				}
			}else { // item is from cart
				if ((cartList==null) || (cartList.size()<=0) || (isInEditMode)){
					return 1; // fallback when there is no cart to look into
				}
				if (cartList.elementAt(position - listItemsDataSource.size()) instanceof String) {
					// The 'Cart header' string is type 2; any other string in the cart is the
					// hidden marker, type 4.
					if (((String) cartList.elementAt(position - listItemsDataSource.size())).equals("Cart header")){
						return 2;
					}else{
						return 4;
					}
				}else if (cartList.elementAt(position - listItemsDataSource.size()).getClass().equals(ProductCategory.class)){ // item is a category header
					return 0;
				}else{  // item is a simple item
					return 1;
				}
			}

		}

		@Override
		public int getCount() {
			try {
				// In edit mode the cart is left out of the count.
				return isInEditMode ? listItemsDataSource.size() :
					(listItemsDataSource.size()+cartList.size()); // return total list if not in edit mode
			} catch (Exception e) {
				Logger.log("ListItemsScreen.getCount error "+e.getMessage(),1);
			}
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getItem(int position) {
			try {
				if (isInEditMode) return listItemsDataSource.elementAt(position);
				if (listItemsDataSource.size()-1 >= position){ // item is from list
					return listItemsDataSource.elementAt(position);
				}else {// item is from cart
					return cartList.elementAt(position-listItemsDataSource.size());
				}
			} catch (Exception e) {
				Logger.log("ListItemsScreen.getItem error "+e.getMessage(),1);
			}
			return null;
		}

		//item ids for drag&drop
		@Override
		public long getItemId(int position) {
			
			// During manual reordering ids must stay the same while rows move, so the catalog id
			// found by item name is used.
			if (isInEditMode && isManualSort){//we need non-changeable ids when we reorder the items
				if (position >=0 && position < listItemsDataSource.size()){//the item ids are changing so we cant set them to be position
					ListItemObj li = (ListItemObj)listItemsDataSource.get(position); 
					return ProductCatalogDal.findItemByItemName(li.getName()).getCatalogItemID();
				}else return -1;
			}else{
				return position;
			}
		}
		
		public boolean moveItem(int srcPosition, int dstPosition){
			Object o=this.getItem(srcPosition);
			ListItemObj li=null;
			if (o==null) return false;
			li=(ListItemObj)o;
			// The destination is checked against getCount, which includes cart rows outside edit
			// mode.
			if (dstPosition < 0 || dstPosition >= this.getCount()) return false;
			this.remove(li);
			this.insertAtIndex(dstPosition,li);
			this.notifyDataSetChanged();
			return true;
		}
		
		public void insertAtIndex(int i,ListItemObj li){
			listItemsDataSource.add(i, li);
		}
		
		public int findItemPosition(String name){
			try {
				if (name==null) return -1;
				int ret=-1;
				// Returns the first item row whose name matches, ignoring case, or -1.
				for (int i=0 ;i<getCount() && ret==-1; i++){
					if (getItemViewType(i)!=1) continue; //header
					ListItemObj li=	(ListItemObj)getItem(i);
					if (li==null || li.getName()==null) continue;
					if (li.getName().equalsIgnoreCase(name)) ret = i;
				}
				return ret;
			} catch (RuntimeException re) {
				throw re;
			}
		}



		@Override
		public int getViewTypeCount() {
			// Types are 0 category, 1 item, 2 cart header, 3 hidden list marker and 4 hidden cart
			// marker.
			return 5;
		}

	}

    //endregion

	public class ItemHeaderListener implements OnLongClickListener, OnClickListener
	{
		ProductCatalogItem catalogItem;
		ItemHeaderListener(ProductCatalogItem catalogItem)
		{
			this.catalogItem = catalogItem;
		}
		@Override
		public boolean onLongClick(View v) {
			
			handleClick(); 
			return true; 
		}
		private void handleClick()
		{
			mSwipeRefreshLayout.setRefreshing(false);
			if (catalogItem == null)
				return;
			// A root catalog item opens its own aisle; any other item opens its parent.
			long itemID =	catalogItem.getIsParentRoot() ? catalogItem.getCatalogItemID() : catalogItem.getParentCatalogItemID();

			showAisleScreen(false, true, itemID);
		}
		@Override
		public void onClick(View v) {
			handleClick(); 
		}
	}

	public class EditItemClickListener implements OnClickListener
	{
		int position = 0;
		EditItemClickListener(int position)
		{
			this.position=  position;
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("EDIT_ITEM");
			mSwipeRefreshLayout.setRefreshing(false);
			if(listAdapter != null)
			{
				Object o = listAdapter.getItem(position);
				// This is an exact class match, so only ListItemObj rows open the details screen;
				// header and other row objects are ignored.
			// Exact class match, so headers, strings and subclasses are ignored.
				if(o != null && o.getClass().equals(ListItemObj.class))
				{
					ListItemObj editListItem = (ListItemObj) o;
					if(editListItem != null)
						openItemDetailsScreen(editListItem);
				}
			}
		}
	}

	public class GoOnTopListener implements OnClickListener
	{
		GoOnTopListener() {}

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("GO_ON_TOP_OF_LIST");
			mSwipeRefreshLayout.setRefreshing(false);

			if (currentList == null){
				return;
			}
			// Scrolls back to row 0 at the offset last saved in top.
			ListItemsScreen.this.getListView().smoothScrollToPositionFromTop(0,top);

		}
		
	}

	public class CheckoutClickListener implements OnClickListener
	{
		CheckoutClickListener() {}

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("CHECK_OUT_LIST");
			mSwipeRefreshLayout.setRefreshing(false);
			if (currentList == null){
				return;
			}
			
			// Checkout needs the same rights as editing. Dialog 11 asks for confirmation, and
			// dialog 12 shows the subscribed-list error.
			if(currentList.isOwnedList() || (currentList.getSharedState() == 4 && !currentList.getIsManaged()))
				showDialog(11);
			else
				showDialog(12);

		}
		
	}

	public class UncheckAllClickListener implements OnClickListener {
		UncheckAllClickListener() {}

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("UNCHECK_ALL_ITEMS");
			mSwipeRefreshLayout.setRefreshing(false);
			// Dialog 14 asks for confirmation, and its Yes runs uncheckAllItems.
			showDialog(14);	
		}
		
	}

	public class HelpClickListener implements OnClickListener {
		HelpClickListener() {}

		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("HELP_IN_CARD_SCREEN");
			mSwipeRefreshLayout.setRefreshing(false);
			// Dialog 13 shows the cart help text.
			showDialog(13);	
		}
		
	}

	public class DeleteItemClickListener implements android.view.View.OnClickListener{
		int position=0;
		DeleteItemClickListener(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			FlurryAgent.onEvent("ITEM_WAS_DELETED_IN_LIST");
			ListItemObj li=(ListItemObj)listAdapter.getItem(position);
			// Deletes the row at the position bound when it was drawn.
			deleteOneItem(position);
		}
	}
}
