/*
 * Sends HTTP POST requests to the webservice and hands back the response body as a string. The
 * public overloads build an HttpPost from either a raw string body or a Hashtable of form fields,
 * and all of them end in the HttpPost overload, which runs the post and reads the body through
 * convertStreamToString. Failures are printed and turned into a null result instead of being
 * thrown, so callers must check for null. getInstance hands out one shared instance, and no
 * request state is kept on it between calls.
 */
package com.VelleLin.Shopper.webservice.connector;

import com.ValsaRel.common.commonUtils.Logger;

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

/**
 * Posts requests to the webservice and returns the response body.
 *
 */
public class ServerConnect {

    private static ServerConnect instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ServerConnect getInstance() {
        if (instance == null) {
            instance = new ServerConnect();
        }

        return instance;
    }

    /**
     * Decodes with the platform default charset and appends a newline after every line, so a body
     * of "a\nb" or "a\nb\n" both come back as "a\nb\n". A read error returns null, and the stream
     * is closed either way.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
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

    /**
     * Sends the string as-is with a text/plain content type.
     */
    public String getStringFromURL(String url, String data) {

        return getStringFromURL(url, data, "text/plain");
    }

    /**
     * Posts the given parameters form-encoded.
     *
     * @param url
     * @param data
     * @return the response body, or null on failure
     */
    public String getStringFromURL(String url, Hashtable<String, String> data) {
        return getStringFromURL(url, data, "application/x-www-form-urlencoded; charset=utf-8");
    }

    /**
     * StringEntity's charset constructor can throw UnsupportedEncodingException, an IOException,
     * which the catch turns into a null result.
     */
    public String getStringFromURL(String url, String data, String contentType) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", contentType);
        String resultString = null;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        try {
            httpPost.setEntity(new StringEntity(data, "UTF-8"));
            resultString = getStringFromURL(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultString;
    }

    public String getStringFromURL(String url, Hashtable<String, String> data, String contentType) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", contentType);
        String resultString = null;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Pairs follow the Hashtable's enumeration order, not insertion order. An empty table
        // yields an empty form body.
        Enumeration<String> e = data.keys();
        String key;

        while (e.hasMoreElements()) {
            key = e.nextElement();
            nameValuePairs.add(new BasicNameValuePair(key, data.get(key)));
        }

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            resultString = getStringFromURL(httpPost);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return resultString;
    }

    /**
     * Executes the post and returns the response body, or null on failure.
     *
     * @param httpPost
     */
    public String getStringFromURL(HttpPost httpPost) {

        // A new client is made for each call and its connection manager is shut down in finally,
        // so no connection outlives the call.
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
        String resultString = null;

        try {
            response = httpClient.execute(httpPost);
            // The status is only logged. An error status with a body still returns that body as a
            // normal result.
            Logger.log(response.getStatusLine().toString(), 2);
            HttpEntity entityResponse = response.getEntity();

            // A response without an entity leaves the result null.
            if (entityResponse != null) {
                InputStream in = entityResponse.getContent();
                resultString = convertStreamToString(in);
                Logger.log(resultString, 2);

                in.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return resultString;
    }

    /**
     * Returns the same table it was given. No encoding happens here.
     */
    public static Hashtable<String, String> createURLEncodedPostData(Hashtable newRequest) {
        return newRequest;
    }
}
