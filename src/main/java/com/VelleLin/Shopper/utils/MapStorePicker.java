package com.VelleLin.Shopper.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.VelleLin.Shopper.dal.ShopDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.listeners.ConfirmationDialogListener;
import com.VelleLin.Shopper.listeners.MapStoreHelperListener;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.ui.StoresSearchScreen;
import com.ValsaRel.common.beans.ShopLocalStore;
import com.flurry.android.FlurryAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Helper class used to allow the user to associate a local store with a store picked from the stores search screen
 */
public class MapStorePicker {

    /**
     * Broadcast notification to indicate a store has been successfully mapped
     */
    public static final String ON_STORE_MAPPED = "com.VelleLin.Shopper.utils.ON_STORE_MAPPED";
    public static final String STORE_MAPPED_PARAMETER = "store_mapped";

    private MapStoreHelperListener listener = null;

    private Context mContext;
    private StoreSelectorReceiver storeSelectorReceiver = new StoreSelectorReceiver();
    private boolean receiverRegistered = false;
    /**
     * Only the store from the latest mapStore call is kept. A second call before a selection
     * arrives replaces the store the selection will be mapped onto.
     */
    private ShopLocalStore slStoreToMap = null;
    /**
     * Random per instance. It is sent to the search screen, and the receiver acts only on
     * selections that echo it back, so other pickers listening for the same broadcasts ignore this
     * one's selections.
     */
    private String hash = UUID.randomUUID().toString();

    public MapStorePicker(Context context) {
        mContext = context;
    }

