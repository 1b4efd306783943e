// Stand-in for the Facebook SDK's AccessTokenTracker: told of every change of the current AccessToken while tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

	private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	/** Tracking starts here. */
	public AccessTokenTracker() {
		synchronized (trackers) {
			trackers.add(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		synchronized (trackers) {
			trackers.remove(this);
		}
	}

	static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		List<AccessTokenTracker> copy;
		synchronized (trackers) {
			copy = new ArrayList<AccessTokenTracker>(trackers);
		}
		for (AccessTokenTracker tracker : copy)
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
	}
}
