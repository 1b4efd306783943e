/*
 * Fetches summary info for lists of every type and shared state and rebuilds the local lists from
 * it. On a zero error code, the shopperListInfoArray goes to
 * SynchronizeData.reloadAllListsFromListInfo, the database is saved, and an application-wide event
 * with -1 is fired. Any other code, or any exception, is only logged.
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

public class GetShopperListInfoArray extends BaseJSONTokenizedWebService {
    public GetShopperListInfoArray() {
        super("GetShopperListInfoArray", null, LISTS_SYNC_QUEUE);
        call = new RemoteProcedureCall();
    }
    
    protected void lock(){
        DB2Dal.lock();
    }

    protected void setParameters() {
        params.put("userToken", UserInfoDal.getUserInfo().getToken());
        params.put("listType", String.valueOf(ListType.ListTypeAll));
        params.put("sharedState", String.valueOf(SharedState.All));
    }

    protected void processServerResponse(ServerResponse server_response) {
        try {  
            Logger.log("Synchronization of GetShopperListInfoArray started ", 0);
            // A null response fails at getStatus and ends in the catch, where it is logged like
            // any other error.
            Status status = server_response.getStatus();
            if (status.getErrorCode() == 0) {
                SynchronizeData.reloadAllListsFromListInfo(server_response.getJSONArray("shopperListInfoArray"), false);
                DB2Dal.save();
                ShopperApplicationManager.FireApplicationManager(
                        445123066755120223L, 0, 0, new Long(-1), this);
            }
            else { 
                // Thrown only so that the catch below logs the status text; no event is fired for
                // a rejected status.
                throw new RuntimeException(status.toString());
            }
        } catch (Exception ex) { 
            Logger.log("Error in GetShopperListInfoArray : " + ex.getMessage(), 1);
        }
         // Logged on every path, success or failure.
         Logger.log("Getting of all lists finished ", 0);
    }
    
    protected void unlock(){
        DB2Dal.unlock();
    }
    
    public void afterprocessfinish() {
    }
}
