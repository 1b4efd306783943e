/*
 * Reports PDN ad usage items one at a time, running a URL-execution service call per item. Each
 * call's callback starts the next one, until the list is empty. The delegate hears of each item's
 * success or failure, then gets didFinish once when the list runs out, which happens at once if it
 * starts empty. The given list is consumed from the front, and cancel clears it so the chain ends
 * at the next step.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.AdUsagePDN;
import com.VelleLin.pdn.beans.interfaces.IPDNAdImpressionReporter;
import com.VelleLin.pdn.webservice.PDNExecuteUrlServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.BaseRequest;
import com.VelleLin.pdn.webservice.requests.PDNExecuteUrlRequest;

import java.util.ArrayList;

public class PDNAdImpressionReporter {
    private static final String TAG = "PDNAdImpressionReporter";

    private Context context = null;
    /**
     * The caller's list itself is held and emptied as items are sent.
     */
    private ArrayList<AdUsagePDN> lstPDN = null;
    private IPDNAdImpressionReporter delegate = null;

    private PDNExecuteUrlServiceCall pdnExecuteUrlServiceCall;

    public PDNAdImpressionReporter(ArrayList<AdUsagePDN> _lstPDN, IPDNAdImpressionReporter _delegate){
        context = PDN.getContext();
        lstPDN = _lstPDN;
        delegate = _delegate;
    }

    public void start(){
        uploadPDNUsageToServer();
    }

    /**
     * Stops the running call, then empties the list under its lock, so any later step reports
     * didFinish instead of sending more.
     */
    public void cancel(){
        cancelPDNUsageUploadToServer();
        if (lstPDN != null) {
            synchronized (lstPDN) {
                lstPDN.clear();
            }
        }
    }

    public void cancelPDNUsageUploadToServer() {
        try {
            if (pdnExecuteUrlServiceCall!=null) {
                pdnExecuteUrlServiceCall.cancel(true);

                pdnExecuteUrlServiceCall = null;
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.cancelPDNUsageUploadToServer() error: %s", TAG, ex.getLocalizedMessage()));
        }
    }

    public void uploadPDNUsageToServer() {
        try {
            // finished
            if (lstPDN==null || lstPDN.size()==0){
                if (delegate!=null) {
                    delegate.pdnAdImpressionReporterDidFinish(PDNAdImpressionReporter.this);
                }
                return;
            }

            cancelPDNUsageUploadToServer();

            // Removing the item before sending means a retry is not made here; retry counting is
            // left to the delegate.
            final AdUsagePDN adUsage = lstPDN.remove(0);

            // A null entry is skipped without any delegate callback, and the method moves straight
            // on to the next item.
            if (adUsage != null) {

                pdnExecuteUrlServiceCall = new PDNExecuteUrlServiceCall(context, new InvokeListener() {
                    @Override
                    public void onCallSuccess(long callId, Object result) {
                        try {
                            cancelPDNUsageUploadToServer();

                            if (delegate !=null){
                                delegate.pdnAdImpressionReporterDidSucceed(PDNAdImpressionReporter.this,adUsage);
                            }

                            Logger.log(String.format("%s.uploadPDNUsageToServer().onCallSuccess()", TAG));
                        } catch (Exception e) {
                            Logger.log(String.format("%s.uploadPDNUsageToServer().onCallSuccess() error: %s", TAG, e.getMessage()));
                        }
                        finally {
                            // In finally, so the chain moves on even if the delegate throws.
                            uploadPDNUsageToServer();
                        }
                    }

                    @Override
                    public void onCallNotSuccess(long callId, String errorMessage) {
                        try {
                            try {
                                cancelPDNUsageUploadToServer();
                                Logger.log(String.format("%s.uploadPDNUsageToServer().onCallNotSuccess()", TAG));
                            } catch (Exception ex) {
                                Logger.log(String.format("%s.uploadPDNUsageToServer().onCallNotSuccess() error: %s", TAG, ex.getMessage()));
                            }
                        }
                        finally {
                            // Failure is reported with a null error, then the chain moves on to
                            // the next item.
                            if (delegate !=null){
                                delegate.pdnAdImpressionReporterDidFailed(PDNAdImpressionReporter.this, adUsage, null);
                            }
                            uploadPDNUsageToServer();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });

                Logger.log(String.format("Uploading URL %s", adUsage.getReportUrl()));

                // execute
                PDNExecuteUrlRequest execUrlRequest = new PDNExecuteUrlRequest(context, adUsage);
                // On Honeycomb and later the call runs on the shared thread pool rather than the
                // serial default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    pdnExecuteUrlServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseRequest[]{execUrlRequest});
                } else
                    pdnExecuteUrlServiceCall.execute(new BaseRequest[]{execUrlRequest});
            } else {
                // repeat
                uploadPDNUsageToServer();
            }
        } catch (Exception ex) {
            Logger.log(String.format("%s.uploadPDNUsageToServer() error: %s", TAG, ex.getMessage()));
        }
    }
}
