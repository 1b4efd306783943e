/*
 * Reads an incoming Intent's link and turns its payload into a login or add-to-list object. A
 * pdnnetwork link carries the payload in the "val" extra; an https link carries it in the "val"
 * query parameter, and only for the listed hosts. The payload is Base64 of UTF-8 JSON. A non-null
 * "action" key yields PDNLoginInfo; otherwise an A2L impression is registered and PDNAddToListInfo
 * is returned. Any other input, or any failure, gives null.
 */
package com.VelleLin.pdn.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNLoginInfo;

import org.json.JSONObject;

public class PDNDeepLinkHandler {

	private static final String[] ALLOWED_URLS = new String[]{ "list-test-one.example", "list-test-two.example", "weblist-host.example" };
	private static final String ALLOWED_SCHEME = "pdnnetwork";
	
	public Object decodeUrl(Intent intent) {
		if (intent != null) {
			try {
				// An intent without data makes the next line throw; the catch below turns that
				// into null.
				Uri data = intent.getData();	
			        
		        String scheme = data.getScheme(); 
		        String host = data.getHost();
		        String resultEncode = "";
		        
		        if (scheme != null && host != null) {
			        // The scheme is compared case-insensitively, so PDNNetwork also matches.
			        if (scheme.toLowerCase().equals(ALLOWED_SCHEME)) {
			        	Bundle bundle = intent.getExtras();
			            if (bundle != null) {
			            	resultEncode = bundle.getString("val");
			            }
			        } else if (scheme.toLowerCase().equals("https")) {
			        	String foundHost = host.toLowerCase();
			        	boolean allowedHost = false;
			        	for (int i = 0; i < ALLOWED_URLS.length && allowedHost == false; i++) {
			        		// The host must equal an entry exactly after lowercasing;
			        		// sub.weblist-host.example does not match.
			        		if (foundHost.equals(ALLOWED_URLS[i])) {
			        			allowedHost = true;
			        		}
			        	}
			        	if (allowedHost) {
				            resultEncode = data.getQueryParameter("val");
			        	}
			        }
		        }
		        if (resultEncode != null && !resultEncode.trim().equals("")) {
					String result = new String(Base64.decode(resultEncode), "UTF-8");
					JSONObject jsonObject = new JSONObject(result);
					if (!jsonObject.isNull("action")) {
						return new PDNLoginInfo(jsonObject);
					} else {
						long bannerId = 0;
						// Missing keys keep the defaults 0 and "", which are still passed to the
						// impression call below.
						if (!jsonObject.isNull("banerId")) {
							bannerId = jsonObject.getInt("banerId");
						}

						String zoneId = "";
						if (!jsonObject.isNull("zoneId")) {
							zoneId = jsonObject.getString("zoneId");
						}

						String websiteId = "";
						if (!jsonObject.isNull("websiteId")) {
							websiteId = jsonObject.getString("websiteId");
						}

						// The impression is recorded before the info object is built, so it is
						// registered even if the PDNAddToListInfo constructor then throws.
						PDNA2LImpressionQueue.getInstance()
								.doRegisterA2LImpression(bannerId, websiteId,
										zoneId);

						return new PDNAddToListInfo(jsonObject, false);
					}
					
		        } else {
					return null;
				}
		        
	        } catch (Exception e) {
				Logger.log(e.getMessage());
				return null;
			}  		
		}
		return null;
	}
}
