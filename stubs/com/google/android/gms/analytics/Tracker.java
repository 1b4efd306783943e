// Stand-in for Google Analytics' Tracker: hits are written to the log, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private String screenName = null;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("GoogleAnalytics", "screen " + screenName + " hit " + hit);
	}
}
