package com.VelleLin.pdn.webservice.json;

import android.content.Context;
import android.preference.PreferenceManager;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.webservice.connector.ServerConnect;

import java.io.IOException;
import java.util.Hashtable;

public class RemoteProcedureCall {
	private Context context = null;
	/**
	 * Shared connection used by every method here except the OnNewConnection overloads, which each
	 * build their own ServerConnect.
	 */
	ServerConnect connect = ServerConnect.getInstance();

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public RemoteProcedureCall(Context context) {
		this.context = context;
	}

	/**
	 * Invoke procedure on server and return response string
	 * 
	 * @param wsName
	 *            - WSDL web service name
	 * @param wsNamespace
	 *            - WSDL web service namespace
	 * @param webServiceType
	 *            - PDN + content web service
	 * @param parameters
	 *            - parameters for call
	 * @return response string
	 * @throws IOException
	 */
	public String invokeRemoteProcedure(String wsName, String wsNamespace, WebServiceType webServiceType, Hashtable parameters) throws IOException {
		// The catch keeps a null parameters table from failing at this log line; the call below
		// still receives it unchanged.
		try {
			Logger.log("WEBCALL " + wsName + " INVOKED WITH PARAMS" + parameters.toString());
		} catch (Exception e) {}

		Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() started wsMethod=" + wsName + ";wsPath=" + wsNamespace);

		String url = createURL(wsName, wsNamespace, webServiceType);
		String value = connect.getStringFromURL(url, ServerConnect.createURLEncodedPostData(parameters));
		Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() ended wsMethod=" + wsName + ";wsPath=" + wsNamespace);

		return value;
	}

	public String invokeRemoteProcedureOnNewConnection(String wsName, String wsNamespace, WebServiceType webServiceType, Hashtable parameters) throws IOException {
		try {
			Logger.log("WEBCALL " + wsName + " INVOKED WITH PARAMS" + parameters.toString());
		} catch (Exception e) {}

		// A fresh ServerConnect per call, so this request does not share the instance held in the
		// connect field.
		ServerConnect connect = new ServerConnect();

		Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() started wsMethod=" + wsName + ";wsPath=" + wsNamespace);

		String url = createURL(wsName, wsNamespace, webServiceType);
		String value = connect.getStringFromURL(url, ServerConnect.createURLEncodedPostData(parameters));
		Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() ended wsMethod=" + wsName + ";wsPath=" + wsNamespace);

		return value;
	}

	/**
	 * Sends a ready-made body string with an explicit method, instead of URL-encoding a parameter
	 * table.
	 */
	public String invokeRemoteProcedureOnNewConnection(String wsName, String wsNamespace, WebServiceType webServiceType, String string, String method) throws IOException {
		try {
			Logger.log("WEBCALL " + wsName + " INVOKED WITH PARAMS" + string.toString());
		} catch (Exception e) {}

		ServerConnect connect = new ServerConnect();

		Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() started wsMethod=" + wsName + ";wsPath=" + wsNamespace);

		String url = createURL(wsName, wsNamespace, webServiceType);
		String value = connect.getStringFromURL(url, string, method);
		Logger.log(" RemoteProcedureCall.invokeRemoteProcedure() ended wsMethod=" + wsName + ";wsPath=" + wsNamespace);

		return value;
	}

	/**
	 * Invoke remote procedure and return response String
	 * 
	 * @param rawUrl
	 *            - URL for webservice
	 * @param postData
	 *            - Post Data for webservice
	 * @return response string
	 * @throws IOException
	 */
	public String invokeRemoteProcedureInPlainText(String rawUrl, String postData) throws IOException {
		Logger.log("RemoteProcedureCall.invokeRemoteProcedure() started url=" + rawUrl);
		String value = connect.getStringFromURL(rawUrl, postData);
		Logger.log("RemoteProcedureCall.invokeRemoteProcedure() ended url=" + rawUrl);
		return value;
	}

