package com.ValsaRel.common.commonUtils;

import android.util.Log;

import com.ValsaRel.common.beans.enums.EventLoggerTypes;

/**
 * The SDK logger (log(String)) plus the level-taking form the app and common code call; levels are
 * EventLoggerTypes.
 */
public class Logger extends com.VelleLin.pdn.common.Logger {

	public static void log(String msg, int level) {
		switch (level) {
		case EventLoggerTypes.ERROR:
		case EventLoggerTypes.SEVERE_ERROR:
			Log.e("Shopper", String.valueOf(msg));
			break;
		case EventLoggerTypes.WARNING:
			Log.w("Shopper", String.valueOf(msg));
			break;
		case EventLoggerTypes.INFORMATION:
		case EventLoggerTypes.ALWAYS_LOG:
			Log.i("Shopper", String.valueOf(msg));
			break;
		default:
			Log.d("Shopper", String.valueOf(msg));
		}
	}
}
