/*
 * Drives the screen where the user creates a new shopping-list item or edits an existing one, and
 * writes the result to the database when the screen is left. onCreate reads the current list and
 * the optional item from the intent extras, fills every field, attaches the listeners and ends by
 * loading the coupon state, so the order of those calls matters. While the user edits, text
 * watchers and check-box listeners keep the tax text, the coupon summary and the total price
 * current. Coupon state is stored on listItemObj for an existing item and in the temp fields for a
 * new one. saveChanges validates the input, inserts or updates the item, posts global events and
 * finishes the activity. A broadcast receiver and a banner ad are tied to the activity lifecycle,
 * and the ad is shown only in portrait.
 */
package com.VelleLin.Shopper.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UnitOfMeasureDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.store.TempItemDetailsStore;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.Shopper.webservice.GetAdUnitInfoByIdServiceCall;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;
import com.VelleLin.pdn.beans.enums.PDNAdGraphicalSizeType;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.common.PDNSignals;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.VelleLin.pdn.ui.PDNAdView;
import com.VelleLin.pdn.ui.PDNBrandChooserActivity;
import com.ValsaRel.common.beans.AdUnitInfo;
import com.ValsaRel.common.beans.HistoryItemInfo;
import com.ValsaRel.common.beans.ItemInfo;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.beans.UriConverter;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.PDNAdZones;
import com.ValsaRel.common.exception.NonGoldException;
import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnDateSetListener so that the coupon-expiry DatePickerDialog, which is built with
 * this activity as its listener, reports the picked day to onDateSet.
 */
public class ItemDetailsScreen extends DontSleepManagerActivity implements DatePickerDialog.OnDateSetListener {
    private static final String adsOnItemDetailsScreenText = "Item Details Screen";
    /**
     * Ids for the legacy showDialog API. onCreateDialog turns each id into a one-button alert,
     * except DIALOG_ITEM_ALREADY_EXISTS_ID, which becomes a two-choice dialog.
     */
    private static final int DIALOG_MANDATORY_DATA_PROBLEM_ID = 0;
    private static final int DIALOG_ITEM_ALREADY_EXISTS_ID = 1;
    private static final int DIALOG_CUSTOM_MESSAGE_ID = 2;
    private static final int DIALOG_BARCODE_PROBLEM = 3;
    private static final int DIALOG_BARCODE_ALREADY_EXIST = 4;
    private static final int DIALOG_UPDATE_ITEM_EXIST_IN_SHARED_LIST = 5;
    private static final int ERROR_RENAME_ITEM_EXIST_IN_CURRENT_LOCK_SHARED_LIST = 6;
    private static final int ERROR_RENAME_ITEM_EXIST_IN_OTHER_LOCK_SHARED_LIST = 7;
    /**
     * Passed as the "excludeElement" extra to the catalog chooser in changeAisleChooser.
     */
    public static final long ELEMENT_NULL = -99999999;
    /**
     * Request codes that onActivityResult matches: a newly created aisle comes back under
     * CREATE_NEW_AISLE, and a scanner result under BARCODE_ACTIVITY.
     */
    private static final int CREATE_NEW_AISLE = 100;
    public static final int BARCODE_ACTIVITY = 101;

    /**
     * Tax selector constants. In saveChanges, GOODS_TAX, PROVINCIAL_TAX, TAX3_TAX and TAX4_TAX
     * minus one give slots 1 to 4 of the five-slot per-item tax array, and slot 0 holds the single
     * tax rate. Example: PROVINCIAL_TAX is 3, so it uses slot 2.
     */
    public static final int NO_TAX = 0;
    public static final int TAX_RATE = 1;
    public static final int GOODS_TAX = 2;
    public static final int PROVINCIAL_TAX = 3;
    public static final int TAX3_TAX = 4;
    public static final int TAX4_TAX = 5;

    protected static final int HANDLER_SHOW_AD_BY_ID = 8889;

    /**
     * Message code that ListUpdatedReceiver sends to hRefresh when the edited item can no longer
     * be found by name on the list.
     */
    public static final int itemDeleted = 98;


    /**
     * Request codes for the activities this screen starts. onActivityResult dispatches on these
     * values, so each one must stay distinct.
     */
    protected static final int COUPON_REQUEST_CODE = 454;
    protected static final int SELECT_AISLE_CODE = 456;
    protected static final int SELECT_PICTURE = 457;
    protected static final int CAMERA_REQUEST = 458;
    protected static final int SELECT_UOM_CODE = 460;
    /**
     * Returned by the permission activity opened from showBarcodeScreen. A RESULT_OK here is what
     * opens the barcode scanner.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 461;


    /**
     * Stays false until bindControls first completes. While it is false, bindControls and
     * updateFavoriteCheckbox copy the stored name, quantity, price, note, unit, barcode and
     * favorite flag into the fields. Later calls, after the add or remove buttons or a photo
     * delete, leave the user's typed values alone.
     */
    private boolean isUpdatedAlready;
    /**
     * Message code hRefresh uses to put a brand name from the broadcast receiver into the brand
     * field.
     */
    public static final int brandUpdated = 93;

    /**
     * Each flag is true only while the add or remove button's saveChanges call runs. It makes
     * saveChanges also insert or remove the item and keep the screen open instead of finishing.
     */
    private boolean removeItemClicked;
    private boolean addItemClicked;

    private int daysBetween;

    /**
     * Registered in onCreate and unregistered in onDestroy. Each instance must be registered
     * exactly once before it is unregistered.
     */
    private ListUpdatedReceiver listUpdateReceiver = new ListUpdatedReceiver();
    /**
     * Current list, read from DB2Dal in onCreate and only when the intent carries extras.
     * changeDeleteVisibility, validateSharedList and updateStoreName dereference it without a
     * check, so the screen needs to be started with extras.
     */
    private ListObj listObj = null;
    /**
     * Null means a new item (see isNew). Otherwise coupon edits are written straight onto this
     * object, and saveChanges compares it with the field values.
     */
    private ListItemObj listItemObj = null;
    private AdUnitInfo adUnitInfo = null;
    /**
     * Catalog id of the chosen aisle. A value of 0 shows the unknown-aisle text. The catalog
     * chooser results in onActivityResult replace it.
     */
    private long selectedAisleID = -199;
    private GetAdUnitInfoByIdServiceCall getAdUnitInfoByIdServiceCall;
    /**
     * Text for DIALOG_CUSTOM_MESSAGE_ID. saveChanges fills it with the exception message and stack
     * frames when saving throws.
     */
    private String customMessage = "";

    /**
     * Coupon value, type and expiry captured in onCreate before any edit. saveChanges compares
     * listItemObj with them to detect coupon changes, because coupon edits have already been
     * written onto listItemObj by then.
     */
    private Date oldCouponDate;
    private float oldCouponValue;
    private CouponType oldCouponType;

    /**
     * Coupon state of a new item that updateCouponInformation shows in the summary field. It is
     * also exchanged with CouponScreen through intent extras.
     */
    private CouponType tempItemCouponType = CouponType.NONE;
    private float tempItemCouponValue = 0;
    private Date tempItemExpirationDate = null;
    private boolean isFromFavorites;

    /**
     * Coupon type, value and expiry for a new item that updateTotalPrice and saveChanges read.
     * setCouponTypeToListItem and setCouponValueToListItem write both this set and the tempItem
     * set, so the two stay equal.
     */
    private CouponType tempCouponType;
    private float tempCouponValue;
    private Date tempExpirationDate;
    /**
     * Both flags are passed unchanged to the catalog chooser in changeAisleChooser.
     */
    boolean showClearOption = false;
    boolean createNewAisle = true;
    /**
     * Message code that makes hRefresh reload the aisle field after selectedAisleID changes.
     */
    public static final int itemPathUpdatedVal = 97;

    /**
     * Taken from the "barcode" extra. bindControls copies it into the barcode field for a new item
     * only.
     */
    private String predefinedBarcode = null;
    /**
     * Null while no banner exists. configureAd creates it, and hideAds stops it and sets it back
     * to null.
     */
    private PDNAdView adView = null;
    Handler handler = new Handler();

    /**
     * Set when a photo is picked, taken or deleted. It tells saveChanges to store currentPhotoId
     * on the item's catalog entry.
     */
    private boolean isPhotoSelected;
    private String currentPhotoId = "";
    private String oldPhotoId = "";
    /**
     * For the camera, this is a MediaStore row created before the capture so the picture has a
     * destination. For the gallery, it is the uri returned in the result.
     */
    private Uri imageUri = null;

    private PDNTextAdUnitInfo textAd = null;
    /**
     * Prefills the item-name field in onCreate. bindControls does not overwrite it for a new item.
     */
    private String newItemName = null;
    /**
     * Set after the brand chooser is started. initCheckBoxes clears it and skips re-selecting the
     * coupon boxes once.
     */
    private boolean isFromBrandScreen;
    private boolean isTouching;

    /**
     * Set by validateSharedList and read by the item-name click listener to choose which rename
     * error to show.
     */
    private boolean isValidationFailOnCurrentList = false;
    private boolean isValidationFailOnSomeSharedList = false;
    /** sign to indicate that we already show popup with offering to buy GOLD */
    private boolean creatingFailedBySubscription = false;

