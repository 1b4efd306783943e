// Stand-in for the Flurry analytics FlurryAgent: sessions and events are written to the log, nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, eventId + " " + parameters);
	}

	public static void logEvent(String eventId) {
		onEvent(eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		onEvent(eventId, parameters);
	}

	/**
	 * Ignores the flag; real Flurry records uncaught exceptions when it is set.
	 */
	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void setLocationCriteria(Criteria criteria) {
	}
}
