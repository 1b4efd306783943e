/*
 * Looks up server matches for local stores and reports the results to a single listener. mapStore
 * starts one asynchronous map-store service call per store and keeps it in a pending list. Each
 * success, failure or cancellation callback cancels its call and removes it from the list before
 * reporting. After a success or failure is reported, pdnMapStoreHelperDidFinish fires if the list
 * is then empty; a cancellation reports finished directly. A private path asks the user to confirm
 * copying a donor store's details onto a local store, then saves it, refreshes the store cache,
 * broadcasts ON_STORE_MAPPED and reports the store as a success.
 */
package com.VelleLin.Shopper.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.ConfirmationDialogListener;
import com.VelleLin.Shopper.listeners.MapStoreHelperListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.webservice.GetMapStoreServiceCall;
import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.VelleLin.Shopper.webservice.requests.GetMapStoreRequest;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListenerExtended;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.UUID;

public class MapStoreHelper {

    /**
     * Action of the broadcast sent after a confirmed mapping; the STORE_MAPPED_PARAMETER extra
     * carries the updated store as a Serializable.
     */
    public static final String ON_STORE_MAPPED = "com.VelleLin.Shopper.utils.ON_STORE_MAPPED";
    public static final String STORE_MAPPED_PARAMETER = "store_mapped";

    private Context mContext;
    /**
     * Calls still in flight; validateAllDone treats an empty list as all lookups finished.
     */
    private ArrayList<GetMapStoreServiceCall> requestLists = new ArrayList<GetMapStoreServiceCall>();
    /**
     * A later setMapStoreHelperListener call replaces this listener, and null silences every
     * report.
     */
    private MapStoreHelperListener listener = null;
    private ShopLocalStore slStoreToMap = null;

    @SuppressWarnings("unused")
    private String hash = UUID.randomUUID().toString();

    public MapStoreHelper(Context context) {
        mContext = context;
    }

    public void setMapStoreHelperListener(MapStoreHelperListener listener) {
        this.listener = listener;
    }

