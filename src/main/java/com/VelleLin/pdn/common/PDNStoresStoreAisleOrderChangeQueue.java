/*
 * Persists pending store aisle-order changes in a PDNBaseQueue and uploads them one store at a
 * time through an asynchronous service call. addAisleOrder appends and saves, then starts sending
 * when no call is in flight. A successful call removes the queue's first item, saves, clears the
 * call and passes timerInterval to the base onSuccessSend. A failed or cancelled call only clears
 * the call, so the item stays queued.
 */
package com.VelleLin.pdn.common;

import android.os.AsyncTask;
import android.os.Build;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.PDNStoreInfo;
import com.VelleLin.pdn.webservice.PDNStoresUpdateStoreAisleOrderServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.BaseRequest;
import com.VelleLin.pdn.webservice.requests.PDNStoresUpdateStoreAisleOrderRequest;

import java.util.ArrayList;

public class PDNStoresStoreAisleOrderChangeQueue extends  PDNBaseQueue<PDNStoreInfo> {

	private static final String TAG = "PDNStoresStoreAisleOrderChangeQueue";
	
	private static final String PDNStoresStoreAisleOrderChangeQueue = "PDNStoresStoreAisleOrderChangeQueue.dat";
	private static PDNStoresStoreAisleOrderChangeQueue instance;


    /**
     * The in-flight upload; isAllFinished treats non-null as a call still running.
     */
    private PDNStoresUpdateStoreAisleOrderServiceCall updateStoreAisleOrderServiceCall;
    private boolean isLastNotConnected;

    private PDNStoresStoreAisleOrderChangeQueue() {
        isLastNotConnected = false;
        context = PDN.getContext();
    }

	public static PDNStoresStoreAisleOrderChangeQueue getInstance() {
		if (instance ==null) {
			instance = new PDNStoresStoreAisleOrderChangeQueue();
		}
		return instance;
	}

    /**
     * The queue is locked only for the append and save; the start check runs outside the lock.
     */
    public void addAisleOrder(PDNStoreInfo storeInfo) {
        synchronized (queue) {
            queue.add(storeInfo);
            saveQueue();
        }
        if (this.isAllFinished()) {
            this.start();
        }
    }

    protected boolean isAllFinished() {
        if (updateStoreAisleOrderServiceCall != null) {
            return false;
        }
        else {
            return true;
        }
    }
    @Override
    protected int maxNumberOfItemsToSend()
    {
        // One item per send, which matches send uploading only arrayToSend.get(0) and the success
        // handler removing index 0.
        return 1;
    }
    @Override
    public void send(ArrayList<PDNStoreInfo> arrayToSend)
    {
        // Skips while an upload is running, keeping at most one call in flight; a null or empty
        // array sends nothing.
        if (!isAllFinished())
            return;
        if ((arrayToSend!=null) && (arrayToSend.size()>0))
            uploadAisleOrderToServer(arrayToSend.get(0));
    }


    @Override
    protected int timerInterval() {
        // 2 * 1000 = 2000, passed to the base onSuccessSend after each successful upload.
        return 2*1000;
    }

    @Override
    public void stop() {
        // Cancels the running call before the base queue stops.
        cancelAisleOrderUploadToServer();
        super.stop();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
	public String storageFileName() {
		return PDNStoresStoreAisleOrderChangeQueue;
	}


    public void cancelAisleOrderUploadToServer() {
        try {
            if ((updateStoreAisleOrderServiceCall !=null)) {
                // cancel(true) may interrupt the task's thread; clearing the field makes
                // isAllFinished true again.
                updateStoreAisleOrderServiceCall.cancel(true);
                updateStoreAisleOrderServiceCall =null;
            }
        } catch (Exception e) {
            Logger.log(String.format("%s.cancelAisleOrderUploadToServer() error: %s", TAG, e.getLocalizedMessage()));
        }
    }

    public void uploadAisleOrderToServer(PDNStoreInfo storeInfo)
    {
        cancelAisleOrderUploadToServer();
        try {
            BaseRequest request = new PDNStoresUpdateStoreAisleOrderRequest(context, storeInfo);
            updateStoreAisleOrderServiceCall = new PDNStoresUpdateStoreAisleOrderServiceCall(context, new InvokeListener() {
                @Override
                public void onCallSuccess(long connectionTime, Object object)
                {
                    synchronized (queue) {
                        queue.remove(0);
                        saveQueue();
                    }
                    // Must run before onSuccessSend, whose isAllFinished check would otherwise
                    // still see this call and skip continuing.
                    cancelAisleOrderUploadToServer();
                    onSuccessSend();
                }

                @Override
                public void onCallNotSuccess(long connectionTime, String message)
                {
                    cancelAisleOrderUploadToServer();
                }

                @Override
                public void onCancel()
                {
                    cancelAisleOrderUploadToServer();
                }
            });

            // From Honeycomb on, AsyncTask.execute runs tasks one after another; the thread pool
            // executor lets this call run in parallel with other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                updateStoreAisleOrderServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            } else {
                updateStoreAisleOrderServiceCall.execute(request);
            }
        } catch (Exception e) {
            Logger.log(String.format("%s.uploadAisleOrderToServer() error: %s", TAG, e.getLocalizedMessage()));
        }
    }

    @Override
    protected void onSuccessSend()
    {
        if (isAllFinished()) {
            if (isLastNotConnected == false)
                super.onSuccessSend(this.timerInterval());
        }
    }
}
