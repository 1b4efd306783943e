// Stand-in for the Slyce SDK's SlyceSDKApplication: hands out its analytics trackers, which only log.
package com.slyce.sdk;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;

public class SlyceSDKApplication {

	public enum TrackerName {
		APP_TRACKER
	}

	private static Context appContext = null;
	private static final EnumMap<TrackerName, Tracker> trackers = new EnumMap<TrackerName, Tracker>(TrackerName.class);

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static synchronized Tracker getTracker(TrackerName name) {
		Tracker tracker = trackers.get(name);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(name, tracker);
		}
		return tracker;
	}
}
