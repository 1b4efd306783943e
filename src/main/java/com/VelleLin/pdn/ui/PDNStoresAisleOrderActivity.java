/*
 * Shows the custom aisle orders for one store, which arrives as a serialized PDNStoreInfo extra,
 * and lets the user pick one to save and return to the caller. getStoreAisleList runs a paged
 * background service call. Its callbacks append results to listOfAllStoreAisles, update the paging
 * fields and post codes to hRefresh, which rebuilds listOfFilteredStoreAisles on the UI thread.
 * That list mixes String header rows and aisle rows and backs the adapter, and drawing its last
 * row asks for the next page. Choosing a row, or an aisle returned from the preview screen, goes
 * through selectStoreAisleOrder. When that call succeeds, the aisle list is set as this activity's
 * result and the activity finishes.
 */
package com.VelleLin.pdn.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.VelleLin.pdn.PDNStoresAisleResultManager;
import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.beans.PDNStoresStoreAisle;
import com.VelleLin.pdn.beans.enums.PDNStoresAisleSortOrder;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.PDNStoresGetStoreAisleListServiceCall;
import com.VelleLin.pdn.webservice.PDNStoresSelectStoreServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.PDNStoresGetStoreAisleListRequest;
import com.VelleLin.pdn.webservice.requests.PDNStoresSelectStoreRequest;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

// displays the list of aisle orders
public class PDNStoresAisleOrderActivity extends ListActivity {

    /**
     * Prefix for every log message written by this class.
     */
    private static final String TAG = "PDNStoresAisleOrderActivity";

    // string constants
    public static final String INPUT_STORE_PARAMETER = "input_store_parameter";
    /**
     * Key for reading a single aisle from the preview screen's result and for writing the chosen
     * aisle list into this activity's own result.
     */
    public static final String OUTPUT_STORE_AISLES_PARAMETER = "output_store_aisles_parameter";
    /**
     * Broadcast action sent when the info button is tapped while PDNStoresAisleResultManager does
     * not allow previews.
     */
    public static final String ON_TRYING_TO_SHOW_PREVIEW = "com.VelleLin.pdn.common.TRYING_TO_SHOW_PREVIEW";

    // local constants
    private static final int OPEN_PREVIEW_SCREEN_REQUEST = 1001;
    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    public static final int DIALOG_INTERNET_ERROR = 108;
    public static final int DIALOG_ERROR_FROM_SERVER = 109;
    /**
     * Page size sent with every list request; a returned page of this size is also what signals
     * that more pages may exist.
     */
    private static final int ITEMS_PER_PAGE = 15;

    // handler constants
    public static final int showEmptyListMessageIfNecessary = 88;
    /**
     * Message codes understood by MyHandler.handleMessage; callbacks post these instead of
     * touching views directly.
     */
    public static final int showConnectionErrorLayout = 89;
    public static final int refreshTableWithSearch = 90;
    public static final int showNoInternetErrorMessage = 93;
    private static final int showWebSearchErrorMessage = 94;
    public static final int rebindTable = 96;
    public static final int refreshTable = 99;

    /**
     * Routes the message codes to activity methods. It keeps only a weak reference, so queued
     * messages do not keep a destroyed activity reachable, and a message that arrives after the
     * activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PDNStoresAisleOrderActivity> myActivityWeakReference;

        public MyHandler(PDNStoresAisleOrderActivity activity) {
            myActivityWeakReference = new WeakReference<PDNStoresAisleOrderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PDNStoresAisleOrderActivity activity = myActivityWeakReference.get();
            if (activity != null) {
                int message = msg.what;
                // refreshTableWithSearch and refreshTable both build a new adapter; rebindTable
                // only refilters into the existing one. Unknown codes are ignored.
                switch (message) {
                    case rebindTable:
                        activity.rebindDataSource();
                        break;
                    case refreshTableWithSearch:
                        activity.bindDataSource();
                        break;
                    case refreshTable:
                        activity.bindDataSource();
                        break;
                    case showNoInternetErrorMessage:
                        // Showing a dialog on an activity that is already finishing is skipped.
                        if (!activity.isFinishing()) {
                            activity.showDialog(DIALOG_INTERNET_ERROR);
                        }
                        break;
                    case showWebSearchErrorMessage:
                        if (!activity.isFinishing()) {
                            activity.showDialog(DIALOG_ERROR_FROM_SERVER);
                        }
                        break;
                    case showConnectionErrorLayout:
                        activity.changeConnectionErrorLayoutVisibility(true);
                        break;
                    case showEmptyListMessageIfNecessary:
                        // Always passes true, but the text is visible only while the ListView has
                        // no rows, because emptyList is set as its empty view in onCreate.
                        activity.showListEmptyView(true);
                        break;
                }
            }
        }
    }

    /**
     * Created with the activity instance itself; all background callbacks post through it.
     */
    private final MyHandler hRefresh = new MyHandler(this);