    public void mapStore(ShopLocalStore storeToMap) {

        // A null store starts nothing and reports nothing.
        if (storeToMap != null) {

            FlurryAgent.onEvent("GET_MAP_STORE_LIST");

            GetMapStoreServiceCall mapStoreServiceCall = new GetMapStoreServiceCall(new InvokeListenerExtended() {
                @Override
                public void onCallSuccess(Object request, long eventId, Object obj) {
                    GetMapStoreServiceCall requestHelper = (GetMapStoreServiceCall) request;

                    // Removing the call before reporting lets validateAllDone see an empty list
                    // when this was the last pending call.
                    cancelMapStoreCall(requestHelper);
                    // A null result counts as a success with no matches, not as an error.
                    if (obj == null) {
                        sendStoreMappingSuccessForStore(requestHelper, new ArrayList<ShopLocalStore>());
                        return;
                    }
                    // A non-null result must be an ArrayList or this cast throws; its elements are
                    // not checked here.
                    ArrayList<ShopLocalStore> listStores = (ArrayList<ShopLocalStore>) obj;
                    sendStoreMappingSuccessForStore(requestHelper, listStores);
                }

                @Override
                public void onCallNotSuccess(Object request, long eventId, String obj) {
                    GetMapStoreServiceCall requestHelper = (GetMapStoreServiceCall) request;

                    cancelMapStoreCall(requestHelper);

                    sendStoreMappingErrorForStore(requestHelper);
                }

                @Override
                public void onCancel(Object request) {
                    Logger.log("MapStoreHelper.onCancel() MapsStoreServiceCall ", 4);

                    GetMapStoreServiceCall requestHelper = (GetMapStoreServiceCall) request;
                    cancelMapStoreCall(requestHelper);

                    // This skips validateAllDone and reports finished even if other calls are
                    // still pending.
                    sendStoreMappingLookupFinished();
                }
            }, storeToMap);

            // From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread-pool
            // executor lets several store lookups run in parallel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mapStoreServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new BaseRequest[] { new GetMapStoreRequest(storeToMap) });
            }
            else {
                mapStoreServiceCall.execute(new BaseRequest[] { new GetMapStoreRequest(storeToMap) });
            }

            requestLists.add(mapStoreServiceCall);

        }
    }

    /**
     * Cancels every pending call and empties the list in one step; any exception is only logged.
     */
    public void cancelMapStoreCalls() {
        try {
            for (GetMapStoreServiceCall call : requestLists) {
                call.cancel(true);
            }

            requestLists.clear();
        }
        catch (Exception e) {
            Logger.log("MapStoreHelper.cancelMapStoreCall() " + e.getLocalizedMessage(), 1);
        }
    }

    /**
     * Null is ignored, and removing a call that is no longer in the list has no effect.
     */
    public void cancelMapStoreCall(GetMapStoreServiceCall call) {
        try {
            if (call != null) {
                call.cancel(true);
                requestLists.remove(call);
            }
        }
        catch (Exception e) {
            Logger.log("MapStoreHelper.cancelMapStoreCall() " + e.getLocalizedMessage(), 1);
        }
    }

    /**
     * Does nothing unless both stores and the context are non-null; no change is made until the
     * user confirms.
     */
    private void mapStoreWithNotification(final ShopLocalStore localStore, final ShopLocalStore donorStore) {

        if (localStore != null) {
            if (donorStore != null) {
                if (mContext != null) {
                    ConfirmationDialogListener listener = new ConfirmationDialogListener() {
                        @Override
                        public void onConfirmPressed() {

                            // Copying happens before saving, so the stored and recached store
                            // carry the donor details.
                            localStore.updateWithStoreDetailsExceptName(donorStore);

                            ShopDal.updateShop(localStore);
                            ShopDal.reCacheAllStores();

                            // Compare to default
                            ShopDal.compareToDefaultAndUploadStoreAisleOrder(localStore);

                            // Checked again because this runs later, when the user taps confirm.
                            if (mContext != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(STORE_MAPPED_PARAMETER, localStore);
                                Intent intent = new Intent(ON_STORE_MAPPED);
                                intent.putExtras(bundle);
                                mContext.sendBroadcast(intent);
                            }

                            ArrayList<ShopLocalStore> listStores = new ArrayList<ShopLocalStore>();
                            listStores.add(localStore);

                            // Goes through the same success path as a lookup, so finished also
                            // fires if no calls are pending.
                            sendStoreMappingSuccessForStore(localStore, listStores);
                        }

                        @Override
                        public void onCancelPressed() {

                        }

                    };

                    // The preview merges both stores in a fresh copy, so localStore stays
                    // untouched if the dialog is cancelled.
                    ShopLocalStore tmpStore = new ShopLocalStore();
                    tmpStore.updateWithStoreDetails(localStore);
                    tmpStore.updateWithStoreDetailsExceptName(donorStore);

                    // Arguments in order: local retailer name, donor retailer name, then the
                    // preview's retailer name, address and city-state text.
                    String message = String.format(mContext.getResources()
                            .getString(R.string.associateStoreDialogMessage),
                            localStore.getRetailerName(), donorStore.getRetailerName(),
                            tmpStore.getRetailerName(), tmpStore.getStoreAddress(),
                            tmpStore.getFullCityState());

                    InfoPopupManager infoPopupManager = new InfoPopupManager();

                    infoPopupManager.showConfirmationDialog(mContext, message, mContext.getResources()
                            .getString(R.string.updateText), listener);

                }
            }
        }
    }

    private void sendStoreMappingLookupFinished() {
        if (listener != null) {
            listener.pdnMapStoreHelperDidFinish();
        }
    }

    private void sendStoreMappingErrorForStore(GetMapStoreServiceCall requestHelper) {

        if (listener != null) {
            // Only the store is passed on; the second argument is always null here.
            listener.pdnMapStoreHelperDidFailForStore(requestHelper.localStore, null);
        }

        validateAllDone();
    }

    private void sendStoreMappingSuccessForStore(GetMapStoreServiceCall requestHelper, ArrayList<ShopLocalStore> listStores) {
        sendStoreMappingSuccessForStore(requestHelper.localStore, listStores);
    }

    private void sendStoreMappingSuccessForStore(ShopLocalStore storeToMap, ArrayList<ShopLocalStore> listStores) {
        if (listener != null) {
            listener.pdnMapStoreHelperDidSucceedForStore(storeToMap, listStores);
        }

        validateAllDone();
    }

    private void validateAllDone() {

        try {
            // For example, with three lookups started, each result reports for its own store, and
            // only the one that empties the list also fires pdnMapStoreHelperDidFinish.
            if (requestLists.size() > 0) {
                // Not ready yet
            }
            else {
                sendStoreMappingLookupFinished();
            }
        }
        catch (Exception ignored) {
        }
    }
}
