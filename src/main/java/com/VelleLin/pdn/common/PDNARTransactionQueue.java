/*
 * Collects ad usage records in a persisted queue and uploads them in rounds, sorting each round
 * into three kinds of upload. PDN items whose source is AdSourcePDN go in one batched usage call.
 * Other PDN items go to a web reporter that sends one URL per item. AdAdapted items go in one
 * batched event call. Each upload's callbacks remove delivered items, or charge a try when the
 * device is online and drop items past the retry limit, then save the queue and null their own
 * handle. The three handle fields double as busy flags: isAllFinished gates both send and the
 * restart from addAdUsage, and onSuccessSend reschedules only after the last upload clears its
 * handle.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.AdUsageAdAdapted;
import com.VelleLin.pdn.beans.AdUsageBase;
import com.VelleLin.pdn.beans.AdUsagePDN;
import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.interfaces.IAdUsage;
import com.VelleLin.pdn.beans.interfaces.IPDNAdImpressionReporter;
import com.VelleLin.pdn.webservice.AdAdaptedEventObjectServiceCall;
import com.VelleLin.pdn.webservice.ReportAdUnitUsageDataServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.AdAdaptedEventObjectRequest;
import com.VelleLin.pdn.webservice.requests.BaseRequest;
import com.VelleLin.pdn.webservice.requests.ReportAdUnitUsageDataRequest;

import java.util.ArrayList;

// Queue for AdAdapted and PDN ad usage reports
public class PDNARTransactionQueue extends PDNBaseQueue<IAdUsage> {
    private static final String TAG = "PDNARTransactionQueue";
    private static final String STORAGE_FILE_NAME = "PDNARTransactionQueue.dat";

    private static PDNARTransactionQueue instance;
    /**
     * Handles for the three in-flight uploads; each is non-null only while its upload runs, and
     * isAllFinished treats all three being null as idle.
     */
    private ReportAdUnitUsageDataServiceCall reportAdUnitUsageDataServiceCall;
    private AdAdaptedEventObjectServiceCall adAdaptedEventObjectServiceCall;
    private PDNAdImpressionReporter pdnAdImpressionWebReporter;

    /**
     * Set when a failure happened while offline and cleared by any later success; while set,
     * onSuccessSend does not ask the base queue for another round.
     */
    private boolean isLastNotConnected = false;

    /**
     * Takes the application context from PDN; if it is null, uploadAdAdaptedUsageToServer returns
     * without uploading.
     */
    private PDNARTransactionQueue() {
        context = PDN.getContext();
    }

    public static PDNARTransactionQueue getInstance() {
        if (instance == null) {
            instance = new PDNARTransactionQueue();
        }
        return instance;
    }

    /**
     * The item is appended and saved under the queue lock before any upload starts, so it is
     * stored even when a round is already running. In that case start is skipped and the running
     * uploads carry the queue on through onSuccessSend.
     */
    public void addAdUsage(IAdUsage item) {
        // thread safe
        synchronized (queue) {
            queue.add(item);
            // then save
            saveQueue();
        }
        if (isAllFinished())
            start();
    }

    /**
     * Same as the single-item overload, but the whole list is appended and saved in one locked
     * step.
     */
    public void addAdUsage(ArrayList<AdUsagePDN> items) {
        // thread safe
        synchronized (queue) {
            queue.addAll(items);
            // then save
            saveQueue();
        }
        if (isAllFinished())
            start();
    }

    /**
     * True only when none of the three uploads holds a handle; every callback nulls its handle
     * before calling onSuccessSend so this can turn true.
     */
    protected boolean isAllFinished() {
        return (adAdaptedEventObjectServiceCall ==null) && (reportAdUnitUsageDataServiceCall==null) && pdnAdImpressionWebReporter == null;
    }

    @Override
    public void send(ArrayList<IAdUsage> itemsToDeliver) {
        // While any upload is running, the call returns at once and leaves itemsToDeliver
        // untouched.
        if (isAllFinished() == false)
            return;

        if (itemsToDeliver!=null && itemsToDeliver.size()>0) {

            ArrayList<AdUsagePDN> lstAdUsagePDN = new ArrayList<AdUsagePDN>();
            ArrayList<AdUsagePDN> lstAdUsagePDNWeb = new ArrayList<AdUsagePDN>();
            ArrayList<AdUsageAdAdapted> lstAdUsageAdAdapted = new ArrayList<AdUsageAdAdapted>();

            // Empties itemsToDeliver from the front. Null entries and types other than the two
            // handled are skipped for this round, but this method never removes anything from
            // queue; only the upload callbacks do.
            while (itemsToDeliver.size() > 0) {
                IAdUsage adUse = itemsToDeliver.remove(0);
                if (adUse != null) {
                    if (adUse instanceof AdUsagePDN) {
                        AdUsagePDN adUsePDN = (AdUsagePDN) adUse;
                        // Routing example: an AdUsagePDN with source AdSourcePDN goes to the
                        // batched call, and one with any other source goes to the per-URL web
                        // reporter.
                        if (adUsePDN.getAdSource() == AdSourceType.AdSourcePDN)
                            lstAdUsagePDN.add(adUsePDN);
                        else
                            lstAdUsagePDNWeb.add(adUsePDN);
                    } else if (adUse instanceof AdUsageAdAdapted) {
                        AdUsageAdAdapted adUseAdAdapted = (AdUsageAdAdapted) adUse;
                        lstAdUsageAdAdapted.add(adUseAdAdapted);
                    }
                }
            }
            // Each upload sets its handle before returning, so isAllFinished stays false until
            // every upload started here has finished. Kinds with no items start nothing.
            if (lstAdUsagePDNWeb.size() > 0){
                // send to upload PDN
                uploadPDNWebUsageToServer(lstAdUsagePDNWeb);
            }
            if (lstAdUsagePDN.size() > 0) {
                // send to upload PDN
                uploadPDNAdUsageToServer(lstAdUsagePDN);
            }
            if (lstAdUsageAdAdapted.size() > 0) {
                // send to upload AdAdapted
                uploadAdAdaptedUsageToServer(lstAdUsageAdAdapted);
            }
        }
    }

    @Override
    public void stop() {
        // All three handles are cancelled and nulled before the base queue stops.
        cancelAdAdaptedUsageUploadToServer();
        cancelPDNUsageUploadToServer();
        cancelPdnAdImpressionWebReporter();
        super.stop();
    }

    @Override
    public void start() {
        // then super
        super.start();
    }

    /**
     * The reporter's cancel also clears the item list it was given, which ends its per-item chain.
     */
    public void cancelPdnAdImpressionWebReporter() {
        try {
            if (pdnAdImpressionWebReporter != null) {
                pdnAdImpressionWebReporter.cancel();
                pdnAdImpressionWebReporter = null;
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.cancelPdnAdImpressionWebReporter() error: %s", TAG, ex.getLocalizedMessage()));
        }
    }

    /**
     * cancel(true) allows the task's thread to be interrupted. Nulling the handle marks this kind
     * as idle for isAllFinished.
     */
    public void cancelAdAdaptedUsageUploadToServer() {
        try {
            if (adAdaptedEventObjectServiceCall!=null) {
                adAdaptedEventObjectServiceCall.cancel(true);
                adAdaptedEventObjectServiceCall = null;
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.cancelAdAdaptedUsageUploadToServer() error: %s", TAG, ex.getLocalizedMessage()));
        }
    }

    public void cancelPDNUsageUploadToServer() {
        try {
            if (reportAdUnitUsageDataServiceCall!=null) {
                reportAdUnitUsageDataServiceCall.cancel(true);
                reportAdUnitUsageDataServiceCall = null;
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.cancelPDNUsageUploadToServer() error: %s", TAG, ex.getLocalizedMessage()));
        }
    }

    public void uploadAdAdaptedUsageToServer(final ArrayList<AdUsageAdAdapted> lstAdAdapted) {
        try {
            // When context is null the method returns before creating a call, so the handle stays
            // null and the batch stays queued with unchanged try counts.
            final Context context = this.context;
            cancelAdAdaptedUsageUploadToServer();

            // context can be null!!
            if (context == null)
                return;

            adAdaptedEventObjectServiceCall = new AdAdaptedEventObjectServiceCall(context, new InvokeListener() {
                @Override
                public void onCallSuccess(long callId, Object result) {
                    try {
                        // reset that item was not send
                        isLastNotConnected = false;

                        Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallSuccess()", TAG));
                        synchronized (queue) {
                            // Results are matched to the batch by index. For example, with two
                            // items and result [true, false], the first is removed and the second
                            // gets one more try, leaving the queue only if it has tried too many
                            // times. Items with no matching result entry stay queued unchanged. A
                            // non-list result removes nothing.
                            if (result != null && result instanceof ArrayList<?>) {
                                ArrayList<Boolean> resBoolLst = (ArrayList<Boolean>) result;

                                for (int ai = 0; ai < resBoolLst.size(); ai++) {
                                    boolean sucFailureValue = resBoolLst.get(ai);
                                    AdUsageAdAdapted adPdn = null;
                                    // Result entries beyond the batch size are ignored.
                                    if (ai < lstAdAdapted.size()) {
                                        adPdn = lstAdAdapted.get(ai);
                                        if (sucFailureValue == false) {
                                            adPdn.increaseTryCount();
                                            if (adPdn.hasTriedTooManyTimes()) {
                                                queue.remove(adPdn);
                                            }
                                        } else if (queue.contains(adPdn)) {
                                            queue.remove(adPdn);
                                        }
                                    }
                                }
                            }
                            // then save
                            saveQueue();
                        }
                    }
                    catch (Exception e){
                        Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallSuccess() error: %s", TAG, e.getMessage()));
                    }
                    // The handle must be nulled before onSuccessSend, otherwise isAllFinished
                    // would still be false and no next round would be scheduled.
                    cancelAdAdaptedUsageUploadToServer();
                    onSuccessSend();
                }

                @Override
                public void onCallNotSuccess(long callId, String errorMessage) {
                    try {
                        synchronized (queue) {
                            // A failed call charges every item in the batch one try, but only when
                            // online. Offline it only sets isLastNotConnected, so offline rounds
                            // do not use up retries.
                            if (lstAdAdapted.size() > 0) {
                                for (AdUsageAdAdapted a : lstAdAdapted) {
                                    // if network unavailable, not to increase try count
                                    if (isConnectedToInternet())
                                        a.increaseTryCount();
                                    else
                                        isLastNotConnected = true;

                                    if (a.hasTriedTooManyTimes()) {
                                        queue.remove(a);
                                    }
                                }
                            }
                            // then save
                            saveQueue();
                        }
                        Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallNotSuccess(): didFailWithError %s", TAG, errorMessage));
                    }
                    catch (Exception e){
                        Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallNotSuccess() error: %s", TAG, e.getMessage()));
                    }
                    cancelAdAdaptedUsageUploadToServer();
                    onSuccessSend();
                }

                @Override
                public void onCancel() {
                }
            });
            // execute
            AdAdaptedEventObjectRequest adAdaptedRequest = new AdAdaptedEventObjectRequest(context, lstAdAdapted);
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time; THREAD_POOL_EXECUTOR
            // lets this call run alongside the other uploads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adAdaptedEventObjectServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{adAdaptedRequest});
            } else
                adAdaptedEventObjectServiceCall.execute(new BaseRequest[]{adAdaptedRequest});
        } catch (Exception ex) {
            Logger.log(String.format("%s.uploadAdAdaptedUsageToServer() error: %s", TAG, ex.getMessage()));
        }
    }

    /**
     * Any reporter still running is cancelled first, so at most one web reporter exists at a time.
     * Its callbacks arrive once per item, then once with didFinish.
     */
    public void uploadPDNWebUsageToServer(final ArrayList<AdUsagePDN> lstPDN) {

        cancelPdnAdImpressionWebReporter();
        // create new PDNAdImpressionReporter
        pdnAdImpressionWebReporter = new PDNAdImpressionReporter(lstPDN, new IPDNAdImpressionReporter() {
            @Override
            public void pdnAdImpressionReporterDidSucceed(PDNAdImpressionReporter reporter, AdUsageBase data) {
                // reset that item was not send
                isLastNotConnected = false;
                // Only the reported item is removed. The handle is cleared later, in didFinish,
                // once the whole list is done.
                synchronized (queue) {
                    if (data!=null)
                        queue.remove(data);
                    // then save
                    saveQueue();
                }
            }

            @Override
            public void pdnAdImpressionReporterDidFinish(PDNAdImpressionReporter reporter) {
                // Nulls the handle before onSuccessSend so the round can end once the other
                // uploads are idle.
                cancelPdnAdImpressionWebReporter();

                onSuccessSend();
            }

            @Override
            public void pdnAdImpressionReporterDidFailed(PDNAdImpressionReporter reporter, AdUsageBase data, Error error) {
                // One failed URL charges only that item, and only when online; offline it sets
                // isLastNotConnected instead.
                synchronized (queue) {
                    // if network unavailable, not to increase try count
                    if(isConnectedToInternet())
                        data.increaseTryCount();
                    else
                        isLastNotConnected = true;

                    if (data.hasTriedTooManyTimes()) {
                        queue.remove(data);
                    }
                    // then save
                    saveQueue();
                }
            }
        });
        pdnAdImpressionWebReporter.start();
    }

    /**
     * All-or-nothing per batch: success removes every item sent, and failure charges each one a
     * try.
     */
    public void uploadPDNAdUsageToServer(final ArrayList<AdUsagePDN> lstPDN) {
        cancelPDNUsageUploadToServer();

        reportAdUnitUsageDataServiceCall = new ReportAdUnitUsageDataServiceCall(context, new InvokeListener() {
            @Override
            public void onCallSuccess(long callId, Object result) {
                // reset that item was not send
                isLastNotConnected = false;

                try {
                    // reset that item was not send
                    isLastNotConnected = false;

                    Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallSuccess()", TAG));
                    // Removes every item of the batch, whatever the result value holds.
                    synchronized (queue) {
                        for (AdUsagePDN a : lstPDN) {
                            queue.remove(a);
                        }
                        // then save
                        saveQueue();
                    }
                } catch (Exception e) {
                    Logger.log(String.format("%s.uploadAdAdaptedUsageToServer().onCallSuccess() error: %s", TAG, e.getMessage()));
                }
                cancelPDNUsageUploadToServer();

                onSuccessSend();
            }

            @Override
            public void onCallNotSuccess(long callId, String errorMessage) {
                try {
                    synchronized (queue) {
                        if (lstPDN.size() > 0) {
                            for (AdUsagePDN a : lstPDN) {
                                // if network unavailable, not to increase try count
                                if (isConnectedToInternet())
                                    a.increaseTryCount();
                                else
                                    isLastNotConnected = true;

                                if (a.hasTriedTooManyTimes()) {
                                    queue.remove(a);
                                }
                            }
                        }
                        // then save queue
                        saveQueue();
                    }
                    Logger.log(String.format("%s.uploadPDNAdUsageToServer().onCallNotSuccess(): didFailWithError %s", TAG, errorMessage));
                }
                catch (Exception ex){
                    Logger.log(String.format("%s.uploadPDNAdUsageToServer().onCallNotSuccess() error: %s", TAG, ex.getMessage()));
                }
                cancelPDNUsageUploadToServer();

                onSuccessSend();
            }

            @Override
            public void onCancel() {
            }
        });

        // execute
        ReportAdUnitUsageDataRequest reportAdUnitUsageDataRequest = new ReportAdUnitUsageDataRequest(context, lstPDN);

        // Runs on the thread pool from Honeycomb on, as the AdAdapted call does, so the batched
        // calls can run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            reportAdUnitUsageDataServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{reportAdUnitUsageDataRequest});
        } else
            reportAdUnitUsageDataServiceCall.execute(new BaseRequest[]{reportAdUnitUsageDataRequest});
    }

    /**
     * Every upload ends here. Only the last one to finish reschedules, and only if no offline
     * failure is pending. Example: the web reporter finishes while the batched PDN call runs, so
     * nothing happens; when the batched call finishes, the base queue gets a delay of 2000.
     */
    @Override
    protected void onSuccessSend() {
        // all successfully send?
        if (isAllFinished() && isLastNotConnected == false)
            super.onSuccessSend(PDNARTransactionQueue.this.timerInterval());
    }

    @Override
    protected int maxNumberOfItemsToSend() {
        return 20;
    }

    @Override
    public String storageFileName() { return STORAGE_FILE_NAME; }

    // sleep for 2 sec.
    @Override
    protected int timerInterval() {
        // Passed as the delay to the base queue's onSuccessSend, in milliseconds.
        return 2000;
    }
}
