/*
 * Base for the app's web service calls, run as an AsyncTask. doInBackground sends the first
 * request through RemoteProcedureCall and hands the raw reply to responseMessageHandler, or to
 * onCancel if the task was cancelled meanwhile. Subclasses override these hooks and report
 * outcomes to invokeListener. Because all of this runs inside doInBackground, listener callbacks
 * arrive on the worker thread.
 */
package com.VelleLin.Shopper.webservice;

import android.os.AsyncTask;

import com.VelleLin.Shopper.webservice.requests.BaseRequest;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;

import java.util.Hashtable;

public class BaseServiceCall extends AsyncTask<BaseRequest, Void, Void> {
    protected InvokeListener invokeListener = null;
    protected Hashtable<String, String> params;

    protected void errorHandler(long error, String description, BaseRequest baseRequest) {
        if (invokeListener != null) {
            invokeListener.onCallNotSuccess(error, description);
        }
    }

    @Override
    protected Void doInBackground(BaseRequest... params) {

        RemoteProcedureCall rpc = new RemoteProcedureCall();
        try {
            // Only params[0] is used; any further requests passed to execute are ignored.
            String msg = rpc.invokeRemoteProcedureOnNewConnection(params[0].getWsMethod(), params[0].getWsType(), params[0].getHashParams());

            if (!isCancelled()) {
                responseMessageHandler(msg, params[0]);
            } else { // service call has been canceled
                onCancel(params[0]);
            }

        } catch (Exception e) {
            // Any exception lands here and goes to errorHandler with code -99999 and an empty
            // description, including one thrown from a subclass's handler.
            Logger.log("Error in server call" + e.toString(), 1);
            errorHandler(-99999L, "", params[0]);
        }
        return null;
    }

    protected void responseMessageHandler(String msg, BaseRequest baseRequest) {
    }

    protected void onCancel(BaseRequest baseRequest){

    }
}
