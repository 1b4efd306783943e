package com.VelleLin.pdn.webservice.requests;

import android.content.Context;
import android.net.Uri;

import com.VelleLin.pdn.beans.AdUsagePDN;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.Logger;

import java.net.URI;
import java.net.URL;
import java.util.Hashtable;

import org.json.JSONException;

/**
 * Calls the ad's report URL directly. Everything lives in getDefinedUrl, so params, path, method
 * and content all return null.
 */
public class PDNExecuteUrlRequest implements BaseRequest {

    AdUsagePDN adUsage = null;
    private Context context;
	public PDNExecuteUrlRequest(Context context, AdUsagePDN aAdUsage) throws Exception {
		this.context = context;
        adUsage = aAdUsage;

	}

	@Override
    public  WebServiceType getWsType() {
		return WebServiceType.WebServiceDefinedUrl;
	}

	@Override
    public String getDefinedUrl(){
        if (adUsage != null && adUsage.getReportUrl() != null) {
           try
           {
               // Only characters a URL may not hold are escaped. Escapes already there, such as
               // "%26" inside a query value, and the delimiters stay as they are, so "a b" goes
               // out as "a%20b" and "a%20b" is not escaped twice.
               final String url = Uri.encode(adUsage.getReportUrl(), ":/?#@$&+,;=%");
               final URL tempurl = new URL(url);
               final URI uri = tempurl.toURI();
               // Any failure is logged and yields null, as does a missing report URL.
               return uri.toASCIIString();
           }
           catch (Exception e)
           {
               Logger.log(String.format("PDNExecuteUrlRequest.getDefinedUrl() error: %s", e.getLocalizedMessage()));
           }
        }
        return null;
    }

	@Override
	public Hashtable<String, String> getHashParams() throws JSONException {
        return null;
	}

	@Override
	public String getWsPath() {
        return null;
	}

	@Override
	public String getWsMethod() {
        return null;
	}

	@Override
	public String getContent() throws JSONException {
        return null;
	}




}
