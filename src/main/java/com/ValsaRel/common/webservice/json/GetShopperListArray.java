/*
 * Downloads all simple lists across every shared state and syncs them into the local database in
 * one pass. The parameters carry the user token, ListType.SimpleList and SharedState.All. On a
 * zero error code, the shopperListArray goes to SynchronizeData.syncListDataFromSyncProcess and
 * the database is saved. The optional invokeListener is then told of success, and an
 * application-wide event with -1 as payload is fired. A nonzero code notifies the listener of
 * failure and is thrown into the local catch, where it is only logged. A null response reports a
 * connection error only when the user started the sync.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.enums.ListType;
import com.ValsaRel.common.beans.enums.SharedState;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.synchronization.SynchronizeData;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import org.json.JSONArray;

public class GetShopperListArray extends BaseJSONTokenizedWebService {


    /**
     * Decides whether a null response is reported; when false, a null response ends with no event
     * and no log.
     */
    private boolean isUserInvoked = false;
    /**
     * Prefix of the message used for a null response. It is only read in this class.
     */
    private String errorMessage = "Synchronization Error.";

    public GetShopperListArray(int queueType, boolean isUserInvoked) {
        // The queueType comes from the caller here, while the other list calls pass a fixed value.
        super("GetShopperListArray", null, queueType);
        this.isUserInvoked = isUserInvoked;
        call = new RemoteProcedureCall();
    }

    protected void lock() {
        DB2Dal.lock();
    }

    protected void setParameters() {
        params.put("userToken", UserInfoDal.getUserInfo().getToken());
        params.put("listType", String
                .valueOf(ListType.SimpleList));
        params
                .put(
                        "sharedState",
                        String
                                .valueOf(SharedState.All));
    }

    protected void processServerResponse(ServerResponse server_response) {
        try {
            Logger.log("Synchronization of GetShopperListArray ended ",
                    0);
            if (server_response != null) {
                Status status = server_response.getStatus();
                if (status.getErrorCode() == 0) {
                    Logger
                            .log(
                                    "Synchronization of GetShopperListArray Process items started ",
                                    0);

                    JSONArray listArray = server_response
                            .getJSONArray("shopperListArray");
                    SynchronizeData.syncListDataFromSyncProcess(listArray);

                    Logger
                            .log(
                                    "Synchronization of GetShopperListArray Process items ended ",
                                    0);

                    Logger.log(
                            "Synchronization of GetShopperListArray db saving started",
                            0);

                    DB2Dal.save();

                    Logger.log(
                            "Synchronization of GetShopperListArray db saving ended",
                            0);
                    
                    // invokeListener may be null, so each notification in this method is guarded.
                    if (invokeListener != null){
                    	invokeListener.onCallSuccess(2597469123252771877L,null);
                    }
                    
                    ShopperApplicationManager
                            .FireApplicationManager(
                                    445123066755120223L,
                                    0, 0, new Long(-1), this);
                } else {
                	if (invokeListener != null){
                    	invokeListener.onCallNotSuccess(-3755006228602150126L, status.toString());
                    }
                    // Thrown only to reach the catch below, which logs it. No application-manager
                    // event is fired for a rejected status, unlike the user-invoked null case.
                    throw new RuntimeException(status.toString());                    
                }
            } else {

                // The same text, errorMessage plus the connection advice, goes to both the
                // application manager and the listener.
                if (isUserInvoked) {
                    ShopperApplicationManager
                            .FireApplicationManager(
                                    -3755006228602150126L,
                                    0,
                                    0,
                                    errorMessage
                                            + " Please verify that your internet connection is working. If this problem persists, please try again later.",
                                    this);
                    if (invokeListener != null){
                    	invokeListener.onCallNotSuccess(-3755006228602150126L, errorMessage
                    			+ " Please verify that your internet connection is working. If this problem persists, please try again later.");
                    }
                }
                // Returning skips the final finished log, which the success path and the
                // rejected-status path both reach.
                return;
            }
        } catch (Exception ex) {
            Logger.log("Error in GetShopperListArray : " + ex.getMessage(),
                    1);
        }
        Logger.log("Getting of all lists finished ", 0);
    }

    protected void unlock() {
        DB2Dal.unlock();
    }

    public void afterprocessfinish() {
    }
}
