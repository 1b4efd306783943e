package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.PDNMatchKey;
import com.VelleLin.pdn.beans.PDNMatchKeys;
import com.VelleLin.pdn.webservice.PDNReportMatchKeyServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.PDNReportMatchKeyRequest;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 1. Load Match Keys from file to matchKeys.
 * 2. doRegisterMatchKey(matchKeyList):
 *      a. for each item in the list, if it doesn't exist in matchKeys, add it.
 *      b. saveMatchKeys();
 *      c. schedule Tick(30 seconds).
 * 3. tick():
 *      a. get a copy of matchKeys.
 *      b. send them out to server in a reportMatches() call.
 *      c. if successful, remove matchKeys just sent and save new matchKeys.
 * 4. saveMatchKeys():
 *      a. save matchKeys to internal storage.
 */

public class PDNMatchKeyTransactionQueue {
    private static final String TAG = "PDNMatchKeyTransactionQueue";
    private static final String PDNMatchKeysFileName = "PDNMatchKeysFileName.dat";

    /**
     * 1000 * 30 = 30,000 ms. This is the wait from the last registration to the report.
     */
    private static final long REPORT_AFTER_MILLISECONDS = 1000 * 30;

    /**
     * Created on the first getInstance call. Later calls return the same object.
     */
    private static PDNMatchKeyTransactionQueue instance;

    private PDNMatchKeys matchKeys = null;
    private Context context = null;
    Thread thread = null;

    private PDNReportMatchKeyServiceCall reportMatchesServiceCall;

    private TimerTick timerTickRunnable = new TimerTick();
    Handler handler = null;

    private PDNMatchKeyTransactionQueue() {
        this.matchKeys = null;
        this.context = null;
        this.thread = null;
        // A Handler created with no Looper argument binds to the creating thread's looper. Ticks
        // therefore run on the thread that first called getInstance, and that thread must have a
        // Looper.
        this.handler = new Handler();

        // loadMatchKeys uses this context right away, so PDN.getContext() must already return a
        // context.
        this.context = PDN.getContext();
        loadMatchKeys();
    }

    public static PDNMatchKeyTransactionQueue getInstance() {
        if (instance == null)
            instance = new PDNMatchKeyTransactionQueue();

        return instance;
    }

    // loadMatchKeys: if saved on disk, load into matchKeys.
    //                if nothing on disk, create an empty matchKeys.

    void loadMatchKeys()
    {
        // status turns true only after the file was read through. A missing or unreadable file, or
        // one holding another type, leaves it false.
        boolean status = false;
        try {
            if (context.getFileStreamPath(PDNMatchKeysFileName).exists()) {
                FileInputStream fis = context.openFileInput(PDNMatchKeysFileName);
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    matchKeys = (PDNMatchKeys)is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }

                status = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log(String.format("%s.loadMatchKeys() FileNotFound error: %s", TAG, e
                    .getMessage()));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(String.format("%s.loadMatchKeys() IO error: %s", TAG, e
                    .getMessage()));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.log(String.format("%s.loadMatchKeys() ClassNotFound error: %s",
                    TAG, e.getMessage()));
        } catch (Exception ex) {
            Logger.log(String.format("%s.loadMatchKeys() error: %s", TAG, ex
                    .getMessage()));
        } finally {
            // On any failure the queue starts from an empty set instead of keeping no set.
            if (!status) matchKeys = new PDNMatchKeys();
        }
    }


    // saveMatchKeys(): save whatever in matchKeys to disk.

