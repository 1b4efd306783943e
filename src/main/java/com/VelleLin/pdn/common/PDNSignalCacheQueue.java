/*
 * Keeps a bounded, newest-first history of user actions in a file-backed queue inherited from
 * PDNBaseQueue. cacheUserAction builds a UserAction stamped in Unix seconds, with latitude and
 * longitude left at 0, and inserts it at the front under a lock. It saves the queue after each
 * insert, and getUserActions hands out that same list.
 */
package com.VelleLin.pdn.common;

import android.content.Context;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.UserAction;
import com.VelleLin.pdn.beans.enums.PDNSignalName;

import java.util.ArrayList;

public class PDNSignalCacheQueue extends PDNBaseQueue<UserAction> {
    private static final String TAG = "PDNSignalCacheQueue";
    private static final String PDNSignalCacheQueueFileName = "PDNSignalCacheQueue.dat";
    /**
     * Cap on stored actions; the insert logic keeps the list at 100 entries or fewer.
     */
    private static final Integer PDNSignalCacheMaximumNumberOfItems = 100;

    private static PDNSignalCacheQueue instance = null;

    private Context context = null;
    private Object object = null;

    private PDNSignalCacheQueue() {
        this.context = null;
        this.object = new Object();

        this.context = PDN.getContext();
    }

    public static PDNSignalCacheQueue getInstance() {
        if (instance == null)
            instance = new PDNSignalCacheQueue();

        return instance;
    }

    public void cacheUserAction(PDNSignalName signalName, String signalData, String brand, String[] category, String upc, String retailerName, String storeAddress) {
        try {
            UserAction userAction = new UserAction();
            userAction.setSignalName(signalName);
            userAction.setRetailerName(retailerName);
            userAction.setStoreAddress(storeAddress);
            userAction.setSignalData(signalData);
            userAction.setBrand(brand);
            userAction.setCategory(category);
            userAction.setUpc(upc);
            userAction.setDateTime(System.currentTimeMillis() / 1000);
            userAction.setLatitude(0);
            userAction.setLongitude(0);

            // newest first; the oldest entry is dropped once the cache is full
            synchronized (object)
            {
                // At 100 entries, index 99, the oldest, is removed before the new action goes to
                // index 0, so the size stays 100.
                if (queue.size() >= PDNSignalCacheMaximumNumberOfItems) {
                    queue.remove(queue.size() - 1);
                }
                queue.add(0, userAction);
                saveQueue();
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.cacheUserAction() error: %s", TAG, ex
                    .getMessage()));
        }
    }

    public ArrayList<UserAction> getUserActions() {
        // Returns the live list, not a copy, so callers see later inserts and removals.
        return queue;
    }

    @Override
    protected int timerInterval() {
        // This method and maxNumberOfItemsToSend both return 0 to the base class.
        return 0;
    }

    @Override
    protected int maxNumberOfItemsToSend() {
        return 0;
    }

    @Override
    public String storageFileName() {
        return PDNSignalCacheQueueFileName;
    }

}