	/**
	 * Invokes remote procedure and returns response String
	 * 
	 * @param wsName
	 *            - web service name
	 * @param wsNamespace
	 *            - web service namespace
	 * @param webServiceType
	 *            - type of web service
	 * @param sJsonKeys
	 *            - content sent as post data
	 * @return response string
	 * @throws IOException
	 */
	public String invokeRemoteProcedureInPlainText(String wsName, String wsNamespace, WebServiceType webServiceType, String sJsonKeys) throws IOException {

		try {
			Logger.log("WEBCALL " + wsName + " INVOKED WITH CONTENT" + sJsonKeys);
		} catch (Exception e) {}

		Logger.log(" RemoteProcedureCall.invokeRemoteProcedureInPlainText() started wsMethod=" + wsName + ";wsPath=" + wsNamespace);

		// The content goes as post data straight to the two-argument overload, without
		// createURLEncodedPostData.
		String value = invokeRemoteProcedureInPlainText(createURL(wsName, wsNamespace, webServiceType), sJsonKeys);
		Logger.log(" RemoteProcedureCall.invokeRemoteProcedureInPlainText() ended wsMethod=" + wsName + ";wsPath=" + wsNamespace);

		return value;
	}

	/**
	 * Execute defined URL
	 * 
	 * @param url
	 *            - url for execution
	 * @return Extracted string from server response
	 * @throws IOException
	 */
	public String executeDefinedUrl(String url) throws IOException {
		// The cast selects the String post-data overload for the null body.
		return connect.getStringFromURL(url, (String) null);
	}

	/**
	 * Create WSDL URL from elements
	 * 
	 * @param wsName
	 *            - web service name, or a full http URL used as is
	 * @param wsNamespace
	 *            - web service namespace
	 * @param webServiceType
	 *            - type of web service
	 * @return WSDL URL, or null for an unknown type
	 */
	private String createURL(String wsName, String wsNamespace, WebServiceType webServiceType) {
		if(wsName.startsWith("http://"))
			return wsName;

		String url = null;
		// A null webServiceType throws NullPointerException here, since a switch on an enum reads
		// its ordinal.
		switch (webServiceType) {
		// The first four cases ignore wsNamespace; only the last two put it into the path between
		// host and name.
		case WebServiceBrands:
			// PDN.isDebug() picks the test host in every case, otherwise the production host.
			if (PDN.isDebug()) {
				url = "http://qa.pyservices.appservice.example/BrandsServices/" + wsName;
			} else {
				url = "https://pyservices.appservice.example/BrandsServices/" + wsName;
			}
			break;
		case WebServiceSignals:
			if (PDN.isDebug()) {
				url = "https://api.adnetwork.example/signals-qa/" + wsName;
			} else {
				url = "https://api.adnetwork.example/signals/" + wsName;
			}
			break;
		case WebServicePyPDN:
			if (PDN.isDebug()) {
				url = "http://qa.pyapi.appservice.example/api/" + wsName;
			} else {
				url = "https://pyapi.appservice.example/api/" + wsName;
			}
			break;
		case WebServicePDNMediaPyPDN:
			if (PDN.isDebug()) {
				url = "http://qa-pyapi.adnetwork.example/api/" + wsName;
			} else {
				url = "https://pyapi.adnetwork.example/api/" + wsName;
			}
			break;
		case WebServiceAdAdapted:
			if (PDN.isDebug()) {
				url = "http://sandbox.adadapted.com" + "/" + wsNamespace + "/" + wsName;
			} else {
				url = "https://ads.adadapted.com" + "/" + wsNamespace + "/" + wsName;
			}
			break;
		case WebServicePDN:
		case WebServiceDefault:
			if (PDN.isDebug()) {
				url = "http://qa.services.appservice.example" + "/" + wsNamespace + "/" + wsName;
			} else {
				url = "https://services.appservice.example" + "/" + wsNamespace + "/" + wsName;
			}
			break;
		default:
			break;
		}
		// Where the webServiceURL preference is set, its base replaces the fixed scheme and host.
		String base = PreferenceManager.getDefaultSharedPreferences(context).getString("webServiceURL", null);
		return base == null || url == null ? url : base + url.substring(url.indexOf('/', 8));
	}
}
