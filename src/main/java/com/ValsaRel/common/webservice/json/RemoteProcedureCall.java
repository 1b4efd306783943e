/*
 * Performs HTTP calls to the web services through ServerConnect and returns the raw response text.
 * The first two methods build the URL from a method name and a service path and URL-encode the
 * parameter table as post data. They differ only in using the shared connection or a fresh one.
 * The plain-text method sends a ready URL and body as they are.
 */
package com.ValsaRel.common.webservice.json;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.webservice.connector.ServerConnect;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.IOException;
import java.util.Hashtable;

public class RemoteProcedureCall
{

    /**
     * Obtained once per RemoteProcedureCall and shared by invokeRemoteProcedure and
     * invokeRemoteProcedureInPlainText.
     */
    ServerConnect connect = ServerConnect.getInstance();

    public String invokeRemoteProcedure(String wsMethod, String wsType, Hashtable params) throws IOException
    {
	// A failure while building or writing this log line is swallowed so that it cannot stop the
	// call itself.
	try
	{
	    // only parameter names are logged, values may hold user tokens
	    Logger.log("WEBCALL " + wsMethod + " INVOKED WITH PARAMS" + params.keySet().toString(), 0);
	}
	catch (Exception e)
	{

	}

	Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() started wsMethod=" + wsMethod + ";wsType" + wsType, 0);
	String url = createURL(wsMethod, wsType);
	String rawResponse = connect.getStringFromURL(url, ServerConnect.createURLEncodedPostData(params));
	Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() ended wsMethod=" + wsMethod + ";wsType" + wsType, 0);
	return rawResponse;
    }

    public String invokeRemoteProcedureOnNewConnection(String wsMethod, String wsType, Hashtable params) throws IOException
    {
	try
	{
	    // only parameter names are logged, values may hold user tokens
	    Logger.log("WEBCALL " + wsMethod + " INVOKED WITH PARAMS" + params.keySet().toString(), 0);
	}
	catch (Exception e)
	{

	}

	// This local shadows the shared field, so this request goes through a new ServerConnect
	// instance.
	ServerConnect connect = new ServerConnect();
	Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() started wsMethod=" + wsMethod + ";wsType" + wsType, 0);
	String url = createURL(wsMethod, wsType);
	String rawResponse = connect.getStringFromURL(url, ServerConnect.createURLEncodedPostData(params));
	Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() ended wsMethod=" + wsMethod + ";wsType" + wsType, 0);
	return rawResponse;
    }

    public String invokeRemoteProcedureInPlainText(String url, String params) throws IOException
    {
	Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() started url=" + url, 0);

	// The url and body are passed on unchanged, with no createURL step and no URL encoding.
	String rawResponse = connect.getStringFromURL(url, params);

	Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() ended url=" + url, 0);

	return rawResponse;
    }

    private String createURL(String wsMethod, String wsType)
    {
	String result;
	if ((wsMethod.startsWith("http://")))
	    result = wsMethod;
	else
	    result = SettingsDal.getSettings().getServiceURL() + "/" + wsType + "/" + wsMethod;
	return result;
    }

}
