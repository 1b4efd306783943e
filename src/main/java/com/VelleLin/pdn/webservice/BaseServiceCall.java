/*
 * Shared AsyncTask base for the web service calls. execute passes in a BaseRequest, and
 * doInBackground picks a transport from the request's fields and runs it through
 * RemoteProcedureCall. The raw reply goes to responseMessageHandler, which subclasses override to
 * parse it and notify invokeListener. Exceptions go to errorHandler instead, and a cancelled task
 * goes to onCancel. This constructor stores only the context, so invokeListener stays null, and
 * every callback is skipped, unless a subclass assigns it.
 */
package com.VelleLin.pdn.webservice;

import android.content.Context;
import android.os.AsyncTask;

import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.json.RemoteProcedureCall;
import com.VelleLin.pdn.webservice.requests.BaseRequest;

import java.util.Hashtable;

/**
 * Base class for the web service calls
 * Must be done in a background thread via AsyncTask
 */
abstract class BaseServiceCall extends AsyncTask<BaseRequest, Void, Void> {

    // Invoke listener
    protected InvokeListener invokeListener = null;
	protected Hashtable<String, String> params;
    // Context
    protected Context context = null;


    /**
     * Main constructor
     * @param context
     */
    public BaseServiceCall(Context context) {
        super();
        this.context = context;
    }

    /**
     * errorHandler method.
     * Basic error handling function.
     * @param errorCode
     * @param description
     */
    protected void errorHandler(long errorCode, String description, BaseRequest request) {
        // With no listener set, errors are dropped without any log.
        if (invokeListener != null) {
            invokeListener.onCallNotSuccess(errorCode, description);
        }
    }


    /**
     * responseMessageHandler method.
     * Basic response handler function - should be overridden in all classes.
     * @param responseMessage
     */
    protected void responseMessageHandler(String responseMessage, BaseRequest request) {
    	
    }

    /**
     * Runs instead of responseMessageHandler when the task was cancelled while the request ran.
     * The default does nothing, so no listener callback fires.
     */
    protected void onCancel(BaseRequest request){}

    //--------------
    // AsyncTask methods
    // -------------


    /* The main web call is done here. */
    @Override
    protected Void doInBackground(BaseRequest... baseRequest){
        // Each guard below only logs when it fails. With no context, no request argument or a null
        // first request, the listener is never called. Only baseRequest[0] is used, and any
        // further arguments are ignored.
        if(context != null) {
            if(baseRequest.length > 0) {
                if(baseRequest[0] != null) {
                    try {
                        RemoteProcedureCall conn = new RemoteProcedureCall(context);
                        String response = null;
                        // The transport is chosen in this order: signals requests send the "args"
                        // parameter as a JSON body, then hash parameters, then plain-text content,
                        // then a predefined URL. A request with none of these leaves response
                        // null, which the subclass handlers report as a failure.
                        if(baseRequest[0].getWsType() == WebServiceType.WebServiceSignals) {
                            // getHashParams is not null-checked on this branch. A null map throws
                            // here, and the call ends in errorHandler.
                            String args = baseRequest[0].getHashParams().get("args");
                            response = conn.invokeRemoteProcedureOnNewConnection(
                                    baseRequest[0].getWsMethod(), baseRequest[0].getWsPath(), baseRequest[0].getWsType(), args, "application/json");
                        } else if (baseRequest[0].getHashParams() != null) {
                            response = conn.invokeRemoteProcedureOnNewConnection(
                                    baseRequest[0].getWsMethod(), baseRequest[0].getWsPath(), baseRequest[0].getWsType(), baseRequest[0].getHashParams());
                        } else if (baseRequest[0].getContent() != null) {
                            response = conn.invokeRemoteProcedureInPlainText(
                                    baseRequest[0].getWsMethod(),baseRequest[0].getWsPath(), baseRequest[0].getWsType(), baseRequest[0].getContent());
                        } else if (baseRequest[0].getDefinedUrl() != null) {
                            response = conn.executeDefinedUrl(baseRequest[0].getDefinedUrl());
                        } else {
                            response = null;
                        }
                        // Cancellation is checked only after the remote call returns, so a
                        // cancelled request still goes over the network. Its reply is then
                        // discarded and onCancel runs.
                        if(isCancelled()) {
                            this.onCancel(baseRequest[0]);
                        } else {
                            responseMessageHandler(response, baseRequest[0]);
                        }
                    } catch (Exception e) {
                        Logger.log("Error in server call" + e.toString());
                        // This catches anything from the transport or from responseMessageHandler,
                        // including exceptions thrown by the listener. It reports -99999L with the
                        // exception message, which several subclasses override errorHandler to
                        // blank out.
                        errorHandler(-99999L, e.getMessage(), baseRequest[0]);
                    }
                } else {
                    Logger.log("Main request cannot be null");
                }
            } else {
                Logger.log("Not enough params passed");
            }
        } else {
            Logger.log("Context not passed");
        }
        // The task produces no result of its own. All output goes through invokeListener, which is
        // called on this worker thread rather than the UI thread.
        return null;
    }
}
