/*
 * Asks the lists service whether the user's lists changed since a timestamp. If they did, or if
 * the user started the sync, it downloads info for every list and reloads the local lists from it.
 * The base class runs the request with the parameters built in setParameters(), and lock() and
 * unlock() take and release DB2Dal's lock around the work. Outcomes are reported as global events:
 * one event for success or no change, another for any failure caught in processServerResponse().
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.DB2Dal;
import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UserInfoDal;
import com.VelleLin.Shopper.utils.ApplicationManager;
import com.ValsaRel.common.beans.UserInfo;
import com.ValsaRel.common.beans.enums.ErrorCodes;
import com.ValsaRel.common.beans.enums.ListType;
import com.ValsaRel.common.beans.enums.SharedState;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.synchronization.SynchronizeData;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.Hashtable;

import org.json.JSONObject;

public class UserListsChanged extends BaseJSONTokenizedWebService
{
    /**
     * Starts as the stamp passed in and is overwritten with the server's value, which is persisted
     * only after a successful reload.
     */
    long timestamp  = 0;
    private boolean isUserInvoked = false;
    public UserListsChanged(long lastChangeTimeStamp, int iSharedState, boolean isUserInvoked)
    {
        super("UserListsChanged", null, LISTS_SYNC_QUEUE, "ListsServices2/ListsServiceJSON.asmx");

        this.isUserInvoked = isUserInvoked;
        timestamp = lastChangeTimeStamp;
        call = new RemoteProcedureCall();
    }

    @Override
    protected void lock()
    {
        DB2Dal.lock();
    }

    @Override
    protected void setParameters() {
        JSONObject json = new JSONObject();
        try
        {
            json.put("userToken", UserInfoDal.getUserInfo().getToken());
            // The timestamp is sent as a decimal string inside the JSON, and the whole object goes
            // as one string under "args".
            json.put("timestamp",String.valueOf(timestamp));
        }
        catch(Exception e)
        {
            Logger.log(e.getMessage(), 0);
        }

        params.put("args", json.toString());
    }

    @Override
    protected void processServerResponse(ServerResponse SR)
    {
        Logger.log("Getting of all lists started ", 0);
        try
        {
            Status s = SR.getStatus();
            // Any non-success status ends up in the catch below, which logs it and posts the
            // failure event.
            if(s == null || s.getIsSuccess() == false)
                throw new RuntimeException(s.toString());
            this.timestamp = SR.getLongValue("timestamp");
            boolean hasChanged = SR.getBooleanValue("hasChanged");
            // A user-invoked sync forces the full download even when the server reports no change.
            if(isUserInvoked || hasChanged){

                Hashtable listParams = new Hashtable();

                listParams.put("userToken", UserInfoDal.getUserInfo().getToken());
                // shopper lists in any shared state
                listParams.put("listType", String.valueOf(ListType.ListTypeAll));

                listParams.put("sharedState", String.valueOf(SharedState.All));

                    String json = call.invokeRemoteProcedure("GetShopperListInfoArray", "ListsServices2/ListsServiceJSON.asmx", listParams);

                    ServerResponse lSR = new ServerResponse(json);
                    Status listS = lSR.getStatus();
                    if(listS != null)
                    {
                        if(listS.getIsSuccess() == false)
                        {

                            // On session expiry the stored token is flagged expired and a global
                            // event is posted before the exception is thrown, so the failure event
                            // still follows.
                            if(listS.getErrorCode() == ErrorCodes.SESSION_EXPIRED)
                            {
                                Logger.log("Session has expired. Loging back in... ", 0);
                                UserInfo ui = UserInfoDal.getUserInfo();
                                ui.setTokenExpired(true);
                                UserInfoDal.SaveUserInfo(ui);

                                ApplicationManager.getApplicationManager().postGlobalEvent(2887513884982651844L, 0, 0, new Long(-1), this);
                            }
                            throw new RuntimeException(listS.toString());
                        }
                        // The reload runs before the timestamp and sync date are saved, so a
                        // failed reload keeps the old stamp and the next check asks again from it.
                        SynchronizeData.reloadAllListsFromListInfo(lSR.getJSONArray("shopperListInfoArray"), isUserInvoked);
                        SettingsDal.setLastChangeTimeStamp(timestamp);
                        SettingsDal.setLastSyncDate(System.currentTimeMillis());
                        postEvent(611757636215925389L);
                    }
                    else
                    {
                        // A reply without a status is treated as a failure.
                        throw new RuntimeException("");
                    }
            }
            else{
                postEvent(611757636215925389L);
                // With nothing changed, nothing is saved and the "finished" log is skipped.
                return;
            }
        }
        catch(Exception e)
        {
            Logger.log("Error in UserListsChanged : " +  e.getMessage(), 1);
            postEvent(687401774181798042L);
        }

        Logger.log("Getting of all lists finished ", 0);
    }

    @Override
    protected void unlock()
    {
    	DB2Dal.unlock();
    }

    /**
     * Posts with a null payload and this job as the source.
     */
    protected void postEvent(long e)
    {
        ApplicationManager.getApplicationManager().postGlobalEvent(e, 0, 0, null, this);
    }

    @Override
    public void afterprocessfinish() {
    }

}
