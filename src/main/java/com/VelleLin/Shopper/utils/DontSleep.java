/*
 * Lets a window's keep-screen-on flag lapse after inactivity. Each resetTimer call cancels the
 * pending task and schedules it again on the main looper, and the task clears FLAG_KEEP_SCREEN_ON
 * from the most recently given window. One lazily created instance owns the handler and the task.
 */
package com.VelleLin.Shopper.utils;

import android.content.ContentResolver;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.VelleLin.Shopper.ShopperApp;

import java.util.TimerTask;

public class DontSleep {
	class DontSleepTimer extends TimerTask {
	    Window window;
	    @Override
	    public void run() {
	        if (window != null) {
	        	window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        }
	    }
	};

	private static DontSleep instance = null;
    private Handler handler = new Handler(ShopperApp.getContext().getMainLooper());
    private DontSleepTimer timer = new DontSleepTimer();

    private DontSleep() {
    }

	public static DontSleep getInstance() {
        if (instance == null)
            instance = new DontSleep();
        return instance;
    }
	
	public void resetTimer(Window window) {
        ContentResolver cResolver = ShopperApp.getContext().getContentResolver();
        // The delay is 900000 ms minus the system screen-off timeout, with 3000 used if that
        // setting is missing. For example, a 60000 ms timeout gives 840000 ms, and a timeout above
        // 900000 leaves the delay at 900000.
        int screenTimeout = Settings.System.getInt(cResolver, Settings.System.SCREEN_OFF_TIMEOUT, 3000);
        long timeout = 900000;
        if (timeout >= screenTimeout) {
        	timeout = timeout - screenTimeout;
        }
        timer.window = window;
        handler.removeCallbacks(timer);
        handler.postDelayed(timer, timeout);
    }
}
