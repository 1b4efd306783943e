// Stand-in for the Facebook SDK's GraphRequest: no Facebook account is signed in, so every request answers with an error and no data.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback objectCallback;
	private final GraphJSONArrayCallback arrayCallback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
		this.accessToken = accessToken;
		this.objectCallback = objectCallback;
		this.arrayCallback = arrayCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, null, callback);
	}

	/** The requested fields; the stand-in has no data to pick them from. */
	public void setParameters(Bundle parameters) {
	}

	public GraphRequestAsyncTask executeAsync() {
		return new GraphRequestBatch(this).executeAsync();
	}

	void answer() {
		String message = accessToken == null ? "No access token" : "No Facebook account for this access token";
		GraphResponse response = new GraphResponse(new FacebookRequestError(message));
		if (objectCallback != null)
			objectCallback.onCompleted(null, response);
		if (arrayCallback != null)
			arrayCallback.onCompleted(null, response);
	}
}