    void saveMatchKeys() {
        try {
            // The file is rewritten on every save, so it holds the whole current set rather than a
            // log of changes.
            FileOutputStream fos = context.openFileOutput(PDNMatchKeysFileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os  = new ObjectOutputStream(fos);
                os.writeObject(matchKeys);
                os.close();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log(String.format("%s.saveMatchKeys() FileNotFound error: %s", TAG, e
                    .getMessage()));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(String.format("%s.saveMatchKeys() IO error: %s", TAG, e
                    .getMessage()));
        } catch (Exception ex) {
            Logger.log(String.format("%s.saveMatchKeys() error: %s", TAG, ex
                    .getMessage()));
        }
    }


    /**
     * Stores the given match keys that are not queued yet, saves them and
     * schedules a report to the server.
     */
    public void doRegisterMatchKey(ArrayList<PDNMatchKey> matchKeyData) {
        try {

            // Locks on the set that loadMatchKeys created, so loading must have run first.
            synchronized (matchKeys) {
                for (PDNMatchKey matchKey: matchKeyData) {
                    boolean exist = matchKeys.checkIfExists(matchKey);
                    if (!exist) {
                        matchKeys.addMatchKey(matchKey);
                    }
                }
                // Saved once per call, after the whole list is merged. Keys are on disk before any
                // report is attempted.
                saveMatchKeys();
                // Each registration pushes the report back. Calls less than 30 s apart delay it
                // until 30 s after the last one.
                scheduleTick();
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.doRegisterMatchKey() error: %s", TAG, ex
                    .getMessage()));
        }
    }

    // Every time we add a matchKey we schedule a tick in 30 seconds.
    // So reportMatches() should only be called no more often than every 30 seconds.

    void reportMatches() {
        // Only one report call is kept. Keys leave matchKeys only on success, so keys from a
        // cancelled call are still in the copy below.
        cancelReportMatchesServiceCall();

        // The request gets a copy, so keys registered while the call runs stay queued for a later
        // report.
        PDNMatchKeys matchKeysClone = matchKeys.getCopy();  // a clone

        try {
            final PDNReportMatchKeyRequest request = new PDNReportMatchKeyRequest(this.context, matchKeysClone, DeviceInfoManager.getAdsDeviceInfo());

            reportMatchesServiceCall = new PDNReportMatchKeyServiceCall(this.context, new InvokeListener() {

                @Override
                public void onCallSuccess(long callId, Object response) {
                    if (request != null) {
                        // Removes what the request carried, not the current set, so keys added
                        // meanwhile remain.
                        PDNMatchKeys sentMatchKeys = request.getMatchKeys();

                        removeSentMatchKeys(sentMatchKeys);

                        request.deleteMatchKeys();
                    }
                }

                @Override
                public void onCallNotSuccess(long callId, String errorMessage) {
                    // Nothing is removed and no tick is rescheduled. The keys go out again only
                    // after the next registration schedules a tick.
                    Logger.log(TAG + " reportMatchesServiceCall.onCallNotSuccess : " + errorMessage);
                }

                @Override
                public void onCancel() { }
            });

            // will remove from file & MatchKeys after call has been successful.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                reportMatchesServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            else
                reportMatchesServiceCall.execute(request);

        } catch (Exception ex) {
            Logger.log(TAG + ".reportMatches() error: " + ex.getMessage());
        }
    }

    private void cancelReportMatchesServiceCall() {
        try {
            if (reportMatchesServiceCall != null) {
                reportMatchesServiceCall.cancel(true);
                reportMatchesServiceCall = null;
            }
        } catch (Exception ex) {
            Logger.log(TAG + ".cancelReportMatchesServiceCall() error : " + ex.getMessage());
        }
    }

    // After successfully reporting matches to the server, remove those from matchKeys, and save.
    // So we don't repeat reporting older matches.

    private void removeSentMatchKeys(PDNMatchKeys sentKeys) {
        // A null or empty result skips the save.
        if (sentKeys != null && sentKeys.count() > 0) {
            for (int i = 0; i < sentKeys.count(); i++) {
                matchKeys.removeMatchKey(sentKeys.getMatchKey(i));
            }
            saveMatchKeys();
        }
    }

    private void scheduleTick() {
        // Clearing first keeps at most one tick pending.
        handler.removeCallbacks(timerTickRunnable);
        handler.postDelayed(timerTickRunnable, REPORT_AFTER_MILLISECONDS);
    }

    private final class TimerTick implements Runnable {
        @Override
        public void run() {
            reportMatches();
        }
    }
}
