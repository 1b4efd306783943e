package com.VelleLin.pdn.webservice.requests;

import android.content.Context;

import com.VelleLin.pdn.beans.AdUsagePDN;
import com.VelleLin.pdn.beans.enums.WebServiceType;
import com.VelleLin.pdn.common.Logger;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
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
               // Decoding first matters because the URI constructor always quotes '%'. "a%20b"
               // becomes "a b" and is re-escaped to "a%20b", not "a%2520b". A '+' decodes to a
               // space and goes out as "%20".
               final String url = URLDecoder.decode(adUsage.getReportUrl(),"UTF-8");
               // getPort gives -1 when the URL has no port, and URI treats -1 as no port.
               final URL tempurl = new URL(url);
               // Rebuild through URI so that illegal characters get escaped
               final URI uri = new URI(tempurl.getProtocol(), tempurl.getUserInfo(), tempurl.getHost(), tempurl.getPort(), tempurl.getPath(), tempurl.getQuery(), tempurl.getRef());
               // toASCIIString also percent-encodes non-ASCII characters. Any failure is logged
               // and yields null, as does a missing report URL.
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
