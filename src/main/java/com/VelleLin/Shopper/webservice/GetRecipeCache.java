/*
 * Fetches a recipe cache entry on an AsyncTask background thread. doInBackground takes the page
 * URL and an output value and sends both, URL-encoded, as query parameters of a GET to the picture
 * endpoint. It then reads the whole body and passes it to responseMessageHandler. That handler
 * parses the body into a RecipeCache and reports success with the page URL's hashCode as the
 * request id; network or parse failures report -99999L with an empty message.
 */
package com.VelleLin.Shopper.webservice;

import android.os.AsyncTask;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.ValsaRel.common.beans.RecipeCache;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.InvokeListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecipeCache extends AsyncTask<String, Void, Void> {

	protected InvokeListener invokeListener;	
	/**
	 * Computed when the object is constructed, so a service URL changed later in settings does not
	 * affect this task.
	 */
	protected String RECIPE_CACHE_URL = SettingsDal.getSettings().getServiceURL()+"/webservices/services/sharing/get-picture.php";

	public GetRecipeCache(InvokeListener listener){
		invokeListener= listener;
	}

	protected void responseMessageHandler(String result, String url){
		try {
			if (result == null) {
				if (invokeListener != null)
					invokeListener.onCallNotSuccess(-99999L, "");
			} else {
				Logger.log("WEBCALL GetRecipeCache RECEIVED WITH RESPONSE"+result,0);
				JSONObject jo = new JSONObject(result);
				RecipeCache rec= new RecipeCache(jo);
				if (invokeListener != null)
					invokeListener.onCallSuccess(url.hashCode(), rec);
			}
		} catch (JSONException e) {
			if (invokeListener != null)
				invokeListener.onCallNotSuccess(-99999L, "");
		}
	}

	@Override
	protected Void doInBackground(String... sUrl) {

		StringBuilder builder = new StringBuilder(16384);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		String url = sUrl[0];
		BufferedReader buffer = null;
		try {
			String requestURL = RECIPE_CACHE_URL+"?url="+URLEncoder.encode(url, "UTF-8")+"&output="+URLEncoder.encode(sUrl[1], "UTF-8");
			HttpGet httpGet = new HttpGet(requestURL);
			HttpResponse serverResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = serverResponse.getEntity();
			InputStream is = httpEntity.getContent();
			buffer = new BufferedReader(new InputStreamReader(is));
			String line = null;
			// readLine strips line breaks, so a multi-line body is joined into one line before
			// parsing.
			while ((line = buffer.readLine()) != null) {
				builder.append(line);
			}
			// The listener therefore runs on the background thread, not the UI thread.
			responseMessageHandler(builder.toString(), url);
		} catch (Exception e) {
			e.printStackTrace();
			responseMessageHandler(null, url);
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs even after a failure so the client's connections are released.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}
}
