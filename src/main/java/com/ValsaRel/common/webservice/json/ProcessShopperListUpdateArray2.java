/*
 * Sends pending shopping-list changes to the lists service and applies the reply. setParameters
 * packs the changed data from DataSync, the user's id and the user's token into one JSON string
 * under "args". processServerResponse reads the status, reloads the returned lists on code 0,
 * drops the first queued update and raises two application events. afterprocessfinish starts a
 * further sync of updated lists only when that processing succeeded. isProcessSucceed carries the
 * outcome from processServerResponse to afterprocessfinish, so the two must run in that order on
 * the same instance.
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

import org.json.JSONObject;

public class ProcessShopperListUpdateArray2 extends BaseJSONTokenizedWebService
{
    /**
     * A failure while reading the changed data or the user info is only logged, so the args string
     * may then lack one or more keys.
     */
    protected void setParameters()
    {
	isProcessSucceed = false;
	JSONObject jsonObject = new JSONObject();
	try
	{
	    jsonObject.put("listUpdateArray", DataSync.getRequestChangedDataJson());
	    jsonObject.put("userId", UserInfoDal.getUserInfo().getUserId());
	    jsonObject.put("userToken", UserInfoDal.getUserInfo().getToken());
	}
	catch (Exception e)
	{
	    Logger.log(e.getMessage(), 0);
	}

	jsonObject.toString();
	params.put("args", jsonObject.toString());

    }

    public ProcessShopperListUpdateArray2()
    {
	super("ProcessShopperListUpdateArrayV2", null, LISTS_UPDATE_QUEUE, "ListsServices2/ListsServiceJSON.asmx");
	// call is an inherited field; each instance assigns its own RemoteProcedureCall after the
	// super constructor has run.
	call = new RemoteProcedureCall();

    }

    @Override
    protected void lock()
    {
	DB2Dal.lock();
    }

    /**
     * Set true only after the first queued update has been removed; afterprocessfinish reads it to
     * decide whether to sync further.
     */
    private boolean isProcessSucceed = false;

    protected void processServerResponse(ServerResponse serverResponse)
    {
	isProcessSucceed = false;

	try
	{
	    if (null != serverResponse)
	    {
		Logger.log("Synchronization of ProcessShopperListUpdateArray2 started ", 0);

		Status status = serverResponse.getStatus();

		Logger.log("Synchronization of ProcessShopperListUpdateArray2 received status " + status.getErrorCode(), 0);
		Logger.log("Synchronization of ProcessShopperListUpdateArray2 numberOfCallProcessShopperListUpdateArray " + SynchronizeData.numberOfBadCallProcessShopperListUpdateArray, 0);

		// A nonzero code always counts as a bad call. Any code other than the two tolerated ones
		// throws, and the catch below logs it, so removeFirstUpdate is skipped, the update stays
		// queued and isProcessSucceed stays false.
		if (status.getErrorCode() != 0)
		{
		    SynchronizeData.numberOfBadCallProcessShopperListUpdateArray++;
		    // error codes 53 and 48 still drop the pending update
		    if ((status.getErrorCode() != ErrorCodes.ERROR_LIST_IS_NO_AVAILABLE) && (status.getErrorCode() != ErrorCodes.ERROR_CANNOT_INSERT_NAMELESS_LIST))

		    {
			throw new RuntimeException(status.toString());
		    }
		}

		// For the tolerated codes the returned lists are not reloaded, but the update is still
		// removed and the process still counts as succeeded.
		if (status.getErrorCode() == 0)
		    SynchronizeData.reloadReturnedListsFromListInfo(serverResponse.getJSONArray("shopperListArray"));

		DB2Dal.removeFirstUpdate();

		isProcessSucceed = true;

		ShopperApplicationManager.FireApplicationManager(445123066755120223L, 0, 0, new Long(-1), this);
		ShopperApplicationManager.FireApplicationManager(2887513884982651843L, 0, 0, new Long(-1), this);
	    }
	    else
	    {
		// A null response leaves the queued update in place and isProcessSucceed false.
		SynchronizeData.numberOfBadCallProcessShopperListUpdateArray++;
		Logger.log("Error in ProcessShopperListUpdateArray2 server response null", 1);
	    }
	}
	catch (Exception e)
	{
	    Logger.log("Error in ProcessShopperListUpdateArray2 : " + e.getMessage(), 1);
	}

	Logger.log("Synchronization of all lists finished ", 0);

    }

    protected void unlock()
    {
	DB2Dal.unlock();
    }

    public void afterprocessfinish()
    {
	if (isProcessSucceed)
	{
	    Synchronize.synchronizeUpdatedLists();
	}
    }


}
