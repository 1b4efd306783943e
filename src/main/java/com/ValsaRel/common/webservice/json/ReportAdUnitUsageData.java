/*
 * Reports stored ad unit usage to the ads service. The constructor takes every usage record out of
 * the store and wraps them, with the saved ads cookie, in a JSON args string. It then registers
 * the call on the minor process queue. process sends the call and puts the same records back into
 * the store when the reply is missing, carries a nonzero error code or throws while being handled,
 * so the records are not lost.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.AdUsageContainerDal;
import com.ValsaRel.common.beans.Settings;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.AdsServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportAdUnitUsageData extends WS
{
    /**
     * Records already removed from the store by the constructor; process re-adds them on every
     * failure path.
     */
    private Vector adUnitUsageArray = null;
    private RemoteProcedureCall call = null;
    private Hashtable params = new Hashtable();

    public void process() throws IOException
    {
	try
	{
	    String strResponse = call.invokeRemoteProcedure("ReportAdUnitUsageData", "AdsServices4/AdsServiceJSON.asmx", params);

	    if (null == strResponse)
	    {
		AdUsageContainerDal.addImpressions(adUnitUsageArray);
		return;
	    }

	    AdsServerResponse serverResponse = new AdsServerResponse(strResponse);
	    Status status = serverResponse.getStatus();
	    // The cookie is saved before the status is checked, so it changes even when the report
	    // fails, and the next constructor sends it.
	    Settings.adsCookie = serverResponse.getCookie();
	    if (status.getErrorCode() != 0)
	    {
		AdUsageContainerDal.addImpressions(adUnitUsageArray);
	    }
	}
	catch (Exception e)
	{
	    AdUsageContainerDal.addImpressions(adUnitUsageArray);
	    Logger.log("ReportAdUnitUsageData.process() error parsing item " + e.getMessage(), 1);
	}
    }

    public ReportAdUnitUsageData()
    {
	super();
	try
	{
	    String adsCookie = Settings.adsCookie;
	    adUnitUsageArray = AdUsageContainerDal.getAllWithDeleteFromStore();
	    call = new RemoteProcedureCall();

	    JSONObject jsonObject = new JSONObject();
	    JSONArray adUnitDataJson = new JSONArray(adUnitUsageArray);
	    jsonObject.put("adUnitUsageArray", adUnitDataJson);
	    // The cookies key is left out while no cookie is held.
	    if (adsCookie != null && !adsCookie.equals(""))
	    {
		jsonObject.put("cookies", adsCookie);
	    }

	    params.put("args", jsonObject.toString());
	}
	catch (Exception e)
	{
	    Logger.log(e.getMessage(), 0);
	}

	init("ReportAdUnitUsageData", params, MINOR_PROCESS_QUEUE);
    }

    public void afterprocessfinish()
    {
    }
}
