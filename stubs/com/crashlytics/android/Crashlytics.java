// Stand-in for Crashlytics: the user identifier for crash reports is written to the log, nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void setUserIdentifier(String identifier) {
		Log.d("Crashlytics", "user identifier " + identifier);
	}
}
