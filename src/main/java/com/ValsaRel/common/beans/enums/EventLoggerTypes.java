/*
 * Integer severity levels passed as the second argument to Logger.log, running from DEBUG_INFO at
 * 0 to ALWAYS_LOG at 5.
 */
package com.ValsaRel.common.beans.enums;

public class EventLoggerTypes {
	// define for different event types
	public static final int DEBUG_INFO = 0;
	public static final int ERROR = 1; 
	public static final int INFORMATION = 2; 
	public static final int SEVERE_ERROR = 3; 
	public static final int WARNING = 4; 
	public static final int ALWAYS_LOG = 5;
	

}