    /**
     * Created in onCreate. getDialogAddItem uses it to delay the focus request after its dialog
     * closes.
     */
    Handler uiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.item_details_screen);

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The list always comes from DB2Dal's current list, not from the extras. Only the
                // item and its settings travel in the bundle.
                listObj = DB2Dal.getCurrentList();
                listItemObj = (ListItemObj) extras.getSerializable("listItemObj");
                adUnitInfo = (AdUnitInfo) extras.getSerializable("adUnitInfo");
                // Bundle.getLong returns 0 when the key is missing, and fillProductCatalogName
                // then shows the unknown-aisle text.
                selectedAisleID = extras.getLong("selectedAisleID");

                // Missing keys give false, 0 and null. A null newItemName or barcode leaves the
                // matching field untouched.
                isFromFavorites = extras.getBoolean("isFromFavorites");
                daysBetween = extras.getInt("daysBetween");
                newItemName = extras.getString("newItemName");
                predefinedBarcode = extras.getString("barcode");
                if (extras.containsKey("text_ad")) {
                    textAd = (PDNTextAdUnitInfo) extras.get("text_ad");
                }

            }
        }

        // Writes the name before bindControls. For a new item bindControls does not set the name
        // field, so this text is kept.
        if (newItemName != null) {
            EditText itemName = (EditText) findViewById(R.id.ItemName);
            itemName.setText(newItemName);
        }

        // The header says add or edit depending on whether an item was passed.
        setLabelText();
        registerReceiver();
        startAds();
        // Snapshot for saveChanges, taken before initCheckBoxes and refreshCouponUI can rewrite
        // the item's coupon fields.
        if (listItemObj != null) {
            oldCouponValue = listItemObj.getCouponValue();
            oldCouponType = listItemObj.getCouponType();
            oldCouponDate = listItemObj.getCouponExpiration();
        } else {
            // defaults
            setNoneSelected();
        }
        uiHandler = new Handler();
        fillProductCatalogName();
        updateCouponInformation();
        // Runs again inside bindControls after the tax check boxes are loaded from the store. That
        // second run produces the text that stays on screen.
        updateTaxInformation();
        updateStoreName();
        updateFavoriteCheckbox();
        // Listeners must be attached before initCheckBoxes and refreshCouponUI change the coupon
        // field, so the text watcher reparses it and redraws the total.
        setAllListeners();
        initCheckBoxes();
        // Loads the stored item into the fields, decides which buttons show and computes the first
        // total.
        bindControls();
        validateSharedList();
        changeDeleteVisibility();
        fillCurrencyLabel();
        // Writes the stored coupon value into valueEdit. The text watcher then fires, parses the
        // value back and redraws the summary and the total.
        refreshCouponUI();
        initScrollListener();
    }

    /**
     * Builds one banner PDNAdView in the adControlLayout container. It is called by startAds and
     * by the receiver when ad info arrives.
     */
    private void configureAd(PDNTextAdUnitInfo textAdUnit, PDNAdGraphicalSizeType sizeType) {

        SettingsDal.getIsSubscribedUser();
        SettingsDal.getIsAllowedItemDetailsScreenAds();
        // Subscribed users see this ad only when item-details ads are allowed for them.
        // Non-subscribed users always continue.
        if (SettingsDal.getIsSubscribedUser() && !(SettingsDal
                .getIsAllowedItemDetailsScreenAds())) return;

        // Banners exist only in portrait. onResume and onConfigurationChanged apply the same rule.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        PDNAdSpec adSpec = new PDNAdSpec();
        if (sizeType == PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge) {
            adSpec.setAppZone(PDNAdZones.InItemDetailsLargeZone);
        } else {
            adSpec.setAppZone(PDNAdZones.inItemDetailsScreenZone);
        }

        // Ad keywords come from the items of the current list. Without a current list, no keywords
        // are set.
        ListObj currentList = DB2Dal.getCurrentList();
        if (currentList != null) {
            PDNAdKeyword[] adKeywords = currentList.getAdKeywordsFromItems();
            adSpec.setAdKeywords(adKeywords);
        }
        // The placeholder height follows the screen width. Example: a width of 1080 gives a large
        // height of 1080/3.2 = 337 after truncation, or a small height of 1080/6.4 = 168.
        Display display = getWindowManager().getDefaultDisplay();
        int contentWidth = display.getWidth();
        int contentHeight = 0;
        if (sizeType == PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge) {
            contentHeight = (int) (display.getWidth() / 3.2);
        } else {
            contentHeight = (int) (display.getWidth() / 6.4);
        }
        adView = new PDNAdView(this, adSpec);
        adView.setContentPlaceholder(contentWidth, contentHeight);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        adView.setBackgroundColor(0xFF444444);
        adView.setAdViewListener(new PDNAdViewListener() {

            @Override
            public void onAdViewAddToList(com.VelleLin.pdn.ui.PDNAdView adView,
                                          PDNAddToListInfo addToListInfo) {
                // An add-to-list action from the ad inserts the advertised item into the list
                // through DB2Dal.
                DB2Dal.addItemToList(addToListInfo);
            }


            @Override
            public void onAdLoaded(com.VelleLin.pdn.ui.PDNAdView adView) {
                // Records an analytics event tagged with this screen's name each time a banner
                // loads.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Screen", adsOnItemDetailsScreenText);
                FlurryAgent.onEvent("BANNER_ADS_STARTED", params);
            }

            @Override
            public void onAddNeedToLog(Date startTime, String webViewUrl) {
            }

            @Override
            public void onNoAds(com.VelleLin.pdn.ui.PDNAdView adView) {
            }

            @Override
            public void onAdResumed(com.VelleLin.pdn.ui.PDNAdView adView) {
            }

            @Override
            public void onAdViewError(PDNAdView adView, PDNAdError adError) {
            }
        });

        // Clears the container first, so a rebuilt ad replaces the previous one instead of
        // stacking on it.
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.adControlLayout);
        parentLayout.removeAllViews();
        parentLayout.addView(adView);
        adView.start();
    }

    /**
     * Shows the banner only if one exists and is hidden. ShowAd wraps this call for posting as a
     * Runnable.
     */
    private void showAd() {
        if (adView != null && !adView.isVisible()) {
            adView.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation may have changed while the activity was paused, so the ad restarts only
        // in portrait.
        if (adView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                adView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            // Pairs with the start in onResume and configureAd, so the ad does not run while the
            // screen is hidden.
            adView.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opens in onStart and closes in onStop, so the two calls stay
        // paired on every visible period.
        FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate. An unregister without a prior register
        // would throw.
        destroyReceiver();
    }


    /**
     * Runnable form of showAd for posting to a Handler.
     */
    private final class ShowAd implements Runnable {
        @Override
        public void run() {
            showAd();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tears down any banner and rebuilds it unless the new orientation is landscape. startAds
        // checks for portrait again against the current resources.
        super.onConfigurationChanged(newConfig);
        hideAds();
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            startAds();
        }
    }

    /**
     * Removes only banner-type ads. Setting adView to null lets startAds or the receiver build a
     * fresh one later.
     */
    private void hideAds() {
        PDNAdStyle adStyle = ShopperUtilities
                .getAdStyleForScreen(DefaultAdsScreen.AdsScreenProductDetails);
        DefaultAdsType adType = ShopperUtilities.getProcessedAdsTypeForScreen(
                DefaultAdsScreen.AdsScreenProductDetails, adStyle);

        if (adType == DefaultAdsType.AdsTypeSmallBanner || adType == DefaultAdsType.AdsTypeBigBanner) {
            if (adView != null) {
                adView.hide();
                adView.stop();
                adView = null;
            }
        }
    }

    /**
     * Compares the ad type resolved for this screen's style with the requested type, for example
     * AdsTypeBigBanner.
     */
    private boolean isAdTypeSet(DefaultAdsType adsType) {
        PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenProductDetails);
        return ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenProductDetails, adStyle) == adsType;
    }

    /**
     * Picks the banner size from the configured ad type. Any other type leaves the screen without
     * a banner.
     */
    private void startAds() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        PDNAdStyle adStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenProductDetails);
        DefaultAdsType adType = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenProductDetails, adStyle);

        switch (adType) {
            case AdsTypeSmallBanner:
                configureAd(textAd, PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall);
                break;
            case AdsTypeBigBanner:
                configureAd(textAd, PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge);
                break;
            default:
                break;
        }
    }

    /**
     * getCurrentFocus can be null when nothing has focus. The resulting exception is caught and
     * logged instead of crashing the screen.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger.log("ItemDetailsScreen.hideKeyboard() error: " + e.getMessage(), 1);
        }
    }

    /**
     * Also fails with a logged exception when no view has focus.
     */
    private void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            Logger.log("ItemDetailsScreen.showKeyboard() error: " + e.getMessage(), 1);
        }
    }

    /**
     * Hides the delete row for a new item, and for a list the user does not own unless its shared
     * state is 4 and it is not managed. Example: an owned list shows the row, while an unowned
     * list in state 2 hides it.
     */
    private void changeDeleteVisibility() {
        if (isNew()) {
            LinearLayout deleteLayer = (LinearLayout) findViewById(R.id.DeleteItemLayer);
            deleteLayer.setVisibility(View.GONE);
        } else if (!listObj.isOwnedList() && !(listObj.getSharedState() == 4 && !listObj.getIsManaged())) {
            LinearLayout deleteLayer = (LinearLayout) findViewById(R.id.DeleteItemLayer);
            deleteLayer.setVisibility(View.GONE);
        } else {
            LinearLayout deleteLayer = (LinearLayout) findViewById(R.id.DeleteItemLayer);
            deleteLayer.setVisibility(View.VISIBLE);
        }

    }

    // If list or item is received over the sharing we do not want to let user modify the item name
    private void validateSharedList() {
        // Resets both flags on every call, so a second call cannot keep a stale result.
        isValidationFailOnCurrentList = false;
        isValidationFailOnSomeSharedList = false;
        // Uses the same owned/shared-state rule as changeDeleteVisibility, applied to an existing
        // item.
        if (!listObj.isOwnedList() && !isNew() && !(listObj.getSharedState() == 4 && !listObj.getIsManaged())) {
            isValidationFailOnCurrentList = true;
        } else if (!isNew()) {
            // An item on an editable list may still be locked when its catalog entry appears on
            // some other non-editable shared list.
            ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(listItemObj.getProductCatalogID());
            if (catalogItem != null && ShopperUtilities.isItemOnSomeNonEditableSharedList(catalogItem)) {
                isValidationFailOnSomeSharedList = true;
            }
        }
        if (isValidationFailOnCurrentList || isValidationFailOnSomeSharedList) {
            // The field stays enabled but cannot take focus, so a tap goes to the click listener,
            // which shows the matching rename error instead of opening the keyboard.
            EditText itemNameEdit = (EditText) findViewById(R.id.ItemName);
            itemNameEdit.setEnabled(true);
            itemNameEdit.setFocusable(false);
            itemNameEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isValidationFailOnCurrentList) {
                        showDialog(ERROR_RENAME_ITEM_EXIST_IN_CURRENT_LOCK_SHARED_LIST);
                    } else if (isValidationFailOnSomeSharedList) {
                        showDialog(ERROR_RENAME_ITEM_EXIST_IN_OTHER_LOCK_SHARED_LIST);
                    }
                }
            });
        }
    }

    /**
     * A new item is exactly the case where no listItemObj came in the extras.
     */
    private boolean isNew() {
        return listItemObj == null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Unknown ids fall through and return null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_MANDATORY_DATA_PROBLEM_ID:
                dialog = getDialog(getResources().getString(R.string.errorMandatoryData), null);
                break;

            case DIALOG_ITEM_ALREADY_EXISTS_ID:
                dialog = getDialogAddItem();
                break;
            case DIALOG_CUSTOM_MESSAGE_ID:
                dialog = getDialog(customMessage, null);
                break;

            case DIALOG_BARCODE_PROBLEM:
                dialog = getDialog(getResources().getString(R.string.errorBarcode), getResources().getString(
                        R.string.errorBarcodeTitle));
                break;
            case DIALOG_BARCODE_ALREADY_EXIST:
                dialog = getDialog(getResources().getString(R.string.errorBarcodeExist), "");
                break;
            case DIALOG_UPDATE_ITEM_EXIST_IN_SHARED_LIST:
                dialog = getDialog("Cannot rename item, item with same name exists in shared list.", "");
                break;
            case ERROR_RENAME_ITEM_EXIST_IN_CURRENT_LOCK_SHARED_LIST:
                dialog = getDialog(getResources().getString(R.string.errorRenameSharedItemMessage), getResources()
                        .getString(R.string.errorRenameSharedItemTitle));
                break;
            case ERROR_RENAME_ITEM_EXIST_IN_OTHER_LOCK_SHARED_LIST:
                dialog = getDialog(getResources().getString(R.string.errorRenameOtherSharedItemMessage),
                        getResources().getString(
                                R.string.errorRenameSharedItemTitle));
                break;
        }

        return dialog;
    }

    /**
     * One-button alert. A null title shows an empty title, and the left button is hidden so only
     * OK remains, which cancels the dialog.
     */
    private Dialog getDialog(String message, String title) {

        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_alert_dialog);

        TextView dialogText = (TextView) dialog.findViewById(R.id.alert_dialog_text);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.alert_dialog_title);

        dialogText.setText(message);

        if (title == null) {
            dialogTitle.setText("");
        } else {
            dialogTitle.setText(title);
        }

        Button leftBtn = (Button) dialog.findViewById(R.id.left_button);
        Button rightBtn = (Button) dialog.findViewById(R.id.right_button);
        rightBtn.setText(getResources().getString(R.string.okButton));

        leftBtn.setVisibility(View.GONE);

        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Shown when a name is already taken. The right button returns to the name field. The left
     * button puts the existing catalog item on the list and finishes.
     */
    private Dialog getDialogAddItem() {
        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.popup_add_or_edit_item);

        TextView textView = (TextView) dialog.findViewById(R.id.popup_text);
        textView.setText(getString(R.string.errorItemAlreadyExists));

        Button leftBtn = (Button) dialog.findViewById(R.id.popup_left_btn);
        Button rightBtn = (Button) dialog.findViewById(R.id.popup_right_btn);

        final EditText itemNameText = (EditText) findViewById(R.id.ItemName);

        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The focus and keyboard request runs 300 ms later, after the dialog cancel has
                // taken effect.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemNameText.requestFocus();
                        showKeyboard();
                    }
                }, 300);
            }
        });

        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                String productCatalogName = itemNameText.getText().toString();
                productCatalogName = productCatalogName.trim();
                // The lookup uses the trimmed typed name. If no catalog entry matches, nothing is
                // added and the screen still finishes.
                ProductCatalogItem catalogItem = ProductCatalogDal.findItemByItemName(productCatalogName);
                if (catalogItem != null) {
                    // item exist already
                    ListItemObj listItem = DB2Dal.getListItemByName(listObj.getID(), catalogItem.getItemName());

                    if (listItem != null) {
                        // new item is checked
                        if (listItem.getChecked()) {
                            // uncheck this item and apply correctly quantity
                            listItem.setChecked(false);
                            DB2Dal.checkListItem(listItem, listItem.getName());
                        }
                        listItem.incrementQuantity();
                    } else {
                        // add item from catalog to the list
                        listItem = new ListItemObj();
                        listItem.setName(catalogItem.getItemName());
                        listItem.setProductCatalogID(catalogItem.getCatalogItemID());
                        listItem.setListID(listObj.getID());
                        try {
                            DB2Dal.insertListItem(listItem, true);
                        } catch (NonGoldException e) {
                            // the screen is finished in any case
                        }
                    }
                    // activated from main screen. Need to display new list item
                    // right away.
                    ApplicationManager.getApplicationManager().postGlobalEvent(
                            -8708985097866298692L, 0, 0,
                            catalogItem.getItemName(), null);
                }
                finish();
            }
        });

        return dialog;
    }

    private void destroyReceiver() {
        // Must follow the registration in onCreate, because unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(listUpdateReceiver);
    }

    /**
     * The header text depends only on whether an item was passed in.
     */
    private void setLabelText() {
        if (isNew()) {
            TextView Label = (TextView) findViewById(R.id.TopTextInfo);
            Label.setText(getResources().getString(R.string.addNewItem));
        } else {
            TextView Label = (TextView) findViewById(R.id.TopTextInfo);
            Label.setText(getResources().getString(R.string.editItem));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the three menu entries before the superclass adds its own.
        populateMenu(menu);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled ids fall through to the superclass.
        return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
    }

    public boolean applyMenuChoice(MenuItem item) {
        // The ids 0, 1 and 2 match the entries created in populateMenu: home, contact support and
        // info.
        switch (item.getItemId()) {
            case 0:
                FlurryAgent.onEvent("GO_TO_HOME_SCREEN_FROM_OPTIONS_MENU_LOI");
                showHomeScreen();
                return true;

            case 1:
                FlurryAgent.onEvent("CCS_FROM_ITEM_DETAILS_SCREEN");
                Intent callSupport = new Intent();
                callSupport.setClass(this, ContactSupportMockActivity.class);
                startActivity(callSupport);
                return true;

            case 2:
                FlurryAgent.onEvent("INFO_FROM_ITEM_DETAILS_SCREEN");
                showInfo(null);
                return true;
        }
        return false;
    }

    private void showHomeScreen() {
        try {
            Intent homeScreenIntent = new Intent();
            homeScreenIntent.setClass(this, HomeScreen.class);
            // CLEAR_TOP returns to an existing home screen and closes the activities above it. Any
            // failure is only printed.
            homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeScreenIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateMenu(Menu menu) {
        // Qwerty mode makes the letter shortcuts h, c and i work.
        menu.setQwertyMode(true);

        MenuItem homeItem = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
        {
            homeItem.setAlphabeticShortcut('h');
            homeItem.setIcon(getResources().getDrawable(R.drawable.menu_home));
        }

        MenuItem ccsItem = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
        {
            ccsItem.setAlphabeticShortcut('c');
            ccsItem.setIcon(getResources().getDrawable(R.drawable.menu_ccs));
        }

        MenuItem infoItem = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
        {
            infoItem.setAlphabeticShortcut('i');
            infoItem.setIcon(getResources().getDrawable(R.drawable.menu_info));
        }
    }


    private void showInfo(String message) {
        // Does nothing once the activity is finishing, so no popup is attached to a closing
        // window.
        if (isFinishing()) {
            return;
        }
        // A null message picks the help text for adding or for editing, depending on isNew.
        if (message == null) {
            if (isNew()) {
                message = getResources().getString(R.string.info_add_new_item_screen);
            } else {
                message = getResources().getString(R.string.info_item_details_screen);
            }
        }
        InfoPopupManager popupManager = new InfoPopupManager();
        popupManager.popupInit(this, 1, message);
        popupManager.popupShow();
    }

    /**
     * An aisle id of 0, or a catalog entry whose name equals the uncategorized category ignoring
     * case, shows the unknown-aisle text. If the id has no entry, the field is left unchanged.
     */
    private void fillProductCatalogName() {
        if (selectedAisleID == 0) {
            EditText text = (EditText) findViewById(R.id.etAisle);
            text.setText(getResources().getString(R.string.aisleUnknownText));
            return;
        }
        ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(selectedAisleID);
        if (catalogItem != null) {
            if (catalogItem.getItemName().equalsIgnoreCase(getResources().getString(R.string.categoryUncategorized))) {
                EditText text = (EditText) findViewById(R.id.etAisle);
                text.setText(getResources().getString(R.string.aisleUnknownText));
            } else {
                EditText text = (EditText) findViewById(R.id.etAisle);
                text.setText(catalogItem.getItemName());
            }
        }
    }

    /**
     * Builds the category list for the brand chooser. A section's own name comes first, followed
     * by its structure path. An id of 0 yields the single entry "Uncategorized". Example: a
     * section under Food gives its own name and then the path strings.
     */
    private ArrayList<String> getProductCatalogName() {
        ArrayList<String> strings = new ArrayList<>();

        if (selectedAisleID == 0) {
            String etAisle = "Uncategorized";
            strings.add(etAisle);
        } else {
            ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(selectedAisleID);
            if (catalogItem != null) {
                if (catalogItem.getIsSection()) {
                    strings.add(catalogItem.getItemName());
                }
            }
            String[] catalogPath = ProductCatalogDal.getStructurePathForCatalogID(selectedAisleID);
            if (catalogPath != null && catalogPath.length > 0) {
                for (String catalogName : catalogPath) {
                    strings.add(catalogName);
                }
            }

        }
        return strings;
    }

    private void updateFavoriteCheckbox() {
        // Only on the first pass, so a later bindControls-driven refresh keeps the user's tick.
        if (!isNew() && !isUpdatedAlready) {
            ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(listItemObj.getProductCatalogID());
            if (catalogItem != null) {
                CheckBox checkBox = (CheckBox) findViewById(R.id.favorite_checked);
                checkBox.setChecked(catalogItem.isFavorite());
            }
        }
    }

    /**
     * Builds the tax field text from the tax check boxes. For a new item nothing is read, so the
     * field shows "No".
     */
    private void updateTaxInformation() {
        EditText taxText = (EditText) findViewById(R.id.etTax);
        String tax = "No";
        String multipleTaxes = "";
        if (listItemObj != null) {
            if (((CheckBox) findViewById(R.id.noneCheckbox)).isChecked()) {
                tax = getResources().getString(R.string.noneText);
            } else if (((CheckBox) findViewById(R.id.taxRateCheckbox)).isChecked()
                    && !SettingsDal.getMultipleTaxesFlag()) {
                // The single-rate branch is used only when multiple taxes are off. Example: a rate
                // of 7 shows the tax-rate label followed by " (7%)".
                tax = getResources().getString(R.string.taxRateTitle) + " (" + SettingsDal.getTaxRate() + "%)";
            } else {
                // Joins every ticked tax with ", ". Example: goods at 5 and tax3 at 2 give
                // "<goods> (5%), <tax3> (2%)".
                if (((CheckBox) findViewById(R.id.goodsTaxCheckbox)).isChecked()) {
                    multipleTaxes = getResources().getString(R.string.goodsTaxesLabel) + " ("
                            + SettingsDal.getTaxRate() + "%)";
                }
                if (((CheckBox) findViewById(R.id.provincialTaxCheckbox)).isChecked()) {
                    if (multipleTaxes.length() > 0) {
                        multipleTaxes += ", " + getResources().getString(R.string.provincialTaxesLabel) + " ("
                                + SettingsDal.getProvincialTax() + "%)";
                    } else {
                        multipleTaxes = getResources().getString(R.string.provincialTaxesLabel) + " ("
                                + SettingsDal.getProvincialTax() + "%)";
                    }
                }
                if (((CheckBox) findViewById(R.id.tax3Checkbox)).isChecked()) {
                    if (multipleTaxes.length() > 0) {
                        multipleTaxes += ", " + getResources().getString(R.string.tax3TaxesLabel) + " ("
                                + SettingsDal.getTax3() + "%)";
                    } else {
                        multipleTaxes = getResources().getString(R.string.tax3TaxesLabel) + " ("
                                + SettingsDal.getTax3() + "%)";
                    }
                }
                if (((CheckBox) findViewById(R.id.tax4Checkbox)).isChecked()) {
                    if (multipleTaxes.length() > 0) {
                        multipleTaxes += ", " + getResources().getString(R.string.tax4TaxesLabel) + " ("
                                + SettingsDal.getTax4() + "%)";
                    } else {
                        multipleTaxes = getResources().getString(R.string.tax4TaxesLabel) + " ("
                                + SettingsDal.getTax4() + "%)";
                    }
                }
            }
        }
        // With multiple taxes on but none ticked, the field falls back to tax, for example the
        // None text.
        if (SettingsDal.getMultipleTaxesFlag() && multipleTaxes.length() > 0) {
            taxText.setText(multipleTaxes);
        } else {
            taxText.setText(tax);
        }
    }

    /**
     * Writes the coupon summary. NONE gives the "No" string. A currency or percent type with value
     * 0 gives "Yes". A non-zero value gives the amount, for example 1.5 as "$1.50" in a US locale,
     * or 10 as "10.0%".
     */
    private void updateCouponInformation() {
        EditText couponText = (EditText) findViewById(R.id.etCoupon);
        NumberFormat formatter = getCurrencyFormat();

        String coupon = "";

        if (listItemObj != null) {
            if (listItemObj.getCouponType().equals(CouponType.NONE)) {
                coupon = getResources().getString(R.string.stringNo);
            } else if ((listItemObj.getCouponType().equals(CouponType.CURRENCY) ||
                    listItemObj.getCouponType().equals(CouponType.PERCENT)) && listItemObj.getCouponValue() == 0) {
                coupon = getResources().getString(R.string.stringYes);
            } else if (listItemObj.getCouponValue() != 0) {
                if (listItemObj.getCouponType().equals(CouponType.CURRENCY)) {
                    coupon = formatter.format(listItemObj.getCouponValue());
                } else if (listItemObj.getCouponType().equals(CouponType.PERCENT)) {
                    coupon = listItemObj.getCouponValue() + "%";
                }
            }

            // An expiry at epoch zero counts as no expiry and is normalised to null on the item.
            if (listItemObj.getCouponExpiration() != null && listItemObj.getCouponExpiration().getTime() == 0) {
                listItemObj.setCouponExpiration(null);
            }

            if (!coupon.equals("No")) {
                // A coupon whose expiry is not after now gets " (expired)" in red. onDateSet
                // stores 23:59:59, so a coupon for today stays valid until the end of the day.
                if (listItemObj.getCouponExpiration() != null && !listItemObj.getCouponExpiration().after(new Date())) {
                    coupon += " (expired)";
                    couponText.setTextColor(Color.RED);
                } else {
                    couponText.setTextColor(Color.BLACK);
                }
            }
        } else {
            // Same rules for a new item, using the tempItem coupon fields.
            if (tempItemCouponType.equals(CouponType.NONE)) {
                coupon = getResources().getString(R.string.stringNo);
            } else if ((tempItemCouponType.equals(CouponType.CURRENCY) || tempItemCouponType.equals(CouponType.PERCENT))
                    && tempItemCouponValue == 0) {
                coupon = getResources().getString(R.string.stringYes);
            } else if (tempItemCouponValue != 0) {
                if (tempItemCouponType.equals(CouponType.CURRENCY)) {
                    coupon = formatter.format(tempItemCouponValue);
                } else if (tempItemCouponType.equals(CouponType.PERCENT)) {
                    coupon = tempItemCouponValue + "%";
                }
            }

            if (tempItemExpirationDate != null && tempItemExpirationDate.getTime() == 0) {
                tempItemExpirationDate = null;
            }

            if (!coupon.equals("No")) {
                if (tempItemExpirationDate != null && !tempItemExpirationDate.after(new Date())) {
                    coupon += " (expired)";
                    couponText.setTextColor(Color.RED);
                } else {
                    couponText.setTextColor(Color.BLACK);
                }
            }
        }

        couponText.setText(coupon);
    }

    /**
     * Writes the store line under the quantity. A default store uses the default-store string,
     * otherwise the retailer name, and the store name when the retailer name is empty. A set unit
     * of measure comes first.
     */
    private void updateStoreName() {
        ShopLocalStore store = listObj.getStore();
        if (store != null) {

            StringBuilder messageBuilder = new StringBuilder();

            String name;
            boolean isDefaultStore = store.isDefaultStore();
            if (isDefaultStore) {
                name = getResources().getString(R.string.defaultStore);
            } else {
                String retailName = store.getRetailerName();
                if (retailName != null && !retailName.equals("") && retailName.length() != 0) {

                    name = store.getRetailerName();
                } else {
                    name = store.getStoreName();
                }
            }

            String uomValue = ((EditText) findViewById(R.id.etUom)).getText().toString();
            if (uomValue != null && uomValue.trim().length() > 0) {
                messageBuilder.append(String.format(getResources().getString(R.string.storeTextUOM), uomValue));
            }
            messageBuilder.append(String.format(getResources().getString(R.string.storeTextInfo), name));

            String storeName = messageBuilder.toString();
            TextView storeNameTV = (TextView) findViewById(R.id.StoreInfo);
            storeNameTV.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
            storeNameTV.setText(storeName);
        }
    }

    /**
     * Recomputes the total as quantity × price, plus tax, minus any coupon still valid, and writes
     * both the total and the per-unit line. Every change to quantity, price, tax or coupon calls
     * it.
     */
    private void updateTotalPrice() {
        NumberFormat formatter = NumberFormat.getInstance(Locale
                .getDefault());
        TextView totalPriceText = (TextView) findViewById(R.id.TotalPrice);
        String textQuantity = ((EditText) findViewById(R.id.Quantity)).getText().toString();
        String textPrice = ((EditText) findViewById(R.id.Price)).getText().toString();
        Double quantity = 0.0;
        Double price = 0.0;

        // An empty quantity counts as 1 for the total. saveChanges stores 0 in that case.
        if (textQuantity == null || textQuantity.isEmpty()) {
            textQuantity = "1";
        }
        if (textQuantity == null || textQuantity.isEmpty() || textPrice == null || textPrice.isEmpty()) {
            //do nothing
        } else {
            // Parsing uses the default locale. Unparsable text leaves that value at 0.
            try {
                quantity = formatter.parse(textQuantity).doubleValue();
            } catch (Exception e) {
            }

            try {
                price = formatter.parse(textPrice).doubleValue();
            } catch (Exception e) {

            }
        }

        double tax = 0.0;
        // Tax applies only when the None box is off and tax calculation is enabled. With multiple
        // taxes the ticked rates are added up, otherwise the single rate is used.
        if (!((CheckBox) findViewById(R.id.noneCheckbox)).isChecked() && SettingsDal.getCalculateTaxesFlag()) {
            if (SettingsDal.getMultipleTaxesFlag()) {
                if (((CheckBox) findViewById(R.id.goodsTaxCheckbox)).isChecked()
                        || ((CheckBox) findViewById(R.id.provincialTaxCheckbox)).isChecked()
                        || ((CheckBox) findViewById(R.id.tax3Checkbox)).isChecked()
                        || ((CheckBox) findViewById(R.id.tax4Checkbox)).isChecked()) {
                    if (((CheckBox) findViewById(R.id.goodsTaxCheckbox)).isChecked()) {
                        tax += Double.parseDouble(SettingsDal.getTaxRate());
                    }

                    if (((CheckBox) findViewById(R.id.provincialTaxCheckbox)).isChecked()) {
                        tax += Double.parseDouble(SettingsDal.getProvincialTax());
                    }
                    if (((CheckBox) findViewById(R.id.tax3Checkbox)).isChecked()) {
                        tax += Double.parseDouble(SettingsDal.getTax3());
                    }
                    if (((CheckBox) findViewById(R.id.tax4Checkbox)).isChecked()) {
                        tax += Double.parseDouble(SettingsDal.getTax4());
                    }
                }
            } else {
                if (((CheckBox) findViewById(R.id.taxRateCheckbox)).isChecked()) {
                    tax = Double.parseDouble(SettingsDal.getTaxRate());
                }

            }
        }
        // Example: a quantity of 2 at a price of 3.50 with 8% tax gives 7.00 + 0.56 = 7.56.
        double total = quantity * price;
        if (tax != 0) {
            double taxInMoney = (tax / 100 * total);
            total = total + taxInMoney;
        }

        // For a new item the coupon comes from the temp fields, otherwise from listItemObj. An
        // epoch-zero expiry is cleared first, as in updateCouponInformation.
        float couponValue = 0;
        Date expirationDate = null;
        if (isNew()) {
            couponValue = tempCouponValue;
            expirationDate = tempExpirationDate;
        } else {
            if (listItemObj.getCouponExpiration() != null && listItemObj.getCouponExpiration().getTime() == 0) {
                listItemObj.setCouponExpiration(null);
            }

            couponValue = listItemObj.getCouponValue();
            expirationDate = listItemObj.getCouponExpiration();
        }

        // A coupon is subtracted only while it has not expired. Continuing the example: a currency
        // coupon of 1.00 gives 6.56, and a 10% coupon subtracts 3.50 × 10 × 2 / 100 = 0.70, giving
        // 6.86.
        if ((((CheckBox) findViewById(R.id.currency_checkbox)).isChecked() || ((CheckBox) findViewById(R.id.percent_checkbox)).isChecked()) &&
                (expirationDate == null || expirationDate.after(new Date()))) {
            if (((CheckBox) findViewById(R.id.currency_checkbox)).isChecked()) {
                total -= 1 * couponValue;
            } else if (((CheckBox) findViewById(R.id.percent_checkbox)).isChecked()) {
                total -= price * couponValue * quantity / 100;
            }
        }

        // Rounds to two decimals through String.format using the default locale, then adds the
        // currency symbol in front.
        String total2string = String.format("%.2f", total);
        totalPriceText.setText(getCurrency().getSymbol() + " " + total2string);

        String uomValue = ((EditText) findViewById(R.id.etUom)).getText().toString();
        StringBuilder messageBuilder = new StringBuilder();
        // The price-per-unit part appears only when a price was typed. The total part is always
        // added.
        if (textPrice != null && textPrice.trim().length() > 0) {
            messageBuilder.append(String.format(getResources().getString(R.string.quantityTextUOM),
                    getCurrency().getSymbol() + " " + textPrice, uomValue));
        }
        messageBuilder.append(String.format(getResources().getString(R.string.quantityTextTotal),
                getCurrency().getSymbol() + " " + total2string));
        TextView quantityInfoTV = (TextView) findViewById(R.id.quantityInfo);
        quantityInfoTV.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        quantityInfoTV.setText(messageBuilder.toString());
    }

    /**
     * Listens for four actions whose names are the decimal strings of these numbers.
     * ListUpdatedReceiver compares incoming actions with the same strings.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(445123066755120223L));
        filter.addAction(String.valueOf(-8759673302159297908L));
        filter.addAction(String.valueOf(990241342L));
        filter.addAction(String.valueOf(4270586625073825625L));
        registerReceiver(listUpdateReceiver, filter);
    }

    private void setAllListeners() {
        final EditText note = (EditText) findViewById(R.id.Note);

        note.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posted, so the scroll to the note label runs after the focus change has been
                    // handled.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
                            View noteLabel = findViewById(R.id.NoteLabelLayout);
                            scrollView.smoothScrollTo(0, noteLabel.getBottom());
                        }
                    });
                }
            }
        });

        note.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the surrounding ScrollView from taking the gesture, so a long note scrolls
                // its own text. Returning false still lets the EditText handle the touch.
                note.getParent().requestDisallowInterceptTouchEvent(true);
                // return false to allow onTouchEvent to be fired from EditText
                return false;
            }
        });

        ImageButton cancelButton = (ImageButton) findViewById(R.id.CancelButton);
        // The top button uses cancelListener, and that listener saves the changes before
        // finishing.
        cancelButton.setOnClickListener(cancelListener);

        ImageButton clearQuantity = (ImageButton) findViewById(R.id.ClearQuantityButton);
        clearQuantity.setOnClickListener(clearQuantityListener);

        ImageButton clearNote = (ImageButton) findViewById(R.id.ClearNoteButton);
        clearNote.setOnClickListener(clearNoteListener);

        ImageButton clearBrand = (ImageButton) findViewById(R.id.ClearBrandButton);
        clearBrand.setOnClickListener(clearBrandListener);

        ImageButton clearPrice = (ImageButton) findViewById(R.id.ClearPriceButton);
        clearPrice.setOnClickListener(clearPriceListener);

        EditText changeAisle = (EditText) findViewById(R.id.etAisle);
        changeAisle.setOnClickListener(changeAisleListener);

        EditText changeUom = (EditText) findViewById(R.id.etUom);
        changeUom.setOnClickListener(changeUomListener);

        EditText changeBrand = (EditText) findViewById(R.id.etBrand);
        changeBrand.setOnClickListener(changeBrandListener);

        EditText changeCoupon = (EditText) findViewById(R.id.etCoupon);
        changeCoupon.setOnClickListener(changeCouponListener);

        CheckBox noneCheckBox = (CheckBox) findViewById(R.id.none_checkbox);
        noneCheckBox.setOnClickListener(noneOnClickListener);

        CheckBox currencyCheckBox = (CheckBox) findViewById(R.id.currency_checkbox);
        currencyCheckBox.setOnClickListener(currencyOnClickListener);

        CheckBox percentCheckBox = (CheckBox) findViewById(R.id.percent_checkbox);
        percentCheckBox.setOnClickListener(percentOnClickListener);

        Button dateButton = (Button) findViewById(R.id.DateButton);
        dateButton.setOnClickListener(dateClickListener);

        ImageButton clearValue = (ImageButton) findViewById(R.id.ClearValueButton);
        clearValue.setOnClickListener(clearValueListener);

        ImageButton clearDate = (ImageButton) findViewById(R.id.ClearDateButton);
        clearDate.setOnClickListener(clearDateListener);

        EditText valueEdit = (EditText) findViewById(R.id.valueEdit);
        // Every edit of the coupon value reparses it and redraws the summary and total.
        valueEdit.addTextChangedListener(textChangedListener);

        EditText quantity = (EditText) findViewById(R.id.Quantity);
        // Quantity and price share one watcher that only recomputes the total.
        quantity.addTextChangedListener(quantityPriceChangedListener);

        EditText price = (EditText) findViewById(R.id.Price);
        price.addTextChangedListener(quantityPriceChangedListener);

        EditText changeTax = (EditText) findViewById(R.id.etTax);
        changeTax.setOnClickListener(changeTaxListener);

        CheckBox noneTaxCheckBox = (CheckBox) findViewById(R.id.noneCheckbox);
        noneTaxCheckBox.setOnClickListener(noneTaxOnClickListener);

        CheckBox taxRateCheckBox = (CheckBox) findViewById(R.id.taxRateCheckbox);
        taxRateCheckBox.setOnClickListener(taxRateOnClickListener);

        CheckBox goodsTaxCheckBox = (CheckBox) findViewById(R.id.goodsTaxCheckbox);
        goodsTaxCheckBox.setOnClickListener(goodsTaxOnClickListener);

        CheckBox provincialTaxCheckBox = (CheckBox) findViewById(R.id.provincialTaxCheckbox);
        provincialTaxCheckBox.setOnClickListener(provincialOnClickListener);

        CheckBox tax3CheckBox = (CheckBox) findViewById(R.id.tax3Checkbox);
        tax3CheckBox.setOnClickListener(tax3OnClickListener);

        CheckBox tax4CheckBox = (CheckBox) findViewById(R.id.tax4Checkbox);
        tax4CheckBox.setOnClickListener(tax4OnClickListener);

        ImageButton GSCheckBox = (ImageButton) findViewById(R.id.GuidingStartsButton);
        GSCheckBox.setOnClickListener(guidingStarsListener);

        ImageButton contextMenu = (ImageButton) findViewById(R.id.contextButton);
        contextMenu.setOnClickListener(contextMenuListener);

        Button addItemButton = (Button) findViewById(R.id.addItemButton);
        addItemButton.setOnClickListener(addItemListener);

        Button removeItemButton = (Button) findViewById(R.id.removeItemButton);
        removeItemButton.setOnClickListener(removeItemListener);

        ImageButton noteShortcutButton = (ImageButton) findViewById(R.id.noteShortcut);
        noteShortcutButton.setOnClickListener(noteShortcutListener);

        ImageButton barcodeButton = (ImageButton) findViewById(R.id.barcodeButton);
        barcodeButton.setOnClickListener(barcodeListener);

        findViewById(R.id.itemImage).setOnClickListener(callCameraListener);
    }

    /**
     * Tracks whether a finger is down: true on down and move, false on up. It returns false so the
     * touch continues to the view.
     */
    OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    isTouching = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isTouching = false;
                    break;
            }
            return false;
        }
    };

    /**
     * Toggles the tax chooser panel. Opening it scrolls down by the field's window y. Example:
     * with scrollY at 200 and the field at y 600, it scrolls to 800.
     */
    OnClickListener changeTaxListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CHANGE_ITEM_TAX");

            hideKeyboard();

            LinearLayout taxLayout = (LinearLayout) findViewById(R.id.taxChooseLayout);
            if (taxLayout.getVisibility() == View.VISIBLE) {
                taxLayout.setVisibility(View.GONE);
            } else {
                taxLayout.setVisibility(View.VISIBLE);
                ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
                Integer y = scrollView.getScrollY();
                int viewsize = getPositionHeight(v);
                y += viewsize;
                scrollView.smoothScrollTo(0, y);
            }
        }
    };

    OnClickListener changeAisleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CHOOSE_ITEM_AISLE");
            hideKeyboard();
            changeAisleChooser();
        }
    };

    OnClickListener changeUomListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            hideKeyboard();
            changeUomChooser();
        }
    };

    /**
     * The brand chooser needs an item name. With an empty name, only the info popup is shown.
     */
    OnClickListener changeBrandListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            EditText etItemNameEditText = ((EditText) findViewById(R.id.ItemName));
            String name = etItemNameEditText.getText().toString();
            if (name == null || name.length() == 0) {
                showInfo(getResources().getString(R.string.notAllowedBrandScreen));
                return;
            }
            FlurryAgent.onEvent("CHOOSE_ITEM_BRAND");
            hideKeyboard();
            openBrandChooserScreen();
        }
    };

    /**
     * Coupon editing is available only to eligible members, and others get the membership popup.
     * Closing the panel commits the typed value and refreshes the summary. Opening it focuses the
     * value field unless None is selected.
     */
    OnClickListener changeCouponListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
                openGoldMembershipPopup(getResources().getString(R.string.couponsEditPopup));
                return;
            }
            FlurryAgent.onEvent("CHANGE_ITEM_COUPON");
            hideKeyboard();
            LinearLayout couponLayout = (LinearLayout) findViewById(R.id.couponLayout);
            if (couponLayout.getVisibility() == View.VISIBLE) {
                couponLayout.setVisibility(View.GONE);
                setCouponValueToListItem();
                updateCouponInformation();
            } else {
                couponLayout.setVisibility(View.VISIBLE);

                CheckBox noneCheckBox = (CheckBox) findViewById(R.id.none_checkbox);
                if (!noneCheckBox.isChecked()) {
                    EditText valueEdit = (EditText) findViewById(R.id.valueEdit);
                    valueEdit.requestFocus();
                }
            }
        }
    };

    OnClickListener saveListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            saveChanges();
        }
    };

    /**
     * Although named cancel, it saves. saveChanges finishes the screen when the save succeeds.
     */
    OnClickListener cancelListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("SAVE_ITEM_CHANGES");
            hideKeyboard();
            saveChanges();
        }
    };

    OnClickListener deleteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            removeItemFromList();
        }
    };

    OnClickListener clearQuantityListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CLEAR_ITEM_QUANTITY");
            clearQuantity();
        }
    };

    OnClickListener clearNoteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CLEAR_ITEM_NOTE");
            clearNote();
        }
    };

    OnClickListener clearBrandListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CLEAR_ITEM_BRAND");
            clearBrand();
        }
    };

    OnClickListener clearPriceListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CLEAR_ITEM_PRICE");
            clearPrice();
        }
    };

    /**
     * Each coupon-type box syncs the type, shows or hides the value row, then redraws the summary
     * and total, in that order.
     */
    OnClickListener noneOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("NONE_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEEN");
            hideKeyboard();

            setNoneSelected();
            refreshCouponUI();
            updateCouponInformation();
            updateTotalPrice();
        }
    };

    OnClickListener currencyOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CURRENCY_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEEN");
            setCurrencySelected();
            refreshCouponUI();
            updateCouponInformation();
            updateTotalPrice();
        }
    };

    OnClickListener percentOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("PERCENT_COUPON_CHECKBOX_SELECTED_IN_LIST_DETAILS_SCREEEN");
            setPercentSelected();
            refreshCouponUI();
            updateCouponInformation();
            updateTotalPrice();
        }
    };

    /**
     * Clears every tax box in the active mode, then ticks None alone.
     */
    OnClickListener noneTaxOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("NONE_TAX_CHECKBOX_SELECTED");

            clearAllTaxCheckboxes();

            CheckBox noneCheckBox = (CheckBox) findViewById(R.id.noneCheckbox);
            noneCheckBox.setChecked(true);
            updateTaxInformation();
            updateTotalPrice();
        }
    };

    /**
     * The tapped box toggles itself. The listener only turns None off and redraws the tax text and
     * total.
     */
    OnClickListener taxRateOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("TAX_RATE_CHECKBOX_SELECTED");
            uncheckNoneTaxCheckbox();
            updateTaxInformation();
            updateTotalPrice();
        }
    };

    OnClickListener goodsTaxOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("GOODS_TAX_CHECKBOX_SELECTED");
            uncheckNoneTaxCheckbox();
            updateTaxInformation();
            updateTotalPrice();
        }
    };

    OnClickListener provincialOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("PROVINCIAL_TAX_CHECKBOX_SELECTED");
            uncheckNoneTaxCheckbox();
            updateTaxInformation();
            updateTotalPrice();
        }
    };

    OnClickListener tax3OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("TAX30_CHECKBOX_SELECTED");
            uncheckNoneTaxCheckbox();
            updateTaxInformation();
            updateTotalPrice();
        }
    };

    OnClickListener tax4OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("TAX40_CHECKBOX_SELECTED");
            uncheckNoneTaxCheckbox();
            updateTaxInformation();
            updateTotalPrice();
        }
    };

    OnClickListener dateClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("COUPON_DATE_BUTTON_TAPPED_ITEM_DETAILS_SCREEN");
            Calendar cal = null;
            Date date;
            // Seeds the picker with the stored expiry. An epoch-zero date becomes now, and a null
            // date gives a new GregorianCalendar, which is today.
            if (isNew()) {
                date = tempExpirationDate;
            } else {
                date = listItemObj.getCouponExpiration();
            }

            if (date != null && date.getTime() == 0) {
                long millis = System.currentTimeMillis();
                date = new Date(millis);
            }

            if (date != null) {
                cal = Calendar.getInstance();
                cal.setTime(date);
            } else {
                cal = new GregorianCalendar();
            }

            DatePickerDialog dialog = null;
            // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects. onDateSet
            // receives it the same way.
            final int year = cal.get(Calendar.YEAR);
            final int month = cal.get(Calendar.MONTH);
            final int day = cal.get(Calendar.DAY_OF_MONTH);

            // API level 24 gets an explicit dialog theme. Every other level uses the default
            // constructor.
            if (Build.VERSION.SDK_INT == 24) {
                dialog = new DatePickerDialog(ItemDetailsScreen.this, R.style.Base_Theme_AppCompat_Light_Dialog, ItemDetailsScreen.this,
                        year, month, day);
            }else {
                dialog = new DatePickerDialog(ItemDetailsScreen.this, ItemDetailsScreen.this, year, month, day);

            }
            dialog.show();
        }


    };


    OnClickListener clearValueListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CLEAR_COUPON_VALUE_ITEM_DETAILS_SCREEN");
            clearValue();
        }
    };

    OnClickListener clearDateListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("CLEAR_COUPON_DATE_ITEM_DETAILS_SCREEN");
            clearDate();
        }
    };

    OnClickListener callCameraListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A temporary account goes to the login choice, flagged for a photo edit. Subscribed
            // users get the photo popup, and others get the membership popup.
            if (UserInfoDal.isTempAccount()) {
                showSelectionLoginScreen();
            } else {
                if (SettingsDal.getIsSubscribedUser()) {
                    callPhotoPopup();
                } else {
                    openGoldMembershipPopup(getResources().getString(R.string.changeItemImagesPopup));
                }
            }
        }
    };

    OnClickListener guidingStarsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("SHOW_GUIDING_STARS_SCREEN_FROM_ITEM_DETAILS_SCREEN");
            openGuidingStarsScreen();
        }
    };

    OnClickListener contextMenuListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.onEvent("OPTIONS_MENU_FROM_ITEM_DETAILS_SCREEN");
            openOptionsMenu();
        }
    };

    /**
     * Runs a full save with the add flag, so the item is also inserted and the screen stays open.
     * bindControls then swaps the add and remove buttons. Because isUpdatedAlready is already
     * true, the typed values are kept.
     */
    OnClickListener addItemListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            addItemClicked = true;
            saveChanges();
            addItemClicked = false;
            bindControls();
        }
    };


    /**
     * Same flow as add, but the flag makes saveChanges remove the item from the list.
     */
    OnClickListener removeItemListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            removeItemClicked = true;
            saveChanges();
            removeItemClicked = false;
            bindControls();
        }
    };

    /**
     * Toggles the favorite box when its surrounding layout is tapped.
     */
    OnClickListener favoriteLayoutListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CheckBox addToFavorites = (CheckBox) findViewById(R.id.favorite_checked);
            addToFavorites.setChecked(!addToFavorites.isChecked());
        }
    };

    OnClickListener noteShortcutListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            scrollToTheNote();
        }
    };

    OnClickListener barcodeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showBarcodeScreen();
        }
    };

    TextWatcher textChangedListener = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Fires on every keystroke in the coupon value field. The value is stored first,
            // because the summary and total read the stored value.
            setCouponValueToListItem();
            updateCouponInformation();
            updateTotalPrice();
        }

    };

    TextWatcher quantityPriceChangedListener = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateTotalPrice();
        }

    };

    /**
     * Runs on the looper of the thread that created the activity. The receiver and
     * onActivityResult post to it to refresh the aisle field or the brand text.
     */
    Handler hRefresh = new Handler() {

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case itemPathUpdatedVal:
                    fillProductCatalogName();
                    // Resets the aisle-list flag after the aisle field is refilled.
                    showAisleList = false;
                    break;
                case brandUpdated:
                    // The brand arrives as m.obj. A null obj would make toString throw.
                    String newBrandName = m.obj.toString();
                    updateBrandName(newBrandName);
                    break;
            }
        }
    };

    /**
     * Returns the view's y position in window coordinates. changeTaxListener uses it as a scroll
     * offset.
     */
    private int getPositionHeight(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        return location[1];
    }

    @Override
    public void onBackPressed() {
        // Back saves instead of only closing. saveChanges finishes the activity itself on success,
        // or keeps it open to show an error dialog.
        saveChanges();
    }

    private void saveChanges() {
        FlurryAgent.onEvent("SAVE_ITEM_CHANGES");
        // The typed coupon value is committed first, so every comparison below sees it.
        setCouponValueToListItem();
        EditText itemNameEditText = ((EditText) findViewById(R.id.ItemName));
        // Trims the name and collapses runs of spaces. Example: "  Green   tea " becomes "Green
        // tea".
        String name = itemNameEditText.getText().toString().trim().replaceAll(" +", " ");
        EditText quantityEditText = ((EditText) findViewById(R.id.Quantity));
        String stringQuantity = quantityEditText.getText().toString();
        Float quantity = (float) 0.0;
        String uom = ((EditText) findViewById(R.id.etUom)).getText().toString();

        NumberFormat formatter = NumberFormat.getInstance(Locale
                .getDefault());
        // An empty or unparsable quantity stays 0.
        if (!stringQuantity.trim().equals("")) {
            try {
                quantity = formatter.parse(stringQuantity).floatValue();
            } catch (Exception e) {
            }
        }

        // A new item starts with five false slots. An existing item starts from the store's
        // per-item tax flags.
        boolean[] itemTaxes = new boolean[5];
        if (!isNew()) {
            itemTaxes = listObj.getStore().getItemTaxes(listItemObj.getProductCatalogID());
        }
        // In single-rate mode slot 0 and the goods slot move together. In multiple mode the goods
        // box sets both. Example: ticking goods and tax4 gives true, true, false, false, true.
        if (!SettingsDal.getMultipleTaxesFlag()) {
            if (((CheckBox) findViewById(R.id.taxRateCheckbox)).isChecked()) {
                itemTaxes[0] = true;
                itemTaxes[GOODS_TAX - 1] = true;
            } else {
                itemTaxes[0] = false;
                itemTaxes[GOODS_TAX - 1] = false;
            }
        } else {
            if (((CheckBox) findViewById(R.id.goodsTaxCheckbox)).isChecked()) {
                itemTaxes[GOODS_TAX - 1] = true;
                itemTaxes[0] = true;
            } else {
                itemTaxes[GOODS_TAX - 1] = false;
                itemTaxes[0] = false;
            }
            if (((CheckBox) findViewById(R.id.provincialTaxCheckbox)).isChecked()) {
                itemTaxes[PROVINCIAL_TAX - 1] = true;
            } else {
                itemTaxes[PROVINCIAL_TAX - 1] = false;
            }
            if (((CheckBox) findViewById(R.id.tax3Checkbox)).isChecked()) {
                itemTaxes[TAX3_TAX - 1] = true;
            } else {
                itemTaxes[TAX3_TAX - 1] = false;
            }
            if (((CheckBox) findViewById(R.id.tax4Checkbox)).isChecked()) {
                itemTaxes[TAX4_TAX - 1] = true;
            } else {
                itemTaxes[TAX4_TAX - 1] = false;
            }
        }

        String textPrice = ((EditText) findViewById(R.id.Price)).getText()
                .toString();
        double price = 0.0;
        if (!textPrice.trim().equals("")) {
            try {
                // The currency symbol is removed before parsing. Example: "$3.50" becomes "3.50".
                // A parse failure leaves the price at 0.
                textPrice = textPrice.replace(getCurrency().getSymbol(), "");
                formatter = NumberFormat.getInstance(Locale.getDefault());
                price = formatter.parse(textPrice).doubleValue();
            } catch (Exception e) {
            }
        }

        String barcode = ((EditText) findViewById(R.id.etBarcode)).getText()
                .toString();
        String brandName = ((EditText) findViewById(R.id.etBrand)).getText()
                .toString();

        String note = ((EditText) findViewById(R.id.Note)).getText().toString();
        // A note or brand made only of blanks is stored as empty.
        if (note.trim().length() <= 0) note = "";
        if (brandName.trim().length() <= 0) brandName = "";
        // An empty name closes the screen without saving anything.
        if (name.isEmpty()) {
            finish();
            return;
        }
        ProductCatalogItem catalogItem;
        if (barcode != null && barcode.length() != 0) {
            // A barcode must be all digits with a length of 6, 8, 12 or 13. Example: "12345" is
            // refused, while a 13-digit code passes.
            if (!barcode.matches("[0-9]+") || !(barcode.length() == 6 || barcode.length() == 8)
                    && !(barcode.length() == 12) && !(barcode.length() == 13)) {
                showDialog(DIALOG_BARCODE_PROBLEM);
                return;
            }

            catalogItem = ProductCatalogDal.findItemByItemBarcode(barcode);
            // For a new item, any catalog entry already holding the barcode blocks the save.
            if (isNew()) {
                if (catalogItem != null) {
                    showDialog(DIALOG_BARCODE_ALREADY_EXIST);
                    return;
                }
            } else {
                ProductCatalogItem catalogItem1 = ProductCatalogDal.findItemByID(listItemObj.getProductCatalogID());
                // An existing item may keep its own barcode. The barcode is refused only when it
                // already belongs to a catalog entry with a different name, or the item has no
                // catalog entry of its own.
                if (catalogItem != null && (catalogItem1 == null || !catalogItem.getItemName().equals(catalogItem1.getItemName()))) {
                    showDialog(DIALOG_BARCODE_ALREADY_EXIST);
                    return;
                }
            }
        }

        CheckBox favoriteCB = (CheckBox) findViewById(R.id.favorite_checked);
        {
            // Set only by the catch below. It keeps the screen open after a failed save.
            boolean saveFailed = false;
            try {
                boolean changes = false;
                if (isNew()) {
                    if (name.isEmpty() && quantity == 0 && note.isEmpty() && brandName.isEmpty() && (tempCouponType == null || tempCouponType == CouponType.NONE)) {
                        finish();
                        return;
                    }
                    if (name.equals("")) {
                        showDialog(DIALOG_MANDATORY_DATA_PROBLEM_ID);
                        return;
                    }


                    // A null type is stored as NONE.
                    if (tempCouponType == null) tempCouponType = CouponType.NONE;
                    ListItemObj newItem = new ListItemObj();

                    newItem.setName(name);
                    newItem.setQuantity(quantity);
                    newItem.setListID(listObj.getID());
                    // The catalog id is -199, the same value selectedAisleID starts with.
                    // insertListItem receives the aisle, price and store separately.
                    newItem.setProductCatalogID(-199);
                    newItem.setNote(note);
                    newItem.setUnitOfMeasure("");
                    newItem.setUPC(barcode);
                    newItem.setBrandName(brandName);
                    newItem.setCouponType(tempCouponType);
                    newItem.setCouponValue(tempCouponValue);
                    newItem.setCouponExpiration(tempExpirationDate);
                    // The offline modification time is stored in seconds, which is why the
                    // milliseconds are divided by 1000.
                    newItem.setLastModifiedOffline(new Date().getTime() / 1000);
                    newItem.setUnitOfMeasure(uom);

                    boolean created;
                    try {
                        created = DB2Dal.insertListItem(newItem, selectedAisleID, price,
                                listObj.getStore(), false);
                    } catch (NonGoldException e) {
                        // The first refusal shows the membership popup and keeps the screen open.
                        // A second save attempt then simply finishes.
                        if (!creatingFailedBySubscription) {
                            creatingFailedBySubscription = true;
                            openGoldMembershipPopup(e.getMessage());
                        } else {
                            finish();
                        }
                        return;
                    }
                    // After a successful insert, the catalog entry is found by name to store the
                    // favorite flag. Non-subscribed users also have an add-to-list user action
                    // sent.
                    if (created) {
                        catalogItem = ProductCatalogDal.findItemByItemName(name);

                        if (catalogItem != null) {
                            updateCatalogItemFavorites(catalogItem, favoriteCB);
                        }
                        if (!SettingsDal.getIsSubscribedUser()) {
                            sendUserAction(catalogItem, newItem);
                        }
                        changes = true;
                    } else {
                        // A false result means the item could not be created. The already-exists
                        // dialog offers to add the existing entry instead.
                        showDialog(DIALOG_ITEM_ALREADY_EXISTS_ID);
                        return;
                    }
                } else {
                    // An existing item renamed to empty text returns without saving or finishing.
                    if (name.trim().equals("")) return;
                    Logger.log("1", 0);
                    // Renaming to a name that another catalog entry already owns is refused with
                    // the already-exists dialog.
                    if (!listItemObj.getName().equals(name)) {
                        changes = true;
                        ProductCatalogItem newCatalogItem = ProductCatalogDal.findItemByItemName(name);
                        if (newCatalogItem != null && listItemObj.getProductCatalogID() != newCatalogItem.getCatalogItemID()) {
                            showDialog(DIALOG_ITEM_ALREADY_EXISTS_ID);
                            return;
                        }
                    }
                    Logger.log("2", 0);
                    catalogItem = ProductCatalogDal.findItemByID(listItemObj.getProductCatalogID());
                    Logger.log("3", 0);

                    if (listItemObj != null) {

                        Logger.log("4", 0);
                        // Each check compares one stored value with the field value and sets
                        // changes when they differ. Most of them also record an analytics event.
                        if (listItemObj.getQuantity() != quantity) {
                            changes = true;
                            FlurryAgent.onEvent("ITEM_QUANTITY_CHANGED");
                        }

                        Logger.log("5", 0);
                        if (!Arrays.equals(itemTaxes, listObj.getStore().getItemTaxes(listItemObj.getProductCatalogID()))) {
                            changes = true;
                        }

                        Logger.log("6", 0);
                        String oldTextPrice = "";

                        if (listObj != null && listObj.getStore() != null) {
                            // The old price text, without its symbol, is compared as text.
                            // Example: a stored "3.50" against a typed "3.5" counts as a change.
                            oldTextPrice = listObj.getStore().getItemTextPrice(listItemObj.getProductCatalogID()).replace(getCurrency().getSymbol(), "");
                        }

                        Logger.log("7", 0);
                        if (!textPrice.equals(oldTextPrice)) {
                            changes = true;
                            FlurryAgent.onEvent("ITEM_PRICE_CHANGED");
                        }
                        Logger.log("8", 0);
                        String oldNote = listItemObj.getNote();
                        oldNote = (oldNote == null || oldNote.trim().length() <= 0) ? "" : oldNote;
                        if (!oldNote.equals(note)) {
                            changes = true;
                            FlurryAgent.onEvent("ITEM_NOTE_CHANGED");
                        }

                        String oldUOM = listItemObj.getUnitOfMeasure();
                        oldUOM = (oldUOM == null || oldUOM.trim().length() <= 0) ? "" : oldUOM;
                        if (!oldUOM.equals(uom)) {
                            changes = true;
                        }

                        Logger.log("9", 0);
                        if (catalogItem != null) {
                            if (!catalogItem.getUpc().equals(barcode)) {
                                changes = true;
                                FlurryAgent.onEvent("ITEM_UPC_CHANGED");
                            }

                            // A favorite change only records an event. The flag itself is saved
                            // below, whether or not anything else changed.
                            if (catalogItem.isFavorite() != favoriteCB.isChecked()) {
                                FlurryAgent.onEvent("ITEM_FAVORITE_CHANGED");
                            }
                        }
                        Logger.log("10", 0);
                        // Compared with the snapshot from onCreate, because coupon edits already
                        // changed listItemObj.
                        if (listItemObj.getCouponValue() != oldCouponValue) {
                            changes = true;
                            FlurryAgent.onEvent("ITEM_COUPON_VALUE_CHANGED");
                        }
                        Logger.log("11", 0);
                        // Null-aware comparison of the expiry. Any switch between null and a date,
                        // or between two different dates, counts as a change.
                        if (oldCouponDate == null) {
                            if (listItemObj.getCouponExpiration() != null) {
                                changes = true;
                            }
                        } else {
                            if (listItemObj.getCouponExpiration() == null) {
                                changes = true;
                            } else if (!listItemObj.getCouponExpiration().equals(oldCouponDate)) {
                                changes = true;
                            }
                        }
                        Logger.log("12", 0);
                        if (oldCouponType == null) {
                            if (listItemObj.getCouponType() != null) {
                                changes = true;
                            }
                        } else {
                            if (listItemObj.getCouponType() == null) {
                                changes = true;
                            } else if (!listItemObj.getCouponType().equals(oldCouponType)) {
                                changes = true;
                            }
                        }
                        Logger.log("13", 0);
                        // A change counts when the catalog entry's parent differs from the chosen
                        // aisle.
                        if (catalogItem != null && catalogItem.getParentCatalogItemID() != selectedAisleID) {
                            changes = true;
                        }
                        Logger.log("14", 0);
                        // Normalises a null brand on both sides so the equals comparison cannot
                        // throw.
                        if (brandName == null)
                            brandName = "";
                        if (listItemObj.getBrandName() == null) {
                            listItemObj.setBrandName("");
                        }
                        if (!listItemObj.getBrandName().equals(brandName)) {
                            changes = true;
                        }
                        Logger.log("15", 0);
                    }

                    if (changes) {
                        // A rename is refused when the current name exists in lists checked with
                        // the argument 4. The field is restored to the old name before the dialog
                        // shows.
                        if (!listItemObj.getName().equalsIgnoreCase(name) &&
                                DB2Dal.itemExistsInLists(4, listItemObj.getName(), true)) {
                            EditText edit = (EditText) findViewById(R.id.ItemName);
                            edit.setText(listItemObj.getName());
                            showDialog(DIALOG_UPDATE_ITEM_EXIST_IN_SHARED_LIST);
                            return;
                        }
                        // Writes all field values in one update. It runs only when at least one
                        // comparison found a change.
                        DB2Dal.updateListItem(listItemObj, name, selectedAisleID, note, quantity, price, barcode, itemTaxes, brandName, uom);
                    }
                    Logger.log("16", 0);
                    // The catalog entry is always updated with the favorite flag, the note and any
                    // chosen or deleted photo, even without other changes.
                    if (catalogItem != null) {
                        updateCatalogItemFavorites(catalogItem, favoriteCB);
                        Logger.log("17", 0);
                        catalogItem.setItemNote(note);
                        // A photo taken or chosen on this screen is kept on the catalog entry.
                        if (isPhotoSelected) catalogItem.setItemPhotoId(currentPhotoId);
                        Logger.log("18", 0);
                        ProductCatalogDal.updateProductCatalogItem(catalogItem);
                    }
                    Logger.log("19", 0);
                }

                // Add and remove apply only to an existing item and always count as a change.
                if ((addItemClicked || removeItemClicked) && !isNew()) {
                    if (addItemClicked) {
                        try {
                            DB2Dal.insertListItem(listItemObj, false);
                        } catch (NonGoldException e) {
                            openGoldMembershipPopup(e.getMessage());
                            return;
                        }
                        changes = true;
                    } else if (removeItemClicked) {
                        removeItemFromList();
                        changes = true;
                    }
                }
                Logger.log("20", 0);
                // With changes, the first event carries the list id. The second is posted only for
                // a normal save, not for add or remove.
                if (changes) {
                    ApplicationManager.getApplicationManager().postGlobalEvent(
                            445123066755120223L, 0, 0,
                            new Long(listObj.getID()), this);
                    Logger.log("21", 0);
                    if (!(addItemClicked || removeItemClicked)) {
                        ApplicationManager.getApplicationManager().postGlobalEvent(
                                -8759673302159297908L, 0, 0, null, this);
                    }
                    Logger.log("22", 0);
                }
            } catch (Exception ex) {
                // The failure is logged and the message with its stack frames is kept in
                // customMessage. The screen stays open because saveFailed is set.
                saveFailed = true;
                Logger.log("ERROR ItemDetailsScreen.saveListener: " + ex.getMessage(), 1);
                try {

                    StackTraceElement[] stack = ex.getStackTrace();
                    String message = "";
                    message += "Fill stack : " + ex.fillInStackTrace() + "\n";
                    message += "Message : " + ex.getMessage() + "\n";
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < stack.length; i++) {
                        StackTraceElement element = stack[i];
                        map.put(String.valueOf(element.getLineNumber()), element.toString());
                        message += element.getLineNumber() + " : " + element.toString() + "\n";
                    }

                    customMessage = message;
                    FlurryAgent.onEvent("ERROR_ON_UPDATE_LIST_ITEM", map);
                    Logger.log("ERROR ProductCatalogItemScreen.OkFieldChangeListener: " + ex.getMessage(), 1);

                } catch (Exception ex2) {
                    Logger.log("ERROR ItemDetailsScreen.saveListenerNextError: " + ex2.getMessage(), 1);
                }
            }
            Logger.log("23", 0);
            // Only a successful normal save hides the keyboard and finishes. After add or remove,
            // the screen stays for further edits.
            if (!saveFailed && !addItemClicked && !removeItemClicked) {
                Logger.log("24", 0);
                hideKeyboard();
                finish();
            }
        }
    }

    /**
     * Writes the check-box state to the catalog entry and saves it at once.
     */
    private void updateCatalogItemFavorites(ProductCatalogItem catalogItem, CheckBox favoriteCB) {
        catalogItem.setFavorite(favoriteCB.isChecked());
        ProductCatalogDal.updateProductCatalogItem(catalogItem);
    }

    /**
     * Sends an AddToList user action. Store name and address are sent only for a non-default
     * store, and the UPC and brand only when non-empty. Everything else is sent as null.
     */
    private static void sendUserAction(ProductCatalogItem catalogItem, ListItemObj obj) {
        String storeName = null;
        String storeAddress = null;
        ListObj listObj = DB2Dal.getCurrentList();
        ShopLocalStore store = listObj.getStore();

        boolean isDefaultStore = store.isDefaultStore();
        if (!isDefaultStore) {
            if (!store.getStoreName().isEmpty()) {
                storeName = store.getStoreName();
            }

            storeAddress = store.getStoreAddress();
            if (store.getStoreAddress() != null && !store.getStoreAddress().isEmpty()) {
                storeAddress = store.getStoreAddress();
            }
        }

        // The structure path comes from the list item itself. Arrays.toString renders it, but only
        // the array is passed on.
        String[] structurePath = obj.getStructurePath();
        String struct = Arrays.toString(structurePath);

        String upcCode = null;
        String itemBrandName = null;
        if (catalogItem != null) {
            if (catalogItem.getUpc() != null && !catalogItem.getUpc().isEmpty()) {
                upcCode = catalogItem.getUpc();
            }

            String brandName = catalogItem.getBrandName();
            if (brandName != null && !brandName.isEmpty()) {
                itemBrandName = catalogItem.getBrandName();
            }
        }

        String itemName = null;
        if (obj != null) {
            itemName = obj.getName();
        }

        PDNSignals.addUserAction(PDNSignalName.AddToList, itemName,
                itemBrandName, structurePath, upcCode, storeName,
                storeAddress);
        Logger.log("User Action has been sent!!!!!", 0);
    }

    private void initScrollListener() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Starting a drag hides the keyboard. Returning false lets the ScrollView still scroll.
        scrollView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideKeyboard();
                }
                return false;
            }
        });
    }

    /** helper method to scroll scrollView to the "Note" field. */
    private void scrollToTheNote() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Scrolls to the bottom first, so the note field is on screen before it takes focus.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        EditText note = (EditText) findViewById(R.id.Note);
        if (note == null) {
            return;
        }
        note.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(note, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showBarcodeScreen() {
        try {
            // Eligible users go through the permission activity for CAMERA. Its result reaches
            // onActivityResult, which opens the scanner. Others get the membership popup.
            if (SettingsDal.getIsGrandfathered2OrPremiumCareUser()) {
                Intent intent = new Intent();
                intent.setClass(this, PermissionRequestMockActivity.class);
                Bundle extras = new Bundle();
                extras.putString("permission_to_request", Manifest.permission.CAMERA);
                intent.putExtras(extras);
                startActivityForResult(intent, CAMERA_PERMISSION_REQUEST_CODE);
            } else {
                super.openGoldMembershipPopup(getResources().getString(R.string.barcodeScannerOpeningPopup));
            }
        } catch (Exception e) {
            Logger.log("ERROR ItemDetailsScreen.showBarcodeScreen(): " + e.getMessage(), 1);
        }
    }

    private void reallyShowBarcodeScreen() {
        try {

            // The SCAN action and the PRODUCT_MODE extra follow the ZXing scanner intent
            // convention. onActivityResult reads the "SCAN_RESULT" extra.
            Intent intent = new Intent(this, ShopperCaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            startActivityForResult(intent, BARCODE_ACTIVITY);


        } catch (Exception e) {
            Logger.log("ERROR ItemDetailsScreen.reallyShowBarcodeScreen(): " + e.getMessage(), 1);
        }
    }

    private void removeItemFromList() {
        FlurryAgent.onEvent("REMOVE_ITEM_FROM_SHOPPING_LIST");
        // Saves the item details in TempItemDetailsStore before deleting the item, then posts a
        // global event carrying the removed item. Failures are only logged.
        if (listItemObj != null) {
            try {
                ProductCatalogItem catalogItem = ProductCatalogDal.findItemByID(listItemObj.getProductCatalogID());
                TempItemDetailsStore.getInstance().preserveItemDetails(catalogItem, listItemObj,
                        listItemObj.getQuantity(), false, false);
                DB2Dal.removeListItem(listItemObj);

                ApplicationManager.getApplicationManager().postGlobalEvent(
                        4380775639828229024L, 0, 0, listItemObj, this);
            } catch (Exception ex) {
                Logger.log("ERROR ItemDetailsScreen.deleteListener : " + ex.getMessage(), 1);
            }
        }
    }

    /**
     * Handles the four actions registered in registerReceiver. onReceive runs on the main thread,
     * so it may touch views and fields directly.
     */
    private class ListUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    String.valueOf(445123066755120223L))) {
                try {
                    // object0 is compared with the item's list id. When the item's name is then
                    // missing from listObj, itemDeleted goes to hRefresh.
                    long item = intent.getLongExtra("object0", -1);
                    if (listItemObj != null && item == listItemObj.getListID()) {
                        ListItemObj updatedListItem = listObj.getItemByName(listItemObj.getName());
                        if (updatedListItem == null) {
                            hRefresh.sendEmptyMessage(itemDeleted);
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("ERROR ItemDetailsScreen.ListUpdatedReceiver : " + ex.getMessage(), 1);
                }
            } else if (intent.getAction().equals(String.valueOf(-8759673302159297908L))) {
                // nothing to do
            } else if (intent.getAction().equals(String.valueOf(4270586625073825625L))) {
                // Returns when no banner type is configured or a banner already exists, so a
                // second ad is never built.
                if (!isAdTypeSet(DefaultAdsType.AdsTypeSmallBanner) && !isAdTypeSet(DefaultAdsType.AdsTypeBigBanner) || adView != null) {
                    return;
                }
                PDNTextAdUnitInfo adUnitInfo = (PDNTextAdUnitInfo) intent.getSerializableExtra("object0");
                // Needs an existing item and ad info. The ad info is kept in textAd before the
                // banner is built.
                if (listItemObj == null || adUnitInfo == null) {
                    return;
                }
                textAd = adUnitInfo;
                PDNAdGraphicalSizeType sizeType = isAdTypeSet(DefaultAdsType.AdsTypeBigBanner) ?
                        PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeLarge :
                        PDNAdGraphicalSizeType.PDNAdGraphicalSizeTypeSmall;
                configureAd(textAd, sizeType);
            } else if (intent.getAction().equals(String.valueOf(990241342L))) {
                // The brand name goes through hRefresh as a brandUpdated message.
                String brandName = intent.getStringExtra("object0");
                Message m = new Message();
                m.what = brandUpdated;
                m.obj = brandName;
                hRefresh.sendMessage(m);
            }
        }
    }


    private void uncheckNoneTaxCheckbox() {
        CheckBox noneCheckBox = (CheckBox) findViewById(R.id.noneCheckbox);
        noneCheckBox.setChecked(false);
    }

    private void openGuidingStarsScreen() {
        Intent guidingStarsIntent = new Intent();
        guidingStarsIntent.setClass(this, GuidingStarsScreen.class);
        startActivity(guidingStarsIntent);
    }

    private void showSelectionLoginScreen() {
        try {
            FlurryAgent.onEvent("LOGIN_BEFORE_EDIT_ITEM_PHOTO");
            Intent NextStep = new Intent();
            NextStep.putExtra("itemPhotoEdit", true);
            NextStep.setClass(this, LoginSelectionScreen.class);
            startActivity(NextStep);
        } catch (Exception e) {
            Logger.log("ItemDetailsSCreen.showRegisterScreen() Exception" + e.getMessage(), 1);
        }
    }

    private void callPhotoPopup() {
        // No popup is attached to a finishing activity.
        if (isFinishing()) {
            return;
        }
        showPhotoPopup(this);
    }

    public void showPhotoPopup(final Activity context) {
        // If no view with this id exists, inflate gets a null root and returns the new layout
        // itself.
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.item_photo_dialog);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.item_photo_dialog, viewGroup);

        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(false);

        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        popup.setOutsideTouchable(false);

        Button callCameraButton = (Button) layout.findViewById(R.id.take_photo_button);
        callCameraButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("CALL_CAMERA");
                // A timestamped title names the MediaStore row created first. The camera writes
                // into it, and onActivityResult reads imageUri back.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, imageFileName);
                values.put(MediaStore.Images.Media.DESCRIPTION, "Shopper item photo");
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, CAMERA_REQUEST);
                popup.dismiss();
            }
        });

        Button choosePhotoButton = (Button) layout.findViewById(R.id.choose_existing_button);
        choosePhotoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("CHOOSE_ITEM_PHOTO");
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Opens a chooser for any image. The picked uri comes back under SELECT_PICTURE.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                popup.dismiss();
            }
        });

        Button deletePhotoButton = (Button) layout.findViewById(R.id.delete_photo_button);
        // The photo stored on the item's catalog entry is the old one.
        final ProductCatalogItem catalogItem = isNew() ? null : ProductCatalogDal.findItemByID(listItemObj.getProductCatalogID());
        // The old photo is the one on the item's catalog entry. The delete button shows when
        // either the old or the newly chosen photo id is non-empty.
        if (catalogItem != null && catalogItem.getItemPhotoId() != null) oldPhotoId = catalogItem.getItemPhotoId();
        if (oldPhotoId.isEmpty() && currentPhotoId.isEmpty()) {
            deletePhotoButton.setVisibility(View.GONE);
        } else {
            deletePhotoButton.setVisibility(View.VISIBLE);
        }

        deletePhotoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("DELETE_ITEM_PHOTO");
                // Clears both ids and marks a change, so saveChanges writes the empty id again.
                oldPhotoId = "";
                currentPhotoId = "";
                isPhotoSelected = true;
                // An item's catalog entry gets the empty photo id at once. A new item, or one
                // without an entry, has none, so only the picked photo is cleared.
                if (catalogItem != null) {
                    // The catalog entry gets the empty photo id and is saved before the popup
                    // closes.
                    catalogItem.setItemPhotoId(currentPhotoId);
                    ProductCatalogDal.updateProductCatalogItem(catalogItem);
                }
                popup.dismiss();
                bindControls();
            }

        });

        Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("CANCEL_ITEM_PHOTO_POPUP");
                popup.dismiss();
            }
        });
    }

    /**
     * Clears only the boxes of the active tax mode: the single rate, or the four multiple taxes.
     */
    private void clearAllTaxCheckboxes() {
        CheckBox noneCheckBox = (CheckBox) findViewById(R.id.noneCheckbox);
        noneCheckBox.setChecked(false);
        if (!SettingsDal.getMultipleTaxesFlag()) {
            CheckBox baseRateCheckBox = (CheckBox) findViewById(R.id.taxRateCheckbox);
            baseRateCheckBox.setChecked(false);
        } else {
            CheckBox goodsRateCheckBox = (CheckBox) findViewById(R.id.goodsTaxCheckbox);
            goodsRateCheckBox.setChecked(false);

            CheckBox provincialRateCheckBox = (CheckBox) findViewById(R.id.provincialTaxCheckbox);
            provincialRateCheckBox.setChecked(false);

            CheckBox tax3RateCheckBox = (CheckBox) findViewById(R.id.tax3Checkbox);
            tax3RateCheckBox.setChecked(false);

            CheckBox tax4RateCheckBox = (CheckBox) findViewById(R.id.tax4Checkbox);
            tax4RateCheckBox.setChecked(false);
        }
    }

    private void clearDate() {
        // "Never" replaces the date. The expiry is cleared on the temp field or on the item, then
        // the summary is redrawn.
        Button dateButton = (Button) findViewById(R.id.DateButton);
        dateButton.setText(getResources().getString(R.string.neverText));
        if (isNew()) {
            tempExpirationDate = null;
        } else {
            listItemObj.setCouponExpiration(null);
        }
        updateCouponInformation();
    }

    private void clearValue() {
        // Zeroes the coupon value in both temp fields or on the item. The value field then empties
        // and shows its hint.
        if (isNew()) {
            tempCouponValue = 0;
            tempItemCouponValue = 0;
        } else {
            listItemObj.setCouponValue(0);
        }

        refreshCouponUI();
        updateCouponInformation();
        showKeyboard();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Stores the end of the chosen day, 23:59:59, so the coupon counts as valid through that
        // whole day. The zero-based month prints one higher, for example index 2 shows as 03.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Date chosenDate = cal.getTime();

        Button dateButton = (Button) findViewById(R.id.DateButton);
        dateButton.setText(sdf.format(chosenDate));

        if (isNew()) {
            tempExpirationDate = chosenDate;
        } else {
            listItemObj.setCouponExpiration(chosenDate);
        }
        updateCouponInformation();
    }

    /**
     * Passes the name, the current brand and the category list. The chosen brand comes back
     * through the receiver, not as an activity result.
     */
    private void openBrandChooserScreen() {
        try {
            EditText etItemNameEditText = ((EditText) findViewById(R.id.ItemName));
            String itemName = etItemNameEditText.getText().toString();

            EditText etBrand = (EditText) findViewById(R.id.etBrand);
            String selectedBrand = etBrand.getText().toString();

            Intent productBrandChooserIntent = new Intent();
            productBrandChooserIntent.setClass(this, PDNBrandChooserActivity.class);

            Bundle extras = new Bundle();
            extras.putString("itemName", itemName);
            extras.putString("selectedBrand", selectedBrand);
            ArrayList<String> categoryName = getProductCatalogName();
            extras.putStringArrayList("categoryArray", categoryName);
            productBrandChooserIntent.putExtras(extras);
            startActivity(productBrandChooserIntent);
            // Set after starting the chooser. initCheckBoxes checks it to skip one re-selection.
            isFromBrandScreen = true;
        } catch (Exception e) {
            Logger.log("ERROR ItemDetailsScreen.openBrandChooserScreen : " + e.getMessage(), 1);
        }

    }

    /**
     * The three coupon boxes act as one exclusive choice, and the chosen type is synced to the
     * item or the temp fields.
     */
    protected void setNoneSelected() {
        CheckBox noneCheckBox = (CheckBox) findViewById(R.id.none_checkbox);
        noneCheckBox.setChecked(true);

        CheckBox currencyCheckBox = (CheckBox) findViewById(R.id.currency_checkbox);
        currencyCheckBox.setChecked(false);

        CheckBox percentCheckBox = (CheckBox) findViewById(R.id.percent_checkbox);
        percentCheckBox.setChecked(false);

        setCouponTypeToListItem(CouponType.NONE);
    }

    /**
     * After selecting currency, focus moves to the value field so the amount can be typed straight
     * away.
     */
    protected void setCurrencySelected() {
        CheckBox noneCheckBox = (CheckBox) findViewById(R.id.none_checkbox);
        noneCheckBox.setChecked(false);

        CheckBox currencyCheckBox = (CheckBox) findViewById(R.id.currency_checkbox);
        currencyCheckBox.setChecked(true);

        CheckBox percentCheckBox = (CheckBox) findViewById(R.id.percent_checkbox);
        percentCheckBox.setChecked(false);

        setCouponTypeToListItem(CouponType.CURRENCY);

        EditText text = (EditText) findViewById(R.id.valueEdit);
        text.requestFocus();
    }

    protected void setPercentSelected() {
        CheckBox noneCheckBox = (CheckBox) findViewById(R.id.none_checkbox);
        noneCheckBox.setChecked(false);

        CheckBox currencyCheckBox = (CheckBox) findViewById(R.id.currency_checkbox);
        currencyCheckBox.setChecked(false);

        CheckBox percentCheckBox = (CheckBox) findViewById(R.id.percent_checkbox);
        percentCheckBox.setChecked(true);

        setCouponTypeToListItem(CouponType.PERCENT);
        EditText text = (EditText) findViewById(R.id.valueEdit);
        text.requestFocus();
    }

    /**
     * An existing item gets the type directly. A new item updates both temp type fields together.
     */
    private void setCouponTypeToListItem(CouponType couponType) {
        if (listItemObj != null) {
            listItemObj.setCouponType(couponType);
        } else {
            tempCouponType = couponType;
            tempItemCouponType = couponType;
        }
    }

    /**
     * Shows the value row for a currency or percent coupon. It sets the sign, the hint and the
     * alignment, and writes the stored value and date into the controls.
     */
    protected void refreshCouponUI() {
        LinearLayout couponValueLayout = (LinearLayout) findViewById(R.id.couponValueLayout);
        if (!isNew()) {

            if (listItemObj.getCouponType().equals(CouponType.NONE)) {
                couponValueLayout.setVisibility(View.GONE);
            } else {
                couponValueLayout.setVisibility(View.VISIBLE);
                TextView dollarSign = (TextView) findViewById(R.id.dollarSign);
                TextView percentSign = (TextView) findViewById(R.id.percentSign);
                EditText valueEdit = (EditText) findViewById(R.id.valueEdit);
                if (listItemObj.getCouponType().equals(CouponType.CURRENCY)) {
                    dollarSign.setVisibility(View.VISIBLE);
                    percentSign.setVisibility(View.GONE);
                    valueEdit.setHint("0.00");
                    valueEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (listItemObj.getCouponType().equals(CouponType.PERCENT)) {
                    dollarSign.setVisibility(View.GONE);
                    percentSign.setVisibility(View.VISIBLE);
                    valueEdit.setHint("0");
                    valueEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                float value = listItemObj.getCouponValue();
                String valueString = "";
                // A value of 0 leaves the field empty so the hint shows. A currency value is
                // formatted and stripped of its symbol. Example: 1.5 becomes "1.50" in a US
                // locale.
                if (value > 0) {
                    if (listItemObj.getCouponType().equals(CouponType.CURRENCY)) {
                        NumberFormat numberFormat = getCurrencyFormat();
                        Currency currency = getCurrency();
                        valueString = numberFormat.format(value).replace(currency.getSymbol(), "");
                        valueEdit.setText(valueString + "");
                    } else {
                        valueEdit.setText(value + "");
                    }
                } else {
                    valueEdit.setText("");
                }

                Date date = listItemObj.getCouponExpiration();
                // The date button is written only for a real date. An epoch-zero date keeps the
                // existing button text.
                if (date != null && date.getTime() != 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Button dateButton = (Button) findViewById(R.id.DateButton);
                    dateButton.setText(sdf.format(date));
                }
            }
        } else {
            if (tempCouponType == null || tempCouponType.equals(CouponType.NONE)) {
                couponValueLayout.setVisibility(View.GONE);
            } else {
                couponValueLayout.setVisibility(View.VISIBLE);
                TextView dollarSign = (TextView) findViewById(R.id.dollarSign);
                TextView percentSign = (TextView) findViewById(R.id.percentSign);
                EditText valueEdit = (EditText) findViewById(R.id.valueEdit);
                if (tempCouponType.equals(CouponType.CURRENCY)) {
                    dollarSign.setVisibility(View.VISIBLE);
                    percentSign.setVisibility(View.GONE);
                    valueEdit.setHint("0.00");
                    valueEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if (tempCouponType.equals(CouponType.PERCENT)) {
                    dollarSign.setVisibility(View.GONE);
                    percentSign.setVisibility(View.VISIBLE);
                    valueEdit.setHint("0");
                    valueEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                // Same formatting as above for a new item, using the temp fields.
                if (tempCouponValue > 0) {
                    if (tempCouponType.equals(CouponType.CURRENCY)) {
                        NumberFormat numberFormat = getCurrencyFormat();
                        Currency currency = getCurrency();
                        String valueString = numberFormat.format(tempCouponValue).replace(currency.getSymbol(), "");
                        valueEdit.setText(valueString + "");
                    } else {
                        valueEdit.setText(tempCouponValue + "");
                    }
                } else {
                    valueEdit.setText("");
                }

                if (tempExpirationDate != null && tempExpirationDate.getTime() != 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Button dateButton = (Button) findViewById(R.id.DateButton);
                    dateButton.setText(sdf.format(tempExpirationDate));
                }
            }
        }
    }

    private void updateBrandName(String newBrandName) {
        EditText etBrand = (EditText) findViewById(R.id.etBrand);
        etBrand.setText(newBrandName);
    }

    boolean showAisleList;
    /**
     * Opens the catalog chooser with the current aisle preselected. The chosen id comes back under
     * SELECT_AISLE_CODE.
     */
    private void changeAisleChooser() {
        Intent CatalogChooserIntent = new Intent();
        CatalogChooserIntent.setClass(this, CatalogChooserScreen.class);

        Bundle extras = new Bundle();
        extras.putBoolean("excludeUncategorized", false);
        extras.putBoolean("showClearOption", showClearOption);
        extras.putBoolean("createNewAisle", createNewAisle);
        extras.putLong("excludeElement", ELEMENT_NULL);
        extras.putBoolean("showAddButton", true);
        extras.putLong("selectedAisleID", selectedAisleID);
        extras.putBoolean("shouldShowKeyboard", true);
        CatalogChooserIntent.putExtras(extras);
        startActivityForResult(CatalogChooserIntent, SELECT_AISLE_CODE);
    }


    /**
     * Opens the unit-of-measure list with the current unit preselected. The result comes back
     * under SELECT_UOM_CODE.
     */
    private void changeUomChooser() {
        Intent unitOfMeasureScreenIntent = new Intent();
        unitOfMeasureScreenIntent.setClass(this, UnitOfMeasureScreen.class);

        Bundle extras = new Bundle();
        extras.putString("selectedObject", ((EditText) findViewById(R.id.etUom)).getText().toString());
        unitOfMeasureScreenIntent.putExtras(extras);

        startActivityForResult(unitOfMeasureScreenIntent, SELECT_UOM_CODE);
    }

    /**
     * Sends the item and the temp coupon values to CouponScreen. The edited values come back under
     * COUPON_REQUEST_CODE.
     */
    private void changeCouponChooser() {
        Intent NextStep = new Intent();

        NextStep.setClass(this, CouponScreen.class);

        Bundle extras = new Bundle();
        extras.putSerializable("listItem", listItemObj);
        extras.putSerializable("tempItemCouponType", tempItemCouponType);
        extras.putFloat("tempItemCouponValue", tempItemCouponValue);
        extras.putSerializable("tempItemExpirationDate", tempItemExpirationDate);
        extras.putString("tempItemName", ((EditText) findViewById(R.id.ItemName)).getText().toString());

        NextStep.putExtras(extras);

        startActivityForResult(NextStep, COUPON_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == COUPON_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ListItemObj listItem = (ListItemObj) data.getSerializableExtra("couponListItem");
                tempItemCouponType = (CouponType) data.getSerializableExtra("tempItemCouponType");
                // The temp values are always copied back. The item's coupon is replaced only when
                // an item was returned.
                tempItemCouponValue = (Float) data.getSerializableExtra("tempItemCouponValue");
                tempItemExpirationDate = (Date) data.getSerializableExtra("tempItemExpirationDate");

                if (listItem != null) {
                    listItemObj.setCouponType(listItem.getCouponType());
                    listItemObj.setCouponValue(listItem.getCouponValue());
                    listItemObj.setCouponExpiration(listItem.getCouponExpiration());
                }
                updateCouponInformation();
            }
        } else if (requestCode == SELECT_AISLE_CODE) {
            if (resultCode == RESULT_OK) {
                // Both the aisle chooser and the create-aisle flow return the id as a serialized
                // Long, then refresh the aisle field through hRefresh.
                selectedAisleID = (Long) data.getSerializableExtra("catalogItemID");
                hRefresh.sendEmptyMessage(itemPathUpdatedVal);
            }
        } else if (requestCode == SELECT_PICTURE) {
            if (resultCode == RESULT_OK) {
                // The gallery result supplies the uri. The camera result uses the imageUri set
                // before capture. Either way the photo id is derived from the uri and marked for
                // saving.
                imageUri = data.getData();
                rotateItemImage();
                isPhotoSelected = true;
                currentPhotoId = UriConverter.convertImageUriToPhotoId(imageUri, this);
            }
        } else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                rotateItemImage();
                isPhotoSelected = true;
                currentPhotoId = UriConverter.convertImageUriToPhotoId(imageUri, this);
            }
        } else if (requestCode == CREATE_NEW_AISLE) {
            if (resultCode == RESULT_OK) {
                FlurryAgent.onEvent("NEW_CATALOG_SELECTED");
                selectedAisleID = (Long) data.getSerializableExtra("newCatalogItemID");
                hRefresh.sendEmptyMessage(itemPathUpdatedVal);
            }
        } else if (requestCode == BARCODE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // The scanned code goes into the barcode field. It is validated only when saving.
                String barcode = data.getStringExtra("SCAN_RESULT");
                EditText etBarcode = (EditText) findViewById(R.id.etBarcode);
                etBarcode.setText(barcode);
            }
        } else if (requestCode == SELECT_UOM_CODE) {
            if (resultCode == RESULT_OK) {
                // A chosen unit refreshes the store line and the total, both of which show the
                // unit.
                String uom = data.getStringExtra("RESULT");
                ((EditText) findViewById(R.id.etUom)).setText(uom);
                updateStoreName();
                updateTotalPrice();
            } else {
                // On cancel, the field is cleared unless its text names a known unit.
                String currentUom = ((EditText) findViewById(R.id.etUom)).getText().toString();
                if (UnitOfMeasureDal.getInstance().getByName(currentUom, true) == null) {
                    ((EditText) findViewById(R.id.etUom)).setText("");
                }
            }
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Permission granted, so the scanner opens. A refusal leaves the screen unchanged.
            if (resultCode == RESULT_OK) {
                reallyShowBarcodeScreen();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void rotateItemImage() {
    }

    /**
     * Reads the DATA column of the first row. A null cursor gives null.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    /**
     * Decodes in two passes. The first pass reads only the bounds, then the second decodes with
     * the computed sample size. The stream is opened twice because the first read uses it up.
     */
    private Bitmap decodeSampledBitmapFromResource(Uri uri, int reqWidth, int reqHeight)
            throws FileNotFoundException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);

    }

    /**
     * Doubles the sample size while both halved sides stay larger than the request. Example:
     * 2000×1500 requested at 500×500 gives 2, because 1000/2 = 500 is not above 500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (((halfHeight / inSampleSize) > reqHeight)
                    && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The country code "CS" uses US currency formatting. Every other locale uses its own.
     */
    private NumberFormat getCurrencyFormat() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        NumberFormat numberFormat = null;
        if (country.equals("CS")) {
            locale = Locale.US;
            numberFormat = NumberFormat.getCurrencyInstance(locale);
        } else {
            numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        }
        return numberFormat;
    }

    /**
     * The same "CS" rule as getCurrencyFormat. Otherwise the currency comes from Utility.
     */
    private Currency getCurrency() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        Currency currency = null;
        if (country.equals("CS")) {
            currency = Currency.getInstance(Locale.US);
        } else {
            currency = Utility.getCurrency();
        }
        return currency;
    }

    /**
     * Fills the labels, the tax rows and the stored item values, and shows or hides the buttons.
     * onCreate and the add, remove and photo-delete actions call it. The item values are copied
     * only on the first pass.
     */
    private void bindControls() {
        TextView noneTitle = (TextView) findViewById(R.id.none_title);
        TextView currencyTitle = (TextView) findViewById(R.id.currency_title);
        TextView percentTitle = (TextView) findViewById(R.id.percent_title);
        TextView valueLabel = (TextView) findViewById(R.id.valueLabel);
        TextView expirationLabel = (TextView) findViewById(R.id.expirationLabel);

        noneTitle.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        currencyTitle.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        percentTitle.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        valueLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        expirationLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        noneTitle.setText(getResources().getString(R.string.noneText));
        currencyTitle.setText(getResources().getString(R.string.currencyText));
        percentTitle.setText(getResources().getString(R.string.percentText));
        valueLabel.setText(getResources().getString(R.string.valueText));
        expirationLabel.setText(getResources().getString(R.string.expirationText));

        TextView noneTaxTitle = (TextView) findViewById(R.id.noneTaxTitle);
        TextView taxRateTitle = (TextView) findViewById(R.id.taxRateTitle);
        TextView goodsTaxTitle = (TextView) findViewById(R.id.goodsTaxTitle);
        TextView provincialTaxTitle = (TextView) findViewById(R.id.provincialTaxTitle);
        TextView tax3Title = (TextView) findViewById(R.id.tax3Title);
        TextView tax4Title = (TextView) findViewById(R.id.tax4Title);

        noneTaxTitle.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        taxRateTitle.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        goodsTaxTitle.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        provincialTaxTitle.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        tax3Title.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        tax4Title.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        noneTaxTitle.setText(getResources().getString(R.string.noneText));
        taxRateTitle.setText(getResources().getString(R.string.taxRateTitle) + " ("
                + SettingsDal.getTaxRate() + "%)");
        goodsTaxTitle.setText(getResources().getString(R.string.goodsTaxesLabel) + " ("
                + SettingsDal.getTaxRate() + "%)");
        provincialTaxTitle.setText(getResources().getString(R.string.provincialTaxesLabel) + " ("
                + SettingsDal.getProvincialTax() + "%)");
        tax3Title.setText(getResources().getString(R.string.tax3TaxesLabel) + " ("
                + SettingsDal.getTax3() + "%)");
        tax4Title.setText(getResources().getString(R.string.tax4TaxesLabel) + " ("
                + SettingsDal.getTax4() + "%)");

        TextView itemNameLabel = (TextView) findViewById(R.id.ItemNameLabel);
        TextView quantityLabel = (TextView) findViewById(R.id.QuantityLabel);
        TextView priceLabel = (TextView) findViewById(R.id.PriceLabel);
        TextView totalPriceLabel = (TextView) findViewById(R.id.TotalPriceLabel);
        TextView totalPriceText = (TextView) findViewById(R.id.TotalPrice);
        TextView taxLabel = (TextView) findViewById(R.id.TaxLabel);
        TextView couponLabel = (TextView) findViewById(R.id.CouponLabel);
        TextView aisleLabel = (TextView) findViewById(R.id.AisleLabel);
        TextView barCodeLabel = (TextView) findViewById(R.id.BarcodeLabel);
        TextView brandLabel = (TextView) findViewById(R.id.lblBrandLabel);
        TextView noteLabel = (TextView) findViewById(R.id.NoteLabel);
        TextView lastChangedDate = (TextView) findViewById(R.id.tvLastChangedDate);
        TextView lastChecked = (TextView) findViewById(R.id.tvLastChecked);
        TextView uomLabel = (TextView) findViewById(R.id.UOMLabel);

        final EditText itemNameEdit = (EditText) findViewById(R.id.ItemName);
        itemNameEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText quantityEdit = (EditText) findViewById(R.id.Quantity);
        quantityEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText priceEdit = (EditText) findViewById(R.id.Price);
        priceEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText taxEdit = (EditText) findViewById(R.id.etTax);
        taxEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText couponEdit = (EditText) findViewById(R.id.etCoupon);
        couponEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText aisleEdit = (EditText) findViewById(R.id.etAisle);
        aisleEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText brandEdit = (EditText) findViewById(R.id.etBrand);
        brandEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText barCodeEdit = (EditText) findViewById(R.id.etBarcode);
        barCodeEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText noteEdit = (EditText) findViewById(R.id.Note);
        noteEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        final EditText uomEdit = (EditText) findViewById(R.id.etUom);
        uomEdit.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));


        itemNameLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        quantityLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        priceLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        totalPriceLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        totalPriceText.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        taxLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        couponLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        aisleLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        uomLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        brandLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        barCodeLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        noteLabel.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        lastChangedDate.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));
        lastChecked.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), 1));

        itemNameLabel.setText(getResources().getString(R.string.itemNameText));
        quantityLabel.setText(getResources().getString(R.string.quantityText));
        priceLabel.setText(getResources().getString(R.string.pricePerText));
        totalPriceLabel.setText(getResources().getString(R.string.totalPriceText));
        taxLabel.setText(getResources().getString(R.string.taxText));
        couponLabel.setText(getResources().getString(R.string.couponText));
        aisleLabel.setText(getResources().getString(R.string.aisleText));
        uomLabel.setText(getResources().getString(R.string.uomText));
        barCodeLabel.setText(getResources().getString(R.string.barcodeText));
        brandLabel.setText(getResources().getString(R.string.brandText));
        noteLabel.setText(getResources().getString(R.string.noteText));

        ImageButton GSCheckBox = (ImageButton) findViewById(R.id.GuidingStartsButton);

        TextView dollarSignTV = (TextView) findViewById(R.id.DolarSignLabel);
        Currency currency = getCurrency();
        dollarSignTV.setText(currency.getSymbol());

        // Hides the whole tax row when taxes are not calculated. Otherwise it shows either the
        // single-rate box or the four multiple-tax boxes.
        if (SettingsDal.getCalculateTaxesFlag()) {
            LinearLayout taxLayout = (LinearLayout) findViewById(R.id.TaxLayout);
            taxLayout.setVisibility(View.VISIBLE);
            if (SettingsDal.getMultipleTaxesFlag()) {
                LinearLayout taxRateLayout = (LinearLayout) findViewById(R.id.taxRateLayout);
                taxRateLayout.setVisibility(View.GONE);

                LinearLayout goodsTaxLayout = (LinearLayout) findViewById(R.id.goodsTaxLayout);
                goodsTaxLayout.setVisibility(View.VISIBLE);

                LinearLayout provincialTaxLayout = (LinearLayout) findViewById(R.id.provincialTaxLayout);
                provincialTaxLayout.setVisibility(View.VISIBLE);

                LinearLayout tax3Layout = (LinearLayout) findViewById(R.id.tax3Layout);
                tax3Layout.setVisibility(View.VISIBLE);

                LinearLayout tax4Layout = (LinearLayout) findViewById(R.id.tax4Layout);
                tax4Layout.setVisibility(View.VISIBLE);
            } else {
                LinearLayout taxRateLayout = (LinearLayout) findViewById(R.id.taxRateLayout);
                taxRateLayout.setVisibility(View.VISIBLE);

                LinearLayout goodsTaxLayout = (LinearLayout) findViewById(R.id.goodsTaxLayout);
                goodsTaxLayout.setVisibility(View.GONE);

                LinearLayout provincialTaxLayout = (LinearLayout) findViewById(R.id.provincialTaxLayout);
                provincialTaxLayout.setVisibility(View.GONE);

                LinearLayout tax3Layout = (LinearLayout) findViewById(R.id.tax3Layout);
                tax3Layout.setVisibility(View.GONE);

                LinearLayout tax4Layout = (LinearLayout) findViewById(R.id.tax4Layout);
                tax4Layout.setVisibility(View.GONE);
            }
        } else {
            LinearLayout taxLayout = (LinearLayout) findViewById(R.id.TaxLayout);
            taxLayout.setVisibility(View.GONE);
        }

        // The add button shows when the catalog entry is missing from the current list, and the
        // remove button when it is present.
        if (!isNew()) {
            ListObj mainList = DB2Dal.getListByID(SettingsDal.getCurrentListID());
            ListItemObj li = mainList.getItemByCatalogID(listItemObj.getProductCatalogID());
            if (li == null) {
                Button addItemButton = (Button) findViewById(R.id.addItemButton);
                addItemButton.setVisibility(View.VISIBLE);
                Button removeItemButton = (Button) findViewById(R.id.removeItemButton);
                removeItemButton.setVisibility(View.GONE);
            } else {
                Button addItemButton = (Button) findViewById(R.id.addItemButton);
                addItemButton.setVisibility(View.GONE);
                Button removeItemButton = (Button) findViewById(R.id.removeItemButton);
                removeItemButton.setVisibility(View.VISIBLE);
            }

            String quantity = "";
            // A quantity of 0 leaves the field empty. Otherwise up to two decimals show. Example:
            // 1.333 prints as "1.33".
            if (listItemObj.getQuantity() != 0) {
                DecimalFormat df = new DecimalFormat("#,############.##");
                quantity = df.format(listItemObj.getQuantity());
            }

            String price = "";
            if (listObj.getStore() != null) {
                price = listObj.getStore().getItemTextPrice(listItemObj.getProductCatalogID());
                price = listObj.getStore().getItemTextPrice(listItemObj.getProductCatalogID()).replace(
                        currency.getSymbol(), "");
                boolean[] itemTaxes = listObj.getStore().getItemTaxes(listItemObj.getProductCatalogID());

                CheckBox noneTaxCheckBox = (CheckBox) findViewById(R.id.noneCheckbox);
                boolean multiFlag = SettingsDal.getMultipleTaxesFlag();
                // None is ticked when no tax slot of the active mode is set. The other boxes are
                // only ticked here, never cleared.
                if ((multiFlag && !itemTaxes[1] && !itemTaxes[2] && !itemTaxes[3] && !itemTaxes[4])
                        || (!multiFlag && !itemTaxes[0])) {
                    noneTaxCheckBox.setChecked(true);
                }

                if (itemTaxes[0]) {
                    CheckBox taxRateCheckBox = (CheckBox) findViewById(R.id.taxRateCheckbox);
                    taxRateCheckBox.setChecked(true);
                }

                if (itemTaxes[1]) {
                    CheckBox goodsTaxCheckBox = (CheckBox) findViewById(R.id.goodsTaxCheckbox);
                    goodsTaxCheckBox.setChecked(true);
                }

                if (itemTaxes[2]) {
                    CheckBox provincialTaxCheckBox = (CheckBox) findViewById(R.id.provincialTaxCheckbox);
                    provincialTaxCheckBox.setChecked(true);
                }

                if (itemTaxes[3]) {
                    CheckBox tax3CheckBox = (CheckBox) findViewById(R.id.tax3Checkbox);
                    tax3CheckBox.setChecked(true);
                }

                if (itemTaxes[4]) {
                    CheckBox tax4CheckBox = (CheckBox) findViewById(R.id.tax4Checkbox);
                    tax4CheckBox.setChecked(true);
                }
            }

            updateTaxInformation();
            if (!isUpdatedAlready) {
                itemNameEdit.setText(listItemObj.getName());
                quantityEdit.setText(quantity);
                priceEdit.setText(price);
                noteEdit.setText(listItemObj.getNote());
                uomEdit.setText(listItemObj.getUnitOfMeasure());

            }

            if (listItemObj.getUPC() != null) {
                barCodeEdit.setText(listItemObj.getUPC() + "");
            } else {
                barCodeEdit.setText("");
            }

            long listLastModified = listItemObj.getLastModified();
            if (listLastModified <= 0) {
                TextView tvLastChangedDate = (TextView) findViewById(R.id.tvLastChangedDate);
                tvLastChangedDate.setText(getResources().getText(R.string.lastChangedTextNever));
            } else {
                // The last-modified time is stored in seconds, and the multiplication turns it
                // into milliseconds for Date.
                listLastModified *= 1000;
                Date lastModifiedDate = new Date(listLastModified);
                SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
                Date today = new Date();
                // Whole days, truncated. Example: 36 hours ago gives 1, which shows the yesterday
                // text.
                int daysAgo = (int) ((today.getTime() - lastModifiedDate.getTime()) / 1000 / 3600 / 24);
                switch (daysAgo) {
                    case 0:
                        TextView tvLastChangedDate = (TextView) findViewById(R.id.tvLastChangedDate);
                        tvLastChangedDate
                                .setText(String.format(getResources().getText(R.string.lastChangedTextToday)
                                        .toString(), format.format(lastModifiedDate)));
                        break;
                    case 1:
                        TextView tvLastChangedDate2 = (TextView) findViewById(R.id.tvLastChangedDate);
                        tvLastChangedDate2.setText(String.format(getResources().getText(R.string.lastChangedTextYesterday)
                                .toString(), format.format(lastModifiedDate)));
                        break;
                    default:
                        TextView tvLastChangedDate3 = (TextView) findViewById(R.id.tvLastChangedDate);
                        tvLastChangedDate3.setText(String.format(getResources().getText(R.string.lastChangedText)
                                .toString(), format.format(lastModifiedDate), Integer.valueOf(daysAgo)));
                        break;
                }
            }

            ProductCatalogItem catalogItem = ProductCatalogDal
                    .findItemByID(listItemObj.getProductCatalogID());
            // Without a catalog entry the method returns here. The brand, last-checked row,
            // rating, total and note links are then skipped.
            if (catalogItem == null)  return;
                if (!isUpdatedAlready) {
                    if (catalogItem.getUpc() != null) {
                        barCodeEdit.setText(catalogItem.getUpc() + "");
                    } else {
                        barCodeEdit.setText("");
                    }
                }


                if (listItemObj.getBrandName() != null) {
                    brandEdit.setText(String.valueOf(listItemObj.getBrandName()));
                } else {
                    brandEdit.setText("");
                }
                ItemInfo[] historyItems = HistoryItemInfo.getHistoryItem();
                ItemInfo[] MFUItems = HistoryItemInfo.getMfuItem();
                int daysAgo = -1;
                // Searches the history items first, then the most-used items, for the same name.
                // -1 means not found and hides the last-checked row.
                if (historyItems != null && historyItems.length != 0 || MFUItems != null && MFUItems.length != 0) {
                    if (historyItems != null) {
                        for (ItemInfo item : historyItems) {
                            if (item.getName().equals(listItemObj.getName())) {
                                daysAgo = calculateDaysBetween(item.getLastModified());
                                break;
                            }
                        }
                        if (daysAgo == -1) {
                            if (MFUItems != null) {
                                for (ItemInfo item : MFUItems) {
                                    if (item.getName().equals(listItemObj.getName())) {
                                        daysAgo = calculateDaysBetween(item.getLastModified());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        if (MFUItems != null) {
                            for (ItemInfo item : MFUItems) {
                                if (item.getName().equals(listItemObj.getName())) {
                                    daysAgo = calculateDaysBetween(item.getLastModified());
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    LinearLayout listCheckDate = (LinearLayout) findViewById(R.id.llLastCheckedLayout);
                    listCheckDate.setVisibility(View.GONE);
                }

                if (daysAgo == -1) {
                    LinearLayout listCheckDate = (LinearLayout) findViewById(R.id.llLastCheckedLayout);
                    listCheckDate.setVisibility(View.GONE);
                } else {
                    LinearLayout listCheckDate = (LinearLayout) findViewById(R.id.llLastCheckedLayout);
                    listCheckDate.setVisibility(View.VISIBLE);
                    if (daysAgo == 0) {
                        TextView lbllistCheckDate = (TextView) findViewById(R.id.tvLastChecked);
                        lbllistCheckDate.setText(getResources().getString(R.string.lastCheckedToday));
                    } else if (daysAgo == 1) {
                        TextView lbllistCheckDate = (TextView) findViewById(R.id.tvLastChecked);
                        lbllistCheckDate.setText(getResources().getString(R.string.lastCheckedYesterday));
                    } else {
                        TextView lbllistCheckDate = (TextView) findViewById(R.id.tvLastChecked);
                        lbllistCheckDate.setText(getResources().getString(R.string.lastCheckedPart1) + " "
                                + daysAgo + " " + getResources().getString(R.string.lastCheckedPart2));
                    }
                }

                // The rating button shows only when enabled. Ratings 1 to 4 map to zero to three
                // star images, and any other rating hides it.
                if (!isShowGuidingStarsEnable()) {
                    GSCheckBox.setVisibility(View.GONE);
                } else {
                    switch (catalogItem.getItemRating()) {
                        case 0:
                        case -199:
                            GSCheckBox.setVisibility(View.GONE);
                            break;
                        case 1:
                            setItemNameLabelMargin();
                            GSCheckBox.setVisibility(View.VISIBLE);
                            GSCheckBox.setBackgroundResource(R.drawable.gs_no_stars);
                            break;
                        case 2:
                            setItemNameLabelMargin();
                            GSCheckBox.setVisibility(View.VISIBLE);
                            GSCheckBox.setBackgroundResource(R.drawable.gs_one_star);
                            break;
                        case 3:
                            setItemNameLabelMargin();
                            GSCheckBox.setVisibility(View.VISIBLE);
                            GSCheckBox.setBackgroundResource(R.drawable.gs_two_stars);
                            break;
                        case 4:
                            setItemNameLabelMargin();
                            GSCheckBox.setVisibility(View.VISIBLE);
                            GSCheckBox.setBackgroundResource(R.drawable.gs_three_stars);
                            break;
                        default:
                            GSCheckBox.setVisibility(View.GONE);
                            break;
                    }
                }
        } else {
            Button addItemButton = (Button) findViewById(R.id.addItemButton);
            addItemButton.setVisibility(View.GONE);
            Button removeItemButton = (Button) findViewById(R.id.removeItemButton);
            removeItemButton.setVisibility(View.GONE);

            GSCheckBox.setVisibility(View.GONE);
            if (predefinedBarcode != null) {
                EditText etBarcode = (EditText) findViewById(R.id.etBarcode);
                etBarcode.setText(predefinedBarcode + "");
            }
        }

        // Marks the first pass as done, so later calls keep the user's edits.
        isUpdatedAlready = true;

        // Below API 19, long-press is turned off on the main text fields.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            final EditText itemNameEdit1 = (EditText) findViewById(R.id.ItemName);
            itemNameEdit1.setLongClickable(false);

            final EditText quantityEdit1 = (EditText) findViewById(R.id.Quantity);
            quantityEdit1.setLongClickable(false);

            final EditText priceEdit1 = (EditText) findViewById(R.id.Price);
            priceEdit1.setLongClickable(false);

            final EditText barCodeEdit1 = (EditText) findViewById(R.id.etBarcode);
            barCodeEdit1.setLongClickable(false);

            final EditText noteEdit1 = (EditText) findViewById(R.id.Note);
            noteEdit1.setLongClickable(false);
        }

        // Computes the first total after all fields are filled.
        updateTotalPrice();

        // Makes web addresses in the note clickable links.
        EditText noteEdit1 = (EditText) findViewById(R.id.Note);
        noteEdit1.setLinksClickable(true);
        noteEdit1.setAutoLinkMask(Linkify.WEB_URLS);
        Linkify.addLinks((EditText) findViewById(R.id.Note), Linkify.WEB_URLS);
    }

    /**
     * Sets the item-name label's layout width to 18 dp in pixels. Example: at density 2.0 that is
     * 36 px.
     */
    private void setItemNameLabelMargin(){
        TextView itemNameLabel = (TextView) findViewById(R.id.ItemNameLabel);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemNameLabel.getLayoutParams();
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        itemNameLabel.setLayoutParams(layoutParams);
    }

    private boolean isShowGuidingStarsEnable() {
        return SettingsDal.getIsShowGuidingStarsEnable();
    }

    /**
     * Returns the number of whole days between now and the given time.
     *
     * @param lastModified - time in .NET ticks
     * @return number of days ago
     */
    private int calculateDaysBetween(long lastModified) {
        // Example: 621355968000000000 plus 864000000000 ticks becomes 86400000 ms, one day after
        // the epoch.
        long listLastModifiedMillis = lastModified;
        // convert .NET ticks to Unix milliseconds
        listLastModifiedMillis = (listLastModifiedMillis - 621355968000000000l) / (10000);
        return (int) ((System.currentTimeMillis() - listLastModifiedMillis) / 1000 / 60 / 60 / 24);
    }

    private void clearQuantity() {
        // Empties the quantity, focuses it and opens the keyboard. The watcher then recomputes the
        // total.
        EditText quantityEdit = (EditText) findViewById(R.id.Quantity);
        if (quantityEdit != null) {
            quantityEdit.setText("");
            quantityEdit.requestFocus();
            showKeyboard();
        }
    }

    private void clearNote() {
        EditText noteEdit = (EditText) findViewById(R.id.Note);
        if (noteEdit != null) {
            noteEdit.setText("");
            noteEdit.requestFocus();
            showKeyboard();
        }
    }

    private void clearBrand() {
        EditText brandEdit = (EditText) findViewById(R.id.etBrand);
        if (brandEdit != null) {
            brandEdit.setText("");
        }
    }

    private void clearPrice() {
        EditText priceEdit = (EditText) findViewById(R.id.Price);
        if (priceEdit != null) {
            priceEdit.setText("");
            priceEdit.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Trims the text, removes the currency symbol and parses it in the default locale. Example:
     * "1,50" in a German locale gives 1.5. An unparsable value gives 0. The value goes to both
     * temp fields or to the item.
     */
    private void setCouponValueToListItem() {
        String couponString = ((EditText) findViewById(R.id.valueEdit)).getText().toString().trim();
        couponString = couponString.replace(getCurrency().getSymbol(), "");
        float valueString = 0;
        try {
            valueString = NumberFormat.getInstance(Locale.getDefault()).parse(couponString).floatValue();
        } catch (Exception e) {
        }
        if (isNew()) {
            tempCouponValue = valueString;
            tempItemCouponValue = valueString;
        } else listItemObj.setCouponValue(valueString);
    }

    /**
     * Runs after bindControls in onCreate, so the currency symbol replaces the currency title text
     * bindControls wrote.
     */
    private void fillCurrencyLabel() {
        Currency currency = getCurrency();
        TextView currencyLabel = (TextView) findViewById(R.id.currency_title);
        currencyLabel.setText(currency.getSymbol());
    }

    protected void initCheckBoxes() {
        // The flag skips exactly one call and is then cleared.
        if (isFromBrandScreen) {
            isFromBrandScreen = false;
            return;
        } else {

            String etCouponString = ((EditText) findViewById(R.id.etCoupon)).getText().toString();

            // An existing item re-selects its own type. For a new item the coupon field already
            // holds summary text from updateCouponInformation, so NONE is chosen only when that
            // text is empty.
            if (listItemObj != null && listItemObj.getCouponType() != null) {
                selectCheckBox(listItemObj.getCouponType());
            } else if (listItemObj == null) {
                if (etCouponString == null || etCouponString.length() == 0 || etCouponString.equals("")) {
                    selectCheckBox(CouponType.NONE);
                }
            } else {
                selectCheckBox(tempCouponType);
            }
        }
    }

    /**
     * Any type other than NONE, CURRENCY or PERCENT leaves the boxes unchanged.
     */
    protected void selectCheckBox(CouponType couponType) {
        if (couponType.equals(CouponType.NONE)) {
            setNoneSelected();
        } else if (couponType.equals(CouponType.CURRENCY)) {
            setCurrencySelected();
        } else if (couponType.equals(CouponType.PERCENT)) {
            setPercentSelected();
        }
    }
}