    private ListItemsAdapter listAdapter = null;
    private ProgressDialog progressDialog = null;
    /**
     * Backing list for the adapter: String headers interleaved with PDNStoresStoreAisle rows,
     * rebuilt by searchItemsByName from listOfAllStoreAisles, which accumulates every page fetched
     * for the current sort order.
     */
    private Vector<Object> listOfFilteredStoreAisles;
    private Vector<PDNStoresStoreAisle> listOfAllStoreAisles;

    // views
    TextView emptyList;

    // data
    private String errorMessage;
    /**
     * Offset requested by the next fetch; advanced by ITEMS_PER_PAGE only after a full page.
     */
    private int currentOffset;
    /**
     * Turns false once a short or empty page arrives, which makes later getStoreAisleList calls
     * return early.
     */
    private boolean shouldGetMoreStores;
    /**
     * True while a list fetch is in flight; it blocks a second fetch from starting.
     */
    private boolean isTransferActive;
    /**
     * Set from INPUT_STORE_PARAMETER in onCreate. While it is null, no list is ever fetched.
     */
    private PDNStoreInfo selectedStore;

    private PDNStoresAisleSortOrder sortOrder;
    /**
     * Increased once per list fetch. Each callback compares its captured number with this one and
     * ignores results from a superseded request.
     */
    private int aisleListRequestNumber;

    // background tasks
    private PDNStoresGetStoreAisleListServiceCall getStoreAisleListServiceCall;
    /**
     * At most one select call is kept; a running one is cancelled before a new one starts and in
     * onDestroy.
     */
    private PDNStoresSelectStoreServiceCall selectStoreServiceCall;


    /**
     * Both lists exist from construction, so adapter and filter code never see null lists.
     */
    public PDNStoresAisleOrderActivity() {
        listOfAllStoreAisles = new Vector<PDNStoresStoreAisle>();
        listOfFilteredStoreAisles = new Vector<Object>();
    }

    // displays custom dialog displaying some error message
    @Override
    public Dialog onCreateDialog(int id) {
        // The id decides the text: a fixed server-error string, or the current errorMessage. Any
        // other id yields no dialog.
        switch (id) {
        case DIALOG_INTERNET_ERROR:
            return getAlertDialog(getResources().getString(R.string.serverError));
        case DIALOG_ERROR_FROM_SERVER:
            return getAlertDialog(errorMessage);
        default:
            return null;
        }
    }

    // returns a dialog having a given message
    private Dialog getAlertDialog(final String message) {
        // Title-less full-screen dialog whose body shows message and whose title text is blanked.
        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog);
        TextView text1 = (TextView) dialog.findViewById(R.id.popup_text1);
        TextView title1 = (TextView) dialog.findViewById(R.id.popup_title1);
        text1.setText(message);
        title1.setText("");

