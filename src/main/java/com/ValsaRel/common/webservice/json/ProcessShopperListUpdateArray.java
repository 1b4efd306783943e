/*
 * Sends the locally queued list changes to the server and applies what it returns. The parameters
 * carry the user token and the changed data from DataSync. On a zero status, the returned
 * shopperListArray is synced into the database. On zero or either tolerated error code, the first
 * queued update is removed, the database saved, the bad-call counter reset and an application-wide
 * event fired. Null or rejected responses raise the counter shared through SynchronizeData, which
 * afterprocessfinish reads to decide whether to continue.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.ValsaRel.common.beans.enums.ErrorCodes;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.commonUtils.ShopperApplicationManager;
import com.ValsaRel.common.synchronization.DataSync;
import com.ValsaRel.common.synchronization.Synchronize;
import com.ValsaRel.common.synchronization.SynchronizeData;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

public class ProcessShopperListUpdateArray extends BaseJSONTokenizedWebService {

    public ProcessShopperListUpdateArray() {
        super("ProcessShopperListUpdateArray", null, LISTS_UPDATE_QUEUE);
        call = new RemoteProcedureCall();
    }

    protected void lock() {
        DB2Dal.lock();
    }

    protected void setParameters() {
        params.put("userToken", UserInfoDal.getUserInfo().getToken());
        params.put("listUpdateArray", DataSync.getRequestChangedData());
    }

    protected void processServerResponse(ServerResponse server_response) {
        int errorCode = 0;

        try {
            if (server_response != null) {
                Logger.log("Synchronization of ProcessShopperListUpdateArray started ", 0);
                Status status = server_response.getStatus();
                errorCode = status.getErrorCode();
                Logger.log("Synchronization of ProcessShopperListUpdateArray received status "
                        + errorCode, 0);
                Logger.log("Synchronization of ProcessShopperListUpdateArray numberOfCallProcessShopperListUpdateArray "
                        + SynchronizeData.numberOfBadCallProcessShopperListUpdateArray, 0);
                // The two tolerated error codes still remove the first update, so that update is
                // dropped from the queue rather than resent. Only code 0 applies the returned
                // lists.
                if (errorCode == 0 || errorCode == ErrorCodes.ERROR_LIST_IS_NO_AVAILABLE
                        || errorCode == ErrorCodes.ERROR_CANNOT_INSERT_NAMELESS_LIST) {

                    if (errorCode == 0) {
                        SynchronizeData.syncListDataFromUpdateProcess(server_response.getJSONArray("shopperListArray"));
                    }
                } else {
                    // A bad status skips removeFirstUpdate, so the same update stays queued for
                    // the next round, and counts as a bad call.
                    SynchronizeData.numberOfBadCallProcessShopperListUpdateArray++;
                    throw new RuntimeException(status.toString());
                }
                // Removal comes before the save, so the save stores the shortened queue together
                // with any synced list data.
                DB2Dal.removeFirstUpdate();
                DB2Dal.save();
                // Only a successfully processed response resets the bad-call counter.
                SynchronizeData.numberOfBadCallProcessShopperListUpdateArray = 0;
                ShopperApplicationManager.FireApplicationManager(
                        445123066755120223L, 0, 0, new Long(-1), this);
            } else {
                // A null response counts as a bad call but is not thrown, unlike a rejected
                // status. In both cases the update stays queued.
                SynchronizeData.numberOfBadCallProcessShopperListUpdateArray++;
                Logger.log("Error in ProcessShopperListUpdateArray server response null",
                        1);
            }
        } catch (Exception ex) {
            Logger.log("Error in ProcessShopperListUpdateArray : " + ex.getMessage(),
                    1);
        }
        Logger.log("Synchronization of all lists finished ", 0);
    }

    protected void unlock() {
        DB2Dal.unlock();
    }

    public void afterprocessfinish() {
        // Each run schedules the next, so the queue drains over successive runs. After two null
        // or rejected responses in a row, the chain stops.
        if (SynchronizeData.numberOfBadCallProcessShopperListUpdateArray < 2) {
            Synchronize.synchronizeUpdatedLists();
        }
    }

}
