package com.VelleLin.Shopper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerListActivity;
import com.VelleLin.Shopper.utils.ShopperUtilities;
import com.VelleLin.Shopper.utils.SwipeDetector;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.ui.PDNAdView;
import com.VelleLin.pdn.ui.PDNNativeAdView;
import com.VelleLin.pdn.ui.PDNTextAdCalloutView;
import com.ValsaRel.common.beans.ItemTargetedAd;
import com.ValsaRel.common.beans.ItemTargetedAdList;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.SharingResult;
import com.ValsaRel.common.beans.TransactionUpdate2;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.synchronization.Synchronize;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.ShareListWith2;
import com.flurry.android.FlurryAgent;
import java.util.Vector;

public class ListItemsScreen extends DontSleepManagerListActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static int adsNumberOfAttempts;

    private ListObj currentList;

    /**
     * Static, so the highlighted entry outlives this instance and is shared by all instances.
     */
    public static ListItemObj listEntryItem;

    private ItemTargetedAd[] itemTargetedAdList = null;
    private boolean isDirty = false;
    private boolean isInEditMode = false;

    private Vector<ListItemObj> checkedItems = null;
    private Vector listItemsDataSource = new Vector();
    private ListItemsAdapter listAdapter = null;

    public SwipeRefreshLayout mSwipeRefreshLayout = null;

    private PDNAdView adView = null;
    private int top = 0;
    private long mLastClickTime = 0;
    private String emailsForSharing = "";
    private boolean shouldShowSharingPopup = false;
    private SwipeDetector swipeDetector;
    private Handler refreshHandler = new Handler();
    private boolean swipeActivated;
    private long productId;
    private boolean createAndShare;
    private boolean isManualSort;

    //region list
    public ListObj getItem(int position) {
        try {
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
            // The array is sized to all entries. When excludeChecked is true, checked entries
            // leave null slots at their own index, so callers must skip nulls. With no current
            // list, the result is an empty array.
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
            // Each branch matches the action against the decimal text of a long, so a sender must
            // use exactly String.valueOf of the same value or the broadcast falls through to the
            // spinner reset at the end.
            if (intent.getAction().equals(String.valueOf(-8708985097866298692L))) {
                try {
                    if (intent.getSerializableExtra("object0") != null) {
                        String listEntryID = (String) intent.getSerializableExtra("object0");

                        if (listAdapter != null) {
                            int listItemPosition = listAdapter.findItemPosition(listEntryID);

                            // A position of -1 means the entry ID is not in the adapter, and the
                            // highlight is left unchanged.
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
                // The -99 default means a broadcast without this extra does nothing. A value of -1
                // applies to whatever list is open, and any other value applies only when it
                // equals the current list ID.
                if (intent.getLongExtra("object0", -99) != -99) {
                    if (currentList != null) {
                        if ((intent.getLongExtra("object0", -1) == -1) || (intent.getLongExtra("object0", -1) == currentList.getID())) {
                            if (currentList != null) {
                                updateCartLabel();
                                updateTotalPrices();
                                updateLayout();
                                startTargetedAds();
                                // An orientation of 1 is Configuration.ORIENTATION_PORTRAIT, so
                                // the banner is restarted only in portrait.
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

                    // If currentList is null, this throws, and the catch below logs the error
                    // instead of refreshing.
                    if (listID == currentList.getID()) {
                        hRefresh.sendEmptyMessage(99);
                    }
                } catch (Exception e) {
                    Logger.log("ERROR ItemDetailsScreen.ListItemQuantityUpdatedReceiver : " + e.getMessage(), 1);
                }
            } else if (intent.getAction().equals(String.valueOf(-5990160320143612756L))) {
                ItemTargetedAdList receivedList = (ItemTargetedAdList) intent.getSerializableExtra("object0");
                itemTargetedAdList = receivedList.getTargetedAds();

                hRefresh.sendEmptyMessage(98);
            } else if (intent.getAction().equals(String.valueOf(-5990089130490667347L))) {
                // The counter is static, so it counts across every instance of this screen.
                // Message 96 is sent only while it stays below 2 after the increment, which in
                // practice means only the first failure.
                adsNumberOfAttempts++;
                if (adsNumberOfAttempts < 2)
                    hRefresh.sendEmptyMessage(96);

            } else if (intent.getAction().equals(String.valueOf(4380775639828229024L))) {
                try {
                    if (intent.getSerializableExtra("object0") != null) {
                        ListItemObj listEntry = (ListItemObj) intent.getSerializableExtra("object0");

                        // item is unchecked and deleted -> delete from list
                        if (listEntry != null && !listEntry.getChecked()) {
                            // Only unchecked entries are removed from the adapter; a checked entry
                            // stays in place. Totals, layout and cart label are recomputed in both
                            // cases.
                            listAdapter.remove(listEntry);
                        }
                        updateTotalPrices();
                        updateLayout();
                        updateCartLabel();
                    }
                } catch (Exception e) {
                    Logger.log("ERROR ListItemsScreen.ListUpdatedReceiver : " + e.getMessage(), 1);
                }
            } else if (intent.getAction().equals(String.valueOf(842796809714868680L))) {
                hRefresh.sendEmptyMessage(100);
            } else if (intent.getAction().equals(String.valueOf(845215295980432440L))) {
                hRefresh.sendEmptyMessage(95);
            } else if (intent.getAction().equals(String.valueOf(79434647335029660L))) {
                if (currentList != null && intent.getLongExtra("object0", -1) == currentList.getID()) {
                    updateCartLabel();
                    updateTotalPrices();
                    updateLayout();
                    isDirty = false;
                    hRefresh.sendEmptyMessage(99);
                }
                // The poll timer is restarted even when the broadcast belongs to a different list.
                startUpdateTimer();
            } else if (intent.getAction().equals(String.valueOf(471516028764191643L))) {
                startUpdateTimer();
            } else if (intent.getAction().equals(String.valueOf(-9157273379166194516L))) {
                hideProgressDialog();
                onRefresh();
                // This is a one-shot flag set by the create-and-share path below. It is cleared
                // before the result is shown, so a later sharing result does not pop up again.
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
                // This is also one-shot. The share request is queued only after this broadcast
                // arrives, using the remote ID of DB2Dal's current list and the stored addresses.
                if (createAndShare) {
                    createAndShare = false;
                    shouldShowSharingPopup = true;
                    WS.addToQueue(new ShareListWith2(DB2Dal.getCurrentList().getRemoteListID(), emailsForSharing));
                }
            }
            // Every broadcast, including one with an unmatched action, stops the pull-to-refresh
            // spinner.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private class MyAnimationListener implements Animation.AnimationListener {

        private int position = 0;

        public MyAnimationListener(int index) {
            position = index;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The row is removed only once its animation ends. animationStarted is cleared here,
            // which lets the next check tap through.
            listAdapter.remove(position);
            animationStarted = false;
            hRefresh.sendEmptyMessage(99);
            setAdapter();
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    boolean animationStarted = false;

    private class CheckedClickListener implements View.OnClickListener {

        int position = 0;

        CheckedClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.listitemchecked);
            // While a swipe is open, a tap on the checkbox only closes the swipe and reverts the
            // box; it never checks the item.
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

            // Only one check animation runs at a time. A tap during one is undone rather than
            // queued.
            if (animationStarted) {
                checkBox.setChecked(false);
                return;
            }

            ListItemObj listItemObj = (ListItemObj) listAdapter.getItem(position);
            if (listItemObj == null)
                return;

            boolean checked = checkBox.isChecked();
            if (isInEditMode) {
                // In edit mode, ticking only builds the selection in checkedItems; the item itself
                // is not checked or moved.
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

                // This assumes the checkbox sits exactly three levels below the row's
                // RelativeLayout. Changing the row layout nesting breaks this cast.
                RelativeLayout rl = (RelativeLayout) v.getParent().getParent().getParent();
                rl.setAnimation(getAnimation(position, checked));
                rl.setAnimationCacheEnabled(true);
                animationStarted = true;

                // The animation is attached and flagged before the item state changes, so the
                // MyAnimationListener removal runs against the same position.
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
            // Any swipe consumes the click. Only a right-to-left swipe outside edit mode toggles
            // the swipe state and remembers that row's product.
            if (swipeDetector.swipeDetected()) {
                if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                    if (!isInEditMode) {
                        swipeActivated = !swipeActivated;
                        ListItemObj theList = (ListItemObj) listAdapter.getItem(pos);
                        productId = theList.getProductCatalogID();
                        hRefresh.sendEmptyMessage(99);
                    }
                }
                return;
            }

            if (swipeActivated) {
                swipeActivated = false;
                hRefresh.sendEmptyMessage(99);
                return;
            }

            // This is a 1000 ms debounce on elapsedRealtime, which is monotonic and not affected
            // by clock changes. The stamp is taken only after the swipe checks, so taps that only
            // close a swipe do not start the window.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                return;
            }

            mLastClickTime = SystemClock.elapsedRealtime();

            // If on edit mode and clicked anywhere on a list row - nothing
            if (isInEditMode) {
                return;
            }

            // View types 3 and 4 open the aisle screen. Only type 1 is an item row with details;
            // every other type is ignored.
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
            // Reordering is allowed only in manual sort mode.
            if (!isManualSort)
                return;

            // Each row's user order is kept equal to its index. Both swapped rows are rewritten,
            // so moving row 5 up stores orders 5 and 4.
            if (listAdapter.moveItem(position, position - 1)) {
                ListItemObj movedUp = (ListItemObj) listItemsDataSource.get(position);
                ListItemObj movedDown = (ListItemObj) listItemsDataSource.get(position - 1);
                movedUp.setAbsoluteItemUserOrder(position);
                DB2Dal.updateListItemDirect(movedUp, "");
                movedDown.setAbsoluteItemUserOrder(position - 1);
                DB2Dal.updateListItemDirect(movedDown, "");

                if (getListView().getFirstVisiblePosition() != 0) {
                    // getChildAt counts only visible children, so the index is relative to the
                    // first visible row. For example, position 12 with row 10 first visible gives
                    // child 2.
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

            // Same as moving up, but the swap is with the next row. Moving row 5 down stores
            // orders 5 and 6.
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
        // Sync runs only when the network is up and no item transactions are pending.
        if (ShopperUtilities.isNetworkAvailable(this) && itemTransactionCount == 0) {
            if (currentList != null)
                Synchronize.synchronizeUpdatedLists();
            Synchronize.synchronizeList(currentList, true);
        }
    }

    private void startUpdateTimer() {
        // Lists with shared state 1 are not polled.
        if (currentList.getSharedState() == 1) return;
        // Pending callbacks are removed first, so at most one refresh is ever queued and each call
        // pushes it back a full 30 s.
        stopUpdateTimer();
        refreshHandler.postDelayed(runnableCode, 30000L);
    }

    private void stopUpdateTimer() {
        refreshHandler.removeCallbacks(runnableCode);
    }

    private String getTimeInString(long timeInSeconds, long currentTime) {
        return "";
    }

    /**
     * Static, so cached row views hold no reference to the activity.
     */
    static class ViewHolder {
        View emptySpaceView, chevronLayout, dummyLine;
        RelativeLayout listRowLayout, cartHeader;
        LinearLayout listHeaderRowLayout;
        TextView headerName, itemName, itemQuantity, itemNote, tvBrand, listItemPrice, hiddenItemsText, cartHeaderName;
        CheckBox checkBox;
        ImageButton editItem, checkoutButton, uncheckAllButton, helpButton, goOnTopButton;
        ImageView couponIcon, categoryImage, dragAndDrop, guidingStartIcon;
        RelativeLayout hiddenItemsLayout;
        PDNNativeAdView nativeAd;
        PDNTextAdCalloutView textAd;
        Button deleteItem;
    }

    public class ListItemsAdapter extends BaseAdapter {

        private boolean isTouching = false;

        private LayoutInflater inflater;

        public ListItemsAdapter(Context context, int layout) {
            inflater = LayoutInflater.from(context);
        }
    }
    //endregion
}
