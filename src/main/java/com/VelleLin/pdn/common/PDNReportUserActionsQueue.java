/*
 * Collects user actions into a file-backed queue and uploads them to the server in batches.
 * doRegisterUserAction builds a UserAction stamped in Unix seconds and lets PDNLocationManager
 * fill in its coordinates. It then appends the action under a lock, saves the queue and calls
 * start. send builds a request for the batch it is given and runs the service call on a thread
 * pool; on success the sent actions are removed from the queue and the queue is saved. Each send
 * cancels the previous call first, so only one service call is held at a time.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.UserAction;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.webservice.PDNReportUserActionsServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.PDNReportUserActionsRequest;

import java.util.ArrayList;

public class PDNReportUserActionsQueue extends PDNBaseQueue<UserAction> {
    private static final String TAG = "PDNReportUserActionsQueue";
    private static final String PDNReportUserActionsFileName = "PDNReportUserActionsFileName.dat";

    private static PDNReportUserActionsQueue instance = null;

    private Context context = null;
    /**
     * Lock that makes the append, save and start steps in doRegisterUserAction one step per
     * caller.
     */
    private Object object;
    private PDNReportUserActionsServiceCall reportUserActionsServiceCall;

    private PDNReportUserActionsQueue() {
        super();

        this.context = null;
        this.object = new Object();
        this.reportUserActionsServiceCall = null;

        this.context = PDN.getContext();

    }

    /**
     * Lazily creates the single instance on first call; the context from PDN.getContext() is read
     * at that moment and kept for all later requests.
     */
    public static PDNReportUserActionsQueue getInstance() {
        if (instance == null)
            instance = new PDNReportUserActionsQueue();

        return instance;
    }

    public void doRegisterUserAction(PDNSignalName signalName, String signalData, String brand, String[] category, String upc, String retailerName, String storeAddress) {
        try {
            UserAction userAction = new UserAction();
            userAction.setSignalName(signalName);
            userAction.setRetailerName(retailerName);
            userAction.setStoreAddress(storeAddress);
            userAction.setSignalData(signalData);
            userAction.setBrand(brand);
            userAction.setCategory(category);
            userAction.setUpc(upc);
            // Time stamp in whole seconds from integer division, e.g. 12,345 milliseconds becomes
            // 12.
            userAction.setDateTime(System.currentTimeMillis() / 1000);
            // Coordinates start at 0, so if fetchLocation sets none, the check-in filter below
            // sees 0.0 for both.
            userAction.setLatitude(0);
            userAction.setLongitude(0);

            PDNLocationManager.getInstance().fetchLocation(userAction);

            boolean add = true;

            // a store check-in without any location is not reported
            if (signalName == PDNSignalName.StoreCheckIn) {
                // Only both values being exactly zero rejects the check-in; latitude 0.0 with
                // longitude 12.5 is still queued.
                if (signalName == PDNSignalName.StoreCheckIn && (userAction.getLatitude() == 0.0 && userAction.getLongitude() == 0.0))
                    add = false;
            }

            if (add) {
                synchronized (object)
                {
                    // Appending, saving and starting under one lock keeps two callers from
                    // interleaving between the add and the save.
                    queue.add(userAction);
                    saveQueue();
                    start();
                }
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.doRegisterUserAction() error: %s", TAG, ex
                    .getMessage()));
        }
    }

    @Override
    public void send(final ArrayList<UserAction> actions) {
        // A null or empty batch returns before any cancel, so a running upload is not interrupted.
        if (actions == null || actions.size() <= 0)
            return;

        Logger.log("PDNReportUserActionsQueuePDNReportUserActionsQueue.reportActions()");
        // Cancels and clears the previous call before the field is replaced.
        cancelReportUserActionsServiceCall();
        try {
            final PDNReportUserActionsRequest request = new PDNReportUserActionsRequest(
                    this.context, actions, DeviceInfoManager.getAdsDeviceInfo());
            reportUserActionsServiceCall = new PDNReportUserActionsServiceCall(
                    this.context, new InvokeListener() {

                @Override
                public void onCallSuccess(long callId, Object response) {
                    try {
                        Logger.log(String.format("%s.reportUserActionsServiceCall.onCallSuccess()", TAG));
                        // Uses the actions held by the request rather than the live queue, so
                        // actions added while the call was running are not removed.
                        ArrayList<UserAction> actions = request.getUserActions();
                        if (actions != null && actions.size() > 0) {
                            for (int i = 0; i < actions.size(); i++) {
                                // ArrayList.remove(Object) deletes the first element equal to each
                                // sent action; an action no longer in the queue is simply skipped.
                                PDNReportUserActionsQueue.this.queue.remove(actions.get(i));
                            }
                            saveQueue();
                        }
                    } catch (Exception e) {
                        Logger.log(String.format("%s.reportActions().onCallSuccess() error: %s", TAG, e.getMessage()));
                    }

                    // Clears the finished call so a later send or stop has nothing to cancel;
                    // onSuccessSend still runs if the removal above threw.
                    cancelReportUserActionsServiceCall();
                    PDNReportUserActionsQueue.this.onSuccessSend();
                }

                @Override
                public void onCallNotSuccess(long callId, String errorMessage) {
                    // The batch is left in the queue and in the saved file.
                    cancelReportUserActionsServiceCall();
                    Logger.log(String.format("%s.reportUserActionsServiceCall.onCallNotSuccess() error: %s", TAG, errorMessage));
                }

                @Override
                public void onCancel() {

                }
            });

            // From Honeycomb on, execute runs AsyncTasks one after another, so the thread pool
            // executor is used to let this call run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                reportUserActionsServiceCall.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, request);
            } else {
                reportUserActionsServiceCall.execute(request);
            }

        } catch (Exception ex) {
            Logger.log(String.format("%s.reportActions() error: %s", TAG, ex
                    .getMessage()));
        }
    }

    private void cancelReportUserActionsServiceCall() {
        try {
            if (reportUserActionsServiceCall != null) {
                reportUserActionsServiceCall.cancel(true);
                reportUserActionsServiceCall = null;
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.cancelReportUserActionsServiceCall() error: %s", TAG, ex
                    .getMessage()));
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        // Cancels any running upload, then saves, so unsent actions stay in the file.
        cancelReportUserActionsServiceCall();
        saveQueue();
    }

    @Override
    protected int maxNumberOfItemsToSend() {
        // Limit of 10 items per send, returned to the base class.
        return 10;
    }

    @Override
    protected int timerInterval() {
        // 5 * 1000 gives 5000, taken as milliseconds, i.e. 5 seconds.
        return 5 * 1000;
    }

    @Override
    public String storageFileName() {
        return PDNReportUserActionsFileName;
    }
}
