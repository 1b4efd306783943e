package com.VelleLin.Shopper;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.managers.ShoppingListManager;
import com.VelleLin.Shopper.store.NotificationStore;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.SwipeDetector;
import com.VelleLin.Shopper.utils.Utility;
import com.VelleLin.pdn.PDNNativeAdUnitFeed;
import com.VelleLin.pdn.PDNTextAdFeed;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNTextAdUnitInfo;
import com.VelleLin.pdn.beans.enums.PDNAdGraphicalSizeType;
import com.VelleLin.pdn.beans.enums.PDNAdStyle;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.VelleLin.pdn.listeners.PDNGetNativeAdUnitFeedListener;
import com.VelleLin.pdn.listeners.PDNGetTextAdsListener;
import com.VelleLin.pdn.ui.PDNAdView;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.enums.DefaultAdsScreen;
import com.ValsaRel.common.beans.enums.DefaultAdsType;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.PDNAdZones;
import com.flurry.android.FlurryAgent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the items of one shopping list together with list-screen ads, and handles pull-to-refresh
 * through SwipeRefreshLayout.
 */
public class ListItemsScreen extends DontSleepManagerListActivity implements SwipeRefreshLayout.OnRefreshListener
{

    private PDNTextAdUnitInfo[] textAds;
    private boolean isDirty = false;
    private boolean isInEditMode = false;
    private ListItemsAdapter listAdapter = null;

    private boolean sortFromListInfo;
    private boolean listEditFromListInfo;
    private boolean createAndShare;
    private String emailsForSharing = "";
    private ProgressDialog progressDialog = null;
    /**
     * Maps a step name to its measured duration, filled while onCreate runs.
     */
    private HashMap<String, String> timeouts = new HashMap<String, String>();

    public SwipeRefreshLayout mSwipeRefreshLayout = null;

    private PDNAdView adView = null;
    private boolean isFromHomeScreen;
    private ListObj currentList;

    public static ListItemObj listEntryItem;
    private ListItemObj openedListItem = null; //current item we have opened details for

    private PDNTextAdFeed textAdFeed;

    /**
     * Native ad feeds that have started and not yet answered. Each callback removes its own feed.
     */
    private ArrayList<PDNNativeAdUnitFeed> targetedAdsRequestArray = new ArrayList<PDNNativeAdUnitFeed>();
    private ArrayList<PDNAdUnit> targetedAds = new ArrayList<PDNAdUnit>();

    /**
     * Static, assigned in onCreate, so it refers to the most recently created screen.
     */
    public static Activity activity;

    private boolean isManualSort;

    public static ListItemsScreen instance;

    private SwipeDetector swipeDetector;

    /**
     * Replaces the field without dismissing any dialog already shown. The dialog is indeterminate
     * and has an empty title.
     */
    private void showProgressDialog(String message)
    {
        progressDialog = ProgressDialog.show(this, "", message, true);
    }

