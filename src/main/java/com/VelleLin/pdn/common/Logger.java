/*
 * Writes debug messages to the Android log under the fixed tag "PDN".
 */
package com.VelleLin.pdn.common;

import android.util.Log;

public class Logger {
	
	public static void log(String msg) {
		Log.d("PDN", msg);
	}
}
