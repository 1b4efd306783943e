/*
 * Repeats store refreshes on the main thread's Handler. Each run of mStatusChecker calls
 * StoresCache.retrieveStores through the wrapped task and then reposts itself UPDATE_INTERVAL (one
 * hour) later. startUpdates runs the first refresh at once on the caller's thread, and stopUpdates
 * removes the pending repost.
 */
package com.VelleLin.Shopper.cache;

import android.os.Handler;

import com.VelleLin.Shopper.ShopperApp;
import com.ValsaRel.common.commonUtils.Logger;

import java.util.TimerTask;

public class StoresCacheUpdater {

	private Handler mHandler;

	private static StoresCacheUpdater instance;

	private Runnable mStatusChecker;

	private int UPDATE_INTERVAL = 1000 * 60 * 60;

	/**
	 * Only used as a plain Runnable handed to the constructor; it is never scheduled on a Timer
	 * here.
	 */
	private static class StoresCacheThreadTimerClass extends TimerTask {

		public StoresCacheThreadTimerClass() {
		}

		@Override
		public void run() {
			Logger.log("StoresCacheThread run started  ", 0);

			StoresCache.getInstance().retrieveStores();

			Logger.log("StoresCacheThread run ended  ", 0);
		}

	}

	public static StoresCacheUpdater getInstance() {

		if (instance == null) {
			instance = new StoresCacheUpdater(new StoresCacheThreadTimerClass());
		}

		return instance;

	}

	private StoresCacheUpdater(final Runnable uiUpdater) {
		// Bound to the main looper, so every reposted run happens on the UI thread.
		mHandler = new Handler(ShopperApp.getContext().getMainLooper());

		mStatusChecker = new Runnable() {
			@Override
			public void run() {
				// Run the passed runnable
				uiUpdater.run();
				// Reposting comes after the refresh, so each delay is measured from the end of the
				// previous run.
				mHandler.postDelayed(this, UPDATE_INTERVAL);
			}
		};
	}


	/**
	 * Starts Store Cache Updating
	 */
	public void startUpdates() {
		mStatusChecker.run();
	}

	/**
	 * Stops Store Cache Updating
	 */
	public void stopUpdates() {
		try {
			mHandler.removeCallbacks(mStatusChecker);
		} catch (Exception ex) {
			Logger.log("StoresCacheUpdater stopTimer error " + ex.getMessage(), 0);
		}

	}

}
