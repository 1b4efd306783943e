/*
 * Downloads one shopper list by ID and merges it into the local database. The overridden hooks
 * lock and unlock DB2Dal, build the token and listId parameters, and handle the parsed response.
 * On success, the shopperList object is reloaded through SynchronizeData, saved, and announced
 * with a global event. Failures post a different event, and both events carry the same list ID.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.ValsaRel.common.beans.enums.ErrorCodes;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.synchronization.SynchronizeData;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import org.json.JSONObject;

public class GetShopperList extends BaseJSONTokenizedWebService {

    /**
     * Stays -1 until the constructor sets it. It is sent as listId and attached, boxed as a Long,
     * to each event postEvent fires.
     */
    private long listID = -1;
    /**
     * Passed on to SynchronizeData.reloadSingleListData and not read anywhere else in this class.
     */
    private boolean isUserInvoked = false;

    public GetShopperList(long listID, boolean isUserInvoked) {
        super("GetShopperList", null, SINGLE_PROCESS_QUEUE);
        this.listID = listID;
        this.isUserInvoked = isUserInvoked;
        call = new RemoteProcedureCall();
    }

    protected void lock() {
        DB2Dal.lock();
    }

    protected void setParameters() {
        params.put("userToken", UserInfoDal.getUserInfo().getToken());
        params.put("listId", String.valueOf(listID));
    }

    protected void processServerResponse(ServerResponse server_response) {
        try {
            if (server_response != null) {
                Logger.log("Synchronization of GetShopperList started ",
                        0);
                Status status = server_response.getStatus();
                Logger.log("Synchronization of GetShopperList received status "
                        + status.getErrorCode(), 0);
                // The two listed error codes count as handled rather than failed: they do nothing
                // and post no event. Only code 0 reloads, saves and posts the success event.
                if (status.getErrorCode() == 0
                        || status.getErrorCode() == ErrorCodes.ERROR_LIST_IS_NO_AVAILABLE
                        || status.getErrorCode() == ErrorCodes.ERROR_CANNOT_INSERT_NAMELESS_LIST) {
                    if (status.getErrorCode() == 0) {
                        JSONObject listObj = server_response
                                .getJSONObject("shopperList");
                        SynchronizeData.reloadSingleListData(listObj, false,
                                true, isUserInvoked);
                        DB2Dal.save();
                        postEvent(79434647335029660L);
                    }
                } else {
                    postEvent(471516028764191643L);
                    // Logged here rather than thrown, so listeners receive the failure event once.
                    Logger.log("Error in GetShopperList : " + status.toString(), 1);
                }
            } else {
                Logger.log("Error in GetShopperList server response null",
                        1);
                postEvent(471516028764191643L);
            }
        } catch (Exception ex) {
            Logger.log("Error in GetShopperList : " + ex.getMessage(),
                    1);
            postEvent(471516028764191643L);
        }
        // Reached on every path, after success or failure, since no branch returns early.
        Logger.log("Synchronization of all lists finished ", 0);
    }

    protected void unlock() {
        DB2Dal.unlock();
    }

    protected void postEvent(long eventId) {
        ApplicationManager.getApplicationManager().postGlobalEvent(eventId, 0,
                0, new Long(listID), this);
    }

    public void afterprocessfinish() {
    }
}