    /**
     * Safe to call repeatedly, because the field is null after the first call.
     */
    private void hideProgressDialog()
    {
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
        // Each step's elapsed time is measured from fromCreateStartTime, which is reset after
        // every step. timeouts therefore holds per-step durations keyed by step name, not running
        // totals.
        long fromCreateStartTime = System.currentTimeMillis();
        Logger.log("ListItemsScreen.onCreate 1 " + Utility.getTimeInReadableFormat(), 0);
        super.onCreate(savedInstanceState);
        Logger.log("ListItemsScreen.onCreate 2 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("OnCreate base", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        Logger.log("ListItemsScreen.onCreate 3 " + Utility.getTimeInReadableFormat(), 0);
        Bundle dataBundle = getIntent().getExtras();
        long listToOpenID = dataBundle.getLong("selectedList");
        Logger.log("ListItemsScreen.onCreate 4 " + Utility.getTimeInReadableFormat(), 0);
        sortFromListInfo = dataBundle.getBoolean("sortFromListInfo", false);
        listEditFromListInfo = dataBundle.getBoolean("listEditFromListInfo", false);
        createAndShare = dataBundle.getBoolean("createAndShare", false);
        emailsForSharing = dataBundle.getString("emailsForSharing");
        Logger.log("ListItemsScreen.onCreate 5 " + Utility.getTimeInReadableFormat(), 0);
        // Opening from either list-info action (sort or edit) starts the screen in edit mode.
        if (sortFromListInfo || listEditFromListInfo)
        {
            isInEditMode = true;
        }
        ArrayList<ListItemObj> itemsFromAllform = null;
        boolean isNewListItemAddedFromManualScreen = false;
        // If reading the extras fails, the failure is reported to Flurry and
        // isNewListItemAddedFromManualScreen stays false, so insertNewItems() is skipped below.
        try
        {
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

        // A list that is not found in the database falls back to an empty ListObj, so the steps
        // below never see a null currentList.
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
        // The layout must be inflated before setCurrentList() and the later steps look up views,
        // and before activity is published.
        setContentView(R.layout.list_items_screen);
        activity = this;
        timeouts.put("setContentView", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        Logger.log("ListItemsScreen.onCreate 9 " + Utility.getTimeInReadableFormat(), 0);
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
        updateStateOrder();
        Logger.log("ListItemsScreen.onCreate 13 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("updateStateOrder", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        setLabelText();
        Logger.log("ListItemsScreen.onCreate 14 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("setLabelText", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        registerReciver();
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

        // Targeted ads start after setAdapter(), and the native ad callback skips
        // notifyDataSetChanged() while listAdapter is null.
        refreshListAndAdsData();
        Logger.log("ListItemsScreen.onCreate 21 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("refreshListAndAdsData", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        startTargetedAds();
        clearNotification();
        Logger.log("ListItemsScreen.onCreate 22 " + Utility.getTimeInReadableFormat(), 0);
        timeouts.put("getItemTargetedAdUnitInfoArrayServiceCall", getTimeInString(System.currentTimeMillis(), fromCreateStartTime));
        fromCreateStartTime = System.currentTimeMillis();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.progressBarColorOne, R.color.progressBarColorTwo,
                R.color.progressBarColorThree, R.color.progressBarColorFour);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setDistanceToTriggerSync(370);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // instance is set only after mSwipeRefreshLayout is assigned, so code that reaches this
        // screen through instance finds the refresh layout in place.
        instance = this;
        try
        {
            if (isNewListItemAddedFromManualScreen)
            {
                insertNewItems(itemsFromAllform);
            }
            // setRefreshing(true) only shows the spinner and does not call the listener, so
            // onRefresh() is called directly to actually start the refresh when the screen was
            // opened from a notification.
            if (isFromNotification)
            {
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
        // The sharing progress dialog is shown only when a network is available.
        if (createAndShare && ShopperUtilities.isNetworkAvailable(this))
        {
            showProgressDialog(getResources().getString(R.string.messageListSharingStarted));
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
                // The notification ID is the remote list ID cast to int, which keeps only the low
                // 32 bits, so 4294967297L cancels ID 1. The cancel and the stored-message removal
                // are guarded separately so a failure in one still lets the other run.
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

    /**
     * Non-subscribers always get ads. Subscribers get them only when list-screen ads are allowed
     * for them.
     */
    private boolean isAdsAvailable()
    {
        return !SettingsDal.getIsSubscribedUser() || SettingsDal.getIsAllowedListScreenAds();
    }

    /**
     * Ads start only in portrait. Banner types pass true to getAdKeywordsFromItems, and any ad
     * type not listed in the switch shows no ad.
     */
    private void startTargetedAds()
    {

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            return;
        }
        PDNAdStyle adsStyle = ShopperUtilities.getAdStyleForScreen(DefaultAdsScreen.AdsScreenLOI);
        DefaultAdsType typeOfAdsForUser = ShopperUtilities.getProcessedAdsTypeForScreen(DefaultAdsScreen.AdsScreenLOI, adsStyle);
        boolean reduceSmoothing = typeOfAdsForUser == DefaultAdsType.AdsTypeSmallBanner || typeOfAdsForUser == DefaultAdsType.AdsTypeBigBanner;
        PDNAdKeyword[] keyWords = getAdKeywordsFromItems(reduceSmoothing);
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

    /**
     * Runs only when isAdsAvailable() holds. Results go to saveAds(), errors are only logged, and
     * setup failures are reported under the same Flurry name as banner setup.
     */
    private void startTextAds(PDNAdKeyword[] keyWords)
    {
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

    /**
     * Manual sorting counts only while the screen is in edit mode.
     */
    public boolean isManualSorting()
    {
        return isInEditMode && isManualSort;
    }

    /**
     * The portrait check is repeated here because this method does not depend on
     * startTargetedAds() having checked it. A null size type falls back to small.
     */
    private void startBannerAds(PDNAdKeyword[] keyWords, PDNAdGraphicalSizeType type)
    {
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
                    // The placeholder height follows the display width: width / 3.2 for large and
                    // width / 6.4 for small. On a 1080 px wide display that gives 337 and 168 px
                    // after truncation.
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
                        // On error and when no ads are returned, the same view is started again.
                        // The null check guards against adView having been cleared meanwhile.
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

                    // Adding an item from the ad updates the cart label, total prices and layout
                    // before the refresh message is posted.
                    @Override
                    public void onAdViewAddToList(PDNAdView pdnAdView, PDNAddToListInfo pdnAddToListInfo)
                    {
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

            LinearLayout adLayout = (LinearLayout) findViewById(R.id.adControlLayout);
            // Any previous view is removed first, so the layout holds at most one banner.
            adLayout.removeAllViews();
            adLayout.addView(adView);
            adView.start();
        }
    }

    /**
     * Each call adds one feed to targetedAdsRequestArray. Results are appended to targetedAds, so
     * repeated calls accumulate ads rather than replacing them.
     */
    private void startInListAds(PDNAdKeyword[] keyWords)
    {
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
                // Recreates the list if it has been cleared, so addAll always has a target.
                if (targetedAds == null)
                {
                    targetedAds = new ArrayList<PDNAdUnit>();
                }
                targetedAds.addAll(new ArrayList<PDNAdUnit>(Arrays.asList(ads)));
                // The adapter is notified only when there is at least one ad to show.
                if (listAdapter != null && targetedAds.size() > 0)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNativeAdsError(PDNNativeAdUnitFeed pdnNativeAdUnitFeed, PDNAdError adError)
            {

                targetedAdsRequestArray.remove(pdnNativeAdUnitFeed);

            }
        };

        PDNNativeAdUnitFeed pdnNatifeFeed = new PDNNativeAdUnitFeed(zoneSpec);
        pdnNatifeFeed.setNativeFeedListener(feedListener);
        pdnNatifeFeed.start();
        targetedAdsRequestArray.add(pdnNatifeFeed);
    }

    /**
     * New text ads replace any earlier set. If an item's details are open, the ad matched to that
     * item is posted as a global event so the open view can pick it up.
     */
    private void saveAds(PDNTextAdUnitInfo[] pdnTextAdUnitInfos)
    {
        textAds = pdnTextAdUnitInfos;
        hRefresh.sendEmptyMessage(98);
        if (openedListItem != null)
        {
            PDNTextAdUnitInfo adForGetedItem = getItemTargetAdForItemID(openedListItem);
            if (adForGetedItem != null)
            {
                ApplicationManager.getApplicationManager().postGlobalEvent(4270586625073825625L, 0,
                        0, adForGetedItem, ListItemsScreen.this);
            }
        }
    }

    /**
     * This only turns the spinner on and does not trigger onRefresh(). mSwipeRefreshLayout stays
     * null until onCreate assigns it, so this must not be called earlier.
     */
    public void startItemsRefresh()
    {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Static, so the value is shared by every instance of this screen.
     */
    public static void setListEntryItem(ListItemObj listEntry)
    {
        listEntryItem = listEntry;
    }
}