        Button btn = (Button) dialog.findViewById(R.id.close_custom_dialog);
        btn.setText(getResources().getString(R.string.okButtonText));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Returns true for every key, so the dialog's default key handling never runs. Back
        // dismisses it, and a failure while dismissing is only logged.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.log(String.format("%s.getAlertDialog().setOnKeyListener() : %s", TAG,
                                e.getLocalizedMessage()));
                    }
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only a confirmed result from the preview screen that carries an aisle. That
        // aisle is then saved exactly as if its row had been tapped.
        if (requestCode == OPEN_PREVIEW_SCREEN_REQUEST && resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey(OUTPUT_STORE_AISLES_PARAMETER)) {
                PDNStoresStoreAisle selectedStoreAisle = (PDNStoresStoreAisle) extras
                        .getSerializable(OUTPUT_STORE_AISLES_PARAMETER);
                selectStoreAisleOrder(selectedStoreAisle);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The layout must be set before registerListeners and bindViewElements, since both look
        // views up by id.
        setContentView(R.layout.pdn_aisle_order_layout);
        errorMessage = getResources().getString(R.string.serverError);

        this.selectedStore = null;
        if (extras != null && extras.containsKey(INPUT_STORE_PARAMETER)) {
            this.selectedStore = (PDNStoreInfo) extras.getSerializable(INPUT_STORE_PARAMETER);
        }

        this.currentOffset = 0;
        this.shouldGetMoreStores = true;
        this.isTransferActive = false;

        // initialize controls
        registerListeners();
        // The adapter must exist before the fetch, because the fetch's success path posts
        // rebindTable, which notifies listAdapter.
        bindDataSource();
        bindViewElements();

        // Must be set before getStoreAisleList, which reads sortOrder.getValue() into the request;
        // the first load sorts by number of uses.
        sortOrder = PDNStoresAisleSortOrder.SORT_NUMBER_OF_USAGE;
        getStoreAisleList();
        setLabelText();
        // to show empty text in case of an empty list
        getListView().setEmptyView(emptyList);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops any running list fetch and select call when the screen goes away.
        cancelGetStoreAisleList();
        cancelSelectStoreServiceCall();
    }

    private void setLabelText() {
    }

    private void registerListeners() {
        // Lets focusable children of a row, such as the info button, take focus alongside the row
        // itself.
        getListView().setItemsCanFocus(true);
        View cancelButton = findViewById(R.id.pdnAisleOrderCancelButton);
        cancelButton.setOnClickListener(cancelListener);

        View sortButton = findViewById(R.id.pdnAisleOrderSortButton);
        sortButton.setOnClickListener(sortListener);

        View retryButton = findViewById(R.id.pdnRetryButton);
        retryButton.setOnClickListener(retryListener);
    }

    View.OnClickListener cancelListener = new View.OnClickListener() {

        public void onClick(View v) {
            hideKeyboard();
            finish();
        }
    };

    /**
     * The context menu is registered on the button at click time, then opened anchored to it; its
     * items come from onCreateContextMenu.
     */
    View.OnClickListener sortListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            registerForContextMenu(v);
            openContextMenu(v);
        }
    };

    /**
     * Refetches from the current offset, which a failed fetch leaves unchanged. Does nothing if no
     * more pages are expected or a fetch is running.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getStoreAisleList();
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids are the enum's integer values, so onContextItemSelected can map a choice back
        // through fromInteger.
        menu.setHeaderTitle("Select sort order");
        menu.add(0, PDNStoresAisleSortOrder.SORT_NUMBER_OF_USAGE.getValue(), 0, "Number of times used");
        menu.add(0, PDNStoresAisleSortOrder.SORT_DATE_OF_UPDATE.getValue(), 0, "Date of update");
        menu.add(0, PDNStoresAisleSortOrder.SORT_TIMES_CHANGED.getValue(), 0, "Number of times changed");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        PDNStoresAisleSortOrder newOrder = PDNStoresAisleSortOrder.fromInteger(item.getItemId());
        // Choosing the current order again does nothing. Otherwise the lists are emptied and
        // redrawn. Paging state is reset before the fetch, since the guard in getStoreAisleList
        // returns early while shouldGetMoreStores is false or a fetch is in flight (which
        // getStoreAisleList then cancels), and the first page must start at offset 0.
        if (newOrder != this.sortOrder) {
            this.sortOrder = newOrder;
            this.listOfAllStoreAisles.clear();
            this.listOfFilteredStoreAisles.clear();
            rebindDataSource();
            this.shouldGetMoreStores = true;
            this.currentOffset = 0;
            this.isTransferActive = false;
            getStoreAisleList();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void hideKeyboard() {
        try {
            // Only hides the keyboard when some view has focus; any failure is logged and ignored.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.log(String.format("%s.hideKeyboard() : %s", TAG, errorMessage));
        }
    }

    private void bindViewElements() {
        emptyList = (TextView) findViewById(R.id.empty);
    }

    /**
     * Replaces the adapter each time it is called, then derives rows from the data already loaded.
     */
    private void bindDataSource() {
        // initialize the list adapter
        this.listAdapter = new ListItemsAdapter(this);
        setListAdapter(this.listAdapter);
        rebindDataSource();
    }

    private void rebindDataSource() {
        // An empty pattern keeps every loaded aisle, so only the header rows are added.
        searchItemsByName(""); // for showing contributions on top
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Copies aisles whose source id contains namePattern, ignoring case, or all of them when the
     * pattern is null or blank, and then inserts header strings. Only the first aisle is compared
     * with the store's user id, so later aisles by the same user still land under the
     * other-contributions header.
     */
    public void searchItemsByName(String namePattern) {
        listOfFilteredStoreAisles.clear();
        for (PDNStoresStoreAisle one : listOfAllStoreAisles) {
            if (namePattern == null || namePattern.trim().length() == 0) {
                listOfFilteredStoreAisles.add(one);
            } else if (one.getSourceId().toLowerCase().contains(namePattern.toLowerCase())) {
                listOfFilteredStoreAisles.add(one);
            }
        }
        String userId = "";
        if (selectedStore != null) {
            userId = selectedStore.getUserID();
        }
        // With a user id and aisles A (the user's), B and C, inserting at 1 and then at 0 gives:
        // your header, A, other header, B, C. If A is not the user's, the result is: other header,
        // A, B, C.
        if (userId != null && userId.trim().length() > 0) {
            // show your contribution and other contributions by default
            int size = listOfFilteredStoreAisles.size();
            // With a user id and no aisles, no header is added, so the list stays empty and the
            // empty view can show.
            if (size >= 1) {
                PDNStoresStoreAisle first = (PDNStoresStoreAisle) listOfFilteredStoreAisles.get(0);
                if (first != null && first.getUserHash() != null && first.getUserHash().equalsIgnoreCase(userId)) {
                    if (size >= 2) {
                        listOfFilteredStoreAisles.add(1, getResources().getString(R.string.otherContributions));
                    }
                    listOfFilteredStoreAisles.add(0, getResources().getString(R.string.yourContribution));
                } else {
                    listOfFilteredStoreAisles.add(0, getResources().getString(R.string.otherContributions));
                }
            }
        } else {
            // Without a user id, the other-contributions header is added even when there are no
            // aisles.
            listOfFilteredStoreAisles.add(0, getResources().getString(R.string.otherContributions));
        }
    }

    private void showListEmptyView(boolean isEmpty) {
        // Shows or hides the empty message by changing its text, not its visibility; false clears
        // it while a fetch runs.
        emptyList.setText(isEmpty ? getString(R.string.noCustomAisleOrders) : "");
    }

    private void changeConnectionErrorLayoutVisibility(boolean shouldBeVisible) {
        // The retry layout is shown after a failed fetch and hidden when a new fetch starts; a
        // layout without that view is ignored.
        View retryLayout = findViewById(R.id.pdnConnectionErrorLayout);
        if (retryLayout != null) {
            retryLayout.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void showProgressDialog(String message) {
        // Only one progress dialog is tracked at a time; any current one is closed before the
        // indeterminate, user-cancelable replacement opens.
        hideProgressDialog();
        this.progressDialog = ProgressDialog.show(this, "", message, true);
        this.progressDialog.setCancelable(true);
    }

    private void hideProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }
        this.progressDialog = null;
    }

    private void hideProgressDialog(ProgressDialog dialog) {
        // Closes the dialog only if it is still the current one, so a late callback from an older
        // call cannot close a dialog opened by a newer call.
        if (dialog != null && dialog == this.progressDialog) {
            hideProgressDialog();
        }
    }

    private void cancelSelectStoreServiceCall() {
        try {
            if (this.selectStoreServiceCall != null) {
                // Cancels with interruption and drops the reference; errors are only logged.
                this.selectStoreServiceCall.cancel(true);
                this.selectStoreServiceCall = null;
            }
        } catch (Exception e) {
            Logger.log(String.format("%s.cancelSelectStoreServiceCall() error : %s", TAG, e.getMessage()));
        }
    }

    /**
     * Saves the chosen aisle order for the store's user name, or an empty name without a store. On
     * success it returns the aisle's list of aisles under OUTPUT_STORE_AISLES_PARAMETER with
     * RESULT_OK and finishes; on failure it posts the internet-error dialog.
     */
    private void selectStoreAisleOrder(final PDNStoresStoreAisle orderToBeSelected) {
        cancelSelectStoreServiceCall();
        try {
            String selectedStoreName = (selectedStore != null) ? selectedStore.getUserName() : "";
            PDNStoresSelectStoreRequest request = new PDNStoresSelectStoreRequest(this, orderToBeSelected.getSourceId(),
                    orderToBeSelected.getStoreSourceId(), orderToBeSelected.getStorePlaceId(),
                    orderToBeSelected.getUserHash(), selectedStoreName, orderToBeSelected.getListOfAisles());

            // Single-slot array so the anonymous listener can read the dialog that is only created
            // after the listener is built; filled in just after showProgressDialog.
            final ProgressDialog[] shownDialog = new ProgressDialog[1];
            selectStoreServiceCall = new PDNStoresSelectStoreServiceCall(this, new InvokeListener() {

                @Override
                public void onCallSuccess(long requestId, Object value) {
                    hideProgressDialog(shownDialog[0]);
                    hideKeyboard();
                    // The result carries the aisle's list of aisles, not the aisle object itself.
                    ArrayList selectedStoreAisles = (orderToBeSelected != null) ? orderToBeSelected
                            .getListOfAisles() : null;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(OUTPUT_STORE_AISLES_PARAMETER, selectedStoreAisles);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onCallNotSuccess(long requestId, String errorText) {
                    Logger.log(String.format("%s.selectStoreAisleOrder().onCallNotSuccess : %s", TAG, errorText));
                    hideProgressDialog(shownDialog[0]);
                    hRefresh.sendEmptyMessage(showNoInternetErrorMessage);
                }

                @Override
                public void onCancel() {
                    hideProgressDialog(shownDialog[0]);
                }
            });

            showProgressDialog(getResources().getString(R.string.messageSavingPleaseWait));
            shownDialog[0] = progressDialog;

            // From Honeycomb on, plain execute runs AsyncTasks one after another; the thread-pool
            // executor lets this call run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                selectStoreServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            } else {
                selectStoreServiceCall.execute(request);
            }
        } catch (Exception e) {
            // Errors while building or starting the call are only logged.
            Logger.log(String.format("%s.selectStoreAisleOrder() error : %s", TAG, e.getMessage()));
        }
    }

    private void cancelGetStoreAisleList() {
        try {
            if (this.getStoreAisleListServiceCall != null) {
                this.getStoreAisleListServiceCall.cancel(true);
                this.getStoreAisleListServiceCall = null;
            }
        } catch (Exception e) {
            Logger.log(String.format("%s.cancelGetStoreAisleList() error : %s", TAG, e.getMessage()));
        }
    }

    private void getStoreAisleList() {
        // Proceeds only when more pages are expected, a store is known and no fetch is running.
        // The flag is set at once, so repeated calls from getView during the same layout return
        // here.
        if (this.shouldGetMoreStores && this.selectedStore != null && !isTransferActive) {
            isTransferActive = true;
        } else {
            return;
        }
        changeConnectionErrorLayoutVisibility(false);
        // Clears any stale call before a new one starts.
        cancelGetStoreAisleList();
        try {
            PDNStoresGetStoreAisleListRequest request = new PDNStoresGetStoreAisleListRequest(this, selectedStore,
                    sortOrder.getValue(), currentOffset, ITEMS_PER_PAGE);

            // Captured by the callbacks so that responses to an older request are ignored.
            final int requestNumber = ++aisleListRequestNumber;
            final ProgressDialog[] shownDialog = new ProgressDialog[1];
            getStoreAisleListServiceCall = new PDNStoresGetStoreAisleListServiceCall(this, new InvokeListener() {

                @Override
                public void onCallSuccess(long requestId, Object value) {
                    if (requestNumber != aisleListRequestNumber) {
                        return;
                    }
                    hideProgressDialog(shownDialog[0]);
                    Vector<PDNStoresStoreAisle> list = (Vector<PDNStoresStoreAisle>) value;
                    listOfAllStoreAisles.addAll(list);
                    // With a page size of 15, 15 rows means more may follow and the offset moves 0
                    // to 15; 7 or 0 rows stops paging and keeps the offset. A page of 30 would
                    // also count as full.
                    shouldGetMoreStores = (list.size() > 0 && list.size() % ITEMS_PER_PAGE == 0);
                    if (shouldGetMoreStores) {
                        currentOffset += ITEMS_PER_PAGE;
                    }
                    // Both messages queue on hRefresh and run in order after this callback;
                    // isTransferActive is cleared only once the data has been appended.
                    hRefresh.sendEmptyMessage(showEmptyListMessageIfNecessary);
                    hRefresh.sendEmptyMessage(rebindTable);
                    isTransferActive = false;
                }

                @Override
                public void onCallNotSuccess(long requestId, String errorText) {
                    if (requestNumber != aisleListRequestNumber) {
                        return;
                    }
                    // Paging state is kept, so the retry button asks for the same offset again.
                    isTransferActive = false;
                    hideProgressDialog(shownDialog[0]);
                    hRefresh.sendEmptyMessage(showConnectionErrorLayout);
                    Logger.log(String.format("%s.getStoreAisleList().onCallNotSuccess : %s", TAG, errorText));
                }

                @Override
                public void onCancel() {
                    if (requestNumber != aisleListRequestNumber) {
                        return;
                    }
                    // A cancelled fetch clears the in-flight flag so a later call can start a new
                    // one.
                    isTransferActive = false;
                    hideProgressDialog(shownDialog[0]);
                    hRefresh.sendEmptyMessage(showEmptyListMessageIfNecessary);
                }
            });

            showProgressDialog(getResources().getString(R.string.messageLoadingPleaseWait));
            shownDialog[0] = progressDialog;
            // Clears the empty message while loading, so it does not flash before any data has
            // arrived.
            showListEmptyView(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getStoreAisleListServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            } else {
                getStoreAisleListServiceCall.execute(request);
            }
        } catch (Exception e) {
            // Resets the flag so a failed start does not block all later fetches.
            isTransferActive = false;
            Logger.log(String.format("%s.getStoreAisleList() error : %s", TAG, e.getMessage()));
        }
    }

    /**
     * Draws String items as header rows and PDNStoresStoreAisle items as selectable aisle rows,
     * choosing the kind by each item's runtime class.
     */
    private class ListItemsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        private static final int LIST_ITEM_TYPE_UNKNOWN = -1;
        private static final int LIST_ITEM_TYPE_NORMAL_ITEM = 0;
        private static final int LIST_ITEM_TYPE_ITEM_HEADER = 1;
        private static final int LIST_ITEM_TYPE_TOTAL_ITEMS = 2;

        public ListItemsAdapter(final Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * The timestamp is taken as seconds and multiplied by 1000 for Date; the result is
         * formatted in the device's default time zone. For example, 60 becomes 60000 ms, one
         * minute after the epoch.
         */
        public String convertTimeWithTimeZone(long timestamp) {
            String text = "";
            String dateFormat = "dd-MM-yyyy HH:mm";
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            Date date = new Date(timestamp * 1000);
            text = format.format(date);
            return text;
        }

        /**
         * Inflates a layout matching the row type only when no view is recycled; reuse is safe
         * because getItemViewType keeps headers and items in separate pools. Drawing the last row
         * also starts the next page fetch.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Object one = getItem(position);

            if (one != null) {
                int type = getItemViewType(position);
                switch (type) {
                case LIST_ITEM_TYPE_UNKNOWN:
                    // should not reach this
                    break;
                case LIST_ITEM_TYPE_ITEM_HEADER: {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pdn_aisle_order_header, null);
                    }
                    String title = (String) one;
                    if (title != null) {
                        TextView txtHeader = (TextView) convertView.findViewById(R.id.listHeaderTitle);
                        txtHeader.setClickable(false);
                        txtHeader.setLongClickable(false);
                        if (txtHeader != null) {
                            txtHeader.setText(title);
                        }
                    }
                    break;
                }
                case LIST_ITEM_TYPE_NORMAL_ITEM: {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pdn_aisle_order_item, null);
                    }
                    final PDNStoresStoreAisle oneStoreAisles = (PDNStoresStoreAisle) one;
                    if (oneStoreAisles != null) {
                        TextView name = (TextView) convertView.findViewById(R.id.tvTitle);
                        name.setText(oneStoreAisles.getUsername());

                        // A usage count of exactly 1 uses the singular string; any other count is
                        // formatted into the plural template.
                        String template = (oneStoreAisles.getNumberOfUsage() == 1) ? getString(R.string.usedOneTime)
                                : String.format(getString(R.string.usedNumerousTimes),
                                        oneStoreAisles.getNumberOfUsage());
                        TextView info = (TextView) convertView.findViewById(R.id.tvInfo);
                        info.setText(template);

                        template = String.format(getString(R.string.dateCreated),
                                convertTimeWithTimeZone(oneStoreAisles.getDateCreated()));
                        TextView tvDateCreated = (TextView) convertView.findViewById(R.id.tvDateCreated);
                        tvDateCreated.setText(template);

                        ImageButton ibInfo = (ImageButton) convertView.findViewById(R.id.ibInfo);
                        ibInfo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // When previews are not allowed, a broadcast goes out instead;
                                // otherwise the preview screen opens for a result, and a confirmed
                                // aisle returns through onActivityResult.
                                if (!PDNStoresAisleResultManager.getInstance().getAllowShowPreview()) {
                                    sendBroadcast(new Intent(ON_TRYING_TO_SHOW_PREVIEW));
                                } else {
                                    final Bundle bundle = new Bundle();
                                    bundle.putSerializable("input_store_aisles_parameter", oneStoreAisles);
                                    final Intent intent = new Intent(context,
                                            PDNStoresStoreOrderPickerPreviewActivity.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, OPEN_PREVIEW_SCREEN_REQUEST);
                                }
                            }
                        });
                        // Tapping anywhere on the row saves this aisle order straight away.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectStoreAisleOrder(oneStoreAisles);
                            }
                        });
                    }
                    break;
                }

                }
            }

            // Runs for every row type, so drawing a trailing header also requests the next page;
            // the guard in getStoreAisleList makes extra calls harmless.
            if (reachedEndOfList(position)) {
                getStoreAisleList();
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return listOfFilteredStoreAisles.size();
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            // Out-of-range positions yield null rather than throwing.
            if (position < listOfFilteredStoreAisles.size() && position >= 0) {
                item = listOfFilteredStoreAisles.get(position);
            }
            return item;
        }

        private boolean reachedEndOfList(int selectedIndex) {
            // True only for the final position; an empty list has no such position.
            return (selectedIndex == getCount() - 1);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position stands in.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two type values used for real rows: header and normal item.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            int type = LIST_ITEM_TYPE_UNKNOWN;
            if (object != null) {
                // Compares exact classes rather than using instanceof, so only plain String and
                // PDNStoresStoreAisle objects get a row type.
                if (object.getClass().equals(String.class)) {
                    type = LIST_ITEM_TYPE_ITEM_HEADER;
                } else if (object.getClass().equals(PDNStoresStoreAisle.class)) {
                    type = LIST_ITEM_TYPE_NORMAL_ITEM;
                }
            }
            return type;
        }
    }
}
