/*
 * Sends HTTP POST requests with the Apache HttpClient and returns the response body as text, or
 * null when the request or the read fails. The overloads either form-encode a string table or send
 * a string body, and they set the Content-Type header. All of them end in
 * getStringFromURL(HttpPost), which builds a new DefaultHttpClient for each call and shuts its
 * connection manager down afterwards. The response status is only logged, so a body sent with an
 * error status is returned like any other.
 */
package com.VelleLin.pdn.webservice.connector;

import com.VelleLin.pdn.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ServerConnect {

	// ////////////////////////////////////////////////////////////////////////
	// Singleton Code
	// ////////////////////////////////////////////////////////////////////////
	private static ServerConnect instance;

	public ServerConnect() {
	}

	// ////////////////////////////////////////////////////////////////////////
	// Singleton Methods
	// ////////////////////////////////////////////////////////////////////////
	public static ServerConnect getInstance() {
		// The instance is created lazily on the first call and reused after that. The constructor
		// is public, so other instances can still be created.
		if (instance == null) {
			instance = new ServerConnect();
		}
		return instance;
	}

	///////////////////////////////////////////////////////////////////
	// Private Methods
	///////////////////////////////////////////////////////////////////

    private String convertStreamToString(InputStream is) {

        // readLine strips each line terminator, and the lines are rejoined with "\n". So "a\r\nb"
        // comes back as "a\nb\n", and any non-empty text ends with a newline. The reader decodes
        // with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error null is returned, as for a failed request, and the stream is
            // closed either way.
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return sb.toString();
    }

	///////////////////////////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////////////////////////
	public String getStringFromURL(String urlString, Hashtable<String, String> params) {
		// The default content type declares UTF-8, which matches the charset the form entity is
		// encoded with below.
		return getStringFromURL(urlString, params, "application/x-www-form-urlencoded; charset=utf-8");
	}

	public String getStringFromURL(String urlString, String postBody) {
		return getStringFromURL(urlString, postBody, "text/plain");
	}

	/**
	 * params must not be null, because its keys are enumerated directly. The pairs are sent in
	 * Hashtable enumeration order, not insertion order.
	 */
	public String getStringFromURL(String urlString, Hashtable<String, String> params, String contentType) {
		
		// Create a new Post Header
		HttpPost httppost = new HttpPost(urlString);
		httppost.setHeader("Content-Type", contentType);
		
		List <NameValuePair> nValuePairs = new ArrayList <NameValuePair>();

		// Loop through string hashtable and add key value pairs
		Enumeration<String> keyNames = params.keys();
		while (keyNames.hasMoreElements()) {
			String key = keyNames.nextElement();
			nValuePairs.add(new BasicNameValuePair(key, params.get(key)));
		}

		try {
	        // An unsupported-encoding failure here is an IOException, so it is caught below and
	        // turned into null.
	        httppost.setEntity(new UrlEncodedFormEntity(nValuePairs, HTTP.UTF_8));
			return getStringFromURL(httppost);
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String getStringFromURL(String urlString, String bodyString, String contentType) {
		// Create a new Post Header
		HttpPost httppost = new HttpPost(urlString);
		httppost.setHeader("Content-Type", contentType);

		try {
			// A null body sends the POST with no entity instead of failing.
			if (bodyString != null) {
		        StringEntity entity = null;
		        entity = new StringEntity(bodyString, HTTP.UTF_8);

		        httppost.setEntity(entity);
			}
	        
			return getStringFromURL(httppost);
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null on a ClientProtocolException or an IOException, or when the response has no
	 * entity.
	 */
	public String getStringFromURL(HttpPost httppost) {
		String retVal = null;

		// Create a new HttpClient
		HttpClient httpclient = new DefaultHttpClient();

		try {
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			Logger.log(response.getStatusLine().toString());

	        HttpEntity entity = response.getEntity();
	        if (entity != null)
	        {
	            InputStream instream = entity.getContent();
	            retVal = this.convertStreamToString(instream);
	            instream.close();
	        }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after both success and failure and releases the per-call client's connections,
			// so each request opens fresh ones.
			httpclient.getConnectionManager().shutdown();
		}

		return retVal;
	}
	
	public static Hashtable<String, String> createURLEncodedPostData(Hashtable pPostData) {
		// The data is returned unchanged
		return pPostData;
	}
}
