/*
 * Sends one stored usage profile as JSON text to the usage-profile URL from settings, and deletes
 * that profile locally once the server accepts it. The constructor serializes the profile into
 * params under "data" and registers the job as "usagetracking" on the minor process queue, so
 * process() sends that snapshot rather than the profile's later state.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.dal.UsageProfileDal;
import com.ValsaRel.common.beans.UsageProfile;
import com.ValsaRel.common.beans.enums.ErrorCodes;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.WS;
import com.ValsaRel.common.webservice.json.response.ServerResponse;
import com.ValsaRel.common.webservice.json.response.Status;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;

public class UsageTracking extends WS {

	private RemoteProcedureCall  call = null;
    private Hashtable params = new Hashtable();
    private UsageProfile usageProfile = null;

	public UsageTracking(UsageProfile usageProfileObj)
    {
	    try
        {
            this.usageProfile = usageProfileObj;

            call = new RemoteProcedureCall();

            // The profile is serialized once here; changes made to it after construction are not
            // sent.
            params.put("data", usageProfile.toJSON());
        }
        catch(Exception e)
        {
            // Any exception, including a failure in toJSON(), is only logged, and the job is still
            // registered.
            Logger.log(e.getMessage(), 0);
        }

        init("usagetracking", params, MINOR_PROCESS_QUEUE);
    }

	@Override
	public void process() throws IOException
    {
        Status status = null;

        try
        {
            String json = null;
        	String url = SettingsDal.getSettings().getUsageProfileURL();

            // The body is the text stored under "data" in the constructor.
            json = call.invokeRemoteProcedureInPlainText(url, params.get("data").toString());

            if (json == null)
            {
                Logger.log("UsageTracking.process() ended with problem, json null", 1);
                return;
            }
            else
            {
                status =  new ServerResponse(json).getStatus();
            }
        }
        catch(JSONException e)
        {
        }

        // Code 0 and the incomplete-params code both count as accepted, so the profile is removed
        // in either case; any other code, a parse failure or a null reply leaves it stored.
        if (status != null && (status.getErrorCode() == 0 || status.getErrorCode() == ErrorCodes.ERROR_USAGE_TRACKING_NOTCOMPLETE_PARAMS))
        {
            UsageProfileDal.removeUsageProfile(usageProfile);
            Logger.log("UsageTracking.process() ended with OK", 0);
        }
	}

	@Override
	public void afterprocessfinish()
    {
	}
}
