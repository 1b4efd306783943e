/*
 * Posts a usage profile as plain text to a URL taken from the stored settings and returns the
 * server's status, or null on any failure. The call runs on the caller's thread.
 */
package com.ValsaRel.common.webservice.json.threadcall;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.ValsaRel.common.beans.UsageProfile;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.RemoteProcedureCall;
import com.ValsaRel.common.webservice.json.response.Status;

import java.util.Hashtable;

import org.json.JSONObject;

public class UsageTrackingThread{
    
    public static Status sendUsageThread(UsageProfile profile) {
    	Hashtable requestArgs = new Hashtable();
        requestArgs.put("data", profile.toJSON());
        RemoteProcedureCall serviceCall = null;                
        Status status = null;
        try {
            serviceCall = new RemoteProcedureCall();
            String url=SettingsDal.getSettings().getUsageProfileURL();
            String jsonResponse;
            // The profile's JSON string is read back from the table and passed to the plain-text
            // call, instead of passing the table itself.
            jsonResponse = serviceCall.invokeRemoteProcedureInPlainText(url, requestArgs.get("data").toString());
			JSONObject json = new JSONObject(jsonResponse);
			JSONObject jsonStatus = json.getJSONObject("status");
			// Any exception, including one from a reply without a "status" object, is logged and
			// makes the method return null.
			status = new Status(jsonStatus);
		}
		catch (Exception e) {
		    Logger.log("UsageTrackingThread.sendUsageThread()" + e.toString(), 1);
		    status = null;
		}        
		return status;
    }
}
