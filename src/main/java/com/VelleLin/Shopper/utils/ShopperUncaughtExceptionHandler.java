/*
 * Turns an uncaught exception into a plain-text crash report. The report holds the exception and
 * its stack, its direct cause with its stack, then device and firmware fields from
 * android.os.Build, with each section closed by a dashed line. The text is sent as an analytics
 * event and passed to the application's crash screen. The exception is then handed to the wrapped
 * handler, if there is one, so default processing still happens.
 */
package com.VelleLin.Shopper.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.VelleLin.Shopper.ShopperApp;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ShopperUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

 /**
  * May be null, in which case processing ends after the crash screen is started.
  */
 private Thread.UncaughtExceptionHandler originalHandler = null;
 private final String DOUBLE_LINE_SEP = "\n\n";
 private final String SINGLE_LINE_SEP = "\n";
 private final String TRAILING_SECTION_SEPARATOR = "-------------------------------" + DOUBLE_LINE_SEP;

 public ShopperUncaughtExceptionHandler(Thread.UncaughtExceptionHandler original) {
     originalHandler = original;
 }

 @Override
 public void uncaughtException(Thread thread, Throwable exception) {
	 
	 Logger.log("************************ CRASH ***********************" + exception.getLocalizedMessage(), 1);
	 
	 StackTraceElement[] arr = exception.getStackTrace();
	 
	 // The report begins like "java.lang.IllegalStateException: msg", a blank line, the stack
	 // heading, then one indented line per frame.
	 StringBuffer trace = new StringBuffer(exception.toString());
	 trace.append(DOUBLE_LINE_SEP);
	 trace.append("--------- Stack trace ---------"+DOUBLE_LINE_SEP);
     for (int i=0; i<arr.length; i++)
     {
          trace.append("    ");
          trace.append(arr[i].toString()).append(SINGLE_LINE_SEP);
     }
     trace.append(TRAILING_SECTION_SEPARATOR);

     //The underlying cause, if any, with its own stack trace
     trace.append("--------- Cause ---------"+DOUBLE_LINE_SEP);
     Throwable cause = exception.getCause();
     // Only one level of cause is written; deeper causes in the chain are left out, and a null
     // cause leaves the section empty.
     if(cause != null) {
          trace.append(cause.toString()).append(DOUBLE_LINE_SEP);
          arr = cause.getStackTrace();
          for (int i=0; i<arr.length; i++) {
               trace.append("    ");
               trace.append(arr[i].toString()).append(SINGLE_LINE_SEP);
          }
     }
     trace.append(TRAILING_SECTION_SEPARATOR);
     //Getting the Device brand,model and sdk verion details.
     trace.append("--------- Device ---------"+DOUBLE_LINE_SEP);
     trace.append("Brand: ").append(android.os.Build.BRAND).append(SINGLE_LINE_SEP);
     trace.append("Device: ").append(android.os.Build.DEVICE).append(SINGLE_LINE_SEP);
     trace.append("Model: ").append(android.os.Build.MODEL).append(SINGLE_LINE_SEP);
     trace.append("Id: ").append(android.os.Build.ID).append(SINGLE_LINE_SEP);
     trace.append("Product: ").append(android.os.Build.PRODUCT).append(SINGLE_LINE_SEP);
     trace.append(TRAILING_SECTION_SEPARATOR);
     trace.append("--------- Firmware ---------"+DOUBLE_LINE_SEP);
     trace.append("SDK: ").append(android.os.Build.VERSION.SDK).append(SINGLE_LINE_SEP);
     trace.append("Release: ").append(android.os.Build.VERSION.RELEASE).append(SINGLE_LINE_SEP);
     trace.append("Incremental: ").append(android.os.Build.VERSION.INCREMENTAL).append(SINGLE_LINE_SEP);
     trace.append(TRAILING_SECTION_SEPARATOR);
     // Passing error object with callstack as a string value.
     Map<String, String> map = new HashMap<String, String>();
		map.put("Name", "UncaughtException");
		map.put("Error", trace.toString());
		FlurryAgent.onEvent("CRASH_BACK_TRACE", map);
		// The application context is cast to ShopperApp, so the crash screen is requested before
		// the original handler runs, since the default handler usually ends the process.
		Context context = ShopperApp.getContext();
		((ShopperApp)context).startCrashScreen(trace.toString());
		
		if(originalHandler != null)
            originalHandler.uncaughtException(thread, exception);
		
 }

 /**
  * A failure to dismiss the dialog is logged as its own analytics event instead of being thrown
  * from the click handler.
  */
 private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int which) {
         try {
             dialog.dismiss();
         }
         catch (Exception e) {
        	 
        	 Map<String, String> map = new HashMap<String, String>();
     		map.put("Name", "PopupCrash");
     		map.put("id", "55");
     		map.put("Error", e.getLocalizedMessage());
     		FlurryAgent.onEvent("CRASH_BACK_TRACE", map);
         }
     }
 };

 private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int which) {
     }
 };
}