    /**
     * This will allow the caller class to be notified when a store has been mapped and when the mapping has finished
     */
    public void setMapStorePickerListener(MapStoreHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the user for confirmation and then takes the user to the stores search screen.  When a store is selected there,
     * the user is asked to confirm the mapping and the listener is notified of the result
     */
    public void mapStore(ShopLocalStore slStore) {
        mapStore(slStore, true);
    }

    /**
     * Takes the user to the stores search screen, optionally asking for confirmation first.  When a store is selected there,
     * the user is asked to confirm the mapping and the listener is notified of the result
     */
    public void mapStore(final ShopLocalStore slStore, boolean confirm) {
        // A null store does nothing at all: no event, no dialog and no listener callback.
        if(slStore != null) {

            slStoreToMap = slStore;

            // This is logged before any confirmation, so cancelled requests are counted too.
            FlurryAgent.onEvent("GET_MAP_STORE_LIST");

            if (confirm) {
                // With confirmation requested and no context, the call ends silently.
                if (mContext != null) {

                    ConfirmationDialogListener listener = new ConfirmationDialogListener() {
                        @Override
                        public void onConfirmPressed() {
                            openStoreSearch(slStore);
                        }

                        @Override
                        public void onCancelPressed() {
                            //don't do anything
                        }
                    };

                    //ask the user if they want to continue or not
                    InfoPopupManager infoPopupManager = new InfoPopupManager();
                    infoPopupManager.showConfirmationDialog(mContext,
                            mContext.getResources().getString(R.string.chooseGoogleStoreDialogMessage),
                            mContext.getResources().getString(R.string.continueButton),
                            listener);
                }
            } else {
                //open up store search dialog
                openStoreSearch(slStore);
            }
        }
    }

    private void openStoreSearch(ShopLocalStore slStore) {
        if (mContext != null) {
            Intent intent = new Intent(mContext, StoresSearchScreen.class);
            Bundle bundle = new Bundle();
            // The receiver compares this hash with the callersHashOutput extra of the returned
            // broadcast.
            bundle.putBoolean("onlySelectMode", true);
            bundle.putString("StoresSearchScreen.callersHashInput", hash);
            bundle.putString("StoresSearchScreen.predefinedStoreName", slStore.getRetailerName());
            intent.putExtras(bundle);

            // The receiver is registered before the screen starts, so a selection broadcast cannot
            // arrive before anything is listening.
            this.registerReceiver();

            mContext.startActivity(intent);
        }
    }

    /**
     * Nothing is saved until the user confirms. If either store or the context is null, nothing is
     * shown or notified.
     */
    private void mapStoreWithNotification(final ShopLocalStore iStoreToMap, final ShopLocalStore googleStore) {
        if ((iStoreToMap != null) && (googleStore != null) && (mContext != null)) {

            ConfirmationDialogListener listener = new ConfirmationDialogListener() {
                @Override
                public void onConfirmPressed() {
                    // The local store keeps its name and takes every other detail from the
                    // selected store. It is then saved, the cache is rebuilt and the aisle order
                    // is uploaded. The broadcast and the listener calls come only after this.
                    iStoreToMap.updateWithStoreDetailsExceptName(googleStore);
                    ShopDal.updateShop(iStoreToMap);
                    ShopDal.reCacheAllStores();
                    ShopDal.compareToDefaultAndUploadStoreAisleOrder(iStoreToMap);

                    if (mContext != null) {
                        //send a broadcast to let others know this store has been mapped
                        Bundle tempBundle = new Bundle();
                        tempBundle.putSerializable(STORE_MAPPED_PARAMETER, iStoreToMap);
                        Intent intent = new Intent(ON_STORE_MAPPED);
                        intent.putExtras(tempBundle);
                        mContext.sendBroadcast(intent);
                    }

                    // The listener gets the mapped store twice: once by itself and once as a
                    // one-element list.
                    ArrayList<ShopLocalStore> storeArrayList = new ArrayList<>();
                    storeArrayList.add(iStoreToMap);

                    //store mapping was successful
                    sendStoreMappingSuccessForStore(iStoreToMap, storeArrayList);
                    //store mapping finished
                    sendStoreMappingLookupFinished();
                }

                // Cancelling calls neither the success nor the finished listener method.
                @Override
                public void onCancelPressed() {
                    //don't do anything
                }
            };

            //show temporary store so the user can see what the new store attributes will be
            ShopLocalStore temporaryGoogleMappedStore = new ShopLocalStore();
            temporaryGoogleMappedStore.updateWithStoreDetails(iStoreToMap);
            temporaryGoogleMappedStore.updateWithStoreDetailsExceptName(googleStore);

            //build string
            String confirmationMessage = String.format(mContext.getResources().getString(R.string.associateStoreDialogMessage),
                    iStoreToMap.getRetailerName(),
                    googleStore.getRetailerName(),
                    temporaryGoogleMappedStore.getRetailerName(),
                    temporaryGoogleMappedStore.getStoreAddress(),
                    temporaryGoogleMappedStore.getFullCityState());

            //ask the user if they want to continue or not
            InfoPopupManager infoPopupManager = new InfoPopupManager();
            infoPopupManager.showConfirmationDialog(mContext,
                        confirmationMessage,
                        mContext.getResources().getString(R.string.updateText),
                        listener);
        }
    }

    private void sendStoreMappingLookupFinished() {
        if (listener != null) listener.pdnMapStoreHelperDidFinish();
    }

    private void sendStoreMappingSuccessForStore(ShopLocalStore mappedStore, ArrayList<ShopLocalStore> arrStoresSucceeded) {
        if (listener != null) listener.pdnMapStoreHelperDidSucceedForStore(mappedStore, arrStoresSucceeded);
    }

    private void registerReceiver() {
        if ((mContext != null) && !receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.VelleLin.Shopper.ui.ON_STORE_SELECTED");
            filter.addAction("com.VelleLin.Shopper.ui.ON_STORE_SELECTED_FROM_SEARCH");
            mContext.registerReceiver(storeSelectorReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Stops listening for a selection. The hosting screen calls this when it is destroyed.
     */
    public void unregisterReceiver() {
        if (receiverRegistered && (mContext != null)) {
            mContext.unregisterReceiver(storeSelectorReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Main receiver that will capture calls to any of the available "onStoreSelected" broadcast notifications
     */
    private class StoreSelectorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if((intent != null) && (intent.getAction() != null)) {
                String callersHashExtra = null;
                String storeExtra = null;

                // Each action carries its hash and store under different extra keys, so each key
                // pair must stay with its own action.
                if (intent.getAction().equals("com.VelleLin.Shopper.ui.ON_STORE_SELECTED")) {
                    callersHashExtra = "callersHashOutput";
                    storeExtra = "store_selected";
                } else if (intent.getAction().equals("com.VelleLin.Shopper.ui.ON_STORE_SELECTED_FROM_SEARCH")) {
                    callersHashExtra = "StoresSearchScreen.callersHashOutput";
                    storeExtra = "StoresSearchScreen.store_selected";
                }

                if ((callersHashExtra != null) && (storeExtra != null)) {
                    Bundle extras = intent.getExtras();

                    if (extras == null) {
                        return;
                    }

                    String callersHash = extras.getString(callersHashExtra, null);
                    //ignore selections that were requested by another caller
                    if ((hash == null) || (callersHash == null) || !callersHash.equals(hash)) {
                        return;
                    }

                    //the selection for this picker has arrived, so stop listening
                    MapStorePicker.this.unregisterReceiver();

                    if (extras.containsKey(storeExtra)) {
                        Serializable object = extras.getSerializable(storeExtra);
                        // This is an exact class match, so subclasses of ShopLocalStore are
                        // rejected as well.
                        if ((object != null) && (object.getClass().equals(ShopLocalStore.class))) {
                            ShopLocalStore slStore = (ShopLocalStore) object;
                            // If no store was set through mapStore, slStoreToMap is null and
                            // mapStoreWithNotification does nothing.
                            mapStoreWithNotification(slStoreToMap, slStore);
                        }
                    }
                }
            }
        }
    }

}
